/*
 * Response holder whose data carries two StudentBean lists; either list, or data itself, is null
 * if never filled.
 */
package com.coder.kzxt.entity;

import java.util.List;

/**
 * 一次签到的学员名单的返回
 */
public class SignManageResult {

	private Data data;

	public Data getData() {
		return data;
	}

	/** 未签到与已签到的学员 */
	public static class Data {

		private List<StudentBean> unSignInList;
		private List<StudentBean> signInList;

		public List<StudentBean> getUnSignInList() {
			return unSignInList;
		}

		public List<StudentBean> getSignInList() {
			return signInList;
		}
	}
}
