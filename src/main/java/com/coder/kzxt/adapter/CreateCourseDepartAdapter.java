/*
 * Lists chosen departments by name, each with an image that removes that department when tapped.
 * The removal acts on data, which is the same list the caller passed in, so the caller's list
 * loses the department too, and notifyDataSetChanged redraws the rows.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.DepartmentBean;

import java.util.List;

/**
 * 创建课程的部门adapter
 */
public class CreateCourseDepartAdapter extends HolderBaseAdapter<DepartmentBean> {
    private Activity mContext;

    public CreateCourseDepartAdapter(Activity context, List<DepartmentBean> departmentData) {
        this.mContext = context;
        data = departmentData;
    }

    @Override
    public HolderBaseAdapter.ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        HolderBaseAdapter.ViewHolder mViewHolder = HolderBaseAdapter.ViewHolder.get(mContext, convertView, parent,
                R.layout.item_create_course_department);
        ImageView img = (ImageView) mViewHolder.findViewById(R.id.image);
        TextView text = (TextView) mViewHolder.findViewById(R.id.text);
        final DepartmentBean bean = data.get(position);
        text.setText(bean.getCategoryName());
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contains check makes a tap on a row whose department is already gone do
                // nothing.
                if (data.contains(bean)) {
                    data.remove(bean);
                    notifyDataSetChanged();
                }
            }
        });
        return mViewHolder;
    }
}
