/*
 * Exercises the main screen's fourth tab, openTab(3), as a visitor, a student and a teacher. The
 * tab's root view is kept in the tab field, which waitForChildren and page read, so each test
 * assigns it before calling them. Lists fill asynchronously, so every check first waits for rows
 * or a visible layout. Taps are checked by the intent they start and its extras. The last test
 * stops StandInServer to reach the failure view, then restarts it and retries.
 */
package com.coder.kzxt.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.AllClassActivity;
import com.coder.kzxt.activity.Class_Particulars_Activity;
import com.coder.kzxt.activity.CourseDetailTeacherActivity;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.LookingForwardActivity;
import com.coder.kzxt.activity.My_Class_Activity;
import com.coder.kzxt.activity.My_Course_Activity;
import com.coder.kzxt.activity.TextView_Link_Activity;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.adapter.RecyclingPagerAdapter;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.utils.PublicUtils;

import org.junit.Test;

import standin.StandInServer;

/** The learning / teaching centre tab (TeachingCenterFragment: myCourse, myClass, getMyTeachingCourse). */
public class TeachingCenterTabTest extends MainTestBase {

	/**
	 * Root view of the tab under test. Each test sets it after openTab, and the helpers and
	 * conditions read it.
	 */
	private View tab;

	/**
	 * Polls until the view with this id, cast to ViewGroup, holds at least one child row.
	 */
	private void waitForChildren(final int listId) {
		waitUntil("the rows of the list", new Condition() {
			@Override
			public boolean holds() {
				return ((ViewGroup) tab.findViewById(listId)).getChildCount() > 0;
			}
		});
	}

	/** The page the pager shows now. */
	private View page(int pagerId) {
		ViewPager pager = (ViewPager) tab.findViewById(pagerId);
		// Asks the adapter for a fresh view of the current item, passing no view to reuse, instead
		// of searching the pager's children.
		return ((RecyclingPagerAdapter) pager.getAdapter()).getView(pager.getCurrentItem(), null, pager);
	}

