/*
 * Uses the shared loading_dialog layout with the image loading text; touches outside do not close
 * it, though Back still can.
 */
package com.coder.kzxt.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;

/** 图片加载时的等待对话框 */
public class ImageLoadingDialog extends Dialog {

	public ImageLoadingDialog(Context context) {
		super(context, R.style.view_loading_dialog);
		setContentView(R.layout.loading_dialog);
		((TextView) findViewById(R.id.tipTextView)).setText("图片加载中…");
		setCanceledOnTouchOutside(false);
	}
}
