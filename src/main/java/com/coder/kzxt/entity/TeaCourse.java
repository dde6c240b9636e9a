/*
 * Holds one teacher course with its id, name, picture, two text flags, a class count and classList
 * rows as String maps read by key. Getters and setters pass values through unchanged.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页中教师的一门课程，classList 为其授课班
 */
public class TeaCourse {

	private String courseId;
	private String courseName;
	private String coursePic;
	private String publicCourse;
	/**
	 * The class count is text and is not derived from classList.size(); the two can differ.
	 */
	private String courseClassNum;
	/**
	 * isgroup is a text flag, not a boolean.
	 */
	private String isgroup;
	private ArrayList<HashMap<String, String>> classList;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCoursePic() {
		return coursePic;
	}

	public void setCoursePic(String coursePic) {
		this.coursePic = coursePic;
	}

	public String getPublicCourse() {
		return publicCourse;
	}

	public void setPublicCourse(String publicCourse) {
		this.publicCourse = publicCourse;
	}

	public String getCourseClassNum() {
		return courseClassNum;
	}

	public void setCourseClassNum(String courseClassNum) {
		this.courseClassNum = courseClassNum;
	}

	public String getIsgroup() {
		return isgroup;
	}

	public void setIsgroup(String isgroup) {
		this.isgroup = isgroup;
	}

	public ArrayList<HashMap<String, String>> getClassList() {
		return classList;
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setClassList(ArrayList<HashMap<String, String>> classList) {
		this.classList = classList;
	}
}
