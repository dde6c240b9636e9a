/*
 * Publishes itself through getInstance(), assigned in onCreate, and keeps a list of open
 * activities so exit() can finish them together; it also initialises the shared image loader once.
 */
package com.coder.kzxt.utils;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：保存已打开的界面以便统一退出，并初始化图片加载
 */
public class UILApplication extends Application {

	/**
	 * Null until the application's onCreate runs; activities call getInstance() in their own
	 * onCreate, which comes after it.
	 */
	private static UILApplication instance;
	private final List<Activity> activityList = new LinkedList<Activity>();

	public static UILApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The isInited check makes init run at most once even if onCreate is reached again.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(this));
		}
	}

	/** 记录打开的界面，并不再保留已关闭的界面 */
	public void addActivity(Activity activity) {
		// Finishing entries are pruned on each add, and the same activity is never stored twice.
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		if (activity != null && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/** 关闭所有记录的界面 */
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
