/*
 * Checks the "my courses" screens. page reads one pager fragment's view, groups flattens an
 * expandable list into a single string, and the tests compare that string, or the joined rows of a
 * plain list, with the expected courses. The second test logs the same account in again through
 * CCM_File_down_up and expects the next screen opened to clear the saved login and show a toast.
 */
package com.coder.kzxt.courses;

import static com.coder.kzxt.courses.BrowseCoursesTest.text;
import static com.coder.kzxt.courses.BrowseCoursesTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.activity.My_Course_Activity;
import com.coder.kzxt.activity.My_Course_Public_Activity;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.PublicUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** My courses: the school's courses I learn, my learning group, my public courses; a login used elsewhere. */
public class MyCoursesTest extends JobTestBase {

	/**
	 * Same lookup as the course page's helper, but it works for any FragmentActivity whose pager
	 * has the id R.id.pager.
	 */
	private static View page(FragmentActivity screen, int position) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		pager.setCurrentItem(position);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
	}

	/** Group titles and the courses under them, as "group: course, course; ...". */
	private static String groups(final ExpandableListView list, final int nameId) {
		// The adapter is not checked for null here, so it must already be set when groups is
		// called; the wait only needs one or more groups.
		waitUntil("my courses", new Condition() {
			@Override
			public boolean holds() {
				return list.getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		ExpandableListAdapter a = list.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Each group adds its title and a colon, each child adds a space and its name, and a
			// semicolon closes the group; one group with one course gives "免费课程: Java程序设计;".
			sb.append(text(a.getGroupView(g, true, null, list), R.id.catalogue_title_text)).append(':');
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				sb.append(' ').append(text(a.getChildView(g, c, false, null, list), nameId));
			}
			sb.append(';');
		}
		return sb.toString();
	}

	@Test
	public void aStudentSeesTheCoursesTheyLearn() {
		logInStudent();
		My_Course_Activity mine = Robolectric.buildActivity(My_Course_Activity.class).setup().get();
		assertEquals("免费课程: Java程序设计;",
				groups((ExpandableListView) page(mine, 0).findViewById(R.id.my_listview), R.id.course_name_text));
		// Page 1, the learning group, is a plain list rather than a tree; it holds two courses.
		ListView group = (ListView) page(mine, 1).findViewById(R.id.my_listview);
		assertEquals("Java程序设计|大学英语口语|", waitForRows(group, R.id.course_name_text));

		// The right-hand text opens the public-course screen; its rows use a different name view,
		// commonlesson_name_one.
		mine.findViewById(R.id.rightText).performClick();
		My_Course_Public_Activity pub = Robolectric.buildActivity(My_Course_Public_Activity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		assertEquals("免费课程: 大学英语口语;",
				groups((ExpandableListView) page(pub, 0).findViewById(R.id.my_listview), R.id.commonlesson_name_one));
		assertNoTokenSentInClear("myCourseList", "myCourse");
	}

	@Test
	public void aLoginFromAnotherDeviceEndsThisOne() {
		final PublicUtils pu = logInStudent();
		// the same account logs in on another phone: this phone's token is no longer valid
		new CCM_File_down_up().read_Json_Post_login("https://school.example/Mobile/Index/loginAction",
				STUDENT, STUDENT_PASSWORD, "1", "0", "1");
		// Building the screen is what sends a request with the old token; the activity itself is
		// not kept.
		Robolectric.buildActivity(My_Course_Activity.class).setup();
		waitUntil("logged out", new Condition() {
			@Override
			public boolean holds() {
				return TextUtils.isEmpty(pu.getIsLogin());
			}
		});
		// The toast is read only after the saved login is empty.
		assertEquals("检测您的账号已经在其他设备登录，请重新登录。", ShadowToast.getTextOfLatestToast());
	}
}
