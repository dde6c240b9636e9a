/*
 * Lets the user pick a course cover either from a grid of built-in backgrounds passed in as BgList
 * or from the device gallery, then finishes with result code 10001. Both paths end in backWith,
 * which packs the choice into the result intent. A gallery pick returns through onActivityResult,
 * where filePath turns the returned URI into a file path.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.CourseBackgroundBean;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建课程：选择课程封面（内置图片或相册图片），结果以 10001 返回 imageType(0内置/1本地)、imageId、path
 */
public class CreateCourseSelectBackAct extends FragmentActivity {
	/**
	 * Used as the result code, not a request code, so callers compare resultCode against it.
	 */
	public static final int ResultCode = 10001;
	private static final int PickCode = 1;
	private List<CourseBackgroundBean> bgList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_course_selec_back);
		UILApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.title)).setText("选择封面");
		// A missing extra becomes an empty list, so the grid shows nothing instead of failing.
		bgList = (List<CourseBackgroundBean>) getIntent().getSerializableExtra("BgList");
		if (bgList == null) {
			bgList = new ArrayList<CourseBackgroundBean>();
		}
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GridView gridView = (GridView) findViewById(R.id.bgGridView);
		gridView.setAdapter(new BgAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CourseBackgroundBean bean = bgList.get(position);
				// Built-in choices send imageType 0, the image key as imageId and the remote URL
				// as path.
				backWith("0", bean.getImgKey(), bean.getImageUrl());
			}
		});
		// 从相册选择本地图片
		findViewById(R.id.picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code PickCode lets onActivityResult recognise this reply.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setType("image/*");
				startActivityForResult(intent, PickCode);
			}
		});
	}

	private void backWith(String imageType, String imageId, String path) {
		Intent data = new Intent();
		data.putExtra("imageType", imageType);
		data.putExtra("imageId", imageId);
		data.putExtra("path", path);
		// The result is set for both the grid and the gallery; leaving through the back arrow sets
		// none.
		setResult(ResultCode, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no data or no URI, for example after a cancelled pick, the screen stays open and no
		// result is set.
		if (requestCode == PickCode && data != null && data.getData() != null) {
			String path = filePath(data.getData());
			if (path != null) {
				// Gallery choices send imageType 1 with an empty imageId, since there is no key.
				backWith("1", "", path);
			} else {
				PublicUtils.makeToast(this, "无法读取该图片");
			}
		}
	}

	/** 相册返回的图片地址换成文件路径 */
	private String filePath(Uri uri) {
		// A file URI already carries the path, so no query is needed.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Otherwise the content provider is asked for the DATA column; a null cursor or no row
		// leaves the result null, which the caller reports with a toast.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			// Closed whether or not a row was found.
			cursor.close();
		}
		return path;
	}

	private class BgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return bgList.size();
		}

		@Override
		public Object getItem(int position) {
			return bgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are the plain ImageViews created below, so the cast holds.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(CreateCourseSelectBackAct.this);
				// Height is 100 dp in pixels; at density 2.0 that is 200 px.
				imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (100 * getResources().getDisplayMetrics().density)));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// Loaded on every call, including for recycled cells, so a reused view shows the image
			// for its new position.
			ImageLoader.getInstance().displayImage(bgList.get(position).getImageUrl(), imageView,
					ImageLoaderOptions.courseOptions);
			return imageView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
