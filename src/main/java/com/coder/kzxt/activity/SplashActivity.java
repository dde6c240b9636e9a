/*
 * Shows an intro of three swipeable text pages, built by SplashAdapter from the pages array, with
 * an enter button that appears on the last page. Pressing the button opens
 * MainBottomTabPagerActivity with from=main and finishes this screen, so it is not left in the
 * back stack.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.UILApplication;

/**
 * 首次启动的引导页，只在安装后第一次启动时由WelcomeActivity打开
 */
public class SplashActivity extends Activity {
	private ViewPager viewPager;
	private Button launcher_btn;
	/**
	 * Both the page count and the last-page check come from this array, so adding an entry adds a
	 * page and moves the button to it.
	 */
	private String[] pages = { "海量课程，随时随地学习", "直播课堂，与老师实时互动", "班级话题，同学一起进步" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		UILApplication.getInstance().addActivity(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		launcher_btn = (Button) findViewById(R.id.launcher_btn);
		viewPager.setAdapter(new SplashAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 最后一页显示进入按钮
				launcher_btn.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		launcher_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SplashActivity.this, MainBottomTabPagerActivity.class);
				intent.putExtra("from", "main");
				startActivity(intent);
				finish();
			}
		});
	}

	class SplashAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the TextView itself, so an identity check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built fresh each time and dropped in destroyItem; none are cached.
			TextView page = new TextView(SplashActivity.this);
			page.setGravity(Gravity.CENTER);
			page.setTextSize(22);
			page.setText(pages[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
