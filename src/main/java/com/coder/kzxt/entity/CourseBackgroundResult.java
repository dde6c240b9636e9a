/*
 * Wraps the parsed list of background pictures; the list is null when the answer has no data.
 */
package com.coder.kzxt.entity;

import java.util.List;

/**
 * 课程背景图列表的返回
 */
public class CourseBackgroundResult {

	private List<CourseBackgroundBean> data;

	public List<CourseBackgroundBean> getData() {
		return data;
	}
}
