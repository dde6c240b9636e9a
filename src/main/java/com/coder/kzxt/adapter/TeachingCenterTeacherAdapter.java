/*
 * Feeds a pager with course cards, each showing a cover image, title and student count, and can
 * optionally repeat them without end. With looping on, getCount reports Integer.MAX_VALUE and
 * getPosition folds each pager position back into the list by modulo, using the size captured at
 * construction. Tapping a card opens the teacher course detail screen for that course and expects
 * a result back.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.CourseDetailTeacherActivity;
import com.coder.kzxt.entity.MyCourseBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class TeachingCenterTeacherAdapter extends RecyclingPagerAdapter {
	private Activity context;
	private final List<MyCourseBean> data;
	/**
	 * Captured once in the constructor; the list must keep this length while looping, since
	 * getPosition divides by it.
	 */
	private int size;
	private boolean isInfiniteLoop;
	
	private DisplayImageOptions options;
	//记住这个单例子例啊
	private ImageLoader imageLoader;

	public TeachingCenterTeacherAdapter(Activity context,List<MyCourseBean> datas) {
		this.context = context;
		this.data = datas;
		this.size = data.size();
		this.isInfiniteLoop = false;
		
		// One options object is shared by all cards: the same placeholder for loading, empty URI
		// and failure, memory and disk caching, rounded corners of radius 10, and RGB_565 bitmaps.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.my_course_def)
		.showImageForEmptyUri(R.drawable.my_course_def)
		.showImageOnFail(R.drawable.my_course_def)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(10))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// Without looping this is the list length; with looping the count is effectively
		// unbounded.
		return isInfiniteLoop ? Integer.MAX_VALUE : data.size();
	}

	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// With looping, position 7 over 3 courses maps to 7 % 3 = 1; looping needs a non-empty
		// list because size is the divisor.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(int position, View v, ViewGroup container) {
		ViewHolder holder ;
		
		// Inflates the layout and caches its widgets in a holder only for a fresh view; a recycled
		// view reuses the holder stored in its tag.
		if (v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(
					R.layout.item_teaching_class_viewpage, null);
			holder.course_img = (ImageView) v.findViewById(R.id.course_img);
			holder.course_name = (TextView) v.findViewById(R.id.course_name);
			holder.study_text = (TextView) v.findViewById(R.id.study_text);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}
		final MyCourseBean bean = data.get(getPosition(position));
		imageLoader.displayImage(bean.getPic(),holder.course_img,options);
		holder.course_name.setText(bean.getTitle());
		holder.study_text.setText(bean.getStudentNum()+"人");
		
		// The listener is replaced on every bind so that a reused view opens the course it now
		// shows.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,CourseDetailTeacherActivity.class);
				intent.putExtra("Bean", bean);
				// Request code 3 routes the detail screen's result back to this activity's
				// onActivityResult; the bean travels as an intent extra.
				context.startActivityForResult(intent,3);
			}
		});
		return v;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns the adapter so the call can be chained after construction.
	 */
	public TeachingCenterTeacherAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	private static class ViewHolder{
		ImageView course_img;
		TextView course_name;
		TextView study_text;
	}
}
