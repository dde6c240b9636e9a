/*
 * Shows the signed-in user's profile as read from PublicUtils: avatar, name, sex, motto, and the
 * bound phone and email. Tapping the phone or email row opens the matching change screen for a
 * result. When such a screen returns result code 2, the two account rows are read again from
 * PublicUtils. Leaving by the back arrow or the back key sets result 1 for the caller.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人资料：登录用户的头像、昵称、性别、签名、手机号和邮箱，手机号和邮箱可修改
 */
public class User_Info_Activity extends Activity {
	private PublicUtils pu;
	private TextView userinfo_phone, userinfo_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		UILApplication.getInstance().addActivity(this);
		// Every value on this screen comes from this PublicUtils instance, read at creation; only
		// phone and email are read again later.
		pu = new PublicUtils(this);
		((TextView) findViewById(R.id.title)).setText("个人资料");
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(1);
				finish();
			}
		});
		ImageLoader.getInstance().displayImage(pu.getUface(),
				(ImageView) findViewById(R.id.iv_setting_user_photo));
		((TextView) findViewById(R.id.userinfo_name)).setText(pu.getUname());
		// 登录接口返回male/female
		String sex = pu.getSex();
		((TextView) findViewById(R.id.userinfo_sex)).setText("male".equals(sex) ? "男" : "female".equals(sex) ? "女" : sex);
		((TextView) findViewById(R.id.userinfo_motto)).setText(pu.getMotto());
		userinfo_phone = (TextView) findViewById(R.id.userinfo_phone);
		userinfo_email = (TextView) findViewById(R.id.userinfo_email);
		// Filled here once at start and again by onActivityResult.
		showAccount();

		findViewById(R.id.userinfo_phone_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(User_Info_Activity.this, ChangePhoneNumberActivity.class), 1);
			}
		});
		findViewById(R.id.userinfo_email_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(User_Info_Activity.this, ChangeEmailActivity.class), 2);
			}
		});
	}

	/**
	 * Reads phone and email fresh from PublicUtils on each call; an empty or null value shows the
	 * unbound label instead.
	 */
	private void showAccount() {
		userinfo_phone.setText(TextUtils.isEmpty(pu.getPhone()) ? "未绑定" : pu.getPhone());
		userinfo_email.setText(TextUtils.isEmpty(pu.getEmail()) ? "未绑定" : pu.getEmail());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 修改手机号、邮箱的界面返回2，新号码已存入PublicUtils
		if (resultCode == 2) {
			// The request code is not checked, so either change screen returning 2 refreshes both
			// rows.
			showAccount();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so that result 1 is set before finishing, the same as with the
		// back arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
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
