package com.coder.kzxt.utils;

import android.os.Build;
import android.os.Environment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局常量：后台任务的线程池与本地文件的保存路径
 */
public class Constants {

	/** 所有 AsyncTask 共用的线程池（executeOnExecutor） */
	public static final ExecutorService exec = Executors.newFixedThreadPool(5);

	/** 系统版本不低于 Android 3.0 (API 11)：可用 executeOnExecutor */
	public static final boolean API_LEVEL_11 = Build.VERSION.SDK_INT >= 11;

	/** 注册、找回密码时的验证码倒计时缓存 */
	public static final String CACHE_FLAG = "cache_flag";

	/** 应用在存储卡上的根目录 */
	public static final String ROOT = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/ccsdy/";
	/** 拍照的原图 */
	public static final String POST_ORIGINAL_PHOTO = ROOT + "original_photo/";
	/** 压缩后上传的图片 */
	public static final String POST_PHOTO = ROOT + "photo/";
	/** 录音文件 */
	public static final String RECORD = ROOT + "record/";
	/** 个人中心背景图 */
	public static final String BG_PIC_URL = ROOT + "bg/";
	/** 个人二维码 */
	public static final String CODE_PIC_URL = ROOT + "code/";
	/** 班级图片 */
	public static final String CLASS_PIC_URL = ROOT + "class/";
}
