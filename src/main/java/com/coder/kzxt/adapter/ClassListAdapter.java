/*
 * Shows a list of classes, each row with a round logo, name, creator, member count and optionally
 * a review status, and opens Class_Particulars_Activity with the class id when a row is tapped.
 * Image display options are built once in the constructor and shared by all rows through the
 * ImageLoader singleton. getView builds one row outside the normal list flow by passing no
 * recycled view and no parent to getViewHolder.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.Class_Particulars_Activity;
import com.coder.kzxt.entity.MyClassBean;
import com.coder.kzxt.utils.PublicUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class ClassListAdapter extends HolderBaseAdapter<MyClassBean> {

	private Activity mContext;

	private DisplayImageOptions options;

	private ImageLoader imageLoader;

	/**
	 * 是否显示班级的审核状态
	 */
	private Boolean showStatus;// 默认true

	public ClassListAdapter(Activity mContext, List<MyClassBean> classListTeacher, Boolean showStatus) {
		this.mContext = mContext;
		this.data = classListTeacher;
		this.showStatus = showStatus;
		
		// Shows the default course image while loading, for an empty URI and on failure, caches in
		// memory and on disk, uses RGB_565 to halve per-pixel memory against ARGB_8888, and draws
		// corners with a 360 px radius so small logos come out fully rounded.
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.course_default)
		.showImageForEmptyUri(R.drawable.course_default)
		.showImageOnFail(R.drawable.course_default)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(360))
		.build();
		
		imageLoader = ImageLoader.getInstance();

	}

	// 默认显示班级的审核状态
	public ClassListAdapter(Activity mContext, List<MyClassBean> classListTeacher) {
		// showStatus is unboxed in getViewHolder, so the three-argument constructor must not be
		// given null.
		this(mContext, classListTeacher, Boolean.valueOf(true));
	}
	
	
	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
		
		final ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_class_teacher_center);
		
		TextView class_name = (TextView) mViewHolder.findViewById(R.id.class_name);
		TextView class_status = (TextView) mViewHolder.findViewById(R.id.class_status);
		
		ImageView class_img = (ImageView) mViewHolder.findViewById(R.id.class_img);
		TextView class_teacher = (TextView) mViewHolder.findViewById(R.id.class_teacher); // 老师
		TextView class_learner_number = (TextView) mViewHolder.findViewById(R.id.class_learner_number); // 学员数量
		
		final MyClassBean bean = data.get(position);
		
		class_name.setText(bean.getClassName());
		if (showStatus) {
			// The status is trimmed before PublicUtils maps it onto the label; with showStatus
			// false the label is not touched at all.
			PublicUtils.setMyClassStatus(class_status, bean.getStatus().trim());
		}
		class_teacher.setText("创建者: " + bean.getCreateName());
		// Member count is appended as is and followed by the person-count suffix.
		class_learner_number.setText(new StringBuilder().append(bean.getMemberNum()).append("人").toString());
		
		
		// 图片加载
		imageLoader.displayImage(bean.getLogo(), class_img, options);

		
		// The listener is reset on each bind so a reused row opens the class it currently shows.
		mViewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, Class_Particulars_Activity.class);
				intent.putExtra("classId", bean.getClassId());
				intent.putExtra("myClassState", "1"); // 我的班级，从授课，还是听课
				// The activity is started with FLAG_ACTIVITY_NEW_TASK and no result is expected
				// back, unlike ClassPageAdapter.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		return mViewHolder;

	}
	
	/**
	 * Builds the row for position with no recycled view and no parent and returns its root view.
	 */
	public View getView(int position) {
		return getViewHolder(null, null, position).getConvertView();
	}

}
