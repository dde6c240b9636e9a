/*
 * Shows the settings screen: a profile entry that goes through login when no user is logged in,
 * two switches saved through PublicUtils, and a logout button. The loginChanged flag records
 * whether login state changed during this visit, either by logout or by a successful login
 * reported to onActivityResult. back() turns that flag into result code 2 or 1 for the caller.
 * showLogout re-reads the login state after each of these events, so the logout button shows only
 * while a user is logged in.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;

/**
 * 设置：个人资料入口、移动网络下载和推送通知开关，退出登录
 * 返回码：登录状态改变时为2，否则为1
 */
public class SettingActivity extends Activity {
	private PublicUtils pu;
	private Button setting_logout;
	/**
	 * Set once login state changes here and never reset, so a logout followed by a new login still
	 * reports a change.
	 */
	private boolean loginChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		((TextView) findViewById(R.id.title)).setText("设置");
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		// 个人资料：未登录时先登录，登录后LoginActivity打开个人资料
		findViewById(R.id.setting_userinfo_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty login marker means no user is logged in; request code 1 lets
				// onActivityResult recognise the return from login.
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
					intent.putExtra("from", "SettingActivity");
					startActivityForResult(intent, 1);
				} else {
					// On return, request code 2 only leads to the showLogout refresh; nothing else
					// from the profile screen is read.
					startActivityForResult(new Intent(SettingActivity.this, User_Info_Activity.class), 2);
				}
			}
		});

		// 允许使用移动网络下载："0"禁止，"1"允许
		CheckBox downloadCheck = (CheckBox) findViewById(R.id.setting_download_check);
		// Any stored value other than "1", including null, shows the switch off.
		downloadCheck.setChecked("1".equals(pu.getDownloadFlag()));
		downloadCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is written at once, so there is no separate save step.
				pu.setDownloadFlag(isChecked ? "1" : "0");
			}
		});

		// 接收推送通知
		CheckBox pushCheck = (CheckBox) findViewById(R.id.setting_push_check);
		pushCheck.setChecked(pu.getNotificationFlag());
		pushCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pu.setNotificationFlag(isChecked);
			}
		});

		setting_logout = (Button) findViewById(R.id.setting_logout);
		setting_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored user data is cleared before showLogout below re-reads the login state.
				pu.clearUserInfo();
				loginChanged = true;
				// 通知首页和课程页按未登录重新加载
				Intent intent = new Intent();
				intent.setAction("com.coder.CNCNC.activity.refreshdata");
				sendBroadcast(intent);
				showLogout();
				Toast.makeText(SettingActivity.this, "已退出登录", Toast.LENGTH_SHORT).show();
			}
		});
		// Sets the initial visibility; it needs setting_logout to be assigned above.
		showLogout();
	}

	private void showLogout() {
		setting_logout.setVisibility(TextUtils.isEmpty(pu.getIsLogin()) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 from LoginActivity counts as a successful login; any other result leaves
		// the flag unchanged.
		if (requestCode == 1 && resultCode == 2) {// 登录成功
			loginChanged = true;
		}
		// Runs on every return, so coming back from the profile screen also refreshes the button.
		showLogout();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void back() {
		// 2 when login state changed during this visit, otherwise 1.
		setResult(loginChanged ? 2 : 1);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through back() so the result code is set the same way as for the title-bar
		// arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
