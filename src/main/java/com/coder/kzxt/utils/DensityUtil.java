/*
 * Computes the screen diagonal in inches by dividing pixels by dpi on each axis and then applying
 * Pythagoras; for example, 3 and 4 inches give 5.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class DensityUtil {

	/** 屏幕对角线长度（英寸） */
	public static double getScreenSizeOfDevice(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		double x = dm.widthPixels / dm.xdpi;
		double y = dm.heightPixels / dm.ydpi;
		return Math.sqrt(x * x + y * y);
	}
}
