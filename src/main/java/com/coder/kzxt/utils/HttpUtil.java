/*
 * Sends POST requests through one shared AsyncHttpClient, whose 30-second timeout is set once when
 * the class loads; results go to the caller's handler.
 */
package com.coder.kzxt.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 异步请求（android-async-http）：上传文件、提交表单，结果回到主线程的 handler
 */
public class HttpUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(30000);
	}

	/** POST；params 里有文件时按 multipart 上传，否则按表单提交 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}
}
