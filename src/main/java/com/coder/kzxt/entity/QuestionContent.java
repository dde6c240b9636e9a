/*
 * Holds one question: its type, ids, score, creation time and favorites flag, plus lists for the
 * stem, the choices, the correct answers, the user's answers and the analysis. The stem and
 * analysis are lists of String maps, the choices are QuestionChoicesContent objects, and both
 * answer lists hold Strings. Serializing it writes this whole graph, which works because every
 * nested type is serializable.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 试卷或收藏中的一道题
 */
public class QuestionContent implements Serializable {

	private String type;
	private String questionId;
	private String testId;
	/**
	 * Score as text; parse it before totalling.
	 */
	private String score;
	private String testpaper;
	private String createdTime;
	/**
	 * Favorites is a text flag; setFavorites only replaces it and has no other effect.
	 */
	private String favorites;
	private ArrayList<HashMap<String, String>> questionList;
	private ArrayList<QuestionChoicesContent> choicesList;
	/**
	 * Correct answers and the user's answers are kept as separate String lists; comparing them,
	 * whether by order or as sets, happens outside this class.
	 */
	private ArrayList<String> answers;
	private ArrayList<String> myAnswers;
	private ArrayList<HashMap<String, String>> analysisList;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getTestId() {
		return testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getTestpaper() {
		return testpaper;
	}

	public void setTestpaper(String testpaper) {
		this.testpaper = testpaper;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getFavorites() {
		return favorites;
	}

	public void setFavorites(String favorites) {
		this.favorites = favorites;
	}

	public ArrayList<HashMap<String, String>> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(ArrayList<HashMap<String, String>> questionList) {
		this.questionList = questionList;
	}

	public ArrayList<QuestionChoicesContent> getChoicesList() {
		return choicesList;
	}

	public void setChoicesList(ArrayList<QuestionChoicesContent> choicesList) {
		this.choicesList = choicesList;
	}

	public ArrayList<String> getAnswers() {
		return answers;
	}

	public void setAnswers(ArrayList<String> answers) {
		this.answers = answers;
	}

	public ArrayList<String> getMyAnswers() {
		return myAnswers;
	}

	public void setMyAnswers(ArrayList<String> myAnswers) {
		// Stores the passed list itself, so later changes by the caller show here.
		this.myAnswers = myAnswers;
	}

	public ArrayList<HashMap<String, String>> getAnalysisList() {
		return analysisList;
	}

	public void setAnalysisList(ArrayList<HashMap<String, String>> analysisList) {
		this.analysisList = analysisList;
	}
}
