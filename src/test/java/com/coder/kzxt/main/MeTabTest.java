/*
 * Drives the Me tab, the fifth page of the main screen, through a visitor's session and then a
 * teacher's. The visitor test clicks each row in ROWS and checks that it opens the login screen
 * with the matching FROM tag. It then logs in with logInOn and expects the screen at the same
 * index of SCREENS, clearing the stored user before the next row so each row again starts from a
 * visitor. The teacher test logs in first, so the same rows open their screens directly, and it
 * then follows a balance broadcast and a logout delivered as a settings result.
 */
package com.coder.kzxt.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.AboutusActivity;
import com.coder.kzxt.activity.AlreadySendNotificationActivity;
import com.coder.kzxt.activity.Download_Centre_Activity;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.My_Balance_Activity;
import com.coder.kzxt.activity.My_Class_Activity;
import com.coder.kzxt.activity.My_Collection_Activity;
import com.coder.kzxt.activity.My_Course_Activity;
import com.coder.kzxt.activity.My_Exam_Activity;
import com.coder.kzxt.activity.My_HomeWork_Activity;
import com.coder.kzxt.activity.My_Order_Activity;
import com.coder.kzxt.activity.My_Posters_Activity;
import com.coder.kzxt.activity.My_Question_Activity;
import com.coder.kzxt.activity.My_SendGambit_Activity;
import com.coder.kzxt.activity.My_Teaching_Activity;
import com.coder.kzxt.activity.SettingActivity;
import com.coder.kzxt.activity.SuggestActivity;
import com.coder.kzxt.activity.User_Info_Activity;
import com.coder.kzxt.utils.PublicUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Me tab (PersonCentreFragment): the profile header, the balance and every row. */
public class MeTabTest extends MainTestBase {

	/**
	 * The Me tab fragment's view, set by each test from openTab(4); later asserts read the
	 * refreshed header through it after results and broadcasts reach the tab.
	 */
	private View me;

	/** The rows that need a login, the "from" each gives the login screen, and the screen it then opens. */
	private static final int[] ROWS = { R.id.sliding_my_course_layout, R.id.sliding_my_questions_layout,
			R.id.sliding_my_class_layout, R.id.sliding_my_posters_layout, R.id.sliding_my_gambit_layout,
			R.id.sliding_my_order_layout, R.id.sliding_my_exam_layout, R.id.sliding_my_practice_layout,
			R.id.sliding_my_collection_layout, R.id.sliding_my_down_layout };
	/**
	 * Parallel to ROWS and SCREENS: index i of all three arrays belongs to the same row, so they
	 * must keep the same length and order, and a new row must be added at the same index in each.
	 */
	private static final String[] FROM = { "my_course_activity", "my_question_activity", "myclassAcitvity",
			"mypostersactivity", "mysendgambitactivity", "myorderactivity", "myExamActivity", "myHomeWorkActivity",
			"mysendcollectionactivity", "downloadManagerActvity" };
	private static final Class<?>[] SCREENS = { My_Course_Activity.class, My_Question_Activity.class,
			My_Class_Activity.class, My_Posters_Activity.class, My_SendGambit_Activity.class, My_Order_Activity.class,
			My_Exam_Activity.class, My_HomeWork_Activity.class, My_Collection_Activity.class,
			Download_Centre_Activity.class };

	/** Logs in as the student on the login screen the app opened, and waits for it to close. */
	private static LoginActivity logInOn(Intent opened) {
		// Building from the intent the app started hands the login screen its "from" extra, and
		// the tests show that this extra decides which screen opens once the login succeeds.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
		((EditText) login.findViewById(R.id.et_login_email)).setText(STUDENT);
		((EditText) login.findViewById(R.id.et_login_password)).setText(STUDENT_PASSWORD);
		login.findViewById(R.id.btn_login_submit).performClick();
		// The login answer comes back later, and isFinishing turns true once the screen closes
		// itself after a successful login, so the caller can then read its result code and the
		// screen it started.
		waitUntil("logged in", new Condition() {
			@Override
			public boolean holds() {
				return login.isFinishing();
			}
		});
		return login;
	}

