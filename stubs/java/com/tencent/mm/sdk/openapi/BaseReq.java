// Stand-in for the WeChat SDK's BaseReq (not served by any registry): a request the app sends
// to the wallet with IWXAPI.sendReq.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	/** One of the ConstantsAPI COMMAND_ values. */
	public abstract int getType();
}
