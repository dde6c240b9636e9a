// Stand-in for the Alipay SDK's pay task (not served by any registry; there is no Alipay here).
// Takes an order string and answers the result status of the payment, as the Alipay app would
// report it: "9000" paid, "4000" failed, "6001" cancelled by the user. It answers "6001" to every
// order unless a test has called setNextResultStatus. Call pay() off the main thread.
package com.alipay.standin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

public class AlipayPayTask {

	private static final String CANCELLED = "6001";

	private static String nextResultStatus = CANCELLED;

	/**
	 * Test only: the result status the next pay() answers (e.g. "9000" = paid); the one after
	 * that is answered as cancelled again.
	 */
	public static synchronized void setNextResultStatus(String resultStatus) {
		nextResultStatus = resultStatus;
	}

	private static synchronized String takeResultStatus() {
		String status = nextResultStatus;
		nextResultStatus = CANCELLED;
		return status;
	}

	public AlipayPayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (TextUtils.isEmpty(orderInfo)) {
			return "4000";
		}
		String status = takeResultStatus();
		Log.d("AlipayPayTask", "order " + orderInfo + " -> " + status);
		return status;
	}
}
