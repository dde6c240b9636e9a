/*
 * Shows an order screen as two swipeable tabs, each page backed by its own fragment. The title
 * list supplies tab labels and the page count, while the fragment list supplies the pages, so the
 * two lists are read together by index. Both the back arrow and the Back key close the screen.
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

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.PagerSlidingTabStrip;

import java.util.ArrayList;

public class My_Order_Activity extends FragmentActivity {
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	/**
	 * Pages served by getItem, in tab order; it must hold one fragment for each entry in
	 * userChannelList.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Tab titles; its size alone sets the page count, so adding a title without a matching
	 * fragment makes getItem fail at that index.
	 */
	private ArrayList<String> userChannelList = new ArrayList<String>();
	private ApplyAdapter adapter;
	private ImageView leftImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_list);
		UILApplication.getInstance().addActivity(My_Order_Activity.this);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title_layout = (TextView) findViewById(R.id.title);
		title_layout.setText("课程订单");
		pager = (ViewPager) findViewById(R.id.apply_pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.apply_tabs);
		tabs.setTextSize((int) getResources()
				.getDimension(R.dimen.woying_12_dip));
		tabs.setTextColor(getResources().getColor(R.color.hei_new));
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		userChannelList.add("公共课");
		userChannelList.add("私有课");
		adapter = new ApplyAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// The fragments are added after the adapter is set, so they must be in place before the
		// pager first asks for a page.
		fragments.clear();
		Order_PublicLesson_Fragment publicLesson_Fragment = new Order_PublicLesson_Fragment();
		Order_PrivateLesson_Fragment privateLesson_Fragment = new Order_PrivateLesson_Fragment();
		fragments.add(publicLesson_Fragment);
		fragments.add(privateLesson_Fragment);

		// Binding the tabs reads getCount and getPageTitle, giving two labelled tabs here.
		tabs.setViewPager(pager);
		// With two pages, a limit of 1 keeps both pages created while either one is shown.
		pager.setOffscreenPageLimit(1);
	}

	public class ApplyAdapter extends FragmentPagerAdapter {
		public ApplyAdapter(FragmentManager fm) {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returns true for every key, so each key press counts as handled, not just Back.
		return true;
	}
}
