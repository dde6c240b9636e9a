/*
 * Response holder whose data is typed as the WeChat SDK's PayReq and is returned as stored,
 * alongside msg.
 */
package com.coder.kzxt.entity;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 微信支付参数的返回
 */
public class WxPayResult {

	private String msg;
	private PayReq data;

	public String getMsg() {
		return msg;
	}

	public PayReq getData() {
		return data;
	}
}
