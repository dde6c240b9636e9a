/*
 * Shows the user agreement from a bundled HTML asset in a WebView, with scroll bars hidden and
 * JavaScript and DOM storage turned on. The title button closes the screen, and onResume and
 * onPause report the page to the statistics service.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.UILApplication;

/**
 * 用户协议
 * */
@SuppressLint("SetJavaScriptEnabled")
public class RegisterItem extends Activity {
	
	private WebView wb_register_item_content;
	private Button back_title_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_item);
		UILApplication.getInstance().addActivity(RegisterItem.this);
		back_title_button=(Button)findViewById(R.id.back_title_button);
		wb_register_item_content=(WebView)findViewById(R.id.wb_register_item_content);
		// Both scroll bars are hidden, and the overlay style keeps any bar from taking layout
		// space.
		wb_register_item_content.setVerticalScrollBarEnabled(false);
		wb_register_item_content.setHorizontalScrollBarEnabled(false);
		wb_register_item_content.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// JavaScript, script-opened windows and DOM storage are turned on for the local agreement
		// page.
		wb_register_item_content.getSettings().setJavaScriptEnabled(true);
		wb_register_item_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wb_register_item_content.getSettings().setDomStorageEnabled(true);
		wb_register_item_content.requestFocus();
		// The page comes from the app's assets folder, so showing it needs no network.
		wb_register_item_content.loadUrl("file:///android_asset/agree_item.html");
		
		// The button only calls finish, with no custom exit animation.
		back_title_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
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
