/*
 * Hosts the app's five main pages in a ViewPager driven by a row of bottom tabs, and routes
 * messages from those pages back to the activity. Tapping a tab changes the page, and the pager's
 * page-selected callback then restyles the tabs, so both input paths meet in selectTab. Fragments
 * send messages through the Handler that getHandler returns. As each fragment attaches, the
 * activity keeps it as a listener if it implements one of the two nested interfaces, and
 * handleMessage calls those listeners.
 */
package com.coder.kzxt.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.UILApplication;

import java.util.ArrayList;

/**
 * 主界面：底部五个标签（首页、全部课程、发现、学习中心、我）
 */
public class MainBottomTabPagerActivity extends FragmentActivity {
	/**
	 * Page index i must line up with child i of home_tabs, because the tab click listeners and
	 * selectTab both use child order as the page index.
	 */
	private ViewPager pager;
	private LinearLayout home_tabs;
	/**
	 * Holds the page fragments in tab order; MainAdapter serves pages straight from this list.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	//自定义接口,处理从activity到fragment的操作
	private OnMainUpdateListener updateListener;
	/**
	 * Set in onAttachFragment and null until a fragment implementing the interface attaches, so
	 * handleMessage checks it first.
	 */
	private OnMainUpdatePersonListener updatePersonListener;

	/**
	 * 接收从fragment发向activity的信息
	 * 0：登录状态改变，通知"我"界面刷新
	 * 4：首次登录后显示余额
	 */
	private Handler mainHandler = new Handler() {
		// Runs on the main thread, so listener calls made here can touch views directly.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Login state changed: tells the registered update listener, if any, to refresh.
			case 0:
				if (updateListener != null) {
					updateListener.onMainUpadtection();
				}
				break;
			// Clears the "isFirst" flag in the "balanceStart" preferences before telling the
			// person page to show the balance, so the flag stays cleared even when no listener is
			// registered.
			case 4:
				SharedPreferences sp = getSharedPreferences("balanceStart", Context.MODE_PRIVATE);
				sp.edit().putBoolean("isFirst", false).commit();
				if (updatePersonListener != null) {
					updatePersonListener.onMainUpPerson(true);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 返回handler给fragment发向activity信息
	 */
	public Handler getHandler() {
		// Fragments reach the activity only through this Handler, so what they can ask for is
		// limited to the message codes handled above.
		return mainHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_bottom_pager);
		UILApplication.getInstance().addActivity(this);
		pager = (ViewPager) findViewById(R.id.pager);
		home_tabs = (LinearLayout) findViewById(R.id.home_tabs);

		// Starts from an empty list so the five pages below are the only entries.
		fragments.clear();
		fragments.add(new RoleFragment());// 首页
		fragments.add(new AllCourseFragment());// 全部课程
		fragments.add(new DiscoveryFragment());// 发现
		fragments.add(new TeachingCenterFragment());// 学习中心
		fragments.add(new PersonCentreFragment());// 我

		pager.setAdapter(new MainAdapter(getSupportFragmentManager()));
		// With a limit of size minus one (4 for five pages), the pager keeps every page alive and
		// does not rebuild fragments on swipes.
		pager.setOffscreenPageLimit(fragments.size() - 1);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Each child of home_tabs is bound to the page with the same index; a layout with more
		// children than pages would point to a page that does not exist.
		for (int i = 0; i < home_tabs.getChildCount(); i++) {
			final int position = i;
			home_tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switches without the scroll animation; the pager's page-selected callback
					// then updates the tab styling.
					pager.setCurrentItem(position, false);
				}
			});
		}
		// Styles the first tab directly, since no page-selected event fires for the page shown at
		// start.
		selectTab(0);
	}

	/**
	 * Every child of home_tabs is cast to TextView, so the tab row may only contain TextViews.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < home_tabs.getChildCount(); i++) {
			TextView tab = (TextView) home_tabs.getChildAt(i);
			tab.setSelected(i == position);
			// Only the tab at position gets the first ARGB color and the selected state; every
			// other tab gets the second color.
			tab.setTextColor(i == position ? 0xFFFF9900 : 0xFF666666);
		}
	}

	/**
	 * Serves the fragments list as-is, so the page count always equals the number of fragments
	 * added in onCreate.
	 */
	class MainAdapter extends FragmentPagerAdapter {
		public MainAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

	/**
	 * 自定义接口，登录状态改变时通知fragment更新数据
	 */
	public interface OnMainUpdateListener {
		public void onMainUpadtection();
	}

	/**
	 * 自定义接口，通知"我"界面显示或隐藏余额
	 */
	public interface OnMainUpdatePersonListener {
		public void onMainUpPerson(boolean isShow);
	}

	/**
	 * Only one fragment per interface is kept; if two attached fragments implement the same
	 * interface, the later one replaces the earlier.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		if (fragment instanceof OnMainUpdateListener) {
			updateListener = (OnMainUpdateListener) fragment;
		}
		if (fragment instanceof OnMainUpdatePersonListener) {
			updatePersonListener = (OnMainUpdatePersonListener) fragment;
		}
		super.onAttachFragment(fragment);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService.onResume here is paired with StatService.onPause in onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
