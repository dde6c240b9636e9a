/*
 * Holds a class's settings as eight Strings. Every field has a getter and a setter except classId,
 * which can only be set.
 */
package com.coder.kzxt.entity;

/**
 * 班级设置中的班级信息
 */
public class SettingData {

	private String about;
	private String categoryId;
	private String categoryName;
	private String classId;
	private String className;
	/**
	 * Join status is a text code; this class does not limit its values.
	 */
	private String joinStatus;
	private String logo;
	/**
	 * Year is text, so comparing years needs a numeric parse.
	 */
	private String year;

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getJoinStatus() {
		return joinStatus;
	}

	public void setJoinStatus(String joinStatus) {
		this.joinStatus = joinStatus;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
