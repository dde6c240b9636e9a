/*
 * Builds the main activity under Robolectric and checks that the bottom bar and the pager both
 * hold five entries. It then taps each tab and checks that the pager, the tab's selected state,
 * the page's fragment class and that fragment's title text all follow the tap.
 */
package com.coder.kzxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The main screen: its five tabs, and switching between them by the bottom bar. */
public class MainBottomTabPagerActivityTest extends JobTestBase {

	@Test
	public void showsFiveTabsAndSwitchesBetweenThem() {
		MainBottomTabPagerActivity activity = Robolectric.buildActivity(MainBottomTabPagerActivity.class)
				.setup().get();
		settle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.home_tabs);
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
		assertEquals(5, tabs.getChildCount());
		assertEquals(5, adapter.getCount());

		Class<?>[] pages = { RoleFragment.class, AllCourseFragment.class, DiscoveryFragment.class,
				TeachingCenterFragment.class, PersonCentreFragment.class };
		// The first title is read from resources rather than written out, so it follows the app
		// name the build uses; the other four are fixed.
		String[] titles = { activity.getString(R.string.app_name), "院系", "发现", "学习中心", "我" };
		// Walking from index 4 down to 0 makes each tap move away from the page the previous tap
		// showed, so index 0 is checked last, after a real switch.
		for (int i = pages.length - 1; i >= 0; i--) {
			tabs.getChildAt(i).performClick();
			settle();
			assertEquals(i, pager.getCurrentItem());
			assertTrue(tabs.getChildAt(i).isSelected());
			Fragment shown = adapter.getItem(i);
			assertEquals(pages[i], shown.getClass());
			View view = shown.getView();
			// The fragment must have a view that is shown, which holds only if getItem hands back
			// the instance the pager attached rather than a new one.
			assertTrue(view != null && view.isShown());
			assertEquals(titles[i], ((TextView) view.findViewById(R.id.title)).getText().toString());
		}
	}
}
