/*
 * Holds one poster comment with its text, sender details, reply and good counts, a good flag, a
 * list of strings and a time. Every field except sendUid has a getter and a setter; sendUid can
 * only be written.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;

/**
 * 海报的一条评论
 */
public class PostersComment {

	private String id;
	private String com_content;
	private String sendName;
	private String sendUid;
	private String sendFace;
	/**
	 * Reply and good counts are strings, so updating one means parsing it, changing it and
	 * formatting it back.
	 */
	private String replyCnt;
	private String good;
	/**
	 * The flag is text, not a boolean; tests against it compare strings.
	 */
	private String isGood;
	private ArrayList<String> list;
	private String ctm;
	private String cmtStatId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCom_content() {
		return com_content;
	}

	public void setCom_content(String com_content) {
		this.com_content = com_content;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public void setSendUid(String sendUid) {
		this.sendUid = sendUid;
	}

	public String getSendFace() {
		return sendFace;
	}

	public void setSendFace(String sendFace) {
		this.sendFace = sendFace;
	}

	public String getReplyCnt() {
		return replyCnt;
	}

	public void setReplyCnt(String replyCnt) {
		this.replyCnt = replyCnt;
	}

	public String getGood() {
		return good;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public String getIsGood() {
		return isGood;
	}

	public void setIsGood(String isGood) {
		this.isGood = isGood;
	}

	public ArrayList<String> getList() {
		return list;
	}

	/**
	 * Keeps a reference to the caller's list, not a copy.
	 */
	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	public String getCtm() {
		return ctm;
	}

	public void setCtm(String ctm) {
		this.ctm = ctm;
	}

	public String getCmtStatId() {
		return cmtStatId;
	}

	public void setCmtStatId(String cmtStatId) {
		this.cmtStatId = cmtStatId;
	}
}
