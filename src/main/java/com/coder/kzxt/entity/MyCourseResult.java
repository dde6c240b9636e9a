/*
 * Wraps a course list; getData() returns null rather than an empty list when unset.
 */
package com.coder.kzxt.entity;

import java.util.List;

/**
 * 课程列表的返回
 */
public class MyCourseResult {

	private List<MyCourseBean> data;

	public List<MyCourseBean> getData() {
		return data;
	}
}
