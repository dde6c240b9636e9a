/*
 * Only the height measurement is changed; scrolling and item handling stay those of ListView.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 放在ScrollView里的ListView：按全部行的高度测量，不再自己滚动 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 fills the 30-bit size field of a MeasureSpec; with AT_MOST, the list
		// measures all its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
