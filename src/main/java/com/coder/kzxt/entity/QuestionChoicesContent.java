/*
 * The Serializable marker works because ArrayList, HashMap and String are all serializable, so a
 * whole choice, content maps included, can be written out.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择题的一个选项：key 为选项，isChoices 为是否选中，arrayList 为选项内容
 */
public class QuestionChoicesContent implements Serializable {

	private String key;
	private String isChoices;
	private ArrayList<HashMap<String, String>> arrayList;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getIsChoices() {
		return isChoices;
	}

	/**
	 * Selection is stored as text, so toggling it means writing a new string.
	 */
	public void setIsChoices(String isChoices) {
		this.isChoices = isChoices;
	}

	public ArrayList<HashMap<String, String>> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<HashMap<String, String>> arrayList) {
		this.arrayList = arrayList;
	}
}
