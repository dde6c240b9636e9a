/*
 * Checks the all-courses tab's failure and recovery path, then its faculty list. With
 * StandInServer stopped, the tab shows its failure view and hides the list. Restarting the server
 * and tapping retry fills the faculties and swaps the views back. The first faculty then expands
 * on one tap of its group layout and collapses on the next, and the search entry opens the search
 * screen.
 */
package com.coder.kzxt.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.AllCourseSearch_Activity;
import com.coder.kzxt.pullrefresh.PullToRefreshExpandableListView;

import org.junit.Test;

import standin.StandInServer;

/**
 * The all-courses tab (AllCourseFragment, getDirection): what the courses area's browsing test
 * leaves out, namely the search entry, opening and closing a faculty, and a failed load.
 */
public class AllCoursesTabTest extends MainTestBase {

	@Test
	public void aFailedLoadOffersARetryThenFacultiesOpenAndClose() throws Exception {
		StandInServer.stop();
		final View tab = openTab(1).getView();
		waitUntil("the failure view", new Condition() {
			@Override
			public boolean holds() {
				return tab.findViewById(R.id.load_fail_view).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, tab.findViewById(R.id.pullToExpandableRfreshView).getVisibility());
		StandInServer.start();
		tab.findViewById(R.id.load_fail_button).performClick();
		// The pull-to-refresh wrapper holds the real ExpandableListView, and group counts and
		// expansion are read from that inner list.
		final ExpandableListView faculties = (ExpandableListView) ((PullToRefreshExpandableListView) tab
				.findViewById(R.id.pullToExpandableRfreshView)).getRefreshableView();
		waitUntil("the faculties", new Condition() {
			@Override
			public boolean holds() {
				return faculties.getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		assertEquals(View.VISIBLE, tab.findViewById(R.id.pullToExpandableRfreshView).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.load_fail_layout).getVisibility());

		// a faculty with majors opens on a tap and closes on the next
		View faculty = faculties.getExpandableListAdapter().getGroupView(0, false, null, faculties);
		assertEquals("信息工程学院", text(faculty, R.id.chapter_name));
		// The tap goes to the layout inside the group row, and the expansion state is read back
		// from the list itself.
		faculty.findViewById(R.id.group_zong_layout).performClick();
		assertTrue(faculties.isGroupExpanded(0));
		faculty.findViewById(R.id.group_zong_layout).performClick();
		assertFalse(faculties.isGroupExpanded(0));

		// The search entry is looked up inside the list, not on the tab's root view.
		click(faculties.findViewById(R.id.search_ly), AllCourseSearch_Activity.class);
	}
}
