/*
 * Drives the class-application screen for class "1" as the seeded teacher: refusing the waiting
 * application must move it to the refused tab, set its stored status to "2" and leave the
 * applicant outside the class. A second test fills each state past one page of 10 and checks that
 * paging still reaches the end after answers reload the lists. A third checks that a student gets
 * the failure view and no rows. open() builds the screen, and tab() gives each page's view, which
 * every test reads before waiting on its list.
 */
package com.coder.kzxt.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.ApplyListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** The creator's list of applications to join (waiting, agreed, refused): refusing one; others may not see it. */
public class ApplyListTest extends ClassesTestBase {

	/**
	 * Every test here opens the same class "1", so the seeded applications and the store rows
	 * checked later all belong to it.
	 */
	static ApplyListActivity open() {
		return Robolectric.buildActivity(ApplyListActivity.class,
				new Intent().putExtra("classid", "1").putExtra("className", "软件工程1班")).setup().get();
	}

	/** The page (0 waiting, 1 agreed, 2 refused) of the list. */
	static View tab(ApplyListActivity screen, int page) {
		// The pager is moved to the page before that page's fragment view is read, so the test
		// then acts on the page it has selected.
		ViewPager pager = (ViewPager) screen.findViewById(R.id.apply_pager);
		pager.setCurrentItem(page);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
	}

	@Test
	public void theCreatorRefusesAnApplication() {
		logInTeacher();
		ApplyListActivity screen = open();
		AdapterView<?> waiting = (AdapterView<?>) tab(screen, 0).findViewById(R.id.my_listview);
		waitRows(waiting, 1);
		assertEquals("申请人:赵同学", text(row(waiting, 0), R.id.include_toaudit_toplayout2_aduitprofessional));
		assertEquals("申请账号:13800000004", text(row(waiting, 0), R.id.include_toaudit_toplayout2_aduitid));
		AdapterView<?> agreed = (AdapterView<?>) tab(screen, 1).findViewById(R.id.my_listview);
		waitRows(agreed, 1);
		AdapterView<?> refused = (AdapterView<?>) tab(screen, 2).findViewById(R.id.my_listview);
		// The refused list has no row to wait for, so the looper is run for a while and then the
		// list is checked to be still empty.
		settle();
		assertEquals(0, rows(refused).getCount());

		row(waiting, 0).findViewById(R.id.include_toaudit_buttonrefused).performClick();
		// Refusing asks for confirmation first; the latest dialog's positive button confirms it,
		// and only then does the success toast follow.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("操作成功");
		waitRows(refused, 1);
		assertEquals("审核者:王老师", text(row(refused, 0), R.id.include_auditnotthrough_bottomauditperssonal));
		// Status "2" is what the refused tab lists; the applicant's uid "4" must also not have
		// become a member of class "1".
		assertEquals("2", where("classApplies", "uid", "4").get(0).get("status").getAsString());
		assertFalse(member("1", "4"));
		assertNoTokenSentInClear("getClassApplyList");
	}

	@Test
	public void longListsLoadTheirNextPagesAlsoAfterAnAnswer() {
		logInTeacher();
		// twelve more applications in each state: the lists take 10 a page
		JsonObject waitingOne = where("classApplies", "id", "2").get(0);
		// The copies take status 1 + i % 3, so i = 0 gives 1, i = 1 gives 2 and i = 2 gives 3, and
		// each status gets 12. Added to the seeded one waiting, one agreed and no refused, this
		// makes the 13, 13 and 12 rows awaited below.
		for (int i = 0; i < 36; i++) {
			JsonObject more = waitingOne.deepCopy();
			// Ids from 100 upward keep the copies from repeating the copied row's id "2" or one
			// another's.
			more.addProperty("id", 100 + i);
			more.addProperty("status", 1 + i % 3);
			Store.table("classApplies").add(more);
		}
		ApplyListActivity screen = open();
		ListView[] lists = { (ListView) tab(screen, 0).findViewById(R.id.my_listview),
				(ListView) tab(screen, 1).findViewById(R.id.my_listview), (ListView) tab(screen, 2).findViewById(R.id.my_listview) };
		loadTwoPages(lists, 13, 13, 12);

		// answers reload the first pages; the second ones stay reachable (back at the top, no next page loads meanwhile)
		lists[0].setSelection(0);
		row(lists[0], 0).findViewById(R.id.include_toaudit_buttonagree).performClick();
		waitToast("操作成功");
		waitRows(lists[0], 10);
		// Clearing the toasts makes the next waitToast wait for the refusal's toast, not find the
		// agreement's toast again.
		ShadowToast.reset();
		row(lists[0], 0).findViewById(R.id.include_toaudit_buttonrefused).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("操作成功");
		// Two answers were given from the waiting list: 13 − 2 = 11 waiting, 13 + 1 = 14 agreed,
		// 12 + 1 = 13 refused.
		loadTwoPages(lists, 11, 14, 13);
	}

	/** Waits for each list's first page, scrolls it to its end, and waits for both pages' rows and "all loaded". */
	private static void loadTwoPages(ListView[] lists, int... rows) {
		for (int i = 0; i < lists.length; i++) {
			final ListView list = lists[i];
			waitUntil("a first page", new Condition() {
				@Override
				public boolean holds() {
					// rows(list) can be null before the list has an adapter; 10 rows make one full
					// page.
					return rows(list) != null && rows(list).getCount() >= 10;
				}
			});
			// Scrolling near the end brings the next page. The second scroll, made once both pages
			// are in, lets the footer show its "all loaded" hint, which the loop waits for before
			// it moves to the next list.
			list.setSelection(list.getCount() - 2);
			// rows[i] is the total of both pages of list i.
			waitRows(list, rows[i]);
			list.setSelection(list.getCount() - 2);
			waitUntil("all loaded", new Condition() {
				@Override
				public boolean holds() {
					return text(list, R.id.pull_to_load_footer_hint_textview).equals("已全部加载");
				}
			});
		}
	}

	@Test
	public void onlyTheCreatorSeesTheApplications() {
		logInStudent();
		final ApplyListActivity screen = open();
		final View waiting = tab(screen, 0);
		waitUntil("the list fails", new Condition() {
			@Override
			public boolean holds() {
				// A student is not the creator, so the list's load must fail and show its failure
				// layout.
				return waiting.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, rows((AdapterView<?>) waiting.findViewById(R.id.my_listview)).getCount());
	}
}
