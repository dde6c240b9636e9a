// Stand-in for xUtils' BitmapDisplayConfig (not served by any registry): the settings an image
// was loaded with, handed to the load callback. Only the bitmap format the app configures.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

public class BitmapDisplayConfig {

	private final Bitmap.Config bitmapConfig;

	public BitmapDisplayConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}
}
