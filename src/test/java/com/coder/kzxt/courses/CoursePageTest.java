/*
 * Drives the course screen, VideoViewPlayingActivity, through Robolectric. The helpers are used in
 * order: open builds the screen from an intent carrying the course extras, page fetches one
 * fragment view of its pager, catalogue waits for the chapter tree to fill, and tapLesson clicks
 * one lesson row and accepts any confirm that appears. The tests then read the player's title view
 * to see which lesson, if any, started. The purchase test also builds PayCourseActivity from the
 * intent the join bar starts, pays by balance, and delivers its result code back to the course
 * screen before expecting a locked lesson to play.
 */
package com.coder.kzxt.courses;

import static com.coder.kzxt.courses.BrowseCoursesTest.intent;
import static com.coder.kzxt.courses.BrowseCoursesTest.text;
import static com.coder.kzxt.courses.BrowseCoursesTest.waitForRows;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.activity.My_Order_Activity;
import com.coder.kzxt.activity.PayCourseActivity;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The course page: its catalogue and introduction, playing a lesson, its questions and live lessons. */
public class CoursePageTest extends JobTestBase {

	/**
	 * setup() runs the create, start and resume steps, so the returned screen already has its
	 * views; the tests pass publicCourse "0" with course 1 and "1" with course 4.
	 */
	static VideoViewPlayingActivity open(String treeid, String title, String publicCourse) {
		return Robolectric.buildActivity(VideoViewPlayingActivity.class, intent(VideoViewPlayingActivity.class)
				.putExtra("flag", "online").putExtra("treeid", treeid).putExtra("tree_name", title)
				.putExtra("pic", "http://media.example/img/course.png").putExtra("publicCourse", publicCourse))
				.setup().get();
	}

	/**
	 * Moves the pager to the position before asking the adapter for the fragment at that same
	 * position, then returns that fragment's root view; callers look up only views belonging to
	 * that page.
	 */
	static View page(VideoViewPlayingActivity course, int position) {
		ViewPager pager = (ViewPager) course.findViewById(R.id.pager);
		pager.setCurrentItem(position);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
	}

