/*
 * Wraps a class list; getData() returns null, not an empty list, when data was never filled.
 */
package com.coder.kzxt.entity;

import java.util.List;

/**
 * 班级列表的返回
 */
public class MyClassResult {

	private List<MyClassBean> data;

	public List<MyClassBean> getData() {
		return data;
	}
}
