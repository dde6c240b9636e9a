/*
 * Passes every size change after the first layout to the listener.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** 大小变化时通知监听器的LinearLayout：窗口adjustResize时高度变小即软键盘弹出，变大即收起 */
public class ResizeLayout extends LinearLayout {

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	private OnResizeListener listener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// On the first layout the old size is 0, so only later resizes, such as a height drop from
		// 1200 to 700, reach the listener.
		if (listener != null && oldw != 0 && oldh != 0) {
			listener.OnResize(w, h, oldw, oldh);
		}
	}
}
