// Stand-in for the Alipay SDK's pay task (not served by any registry; there is no Alipay here).
// Takes an order string and answers the result status of the payment, as the Alipay app would
// report it: "9000" paid, "4000" failed, "6001" cancelled by the user. It answers "6001" to every
// order unless a test has called setNextResultStatus. On "9000" it first tells the seller's server,
// as Alipay's server does: a form POST of out_trade_no, total_fee and trade_status=TRADE_SUCCESS to
// the order's notify_url. Call pay() off the main thread.
package com.alipay.standin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

	/**
	 * Gives only the bare status code. Alipay's PayTask.pay gives a whole result string,
	 * resultStatus={...};memo={...};result={...}, which the caller parses.
	 */
	public String pay(String orderInfo) {
		if (TextUtils.isEmpty(orderInfo)) {
			return "4000";
		}
		String status = takeResultStatus();
		Log.d("AlipayPayTask", "order " + orderInfo + " -> " + status);
		if ("9000".equals(status)) {
			notifySeller(orderInfo);
		}
		return status;
	}

	private static void notifySeller(String orderInfo) {
		try {
			String body = "out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
					+ "&total_fee=" + URLEncoder.encode(field(orderInfo, "total_fee"), "UTF-8")
					+ "&trade_status=TRADE_SUCCESS";
			HttpURLConnection connection = (HttpURLConnection) new URL(field(orderInfo, "notify_url")).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			Log.d("AlipayPayTask", "notify " + body + " -> " + connection.getResponseCode());
			connection.disconnect();
		} catch (Exception e) {
			Log.w("AlipayPayTask", "notify failed", e);
		}
	}

	/** A field of the order string: name="value". */
	private static String field(String orderInfo, String name) {
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : "";
	}
}
