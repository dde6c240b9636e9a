/*
 * Covers the poster wall, a poster's page, a comment's page and the lists of users who liked or
 * praised. Screens are built from the intents the previous screen started. Result codes are handed
 * back with receiveResult: 5 comes from the back key on a poster page and 4 follows a deletion.
 * Every action is confirmed by waiting until a Store table changes (posterLikes, posterComments,
 * posterReplies, praises, reports), and then the screen is checked. rows filters a table under the
 * Store.class lock.
 */
package com.coder.kzxt.posters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.activity.My_Posters_Activity;
import com.coder.kzxt.activity.PostersMainAct;
import com.coder.kzxt.activity.Posters_All_like_User_Activity;
import com.coder.kzxt.activity.Posters_Comment_Particulars_Activity;
import com.coder.kzxt.activity.Posters_Particulars_Activity;
import com.coder.kzxt.entity.PostersBean;
import com.coder.kzxt.pullrefresh.PullToRefreshGridView;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Store;

/** Posters: the wall, a poster's page (like, comment, praise, delete, report), a comment's page, who liked. */
public class PostersTest extends JobTestBase {

	/** Records of a stand-in table whose field equals value. */
	private static List<JsonObject> rows(String table, String field, String value) {
		// Matches go into a new list, so callers can use it after the lock is released; the row
		// objects in it are the table's own.
		synchronized (Store.class) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject row : Store.table(table)) {
				if (row.get(field).getAsString().equals(value)) {
					rows.add(row);
				}
			}
			return rows;
		}
	}

	private static GridView wallGrid(Activity wall) {
		// The pull-to-refresh wrapper holds the real GridView, which carries the adapter.
		return ((PullToRefreshGridView) wall.findViewById(R.id.pullStaggeredGridView)).getRefreshableView();
	}

	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The rows the screen's own adapter holds (the list adds a footer, some a header). */
	private static int items(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the wall's item and returns the intent it starts. */
	private static Intent open(Activity wall, int position) {
		GridView grid = wallGrid(wall);
		// Builds a view for the position with nothing to reuse and taps its content layout. The
		// wall starts the poster page for a result.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.allContentLy).performClick();
		return shadowOf(wall).getNextStartedActivityForResult().intent;
	}

	private static Posters_Particulars_Activity showPoster(Intent intent) {
		final Posters_Particulars_Activity detail = Robolectric.buildActivity(Posters_Particulars_Activity.class, intent)
				.setup().get();
		// The comment list turns visible once the poster and its comments have loaded.
		waitUntil("the poster and its comments show",
				() -> list(detail, R.id.mpull_listview).getVisibility() == View.VISIBLE);
		return detail;
	}

	@Test
	public void wallOpensPosterWhereStudentTakesBackLikeCommentsAndPraises() {
		logInStudent();
		final PostersMainAct wall = Robolectric.buildActivity(PostersMainAct.class).setup().get();
		// Three posters, newest first: item 0 is poster 3 and item 2 is poster 1.
		waitUntil("the wall shows the posters", () -> wallGrid(wall).getAdapter().getCount() == 3);
		assertEquals("3", ((PostersBean) wallGrid(wall).getAdapter().getItem(0)).getId());
		PostersBean first = (PostersBean) wallGrid(wall).getAdapter().getItem(2);
		assertEquals("1", first.getId());
		assertEquals("王老师", first.getUserName());
		assertEquals("1", first.getLikePoster());

		// like from the wall itself
		GridView grid = wallGrid(wall);
		// Liking poster 3 from the wall adds one posterLikes row and sets that bean's like to "1".
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.likeLy).performClick();
		waitUntil("the wall's like is kept", () -> rows("posterLikes", "posterId", "3").size() == 1);
		assertEquals("1", ((PostersBean) grid.getAdapter().getItem(0)).getLike());

		Intent intent = open(wall, 2);
		assertEquals(Posters_Particulars_Activity.class.getName(), intent.getComponent().getClassName());
		final Posters_Particulars_Activity detail = showPoster(intent);
		assertEquals("校园摄影大赛开始报名啦", text(detail, R.id.posters_tx));
		// Poster 1 starts with one like, which is the student's own, since taking it back below
		// leaves no row and a count of "0".
		assertEquals("1", text(detail, R.id.likeNum));
		assertEquals("13", text(detail, R.id.browse_num_tx));
		final ListView comments = list(detail, R.id.mpull_listview);
		assertEquals(1, items(comments));

		detail.findViewById(R.id.posters_like).performClick();
		waitUntil("the like is taken back", () -> rows("posterLikes", "posterId", "1").isEmpty());
		assertEquals("0", text(detail, R.id.likeNum));

		((EditText) detail.findViewById(R.id.comment_ed)).setText("我也想参加");
		detail.findViewById(R.id.post_button).performClick();
		waitUntil("the comment is posted", () -> items(comments) == 2);
		// In the Store the new comment is second, at index 1, while on screen it is listed first.
		assertEquals("我也想参加", rows("posterComments", "posterId", "1").get(1).get("comment").getAsString());
		assertEquals("评论  (2)", text(detail, R.id.commentNum));

		// praise the older comment (the new one is listed first)
		comments.getAdapter().getView(2, null, comments).findViewById(R.id.praise_num_tx).performClick();
		waitUntil("the comment is praised", () -> rows("praises", "targetId", "1").size() == 2);

		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back gives result 5 with an intent. The wall applies it to the bean of poster 1: the
		// like is taken back and the comment count becomes "2".
		assertEquals(5, shadowOf(detail).getResultCode());
		shadowOf(wall).receiveResult(intent, 5, shadowOf(detail).getResultIntent());
		assertEquals("0", first.getLike());
		PostersBean changed = (PostersBean) wallGrid(wall).getAdapter().getItem(2);
		assertEquals("0", changed.getLikePoster());
		assertEquals("2", changed.getComment());
		assertNoTokenSentInClear("getPoster");
	}

	@Test
	public void onlyTheAuthorDeletesAPosterOthersReportIt() {
		logInStudent();
		final My_Posters_Activity mine = Robolectric.buildActivity(My_Posters_Activity.class).setup().get();
		// My posters holds two of the student's posters.
		waitUntil("my posters show", () -> wallGrid(mine).getAdapter().getCount() == 2);
		assertEquals("我的海报", text(mine, R.id.title));

		// the student's own text poster: the menu offers delete
		Intent intent = open(mine, 1);
		// Item 1 is the student's text poster with id 2.
		Posters_Particulars_Activity own = showPoster(intent);
		assertEquals("周六上午图书馆二楼英语角，欢迎大家来练口语！", text(own, R.id.posters_text_tx));
		own.findViewById(R.id.rightImage).performClick();
		// The menu is a PopupWindow, read as the application's latest popup.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View delete = menu.getContentView().findViewById(R.id.item_popupwindows_dele_ly);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Confirming deletes poster 2 and finishes the page with result 4. My posters reloads and
		// holds one poster.
		ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
		waitUntil("the poster is deleted", () -> own.isFinishing());
		assertNull(Store.find("posters", "id", "2"));
		assertEquals(4, shadowOf(own).getResultCode());
		shadowOf(mine).receiveResult(intent, 4, null);
		waitUntil("my posters are reloaded", () -> wallGrid(mine).getAdapter().getCount() == 1);

		// the teacher's poster, opened by id: no delete, but a report
		Intent byId = new Intent().putExtra("postersId", "1");
		Posters_Particulars_Activity other = showPoster(byId);
		other.findViewById(R.id.rightImage).performClick();
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(View.GONE, menu.getContentView().findViewById(R.id.item_popupwindows_dele_ly).getVisibility());
		menu.getContentView().findViewById(R.id.item_popupwindows_report_ly).performClick();
		waitUntil("the poster is reported", () -> rows("reports", "targetId", "1").size() == 1);
		assertNotNull(Store.find("posters", "id", "1"));
	}

	@Test
	public void commentPageRepliesAndListsWhoLikedAndPraised() {
		logInStudent();
		Posters_Particulars_Activity detail = showPoster(new Intent().putExtra("postersId", "1"));
		// The likes count opens the user list with type "like".
		detail.findViewById(R.id.like_pe_num_ly).performClick();
		Intent likers = shadowOf(detail).getNextStartedActivity();
		assertEquals("like", likers.getStringExtra("type"));
		final Posters_All_like_User_Activity liked = Robolectric.buildActivity(Posters_All_like_User_Activity.class,
				likers).setup().get();
		waitUntil("who liked the poster shows", () -> items(list(liked, R.id.mpullListView)) > 0);
		ListView likedList = list(liked, R.id.mpullListView);
		assertEquals("李同学", ((TextView) likedList.getAdapter().getView(0, null, likedList)
				.findViewById(R.id.member_tx)).getText().toString());

		ListView comments = list(detail, R.id.mpull_listview);
		// Position 1 is the first comment, after the header. It opens the comment page for a
		// result.
		comments.getAdapter().getView(1, null, comments).findViewById(R.id.posters_zong_layout).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		final Posters_Comment_Particulars_Activity comment = Robolectric.buildActivity(
				Posters_Comment_Particulars_Activity.class, intent).setup().get();
		final ListView replies = list(comment, R.id.mpull_listview);
		waitUntil("the comment's replies show", () -> replies.getVisibility() == View.VISIBLE);
		assertEquals("我要报名！", text(comment, R.id.posters_content_text));
		assertEquals(1, items(replies));

		((EditText) comment.findViewById(R.id.comment_ed)).setText("谢谢老师");
		comment.findViewById(R.id.post_button).performClick();
		// the store holds the reply before its answer reaches the screen
		waitUntil("the reply is posted", () -> rows("posterReplies", "cmtId", "1").size() == 2
				&& text(comment, R.id.commentNum).equals("评论  (2)"));
		// A reply to the comment itself leaves beReplyUid empty.
		assertEquals("", rows("posterReplies", "cmtId", "1").get(1).get("beReplyUid").getAsString());
		assertEquals("评论  (2)", text(comment, R.id.commentNum));
		// the reply just posted (listed first) can be praised at once
		replies.getAdapter().getView(1, null, replies).findViewById(R.id.praise_num_tx).performClick();
		waitUntil("the new reply is praised", () -> rows("praises", "type", "reply").size() == 1);
		assertEquals("2", rows("praises", "type", "reply").get(0).get("targetId").getAsString());

		// a reply to the teacher's reply names the teacher
		replies.getAdapter().getView(2, null, replies).findViewById(R.id.posters_zong_layout).performClick();
		((EditText) comment.findViewById(R.id.comment_ed)).setText("收到");
		// Position 2 is the teacher's reply, and tapping it made it the target, so the new reply's
		// beReplyUid is "2", the teacher.
		comment.findViewById(R.id.post_button).performClick();
		waitUntil("the answer is posted", () -> rows("posterReplies", "cmtId", "1").size() == 3);
		assertEquals("2", rows("posterReplies", "cmtId", "1").get(2).get("beReplyUid").getAsString());

		// The comment page opens the same user list with type "praise". It shows one user, the
		// teacher.
		comment.findViewById(R.id.like_pe_num_ly).performClick();
		Intent praisers = shadowOf(comment).getNextStartedActivity();
		assertEquals("praise", praisers.getStringExtra("type"));
		final Posters_All_like_User_Activity praised = Robolectric.buildActivity(Posters_All_like_User_Activity.class,
				praisers).setup().get();
		waitUntil("who praised the comment shows", () -> items(list(praised, R.id.mpullListView)) > 0);
		ListView praisedList = list(praised, R.id.mpullListView);
		assertEquals(1, items(praisedList));
		assertEquals("王老师", ((TextView) praisedList.getAdapter().getView(0, null, praisedList)
				.findViewById(R.id.member_tx)).getText().toString());

		// praised here and left by the top-left button, the comment shows praised on the poster's page
		comment.findViewById(R.id.praise_num_tx).performClick();
		// Runs the main looper over 800 ms of clock, so the praise's queued work is done before
		// the page is left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		// Leaving by the top-left button sets a result whose refreshGood extra is true, so the
		// poster's page refreshes the praise.
		comment.findViewById(R.id.leftText).performClick();
		assertTrue(shadowOf(comment).getResultIntent().getBooleanExtra("refreshGood", false));
		assertNoTokenSentInClear("getReplyByCmtId");
	}
}
