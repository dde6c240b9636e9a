/*
 * Builds an order string from the order map, passes it to the Alipay pay task on a new background
 * thread, and posts the returned status to the main thread for the callback. Payment starts inside
 * the constructor, so no further call is needed.
 */
package com.coder.alipay.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.standin.AlipayPayTask;

import java.util.Map;

/**
 * 支付宝支付：把服务器给的订单（orderSn、orderTitle、orderAmount、partner、seller_email、callbackUrl）
 * 拼成订单串，在子线程交给支付宝，支付结果状态在主线程交给回调（"9000" 表示支付成功）。
 * 创建即开始支付。
 */
public class ZhiFuAlipay {

	public interface PayStatusCallBack {
		void response(String resultStatus);
	}

	public ZhiFuAlipay(final Activity activity, Map<String, String> order,
			final PayStatusCallBack callBack) {
		// Each value is wrapped in double quotes and joined with ampersands; a missing key puts
		// the text null inside its quotes.
		final String orderInfo = "partner=\"" + order.get("partner") + "\""
				+ "&seller_id=\"" + order.get("seller_email") + "\""
				+ "&out_trade_no=\"" + order.get("orderSn") + "\""
				+ "&subject=\"" + order.get("orderTitle") + "\""
				+ "&total_fee=\"" + order.get("orderAmount") + "\""
				+ "&notify_url=\"" + order.get("callbackUrl") + "\"";
		// Bound to the main looper, so the worker thread can hand the result back to the UI
		// thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String resultStatus = new AlipayPayTask(activity).pay(orderInfo);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread, so the callback may update views directly.
						callBack.response(resultStatus);
					}
				});
			}
		}).start();
	}
}
