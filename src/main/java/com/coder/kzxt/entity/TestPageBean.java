/*
 * Holds one paper's id, name, creation time and time limit as Strings with getters only;
 * limitedTime must be parsed before it is used as a number.
 */
package com.coder.kzxt.entity;

/**
 * 可布置的一份试卷（Gson 按字段名解析）
 */
public class TestPageBean {

	private String testId;
	private String name;
	private String createdTime;
	private String limitedTime;

	public String getTestId() {
		return testId;
	}

	public String getName() {
		return name;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public String getLimitedTime() {
		return limitedTime;
	}
}
