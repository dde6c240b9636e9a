/*
 * Exercises the app's own widgets inside a plain Activity under Robolectric with native graphics.
 * It feeds them synthetic touch sequences and advances the paused main looper by set amounts of
 * time. drag() sends a finger down, ten moves, a held move and a lift, then runs posted work.
 * show() installs a view and lets it lay out, and adapter() makes 50 px rows so twenty of them
 * overflow and scrolling is possible. The list tests count refresh calls in calls[0] and load
 * calls in calls[1]; JUnit builds a new instance per test, so both start at zero.
 */
package com.coder.kzxt.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app's own views, driven by touch the way a user drives them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnViewsTest {

	private Activity activity;
	private final int[] calls = new int[2];

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void show(View view) {
		activity.setContentView(view);
		// Running the looper once lays the view out, so sizes such as getHeight are known right
		// after show.
		idle(0);
	}

	private static void idle(long millis) {
		// Moves the paused main looper's clock forward by millis and runs whatever falls due,
		// driving animations and timers without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A finger put down at fromY, moved in steps to toY, held still, lifted. */
	public static void drag(View view, float fromY, float toY) {
		// Every event shares the down time, as one gesture must; event times advance 40 ms per
		// step so velocity tracking sees steady motion.
		long down = SystemClock.uptimeMillis();
		long t = down;
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			t += 40;
			// Ten equal steps: from 60 to 360 each move adds 30 px.
			view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		}
		// A last move at the end point 300 ms later, with the lift at that same time, reads as a
		// finger held still, so the release carries little velocity.
		t += 300;
		view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, x, toY, 0));
		idle(0);
	}

	private static List<String> rows(int n) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			rows.add("row " + i);
		}
		return rows;
	}

	/** Rows 50 px high, so 20 of them do not fit the screen. */
	private ArrayAdapter<String> adapter(int n) {
		// getView forces every row to 50 px whatever the stock layout gives, so 20 rows make 1000
		// px of content.
		return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows(n)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
				return v;
			}
		};
	}

	private static void scrollToEnd(View view) {
		for (int i = 0; i < 4; i++) {
			// Each drag runs from 20 px above the bottom to 20 px below the top, moving the
			// content up by nearly the view's height; four of them reach the end of 20 rows.
			drag(view, view.getHeight() - 20, 20);
		}
	}

	@Test
	public void customListViewRefreshesWhenPulledAndLoadsMoreAtTheEnd() {
		final CustomListView list = new CustomListView(activity);
		list.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				calls[0]++;
			}
		});
		list.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				calls[1]++;
			}
		});
		list.setAdapter(adapter(20));
		show(list);
		assertEquals("nothing loads before the end is reached", 0, calls[1]);

		// A 50 px pull does not start a refresh; the 300 px pull that follows does.
		drag(list, 60, 110);// a short pull goes back without refreshing
		assertEquals(0, calls[0]);
		drag(list, 60, 360);
		assertEquals(1, calls[0]);
		drag(list, 60, 360);
		assertEquals("no second refresh while one is running", 1, calls[0]);
		list.onRefreshComplete();
		idle(0);
		assertEquals("the header folds away", 0, list.getChildAt(0).getHeight());
		drag(list, 60, 360);
		assertEquals(2, calls[0]);
		list.onRefreshComplete();
		idle(0);

		scrollToEnd(list);
		assertEquals(1, calls[1]);
		// Another upward drag at the end of the list is the gesture that asks for more rows.
		drag(list, 300, 100);
		assertEquals("no second load while one is running", 1, calls[1]);
		list.onLoadMoreComplete();
		drag(list, 300, 100);
		assertEquals(2, calls[1]);
		list.onLoadMoreComplete_full();
		drag(list, 300, 100);
		assertEquals("all loaded: no more loads", 2, calls[1]);
	}

	@Test
	public void pullToRefreshListViewRefreshesWhenPulledAndLoadsAtTheEnd() {
		final PullToRefreshListView pull = new PullToRefreshListView(activity);
		pull.setScrollLoadEnabled(true);
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls[0]++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls[1]++;
			}
		});
		pull.getRefreshableView().setAdapter(adapter(20));
		show(pull);

		drag(pull, 60, 360);
		assertEquals(1, calls[0]);
		// 300 ms lets the header animation run; a negative scrollY means the view is shifted down
		// to show the header.
		idle(300);
		assertTrue("the header shows while refreshing", pull.getScrollY() < 0);
		pull.onPullDownRefreshComplete();
		idle(300);
		assertEquals("the header folds away", 0, pull.getScrollY());
		drag(pull, 60, 360);
		assertEquals(2, calls[0]);
		pull.onPullDownRefreshComplete();
		idle(300);

		assertEquals(0, calls[1]);
		scrollToEnd(pull);
		assertEquals(1, calls[1]);
		pull.onPullUpRefreshComplete();
		drag(pull, 300, 100);
		assertEquals(2, calls[1]);
		pull.setHasMoreData(false);
		pull.onPullUpRefreshComplete();
		drag(pull, 300, 100);
		assertEquals("no more data: no more loads", 2, calls[1]);
	}

	@Test
	public void pullRefreshIsOffWhenDisabled() {
		PullToRefreshListView pull = new PullToRefreshListView(activity);
		pull.setPullRefreshEnabled(false);
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls[0]++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls[1]++;
			}
		});
		pull.getRefreshableView().setAdapter(adapter(20));
		show(pull);
		drag(pull, 60, 360);
		scrollToEnd(pull);
		assertEquals("neither refresh nor scroll loading is on", 0, calls[0] + calls[1]);
	}

	@Test
	public void wheelGivesTheValueTurnedTo() {
		final List<WheelView> finished = new ArrayList<WheelView>();
		WheelView month = new WheelView(activity);
		month.setAdapter(new NumericWheelAdapter(1, 12));
		month.setCyclic(true);
		month.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				finished.add(wheel);
			}
		});
		// Index 4 is May, since the adapter starts at 1; the indices below also count from 0.
		month.setCurrentItem(4);
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(month, new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
		show(frame);
		// Row height comes from the laid-out wheel showing five rows, so every drag is measured in
		// rows.
		int item = month.getHeight() / 5;// five rows are shown

		float center = month.getHeight() / 2f;
		// 2.25 rows settles on 2 rows: index 4 goes to 6.
		drag(month, center, center - 2 * item - item / 4);// up by a little over two rows
		// 500 ms lets the settling scroll finish, and it reports onScrollingFinished once.
		idle(500);
		assertEquals("May turned on to July", 6, month.getCurrentItem());
		assertEquals(1, finished.size());

		// From index 6, down 7⅓ rows gives -1.33, which settles at -1 and wraps over 12 values to
		// index 11.
		drag(month, center, center + 7 * item + item / 3);// down past January: the wheel is cyclic
		idle(500);
		assertEquals("July turned back to December", 11, month.getCurrentItem());

		WheelView year = new WheelView(activity);
		year.setAdapter(new NumericWheelAdapter(2024, 2025));
		frame.addView(year, new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
		idle(0);
		// With two values and no cyclic mode, dragging up 5 rows from index 0 runs past the end
		// and stops at index 1.
		drag(year, center, center - 5 * item);
		idle(500);
		assertEquals("a wheel that is not cyclic stops at its last value", 1, year.getCurrentItem());
	}

	@Test
	public void pieChartDrawsEachShare() {
		PieChartView pie = new PieChartView(activity);
		pie.setPieItems(new PieChartView.PieItemBean[] {
				new PieChartView.PieItemBean(3, ""), new PieChartView.PieItemBean(1, "") });
		pie.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		pie.layout(0, 0, 200, 200);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		pie.draw(new Canvas(bitmap));
		// from twelve o'clock clockwise: three quarters signed in, the last quarter not
		int signed = PieChartView.COLORS[0], unsigned = PieChartView.COLORS[1];
		// Each probe sits 60 px across and 40 px up or down from the centre (100,100), one in each
		// quadrant; pixels are compared exactly to the COLORS entries.
		assertEquals(signed, bitmap.getPixel(160, 60));// half past one
		assertEquals(signed, bitmap.getPixel(160, 140));// half past four
		assertEquals(signed, bitmap.getPixel(40, 140));// half past seven
		assertEquals(unsigned, bitmap.getPixel(40, 60));// half past ten
	}

	private PagerAdapter pages(final String[] titles) {
		// Each page is a blank TextView that is also its own key, so isViewFromObject compares
		// identity; titles only feed getPageTitle for the tab strip.
		return new PagerAdapter() {
			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(activity);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		};
	}

	@Test
	public void carouselTurnsByItself() {
		AutoScrollViewPager carousel = new AutoScrollViewPager(activity);
		carousel.setAdapter(pages(new String[] { "a", "b", "c" }));
		show(carousel);
		carousel.setInterval(5000);
		carousel.startAutoScroll();
		carousel.setAutoScrollDurationFactor(5);
		// With a 5000 ms interval there is no turn by 4000 ms; the next 1500 ms passes the
		// interval and leaves time for the slowed page animation.
		idle(4000);
		assertEquals(0, carousel.getCurrentItem());
		idle(1500);
		assertEquals("one turn after the interval", 1, carousel.getCurrentItem());
		// 10000 ms more covers two intervals, page 2 and then page 0 again, so the wrap from the
		// last page is seen.
		idle(10000);
		assertEquals("after the last page comes the first", 0, carousel.getCurrentItem());
		carousel.stopAutoScroll();
		// After stopAutoScroll the pager stays on page 0 through two more intervals.
		idle(10000);
		assertEquals("stopped", 0, carousel.getCurrentItem());
	}

	@Test
	public void tabStripFollowsThePager() {
		final String[] titles = { "通知", "站内信", "其他" };
		ViewPager pager = new ViewPager(activity);
		pager.setAdapter(pages(titles));
		final List<Integer> selected = new ArrayList<Integer>();
		PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(activity);
		// Black as the plain text colour lets the test tell the selected tab by any other colour.
		tabs.setTextColor(0xFF000000);
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
		tabs.setViewPager(pager);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48));
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
		show(root);

		// The strip's first child holds one TextView per title, in title order.
		ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
		assertEquals(3, strip.getChildCount());
		assertEquals("站内信", ((TextView) strip.getChildAt(1)).getText().toString());

		strip.getChildAt(2).performClick();
		idle(1000);
		assertEquals("a tab click turns the pager", 2, pager.getCurrentItem());
		// The listener was set on the strip, not on the pager, yet it still hears onPageSelected
		// after setViewPager.
		assertEquals("the screen's own listener still hears the page change", Integer.valueOf(2), selected.get(selected.size() - 1));

		pager.setCurrentItem(1);
		idle(1000);
		int black = 0xFF000000;
		assertTrue("the selected tab stands out", ((TextView) strip.getChildAt(1)).getCurrentTextColor() != black);
		assertEquals(black, ((TextView) strip.getChildAt(2)).getCurrentTextColor());
	}
}
