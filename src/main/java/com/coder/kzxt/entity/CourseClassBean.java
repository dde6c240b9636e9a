/*
 * Describes one teaching class of a course. id and courseId are ints while the rest are strings.
 * Fields without setters get their values only from parsing.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 课程下的一个授课班（Gson 按字段名解析，也由代码填写）
 */
public class CourseClassBean implements Serializable {

	/**
	 * As an int, an id absent from the input stays 0, so 0 cannot tell a missing class id from a
	 * real one.
	 */
	private int id;
	private int courseId;
	private String className;
	private String teachersName;
	private String classNum;
	private String status;
	/**
	 * publicCourse and signInNumber have setters, so code can change them after parsing.
	 */
	private String publicCourse;
	private String signInNumber;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTeachersName() {
		return teachersName;
	}

	public String getClassNum() {
		return classNum;
	}

	public String getStatus() {
		return status;
	}

	public String getPublicCourse() {
		return publicCourse;
	}

	public void setPublicCourse(String publicCourse) {
		this.publicCourse = publicCourse;
	}

	public String getSignInNumber() {
		return signInNumber;
	}

	public void setSignInNumber(String signInNumber) {
		this.signInNumber = signInNumber;
	}
}
