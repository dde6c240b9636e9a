/*
 * Read-only response holder; the balance is read as getData().getCash(), which is text, and
 * getData() returns null if data was never filled.
 */
package com.coder.kzxt.entity;

/**
 * 我的余额的返回
 */
public class MyBalanceResult {

	private String msg;
	private Data data;

	public String getMsg() {
		return msg;
	}

	public Data getData() {
		return data;
	}

	/** 余额 */
	public static class Data {

		private String cash;

		public String getCash() {
			return cash;
		}
	}
}
