/*
 * Fills a list with the class name of each CourseClassBean, one text row per entry, reusing the
 * notification item layout.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.CourseClassBean;

import java.util.List;

public class SpinnerAdapter extends HolderBaseAdapter<CourseClassBean> {
    private Context mContext;

    public SpinnerAdapter(Context context,List<CourseClassBean> courseClassList) {
        super();
        this.mContext = context;
        this.data = courseClassList;
    }

    @Override
    public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
                R.layout.publish_notification_item);
        TextView receive_tx = mViewHolder.findViewById(R.id.receive_tx);
        // Only the class name is shown, and the position maps directly to the list index, so data
        // must be set before the list is drawn.
        receive_tx.setText(data.get(position).getClassName());
        return mViewHolder;
    }

}
