/*
 * Drives the teacher's sign-in screens under Robolectric against the in-memory Store tables. It
 * opens a sign-in from the manage screen, marks students by hand and follows the history into one
 * session's details. It then cancels a record and deletes a sign-in from the records screen. The
 * static helpers read a list the way the screen draws it: rows() builds each row from the adapter
 * and keeps only texts that are visible up to the row, and waitForRows and row() rely on that.
 * records() reads the Store table under the Store class lock before counting.
 */
package com.coder.kzxt.teaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.activity.SignDetailTeacherActivity;
import com.coder.kzxt.activity.SignDetail_Activity;
import com.coder.kzxt.activity.SignHistoryTeacherActivity;
import com.coder.kzxt.activity.SignManageActivity;
import com.coder.kzxt.activity.SignRecord_Activity;
import com.coder.kzxt.activity.SignRelateOperation_Activity;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** The teacher's sign-in of a class: opening it, marking students, the records and their details. */
public class SignInTeacherTest extends JobTestBase {

	/** The texts of a list's rows in the given view (rows without it, such as headers, left out). */
	static String rows(AbsListView list, int textId) {
		StringBuilder sb = new StringBuilder();
		Adapter adapter = list.getAdapter();
		// The null check on the adapter lets a polling wait read a list whose adapter is not set
		// yet: it yields an empty string instead of throwing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// With no convertView, getView builds a fresh row, so the text is what the adapter
			// would show at position i; when the list wraps its adapter with headers, those rows
			// are visited too.
			View row = adapter.getView(i, null, list);
			View text = row.findViewById(textId);
			// Rows without textId, and texts hidden anywhere between text and row, are skipped;
			// each kept text ends in '|', so two rows read "A|B|" and an empty list reads "".
			if (text != null && shown(text, row)) {
				sb.append(((TextView) text).getText()).append('|');
			}
		}
		return sb.toString();
	}

	/** Whether the view and its parents up to the row are visible. */
	static boolean shown(View view, View row) {
		// Climbs from the view through its parents until it meets the row, so the view must lie
		// inside the row; when view is the row itself, the loop does not run.
		for (View v = view; v != row; v = (View) v.getParent()) {
			if (v.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		// The row is checked last because the loop stops before reaching it.
		return row.getVisibility() == View.VISIBLE;
	}

	/**
	 * Polls until the joined visible texts equal expected exactly, so both the order and the
	 * number of rows must match.
	 */
	static void waitForRows(final AbsListView list, final int textId, final String expected) {
		waitUntil("rows " + expected, new Condition() {
			@Override
			public boolean holds() {
				return rows(list, textId).equals(expected);
			}
		});
	}

	/** The row (of the adapter, with its listeners) whose view textId shows text. */
	public static View row(AbsListView list, int textId, String text) {
		// Takes the first row whose visible text starts with text; for example "已签到 1" matches the
		// label "已签到 1 " with its trailing space, and with two such rows the upper one wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View v = row.findViewById(textId);
			if (v != null && shown(v, row) && ((TextView) v).getText().toString().startsWith(text)) {
				return row;
			}
		}
		// A missing row fails the test here instead of returning null to the caller.
		throw new AssertionError("no row " + text);
	}

	/**
	 * Selects entry index in the latest dialog's list, passing index as both the position and the
	 * id.
	 */
	static void chooseInDialog(int index) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
	}

	/**
	 * Presses rightBtn in whichever dialog opened last, so it must be called right after the click
	 * that opens the confirmation.
	 */
	static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
	}

	/**
	 * Counts the records of one sign-in over every uid, comparing ids as strings so number and
	 * text ids in Store match.
	 */
	static int records(String signInId) {
		int n = 0;
		synchronized (Store.class) {
			for (JsonObject r : Store.table("signInRecords")) {
				n += r.get("signInId").getAsString().equals(signInId) ? 1 : 0;
			}
		}
		return n;
	}

	static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** SignManageActivity for class 1 of course 1, with the bean the home page's class row builds. */
	static SignManageActivity manageScreen() {
		// signInNumber 2 marks sign-in 2 as the latest; the test later expects the sign-in it
		// opens to carry number 3.
		CourseClassBean bean = new CourseClassBean();
		bean.setCourseId(1);
		bean.setPublicCourse("0");
		bean.setId(1);
		bean.setSignInNumber("2");
		return Robolectric.buildActivity(SignManageActivity.class, intent(SignManageActivity.class).putExtra("bean", bean))
				.setup().get();
	}

	/**
	 * One screen session carries the whole flow, because each step uses the state the one before
	 * left: sign-in 3 must exist before anyone is marked, and the history counts include that
	 * mark.
	 */
	@Test
	public void teacherOpensASignInAndMarksAStudent() {
		logInTeacher();
		final SignManageActivity screen = manageScreen();
		ListView card = (ListView) screen.findViewById(R.id.class_listview);
		ListView students = (ListView) screen.findViewById(R.id.student_listview);
		// the latest sign-in (number 2): 李同学 not signed in, 张同学 signed in
		waitForRows(students, R.id.isSign, "标记已签到|取消签到|");
		assertEquals("软件1班|", rows(card, R.id.className1));
		assertEquals("王老师|", rows(card, R.id.schoolName1));
		assertEquals("开始签到", ((TextView) screen.findViewById(R.id.random_textview)).getText().toString());

		// 100 m needs the teacher's location, which fails here: refused
		screen.findViewById(R.id.position_scope).performClick();
		// A limited range needs the teacher's location, which is unavailable here, so the screen
		// must refuse and no sign-in number 3 may appear in Store.
		chooseInDialog(1);
		screen.findViewById(R.id.random_textview).performClick();
		waitUntil("refused", new Condition() {
			@Override
			public boolean holds() {
				return "定位失败，请把签到范围设为不限".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
			}
		});
		assertNull(Store.find("signIns", "number", "3"));

		// any distance, 10 minutes: sign-in 3 opens, counting down, with nobody signed in yet
		screen.findViewById(R.id.position_scope).performClick();
		// Entry 4 of the range dialog gives any distance (label and scope 0 confirm it); entry 3
		// of the time dialog gives 10 minutes, checked below as etm minus stm equal to 600
		// seconds.
		chooseInDialog(4);
		assertEquals("范围: 不限", ((TextView) screen.findViewById(R.id.position_scope)).getText().toString());
		screen.findViewById(R.id.sign_time).performClick();
		chooseInDialog(3);
		screen.findViewById(R.id.random_textview).performClick();
		// Both rows offering to mark show the list now follows the new sign-in, where nobody has
		// signed in.
		waitForRows(students, R.id.isSign, "标记已签到|标记已签到|");
		JsonObject opened = Store.find("signIns", "number", "3");
		assertEquals(600, opened.get("etm").getAsLong() - opened.get("stm").getAsLong());
		assertEquals(0, opened.get("scope").getAsInt());
		waitUntil("the count-down", new Condition() {
			@Override
			public boolean holds() {
				// The count-down may already have ticked, so any 09:xx passes as well as 10:00.
				return ((TextView) screen.findViewById(R.id.random_textview)).getText().toString().matches("(10:00|09:\\d\\d)");
			}
		});
		// Opening a sign-in leaves result code 1000 on the screen for the screen that started it.
		assertEquals(1000, shadowOf(screen).getResultCode());

		// the teacher marks 张同学 signed in by hand; the row then offers to cancel it
		row(students, R.id.student_name, "张同学").findViewById(R.id.isSign).performClick();
		// The wait polls Store because the record comes from the request sent after the
		// confirmation, not from the click itself.
		confirmDialog();
		final String id = opened.get("id").getAsString();
		waitUntil("marked", new Condition() {
			@Override
			public boolean holds() {
				return records(id) == 1;
			}
		});
		waitForRows(students, R.id.isSign, "标记已签到|取消签到|");

		// the class's sign-ins, the latest first; the details of one: marking 李同学 there too
		screen.findViewById(R.id.rightText).performClick();
		Activity history = Robolectric.buildActivity(SignHistoryTeacherActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		ListView sessions = (ListView) history.findViewById(R.id.course_listview);
		// Latest first: sign-ins 3 and 2 have one signed in each, sign-in 1 has two; row() below
		// therefore picks sign-in 3.
		waitForRows(sessions, R.id.singn_number, "已签到 1 |已签到 1 |已签到 2 |");
		row(sessions, R.id.singn_number, "已签到 1").performClick();
		Activity detail = Robolectric.buildActivity(SignDetailTeacherActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		ListView members = (ListView) detail.findViewById(R.id.course_listview);
		waitForRows(members, R.id.isSign, "未签到|已签到|");
		// In the details screen a long press, then a confirmation, marks the student; the count
		// for sign-in 3 goes from 1 to 2.
		row(members, R.id.student_name, "李同学").performLongClick();
		confirmDialog();
		waitForRows(members, R.id.isSign, "已签到|已签到|");
		assertEquals(2, records(id));
		assertNoTokenSentInClear("getSignInList", "getCourseClass", "getSignInTime");
	}

	@Test
	public void recordsShowTheClassSignInsTheirDetailsAndDeleteOne() {
		logInTeacher();
		Intent intent = intent(SignRecord_Activity.class).putExtra("courseId", "1").putExtra("classId", "1")
				.putExtra("publicCourse", "0");
		Activity record = Robolectric.buildActivity(SignRecord_Activity.class, intent).setup().get();
		// The list sits inside a PullToRefreshListView, so rows are read from its refreshable
		// view.
		ListView days = ((PullToRefreshListView) record.findViewById(R.id.pullListView)).getRefreshableView();
		// two days with one sign-in each (2 members; 1 and 2 signed in), on average 2 of 2
		waitForRows(days, R.id.signRecord_sign, "1|2|");
		assertEquals("总次数   2", ((TextView) record.findViewById(R.id.signRecod_totalNum)).getText().toString());
		assertEquals("2|2|", rows(days, R.id.signRecord_totalNum));

		// the first sign-in's details: 李同学 and 张同学 signed in; the teacher cancels 张同学
		row(days, R.id.signRecord_sign, "2").findViewById(R.id.signRecord_numLay).performClick();
		SignDetail_Activity detail = Robolectric.buildActivity(SignDetail_Activity.class,
				shadowOf(record).getNextStartedActivity()).setup().get();
		ListView members = ((PullToRefreshListView) detail.findViewById(R.id.pullListView)).getRefreshableView();
		waitForRows(members, R.id.signDetails_time, "李同学|张同学|");
		// Clicking the type view cancels that student's sign-in with no confirmation step; the row
		// then leaves the list and sign-in 1 keeps one record.
		row(members, R.id.signDetails_time, "张同学").findViewById(R.id.signDetails_type).performClick();
		waitForRows(members, R.id.signDetails_time, "李同学|");
		assertEquals(1, records("1"));

		// what happened in it: opened, two sign-ins, the teacher's change
		detail.findViewById(R.id.rightText).performClick();
		Activity log = Robolectric.buildActivity(SignRelateOperation_Activity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// The operation log lists the events oldest first, ending with the cancel just made.
		waitForRows(((PullToRefreshListView) log.findViewById(R.id.pullListView)).getRefreshableView(), R.id.mycollection_content,
				"王老师 开启了签到|李同学 签到成功|张同学 签到成功|王老师 取消了 张同学 的签到|");

		// a long press deletes the latest sign-in
		row(days, R.id.signRecord_sign, "1").findViewById(R.id.signRecord_numLay).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRows(days, R.id.signRecord_sign, "1|");
		assertNull(Store.find("signIns", "id", "2"));
		assertEquals(0, records("2"));
		assertNoTokenSentInClear("getOperationDetaiListInTeacher", "getSignRecordListInTeacher");
	}
}
