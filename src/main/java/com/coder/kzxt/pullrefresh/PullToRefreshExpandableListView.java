/*
 * Plugs an ExpandableListView into PullToRefreshBase through its createRefreshableView hook.
 * Because the type parameter is ListView, code that needs group or child methods must cast the
 * refreshable view itself.
 */
package com.coder.kzxt.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;
import android.widget.ListView;

/** 可下拉刷新的ExpandableListView：getRefreshableView()取得的是ExpandableListView */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ListView> {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ExpandableListView(context);
	}
}
