/*
 * Shows the detail screen for one collected question: it reads the question type from the
 * launching intent, sets the title to that type's Chinese name, and places one detail fragment in
 * the content container whatever the type. The back arrow and the hardware back key take the same
 * path, calling the fragment's onDestroy and then finishing the activity.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.UILApplication;

public class My_Collection_Activity_Info extends FragmentActivity {

	private ImageView back_collection_button;
	// 信息详情题型
	private TextView my_collection_text;
	// 接收到上一个界面的试题类型
	private String questionType;
	// 碎片界面
	private My_CollectionInfoChange_Fragment collectionInfoChange_Fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mycollection_info);
		UILApplication.getInstance().addActivity(this);
		// initView must run before initListener, because the listener is attached to the image
		// view that initView looks up.
		initView();
		initListener();

		initReplaceFragment();

	}

	private void initView() {
		// 获取上一个界面传过来的值，确定是哪个类型的碎片——题型
		questionType = this.getIntent().getStringExtra("questionType");

		back_collection_button = (ImageView) findViewById(R.id.leftImage);
		my_collection_text = (TextView) findViewById(R.id.title);
		// 设置标题
		if (questionType.equals("determine")) {
			// 判断题
			my_collection_text.setText("判断题");
		} else if (questionType
				.equals("single_choice")) {
			// 单选题
			my_collection_text.setText("单选题");
		} else if (questionType.equals("choice")) {
			// 多选题
			my_collection_text.setText("多选题");
		} else if (questionType
				.equals("uncertain_choice")) {
			// 不定项选择题
			my_collection_text.setText("不定项选择题");
		} else if (questionType.equals("fill")) {
			// 填空题
			my_collection_text.setText("填空题");
		} else if (questionType.equals("essay")) {
			// 问答题
			my_collection_text.setText("问答题");
		}
	}

	private void initListener() {
		back_collection_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (collectionInfoChange_Fragment != null) {
					collectionInfoChange_Fragment.onDestroy();
				}

				finish();
			}
		});
	}

	/**
	 * 加载题目详情碎片
	 * */
	private void initReplaceFragment() {

		// 无论什么题型都显示一个界面，题型和题目信息都在碎片中分离
		collectionInfoChange_Fragment = new My_CollectionInfoChange_Fragment();
		// replace removes any fragment already in that container, so only this one is shown.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.mycollection_infocontent, collectionInfoChange_Fragment).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 返回
			if (collectionInfoChange_Fragment != null) {
				collectionInfoChange_Fragment.onDestroy();
			}
			finish();
			break;
		default:
			break;
		}
		// Returning true for every key code reports all keys as handled, though only the back key
		// does anything here.
		return true;
	}
}
