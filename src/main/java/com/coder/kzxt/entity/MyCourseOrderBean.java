/*
 * Holds one course order as eight String fields, each with a getter and setter that store and
 * return values unchanged.
 */
package com.coder.kzxt.entity;

/**
 * 我的课程订单
 */
public class MyCourseOrderBean {

	private String id;
	private String title;
	private String sn;
	/**
	 * Status is a text code; this class does not restrict its values.
	 */
	private String status;
	/**
	 * The created and paid times are raw strings with no format applied here; paidTime stays null
	 * until set.
	 */
	private String createdTime;
	private String paidTime;
	/**
	 * Amount is text, so parse it before adding or comparing values.
	 */
	private String amount;
	private String payment;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getPaidTime() {
		return paidTime;
	}

	public void setPaidTime(String paidTime) {
		this.paidTime = paidTime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}
}
