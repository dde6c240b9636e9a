/*
 * Shows each course as a row with title, cover image, price and lesson count, and opens the video
 * player for that course when the row is tapped. getViewHolder binds one MyCourseBean per row
 * through the shared HolderBaseAdapter holder. getView(int) reuses the same binding to produce a
 * single row.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CourseListListeningAdapter extends HolderBaseAdapter<MyCourseBean> {

    private Activity mContext;
    /**
     * The universal-image-loader singleton, which must be initialized before displayImage runs.
     */
    private ImageLoader imageLoader;

    public CourseListListeningAdapter(Activity context, List<MyCourseBean> list) {
        this.mContext = context;
        data = list;

        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public ViewHolder getViewHolder(View convertView, ViewGroup parent,
                                    int position) {
        ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
                R.layout.item_course);

        TextView course_name_text = (TextView) mViewHolder
                .findViewById(R.id.course_name_text);
        ImageView course_img = (ImageView) mViewHolder
                .findViewById(R.id.course_img);
        TextView study_money = (TextView) mViewHolder
                .findViewById(R.id.study_money);
        TextView study_time = (TextView) mViewHolder
                .findViewById(R.id.study_time);

        final MyCourseBean bean = data.get(position);
        course_name_text.setText(bean.getTitle());
        // An empty price shows 免费 in green; any other price is shown after a ¥ sign in red, so
        // "99" becomes "¥ 99".
        if (PublicUtils.IsEmpty(bean.getPrice())) {
            study_money.setText("免费");
            study_money.setTextColor(mContext.getResources().getColor(
                    R.color.font_green));
        } else {
            study_money.setText("¥ " + bean.getPrice());
            study_money.setTextColor(mContext.getResources().getColor(
                    R.color.font_red));
        }
        // For example, 12 lessons shows "12 课时".
        study_time.setText(bean.getLessonNum() + " 课时");
        imageLoader.displayImage(bean.getPic(), course_img,
                ImageLoaderOptions.courseOptions);

        // The click handler is set on every bind, so a recycled row opens the course it currently
        // shows.
        mViewHolder.getConvertView().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        Intent intent = new Intent(mContext,
                                VideoViewPlayingActivity.class);
                            // The player gets flag online, plus the course id as treeid and the
                            // title as tree_name.
                            intent.putExtra("flag", "online");
                            intent.putExtra("treeid", bean.getCourseId());
                            intent.putExtra("tree_name", bean.getTitle());
                            intent.putExtra("pic", bean.getPic());
                            intent.putExtra("publicCourse", bean.getPublicCourse());
                            mContext.startActivity(intent);

                    }
                });

        return mViewHolder;
    }

    /**
     * Binds the given position with no view to recycle and no parent, and returns the row's root
     * view.
     */
    public View getView(int position) {
        return getViewHolder(null, null, position).getConvertView();
    }
}
