/*
 * Drives the favourites screens through Robolectric, as a logged-in student or teacher. It opens
 * 我的收藏 from the Me page of the main activity and checks the list rows against the Store table
 * favorites. It opens single favourites into their question screen, takes one out by long press
 * and dialog, pages through long lists, and covers the public-course and empty cases.
 * followLoading is the shared way into both favourites screens: it holds the activity at create
 * until AsyncTask's pool is idle, so the loaded rows reach the list only when the later lifecycle
 * steps let the main looper run. open, favorites and scrollToRows build on it.
 */
package com.coder.kzxt.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.My_Collection_Activity;
import com.coder.kzxt.activity.My_Collection_Activity_Info;
import com.coder.kzxt.activity.My_Collection_Public_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;

import java.util.concurrent.ThreadPoolExecutor;

import standin.Store;

/** 我的收藏 from the Me tab: favourite test questions, each with its answer and analysis; taking one out. */
public class CollectionsTest extends QuestionsTestBase {

	/**
	 * Clicks the favourites entry on the pager's page at index 4, the Me page, and hands the
	 * started screen to followLoading; settle() runs between the main activity's setup and the
	 * click.
	 */
	static My_Collection_Activity openFromMeTab() throws InterruptedException {
		MainBottomTabPagerActivity main = Robolectric.buildActivity(MainBottomTabPagerActivity.class).setup().get();
		settle();
		page(main, 4).findViewById(R.id.sliding_my_collection_layout).performClick();
		return followLoading(main, My_Collection_Activity.class);
	}

