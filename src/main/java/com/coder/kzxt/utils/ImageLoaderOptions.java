/*
 * Builds the shared Universal Image Loader display settings once, when the class loads. Each
 * constant pairs a placeholder drawable with a corner radius, and build applies the same scaling,
 * caching and bitmap settings to all of them.
 */
package com.coder.kzxt.utils;

import android.graphics.Bitmap;

import com.coder.ccsdy.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片加载的显示配置（Universal Image Loader）
 */
public class ImageLoaderOptions {

	/** 课程封面，圆角 */
	public static final DisplayImageOptions courseOptions = build(R.drawable.my_course_def, 10);
	/** 用户头像，圆形 */
	public static final DisplayImageOptions headerOptions = build(R.drawable.default_me_myimg, 360);
	/** 班级图标，圆形 */
	public static final DisplayImageOptions classRoundOptions = build(R.drawable.default_class, 360);
	/** 海报图片，加载中显示各自的模板底图 */
	public static final DisplayImageOptions posterTemplate1 = build(R.drawable.poster_template1, 0);
	public static final DisplayImageOptions posterTemplate2 = build(R.drawable.poster_template2, 0);
	public static final DisplayImageOptions posterTemplate3 = build(R.drawable.poster_template3, 0);
	public static final DisplayImageOptions posterTemplate4 = build(R.drawable.poster_template4, 0);
	public static final DisplayImageOptions posterTemplate5 = build(R.drawable.poster_template5, 0);
	public static final DisplayImageOptions posterTemplate6 = build(R.drawable.poster_template6, 0);
	public static final DisplayImageOptions posterTemplate7 = build(R.drawable.poster_template7, 0);
	public static final DisplayImageOptions posterTemplate8 = build(R.drawable.poster_template8, 0);

	/** defaultImage：加载中、地址为空、加载失败时显示；radius 为 0 时不做圆角 */
	private static DisplayImageOptions build(int defaultImage, int radius) {
		// IN_SAMPLE_INT scales the image down by an integer factor while decoding. RGB_565 uses 2
		// bytes per pixel instead of 4, images are cached both in memory and on disk, and EXIF
		// orientation is honoured.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
		// With radius 0 no displayer is set, so the library's default displayer shows the bitmap
		// without rounding; the poster templates use this.
		if (radius > 0) {
			builder.displayer(new RoundedBitmapDisplayer(radius));
		}
		return builder.build();
	}
}
