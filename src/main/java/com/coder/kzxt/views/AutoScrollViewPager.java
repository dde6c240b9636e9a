/*
 * Extends ViewPager with a timed page advance. A main-thread Handler message drives each step,
 * advancing one page and reposting itself while autoScroll is true. A Scroller put into ViewPager
 * by reflection stretches only those automatic scrolls, and onPageScrolled applies the stored
 * transformer.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.coder.kzxt.viewpageranimation.DefaultTransformer;

import java.lang.reflect.Field;

/**
 * 自己翻页的ViewPager(轮播图)：startAutoScroll()后每隔setInterval的毫秒翻到下一页，到最后一页回到第一页；
 * 手指按住时暂停，松开后继续；stopAutoScroll()停止。setAutoScrollDurationFactor把自动翻页的动画放慢几倍。
 * support-v4 r7的ViewPager没有PageTransformer，setPageTransformer给的DefaultTransformer由这里在翻页时调用。
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int MSG_SCROLL = 0;

	private long interval = 1500;
	private boolean autoScroll;
	/**
	 * True only while a touch has paused scrolling, so lifting the finger restarts scrolling only
	 * if it was running before the touch.
	 */
	private boolean stoppedByTouch;
	private double autoScrollFactor = 1.0;
	private FactorScroller scroller;
	private DefaultTransformer transformer;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SCROLL && autoScroll) {
				scrollOnce();
				sendEmptyMessageDelayed(MSG_SCROLL, interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing pending messages first keeps a single message chain, so repeated starts do not
		// shorten the interval.
		handler.removeMessages(MSG_SCROLL);
		handler.sendEmptyMessageDelayed(MSG_SCROLL, interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeMessages(MSG_SCROLL);
	}

	/** 自动翻页时动画时长的倍数(手指拖动的翻页不受影响) */
	public void setAutoScrollDurationFactor(double factor) {
		autoScrollFactor = factor;
		if (scroller == null) {
			try {
				// mScroller is a private ViewPager field and is replaced once; if reflection
				// fails, scroller stays null and every scroll keeps the normal speed.
				Field field = ViewPager.class.getDeclaredField("mScroller");
				field.setAccessible(true);
				scroller = new FactorScroller(getContext());
				field.set(this, scroller);
			} catch (Exception e) {
				scroller = null;// 取不到就按原速翻页
			}
		}
	}

	/** reverseDrawingOrder不用：DefaultTransformer的页面互不重叠 */
	public void setPageTransformer(boolean reverseDrawingOrder, DefaultTransformer transformer) {
		this.transformer = transformer;
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (scroller != null) {
			// The factor is raised only around this setCurrentItem call, whose startScroll sees
			// it, and is put back to 1.0 right after, so drags and taps scroll at normal speed.
			scroller.factor = autoScrollFactor;
		}
		// Past the last page it wraps to 0; for example, with 3 pages, page 2 goes to 0.
		setCurrentItem(next >= adapter.getCount() ? 0 : next, true);
		if (scroller != null) {
			scroller.factor = 1.0;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && autoScroll) {
			stoppedByTouch = true;
			stopAutoScroll();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
			stoppedByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		if (transformer != null && getWidth() > 0) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Position is the child's left edge relative to the scroll, in page widths: a page
				// one width to the right gives 1, and the current page gives 0.
				transformer.transformPage(child, (float) (child.getLeft() - getScrollX()) / getWidth());
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeMessages(MSG_SCROLL);
		super.onDetachedFromWindow();
	}

	/** 按factor拉长翻页动画的Scroller，插值与ViewPager自己的相同 */
	private static class FactorScroller extends Scroller {
		double factor = 1.0;

		FactorScroller(Context context) {
			super(context, new Interpolator() {
				@Override
				public float getInterpolation(float t) {
					// (t-1)^5 + 1 eases out: it is 0 at t=0 and 1 at t=1, fast at first and slow
					// at the end.
					t -= 1.0f;
					return t * t * t * t * t + 1.0f;
				}
			});
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// For example, a 600 ms scroll with factor 3 lasts 1800 ms.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