	/**
	 * Follows to a list of favourites, its load running to its end before the main looper runs on: the rows
	 * reach the list only through the main looper (rows added behind the list's back make its layout throw).
	 */
	static <T extends android.app.Activity> T followLoading(android.app.Activity from, Class<T> to) throws InterruptedException {
		// Only create() runs here, so the screen's load starts while start, resume and the rest
		// wait until the pool below is idle.
		ActivityController<T> screen = Robolectric.buildActivity(to, started(from, to)).create();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Polls at most 500 times at 20 ms, about ten seconds, until AsyncTask's shared pool has
		// no running and no queued task; past that it goes on anyway and the assertion below
		// decides.
		for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
			Thread.sleep(20);
		}
		// With the main looper held back the list must still show no rows; an empty string proves
		// the results were not handed to the list from the worker thread.
		assertEquals("", rows(favorites(screen.get()), R.id.mycollection_content));
		// Only now do the remaining lifecycle steps run, so the posted results reach the list on
		// the main looper.
		return screen.start().postCreate(null).resume().visible().topActivityResumed(true).get();
	}

	static ListView favorites(android.app.Activity screen) {
		return (ListView) screen.findViewById(R.id.mycollection_listview);
	}

	/** Taps the favourite's row and opens the question it shows; taps 查看解析. */
	static View open(My_Collection_Activity mine, int row, String title) {
		ListView list = favorites(mine);
		// getView builds a fresh row for the position instead of reading a laid-out child, so rows
		// off screen can be clicked too; position 0 is the list header, so row 1 is the first
		// favourite.
		list.getAdapter().getView(row, null, list).findViewById(R.id.mycollection_layout).performClick();
		My_Collection_Activity_Info info = follow(mine, My_Collection_Activity_Info.class);
		assertEquals(title, text(info.findViewById(android.R.id.content), R.id.title));
		View question = info.findViewById(R.id.mycollection_infocontent);
		// The returned view is the question container, and callers look up the answer and analysis
		// views inside it.
		question.findViewById(R.id.finishTesT).performClick();
		return question;
	}

	@Test
	public void showsFavouritesWithAnswersAndTakesOneOut() throws Exception {
		logInStudent();
		My_Collection_Activity mine = openFromMeTab();
		ListView list = favorites(mine);
		// newest first (the header row of the list is skipped)
		assertEquals("1.（10分）简述JDK与JRE的区别。|2.（5分）Java语言区分大小写。|3.（5分）Java程序的入口方法是？|",
				waitForRows(list, R.id.mycollection_content));
		// The expected strings end each row with |, one segment per favourite, in the same order
		// as the contents above.
		assertEquals("来自：第一章课后作业|来自：Java基础测验|来自：Java基础测验|", rows(list, R.id.mycollection_root));

		// Counting the header as 0, position 2 is the second favourite, the true-or-false question
		// Java语言区分大小写。
		View determine = open(mine, 2, "判断题");
		assertEquals("Java语言区分大小写。|", rows((ListView) determine.findViewById(R.id.questionsTitleList), R.id.content_text));
		assertEquals("正确答案：对", text(determine, R.id.correctAnswer));
		assertEquals(View.VISIBLE, determine.findViewById(R.id.answer_Ly).getVisibility());
		assertEquals("main 和 Main 是两个不同的名字。|", rows((ListView) determine.findViewById(R.id.analysis_lv), R.id.content_text));

		View essay = open(mine, 1, "问答题");
		assertEquals(View.VISIBLE, essay.findViewById(R.id.true_answer_Ly).getVisibility());
		assertEquals("JDK包含JRE和javac等开发工具，JRE只用于运行Java程序。|",
				rows((ListView) essay.findViewById(R.id.trueanswerListView), R.id.content_text));
		assertEquals("暂无解析", text(essay, R.id.analysis_tx));

		View choice = open(mine, 3, "单选题");
		assertEquals("正确答案：A", text(choice, R.id.correctAnswer));
		assertEquals("A.|B.|C.|D.|", rows((ListView) choice.findViewById(R.id.selectList), R.id.option_tx));

		// a long press offers to take the favourite out
		list.getAdapter().getView(3, null, list).findViewById(R.id.mycollection_layout).performLongClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button carries the take-out action; afterwards the row is gone from the
		// list, the Store row with id 1 is deleted, and three favourites remain in the table.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitToast("取消成功");
		assertEquals("1.（10分）简述JDK与JRE的区别。|2.（5分）Java语言区分大小写。|", rows(list, R.id.mycollection_content));
		assertNull(Store.find("favorites", "id", "1"));
		assertEquals(3, Store.table("favorites").size());
		assertNoTokenSentInClear("showFavoriteQuestion");
	}

	@Test
	public void longFavouriteListsLoadTheirSecondPage() throws Exception {
		logInStudent();
		// ten more of each kind: 13 of the school's courses, 11 of the public courses, 10 a page
		for (int i = 0; i < 20; i++) {
			// Copies the favourite with id 1 for i below 10 and the one with id 4 for the rest,
			// under new ids 100 to 119; with the existing rows that gives 13 school and 11 public
			// favourites, more than one page of 10 on each screen.
			JsonObject more = Store.find("favorites", "id", i < 10 ? "1" : "4").deepCopy();
			more.addProperty("id", 100 + i);
			Store.table("favorites").add(more);
		}
		My_Collection_Activity mine = openFromMeTab();
		waitForRows(favorites(mine), R.id.mycollection_content);
		scrollToRows(favorites(mine), 13);
		mine.findViewById(R.id.rightText).performClick();
		My_Collection_Public_Activity open = followLoading(mine, My_Collection_Public_Activity.class);
		waitForRows(favorites(open), R.id.mycollection_content);
		scrollToRows(favorites(open), 11);
	}

	/** Scrolls the list of favourites to its end and waits until it shows this many. */
	private static void scrollToRows(final ListView list, final int count) {
		// The first page must hold exactly 10 rows before scrolling, so a loader that fetched
		// everything at once would fail here.
		assertEquals(10, rows(list, R.id.mycollection_content).split("\\|").length);
		// Selecting the second-to-last position moves the list near its end, where it is expected
		// to load its next page; count is the total after that second load, 13 or 11 in the test
		// above.
		list.setSelection(list.getCount() - 2);
		waitUntil(count + " favourites", new Condition() {
			@Override
			public boolean holds() {
				// split drops the trailing empty piece left by the final |, so "a|b|" gives 2, one
				// piece per row.
				return rows(list, R.id.mycollection_content).split("\\|").length == count;
			}
		});
	}

	@Test
	public void publicCoursesFavouritesAndTheEmptyList() throws Exception {
		logInStudent();
		My_Collection_Activity mine = openFromMeTab();
		waitForRows(favorites(mine), R.id.mycollection_content);
		// rightText in the header leads to the public courses' favourites screen, which is
		// followed like the first one.
		mine.findViewById(R.id.rightText).performClick();
		My_Collection_Public_Activity open = followLoading(mine, My_Collection_Public_Activity.class);
		assertEquals("1.（10分）“How are you?”的恰当回答是？|", waitForRows(favorites(open), R.id.mycollection_content));
		assertEquals("来自：英语口语测验|", rows(favorites(open), R.id.mycollection_root));
		// taken out meanwhile (on another device): taking it out here fails and the row stays
		Store.table("favorites").clear();
		ListView list = favorites(open);
		list.getAdapter().getView(1, null, list).findViewById(R.id.mycollection_layout).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitToast("操作失败没有收藏这道题");
		assertEquals("1.（10分）“How are you?”的恰当回答是？|", rows(list, R.id.mycollection_content));

		// the teacher keeps no favourites
		logInTeacher();
		// Built directly instead of through the Me tab; with no favourites the empty view must
		// appear and the list itself is hidden.
		final My_Collection_Activity none = Robolectric.buildActivity(My_Collection_Activity.class).setup().get();
		waitUntil("the empty list", new Condition() {
			@Override
			public boolean holds() {
				return none.findViewById(R.id.no_info_layout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, favorites(none).getVisibility());
		assertNoTokenSentInClear("showFavoriteQuestion");
	}
}
