/*
 * Carries one page of StudentBean entries and an int totalPage, which is 0 if the response never
 * set it.
 */
package com.coder.kzxt.entity;

import java.util.List;

/**
 * 班级学员列表的返回
 */
public class StudentManageResult {

	private List<StudentBean> data;
	private int totalPage;

	public List<StudentBean> getData() {
		return data;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
