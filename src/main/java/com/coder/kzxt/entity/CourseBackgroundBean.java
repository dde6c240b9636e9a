/*
 * Read-only background picture entry, filled only by parsing and Serializable so it can be passed
 * whole.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 内置的课程背景图（Gson 按字段名解析）
 */
public class CourseBackgroundBean implements Serializable {

	/**
	 * Parsing matches these by field name, so renaming either field breaks it.
	 */
	private String imgKey;
	private String imageUrl;

	public String getImgKey() {
		return imgKey;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
