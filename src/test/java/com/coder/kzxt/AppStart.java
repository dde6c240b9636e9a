package com.coder.kzxt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.SplashActivity;
import com.coder.kzxt.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

/**
 * The app's start (README): with the stand-in backend up, launches WelcomeActivity as on the first
 * launch after installing, follows it through the guide (SplashActivity) to the main screen, prints
 * what each tab shows and saves a picture of the main screen to target/app-start.png. Run with
 * mvn -q -o test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false (not a test: its name keeps
 * it out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		try {
			run();
		} finally {
			// In finally, so the backend also stops when a screen fails and the next run can start
			// it again.
			StandInServer.stop();
		}
	}

	private static void run() throws Exception {
		// setup() takes the screen through create, start and resume, so the first-launch path has
		// already decided where to go before follow waits.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("== WelcomeActivity (first launch)");
		Intent next = follow(welcome);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
		ViewPager guide = (ViewPager) splash.findViewById(R.id.viewPager);
		System.out.println("== SplashActivity (the guide)");
		// The guide screen is entered with the intent WelcomeActivity asked for, so it sees the
		// same extras it would on a device.
		for (int i = 0; i < guide.getAdapter().getCount(); i++) {
			// Without smooth scrolling the pager jumps straight to page i, and its scroll offset
			// is final after the short idle.
			guide.setCurrentItem(i, false);
			idle(100);
			for (int j = 0; j < guide.getChildCount(); j++) {
				// The pager keeps neighbouring pages as children too, and child order is not page
				// order, so the page on screen is the one whose left edge sits at the current
				// scroll offset.
				if (guide.getChildAt(j).getLeft() == guide.getScrollX()) {
					System.out.println("  page " + (i + 1) + ": " + texts(guide.getChildAt(j)));
				}
			}
		}
		View enter = splash.findViewById(R.id.launcher_btn);
		System.out.println("  button: " + ((TextView) enter).getText());
		enter.performClick();
		next = follow(splash);

		MainBottomTabPagerActivity main = Robolectric.buildActivity(MainBottomTabPagerActivity.class, next).setup().get();
		System.out.println("== MainBottomTabPagerActivity (the main screen)");
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.home_tabs);
		FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
		System.out.println("  bottom tabs: " + texts(tabs));
		// The tabs are visited from last to first, so the first tab is the current one when the
		// picture is taken below.
		for (int i = tabs.getChildCount() - 1; i >= 0; i--) {
			tabs.getChildAt(i).performClick();
			idle(3000);
			View tab = pages.getItem(i).getView();
			System.out.println("-- tab " + (i + 1) + " \"" + ((TextView) tabs.getChildAt(i)).getText() + "\": "
					+ ((TextView) tab.findViewById(R.id.title)).getText());
			print(tab, "  ");
		}

		// the picture: the main screen on its first tab
		View root = main.getWindow().getDecorView();
		// Gives the first tab's loads time to finish before it is drawn.
		idle(3000);
		// The qualifiers give a 360x640 dp screen at xhdpi (2 px per dp), i.e. 720x1280 px; the
		// picture takes whatever size the decor view has.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// A relative path, so target/ is taken from the working directory the test runs in.
		FileOutputStream out = new FileOutputStream("target/app-start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== picture of the main screen: target/app-start.png (" + root.getWidth() + "x"
				+ root.getHeight() + ")");
	}

	/** Runs the main looper (and its clock) for a while, letting the background tasks finish. */
	private static void idle(long ms) {
		// Each step moves the looper clock 50 ms and sleeps 20 ms of real time for the background
		// threads; idle(3000) is 60 steps, about 1.2 s of sleep.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early; the caller carries on.
				return;
			}
		}
	}

	/** Waits until the screen moves on, and returns the intent of the screen it opened. */
	private static Intent follow(Activity screen) {
		// Gives up after 200 steps of idle(50), about 4 s of real sleep.
		for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
			idle(50);
		}
		// Null when the screen never asked for another one; the next line then throws.
		Intent next = shadowOf(screen).getNextStartedActivity();
		System.out.println("  -> " + next.getComponent().getShortClassName());
		return next;
	}

	/** The texts of the shown text views under the view, in order. */
	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// The title view is skipped here because each tab's title is printed on its own line
		// above.
		if (view.getVisibility() != View.VISIBLE || view.getId() == R.id.title) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				// " | " goes only between texts, and line breaks become spaces, so one view's
				// texts stay on one output line.
				sb.append(sb.length() > 0 ? " | " : "").append(text.toString().replace('\n', ' '));
			}
		} else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** Prints the tab's shown texts: a list's rows one a line, other texts one a line. */
	private static void print(View view, String indent) {
		// not a view pushed up out of its parent (the lists' pull headers)
		if (view.getVisibility() != View.VISIBLE || view.isAttachedToWindow() && view.getBottom() <= 0) {
			return;
		}
		// A list without an adapter falls through to the next branch and is walked like any other
		// group.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter rows = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				// Each row is built anew from the adapter, with no view to reuse, so rows beyond
				// the visible area are printed too.
				View row = rows.getView(i, null, (ViewGroup) view);
				// A row holding its own list is walked instead of flattened, so the inner list's
				// rows get a line each.
				if (hasList(row)) {
					print(row, indent);
				} else if (texts(row).length() > 0) {
					// "* " marks the rows of an expandable list, "- " those of any other list.
					System.out.println(indent + (view instanceof ExpandableListView ? "* " : "- ") + texts(row));
				}
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		} else if (texts(view).length() > 0) {
			System.out.println(indent + texts(view));
		}
	}

	/** Whether a list is among the shown views under this one. */
	private static boolean hasList(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		// A list counts even when it has no rows.
		if (view instanceof AdapterView) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasList(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}
}
