package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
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
 * 网络图片浏览：imgurl中的图片从index开始左右滑动查看，isShowDel为"0"时可删除
 */
public class ViewPagePicsNetAct extends Activity {
	private ViewPager viewpager;
	private TextView current_position;
	private ArrayList<String> imgurlList;
	private NetPicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpagepics);
		imgurlList = getIntent().getStringArrayListExtra("imgurl");
		if (imgurlList == null) {
			imgurlList = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra("index", 0);
		String isShowDel = getIntent().getStringExtra("isShowDel");

		current_position = (TextView) findViewById(R.id.title);
		findViewById(R.id.fenge_view).setVisibility(View.GONE);
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithList();
			}
		});
		TextView del_pic_button = (TextView) findViewById(R.id.rightText);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new NetPicAdapter();
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition();
			}
		});
		if (index >= 0 && index < imgurlList.size()) {
			viewpager.setCurrentItem(index);
		}
		showPosition();

		if ("0".equals(isShowDel)) {
			del_pic_button.setText("删除");
			del_pic_button.setVisibility(View.VISIBLE);
			del_pic_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (imgurlList.size() == 0) {
						return;
					}
					imgurlList.remove(viewpager.getCurrentItem());
					if (imgurlList.size() == 0) {
						finishWithList();
					} else {
						adapter = new NetPicAdapter();
						viewpager.setAdapter(adapter);
						showPosition();
					}
				}
			});
		} else {
			del_pic_button.setVisibility(View.GONE);
		}
	}

	private void showPosition() {
		current_position.setText((viewpager.getCurrentItem() + 1) + "/" + imgurlList.size());
	}

	/** 返回时把剩下的图片地址交回调用者 */
	private void finishWithList() {
		Intent data = new Intent();
		data.putStringArrayListExtra("imgurl", imgurlList);
		setResult(2, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		finishWithList();
	}

	class NetPicAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imgurlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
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
