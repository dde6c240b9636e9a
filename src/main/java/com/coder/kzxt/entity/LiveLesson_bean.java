/*
 * Carries one live-lesson detail entry as flat String fields, read and written through getters and
 * setters that store and return values unchanged. Every value, including times, prices, counts and
 * flags, is text, so callers parse numbers and compare flags as strings; any field never set stays
 * null.
 */
package com.coder.kzxt.entity;

/**
 * 直播课详情页中的一项（直播或课程）
 */
public class LiveLesson_bean {

	/**
	 * Entry id as text; nothing here checks that it is present or unique.
	 */
	private String id;
	private String liveTitle;
	private String liveUrl;
	private String courseId;
	private String createUid;
	/**
	 * Kept as a String, not a boolean, so any test against it is a string comparison.
	 */
	private String isJoinCourse;
	private String editUid;
	private String viewRange;
	/**
	 * The ready and real start and end times are raw strings; this class applies no format or time
	 * zone.
	 */
	private String readyStartTime;
	private String readyEndTime;
	private String realStartTime;
	private String realEndTime;
	/**
	 * Status code as text; the set of possible values is not defined in this class.
	 */
	private String liveStatus;
	private String aboutBegin;
	private String courseStyle;
	/**
	 * Position held as text, so ordering by it needs a numeric parse: as strings, "10" sorts
	 * before "9".
	 */
	private String index;
	private String title;
	/**
	 * Price as text; convert it before any arithmetic.
	 */
	private String price;
	private String pic;
	/**
	 * The lesson and student counts are strings, not ints.
	 */
	private String lessonNum;
	private String studentNum;
	private String publicCourse;

	public String getId() {
		return id;
	}

	/**
	 * Setters store the argument as given, including null or empty text.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getLiveTitle() {
		return liveTitle;
	}

	public void setLiveTitle(String liveTitle) {
		this.liveTitle = liveTitle;
	}

	public String getLiveUrl() {
		return liveUrl;
	}

	public void setLiveUrl(String liveUrl) {
		this.liveUrl = liveUrl;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCreateUid() {
		return createUid;
	}

	public void setCreateUid(String createUid) {
		this.createUid = createUid;
	}

	public String getIsJoinCourse() {
		return isJoinCourse;
	}

	public void setIsJoinCourse(String isJoinCourse) {
		this.isJoinCourse = isJoinCourse;
	}

	public void setEditUid(String editUid) {
		this.editUid = editUid;
	}

	public String getViewRange() {
		return viewRange;
	}

	public void setViewRange(String viewRange) {
		this.viewRange = viewRange;
	}

	public String getReadyStartTime() {
		return readyStartTime;
	}

	public void setReadyStartTime(String readyStartTime) {
		this.readyStartTime = readyStartTime;
	}

	public String getReadyEndTime() {
		return readyEndTime;
	}

	public void setReadyEndTime(String readyEndTime) {
		this.readyEndTime = readyEndTime;
	}

	public void setRealStartTime(String realStartTime) {
		this.realStartTime = realStartTime;
	}

	public void setRealEndTime(String realEndTime) {
		this.realEndTime = realEndTime;
	}

	public String getLiveStatus() {
		return liveStatus;
	}

	public void setLiveStatus(String liveStatus) {
		this.liveStatus = liveStatus;
	}

	public String getAboutBegin() {
		return aboutBegin;
	}

	public void setAboutBegin(String aboutBegin) {
		this.aboutBegin = aboutBegin;
	}

	public String getCourseStyle() {
		return courseStyle;
	}

	public void setCourseStyle(String courseStyle) {
		this.courseStyle = courseStyle;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getLessonNum() {
		return lessonNum;
	}

	public void setLessonNum(String lessonNum) {
		this.lessonNum = lessonNum;
	}

	public void setStudentNum(String studentNum) {
		this.studentNum = studentNum;
	}

	public String getPublicCourse() {
		return publicCourse;
	}

	public void setPublicCourse(String publicCourse) {
		this.publicCourse = publicCourse;
	}
}
