/*
 * Immutable pair of a category id and its name, both set once in the constructor.
 */
package com.coder.kzxt.entity;

/**
 * 创建课程时选中的分类
 */
public class DepartmentBean {

	private String categoryId;
	private String categoryName;

	public DepartmentBean(String categoryId, String categoryName) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}
}
