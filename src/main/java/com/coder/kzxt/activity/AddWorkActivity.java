package com.coder.kzxt.activity;

/**
 * 教师添加作业：AddTestActivity 列出作业试卷（type 1），AddWorkAdapter 逐份布置，有新增时返回 WorkManageActivity 刷新
 */
public class AddWorkActivity extends AddTestActivity {

	/**
	 * The constructor runs before onCreate, so AddTestActivity already sees type 1 when it loads.
	 */
	public AddWorkActivity() {
		type = 1;
	}
}
