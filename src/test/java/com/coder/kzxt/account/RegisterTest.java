/*
 * Registers new users by phone and by e-mail. Each test requests a code, types it with a name and
 * a password twice, submits, and waits for the class choice screen to be started. It then checks
 * the new users row, and assertLoggedInAs compares the saved uid and token with that row, so
 * registering must also log the user in. The refusal test expects no code for a taken number, a
 * field error for unequal passwords and a toast for a wrong code, and that no user is created and
 * no uid saved.
 */
package com.coder.kzxt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.AllClassActivity;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.RegisterEmailActivity;
import com.coder.kzxt.activity.RegisterItem;
import com.coder.kzxt.activity.RegisterPhoneActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.Store;

/** Registering by phone (RegisterPhoneActivity) and by e-mail (RegisterEmailActivity). */
public class RegisterTest extends AccountTestBase {

	/** Waits until the screen, registered, opens the class choice (AllClassActivity). */
	static void waitClassChoice(final Activity screen) {
		waitUntil("class choice after registering", new Condition() {
			@Override
			public boolean holds() {
				// Peeking leaves the intent queued, so the condition can be polled many times;
				// null means nothing has been started yet.
				Intent next = shadowOf(screen).peekNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(AllClassActivity.class.getName());
			}
		});
	}

	static void assertLoggedInAs(JsonObject user) {
		// A new PublicUtils over the application is read, as in logIn, so no screen's own instance
		// is needed.
		PublicUtils pu = new PublicUtils(RuntimeEnvironment.getApplication());
		assertEquals(user.get("uid").getAsInt(), pu.getUid());
		assertEquals(user.get("oauth_token").getAsString(), pu.getOauth_token());
	}

	@Test
	public void registersByPhone() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.rightText);
		RegisterPhoneActivity reg = follow(login, RegisterPhoneActivity.class);
		tap(reg, R.id.tv_register_agree_item);
		RegisterItem agreement = follow(reg, RegisterItem.class);
		// Only the URL handed to the agreement page's WebView is checked, here a page among the
		// app's assets.
		assertEquals("file:///android_asset/agree_item.html",
				shadowOf((WebView) agreement.findViewById(R.id.wb_register_item_content)).getLastLoadedUrl());

		type(reg, R.id.register_getphonetext_inputphonenumber, "13900000003");
		tap(reg, R.id.register_getphonetext_button);
		type(reg, R.id.register_getphonetextnumber_inputnumber,
				waitCode(reg, R.id.register_getphonetext_button, "13900000003"));
		type(reg, R.id.register_getphoneperson_inputname, "赵同学");
		type(reg, R.id.register_getphonepassword_inputpassword, "zhao123");
		type(reg, R.id.register_again_getphonepassword_inputpassword, "zhao123");
		tap(reg, R.id.btn_register_submit);
		waitClassChoice(reg);

		JsonObject user = Store.find("users", "mobile", "13900000003");
		assertEquals("赵同学", user.get("nickname").getAsString());
		assertEquals("zhao123", user.get("password").getAsString());
		// A registration from this screen creates a type 1 user, the same type as the seeded
		// student.
		assertEquals(1, user.get("type").getAsInt());
		assertLoggedInAs(user);
		// the class choice done, registering closes with result 2
		shadowOf(reg).receiveResult(new Intent(reg, AllClassActivity.class), 1, null);
		assertTrue(reg.isFinishing());
		assertEquals(2, shadowOf(reg).getResultCode());
	}

	@Test
	public void registersByEmail() {
		RegisterPhoneActivity phone = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		tap(phone, R.id.rightText);
		// The phone registration screen's right text leads to registration by e-mail.
		RegisterEmailActivity reg = follow(phone, RegisterEmailActivity.class);
		type(reg, R.id.register_getemailtext_inputemailnumber, "zhou@example.com");
		tap(reg, R.id.register_getemailtext_button);
		type(reg, R.id.register_getemailtextnumber_inputnumber,
				waitCode(reg, R.id.register_getemailtext_button, "zhou@example.com"));
		type(reg, R.id.register_getemailperson_inputname, "周同学");
		type(reg, R.id.register_getemailpassword_inputpassword, "zhou123");
		type(reg, R.id.register_again_getemailpassword_inputpassword, "zhou123");
		tap(reg, R.id.btn_register_submit);
		waitClassChoice(reg);

		JsonObject user = Store.find("users", "email", "zhou@example.com");
		assertEquals("周同学", user.get("nickname").getAsString());
		// The e-mail user's mobile is stored as an empty string rather than left out, since
		// getAsString on it must succeed.
		assertEquals("", user.get("mobile").getAsString());
		assertLoggedInAs(user);
		assertEquals("zhou@example.com", new PublicUtils(RuntimeEnvironment.getApplication()).getEmail());
	}

	@Test
	public void registrationRefusesTakenNumberUnequalPasswordsAndWrongCode() {
		RegisterPhoneActivity reg = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		type(reg, R.id.register_getphonetext_inputphonenumber, STUDENT);
		tap(reg, R.id.register_getphonetext_button);
		waitToast("获取失败：该号码已绑定");
		// The taken number is refused before any code is made, so none is recorded for STUDENT.
		assertNull(StandInServer.codeFor(STUDENT));

		type(reg, R.id.register_getphonetext_inputphonenumber, "13900000004");
		tap(reg, R.id.register_getphonetext_button);
		String code = waitCode(reg, R.id.register_getphonetext_button, "13900000004");
		// 222222 if the issued code is 111111, otherwise 111111, so the typed code can never
		// match.
		type(reg, R.id.register_getphonetextnumber_inputnumber, code.equals("111111") ? "222222" : "111111");
		type(reg, R.id.register_getphoneperson_inputname, "钱同学");
		type(reg, R.id.register_getphonepassword_inputpassword, "qian123");
		type(reg, R.id.register_again_getphonepassword_inputpassword, "qian124");
		tap(reg, R.id.btn_register_submit);
		// The mismatch is checked with no wait, as an error on the repeat field, so the screen
		// itself catches it.
		assertEquals("两次密码不一致,请再次确认",
				((EditText) reg.findViewById(R.id.register_again_getphonepassword_inputpassword)).getError().toString());

		type(reg, R.id.register_again_getphonepassword_inputpassword, "qian123");
		tap(reg, R.id.btn_register_submit);
		waitToast("注册失败：验证码错误");
		// The refused registration leaves no user with that number and no saved uid.
		assertNull(Store.find("users", "mobile", "13900000004"));
		assertEquals(0, new PublicUtils(RuntimeEnvironment.getApplication()).getUid());
	}
}
