/*
 * Browses and searches courses without logging in. The home page's three sections are filled by
 * passing types 1 to 3 to the classified list. The directions tab leads either to a major's
 * courses or, for a major with none, to the week's boutique courses. Search finds the school's
 * courses by title and keeps a comma-separated history. Public courses are filtered through the
 * category pop-up and searched, and boutique courses start the course page. Rows are compared as
 * one string of titles, each followed by '|', built by rows() and awaited by waitForRows().
 */
package com.coder.kzxt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.activity.AllClassifyCourseActivity;
import com.coder.kzxt.activity.AllCourseSearch_Activity;
import com.coder.kzxt.activity.CommonLessonSearch_Activity;
import com.coder.kzxt.activity.CommonLesson_Activity;
import com.coder.kzxt.activity.Course_List_Activity;
import com.coder.kzxt.activity.GoodCourseAct;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.pullrefresh.PullToRefreshGridView;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.pullrefresh.PullToRefreshExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Browsing and searching courses: the home page's sections, directions, public courses, search. */
public class BrowseCoursesTest extends JobTestBase {

	/** The texts of a list's rows (each row's given text view; rows without it, such as footers, left out). */
	static String rows(AbsListView list, int textId) {
		// Every row is built afresh with getView(i, null, list), so the text comes from the
		// adapter's data rather than from what is on screen. Two titled rows give
		// "Java程序设计|数据结构|", and no adapter or no titled rows give "".
		StringBuilder sb = new StringBuilder();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View text = adapter.getView(i, null, list).findViewById(textId);
			if (text != null) {
				sb.append(((TextView) text).getText()).append('|');
			}
		}
		return sb.toString();
	}

	/** Waits until the list shows the rows, and returns them. */
	static String waitForRows(final AbsListView list, final int textId) {
		// The wait is over once any titled row is present; the returned string can then be
		// compared whole with the expected titles.
		waitUntil("rows in the list", new Condition() {
			@Override
			public boolean holds() {
				return !rows(list, textId).isEmpty();
			}
		});
		return rows(list, textId);
	}

	static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/**
	 * The type extra picks which section's courses the screen loads; the test below reads types 1,
	 * 2 and 3.
	 */
	private static String classified(int type) {
		AllClassifyCourseActivity screen = Robolectric.buildActivity(AllClassifyCourseActivity.class,
				intent(AllClassifyCourseActivity.class).putExtra("type", type)).setup().get();
		return waitForRows(((PullToRefreshListView) screen.findViewById(R.id.pullToRefreshView)).getRefreshableView(),
				R.id.course_name_text);
	}

	@Test
	public void homeSectionsListTheSchoolsPaidAndFreeCourses() {
		// The three sections are expected to hold different courses: two for type 1, one for type
		// 2 and two for type 3.
		assertEquals("Java程序设计|数据结构|", classified(1));
		assertEquals("Python数据分析|", classified(2));
		assertEquals("大学英语口语|摄影入门|", classified(3));
		assertNoTokenSentInClear("getMyCourseList", "getMyPayCourse", "getMyFreeCourse");
	}

	@Test
	public void directionsLeadToTheirCoursesOrToTheWeeksBoutique() {
		Activity main = Robolectric.buildActivity(MainBottomTabPagerActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		((LinearLayout) main.findViewById(R.id.home_tabs)).getChildAt(1).performClick();
		View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
		final ExpandableListView directions = (ExpandableListView) ((PullToRefreshExpandableListView) tab
				.findViewById(R.id.pullToExpandableRfreshView)).getRefreshableView();
		waitUntil("directions", new Condition() {
			@Override
			public boolean holds() {
				// Waiting for exactly two groups makes sure the whole tree has arrived before its
				// rows are read.
				return directions.getExpandableListAdapter().getGroupCount() == 2;
			}
		});
		ExpandableListAdapter tree = directions.getExpandableListAdapter();
		assertEquals("信息工程学院", text(tree.getGroupView(0, false, null, directions), R.id.chapter_name));
		// a major without sub-directions opens its course list
		View electronics = tree.getChildView(0, 1, false, null, directions);
		assertEquals("电子信息工程", text(electronics, R.id.child_tx));
		electronics.findViewById(R.id.child_ly).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Course_List_Activity.class.getName(), started.getComponent().getClassName());
		assertEquals("12", started.getStringExtra("major_id"));
		// it has no courses: the week's boutique courses are shown instead, under their header
		Course_List_Activity none = Robolectric.buildActivity(Course_List_Activity.class, started).setup().get();
		ListView list = courseList(none);
		assertEquals("大学英语口语|Python数据分析|", waitForRows(list, R.id.course_name_text));
		// head_ly is the header shown above the boutique courses when a major has none of its own.
		assertEquals(View.VISIBLE, list.findViewById(R.id.head_ly).getVisibility());

		// a sub-direction's entry in the grid opens its courses
		View computing = tree.getChildView(0, 0, false, null, directions);
		GridView grid = (GridView) computing.findViewById(R.id.child_gridview);
		View programming = grid.getAdapter().getView(0, null, grid);
		assertEquals("程序设计", text(programming, R.id.child_title_tx));
		programming.findViewById(R.id.child_title_tx).performClick();
		Course_List_Activity some = Robolectric.buildActivity(Course_List_Activity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Java程序设计|", waitForRows(courseList(some), R.id.course_name_text));
	}

	private static ListView courseList(Course_List_Activity screen) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		// The list lives on the course list's first pager page, read through that page's fragment
		// view.
		return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.listview);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void searchFindsTheSchoolsCoursesByTitle() {
		AllCourseSearch_Activity search = Robolectric.buildActivity(AllCourseSearch_Activity.class).setup().get();
		ListView results = ((PullToRefreshListView) search.findViewById(R.id.pullRefresh)).getRefreshableView();
		assertEquals("班级", ((TextView) search.findViewById(R.id.selectType)).getText().toString()); // it starts on classes
		search.findViewById(R.id.selectType).performClick();
		// The type picker is switched from classes to courses before searching, so the results are
		// course rows.
		search.findViewById(R.id.typeLay_course).performClick();
		((TextView) search.findViewById(R.id.edit_search)).setText("Java");
		search.findViewById(R.id.searchText).performClick();
		assertEquals("Java程序设计|", waitForRows(results, R.id.course_name_text));
		// public courses are not the school's: none found
		((TextView) search.findViewById(R.id.edit_search)).setText("英语");
		search.findViewById(R.id.searchText).performClick();
		final TextView noResult = (TextView) search.findViewById(R.id.searchhistory_noinfo);
		waitUntil("no results", new Condition() {
			@Override
			public boolean holds() {
				return "没有搜索结果".equals(noResult.getText().toString());
			}
		});
		// With no results the list has no titled rows, so rows() gives "".
		assertEquals("", rows(results, R.id.course_name_text));
		// a keyword that ends another one is kept beside it in the search history
		((TextView) search.findViewById(R.id.edit_search)).setText("va");
		search.findViewById(R.id.searchText).performClick();
		// Keywords are stored in search order, joined and ended by commas; "va" is kept even
		// though it ends "Java".
		assertEquals("Java,英语,va,", search.getSharedPreferences("search_allcoursehistory", 0)
				.getString("coursehistory", ""));
		assertNoTokenSentInClear("searchCourser");
	}

	@Test
	public void publicCoursesByCategoryAndBySearch() {
		CommonLesson_Activity lessons = Robolectric.buildActivity(CommonLesson_Activity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) lessons.findViewById(R.id.my_listview)).getRefreshableView();
		assertEquals("大学英语口语|Python数据分析|摄影入门|", waitForRows(grid, R.id.boutique_course_name));
		// pick the category 职业技能 / 数据分析 in the category pop-up
		lessons.findViewById(R.id.rightImage).performClick();
		// The category list is read from the most recent pop-up window that the app has shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ExpandableListView categories = (ExpandableListView) popup.getContentView().findViewById(R.id.expandlist);
		ExpandableListAdapter tree = categories.getExpandableListAdapter();
		assertEquals(2, tree.getGroupCount());
		// Group 1, child 0 is 职业技能's 数据分析, which leaves one course in the grid.
		View analysis = tree.getChildView(1, 0, false, null, categories);
		assertEquals("数据分析", text(analysis, R.id.child_tx));
		analysis.findViewById(R.id.child_ly).performClick();
		waitUntil("one course of the category", new Condition() {
			@Override
			public boolean holds() {
				// The grid is looked up again on each check, so the condition reads the grid the
				// screen shows after filtering.
				return rows(grid(lessons), R.id.boutique_course_name).equals("Python数据分析|");
			}
		});
		// The course's price is shown as "¥ 99".
		assertEquals("¥ 99", text(grid.getAdapter().getView(0, null, grid), R.id.common_lesson_price));

		lessons.findViewById(R.id.search_button).performClick();
		CommonLessonSearch_Activity search = Robolectric.buildActivity(CommonLessonSearch_Activity.class,
				shadowOf(lessons).getNextStartedActivity()).setup().get();
		((TextView) search.findViewById(R.id.edit_search)).setText("英语");
		search.findViewById(R.id.searchText).performClick();
		assertEquals("大学英语口语|", waitForRows(((PullToRefreshGridView) search.findViewById(R.id.pullRefresh))
				.getRefreshableView(), R.id.boutique_course_name));
		assertNoTokenSentInClear("getCategorySelect", "getPublicCourser", "searchCourser");
	}

	private static GridView grid(CommonLesson_Activity lessons) {
		return ((PullToRefreshGridView) lessons.findViewById(R.id.my_listview)).getRefreshableView();
	}

	@Test
	public void boutiqueCoursesOpenTheirCoursePage() {
		GoodCourseAct good = Robolectric.buildActivity(GoodCourseAct.class).setup().get();
		ListView list = (ListView) good.findViewById(R.id.good_course_list);
		assertEquals("大学英语口语|Python数据分析|", waitForRows(list, R.id.course_name_text));
		// Row 1 is Python数据分析; its click starts the course page with treeid "4".
		list.getAdapter().getView(1, null, list).performClick();
		Intent started = shadowOf(good).getNextStartedActivity();
		assertEquals(VideoViewPlayingActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("4", started.getStringExtra("treeid"));
		assertTrue(started.getStringExtra("tree_name").contains("Python"));
	}
}
