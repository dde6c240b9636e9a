/*
 * Shows a titled screen with one tab page hosting a course-list fragment that receives the
 * argument publicCourse set to "1". The pager adapter reads tab titles by position from
 * userChannelList and pages from fragments, so onCreate fills both lists in the same order. The
 * header back image and the hardware back key both finish the screen with result code 1, and
 * resume and pause are reported to Baidu's StatService.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.PagerSlidingTabStrip;

import java.util.ArrayList;

public class My_Course_Public_Activity extends FragmentActivity{

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Its size is the page count, so each title needs a fragment at the same index in fragments.
	 */
	private ArrayList<String> userChannelList = new ArrayList<String>();
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MainAdapter adapter;
	private ImageView leftImage;
	private TextView title;
	private PublicUtils pu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_course);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		leftImage = (ImageView)findViewById(R.id.leftImage);
		title = (TextView)findViewById(R.id.title);
		title.setText("我的资源库课程");

		pager =  (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setTextSize(pu.getTextSize(15));
		tabs.setTextColor(getResources().getColor(R.color.hei8_new));

		userChannelList.add("我的课程");

		adapter = new MainAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		fragments.clear();
		Bundle bundle = new Bundle(); 
		bundle.putString("publicCourse", "1");
		My_Course_Public_Fragment my_comment_fragment = new My_Course_Public_Fragment();  
		my_comment_fragment.setArguments(bundle);
		fragments.add(my_comment_fragment);
		pager.setPageMargin(pu.getPageMargin(4));
		tabs.setViewPager(pager);
		// ViewPager treats a limit below 1 as 1, so adjacent pages would still stay loaded.
		pager.setOffscreenPageLimit(0);

		InitClickListener();
	}

	private void InitClickListener(){
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(1);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled; repeats and every other key return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			setResult(1);
			finish();
			return true;
		}
		return false;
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

	class MainAdapter extends FragmentPagerAdapter {
		public MainAdapter(FragmentManager fm) {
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
			// FragmentPagerAdapter calls this only when no fragment is already attached for the
			// position, so the stored instance is reused rather than recreated.
			final int idx= position;
			return fragments.get(idx);
		}
	}

}
