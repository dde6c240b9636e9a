/*
 * Read-only order summary filled by parsing; amount and cash stay text and must be parsed before
 * arithmetic.
 */
package com.coder.kzxt.entity;

/**
 * 课程订单信息（Gson 按字段名解析）
 */
public class CourseOrderBean {

	private String title;
	private String amount;
	private String cash;
	private String sn;

	public String getTitle() {
		return title;
	}

	public String getAmount() {
		return amount;
	}

	public String getCash() {
		return cash;
	}

	public String getSn() {
		return sn;
	}
}
