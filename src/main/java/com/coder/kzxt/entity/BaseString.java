/*
 * Holds one fixed text, set once in the constructor, for a single list option.
 */
package com.coder.kzxt.entity;

/**
 * 只含一段文字的列表项（创建课程等对话框的选项）
 */
public class BaseString {

	private String msg;

	public BaseString(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
