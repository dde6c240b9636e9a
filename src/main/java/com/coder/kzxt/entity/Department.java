/*
 * Mutable first-level category node with its second-level children. The flags ischild, isgroup and
 * isLeafNode are kept as text, so they are compared as strings.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;

/**
 * 课程分类的一级分类
 */
public class Department {

	private String id;
	private String name;
	private String iconurl;
	private String ischild;
	private String isgroup;
	private String isLeafNode;
	/**
	 * Null until setDeChilds is called. The setter keeps the caller's list itself, so later
	 * changes to that list show here.
	 */
	private ArrayList<DepartmentChild> deChilds;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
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

	public ArrayList<DepartmentChild> getDeChilds() {
		return deChilds;
	}

	public void setDeChilds(ArrayList<DepartmentChild> deChilds) {
		this.deChilds = deChilds;
	}
}
