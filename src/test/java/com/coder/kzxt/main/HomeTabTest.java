/*
 * Covers the home tab in four states: a visitor, a logged-in student, a logged-in teacher, and a
 * student whose token no longer matches, followed by a backend outage. Visitors and students see a
 * pull-to-refresh list of sections, each holding its own inner list, while the teacher sees an
 * expandable list of courses with their classes. The private helpers find a section by its title,
 * and its inner list and rows. The tests tap each control through the base class's click and check
 * the started intent and its extras against fixed values or the Store's tables.
 */
package com.coder.kzxt.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.AllClassifyCourseActivity;
import com.coder.kzxt.activity.AllCourseSearch_Activity;
import com.coder.kzxt.activity.CourseDetailTeacherActivity;
import com.coder.kzxt.activity.CreateCourseAct;
import com.coder.kzxt.activity.Download_Centre_Activity;
import com.coder.kzxt.activity.LiveLesson_SeeMore_Activity;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.My_Class_Activity;
import com.coder.kzxt.activity.My_MessageInfo_Activity;
import com.coder.kzxt.activity.SignManageActivity;
import com.coder.kzxt.activity.StudentManageActivity;
import com.coder.kzxt.activity.TestManageActivity;
import com.coder.kzxt.activity.VideoLiveLessonPlayingActivity;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.activity.WorkManageActivity;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.pullrefresh.PullToRefreshExpandableListView;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.views.MyListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.Store;

/** The home tab (RoleFragment, getHome): its sections and every shortcut on it. */
public class HomeTabTest extends MainTestBase {

	/**
	 * The home fragment's root view, set by openHome or directly in the relogin test; every helper
	 * below reads from it, so one of those must run first.
	 */
	private View home;

	private void openHome() {
		home = openTab(0).getView();
		waitUntil("the home sections", new Condition() {
			@Override
			public boolean holds() {
				// Which list fills depends on the role, so the wait ends as soon as either the
				// section list or the expandable course list has an entry.
				return sections().getCount() > 0 || expandable().getGroupCount() > 0;
			}
		});
	}

	private ListView list() {
		return ((PullToRefreshListView) home.findViewById(R.id.pullToRefreshView)).getRefreshableView();
	}

