/*
 * Wraps a list of SignManageData; getData() returns null when unset.
 */
package com.coder.kzxt.entity;

import java.util.List;

/**
 * 签到记录列表的返回
 */
public class SignHistoryTeacherResult {

	private List<SignManageData> data;

	public List<SignManageData> getData() {
		return data;
	}
}
