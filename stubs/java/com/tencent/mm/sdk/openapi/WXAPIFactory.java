// Stand-in for the WeChat SDK's WXAPIFactory and the wallet behind it (not served by any
// registry; there is no WeChat here). The IWXAPI it makes answers every pay request as the
// wallet would when the user cancels (errCode -2), unless a test has called setNextResult.
// The answer comes back the way the wallet calls back into the app: sendReq starts the app's
// own activity for the action PAY_RESULT_ACTION (WXPayEntryActivity declares it), with the
// errCode and type in the Intent; that activity passes its Intent to handleIntent, which calls
// its handler's onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static final String PAY_RESULT_ACTION = "com.tencent.mm.standin.PAY_RESULT";
	private static final String EXTRA_ERR_CODE = "errCode";
	private static final String EXTRA_TYPE = "type";
	private static final int ERR_USER_CANCEL = -2;

	private static int nextResult = ERR_USER_CANCEL;

	/**
	 * Test only: the errCode the wallet gives to the next pay request (0 = paid); the one after
	 * that is answered as cancelled again.
	 */
	public static synchronized void setNextResult(int errCode) {
		nextResult = errCode;
	}

	private static synchronized int takeResult() {
		int result = nextResult;
		nextResult = ERR_USER_CANCEL;
		return result;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context);
	}

	private static class StandInApi implements IWXAPI {

		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			// Never answers false for a PayReq, though there is no WeChat here. The WeChat SDK
			// answers false when WeChat is not installed.
			Intent intent = new Intent(PAY_RESULT_ACTION);
			intent.setPackage(context.getPackageName());
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra(EXTRA_ERR_CODE, takeResult());
			intent.putExtra(EXTRA_TYPE, req.getType());
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !PAY_RESULT_ACTION.equals(intent.getAction())) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
			resp.type = intent.getIntExtra(EXTRA_TYPE, 0);
			handler.onResp(resp);
			return true;
		}
	}
}
