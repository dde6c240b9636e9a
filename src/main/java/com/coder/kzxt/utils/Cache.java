/*
 * Persists JSON text on disk, one file per key in a Cache folder under the app's cache directory,
 * named from Decrypt_Utils.md5(key). The synchronized get hands out a single instance, and its
 * synchronized putString and getString keep reads and writes from interleaving within this
 * process. Reads give null for a missing or unparsable entry, and write failures are swallowed.
 */
package com.coder.kzxt.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 首页等数据的本地缓存：每个 key 一个文件，存在应用的缓存目录
 */
public class Cache {

	private static Cache instance;
	private final File dir;

	private Cache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static synchronized Cache get(Context context) {
		if (instance == null) {
			// Only the first caller's context is used, and later calls return the same instance
			// whatever context they pass.
			instance = new Cache(new File(context.getCacheDir(), "Cache"));
		}
		return instance;
	}

	public void put(String key, JSONObject value) {
		putString(key, value.toString());
	}

	public void put(String key, JSONArray value) {
		putString(key, value.toString());
	}

	/** 没有缓存或内容无法解析时返回 null */
	public JSONObject getAsJSONObject(String key) {
		try {
			String text = getString(key);
			return text == null ? null : new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	/** 没有缓存或内容无法解析时返回 null */
	public JSONArray getAsJSONArray(String key) {
		try {
			String text = getString(key);
			return text == null ? null : new JSONArray(text);
		} catch (Exception e) {
			return null;
		}
	}

	private File file(String key) {
		return new File(dir, Decrypt_Utils.md5(key));
	}

	private synchronized void putString(String key, String value) {
		try {
			// Recreated before every write in case the folder has been removed since construction,
			// for example when the system clears cache storage.
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file(key));
			out.write(value.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized String getString(String key) throws Exception {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		// A read may return fewer bytes than asked, so the loop fills the buffer, and off trims
		// the result if the file ends early.
		byte[] data = new byte[(int) f.length()];
		FileInputStream in = new FileInputStream(f);
		int off = 0;
		while (off < data.length) {
			int n = in.read(data, off, data.length - off);
			if (n < 0) {
				break;
			}
			off += n;
		}
		in.close();
		return new String(data, 0, off, "UTF-8");
	}
}
