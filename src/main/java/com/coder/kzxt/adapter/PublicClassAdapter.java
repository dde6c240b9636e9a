/*
 * Lays out a list of course maps two per row: row n shows item 2n in the left card and item 2n+1
 * in the right. Each card shows the picture, name and teacherName values, and the studentNum value
 * twice. All pictures load through one shared set of image loader options. No holder is kept, so
 * child views are looked up again on every bind. With an odd-length list, the last row's right
 * card is made invisible.
 */
package com.coder.kzxt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class PublicClassAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, String>> arrayList;// 专辑类型集合
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * The options show note_def_head while loading, for an empty URI and on failure. They cache in
	 * memory and on disk, and decode as RGB_565 with a corner radius of 0.
	 */
	public PublicClassAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
		mContext = context;
		this.arrayList = arrayList;
		/** 图片异步 */
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.note_def_head) // 加载图片时的图片
				.showImageForEmptyUri(R.drawable.note_def_head) // 没有图片资源时的默认图片
				.showImageOnFail(R.drawable.note_def_head) // 加载失败时的图片
				.displayer(new RoundedBitmapDisplayer(0))
				.cacheInMemory(true) // 启用内存缓存
				.cacheOnDisk(true) // 启用外存缓存
				.considerExifParams(true)
				// 启用EXIF 和 JPEG图像格式
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				// 缩放级别
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.build();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Two items per row, rounded up: 5 items give ceil(2.5) = 3 rows, 4 give 2, and 0 give 0.
	 */
	@Override
	public int getCount() {
		// 每行显示两个条目
		return (int) Math.ceil(arrayList.size() / 2.0);
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused only for its layout; every child view is found again below.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_public_class, null);

		}
		LinearLayout ly1 = (LinearLayout) convertView.findViewById(R.id.ly1);// 第一项专辑
		ImageView image1 = (ImageView) convertView.findViewById(R.id.image1);
		TextView className1 = (TextView) convertView.findViewById(R.id.className1);// 专辑名称
		TextView schoolName1 = (TextView) convertView.findViewById(R.id.schoolName1);// 学校
		TextView personNumber1 = (TextView) convertView.findViewById(R.id.personNumber1);// 多少人参与
		TextView fileNumber1 = (TextView) convertView.findViewById(R.id.fileNumber1);// 更新的文件数量

		LinearLayout ly2 = (LinearLayout) convertView.findViewById(R.id.ly2);// 第二项专辑
		ImageView image2 = (ImageView) convertView.findViewById(R.id.image2);
		TextView className2 = (TextView) convertView.findViewById(R.id.className2);// 专辑名称
		TextView schoolName2 = (TextView) convertView.findViewById(R.id.schoolName2);// 学校
		TextView personNumber2 = (TextView) convertView.findViewById(R.id.personNumber2);// 多少人参与
		TextView fileNumber2 = (TextView) convertView.findViewById(R.id.fileNumber2);// 更新的文件数量

		// The left card is item position*2; for example, row 2 shows item 4.
		HashMap<String, String> hashMap = arrayList.get(position * 2);
		String pic = hashMap.get("middlePicture");// 图片地址
		String studyNum = hashMap.get("studentNum");// 学习该课程的学生人数
		// Both counts read studentNum; the second one is shown with 小时 appended.
		String lessonNum = hashMap.get("studentNum");
		String title = hashMap.get("name");// 标题
		String tree_name = hashMap.get("teacherName");

		// 其他数据绑定

		personNumber1.setText(studyNum);
		fileNumber1.setText(lessonNum + "小时");

		imageLoader.displayImage(pic, image1, options);

		className1.setText(title);
		schoolName1.setText(tree_name);

		ly1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});

		// For an odd size, only rows before size/2 have a right-hand item. With 5 items, size/2 is
		// 2, so rows 0 and 1 show items 1 and 3, and row 2 has no item at index 5.
		if (arrayList.size() % 2 != 0) {
			if (arrayList.size() % 2 == 0 || position < arrayList.size() / 2) {
				// VISIBLE is set again because this recycled row may have been hidden for a
				// previous position.
				ly2.setVisibility(View.VISIBLE);
				HashMap<String, String> hashMap2 = arrayList.get(position * 2 + 1);

				String title2 = hashMap2.get("name");// 标题
				String pic2 = hashMap2.get("middlePicture");// 图片地址

				String studyNum2 = hashMap2.get("studentNum");// 学习该课程的学生人数
				personNumber2.setText(studyNum2);

				fileNumber2.setText(hashMap2.get("studentNum") + "小时");

				String tree_name2 = hashMap2.get("teacherName");
				schoolName2.setText(tree_name2);

				imageLoader.displayImage(pic2, image2, options);

				className2.setText(title2);
			} else {
				// INVISIBLE rather than GONE keeps the empty card's space in the row.
				ly2.setVisibility(View.INVISIBLE);
			}

		} else {
			// With an even size every row has a right-hand item; for example, with 4 items row 1
			// uses index 3. VISIBLE is reset because a recycled row may have been hidden.
			ly2.setVisibility(View.VISIBLE);
			HashMap<String, String> hashMap2 = arrayList.get(position * 2 + 1);

			String title2 = hashMap2.get("name");// 标题
			String pic2 = hashMap2.get("middlePicture");// 图片地址

			String studyNum2 = hashMap2.get("studentNum");// 学习该课程的学生人数
			personNumber2.setText(studyNum2);

			fileNumber2.setText(hashMap2.get("studentNum") + "小时");

			String tree_name2 = hashMap2.get("teacherName");
			schoolName2.setText(tree_name2);

			imageLoader.displayImage(pic2, image2, options);
			className2.setText(title2);

		}

		return convertView;
	}

}
