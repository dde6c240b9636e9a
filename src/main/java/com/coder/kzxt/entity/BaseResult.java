package com.coder.kzxt.entity;

/**
 * 接口返回的公共部分：code、msg、data（原样的字符串）、serverTime，以及解密后的完整报文 allMsg
 */
public class BaseResult {

	private int code;
	// "" until an answer sets it: the screens toast it after a failed request, and a null text throws on this SDK
	private String msg = "";
	/**
	 * data is stored as the raw text received, and this class has no getter for it.
	 */
	private String data;
	private String serverTime;
	private String allMsg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public String getAllMsg() {
		return allMsg;
	}

	public void setAllMsg(String allMsg) {
		this.allMsg = allMsg;
	}
}