	@Test
	public void aVisitorLogsInFromEachRowAndGoesOnToItsScreen() {
		// Used to wipe the stored user after each row's login, which returns the rows to their
		// visitor behaviour.
		PublicUtils pu = new PublicUtils(RuntimeEnvironment.getApplication());
		me = openTab(4).getView();
		// As a visitor, the header shows the login prompt instead of the profile, and the
		// teacher-only rows are hidden.
		assertEquals(View.VISIBLE, me.findViewById(R.id.user_img_loginregistion).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.user_img_layout).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.sliding_my_teaching_layout).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.sliding_my_notification_layout).getVisibility());
		assertTrue(text(me, R.id.sliding_twocode_downloadTextView).startsWith("当前版本号："));
		// These three rows need no login, so a visitor's click opens them straight away.
		click(me.findViewById(R.id.sliding_my_feedback_layout), SuggestActivity.class);
		click(me.findViewById(R.id.sliding_my_about_layout), AboutusActivity.class);
		click(me.findViewById(R.id.sliding_my_set_layout), SettingActivity.class);

		for (int i = 0; i < ROWS.length; i++) {
			// click asserts that the login screen opened, and the intent it returns carries the
			// row's FROM tag.
			Intent login = click(me.findViewById(ROWS[i]), LoginActivity.class);
			assertEquals(FROM[i], login.getStringExtra("from"));
			LoginActivity done = logInOn(login);
			assertEquals(2, shadowOf(done).getResultCode());
			// opened reads the application's queue of started screens, which here holds the screen
			// started after the login closed.
			Intent next = opened(SCREENS[i]);
			// Only the gambit screen has its extras checked: an empty userId and "MainFragment" as
			// its source.
			if (SCREENS[i] == My_SendGambit_Activity.class) {
				assertEquals("", next.getStringExtra("userId"));
				assertEquals("MainFragment", next.getStringExtra("from"));
			}
			// Without this, the next row would find a logged-in user and skip the login screen
			// that its assert expects.
			pu.clearUserInfo();
		}

		// logging in from the header: back on the tab, which now shows the user
		Intent login = click(me.findViewById(R.id.me_my_loginId), LoginActivity.class);
		assertEquals("mainActivity", login.getStringExtra("from"));
		logInOn(login);
		// The login's result code 2 is delivered to the main screen by hand, and this is what
		// makes the tab reload and show the user; the asserts below depend on it.
		shadowOf(main).receiveResult(login, 2, null);
		assertEquals(View.VISIBLE, me.findViewById(R.id.user_img_layout).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.user_img_loginregistion).getVisibility());
		assertEquals("李同学", text(me, R.id.user_img_name));
		assertEquals("余额 ¥ 0.00", text(me, R.id.user_balance_text));
	}

	@Test
	public void aTeacherOpensEveryRowDirectlyAndSeesHisBalanceUntilHeLogsOut() {
		// A teacher is stored as the logged-in user before the tab is built, so the tab opens on
		// the profile and shows the teacher rows.
		PublicUtils pu = logInTeacher();
		me = openTab(4).getView();
		assertEquals("王老师", text(me, R.id.user_img_name));
		// a teacher's own rows
		click(me.findViewById(R.id.sliding_my_teaching_layout), My_Teaching_Activity.class);
		click(me.findViewById(R.id.sliding_my_notification_layout), AlreadySendNotificationActivity.class);
		// Once logged in, each of the same rows opens its own screen with no login in between.
		for (int i = 0; i < ROWS.length; i++) {
			click(me.findViewById(ROWS[i]), SCREENS[i]);
		}
		click(me.findViewById(R.id.user_img_picture), User_Info_Activity.class);
		assertEquals("PersonCentre", click(me.findViewById(R.id.user_balance), My_Balance_Activity.class)
				.getStringExtra("from"));
		// the balance screen tells the tab the new balance
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("android.intent.action.CNCNC_MY_BALANCE").putExtra("myBalance", "12.50"));
		// settle lets the tab's receiver handle the broadcast before the text is read; the amount
		// is then both shown with its prefix and saved as the stored balance.
		settle();
		assertEquals("余额 ¥ 12.50", text(me, R.id.user_balance_text));
		assertEquals("12.50", pu.getBalance());

		// logged out in the settings: the tab shows the visitor again
		Intent settings = click(me.findViewById(R.id.sliding_my_set_layout), SettingActivity.class);
		// The user is cleared here, as a logout in the settings would do, before the settings
		// result reaches the main screen.
		pu.clearUserInfo();
		// Result 2 from the settings makes the tab rebuild its header from the now empty user
		// info.
		shadowOf(main).receiveResult(settings, 2, null);
		settle();
		assertEquals(View.VISIBLE, me.findViewById(R.id.user_img_loginregistion).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.sliding_my_teaching_layout).getVisibility());
	}
}
