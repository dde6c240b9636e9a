/*
 * Parsing target for one page of top-up records. totalPage is a string and must be parsed before
 * it is compared as a page number.
 */
package com.coder.kzxt.entity;

import java.util.List;

/**
 * 充值记录列表的返回：data 为充值记录，totalPage 为总页数
 */
public class ChargeListResult {

	private List<ChargeBean> data;
	private String totalPage;

	public List<ChargeBean> getData() {
		return data;
	}

	public String getTotalPage() {
		return totalPage;
	}
}
