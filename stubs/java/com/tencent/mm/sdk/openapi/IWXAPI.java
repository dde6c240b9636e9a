// Stand-in for the WeChat SDK's IWXAPI (not served by any registry): the app's link to the
// WeChat wallet, made by WXAPIFactory.createWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Hands a request (a PayReq) to the wallet; its answer comes back to the app later. */
	boolean sendReq(BaseReq req);

	/** Reads the wallet's answer from an Intent it started and gives it to handler.onResp. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
