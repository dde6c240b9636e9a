/*
 * Holds a class id and name as Strings; it is Serializable and both fields are serializable
 * Strings, so the object can be written out whole.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 可以发帖的班级
 */
public class MyClass implements Serializable {

	private String classId;
	private String className;

	public String getClassId() {
		return classId;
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
}
