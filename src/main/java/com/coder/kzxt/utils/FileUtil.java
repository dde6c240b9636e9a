/*
 * Formats byte counts for display and deletes single files.
 */
package com.coder.kzxt.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件：大小的显示、删除
 */
public class FileUtil {

	/** 字节数显示为 B、KB、MB、GB，保留两位小数 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Each step divides by 1024; for example, 1536 gives 1.50KB. Counts under 1024 are shown
		// whole, with no decimals.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / 1024.0 / 1024) + "MB";
		}
		return df.format(size / 1024.0 / 1024 / 1024) + "GB";
	}

	/** 删除文件，不存在时什么也不做 */
	public static void deleteFile(String path) {
		File file = new File(path);
		// Directories and missing paths fail isFile and are left untouched.
		if (file.isFile()) {
			file.delete();
		}
	}
}
