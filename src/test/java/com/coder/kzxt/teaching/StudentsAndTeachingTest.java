/*
 * Drives the teacher's class-member screen and the "My teaching" screens under Robolectric,
 * reading lists through SignInTeacherTest's row helpers. Every change is checked twice: on the
 * screen, and in the enrolments Store keeps. The member test adds students through
 * AddStudentActivity and hands its result back with receiveResult. It then moves one student
 * through a spinner dialog and removes others, waiting each time for the list before reading
 * classOf. The teaching test reads each pager page through its fragment and inspects the intents
 * the screens start, without launching the course page.
 */
package com.coder.kzxt.teaching;

import static com.coder.kzxt.teaching.CourseTeachingTest.waitForToast;
import static com.coder.kzxt.teaching.SignInTeacherTest.confirmDialog;
import static com.coder.kzxt.teaching.SignInTeacherTest.intent;
import static com.coder.kzxt.teaching.SignInTeacherTest.row;
import static com.coder.kzxt.teaching.SignInTeacherTest.waitForRows;
import static com.coder.kzxt.views.OwnViewsTest.drag;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.activity.AddStudentActivity;
import com.coder.kzxt.activity.My_ResourcesTeaching_Activity;
import com.coder.kzxt.activity.My_Teaching_Activity;
import com.coder.kzxt.activity.StudentManageActivity;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.Store;

/** A class's students (list, add, move, remove) and the teacher's courses (My teaching). */
public class StudentsAndTeachingTest extends JobTestBase {

	/**
	 * Builds a class of course 1 as the course page passes it in the arrayList extra; only the id,
	 * course and name are set.
	 */
	static CourseClassBean otherClass(int id, String name) {
		CourseClassBean bean = new CourseClassBean();
		bean.setId(id);
		bean.setCourseId(1);
		bean.setClassName(name);
		return bean;
	}

	/**
	 * Returns the class of uid's first enrolment in course 1, or -1 when there is none; class 0 is
	 * the course's default class.
	 */
	static int classOf(String uid) {
		synchronized (Store.class) {
			for (com.google.gson.JsonObject e : Store.table("enrolments")) {
				if (e.get("uid").getAsString().equals(uid) && e.get("courseId").getAsInt() == 1) {
					return e.get("courseClassId").getAsInt();
				}
			}
		}
		return -1;
	}

	@Test
	public void teacherAddsMovesAndRemovesStudentsOfAClass() {
		logInTeacher();
		// class 软件1班 of Java程序设计, with the course's other classes, as the course page starts it
		ArrayList<CourseClassBean> others = new ArrayList<CourseClassBean>();
		// Order matters: selection 1 of the transfer spinner below moves the student into class 2,
		// the second entry here.
		others.add(otherClass(0, "默认班"));
		others.add(otherClass(2, "软件2班"));
		Intent intent = intent(StudentManageActivity.class).putExtra("courseId", 1).putExtra("classId", 1)
				.putExtra("arrayList", others).putExtra("publicCourse", "0");
		StudentManageActivity screen = Robolectric.buildActivity(StudentManageActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.customListView);
		waitForRows(list, R.id.student_name, "李同学|张同学|");

		// adding: an unknown account is refused; 赵同学 (in the default class) joins
		screen.findViewById(R.id.rightText).performClick();
		// The started intent is kept so the same intent can be handed back through receiveResult.
		Intent addIntent = shadowOf(screen).getNextStartedActivity();
		AddStudentActivity add = Robolectric.buildActivity(AddStudentActivity.class, addIntent).setup().get();
		((EditText) add.findViewById(R.id.first_edit)).setText("13800000009");
		add.findViewById(R.id.rightText).performClick();
		waitForToast("账号13800000009不存在");
		((EditText) add.findViewById(R.id.first_edit)).setText("13800000004");
		add.findViewById(R.id.rightText).performClick();
		waitForToast("添加成功！");
		// Code 1004 stays on AddStudentActivity until receiveResult delivers it to the manage
		// screen; only after that does the test expect a third row.
		assertEquals(1004, shadowOf(add).getResultCode());
		// Account 13800000004 belongs to uid 4, who now sits in class 1 instead of the default
		// class.
		assertEquals(1, classOf("4"));
		shadowOf(screen).receiveResult(addIntent, 1004, null);
		waitForRows(list, R.id.student_name, "李同学|张同学|赵同学|");

		// 张同学 moves to 软件2班
		row(list, R.id.student_name, "张同学").findViewById(R.id.transfer_student).performClick();
		Spinner spinner = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner);
		spinner.setSelection(1);
		// Spinner selection callbacks are posted to the main looper; running it before commit lets
		// the dialog see entry 1.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.commit).performClick();
		waitForRows(list, R.id.student_name, "李同学|赵同学|");
		assertEquals(2, classOf("3"));

