/*
 * Lists courses held as string maps, showing title, price, lesson count and cover image, and opens
 * VideoViewPlayingActivity for the tapped course. The caller supplies both the list and the
 * ImageLoader, and the adapter only reads the keys title, lessonNum, price, pic, courseId and
 * publicCourse. A type of 1 hides price and lesson count.
 */
package com.coder.kzxt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公开课列表 适配器
 * 
 */
public class ComCourseAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> arrayList;
	private ImageLoader imageLoader;
	private Context context;
	/**
	 * Only the value 1 is checked; every other value shows price and lesson count.
	 */
	private int type;

	/**
	 * 构造
	 * 
	 * @param context
	 * @param arrayList
	 *            待显示的列表
	 * @param imageLoader
	 *            ImageLoader对象
	 * @param type
	 *            为1时隐藏价格和课时
	 */
	public ComCourseAdapter(Context context,
			ArrayList<HashMap<String, String>> arrayList,
			ImageLoader imageLoader, int type) {
		this.context = context;
		this.arrayList = arrayList;
		this.imageLoader = imageLoader;
		this.type = type;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever items before it are added or removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is cached, so the child views are looked up again on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_course_main, null);
		}

		ImageView course_img = (ImageView) convertView
				.findViewById(R.id.course_img);
		TextView course_name_text = (TextView) convertView
				.findViewById(R.id.course_name_text);
		TextView study_money = (TextView) convertView
				.findViewById(R.id.study_money);
		TextView study_time = (TextView) convertView
				.findViewById(R.id.study_time);

		final HashMap<String, String> hashMap = arrayList.get(position);
		final String title = hashMap.get("title");
		String lessonNum = hashMap.get("lessonNum");
		String price = hashMap.get("price");
		final String pic = hashMap.get("pic");
		final String courseId = hashMap.get("courseId");
		// tree_name reads the same "title" key as title.
		final String tree_name = hashMap.get("title");
		

		// Both branches set visibility because a recycled row may arrive in the other state.
		if (type == 1) {
			study_money.setVisibility(View.GONE);
			study_time.setVisibility(View.GONE);
		} else {
			study_money.setVisibility(View.VISIBLE);
			study_time.setVisibility(View.VISIBLE);
		}
		course_name_text.setText(title);
		// A price that PublicUtils.IsEmpty treats as empty shows the free label in green; any
		// other price shows with a yen sign in red.
		if(PublicUtils.IsEmpty(price)){
			study_money.setText("免费");
			study_money.setTextColor(context.getResources().getColor(R.color.font_green));
		}else{
			study_money.setText("¥ " + price);
			study_money.setTextColor(context.getResources().getColor(R.color.font_red));
		}
		
		// A missing lessonNum is joined as the text "null" before the lesson suffix.
		study_time.setText(lessonNum + " 课时");

		imageLoader.displayImage(pic, course_img,
				ImageLoaderOptions.courseOptions);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						VideoViewPlayingActivity.class);
				// The course id goes under "treeid", the title under "tree_name", the cover under
				// "pic", and publicCourse is read from the map at click time rather than at bind
				// time.
				intent.putExtra("flag", "online");
				intent.putExtra("treeid", courseId);
				intent.putExtra("tree_name", tree_name);
				intent.putExtra("pic", pic);
				intent.putExtra("publicCourse", hashMap.get("publicCourse"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
