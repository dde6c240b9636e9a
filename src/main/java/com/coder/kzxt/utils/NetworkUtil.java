/*
 * Answers connectivity questions from the active NetworkInfo of ConnectivityManager. Each public
 * check reads it afresh, and a missing manager or network makes every check return false.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 是否有已连接的网络 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** 当前连接的是否是 WiFi */
	public static boolean isWifiNetwork(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Requires both a connected state and the Wi-Fi type, so a Wi-Fi network that is still
		// connecting returns false.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 是否连着 WiFi、移动数据或以太网 */
	public static boolean checkNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return false;
		}
		// Any other connected type, such as Bluetooth or VPN, makes this return false even though
		// isNetworkAvailable returns true.
		int type = info.getType();
		return type == ConnectivityManager.TYPE_WIFI
				|| type == ConnectivityManager.TYPE_MOBILE
				|| type == ConnectivityManager.TYPE_ETHERNET;
	}
}
