/*
 * Collects one answered question for submission, with the question, result and test ids beside the
 * chosen answers. Every field is null until set, and the class is not Serializable.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;

/**
 * 试卷中一道题的作答，用于提交答案
 */
public class CommitAnswer {

	private String questionType;
	private String questionId;
	private String resultId;
	private String testId;
	/**
	 * A list, so a question with several chosen answers stores each one as its own entry; the
	 * setter keeps the caller's list, not a copy.
	 */
	private ArrayList<String> resultList;

	public String getQuestionType() {
		return questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public String getTestId() {
		return testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	public ArrayList<String> getResultList() {
		return resultList;
	}

	public void setResultList(ArrayList<String> resultList) {
		this.resultList = resultList;
	}
}
