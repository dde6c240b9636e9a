/*
 * Full-screen pager over the image URLs from the imgurl extra, starting at the index extra. The
 * title shows the 1-based position over the total. Each page is a new ImageView filled by the
 * image loader and removed when the pager drops it. Start-up and page changes both refresh the
 * counter through showPosition.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 网络图片浏览：imgurl中的图片从index开始左右滑动查看
 */
public class ViewPagePicsNetAct extends Activity {
	private ViewPager viewpager;
	private TextView current_position;
	private ArrayList<String> imgurlList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpagepics);
		imgurlList = getIntent().getStringArrayListExtra("imgurl");
		// A missing list becomes empty, so the pager has no pages and the title reads 1/0.
		if (imgurlList == null) {
			imgurlList = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra("index", 0);

		current_position = (TextView) findViewById(R.id.title);
		findViewById(R.id.fenge_view).setVisibility(View.GONE);
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new NetPicAdapter());
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition();
			}
		});
		// An out-of-range index is ignored and the first image is shown; for example index 5 with
		// three URLs opens page one.
		if (index >= 0 && index < imgurlList.size()) {
			viewpager.setCurrentItem(index);
		}
		// Needed when the index is 0 or invalid, because then setCurrentItem is not called and no
		// page-selected callback fires.
		showPosition();
	}

	private void showPosition() {
		// For example the third of five images reads 3/5.
		current_position.setText((viewpager.getCurrentItem() + 1) + "/" + imgurlList.size());
	}

	class NetPicAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imgurlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key because instantiateItem returns the ImageView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ViewPagePicsNetAct.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(imgurlList.get(position), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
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
