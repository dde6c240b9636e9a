package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.PagerSlidingTabStrip;

import java.util.ArrayList;

public class My_MessageInfo_Activity extends FragmentActivity {
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private ViewPager pager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<String> userChannelList = new ArrayList<String>();
	private QuestionAdapter adapter;
	private ImageView head_no_read_img;
	private static ImageView rightImage;
	private ImageView leftImage;
	private static PublicUtils pu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_fragment);
		UILApplication.getInstance().addActivity(My_MessageInfo_Activity.this);
		pu = new PublicUtils(My_MessageInfo_Activity.this);
		initView();
		initListener();
	}

	private void initView() {
		TextView title_layout = (TextView) findViewById(R.id.title);
		title_layout.setText("消息");
		leftImage = (ImageView) findViewById(R.id.leftImage);
		rightImage = (ImageView) findViewById(R.id.rightImage);
		rightImage.setBackgroundResource(R.drawable.add_button);
		HideRightImage();
		head_no_read_img = (ImageView) findViewById(R.id.head_no_read_img);
		judgeNoRead();
		dm = getResources().getDisplayMetrics();
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, dm));
		tabs.setTextColor(getResources().getColor(R.color.hei8_new));
		userChannelList.add("通知");
		userChannelList.add("站内信");
		adapter = new QuestionAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setOffscreenPageLimit(1);
		initFragment();
	}

	public void judgeNoRead() {
		if (pu.getMailNum()) {
			head_no_read_img.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(3);
				finish();
			}
		});

		rightImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pu.clearReceiveList();
				Intent intent = new Intent(My_MessageInfo_Activity.this,
						Publish_Notification_Activity.class);
				startActivity(intent);
			}
		});

		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 1) {
					head_no_read_img.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	private void initFragment() {
		fragments.clear();
		NotificatChildFragment publicLesson_Fragment = new NotificatChildFragment();
		MessChildFragment privateLesson_Fragment = new MessChildFragment();
		fragments.add(publicLesson_Fragment);
		fragments.add(privateLesson_Fragment);
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs.setViewPager(pager);
	}

	public class QuestionAdapter extends FragmentPagerAdapter {
		public QuestionAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return userChannelList.get(position);
		}

		@Override
		public int getCount() {
			return userChannelList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

	public static void VisbleRightImage() {
		if (rightImage != null)
			rightImage.setVisibility(View.VISIBLE);
	}

	public static void HideRightImage() {
		if (rightImage != null)
			rightImage.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(3);
			finish();
		}
		return true;
	}
}
