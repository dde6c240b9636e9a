/*
 * Holds one course question with its poster's details, an optional audio clip and a list of image
 * strings. Every field has a getter and a setter that pass values through unchanged, and the class
 * does not implement Serializable.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;

/**
 * 课程问答中的一条提问
 */
public class QuestionMsg {

	private String id;
	private String courseId;
	private String title;
	private String ctime;
	/**
	 * postNum and hitnum are counts kept as strings.
	 */
	private String postNum;
	private String hitnum;
	private String treename;
	private String username;
	private String userface;
	/**
	 * Gender as text; no set of values is enforced.
	 */
	private String usergender;
	/**
	 * Audio URL and duration are text and stay null unless set.
	 */
	private String audioUrl;
	private String audioDuration;
	/**
	 * audioPlaying is a mutable text value kept beside the parsed data; setAudioPlaying just
	 * overwrites it.
	 */
	private String audioPlaying;
	private ArrayList<String> imgsList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getPostNum() {
		return postNum;
	}

	public void setPostNum(String postNum) {
		this.postNum = postNum;
	}

	public String getHitnum() {
		return hitnum;
	}

	public void setHitnum(String hitnum) {
		this.hitnum = hitnum;
	}

	public String getTreename() {
		return treename;
	}

	public void setTreename(String treename) {
		this.treename = treename;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserface() {
		return userface;
	}

	public void setUserface(String userface) {
		this.userface = userface;
	}

	public String getUsergender() {
		return usergender;
	}

	public void setUsergender(String usergender) {
		this.usergender = usergender;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getAudioDuration() {
		return audioDuration;
	}

	public void setAudioDuration(String audioDuration) {
		this.audioDuration = audioDuration;
	}

	public String getAudioPlaying() {
		return audioPlaying;
	}

	public void setAudioPlaying(String audioPlaying) {
		this.audioPlaying = audioPlaying;
	}

	public ArrayList<String> getImgsList() {
		return imgsList;
	}

	/**
	 * Keeps the caller's image list by reference.
	 */
	public void setImgsList(ArrayList<String> imgsList) {
		this.imgsList = imgsList;
	}
}
