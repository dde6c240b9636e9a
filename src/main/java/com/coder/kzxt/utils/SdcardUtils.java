/*
 * Static checks on external storage: whether it is mounted, whether a directory can be written,
 * its size in bytes or whole megabytes from StatFs, and saving a bitmap as a JPEG for upload.
 */
package com.coder.kzxt.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 存储卡：是否可用、容量、保存图片
 */
public class SdcardUtils {

	/** 存储卡是否已挂载 */
	public static boolean isExistSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 目录是否可写（不存在时先创建） */
	public static boolean checkFsWritable(String path) {
		File dir = new File(path);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		// Writability is tested by creating and then deleting a probe file; a leftover probe is
		// removed first so that createNewFile can succeed.
		File probe = new File(dir, ".probe");
		try {
			probe.delete();
			if (!probe.createNewFile()) {
				return false;
			}
			probe.delete();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 总容量（MB） */
	public static long getSDAllSize(String path) {
		// Integer division rounds down; for example, 1,572,864 bytes gives 1 MB.
		return getSDAllSizeByte(path) / 1024 / 1024;
	}

	/** 可用容量（MB） */
	public static long getSDFreeSize(String path) {
		return getSDFreeSizeByte(path) / 1024 / 1024;
	}

	/** 总容量（字节） */
	public static long getSDAllSizeByte(String path) {
		StatFs sf = new StatFs(path);
		// Block count times block size; the long forms keep large cards from overflowing int.
		return sf.getBlockCountLong() * sf.getBlockSizeLong();
	}

	/** 可用容量（字节） */
	public static long getSDFreeSizeByte(String path) {
		StatFs sf = new StatFs(path);
		return sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
	}

	/** 把压缩后的图片存为 Constants.POST_PHOTO + name + ".JPEG"，上传时用 */
	public static void saveBitmap(Bitmap bm, String name) {
		try {
			File dir = new File(Constants.POST_PHOTO);
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".JPEG"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
