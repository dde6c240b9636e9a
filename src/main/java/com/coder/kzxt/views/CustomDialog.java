/*
 * A Dialog whose content layout and window size are set in the constructor; the shorter
 * constructors fill in the default layout, the view_dialog style and centred gravity.
 */
package com.coder.kzxt.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.coder.ccsdy.activity.R;

/**
 * 应用的对话框：默认布局dlg_custom_view(title、message、leftBtn、rightBtn)，也可给自己的布局；
 * 布局在构造时就放好，show()之前即可findViewById。给了Gravity.BOTTOM时铺满屏宽贴在底部。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		this(context, R.layout.dlg_custom_view);
	}

	public CustomDialog(Context context, int layoutId) {
		this(context, layoutId, R.style.view_dialog, Gravity.CENTER);
	}

	public CustomDialog(Context context, int layoutId, int style, int gravity) {
		super(context, style);
		setContentView(layoutId);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Any gravity other than BOTTOM gets 4/5 of the screen width; for example, 1080 px gives
		// 864 px.
		params.width = gravity == Gravity.BOTTOM ? WindowManager.LayoutParams.MATCH_PARENT : screenWidth * 4 / 5;
		params.gravity = gravity;
		// Changed attributes take effect only once they are written back with setAttributes.
		window.setAttributes(params);
	}
}
