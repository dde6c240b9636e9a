/*
 * Mutable holder for one comment under a topic reply, with every field stored as text under a "c"
 * prefix. It is Serializable, so a Gambit that keeps a list of these can itself be serialized
 * whole.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 班级话题回复下的一条评论
 */
public class Comment implements Serializable {

	/**
	 * Each field is null until its setter runs; nothing here checks or defaults a value.
	 */
	private String cid;
	private String cuserId;
	private String cuserName;
	private String ccreatedTime;
	private String ccontent;
	private String creplyName;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCuserId() {
		return cuserId;
	}

	public void setCuserId(String cuserId) {
		this.cuserId = cuserId;
	}

	public String getCuserName() {
		return cuserName;
	}

	public void setCuserName(String cuserName) {
		this.cuserName = cuserName;
	}

	public String getCcreatedTime() {
		return ccreatedTime;
	}

	public void setCcreatedTime(String ccreatedTime) {
		this.ccreatedTime = ccreatedTime;
	}

	public String getCcontent() {
		return ccontent;
	}

	public void setCcontent(String ccontent) {
		this.ccontent = ccontent;
	}

	public String getCreplyName() {
		return creplyName;
	}

	public void setCreplyName(String creplyName) {
		this.creplyName = creplyName;
	}
}
