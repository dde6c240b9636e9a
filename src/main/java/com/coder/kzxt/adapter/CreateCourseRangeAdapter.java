/*
 * Shows range options as a single-choice list, marking the row at selectPosition with a check
 * image. The caller sets the selection and reads it back either as an index or as the option's
 * text.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.BaseString;

import java.util.List;

/**
 * 创建课程中范围adapter
 */
public class CreateCourseRangeAdapter extends HolderBaseAdapter<BaseString> {

    private Context mContext;
    /**
     * -1 means nothing is selected and is the value set by the constructor.
     */
    private int selectPosition;

    public CreateCourseRangeAdapter(Context context, List<BaseString> rangData) {
        this.mContext = context;
        data = rangData;
        selectPosition = -1;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Does not redraw, so call notifyDataSetChanged afterwards for the mark to move.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public String getSelectString() {
        // Out-of-range positions return an empty string, for example -1, or 5 when there are three
        // options.
        if (selectPosition >= 0 && data.size() > selectPosition) {
            return data.get(selectPosition).getMsg();
        } else {
            return "";
        }
    }

    @Override
    public HolderBaseAdapter.ViewHolder getViewHolder(View convertView, ViewGroup parent, final int position) {
        HolderBaseAdapter.ViewHolder mViewHolder = HolderBaseAdapter.ViewHolder.get(mContext, convertView, parent,
                R.layout.item_create_course_range);
        TextView text = (TextView) mViewHolder.findViewById(R.id.text);
        ImageView selectImage = (ImageView) mViewHolder.findViewById(R.id.selectImage);
        BaseString bean = data.get(position);
        text.setText(bean.getMsg());
        // Visibility is set in both branches because a recycled row may still carry an earlier
        // mark.
        if (selectPosition == position) {
            selectImage.setVisibility(View.VISIBLE);
        } else {
            selectImage.setVisibility(View.GONE);
        }
        return mViewHolder;
    }
}
