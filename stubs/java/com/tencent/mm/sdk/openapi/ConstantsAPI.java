// Stand-in for the WeChat SDK's ConstantsAPI (not served by any registry): the type of a
// request or answer, as BaseReq.getType() and BaseResp.getType() give it. Only pay exists here.
package com.tencent.mm.sdk.openapi;

public final class ConstantsAPI {

	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}
