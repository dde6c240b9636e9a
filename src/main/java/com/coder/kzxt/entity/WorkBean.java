/*
 * Holds one assignment or exam as twelve Strings with getters only, so every value comes from
 * parsing and cannot be changed afterwards through this class.
 */
package com.coder.kzxt.entity;

/**
 * 授课班的一份作业或考试（Gson 按字段名解析）
 */
public class WorkBean {

	private String id;
	private String testId;
	private String title;
	/**
	 * Item count, score and time limit are text; parse them before arithmetic.
	 */
	private String itemCount;
	private String score;
	private String limitedTime;
	private String startTime;
	private String endTime;
	/**
	 * release, show and perfect are kept as strings; tests against them compare text.
	 */
	private String release;
	private String show;
	private String perfect;
	private String publicCourse;

	public String getId() {
		return id;
	}

	public String getTestId() {
		return testId;
	}

	public String getTitle() {
		return title;
	}

	public String getItemCount() {
		return itemCount;
	}

	public String getScore() {
		return score;
	}

	public String getLimitedTime() {
		return limitedTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getRelease() {
		return release;
	}

	public String getShow() {
		return show;
	}

	public String getPerfect() {
		return perfect;
	}

	public String getPublicCourse() {
		return publicCourse;
	}
}
