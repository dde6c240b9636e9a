/*
 * Drives the class detail screen as a student and then as a teacher. Class 1 is opened as a
 * member, and a member's profile is followed to the topics that member started. For class 2 the
 * student asks to join, the teacher approves from the apply list, and the member count goes up on
 * return. It relies on ClassesTestBase to follow started screens, to wait for texts, toasts and
 * rows, and to read the Store's classMembers table through member(classId, uid).
 */
package com.coder.kzxt.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.ApplyListActivity;
import com.coder.kzxt.activity.Class_Gambit_Activity;
import com.coder.kzxt.activity.Class_Particulars_Activity;
import com.coder.kzxt.activity.Members_Of_ClassInfo_Activity;
import com.coder.kzxt.activity.My_SendGambit_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A class's page (as the class lists open it), a member's profile and topics, and asking to join. */
public class ClassPageTest extends ClassesTestBase {

	/**
	 * Starts the screen with the two extras the class lists send; myClassState is "1" in every
	 * call here, so only classId varies.
	 */
	static Class_Particulars_Activity open(String classId) {
		return Robolectric.buildActivity(Class_Particulars_Activity.class,
				new Intent().putExtra("classId", classId).putExtra("myClassState", "1")).setup().get();
	}

	@Test
	public void aMemberSeesTheClassItsTopicsAndItsMembers() {
		logInStudent();
		Class_Particulars_Activity page = open("1");
		View root = page.getWindow().getDecorView();
		waitText(root, R.id.class_name_text, "软件工程1班");
		assertEquals("创建者：王老师", text(root, R.id.class_create_tx));
		assertEquals("2人", text(root, R.id.class_numm_tx));
		assertEquals("软件工程专业2023级1班", text(root, R.id.notice_particulars));
		assertEquals(2, ((ViewPager) page.findViewById(R.id.class_topics_pager)).getAdapter().getCount());
		// For the logged-in student in class 1 the apply list, the settings entry and the join
		// button are all hidden.
		assertFalse(page.findViewById(R.id.class_apply_tx).isShown());
		assertFalse(page.findViewById(R.id.class_setting_tx).isShown());
		assertFalse(page.findViewById(R.id.add_class_button).isShown());

		page.findViewById(R.id.class_topics_tx).performClick();
		Intent topics = shadowOf(page).getNextStartedActivity();
		assertEquals(Class_Gambit_Activity.class.getName(), topics.getComponent().getClassName());
		assertEquals("1", topics.getStringExtra("classId"));

		// a member's profile, and from it the topics he started
		GridView members = (GridView) page.findViewById(R.id.class_member_grid);
		assertEquals(2, members.getAdapter().getCount());
		// The row is built straight from the grid's adapter at position 0, and that same view is
		// passed to performItemClick, so the listener gets a row whose texts were just checked.
		View teacher = members.getAdapter().getView(0, null, members);
		assertEquals("王老师", text(teacher, R.id.menumber_name));
		assertTrue(teacher.findViewById(R.id.menumber_stauts_img).getVisibility() == View.VISIBLE);
		members.performItemClick(teacher, 0, 0);
		// follow checks the started screen's class and builds it from that very intent, so the
		// profile receives the extras exactly as the grid sent them.
		Members_Of_ClassInfo_Activity profile = follow(page, Members_Of_ClassInfo_Activity.class);
		View profileRoot = profile.getWindow().getDecorView();
		waitText(profileRoot, R.id.membersInfo_user_name, "王老师");
		assertEquals("传道授业解惑", text(profileRoot, R.id.membersInfo_signature_content));
		profile.findViewById(R.id.membersInfo_ask_layout).performClick();
		My_SendGambit_Activity theirs = follow(profile, My_SendGambit_Activity.class);
		assertEquals("王老师的话题", text(theirs.getWindow().getDecorView(), R.id.title));
		// The profile user's topics list must come to hold one row.
		waitRows((android.widget.AdapterView<?>) theirs.findViewById(R.id.my_listview), 1);
	}

	@Test
	public void askToJoinThenTheCreatorAgrees() {
		logInStudent();
		Class_Particulars_Activity page = open("3");
		final Button join = (Button) page.findViewById(R.id.add_class_button);
		// Class 3 is opened only to check that its join button shows the refusing text and is
		// disabled; page is then reused for class 2.
		waitText(page.getWindow().getDecorView(), R.id.add_class_button, "禁止加入");
		assertFalse(join.isEnabled());

		page = open("2");
		final Button ask = (Button) page.findViewById(R.id.add_class_button);
		waitText(page.getWindow().getDecorView(), R.id.add_class_button, "申请加入");
		assertFalse(page.findViewById(R.id.class_topics_layout).isShown());
		ask.performClick();
		waitToast("申请已提交，请等待班主任审核");
		waitText(page.getWindow().getDecorView(), R.id.add_class_button, "等待审核");
		assertFalse(ask.isEnabled());
		// Asking only records a request: classMembers still has no row for class 2 and uid 1 until
		// the creator agrees.
		assertFalse(member("2", "1"));

		// Clears the student's login before logging in as the teacher, so the same Store now
		// answers for the class creator.
		switchTo(TEACHER, TEACHER_PASSWORD, true);
		page = open("2");
		// Before the approval, class 2 shows one member.
		waitText(page.getWindow().getDecorView(), R.id.class_numm_tx, "1人");
		assertFalse(page.findViewById(R.id.add_class_button).isShown());
		page.findViewById(R.id.class_apply_tx).performClick();
		ApplyListActivity applies = follow(page, ApplyListActivity.class);
		final android.widget.AdapterView<?> waiting = (android.widget.AdapterView<?>) applies.findViewById(R.id.my_listview);
		waitRows(waiting, 1);
		assertEquals("申请人:李同学", text(row(waiting, 0), R.id.include_toaudit_toplayout2_aduitprofessional));
		row(waiting, 0).findViewById(R.id.include_toaudit_buttonagree).performClick();
		waitToast("操作成功");
		assertTrue(member("2", "1"));
		// After the approval the request leaves the waiting list, which is polled until it has
		// zero rows.
		waitRows(waiting, 0);

		// back on the class page, which reads the class again
		applies.findViewById(R.id.leftImage).performClick();
		// The back tap ends the apply list with a result, but Robolectric does not deliver it by
		// itself. The test hands the page its pending for-result intent and the list's result
		// code, and the page then reloads the class and shows two members.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
				shadowOf(applies).getResultCode(), null);
		waitText(page.getWindow().getDecorView(), R.id.class_numm_tx, "2人");
	}
}
