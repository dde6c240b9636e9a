/*
 * Describes one section of a paper as four Strings with plain getters and setters; it is
 * Serializable because every field is a String.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 试卷中的一种题型
 */
public class QuestionType implements Serializable {

	private String questionTitle;
	private String questionType;
	/**
	 * Score and count are text; any total built from them needs both parsed first.
	 */
	private String questionScore;
	private String questionNumber;

	public String getQuestionTitle() {
		return questionTitle;
	}

	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}

	public String getQuestionType() {
		return questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public String getQuestionScore() {
		return questionScore;
	}

	public void setQuestionScore(String questionScore) {
		this.questionScore = questionScore;
	}

	public String getQuestionNumber() {
		return questionNumber;
	}

	public void setQuestionNumber(String questionNumber) {
		this.questionNumber = questionNumber;
	}
}
