/*
 * Covers both login screens. Password login is checked through logInStudent and the values saved
 * in PublicUtils. Failed logins are checked through the dialog that appears, which waitDialog
 * finds by a view id that only that dialog holds. The dynamic-password flow requests a code on
 * LoginDynamicActivity and submits it, then expects that screen to finish with result 3 and the
 * teacher's session to be saved. For an unknown account or a wrong code, it expects uid to stay 0.
 */
package com.coder.kzxt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.LoginDynamicActivity;
import com.coder.kzxt.activity.NewForgotPassword_Activity;
import com.coder.kzxt.utils.PublicUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

/** Logging in with a password (LoginActivity) and with a dynamic password (LoginDynamicActivity). */
public class LoginTest extends AccountTestBase {

	/** Waits for the dialog that holds this view. */
	static Dialog waitDialog(final int viewId) {
		waitUntil("dialog with view " + viewId, new Condition() {
			@Override
			public boolean holds() {
				// getLatestDialog is null before any dialog is shown, and an earlier dialog can
				// still be the latest one, as in the second half of the wrong-password test, so
				// visibility and the view id are both checked.
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(viewId) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void logsInWithPassword() {
		PublicUtils pu = logInStudent();
		assertEquals(1, pu.getUid());
		assertEquals("李同学", pu.getUname());
		assertEquals(STUDENT, pu.getAccount());
		assertEquals("student@example.com", pu.getEmail());
		assertEquals(1, pu.getUserType());
		// The saved token must equal the one stored for user "1", not merely be non-empty.
		assertEquals(Store.user("1").get("oauth_token").getAsString(), pu.getOauth_token());
		assertFalse(TextUtils.isEmpty(pu.getIsLogin()));
	}

	@Test
	public void wrongPasswordOrRoleShowsItsDialog() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_email, STUDENT);
		type(login, R.id.et_login_password, "wrong1");
		tap(login, R.id.btn_login_submit);
		// a wrong password: the dialog offers password recovery
		waitDialog(R.id.password_error_ensurebtn).findViewById(R.id.password_error_getpassword).performClick();
		// The recovery link is checked only through the intent it queued; the recovery screen
		// itself is never started.
		assertEquals(NewForgotPassword_Activity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// a student's account under the teacher role does not exist; teachers see the admin's line
		tap(login, R.id.my_teacher);
		// The account field still holds STUDENT from the first attempt, so only the password is
		// typed again.
		type(login, R.id.et_login_password, STUDENT_PASSWORD);
		tap(login, R.id.btn_login_submit);
		Dialog noAccount = waitDialog(R.id.account_no_ensurebtn);
		assertEquals(View.VISIBLE, noAccount.findViewById(R.id.account_no_phone).getVisibility());
		// A refused login must not save a uid, so a fresh PublicUtils still reads 0.
		assertEquals(0, new PublicUtils(RuntimeEnvironment.getApplication()).getUid());
		assertFalse(login.isFinishing());
	}

	@Test
	public void logsInWithDynamicPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.dynamic_password);
		LoginDynamicActivity dynamic = follow(login, LoginDynamicActivity.class);
		tap(dynamic, R.id.mydynamic_teacher);
		type(dynamic, R.id.et_logindynamic_email, TEACHER);
		tap(dynamic, R.id.getdynamicpassword_button);
		// waitCode returns only once the button counts down, so the code typed is the one issued
		// for TEACHER.
		type(dynamic, R.id.et_logindynamic_password, waitCode(dynamic, R.id.getdynamicpassword_button, TEACHER));
		tap(dynamic, R.id.btn_logindynamic_submit);
		waitFinished(dynamic);
		assertEquals(3, shadowOf(dynamic).getResultCode());
		PublicUtils pu = new PublicUtils(RuntimeEnvironment.getApplication());
		// The dynamic login must save the seeded teacher: uid 2 and user type 2, unlike the
		// student's 1 and 1.
		assertEquals(2, pu.getUid());
		assertEquals(2, pu.getUserType());
		assertEquals(Store.user("2").get("oauth_token").getAsString(), pu.getOauth_token());
		// the login screen takes result 3 as logged in and closes too
		shadowOf(login).receiveResult(new Intent(login, LoginDynamicActivity.class), 3, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void dynamicPasswordRefusesUnknownAccountAndWrongCode() {
		LoginDynamicActivity dynamic = Robolectric.buildActivity(LoginDynamicActivity.class).setup().get();
		type(dynamic, R.id.et_logindynamic_email, "13900000001");
		tap(dynamic, R.id.getdynamicpassword_button);
		// An account the backend does not know brings up the same no-account dialog that the
		// password screen uses.
		waitDialog(R.id.account_no_ensurebtn);

		type(dynamic, R.id.et_logindynamic_email, STUDENT);
		tap(dynamic, R.id.getdynamicpassword_button);
		String code = waitCode(dynamic, R.id.getdynamicpassword_button, STUDENT);
		// 222222 if the issued code is 111111, otherwise 111111, so the typed code never matches.
		type(dynamic, R.id.et_logindynamic_password, code.equals("111111") ? "222222" : "111111");
		tap(dynamic, R.id.btn_logindynamic_submit);
		waitToast("登录失败：密码错误");
		assertEquals(0, new PublicUtils(RuntimeEnvironment.getApplication()).getUid());
		// After the refusal the screen stays open, so the user can try again.
		assertFalse(dynamic.isFinishing());
	}
}
