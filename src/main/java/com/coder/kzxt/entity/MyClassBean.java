/*
 * Exposes six String fields through getters only, so values arrive solely through name-matched
 * parsing; renaming a field changes which JSON key fills it, and memberNum stays text.
 */
package com.coder.kzxt.entity;

/**
 * 我的班级（Gson 按字段名解析）
 */
public class MyClassBean {

	private String classId;
	private String className;
	private String createName;
	private String logo;
	private String memberNum;
	private String status;

	public String getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}

	public String getCreateName() {
		return createName;
	}

	public String getLogo() {
		return logo;
	}

	public String getMemberNum() {
		return memberNum;
	}

	public String getStatus() {
		return status;
	}
}
