/*
 * Handles system connectivity-change broadcasts. Only a switch to mobile data acts: when the
 * stored download flag is "0", the record that is downloading is set to status 0, a failure
 * broadcast carrying its id is sent, and DownloadService is stopped; other network types do
 * nothing.
 */
package com.coder.kzxt.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.download.DownloadService;
import com.coder.kzxt.utils.PublicUtils;

//网络监听广播
public class NetworkChangeReceicer extends BroadcastReceiver {

	/**
	 * Fields are reassigned on every broadcast, so no state carries over between calls.
	 */
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo netInfo;
	private PublicUtils publicUtils;

	@Override
	public void onReceive(Context context, Intent intent) {
		publicUtils = new PublicUtils(context);
		// 如果广播是系统监听变化发出的
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// 获得网络连接服务
			mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = mConnectivityManager.getActiveNetworkInfo();
			// A null active network means no connection at all, so it is checked before getType.
			if (netInfo == null || !netInfo.isAvailable()) {
				// 无网络
			} else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
				// 以太网
			} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// 移动网络
				// 切换到移动数据后, 判断用户是否同意使用移动数据下载.
				if (publicUtils.getDownloadFlag().equals("0")) {// 禁止使用移动网络下载
						// The id read here is used in both the status update and the failure
						// broadcast.
						String download_id = (String) DataBaseDao.getInstance(context).query_Downing_Download().get("id");
						DataBaseDao.getInstance(context).updata_DownStatus(
								download_id, 0);
						Intent intent_fail = new Intent();
						intent_fail.setAction("android.intent.action.CNCNC_DOWNLOAD_FAIL");
						intent_fail.putExtra("id", download_id);
						context.sendBroadcast(intent_fail);
						// The service is stopped only after the failure broadcast has been sent.
						DownloadService.stopService(context);
				}
			} else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				// WiFi网络
			}
		}
	}

}
