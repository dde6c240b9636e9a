/*
 * Wraps a list of WorkBean; getData() returns null when unset.
 */
package com.coder.kzxt.entity;

import java.util.List;

/**
 * 作业或考试列表的返回
 */
public class WorkManageResult {

	private List<WorkBean> data;

	public List<WorkBean> getData() {
		return data;
	}
}
