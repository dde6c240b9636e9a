/*
 * Holds selected-image state in public static lists and decodes an image file at reduced size. A
 * bounds-only pass reads its dimensions, a power-of-two sample size is chosen from them, and a
 * second pass decodes the pixels.
 */
package com.coder.kzxt.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发表内容时选中的图片：原图路径、缩略图与其保存路径
 */
public class Bimp {

	/** 已加载缩略图的张数 */
	public static int max = 0;
	/** 缩略图 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** 选中图片的路径 */
	public static List<String> drr = new ArrayList<String>();
	/** 缩略图保存的路径（上传用） */
	public static List<String> thumbnail_drr = new ArrayList<String>();

	/** 按比例缩小读取图片，宽高都不超过 1000 像素 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		// For 3000x2000, scale 2 still leaves 1500, while scale 4 gives 750x500, so inSampleSize
		// is 4.
		while (options.outWidth / scale > 1000 || options.outHeight / scale > 1000) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("无法读取图片 " + path);
		}
		return bitmap;
	}
}
