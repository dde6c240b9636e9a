package com.coder.kzxt.utils;

import android.util.Log;

/**
 * 日志工具，统一的标签
 */
public class L {

	private static final String TAG = "ccsdy";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void v(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}
}
