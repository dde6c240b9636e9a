// Stand-in for the WeChat SDK's IWXAPIEventHandler (not served by any registry): what the app's
// WXPayEntryActivity implements to be told the wallet's answer through IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