	@Test
	public void aVisitorLogsInFromItThenSeesHisCoursesAndClasses() {
		// With nobody logged in, the tab shows the login layout and hides the pull list.
		tab = openTab(3).getView();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.login_ly).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.pullList).getVisibility());
		Intent login = click(tab.findViewById(R.id.login_bt), LoginActivity.class);
		assertEquals("close_login", login.getStringExtra("from"));
		// Logging in, then handing result code 2 back to the main screen, plays the login screen
		// returning; the tab then loads the student's lists.
		logInStudent();
		shadowOf(main).receiveResult(login, 2, null);
		waitForChildren(R.id.student_my_course_list);
		assertEquals("学习中心", text(tab, R.id.title));
		assertEquals(View.GONE, tab.findViewById(R.id.login_ly).getVisibility());

		// his courses: a row opens the course page
		ViewGroup courses = (ViewGroup) tab.findViewById(R.id.student_my_course_list);
		assertEquals(2, courses.getChildCount());
		assertEquals("Java程序设计", text(courses.getChildAt(0), R.id.course_name_text));
		// The second course row opens the video page with its tree id, name, publicCourse "1" and
		// flag "online", all as strings.
		Intent course = click(courses.getChildAt(1), VideoViewPlayingActivity.class);
		assertEquals("3", course.getStringExtra("treeid"));
		assertEquals("大学英语口语", course.getStringExtra("tree_name"));
		assertEquals("1", course.getStringExtra("publicCourse"));
		assertEquals("online", course.getStringExtra("flag"));
		click(tab.findViewById(R.id.student_my_course_moreLy), My_Course_Activity.class);

		// his classes, one page each: a page opens the class
		waitUntil("his classes", new Condition() {
			@Override
			public boolean holds() {
				return tab.findViewById(R.id.viewPageRyStudent).getVisibility() == View.VISIBLE;
			}
		});
		// The student's classes show one per page, and the current page is the first class.
		View klass = page(R.id.viewPagerStudent);
		assertEquals("软件工程1班", text(klass, R.id.class_name));
		Intent open = click(klass, Class_Particulars_Activity.class);
		assertEquals("1", open.getStringExtra("classId"));
		assertEquals("1", open.getStringExtra("myClassState"));
		assertEquals("myClassActivity", click(tab.findViewById(R.id.join_class), AllClassActivity.class)
				.getStringExtra("form"));
	}

	@Test
	public void aTeacherSeesWhatHeTeachesAttendsAndLeads() {
		PublicUtils pu = logInTeacher();
		// The task page address is stored before the tab opens, so the task centre link built
		// later starts from it.
		pu.setTaskActivityPage("http://app.example/h5/task");
		tab = openTab(3).getView();
		waitUntil("his teaching courses", new Condition() {
			@Override
			public boolean holds() {
				// Waits both for the teacher pager to show and for the loading layout to go, so
				// the adapter read next is the loaded one.
				return tab.findViewById(R.id.viewPageRyTeacher).getVisibility() == View.VISIBLE
						&& tab.findViewById(R.id.jiazai_layout).getVisibility() == View.GONE;
			}
		});
		assertEquals("教学中心", text(tab, R.id.title));
		// the courses he teaches: the school's, then the public ones; a page opens the course's management
		PagerAdapter teaching = ((ViewPager) tab.findViewById(R.id.viewPagerTeacher)).getAdapter();
		// Five or more pages: the school's courses come first, then the public ones.
		assertTrue(teaching.getCount() >= 5);
		View first = page(R.id.viewPagerTeacher);
		assertEquals("Java程序设计", text(first, R.id.course_name));
		// The management page gets the whole MyCourseBean as the serializable extra "Bean", and
		// its course id is "1".
		MyCourseBean bean = (MyCourseBean) click(first, CourseDetailTeacherActivity.class).getSerializableExtra("Bean");
		assertEquals("1", bean.getCourseId());

		// the course he attends; the classes he leads
		waitForChildren(R.id.teacher_my_listening_list);
		ViewGroup attends = (ViewGroup) tab.findViewById(R.id.teacher_my_listening_list);
		assertEquals(1, attends.getChildCount());
		assertEquals("5", click(attends.getChildAt(0), VideoViewPlayingActivity.class).getStringExtra("treeid"));
		waitForChildren(R.id.teacher_my_class_list);
		ViewGroup classes = (ViewGroup) tab.findViewById(R.id.teacher_my_class_list);
		assertEquals("软件工程1班", text(classes.getChildAt(0), R.id.class_name));
		assertEquals("1", click(classes.getChildAt(0), Class_Particulars_Activity.class).getStringExtra("classId"));
		click(tab.findViewById(R.id.teacher_my_class_morely), My_Class_Activity.class);
		click(tab.findViewById(R.id.teacher_my_listening_morely), My_Course_Activity.class);
		// The create-course button hands the stored expectation tip to LookingForwardActivity.
		assertEquals(pu.getCreateCourseExoectTip(), click(tab.findViewById(R.id.teacher_creat_course),
				LookingForwardActivity.class).getStringExtra("Looking_forward_string"));
		// the task centre: his page, signed
		Intent task = click(tab.findViewById(R.id.rightImage), TextView_Link_Activity.class);
		assertEquals("任务中心", task.getStringExtra("title"));
		// The link is the stored address with uid=2, the teacher, and a time parameter appended.
		// Only the prefix is compared, because the time varies.
		assertTrue(task.getCharSequenceExtra("web_url").toString().startsWith("http://app.example/h5/task?uid=2&time="));
		assertNoTokenSentInClear("getMyTeachingCourse", "myCourse");
	}

	@Test
	public void aFailedLoadOffersARetry() throws Exception {
		logInStudent();
		// The server stops after login, so the tab's own load fails and the failure layout
		// replaces the pull list.
		StandInServer.stop();
		tab = openTab(3).getView();
		waitUntil("the failure view", new Condition() {
			@Override
			public boolean holds() {
				return tab.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, tab.findViewById(R.id.pullList).getVisibility());
		// back, freshly seeded: the old login is gone, so log in again
		StandInServer.start();
		logInStudent();
		tab.findViewById(R.id.load_fail_button).performClick();
		waitForChildren(R.id.student_my_course_list);
		assertEquals(View.GONE, tab.findViewById(R.id.load_fail_layout).getVisibility());
	}
}
