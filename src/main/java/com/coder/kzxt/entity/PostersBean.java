/*
 * Holds one poster's author details, counters, description, colours, picture size and picture as
 * Strings. Only comment, like and likePoster have setters, so these three can be changed after
 * parsing while the rest keep their parsed values.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 一张海报（按字段名可由 Gson 解析）
 */
public class PostersBean implements Serializable {

	private String id;
	private String userFace;
	private String userName;
	private String ctm;
	private String pv;
	private String comment;
	private String like;
	private String likePoster;
	private String type;
	private String desc;
	private String bgColor;
	private String bgColorId;
	/**
	 * Picture width and height are strings; parse them before any size or ratio arithmetic.
	 */
	private String picWidth;
	private String picHeight;
	private String picture;

	public String getId() {
		return id;
	}

	public String getUserFace() {
		return userFace;
	}

	public String getUserName() {
		return userName;
	}

	public String getCtm() {
		return ctm;
	}

	public String getPv() {
		return pv;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * Replaces the stored value outright; no increment logic lives here, so callers compute the
	 * new count and pass it as text.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public String getLikePoster() {
		return likePoster;
	}

	public void setLikePoster(String likePoster) {
		this.likePoster = likePoster;
	}

	public String getType() {
		return type;
	}

	public String getDesc() {
		return desc;
	}

	public String getBgColor() {
		return bgColor;
	}

	public String getBgColorId() {
		return bgColorId;
	}

	public String getPicWidth() {
		return picWidth;
	}

	public String getPicHeight() {
		return picHeight;
	}

	public String getPicture() {
		return picture;
	}
}
