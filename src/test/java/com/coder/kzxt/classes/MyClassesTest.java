/*
 * Covers the student's own class list and joining classes. The first test checks a joined class's
 * row (name, member count, "已加入") and its link to the class page. It then logs in as a student
 * whose application waits and expects "待审核". The second test goes from the list's add button
 * through the school's directions to 会计学's three classes and joins each. Each class's join rule
 * decides what happens: joined at once, waiting for audit, or refused, and the store's memberships
 * and applications must match.
 */
package com.coder.kzxt.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.AllClassActivity;
import com.coder.kzxt.activity.Class_Particulars_Activity;
import com.coder.kzxt.activity.My_Class_Activity;
import com.coder.kzxt.activity.SelectClassActivity;
import com.coder.kzxt.entity.Department;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My classes (the Me tab's 我的班级) and finding a class by the school's directions and joining it. */
public class MyClassesTest extends ClassesTestBase {

	@Test
	public void myClassesShowJoinedAndWaitingClassesAndOpenTheClassPage() {
		logInStudent();
		My_Class_Activity screen = Robolectric.buildActivity(My_Class_Activity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.class_listview);
		waitRows(list, 1);
		View row = row(list, 0);
		assertEquals("软件工程1班", text(row, R.id.class_name_text));
		// The seeded class has two members, shown as "2人".
		assertEquals("2人", text(row, R.id.class_numm_tx));
		assertEquals("已加入", text(row, R.id.now_class_state));
		list.performItemClick(row, 0, 0);
		Class_Particulars_Activity page = follow(screen, Class_Particulars_Activity.class);
		waitText(page.getWindow().getDecorView(), R.id.class_name_text, "软件工程1班");

		// a student who asked to join and waits for the audit
		switchTo("13800000004", "student123", false);
		// The list is built again after the switch so that it loads as the new user.
		screen = Robolectric.buildActivity(My_Class_Activity.class).setup().get();
		list = (ListView) screen.findViewById(R.id.class_listview);
		waitRows(list, 1);
		assertEquals("待审核", text(row(list, 0), R.id.now_class_state));
		assertNoTokenSentInClear("getClassInfo");
	}

	@Test
	public void joinTheClassesOfADirectionAsEachAllows() {
		logInStudent();
		// my classes' add button: the school's directions; 经济管理学院's 会计学 lists its classes
		My_Class_Activity mine = Robolectric.buildActivity(My_Class_Activity.class).setup().get();
		mine.findViewById(R.id.rightImage).performClick();
		AllClassActivity directions = follow(mine, AllClassActivity.class);
		final ExpandableListView tree = (ExpandableListView) directions.findViewById(R.id.expandlist);
		waitUntil("the directions show", new Condition() {
			@Override
			public boolean holds() {
				return tree.getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		int group = 0;
		// Groups are found by name rather than position; the loop assumes 经济管理学院 is among them.
		while (!((Department) tree.getExpandableListAdapter().getGroup(group)).getName().equals("经济管理学院")) {
			group++;
		}
		// The child row is built directly from the adapter, and its click is what starts the class
		// selection screen.
		View accounting = tree.getExpandableListAdapter().getChildView(group, 0, false, null, tree);
		assertEquals("会计学", text(accounting, R.id.child_tx));
		accounting.findViewById(R.id.child_ly).performClick();
		SelectClassActivity screen = follow(directions, SelectClassActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.class_select_listview);
		waitRows(list, 3);
		// Rows 0 to 2 are 会计2班, 会计3班 and 会计4班, read in that order.
		String[] states = { "未加入", "禁止加入", "未加入" };
		for (int i = 0; i < 3; i++) {
			assertEquals(states[i], text(row(list, i), R.id.now_selectclass_state));
		}
		// 会计4班 lets anyone join
		row(list, 2).findViewById(R.id.join_class_bt).performClick();
		waitToast("加入成功");
		waitState(list, 2, "已加入");
		assertTrue(member("4", "1"));
		// 会计2班 waits for its creator's audit
		row(list, 0).findViewById(R.id.join_class_bt).performClick();
		waitState(list, 0, "待审核");
		assertFalse(member("2", "1"));
		// The audited class gets no member but an application with status "3", the waiting status.
		assertEquals("3", where("classApplies", "classId", "2").get(0).get("status").getAsString());
		// 会计3班 lets no one join
		row(list, 1).findViewById(R.id.join_class_bt).performClick();
		// Nothing changes to wait for, so the looper is run for a while before checking that the
		// row still reads "禁止加入" and no membership was made.
		settle();
		assertEquals("禁止加入", text(row(list, 1), R.id.now_selectclass_state));
		assertFalse(member("3", "1"));
		assertNoTokenSentInClear("getClassList", "addClass");
	}

	/**
	 * Waits until the row at position shows the given state in its now_selectclass_state text.
	 */
	private static void waitState(final ListView list, final int position, final String state) {
		waitUntil(state, new Condition() {
			@Override
			public boolean holds() {
				return state.equals(text(row(list, position), R.id.now_selectclass_state));
			}
		});
	}
}
