/*
 * Starts the app through WelcomeActivity and follows where it leads. launch builds the welcome
 * screen, waits until it finishes, calls settle, and returns the intent the welcome screen
 * started. The first test checks the tips stored from getInfoCfg, walks the guide to its last
 * page, then launches again to see the guide skipped. The second test stops StandInServer, so the
 * tips stay empty while the app still reaches the main screen.
 */
package com.coder.kzxt.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.SplashActivity;
import com.coder.kzxt.activity.WelcomeActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import standin.StandInServer;
import standin.Store;

/** The start: WelcomeActivity fetches the tips (getInfoCfg), then opens the guide or the main screen. */
public class StartTest extends JobTestBase {

	/** Launches WelcomeActivity and waits for the screen it opens after its pause. */
	static Intent launch() {
		// setup() brings the screen to resume, which starts its getInfoCfg fetch and its pause
		// before moving on.
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitUntil("the welcome screen moves on", new Condition() {
			@Override
			public boolean holds() {
				return welcome.isFinishing();
			}
		});
		settle();
		// Only the first activity started after the finish is returned; the tests read its
		// component and extras.
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsTheGuideThenTheMainScreenLaterLaunchesGoStraightThere() throws Exception {
		PublicUtils pu = new PublicUtils(RuntimeEnvironment.getApplication());
		Intent next = launch();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		// the tips of getInfoCfg are stored
		String tip = Store.table("infoCfg").get(0).get("LOGIN_TIP").getAsString();
		assertEquals(tip, pu.getLoginTip());
		assertEquals("010-12345678", pu.getAdminMobile());
		assertEquals(Store.table("infoCfg").get(0).get("TIP_LOGIN_ERR_PWD").getAsString(), pu.getErrPwdHint());
		assertEquals("http://app.example/h5/task", pu.getTaskActivityPage());

		// the guide: its button shows on the last page and opens the main screen
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
		View button = splash.findViewById(R.id.launcher_btn);
		ViewPager pages = (ViewPager) splash.findViewById(R.id.viewPager);
		// The button may be invisible or gone before the last page. Only the page at getCount() -
		// 1 makes it visible.
		assertTrue(button.getVisibility() != View.VISIBLE);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainBottomTabPagerActivity.class.getName(), main.getComponent().getClassName());
		// The guide and the direct path both start the main screen with from set to "main".
		assertEquals("main", main.getStringExtra("from"));
		assertTrue(splash.isFinishing());

		// a later launch skips the guide
		next = launch();
		assertEquals(MainBottomTabPagerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("main", next.getStringExtra("from"));
		// the app's list of open screens no longer holds the closed guide
		Field opened = UILApplication.class.getDeclaredField("activityList");
		opened.setAccessible(true);
		assertFalse(((List<?>) opened.get(UILApplication.getInstance())).contains(splash));
	}

	@Test
	public void withNoBackendTheAppStillMovesOnWithoutTips() {
		StandInServer.stop();
		PublicUtils pu = new PublicUtils(RuntimeEnvironment.getApplication());
		// The launcher flag is set to true before launching, and with no backend the welcome
		// screen still goes to the main screen.
		pu.setShowLauncher(true);
		Intent next = launch();
		assertEquals(MainBottomTabPagerActivity.class.getName(), next.getComponent().getClassName());
		// The failed fetch leaves the tips as empty strings, not null.
		assertEquals("", pu.getLoginTip());
		assertEquals("", pu.getAdminMobile());
	}
}
