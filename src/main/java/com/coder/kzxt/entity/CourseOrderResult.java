/*
 * Wraps the parsed order summary; it is null when the answer has no data.
 */
package com.coder.kzxt.entity;

/**
 * 课程订单信息的返回
 */
public class CourseOrderResult {

	private CourseOrderBean data;

	public CourseOrderBean getData() {
		return data;
	}
}
