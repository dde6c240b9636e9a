/*
 * Renders each teaching class of a course as a card with its image, name, creator, learner count
 * and status, plus buttons for the work, test, student, sign-in and other management screens.
 * getViewHolder gets a recycled or new holder from HolderBaseAdapter and fills it from the
 * CourseClassBean at that position. It attaches fresh click listeners that capture that bean, so a
 * recycled card acts on the class it currently shows. The student, sign-in and other screens open
 * with startActivityForResult and request code 1000, which the hosting Activity receives in
 * onActivityResult.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.OtherManageActivity;
import com.coder.kzxt.activity.SignManageActivity;
import com.coder.kzxt.activity.StudentManageActivity;
import com.coder.kzxt.activity.TestManageActivity;
import com.coder.kzxt.activity.WorkManageActivity;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.utils.PublicUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailAdapter extends HolderBaseAdapter<CourseClassBean> {

    /**
     * An Activity rather than a Context because startActivityForResult is called on it.
     */
    private Activity mContext;

    public CourseDetailAdapter(Activity context, List<CourseClassBean> courseClassList) {
        this.mContext = context;
        // data is the caller's list itself, held in the field from HolderBaseAdapter.
        data = courseClassList;
    }

    @Override
    public HolderBaseAdapter.ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        HolderBaseAdapter.ViewHolder mViewHolder = HolderBaseAdapter.ViewHolder.get(mContext, convertView, parent,
                R.layout.item_course_detail);
        ImageView class_img = (ImageView) mViewHolder.findViewById(R.id.class_img);
        TextView course_detail_class_name = (TextView) mViewHolder.findViewById(R.id.class_name);
        TextView course_detail_class_status = (TextView) mViewHolder.findViewById(R.id.class_status);
        TextView course_detail_class_teacher = (TextView) mViewHolder.findViewById(R.id.class_teacher);
        TextView course_detail_class_study_num = (TextView) mViewHolder.findViewById(R.id.class_learner_number);

        TextView work_management = (TextView) mViewHolder.findViewById(R.id.work_management);
        TextView test_page_management = (TextView) mViewHolder.findViewById(R.id.test_page_management);
        TextView student_management = (TextView) mViewHolder.findViewById(R.id.student_management);
        TextView sign_management = (TextView) mViewHolder.findViewById(R.id.sign_management);
        RelativeLayout other_management = (RelativeLayout) mViewHolder.findViewById(R.id.other_management);
        // 根据position获取班级的实体
        final CourseClassBean bean = data.get(position);

        PublicUtils.SetClassImage(class_img, bean.getId());
        course_detail_class_name.setText(bean.getClassName());
        course_detail_class_teacher.setText("创建者: " + bean.getTeachersName());
        course_detail_class_study_num.setText(bean.getClassNum() + "人");
        // getStatus must be non-null since it is trimmed.
        PublicUtils.setTeachingClassStatus(course_detail_class_status, bean.getStatus().trim());
        // A class id of 0 hides the other-management entry and any other id shows it; both
        // branches are needed because the card may be recycled.
        if (bean.getId() == 0) {
            other_management.setVisibility(View.GONE);
        } else {
            other_management.setVisibility(View.VISIBLE);
        }

        work_management.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Work and test management open with plain startActivity, so no result comes back.
                Intent intent = new Intent(mContext, WorkManageActivity.class);
                intent.putExtra("courseId", bean.getCourseId());
                intent.putExtra("classId", bean.getId());
                intent.putExtra("publicCourse", bean.getPublicCourse());
                mContext.startActivity(intent);
            }
        });
        test_page_management.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TestManageActivity.class);
                intent.putExtra("courseId", bean.getCourseId());
                intent.putExtra("classId", bean.getId());
                intent.putExtra("publicCourse", bean.getPublicCourse());
                mContext.startActivity(intent);
            }
        });
        student_management.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other classes of the course are passed on: the copy of data drops the first
                // element equal to bean, so classes A, B, C tapped on B send [A, C]. The ArrayList
                // goes into the intent as a Serializable, so its elements must be serializable
                // too.
                ArrayList<CourseClassBean> courseClassList = new ArrayList<>();
                courseClassList.addAll(data);
                courseClassList.remove(bean);
                Intent intent = new Intent(mContext, StudentManageActivity.class);
                intent.putExtra("courseId", bean.getCourseId());
                intent.putExtra("classId", bean.getId());
                intent.putExtra("arrayList", courseClassList);
                intent.putExtra("publicCourse", bean.getPublicCourse());
                mContext.startActivityForResult(intent, 1000);
            }
        });
        sign_management.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The learner count is compared as trimmed text; only "0" blocks sign-in
                // management and shows a toast instead.
                if (bean.getClassNum().trim().equals("0")) {
                    Toast.makeText(mContext, "该班级暂无学员!", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(mContext, SignManageActivity.class);
                    // Passing the whole bean requires CourseClassBean to be Serializable or
                    // Parcelable.
                    intent.putExtra("bean", bean);
                    mContext.startActivityForResult(intent, 1000);
                }
            }
        });
        other_management.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OtherManageActivity.class);
                intent.putExtra("bean", bean);
                mContext.startActivityForResult(intent, 1000);
            }
        });
        return mViewHolder;
    }
}
