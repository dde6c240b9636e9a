/*
 * The pinned header is not a child of the list: this view measures and lays it out by hand and
 * draws it after the rows. configureHeader runs after every layout and every scroll. It asks the
 * adapter for the header state of the first visible row, then fills in and positions the header or
 * hides it. Touches over a visible header are consumed here, and a tap collapses the pinned group.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组标题吸顶的ExpandableListView：滚动时当前分组的标题(setHeaderView给的视图)停在顶部，
 * 下一组的标题上来时把它顶上去；点吸顶的标题收起该组。适配器实现QQHeaderAdapter。
 */
public class ScrollHeaderListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface QQHeaderAdapter extends ExpandableListAdapter {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		int PINNED_HEADER_PUSHED_UP = 2;

		/** 该位置(childPosition为-1时是分组行)时吸顶标题的状态：上面三个常量之一 */
		int getQQHeaderState(int groupPosition, int childPosition);

		/** 按分组填写吸顶标题 */
		void configureQQHeader(View header, int groupPosition, int childPosition, int alpha);

		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	private View headerView;
	private boolean headerVisible;
	private int headerWidth, headerHeight;
	/**
	 * Holds the group whose title is pinned, or -1 when none is. The tap handler reads it.
	 */
	private int headerGroup = -1;
	private QQHeaderAdapter adapter;

	public ScrollHeaderListView(Context context) {
		this(context, null);
	}

	public ScrollHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// AbsListView keeps one scroll listener, so a caller's own setOnScrollListener would
		// replace this one and stop the header from updating on scroll.
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		headerView = view;
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that does not implement QQHeaderAdapter leaves this null, which keeps the
		// header hidden.
		this.adapter = adapter instanceof QQHeaderAdapter ? (QQHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is not a child, so the list's own measure pass skips it.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerWidth, headerHeight);
			configureHeader();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after the rows, so it covers them.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	/** 点吸顶的标题：收起它那一组，列表回到该组 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every event over the header is consumed so that the rows underneath never see it; only
		// ACTION_UP acts.
		if (headerVisible && ev.getY() <= headerView.getBottom()) {
			if (ev.getAction() == MotionEvent.ACTION_UP && headerGroup >= 0) {
				collapseGroup(headerGroup);
				setSelectedGroup(headerGroup);
				if (adapter != null) {
					adapter.setGroupClickStatus(headerGroup, 0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void configureHeader() {
		if (headerView == null || adapter == null || getChildCount() == 0) {
			headerVisible = false;
			return;
		}
		// Converts the first visible flat position into group and child. The child is -1 when that
		// row is a group row.
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		switch (adapter.getQQHeaderState(group, child)) {
		case QQHeaderAdapter.PINNED_HEADER_VISIBLE:
			adapter.configureQQHeader(headerView, group, child, 255);
			headerView.layout(0, 0, headerWidth, headerHeight);
			headerVisible = true;
			break;
		case QQHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			// 本组最后一行的底边在标题之上时，把标题往上顶
			int bottom = getChildAt(0).getBottom();
			// Example: with headerHeight 60 and the first row's bottom at 40, y is -20 and the
			// header is drawn 20 px higher. At a bottom of 60 or more, it sits at 0.
			int y = bottom < headerHeight ? bottom - headerHeight : 0;
			adapter.configureQQHeader(headerView, group, child, 255);
			headerView.layout(0, y, headerWidth, headerHeight + y);
			headerVisible = true;
			break;
		default:
			headerVisible = false;
			break;
		}
		headerGroup = headerVisible ? group : -1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Repositions the header on every scroll callback, not just on layout.
		configureHeader();
	}
}
