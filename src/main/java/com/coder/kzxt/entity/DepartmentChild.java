/*
 * Mutable second-level category node. Its third level is held as a list of string maps rather than
 * as typed objects.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 课程分类的二级分类，childArrayList 为其下的三级分类
 */
public class DepartmentChild {

	private String childId;
	private String childName;
	/**
	 * childLevel has only a setter, so nothing in this class reads it back.
	 */
	private String childLevel;
	private String ischild;
	private String isgroup;
	private String isLeafNode;
	/**
	 * The setter stores the passed list itself, not a copy.
	 */
	private ArrayList<HashMap<String, String>> childArrayList;

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public void setChildLevel(String childLevel) {
		this.childLevel = childLevel;
	}

	public String getIschild() {
		return ischild;
	}

	public void setIschild(String ischild) {
		this.ischild = ischild;
	}

	public String getIsgroup() {
		return isgroup;
	}

	public void setIsgroup(String isgroup) {
		this.isgroup = isgroup;
	}

	public String getIsLeafNode() {
		return isLeafNode;
	}

	public void setIsLeafNode(String isLeafNode) {
		this.isLeafNode = isLeafNode;
	}

	public ArrayList<HashMap<String, String>> getChildArrayList() {
		return childArrayList;
	}

	public void setChildArrayList(ArrayList<HashMap<String, String>> childArrayList) {
		this.childArrayList = childArrayList;
	}
}
