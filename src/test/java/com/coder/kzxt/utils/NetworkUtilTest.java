/*
 * Checks how NetworkUtil reads the active network. Each case sets the shadow ConnectivityManager's
 * active NetworkInfo, then asks NetworkUtil three questions. The checks cover having no network,
 * connected WiFi, and whether the connection is WiFi.
 */
package com.coder.kzxt.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** 网络状态：无网络时提示“网络未连接”，非 WiFi 时播放前提醒会耗流量 */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Replaces what getActiveNetworkInfo returns, so each case sees only the network set here.
	 */
	private void activeNetwork(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/**
	 * The detailed and plain states are set together so the info reads as consistently connected
	 * or disconnected. The subtype is 0 and the network is marked available.
	 */
	private static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void stateFollowsTheActiveNetwork() {
		// With no active network at all, every check is false.
		activeNetwork(null);
		assertFalse(NetworkUtil.isNetworkAvailable(app));
		assertFalse(NetworkUtil.isWifiNetwork(app));
		assertFalse(NetworkUtil.checkNetworkType(app));

		// A WiFi network that is not connected counts as no network, and not as WiFi.
		activeNetwork(network(ConnectivityManager.TYPE_WIFI, false));
		assertFalse(NetworkUtil.isNetworkAvailable(app));
		assertFalse(NetworkUtil.isWifiNetwork(app));
		assertFalse(NetworkUtil.checkNetworkType(app));

		activeNetwork(network(ConnectivityManager.TYPE_WIFI, true));
		assertTrue(NetworkUtil.isNetworkAvailable(app));
		assertTrue(NetworkUtil.isWifiNetwork(app));
		assertTrue(NetworkUtil.checkNetworkType(app));

		// Mobile data is available but not WiFi. checkNetworkType still answers true, as it does
		// for any connected network here.
		activeNetwork(network(ConnectivityManager.TYPE_MOBILE, true));
		assertTrue(NetworkUtil.isNetworkAvailable(app));
		assertFalse(NetworkUtil.isWifiNetwork(app));
		assertTrue(NetworkUtil.checkNetworkType(app));
	}
}
