/*
 * Holds one sign-in record as seven Strings with getters only, so values come solely from parsing;
 * renaming a field changes its JSON key.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 一次签到的记录（Gson 按字段名解析）
 */
public class SignManageData implements Serializable {

	private String stm;
	/**
	 * Signed and unsigned counts are strings; parse them before adding.
	 */
	private String signInNum;
	private String unSignInNum;
	private String classId;
	private String courseId;
	private String number;
	private String publicCourse;

	public String getStm() {
		return stm;
	}

	public String getSignInNum() {
		return signInNum;
	}

	public String getUnSignInNum() {
		return unSignInNum;
	}

	public String getClassId() {
		return classId;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getNumber() {
		return number;
	}

	public String getPublicCourse() {
		return publicCourse;
	}
}
