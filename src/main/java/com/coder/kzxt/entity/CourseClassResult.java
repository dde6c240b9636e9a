/*
 * Wraps the parsed list of teaching classes; the list is null when the answer has no data.
 */
package com.coder.kzxt.entity;

import java.util.List;

/**
 * 课程授课班列表的返回
 */
public class CourseClassResult {

	private List<CourseClassBean> data;

	public List<CourseClassBean> getData() {
		return data;
	}
}
