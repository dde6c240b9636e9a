/*
 * The wheel's position is currentItem plus a pixel offset. doScroll turns each full item height of
 * offset into a change of item, keeping the leftover offset within one item, or clamping it at the
 * ends when not cyclic. A drag calls doScroll directly. A fast release runs a Scroller fling
 * stepped by animationStep every 16 ms, and justify then snaps to the nearest item with a second
 * Scroller run. Listeners hear onScrollingStarted once per scroll and onScrollingFinished when it
 * settles.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖向显示适配器的各项，手指拖动或甩动转动，松手后对准最近的一项；
 * getCurrentItem()是中间那一项的序号。setCyclic(true)时首尾相接。
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int FRAME_MS = 16;

	private NumericWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int itemHeight;
	private final int minFlingVelocity;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;

	/** 相对当前项的偏移(像素，正数为往下) */
	private int offset;
	private float lastTouchY;
	private int lastScrollerY;
	private boolean scrolling, flinging;

	/**
	 * Scroller positions are absolute from 0, so each step passes only the change since the last
	 * step. When a fling ends, justify follows; when a snap ends, the scroll finishes.
	 */
	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollerY);
			lastScrollerY = y;
			if (more && !scroller.isFinished()) {
				postDelayed(this, FRAME_MS);
			} else if (flinging) {
				flinging = false;
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1, textSize / 16));
		// Each row is 2.2 times the text size tall.
		itemHeight = (int) (textSize * 2.2f);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		scroller = new Scroller(context);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// 换了项数(如日的天数)时，当前项不超出新范围
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = adapter.getItemsCount() - 1;
		}
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// Wraps negatives as well: -1 with 12 items becomes 11.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Stops any running fling or snap so it cannot move the wheel away from the new item.
		scroller.forceFinished(true);
		removeCallbacks(animationStep);
		flinging = false;
		offset = 0;
		currentItem = index;
		invalidate();
	}

	/** 内容移动delta像素：每移过一项的高度换一项 */
	private void doScroll(int delta) {
		int count = adapter.getItemsCount();
		offset += delta;
		// A positive offset (content moved down) goes to earlier items. Division truncates toward
		// zero: with itemHeight 40, currentItem 5 and offset 90, pos is 3 and the offset becomes
		// 10. An offset of -50 gives pos 6 and an offset of -10.
		int pos = currentItem - offset / itemHeight;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
			offset %= itemHeight;
		} else if (pos <= 0) {
			// At the first item, only a negative remainder is kept, so content cannot be dragged
			// down past it. Example: currentItem 0 and offset 30 gives offset 0.
			offset = pos == 0 ? Math.min(offset % itemHeight, 0) : 0;
			pos = 0;
		} else if (pos >= count - 1) {
			// At the last item, only a positive remainder is kept, the mirror of the first-item
			// case.
			offset = pos == count - 1 ? Math.max(offset % itemHeight, 0) : 0;
			pos = count - 1;
		} else {
			offset %= itemHeight;
		}
		currentItem = pos;
		invalidate();
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			// Iterating over a copy lets a listener add or remove listeners during its callback.
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/** 对准最近的一项 */
	private void justify() {
		// An offset within half an item returns to 0; beyond half, the wheel moves on to the
		// neighbour. Example: itemHeight 40 and offset 25 give delta 15, so the offset reaches 40
		// and doScroll switches to the previous item with offset 0.
		int delta = -offset;
		if (offset > itemHeight / 2) {
			delta = itemHeight - offset;
		} else if (offset < -itemHeight / 2) {
			delta = -itemHeight - offset;
		}
		if (delta == 0) {
			finishScrolling();
			return;
		}
		lastScrollerY = 0;
		// The Scroller runs from 0 to delta over 200 ms. lastScrollerY is reset because
		// animationStep subtracts it from each position.
		scroller.startScroll(0, 0, 0, delta, 200);
		postDelayed(animationStep, FRAME_MS);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			removeCallbacks(animationStep);
			flinging = false;
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastTouchY);
			if (dy != 0) {
				startScrolling();
				doScroll(dy);
				// Only the whole pixels used are added, so fractional movement carries over to the
				// next move.
				lastTouchY += dy;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The velocity is in pixels per second, the same unit minFlingVelocity uses.
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				startScrolling();
				flinging = true;
				lastScrollerY = 0;
				// The fling starts at 0 with very wide bounds, so only velocity and friction stop
				// it. The flinging flag makes animationStep call justify at the end.
				scroller.fling(0, 0, 0, (int) velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postDelayed(animationStep, FRAME_MS);
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight() + itemHeight;
		if (adapter != null && adapter.getItemsCount() > 0) {
			// The width uses the last item plus the label as the widest text, and adds one
			// itemHeight as a margin.
			String widest = adapter.getItem(adapter.getItemsCount() - 1) + (label != null ? label : "");
			width += (int) textPaint.measureText(widest);
		}
		int height = getPaddingTop() + getPaddingBottom() + itemHeight * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// This baseline shift centres the text vertically on each row's y.
		float baseline = -(textPaint.descent() + textPaint.ascent()) / 2;
		// Three rows are drawn on each side of the centre, one more than fit, so rows partly
		// scrolled in at the edges also appear.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// Each row sits one itemHeight away from its neighbour, and the whole column moves by
			// the current offset.
			float y = centerY + i * itemHeight + offset;
			textPaint.setColor(i == 0 ? 0xFF333333 : Color.GRAY);
			canvas.drawText(adapter.getItem(index), centerX, y + baseline, textPaint);
		}
		if (label != null) {
			textPaint.setColor(0xFF333333);
			textPaint.setTextAlign(Paint.Align.LEFT);
			String item = adapter.getItem(currentItem);
			// The label is drawn 4 px to the right of the centred current item's text, on the
			// centre line.
			canvas.drawText(label, centerX + textPaint.measureText(item) / 2 + 4, centerY + baseline, textPaint);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
	}
}
