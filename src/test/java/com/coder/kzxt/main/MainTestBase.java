package com.coder.kzxt.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The main screen's tabs: opening the screen on a tab, the screens its views open, the rows of its lists. */
abstract class MainTestBase extends JobTestBase {

	/**
	 * Set by openTab. The tests hand results back to it with receiveResult, so a tab must be
	 * opened before any such call.
	 */
	protected MainBottomTabPagerActivity main;

	/** Opens the main screen (as the start does) on tab i and returns that tab's fragment. */
	protected Fragment openTab(int i) {
		main = Robolectric.buildActivity(MainBottomTabPagerActivity.class,
				new Intent().putExtra("from", "main")).setup().get();
		((ViewGroup) main.findViewById(R.id.home_tabs)).getChildAt(i).performClick();
		// the pager turns to the tab on its next layout, a frame later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// This comes after the idle, so the pager has already turned to the tab before the
		// fragment is looked up.
		settle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Callers read getView() of this fragment, so getItem must give back the fragment the
		// pager already shows, not a fresh one with no view.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
	}

	/** The screen the last click started: checks its class and hands back its intent (extras). */
	protected static Intent opened(Class<?> screen) {
		// getNextStartedActivity takes the intent off the queue. Each started screen can be
		// checked only once, and checks must follow the clicks in order.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing opened; expected " + screen.getSimpleName(), intent);
		// The exact class name is compared, so a subclass of the expected screen fails.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Clicks the view, then checks that it opened the screen. */
	protected static Intent click(View view, Class<?> screen) {
		view.performClick();
		return opened(screen);
	}

	/** Row i of the adapter as the list would show it. */
	protected static View row(Adapter adapter, int i, ViewGroup list) {
		// With no convertView, a new row is built each time, never a recycled one, so its
		// listeners are this row's own.
		return adapter.getView(i, null, list);
	}

	/**
	 * Throws if the id is missing or the view is not a TextView.
	 */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
