/*
 * Walks password recovery through both pages of the recovery screen's pager. For phone and for
 * e-mail, each test requests a code, types it with a new password twice and submits, then expects
 * the screen to finish and the users table to hold the new password. A third test expects refusals
 * for an unregistered number and for a wrong code, which leave the password and the screen
 * unchanged. The page helper returns the fragment view that holds a given field, because both
 * pages reuse btn_register_submit and a lookup on the whole activity could land on the wrong one.
 */
package com.coder.kzxt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.NewForgotPassword_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;
import standin.Store;

/** Recovering a password by phone or e-mail (NewForgotPassword_Activity and its two pages). */
public class ForgotPasswordTest extends AccountTestBase {

	/** The pager's page (a fragment's view) that holds this view; both pages have a btn_register_submit. */
	static View page(NewForgotPassword_Activity screen, int id) {
		// The pages are fragment views attached by the pager, so running the looper first gives
		// them the chance to be attached before the children are searched.
		settle();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.apply_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(id) != null) {
				return pager.getChildAt(i);
			}
		}
		// Throwing an assertion turns a missing page into a test failure here, instead of a null
		// dereference later.
		throw new AssertionError("no page holds view " + id);
	}

	/**
	 * Same as the screen-level type, but the lookup is scoped to one page, so an id resolves
	 * inside that page only.
	 */
	static void type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/** Asks for a code on the page; returns it once the button counts down. */
	static String code(View page, int field, int button, String account) {
		type(page, field, account);
		page.findViewById(button).performClick();
		// The button's own text turns into the countdown, so the wait watches the very button that
		// was tapped.
		final TextView b = (TextView) page.findViewById(button);
		waitUntil("code sent to " + account, new Condition() {
			@Override
			public boolean holds() {
				return b.getText().toString().endsWith("s后重新获取");
			}
		});
		// The code is read only after the countdown has started, by which point it has been issued
		// for that account.
		return StandInServer.codeFor(account);
	}

	static String password(String field, String value) {
		// Reads the password straight from the users row matched on mobile or email, so the check
		// does not depend on logging in.
		return Store.find("users", field, value).get("password").getAsString();
	}

	@Test
	public void recoversByPhone() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.forget_password);
		NewForgotPassword_Activity screen = follow(login, NewForgotPassword_Activity.class);
		View phone = page(screen, R.id.forgotpassword_getphonetext_inputphonenumber);
		type(phone, R.id.forgotpassword_getphonetextnumber_inputnumber, code(phone,
				R.id.forgotpassword_getphonetext_inputphonenumber, R.id.forgotpassword_getphonetext_button, STUDENT));
		type(phone, R.id.forgotpassword_getphonepassword_inputpassword, "renew123");
		type(phone, R.id.forgotpassword_again_getphonepassword_inputpassword, "renew123");
		phone.findViewById(R.id.btn_register_submit).performClick();
		waitFinished(screen);
		assertEquals("renew123", password("mobile", STUDENT));
		// Logging in with the new password shows that the change also works through the login
		// screen, not just in the stored row.
		logIn(STUDENT, "renew123", false);
	}

	@Test
	public void recoversByEmail() {
		NewForgotPassword_Activity screen = Robolectric.buildActivity(NewForgotPassword_Activity.class).setup().get();
		((ViewPager) screen.findViewById(R.id.apply_pager)).setCurrentItem(1);
		View email = page(screen, R.id.forgotpassword_getemailtext_inputemailnumber);
		type(email, R.id.forgotpassword_getemailtextnumber_inputnumber, code(email,
				R.id.forgotpassword_getemailtext_inputemailnumber, R.id.forgotpassword_getemailtext_button,
				"teacher@example.com"));
		type(email, R.id.forgotpassword_getemailpassword_inputpassword, "renew456");
		type(email, R.id.forgotpassword_again_getemailpassword_inputpassword, "renew456");
		email.findViewById(R.id.btn_register_submit).performClick();
		waitFinished(screen);
		assertEquals("renew456", password("email", "teacher@example.com"));
	}

	@Test
	public void recoveryRefusesUnknownNumberAndWrongCode() {
		NewForgotPassword_Activity screen = Robolectric.buildActivity(NewForgotPassword_Activity.class).setup().get();
		View phone = page(screen, R.id.forgotpassword_getphonetext_inputphonenumber);
		type(phone, R.id.forgotpassword_getphonetext_inputphonenumber, "13900000005");
		phone.findViewById(R.id.forgotpassword_getphonetext_button).performClick();
		waitToast("获取失败：该号码未注册");

		String code = code(phone, R.id.forgotpassword_getphonetext_inputphonenumber,
				R.id.forgotpassword_getphonetext_button, STUDENT);
		// Chooses a code that cannot match: if the issued code is 111111 the test types 222222,
		// otherwise it types 111111.
		type(phone, R.id.forgotpassword_getphonetextnumber_inputnumber, code.equals("111111") ? "222222" : "111111");
		type(phone, R.id.forgotpassword_getphonepassword_inputpassword, "renew789");
		type(phone, R.id.forgotpassword_again_getphonepassword_inputpassword, "renew789");
		phone.findViewById(R.id.btn_register_submit).performClick();
		waitToast("找回失败：验证码错误");
		// The failed submit must leave the seeded password in place and keep the screen open.
		assertEquals(STUDENT_PASSWORD, password("mobile", STUDENT));
		assertFalse(screen.isFinishing());
	}
}
