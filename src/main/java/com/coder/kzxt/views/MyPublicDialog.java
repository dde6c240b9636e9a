/*
 * Creates a new loading dialog that is not yet shown on each call; callers show and dismiss it,
 * and outside touches do not close it.
 */
package com.coder.kzxt.views;

import android.app.Dialog;
import android.content.Context;

import com.coder.ccsdy.activity.R;

/** 联网等待时的“加载中”对话框 */
public class MyPublicDialog {

	public static Dialog createLoadingDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.view_loading_dialog);
		dialog.setContentView(R.layout.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
