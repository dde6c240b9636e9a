/*
 * Holds one student row from the sign-in member list; every field is read-only except isSignIn,
 * whose setter lets the sign-in state be changed on an existing object.
 */
package com.coder.kzxt.entity;

/**
 * 班级中的一名学员（Gson 按字段名解析）
 */
public class StudentBean {

	private String userId;
	private String userName;
	private String userFace;
	private String gender;
	private String studNum;
	private String className;
	private int isSignIn;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserFace() {
		return userFace;
	}

	public String getGender() {
		return gender;
	}

	public String getStudNum() {
		return studNum;
	}

	public String getClassName() {
		return className;
	}

	public int getIsSignIn() {
		return isSignIn;
	}

	public void setIsSignIn(int isSignIn) {
		this.isSignIn = isSignIn;
	}
}
