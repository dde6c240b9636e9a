/*
 * Lists past sign-in sessions of a class, each row showing the session time as a weekday string
 * from DateUtil along with its signed and unsigned counts. Tapping a row opens
 * SignDetailTeacherActivity for that session, started for a result so the calling activity gets
 * onActivityResult when the detail screen finishes.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.SignDetailTeacherActivity;
import com.coder.kzxt.entity.SignManageData;
import com.coder.kzxt.utils.DateUtil;

import java.util.List;

public class SignHistoryTeacherAdapter extends HolderBaseAdapter<SignManageData>{
    private Activity mContext;

    public SignHistoryTeacherAdapter(Activity context, List<SignManageData> signManageList) {
        super();
        this.mContext = context;
        this.data = signManageList;
    }

    @Override
    public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
                R.layout.item_sign_history_teacher);
        TextView time = mViewHolder.findViewById(R.id.time);
        TextView singn_number = mViewHolder.findViewById(R.id.singn_number);
        TextView unsingn_number = mViewHolder.findViewById(R.id.unsingn_number);
        final SignManageData bean = data.get(position);
        // getStm must hold a numeric timestamp string; Long.valueOf throws NumberFormatException
        // if it is not a plain number.
        time.setText(DateUtil.getWeek(Long.valueOf(bean.getStm())));
        singn_number.setText("已签到 " + bean.getSignInNum() + " ");
        unsingn_number.setText("未签到 " + bean.getUnSignInNum() + " ");
        mViewHolder.getConvertView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,SignDetailTeacherActivity.class);
                // The whole SignManageData entry travels as the bean extra, and request code 1002
                // lets the host's onActivityResult tell this return apart from others.
                intent.putExtra("bean", bean);
                mContext.startActivityForResult(intent, 1002);
            }
        });

        return mViewHolder;
    }
}
