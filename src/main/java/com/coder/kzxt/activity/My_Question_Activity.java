/*
 * Shows the user's questions and answers as two pages under a sliding tab strip, with titles and
 * fragments kept in parallel lists and read by index. Leaving by the back arrow or the hardware
 * back key sets result code 1 before finishing.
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
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 我的问答：我的提问、我的回答两页
 */
public class My_Question_Activity extends FragmentActivity {
	/**
	 * Fragment i is shown under title i of userChannelList.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<String> userChannelList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_question);
		UILApplication.getInstance().addActivity(this);
		// Supplies the tab text size and the page margin.
		PublicUtils pu = new PublicUtils(this);
		((TextView) findViewById(R.id.title)).setText("我的问答");
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(1);
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setTextSize(pu.getTextSize(15));
		tabs.setTextColor(getResources().getColor(R.color.hei8_new));

		userChannelList.add("我的提问");
		userChannelList.add("我的回答");
		// One Bundle object is handed to both fragments as their arguments, so both receive
		// "publicCourse" = "0".
		Bundle bundle = new Bundle();
		bundle.putString("publicCourse", "0");
		My_Question_Fragment my_Question_Fragment = new My_Question_Fragment();
		my_Question_Fragment.setArguments(bundle);
		My_Question_Reply_Fragment my_Question_Reply_Fragment = new My_Question_Reply_Fragment();
		my_Question_Reply_Fragment.setArguments(bundle);
		// The order must match the titles: questions first, then replies.
		fragments.add(my_Question_Fragment);
		fragments.add(my_Question_Reply_Fragment);

		pager.setAdapter(new MainAdapter(getSupportFragmentManager()));
		pager.setPageMargin(pu.getPageMargin(4));
		tabs.setViewPager(pager);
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
			// The page count comes from the title list, so titles and fragments must have the same
			// length.
			return userChannelList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Intercepts the back key so the result code matches the back-arrow path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
