/*
 * Pairs an int block type with its rows; each row is a String-to-String map, so fields are read by
 * key and a missing key yields null.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页列表的一块：type 为类型，arrayList 为其中的条目
 */
public class MainEntity {

	private int type;
	private ArrayList<HashMap<String, String>> arrayList;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<HashMap<String, String>> getArrayList() {
		return arrayList;
	}

	/**
	 * Keeps the caller's list itself, so later edits to it show through getArrayList().
	 */
	public void setArrayList(ArrayList<HashMap<String, String>> arrayList) {
		this.arrayList = arrayList;
	}
}
