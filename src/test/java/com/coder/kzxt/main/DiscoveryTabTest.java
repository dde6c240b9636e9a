/*
 * Opens the discovery tab and, once its carousel is visible, checks the dots against the banner
 * count. It then advances the main looper past one auto-scroll turn, checks that the page moved by
 * one, and taps the shown picture, the news entry and four other entries, checking which screen
 * each starts and with what extras. A second test stops StandInServer and checks for the failure
 * toast and the hidden carousel. In that case the news entry only shows a toast and starts no
 * screen.
 */
package com.coder.kzxt.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.CommonLesson_Activity;
import com.coder.kzxt.activity.GoodCourseAct;
import com.coder.kzxt.activity.LiveLesson_SeeMore_Activity;
import com.coder.kzxt.activity.PostersMainAct;
import com.coder.kzxt.activity.TextView_Link_Activity;
import com.coder.kzxt.adapter.ImagePagerAdapter;
import com.coder.kzxt.views.AutoScrollViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;
import standin.Store;

/** The discovery tab (DiscoveryFragment, getDiscover): the carousel, the news and the other entries. */
public class DiscoveryTabTest extends MainTestBase {

	@Test
	public void theCarouselTurnsAndEachEntryOpensItsScreen() {
		final View discovery = openTab(2).getView();
		waitUntil("the carousel", new Condition() {
			@Override
			public boolean holds() {
				return discovery.findViewById(R.id.bannerRy).getVisibility() == View.VISIBLE;
			}
		});
		// one dot per banner; the pictures turn every 5 s; a picture opens its page
		assertEquals(3, ((ViewGroup) discovery.findViewById(R.id.viewGroup)).getChildCount());
		AutoScrollViewPager pager = (AutoScrollViewPager) discovery.findViewById(R.id.viewpager);
		PagerAdapter pictures = pager.getAdapter();
		int shown = pager.getCurrentItem();
		// 5100 ms is just over one 5000 ms turn, so exactly one step is expected: a picture shown
		// at index n becomes n + 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertEquals(shown + 1, pager.getCurrentItem());
		// The picture view is built from ImagePagerAdapter at the new current index, so the click
		// uses the page the carousel just turned to.
		View picture = ((ImagePagerAdapter) pictures).getView(pager.getCurrentItem(), null, pager);
		Intent page = click(picture, TextView_Link_Activity.class);
		// The URL is compared with the Store's banners record at index 1, so this check expects
		// the carousel to have started at index 0.
		assertEquals(Store.table("banners").get(1).get("url").getAsString(), page.getStringExtra("web_url"));
		assertEquals("校园摄影大赛", page.getStringExtra("title"));

		Intent news = click(discovery.findViewById(R.id.news), TextView_Link_Activity.class);
		assertEquals("http://school.example/news/index.html", news.getStringExtra("web_url"));
		assertEquals("院系新闻", news.getStringExtra("title"));
		click(discovery.findViewById(R.id.goodCourse), GoodCourseAct.class);
		click(discovery.findViewById(R.id.pulicCourse), CommonLesson_Activity.class);
		click(discovery.findViewById(R.id.liveCourse), LiveLesson_SeeMore_Activity.class);
		click(discovery.findViewById(R.id.poster), PostersMainAct.class);
	}

	@Test
	public void withNoBackendTheNewsIsNotThereToOpen() {
		StandInServer.stop();
		View discovery = openTab(2).getView();
		waitUntil("the failure toast", new Condition() {
			@Override
			public boolean holds() {
				return "获取数据失败！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(View.GONE, discovery.findViewById(R.id.bannerRy).getVisibility());
		discovery.findViewById(R.id.news).performClick();
		assertEquals("暂无院系新闻，请重新获取！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
