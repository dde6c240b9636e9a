// Stand-in for the WeChat SDK's PayReq (not served by any registry): a pay request for the
// wallet. The app reads it from the backend's getWxPay answer (through Gson) and sets appId;
// appId is the only field it uses.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.ConstantsAPI;

public class PayReq extends BaseReq {

	public String appId;

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}
