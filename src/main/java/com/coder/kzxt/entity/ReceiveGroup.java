/*
 * Holds one category with its title, id, checked flag and list of ReceiveChild entries; the
 * group's flag and the children's flags are stored independently, and nothing here keeps them in
 * step.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;

/**
 * 通知接收范围中的一个分类及其下的班级
 */
public class ReceiveGroup {

	private String title;
	private String categoryId;
	private boolean checked;
	private ArrayList<ReceiveChild> childs;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public ArrayList<ReceiveChild> getChilds() {
		return childs;
	}

	public void setChilds(ArrayList<ReceiveChild> childs) {
		this.childs = childs;
	}

	/**
	 * Requires setChilds to have been called first and a position from 0 to size minus 1;
	 * otherwise a NullPointerException or an IndexOutOfBoundsException results.
	 */
	public ReceiveChild getChildItem(int position) {
		return childs.get(position);
	}
}
