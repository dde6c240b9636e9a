/*
 * Holds one class in a receive-range list: a primitive checked flag that is false until set, plus
 * an id and a title.
 */
package com.coder.kzxt.entity;

/**
 * 通知接收范围中的一个班级
 */
public class ReceiveChild {

	private boolean checked;
	private String classId;
	private String title;

	/**
	 * Named getChecked rather than isChecked; returns the primitive flag.
	 */
	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
