/*
 * Holds one sent notification with its text, time, status, recipient counts, type codes and a list
 * of strings. It is Serializable and every field is either a String or an ArrayList of Strings, so
 * the whole object can be written out.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 已发送的一条通知
 */
public class MyNotification implements Serializable {

	private String title;
	private String content;
	private String ctime;
	private String status;
	/**
	 * The class, student and teacher counts are strings, so summing them requires parsing first.
	 */
	private String classNumber;
	private String studentNum;
	private String teacherNum;
	/**
	 * type and rangeType are text codes whose meanings are not defined here.
	 */
	private String type;
	private String rangeType;
	private ArrayList<String> list;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getClassNumber() {
		return classNumber;
	}

	public void setClassNumber(String classNumber) {
		this.classNumber = classNumber;
	}

	public String getStudentNum() {
		return studentNum;
	}

	public void setStudentNum(String studentNum) {
		this.studentNum = studentNum;
	}

	public String getTeacherNum() {
		return teacherNum;
	}

	public void setTeacherNum(String teacherNum) {
		this.teacherNum = teacherNum;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRangeType() {
		return rangeType;
	}

	public void setRangeType(String rangeType) {
		this.rangeType = rangeType;
	}

	public ArrayList<String> getList() {
		return list;
	}

	/**
	 * Stores the given list itself rather than a copy.
	 */
	public void setList(ArrayList<String> list) {
		this.list = list;
	}
}
