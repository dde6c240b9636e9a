/*
 * Shows the text passed in the LOOKING_TEXT_STRING intent extra, with a back image that finishes
 * the screen and StatService calls paired with resume and pause.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.UILApplication;

/**
 * 显示传入文本的页面
 * 
 */
public class LookingForwardActivity extends Activity { 

	/**
	 * Callers must use this key for the extra that holds the text.
	 */
	public static final String LOOKING_TEXT_STRING = "Looking_forward_string";

	private ImageView back_title_button;
	private TextView text;

	private String textString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_look_forward);
		UILApplication.getInstance().addActivity(this);
		back_title_button = (ImageView) findViewById(R.id.leftImage);
		text = (TextView) findViewById(R.id.text);

		textString = this.getIntent().getStringExtra(LOOKING_TEXT_STRING);
		// A missing or empty extra leaves the text view blank instead of showing layout text.
		if (!TextUtils.isEmpty(textString)) {
			text.setText(textString);
		} else {
			text.setText("");
		}

		back_title_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LookingForwardActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