	private Adapter sections() {
		// The list wraps its adapter in a HeaderViewListAdapter to add header or footer rows, and
		// sections are read from the wrapped adapter so that position 0 is the first section.
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	private ExpandableListView expandableList() {
		return (ExpandableListView) ((PullToRefreshExpandableListView) home.findViewById(R.id.pullToExpandableRfreshView))
				.getRefreshableView();
	}

	private ExpandableListAdapter expandable() {
		return expandableList().getExpandableListAdapter();
	}

	/** The section row with this title (the live lessons: "直播"). */
	private View section(String title) {
		for (int i = 0; i < sections().getCount(); i++) {
			View row = row(sections(), i, list());
			// The live section has no type_text title, so it is recognised by its more_live_ly
			// entry; any other row must have a type_text equal to the title.
			if (title.equals("直播") ? row.findViewById(R.id.more_live_ly) != null
					: row.findViewById(R.id.type_text) != null && title.equals(text(row, R.id.type_text))) {
				return row;
			}
		}
		// Fails the test instead of returning null when no row matches.
		throw new AssertionError("no section " + title);
	}

	/** A section's own list. */
	private static MyListView inner(View section) {
		// The live section keeps its lessons in mylistview_livelesson, and every other section
		// keeps its courses in mylistview_boutique.
		return (MyListView) section.findViewById(section.findViewById(R.id.more_live_ly) != null
				? R.id.mylistview_livelesson : R.id.mylistview_boutique);
	}

	private static View item(View section, int i) {
		return row(inner(section).getAdapter(), i, inner(section));
	}

	private static int items(View section) {
		return inner(section).getAdapter().getCount();
	}

	@Test
	public void loggedOutHomeListsTheCoursesAndEachShortcutOpensItsScreen() {
		openHome();
		assertEquals(View.VISIBLE, home.findViewById(R.id.role_ly).getVisibility());
		// boutique: the week's boutique courses; a row opens the course page
		View quality = section("精品课程");
		// A visitor gets two boutique courses; the first is free and the second costs 99.
		assertEquals(2, items(quality));
		assertEquals("大学英语口语", text(item(quality, 0), R.id.course_name_text));
		assertEquals("免费", text(item(quality, 0), R.id.study_money));
		assertEquals("¥ 99", text(item(quality, 1), R.id.study_money));
		Intent course = click(item(quality, 1), VideoViewPlayingActivity.class);
		// The extras must match the second boutique course: id 4, its title, its picture and
		// public flag "1".
		assertEquals("online", course.getStringExtra("flag"));
		assertEquals("4", course.getStringExtra("treeid"));
		assertEquals("Python数据分析", course.getStringExtra("tree_name"));
		assertEquals("http://media.example/img/course-python.png", course.getStringExtra("pic"));
		assertEquals("1", course.getStringExtra("publicCourse"));
		// the school's, paid and free courses, each with its full list
		assertEquals("Java程序设计", text(item(section("授课课程"), 0), R.id.course_name_text));
		// Each section's more link opens AllClassifyCourseActivity with a type extra: 1 for the
		// school's courses, 2 for paid and 3 for free.
		assertEquals(1, click(section("授课课程").findViewById(R.id.more_boutique_ly), AllClassifyCourseActivity.class)
				.getIntExtra("type", 0));
		assertEquals(1, items(section("付费课程")));
		assertEquals(2, click(section("付费课程").findViewById(R.id.more_boutique_ly), AllClassifyCourseActivity.class)
				.getIntExtra("type", 0));
		assertEquals(2, items(section("免费课程")));
		assertEquals(3, click(section("免费课程").findViewById(R.id.more_boutique_ly), AllClassifyCourseActivity.class)
				.getIntExtra("type", 0));
		// lives: only the open one for a visitor (the course's own live is for its members); not begun: no click
		View lives = section("直播");
		assertEquals(1, items(lives));
		assertEquals("英语角公开直播", text(item(lives, 0), R.id.livelesson_title));
		assertEquals("未开始", text(item(lives, 0), R.id.livelesson_type));
		// A live that has not begun gets no click listener, so tapping it opens nothing.
		assertFalse(item(lives, 0).hasOnClickListeners());
		click(lives.findViewById(R.id.more_live_ly), LiveLesson_SeeMore_Activity.class);

		click(home.findViewById(R.id.rightImage), AllCourseSearch_Activity.class);
		// what needs a login goes to the login screen, which then opens it (LoginActivity's "from")
		String[] from = { "mainfragment_down", "mainfragment_tea", "mainfragment_stu", "mainfragment_noti",
				"mainfragment_class" };
		// views and from are paired by index: tapping views[i] while logged out must open
		// LoginActivity with from[i].
		int[] views = { R.id.rightImage2, R.id.tea_tx, R.id.stu_tx, R.id.notification_iv, R.id.class_iv };
		for (int i = 0; i < views.length; i++) {
			assertEquals(from[i], click(home.findViewById(views[i]), LoginActivity.class).getStringExtra("from"));
		}
	}

	@Test
	public void aStudentSeesHisCoursesLiveAndNoticesAndOpensThem() {
		logInStudent();
		openHome();
		// Once logged in, the role bar shown to visitors is hidden.
		assertEquals(View.GONE, home.findViewById(R.id.role_ly).getVisibility());
		// his notification not yet read shows the dot; opening the messages hides it
		assertEquals(View.VISIBLE, home.findViewById(R.id.no_reader_iv).getVisibility());
		click(home.findViewById(R.id.notification_iv), My_MessageInfo_Activity.class);
		assertEquals(View.GONE, home.findViewById(R.id.no_reader_iv).getVisibility());
		click(home.findViewById(R.id.class_iv), My_Class_Activity.class);
		click(home.findViewById(R.id.rightImage2), Download_Centre_Activity.class);
		// the live of his course is on now: it opens the live player with its stream
		View lives = section("直播");
		// The student's live list has two entries, one more than a visitor's, and the first is the
		// running one checked below.
		assertEquals(2, items(lives));
		View live = item(lives, 0);
		assertEquals("Java答疑直播", text(live, R.id.livelesson_title));
		assertEquals("正在直播", text(live, R.id.livelesson_type));
		Intent player = click(live, VideoLiveLessonPlayingActivity.class);
		assertEquals("1", player.getStringExtra("liveLessonId"));
		assertEquals("1", player.getStringExtra("courseId"));
		assertEquals("0", player.getStringExtra("publicCourse"));
		assertEquals("2", player.getStringExtra("createUid"));
		// isLive is read with false as the default, so the assertion also fails when the extra is
		// missing.
		assertTrue(player.getBooleanExtra("isLive", false));
		assertEquals("http://live.example/hls/live-1.m3u8", player.getStringExtra("liveUrl"));
		assertEquals("Java答疑直播", player.getStringExtra("liveTitle"));
		assertEquals("1", player.getStringExtra("chatRoomStatus"));
	}

	@Test
	public void aTeacherSeesHisCoursesWithTheirClassesAndManagesThem() {
		logInTeacher();
		openHome();
		assertEquals(View.VISIBLE, home.findViewById(R.id.my_tea_course_ly).getVisibility());
		click(home.findViewById(R.id.create_tx), CreateCourseAct.class);
		ExpandableListAdapter courses = expandable();
		assertEquals(5, courses.getGroupCount());
		ExpandableListView ev = expandableList();
		View group = courses.getGroupView(0, true, null, ev);
		assertEquals("Java程序设计", text(group, R.id.course_name_text));
		// its classes: the default one and those stored for it
		int n = courses.getChildrenCount(0);
		JsonObject first = null;
		for (JsonObject c : Store.table("courseClasses")) {
			if (c.get("courseId").getAsInt() == 1) {
				first = first == null ? c : first;
				n--;
			}
		}
		assertEquals(1, n);
		n = courses.getChildrenCount(0);
		// The group's summary counts every child, default class included; with two children it
		// reads 授课班：2个.
		assertEquals("授课班：" + n + "个", text(group, R.id.study_money));
		MyCourseBean bean = (MyCourseBean) click(group.findViewById(R.id.course_ly), CourseDetailTeacherActivity.class)
				.getSerializableExtra("Bean");
		assertEquals("1", bean.getCourseId());
		assertEquals("Java程序设计", bean.getTitle());
		assertEquals("0", bean.getPublicCourse());
		// Child 0 is the default class, and the stored classes follow from child 1.
		assertEquals("默认班", text(courses.getChildView(0, 0, false, null, ev), R.id.class_tx));

		// a class: its sign-in (with the number of its latest one), and (long press) its homework, exams and students
		View child = courses.getChildView(0, 1, n == 2, null, ev);
		assertEquals(first.get("className").getAsString(), text(child, R.id.class_tx));
		CourseClassBean sign = (CourseClassBean) click(child.findViewById(R.id.click_tx), SignManageActivity.class)
				.getSerializableExtra("bean");
		assertEquals(1, sign.getCourseId());
		assertEquals(first.get("id").getAsInt(), sign.getId());
		// The expected sign-in number is the highest number among the signIns records for this
		// class and course 1, or 0 if there are none; the bean carries it as a string.
		int latest = 0;
		for (JsonObject s : Store.table("signIns")) {
			if (s.get("classId").getAsInt() == sign.getId() && s.get("courseId").getAsInt() == 1) {
				latest = Math.max(latest, s.get("number").getAsInt());
			}
		}
		assertEquals(String.valueOf(latest), sign.getSignInNumber());
		Class<?>[] screens = { WorkManageActivity.class, TestManageActivity.class, StudentManageActivity.class };
		// Each pass long-presses the class again, because choosing an entry closes the menu
		// dialog; entry i must open screens[i] with the course id, the class id and the public
		// flag.
		for (int i = 0; i < screens.length; i++) {
			child.findViewById(R.id.child_zong_ly).performLongClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			ListView menu = (ListView) dialog.findViewById(R.id.list);
			// performItemClick needs a row view, which is built from the menu's adapter at index
			// i; the same i is passed as both position and id.
			menu.performItemClick(row(menu.getAdapter(), i, menu), i, i);
			Intent manage = opened(screens[i]);
			assertEquals(1, manage.getIntExtra("courseId", 0));
			assertEquals(sign.getId(), manage.getIntExtra("classId", 0));
			assertEquals("0", manage.getStringExtra("publicCourse"));
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void aStaleLoginAsksToLogInAgainAndAFailedLoadOffersARetry() throws Exception {
		logInStudent();
		// logged in elsewhere since: the home asks to log in again; "cancel" logs out and reloads
		Store.user("1").addProperty("oauth_token", "elsewhere");
		home = openTab(0).getView();
		waitUntil("the relogin dialog", new Condition() {
			@Override
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您需要重新登录账号", text(dialog.getWindow().getDecorView(), R.id.message));
		// The left button cancels: the app logs out, and the home reloads as a visitor, with the
		// role bar and the sections back.
		dialog.findViewById(R.id.leftBtn).performClick();
		waitUntil("the visitor's home", new Condition() {
			@Override
			public boolean holds() {
				return home.findViewById(R.id.role_ly).getVisibility() == View.VISIBLE && sections().getCount() > 0;
			}
		});

		// no backend: the failure view; its retry loads the home once the backend is back
		StandInServer.stop();
		// The retry is tapped while the failure layout may still be hidden; performClick runs its
		// listener anyway, and with the server down that load brings the failure view up.
		home.findViewById(R.id.load_fail_button).performClick();
		waitUntil("the failure view", new Condition() {
			@Override
			public boolean holds() {
				return home.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, home.findViewById(R.id.pullToRefreshView).getVisibility());
		StandInServer.start();
		// With the server back, the same retry loads the home, showing the list again and hiding
		// the failure layout.
		home.findViewById(R.id.load_fail_button).performClick();
		waitUntil("the home after the retry", new Condition() {
			@Override
			public boolean holds() {
				return home.findViewById(R.id.pullToRefreshView).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, home.findViewById(R.id.load_fail_layout).getVisibility());
	}
}