		// 李同学 is put out of the class, back into the course's default class
		row(list, R.id.student_name, "李同学").findViewById(R.id.fired_student).performClick();
		confirmDialog();
		waitForRows(list, R.id.student_name, "赵同学|");
		assertEquals(0, classOf("1"));
		assertNoTokenSentInClear("getCourseClassMember", "addClassMember");

		// a student put out, then the list pulled down: the course page still hears that its classes changed
		screen = Robolectric.buildActivity(StudentManageActivity.class, intent).setup().get();
		list = (ListView) screen.findViewById(R.id.customListView);
		waitForRows(list, R.id.student_name, "赵同学|");
		row(list, R.id.student_name, "赵同学").findViewById(R.id.fired_student).performClick();
		confirmDialog();
		waitForRows(list, R.id.student_name, "");
		// The drag goes from y 60 to y 360, a 300 px pull-down that starts a refresh after the
		// removal; result 1000 must survive that reload.
		drag(list, 60, 360);
		screen.findViewById(R.id.leftImage).performClick();
		assertEquals(1000, shadowOf(screen).getResultCode());
	}

	@Test
	public void myTeachingListsPublishedUnpublishedAndPublicCourses() {
		logInTeacher();
		My_Teaching_Activity teaching = Robolectric.buildActivity(My_Teaching_Activity.class).setup().get();
		ViewPager pager = (ViewPager) teaching.findViewById(R.id.apply_pager);
		FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
		// Page 0's list is reached through the fragment getItem(0) returns, so that fragment must
		// already have a view.
		ListView published = ((PullToRefreshListView) pages.getItem(0).getView().findViewById(R.id.pullListView))
				.getRefreshableView();
		waitForRows(published, R.id.course_name_text, "Java程序设计|数据结构|");
		pager.setCurrentItem(1);
		ListView unpublished = ((PullToRefreshListView) pages.getItem(1).getView().findViewById(R.id.pullListView))
				.getRefreshableView();
		waitForRows(unpublished, R.id.course_name_text, "操作系统|");
		// a course opens its page with what the list knows of it
		row(unpublished, R.id.course_name_text, "操作系统").performClick();
		// The course page is not launched; only the Bean extra of the next intent is read, which
		// should carry course id "6" and status unPublished.
		MyCourseBean bean = (MyCourseBean) shadowOf(teaching).getNextStartedActivity().getSerializableExtra("Bean");
		assertEquals("6", bean.getCourseId());
		assertEquals("unPublished", bean.getStatus());

		// the resource library's (public) courses
		teaching.findViewById(R.id.rightText).performClick();
		Activity resources = Robolectric.buildActivity(My_ResourcesTeaching_Activity.class,
				shadowOf(teaching).getNextStartedActivity()).setup().get();
		ListView pub = ((PullToRefreshListView) resources.findViewById(R.id.pullListView)).getRefreshableView();
		waitForRows(pub, R.id.course_name_text, "大学英语口语|Python数据分析|摄影入门|");
		assertNoTokenSentInClear("getMyTeachingCourse");
	}
}
