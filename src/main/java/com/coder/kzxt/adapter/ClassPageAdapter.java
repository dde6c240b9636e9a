/*
 * Pages through classes, each page showing a round logo, name, creator and member count, and opens
 * Class_Particulars_Activity for a result with request code 1 when a page is tapped.
 * RecyclingPagerAdapter hands back earlier views, and the ViewHolder stored in each view's tag
 * caches its child views. With looping enabled through setInfiniteLoop, getCount reports
 * Integer.MAX_VALUE and getPosition folds each pager position back into the list by a modulo over
 * the size captured at construction.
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
import com.coder.kzxt.activity.Class_Particulars_Activity;
import com.coder.kzxt.entity.MyClassBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class ClassPageAdapter extends RecyclingPagerAdapter{

	private final List<MyClassBean> data;
	private Activity context; //上下文
	private DisplayImageOptions options; //图片加载设置
	private ImageLoader imageLoader; //图片加载器
	/**
	 * List size taken once in the constructor and used only as the divisor in getPosition; with
	 * looping on and an empty list, that modulo throws ArithmeticException.
	 */
	private int size;
	private boolean isInfiniteLoop;

	public ClassPageAdapter(Activity context, List<MyClassBean> datas) {
		this.context = context;
		this.data = datas;
		size = data.size();
		isInfiniteLoop = false;

		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_class)
		.showImageForEmptyUri(R.drawable.default_class)
		.showImageOnFail(R.drawable.default_class)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(360))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : data.size();
	}

	/**
	 * get really position
	 * 
	 * @param position
	 * @return
	 */
	private int getPosition(int position) {
		// Example: with size 3 and looping on, position 7 maps to 7 % 3 = 1, the second class;
		// with looping off the position is used unchanged.
		return isInfiniteLoop ? position % size : position;
	}

	
	/**
	 * Holds a page's child views in the view tag so a recycled page skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		ImageView student_Class_image;
		TextView student_Class_name;
		TextView student_Class_creator;
		TextView student_Class_number;
	}

	@Override
	public View getView(int position, View v, ViewGroup container) {
		ViewHolder holder;
		if(v == null){
			holder = new ViewHolder();
			// Inflated without a parent, so layout parameters on the root of item_class_page are
			// not applied by the inflater.
			v = LayoutInflater.from(context).inflate(R.layout.item_class_page, null);
			holder.student_Class_name = (TextView)v.findViewById(R.id.class_name);
			holder.student_Class_image = (ImageView)v.findViewById(R.id.class_image);
			holder.student_Class_creator = (TextView)v.findViewById(R.id.class_creator);
			holder.student_Class_number = (TextView)v.findViewById(R.id.class_number);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}
		
		final MyClassBean bean = data.get(getPosition(position));
		imageLoader.displayImage(bean.getLogo(), holder.student_Class_image, options);
		
		holder.student_Class_name.setText(bean.getClassName());
		holder.student_Class_creator.setText("创建者: "+ bean.getCreateName());
		holder.student_Class_number.setText(new StringBuilder().append(bean.getMemberNum()).append("人").toString());
		
		// A fresh listener on each bind keeps a recycled page pointing at the class it now shows.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, Class_Particulars_Activity.class);
				intent.putExtra("classId", bean.getClassId());
				intent.putExtra("myClassState", "1"); // 我的班级，从授课，还是听课
				// Request code 1 sends the result back to the host activity's onActivityResult.
				context.startActivityForResult(intent, 1);
			}
		});
		return v;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this for chaining; changing it swaps getCount between the list size and
	 * Integer.MAX_VALUE, and no data-change notice is sent from here.
	 */
	public ClassPageAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	
}
