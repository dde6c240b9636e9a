/*
 * Holds one course as String fields; price, lessonNum and studentNum have getters only, so they
 * come from parsing alone, while the other fields can also be set in code.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 我的课程（Gson 按字段名解析，也由代码填写；课程名即 title）
 */
public class MyCourseBean implements Serializable {

	private String courseId;
	private String title;
	private String classNum;
	private String pic;
	private String status;
	private String publicCourse;
	private String price;
	private String lessonNum;
	private String studentNum;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getTitle() {
		return title;
	}

	public String getClassNum() {
		return classNum;
	}

	public void setClassNum(String classNum) {
		this.classNum = classNum;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPublicCourse() {
		return publicCourse;
	}

	public void setPublicCourse(String publicCourse) {
		this.publicCourse = publicCourse;
	}

	public String getPrice() {
		return price;
	}

	public String getLessonNum() {
		return lessonNum;
	}

	public String getStudentNum() {
		return studentNum;
	}

	/**
	 * Parsing and this setter write the same title field, so whichever runs last wins and
	 * getTitle() returns that value.
	 */
	public void setCourseName(String courseName) {
		this.title = courseName;
	}
}
