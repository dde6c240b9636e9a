/*
 * Holds one top-up record as parsing fills it. The class has only getters, so its values come from
 * parsing alone, and every field stays a string, amount and times included.
 */
package com.coder.kzxt.entity;

/**
 * 余额充值记录（Gson 按字段名解析）
 */
public class ChargeBean {

	private String id;
	private String sn;
	private String status;
	private String createdTime;
	private String paidTime;
	private String amount;

	public String getId() {
		return id;
	}

	public String getSn() {
		return sn;
	}

	public String getStatus() {
		return status;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public String getPaidTime() {
		return paidTime;
	}

	public String getAmount() {
		return amount;
	}
}
