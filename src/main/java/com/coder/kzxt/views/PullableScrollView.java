/*
 * canPullDown is true when scrollY is 0 or less. PullToRefreshLayout asks it when this view is its
 * content child.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** PullToRefreshLayout里的ScrollView：滚到顶部时才可下拉刷新 */
public class PullableScrollView extends ScrollView {

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean canPullDown() {
		return getScrollY() <= 0;
	}
}
