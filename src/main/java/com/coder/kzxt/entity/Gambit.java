/*
 * Mutable holder for a class topic or question together with one of its replies. Every scalar
 * field is a string with a "g" prefix and is null until set. Serializable, so a whole topic, with
 * its images, comments and content maps, can be passed as one object. Fields group into topic
 * data, author, attached audio with its playback state, owning class and reply, plus three lists.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 班级话题（或问答）及其回复
 */
public class Gambit implements Serializable {

	/**
	 * Counts and times are strings too and must be parsed before any arithmetic or comparison by
	 * value.
	 */
	private String gid;
	private String gtitle;
	private String ghitNum;
	private String gpostNum;
	private String gcreatedTime;
	private String guserId;
	private String guserName;
	private String guserFace;
	private String guserGender;
	/**
	 * The audio fields sit together. gaudioPlaying and gaudioProgress are strings like the rest,
	 * so they are compared as text, not as a boolean or a number.
	 */
	private String gaudioId;
	private String gaudioUrl;
	private String gaudioDuration;
	private String gaudioPlaying;
	private String gaudioProgress;
	private String gclassId;
	private String gclassName;
	/**
	 * The gpost fields describe a reply and are kept on the same object as the topic's own data.
	 */
	private String gpostId;
	private String gpostUserId;
	private String gpostCommentNum;
	/**
	 * gtype is free text; no value is checked or limited here.
	 */
	private String gtype;
	private ArrayList<String> gimgList;
	/**
	 * Comment implements Serializable, and ArrayList and HashMap serialize too, so this list and
	 * list_msg do not stop a Gambit from serializing.
	 */
	private ArrayList<Comment> comments;
	private ArrayList<HashMap<String, String>> list_msg;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGtitle() {
		return gtitle;
	}

	public void setGtitle(String gtitle) {
		this.gtitle = gtitle;
	}

	public String getGhitNum() {
		return ghitNum;
	}

	public void setGhitNum(String ghitNum) {
		this.ghitNum = ghitNum;
	}

	public String getGpostNum() {
		return gpostNum;
	}

	public void setGpostNum(String gpostNum) {
		this.gpostNum = gpostNum;
	}

	public String getGcreatedTime() {
		return gcreatedTime;
	}

	public void setGcreatedTime(String gcreatedTime) {
		this.gcreatedTime = gcreatedTime;
	}

	public String getGuserId() {
		return guserId;
	}

	public void setGuserId(String guserId) {
		this.guserId = guserId;
	}

	public String getGuserName() {
		return guserName;
	}

	public void setGuserName(String guserName) {
		this.guserName = guserName;
	}

	public String getGuserFace() {
		return guserFace;
	}

	public void setGuserFace(String guserFace) {
		this.guserFace = guserFace;
	}

	public String getGuserGender() {
		return guserGender;
	}

	public void setGuserGender(String guserGender) {
		this.guserGender = guserGender;
	}

	public String getGaudioId() {
		return gaudioId;
	}

	public void setGaudioId(String gaudioId) {
		this.gaudioId = gaudioId;
	}

	public String getGaudioUrl() {
		return gaudioUrl;
	}

	public void setGaudioUrl(String gaudioUrl) {
		this.gaudioUrl = gaudioUrl;
	}

	public String getGaudioDuration() {
		return gaudioDuration;
	}

	public void setGaudioDuration(String gaudioDuration) {
		this.gaudioDuration = gaudioDuration;
	}

	public String getGaudioPlaying() {
		return gaudioPlaying;
	}

	public void setGaudioPlaying(String gaudioPlaying) {
		this.gaudioPlaying = gaudioPlaying;
	}

	public String getGaudioProgress() {
		return gaudioProgress;
	}

	public void setGaudioProgress(String gaudioProgress) {
		this.gaudioProgress = gaudioProgress;
	}

	public String getGclassId() {
		return gclassId;
	}

	public void setGclassId(String gclassId) {
		this.gclassId = gclassId;
	}

	public String getGclassName() {
		return gclassName;
	}

	public void setGclassName(String gclassName) {
		this.gclassName = gclassName;
	}

	public String getGpostId() {
		return gpostId;
	}

	public void setGpostId(String gpostId) {
		this.gpostId = gpostId;
	}

	public String getGpostUserId() {
		return gpostUserId;
	}

	public void setGpostUserId(String gpostUserId) {
		this.gpostUserId = gpostUserId;
	}

	public String getGpostCommentNum() {
		return gpostCommentNum;
	}

	public void setGpostCommentNum(String gpostCommentNum) {
		this.gpostCommentNum = gpostCommentNum;
	}

	public String getGtype() {
		return gtype;
	}

	public void setGtype(String gtype) {
		this.gtype = gtype;
	}

	public ArrayList<String> getGimgList() {
		return gimgList;
	}

	public void setGimgList(ArrayList<String> gimgList) {
		this.gimgList = gimgList;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	public ArrayList<HashMap<String, String>> getList_msg() {
		return list_msg;
	}

	public void setList_msg(ArrayList<HashMap<String, String>> list_msg) {
		this.list_msg = list_msg;
	}
}
