/*
 * Exercises the profile and account settings for a logged-in user. Changing the phone or the
 * e-mail goes from the profile row to the change screen, then a code request, code entry and
 * submit. Each of those tests checks the stored user row and that the profile shows the new value
 * once it receives result 2. Refusals for a number that is already bound and for a token the
 * backend rejects must leave the row unchanged. Logging out from settings and back in through the
 * profile row checks that settings shows its logout button again and returns result 2.
 */
package com.coder.kzxt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.ChangeEmailActivity;
import com.coder.kzxt.activity.ChangePhoneNumberActivity;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.SettingActivity;
import com.coder.kzxt.activity.User_Info_Activity;
import com.coder.kzxt.utils.PublicUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Store;

/** The profile (User_Info_Activity) and changing its phone/e-mail; settings and logging out. */
public class ProfileTest extends AccountTestBase {

	static String text(Activity screen, int id) {
		// Reads a TextView's current text as a String, for comparing the displayed profile fields.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void changesPhoneNumberFromProfile() {
		PublicUtils pu = logInStudent();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tap(setting, R.id.setting_userinfo_layout);
		// Logged in, settings opens the profile directly; logsOutAndBackInFromSettings covers the
		// logged-out path through LoginActivity.
		User_Info_Activity info = follow(setting, User_Info_Activity.class);
		assertEquals("李同学", text(info, R.id.userinfo_name));
		assertEquals("男", text(info, R.id.userinfo_sex));
		assertEquals(STUDENT, text(info, R.id.userinfo_phone));

		tap(info, R.id.userinfo_phone_layout);
		ChangePhoneNumberActivity change = follow(info, ChangePhoneNumberActivity.class);
		type(change, R.id.et_changePhoneNumber_getphonenumber, "13900000006");
		tap(change, R.id.tv_changePhoneNumber_getphonenumber_button);
		type(change, R.id.et_changePhoneNumber_refer,
				waitCode(change, R.id.tv_changePhoneNumber_getphonenumber_button, "13900000006"));
		tap(change, R.id.tv_changePhoneNumbe_referbutton);
		waitFinished(change);
		assertEquals(2, shadowOf(change).getResultCode());
		assertEquals("13900000006", Store.user("1").get("mobile").getAsString());
		// Both the backend row and the phone saved in PublicUtils must hold the new number.
		assertEquals("13900000006", pu.getPhone());
		// The profile gets the change screen's result only through this call, with the same code 2
		// the change screen finished with.
		shadowOf(info).receiveResult(new Intent(info, ChangePhoneNumberActivity.class), 2, null);
		assertEquals("13900000006", text(info, R.id.userinfo_phone));
	}

	@Test
	public void changesEmailFromProfile() {
		logInTeacher();
		User_Info_Activity info = Robolectric.buildActivity(User_Info_Activity.class).setup().get();
		assertEquals("teacher@example.com", text(info, R.id.userinfo_email));
		tap(info, R.id.userinfo_email_layout);
		ChangeEmailActivity change = follow(info, ChangeEmailActivity.class);
		type(change, R.id.et_changeEmailNumber_getEmailNumber, "wang@example.com");
		tap(change, R.id.tv_changeEmailNumber_getEmailNumber_button);
		type(change, R.id.et_changeEmailNumber_refer,
				waitCode(change, R.id.tv_changeEmailNumber_getEmailNumber_button, "wang@example.com"));
		// On the e-mail screen the submit button keeps the id tv_changePhoneNumbe_referbutton,
		// spelled as the layout has it.
		tap(change, R.id.tv_changePhoneNumbe_referbutton);
		waitFinished(change);
		assertEquals("wang@example.com", Store.user("2").get("email").getAsString());
		shadowOf(info).receiveResult(new Intent(info, ChangeEmailActivity.class), 2, null);
		assertEquals("wang@example.com", text(info, R.id.userinfo_email));
	}

	@Test
	public void changeRefusesTakenNumberAndExpiredLogin() {
		PublicUtils pu = logInStudent();
		ChangePhoneNumberActivity change = Robolectric.buildActivity(ChangePhoneNumberActivity.class).setup().get();
		type(change, R.id.et_changePhoneNumber_getphonenumber, TEACHER);
		tap(change, R.id.tv_changePhoneNumber_getphonenumber_button);
		// TEACHER's number already belongs to user 2, so the code request is refused with a toast.
		waitToast("获取失败：该号码已绑定");

		type(change, R.id.et_changePhoneNumber_getphonenumber, "13900000007");
		tap(change, R.id.tv_changePhoneNumber_getphonenumber_button);
		type(change, R.id.et_changePhoneNumber_refer,
				waitCode(change, R.id.tv_changePhoneNumber_getphonenumber_button, "13900000007"));
		// Replacing the saved token after the code has arrived means only the final submit carries
		// a token the backend rejects.
		pu.setOauth_token("expired");
		tap(change, R.id.tv_changePhoneNumbe_referbutton);
		waitToast("修改失败：请重新登录");
		// The refused change leaves user 1's mobile as the seeded STUDENT number.
		assertEquals(STUDENT, Store.user("1").get("mobile").getAsString());
		assertFalse(change.isFinishing());
	}

	@Test
	public void logsOutAndBackInFromSettings() {
		PublicUtils pu = logInStudent();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tap(setting, R.id.setting_logout);
		// Logging out is checked right after the tap, without waiting: uid is 0 and the login flag
		// is empty.
		assertEquals(0, pu.getUid());
		assertTrue(TextUtils.isEmpty(pu.getIsLogin()));
		assertEquals(View.GONE, setting.findViewById(R.id.setting_logout).getVisibility());

		// logged out, the profile row logs in first, and the login then opens the profile
		tap(setting, R.id.setting_userinfo_layout);
		LoginActivity login = follow(setting, LoginActivity.class);
		type(login, R.id.et_login_email, STUDENT);
		type(login, R.id.et_login_password, STUDENT_PASSWORD);
		tap(login, R.id.btn_login_submit);
		// The login screen closes itself on success and then starts the profile it was opened for,
		// which the follow below checks.
		waitFinished(login);
		assertEquals(1, pu.getUid());
		follow(login, User_Info_Activity.class);
		// Settings learns of the login only through this result, after which its logout button
		// must be visible again.
		shadowOf(setting).receiveResult(new Intent(setting, LoginActivity.class), 2, null);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_logout).getVisibility());
		tap(setting, R.id.leftImage);
		// The back image finishes settings with result 2 once the user is logged in again.
		assertEquals(2, shadowOf(setting).getResultCode());
	}
}
