// Stand-in for the WeChat SDK's BaseResp (not served by any registry): the wallet's answer to a
// request, as IWXAPI.handleIntent hands it to the app's IWXAPIEventHandler.onResp.
// errCode: 0 paid, -2 the user cancelled (what the stand-in wallet answers unless a test sets
// otherwise, see WXAPIFactory.setNextResult).
package com.tencent.mm.sdk.openapi;

public class BaseResp {

	public int errCode;
	int type;

	/** The ConstantsAPI COMMAND_ value of the request this answers. */
	public int getType() {
		return type;
	}
}
