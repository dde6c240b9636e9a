/*
 * Reuses the poster wall with its own layout and title, and sends the current user's uid with the
 * list request.
 */
package com.coder.kzxt.activity;

import com.coder.ccsdy.activity.R;

/**
 * 我的海报：个人中心(或登录后)打开，只列出自己发的海报，其余同海报墙
 */
public class My_Posters_Activity extends PostersMainAct {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_myposters;
	}

	@Override
	protected String getTitleText() {
		return "我的海报";
	}

	@Override
	protected String getListParams() {
		return "&uid=" + pu.getUid();
	}
}
