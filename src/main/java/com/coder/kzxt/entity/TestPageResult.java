/*
 * Wraps a paper list; getData() returns null when unset.
 */
package com.coder.kzxt.entity;

import java.util.List;

/**
 * 试卷列表的返回
 */
public class TestPageResult {

	private List<TestPageBean> data;

	public List<TestPageBean> getData() {
		return data;
	}
}
