/*
 * Wraps the data object of a newly created top-up order, from which only the order id is read.
 */
package com.coder.kzxt.entity;

/**
 * 创建充值订单的返回
 */
public class CreateCoinOrderResult {

	private Data data;

	public Data getData() {
		return data;
	}

	/** 新建的订单 */
	public static class Data {

		private String id;

		public String getId() {
			return id;
		}
	}
}