	/** Waits for the catalogue and returns it. */
	static ExpandableListView catalogue(VideoViewPlayingActivity course) {
		// The catalogue is the first page, position 0.
		final ExpandableListView list = (ExpandableListView) page(course, 0).findViewById(R.id.course_catalogue_list);
		waitUntil("the catalogue", new Condition() {
			@Override
			public boolean holds() {
				// The adapter can still be null when the wait begins, so it is checked before the
				// group count; one or more groups means the chapters have arrived.
				return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		return list;
	}

	/** Taps a lesson of the catalogue; says yes to playing without Wi-Fi when asked. */
	static void tapLesson(ExpandableListView list, int chapter, int lesson) {
		// The row is built straight from the adapter for a zero-based chapter and lesson rather
		// than taken from the on-screen list; for example, tapLesson(list, 0, 1) clicks the second
		// lesson of the first chapter.
		list.getExpandableListAdapter().getChildView(chapter, lesson, false, null, list)
				.findViewById(R.id.catalogue_content_layout).performClick();
		// Only the most recent alert is answered, and only while it is still showing, so a dialog
		// left from an earlier tap is not clicked again; with no alert the tap simply goes on.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		if (ask != null && ask.isShowing()) {
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Runs after the click and any confirm, so the caller's assertions see the screen as the
		// tap left it.
		settle();
	}

	@Test
	public void aJoinedStudentSeesTheCatalogueAndPlaysALesson() {
		logInStudent();
		final VideoViewPlayingActivity course = open("1", "Java程序设计", "0");
		ExpandableListView list = catalogue(course);
		ExpandableListAdapter tree = list.getExpandableListAdapter();
		// Groups are chapters and children are lessons: group 0 is the first chapter, and group 1
		// holds two lessons.
		assertEquals("第一章 Java入门", text(tree.getGroupView(0, true, null, list), R.id.course_list_group_text));
		assertEquals(2, tree.getChildrenCount(1));
		assertEquals("1.2 第一个Java程序", text(tree.getChildView(0, 1, false, null, list), R.id.catalogue_content_title));
		// The teacher and lesson counts are looked up inside the catalogue list view, so the
		// introduction is part of that list; they fill in separately, hence the second wait.
		final TextView teachers = (TextView) list.findViewById(R.id.teacherNumber);
		waitUntil("the introduction", new Condition() {
			@Override
			public boolean holds() {
				return teachers.getText().toString().equals("授课老师(1名)");
			}
		});
		assertEquals("3", ((TextView) list.findViewById(R.id.courseNumber)).getText().toString());
		// joined, in course class 1: the sign-in entry shows
		assertEquals(View.VISIBLE, course.findViewById(R.id.course_sign).getVisibility());

		// Lesson (0, 1) is the row whose title was checked above, so the player must show that
		// same title.
		tapLesson(list, 0, 1);
		assertEquals("1.2 第一个Java程序", ((TextView) course.findViewById(R.id.video_name)).getText().toString());
		assertEquals(View.VISIBLE, course.findViewById(R.id.video_view).getVisibility());
		assertNoTokenSentInClear("getTreeVideo");
	}

	@Test
	public void onlyFreeLessonsPlayBeforeBuyingTheCourseFromItsPage() {
		// This account has no order for course 4, which is a public course ("1").
		logIn("13800000003", STUDENT_PASSWORD, false); // 张同学: no order for the course
		final VideoViewPlayingActivity course = open("4", "Python数据分析", "1");
		ExpandableListView list = catalogue(course);
		settle();
		// A student who has not joined gets no sign-in entry, unlike the joined case in the first
		// test.
		assertEquals(View.GONE, course.findViewById(R.id.course_sign).getVisibility());
		// The second lesson is locked: a toast appears and the player title stays empty. The first
		// lesson, (0, 0), plays without joining.
		tapLesson(list, 0, 1);
		assertEquals("您还未加入课程！", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) course.findViewById(R.id.video_name)).getText().toString());
		tapLesson(list, 0, 0);
		assertEquals("1.1 数组与运算", ((TextView) course.findViewById(R.id.video_name)).getText().toString());

		// the join bar opens the pay screen for the course, which makes its order; paid by balance
		assertEquals(View.VISIBLE, course.findViewById(R.id.joinLayout).getVisibility());
		course.findViewById(R.id.joinCourse).performClick();
		// The join button starts the pay screen for a result; the same intent builds
		// PayCourseActivity here and is later handed back with the result.
		Intent payIntent = shadowOf(course).getNextStartedActivityForResult().intent;
		// Credits account 3 with 100 before the pay screen loads, so its balance reads ¥ 100.00
		// once the order arrives.
		StandInServer.credit(3, 100);
		final PayCourseActivity pay = Robolectric.buildActivity(PayCourseActivity.class, payIntent).setup().get();
		waitUntil("the order to pay", new Condition() {
			@Override
			public boolean holds() {
				return ((TextView) pay.findViewById(R.id.balanceMoney)).getText().toString().equals("¥ 100.00");
			}
		});
		assertEquals("Python数据分析", ((TextView) pay.findViewById(R.id.courseName)).getText().toString());
		pay.findViewById(R.id.BalancePay).performClick();
		// The balance button opens a password dialog; the password is typed into its edit field
		// and the right button confirms it.
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.edit)).setText(STUDENT_PASSWORD);
		password.findViewById(R.id.rightBtn).performClick();
		waitUntil("paid", new Condition() {
			@Override
			public boolean holds() {
				return pay.isFinishing();
			}
		});
		// The two screens were built separately, so the pay screen's result code is delivered to
		// the course screen by hand with the original intent; only after this does the join bar go
		// away.
		shadowOf(course).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
		waitUntil("the join bar gone", new Condition() {
			@Override
			public boolean holds() {
				return course.findViewById(R.id.joinLayout).getVisibility() == View.GONE;
			}
		});
		settle();
		// The same lesson that was refused before now plays, because the course is paid.
		tapLesson(list, 0, 1);
		assertEquals("1.2 广播机制", ((TextView) course.findViewById(R.id.video_name)).getText().toString());

		// The orders screen's first pager page lists the course order, and its single row must
		// read as paid.
		My_Order_Activity orders = Robolectric.buildActivity(My_Order_Activity.class).setup().get();
		ViewPager pager = (ViewPager) orders.findViewById(R.id.apply_pager);
		ListView orderList = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView()
				.findViewById(R.id.myOrder_ListView);
		assertEquals("订单状态：\t支付完成|", waitForRows(orderList, R.id.courseOrderState));
	}

	@Test
	public void questionsAndLiveLessonsOfTheCourse() {
		// Runs without logging in; the questions are on page 1 and the lives on page 2.
		VideoViewPlayingActivity course = open("1", "Java程序设计", "0");
		ListView questions = (ListView) page(course, 1).findViewById(R.id.my_listview);
		assertEquals("类和对象的关系怎么理解？|JDK和JRE有什么区别？|", waitForRows(questions, R.id.my_question_content_text));
		// The lives page wraps its ListView in a PullToRefreshListView, so the rows are read from
		// getRefreshableView.
		ListView lives = ((PullToRefreshListView) page(course, 2).findViewById(R.id.pullListView)).getRefreshableView();
		assertEquals("Java答疑直播|", waitForRows(lives, R.id.liveLessonDetails_title));
		assertEquals("正在直播", text(lives.getAdapter().getView(0, null, lives), R.id.liveLessonDetails_videoType));
	}
}
