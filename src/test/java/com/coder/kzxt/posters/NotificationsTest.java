/*
 * Follows a teacher through the notification screens: the sent list, who a notice went to, the
 * publish screen and the receiver chooser. Each screen is built from the intent the previous one
 * started, and results are handed back with receiveResult. Counts come from the Store tables
 * pushMsgs and pushLogs, read under the Store.class lock that count shares with the seeding loop.
 * The end of the first test adds 15 copies, making 17 sent notices, to check paging after a
 * reload. The second test checks what a student is refused and that an incomplete form sends
 * nothing.
 */
package com.coder.kzxt.posters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.activity.AlreadySendNotificationActivity;
import com.coder.kzxt.activity.AlreadySendNotificationActivity_Info;
import com.coder.kzxt.activity.Publish_Notification_Activity;
import com.coder.kzxt.activity.SelectReceiveActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** A teacher's notifications: what was sent, to whom, and sending a new one to chosen classes. */
public class NotificationsTest extends JobTestBase {

	/**
	 * Counts the rows of the screen's own adapter, without the list's header and footer.
	 */
	private static int items(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static int count(String table, String field, String value) {
		// Iterates under the Store.class monitor, the same lock the seeding loop takes while it
		// adds rows.
		synchronized (Store.class) {
			int n = 0;
			for (JsonObject row : Store.table(table)) {
				// getAsString lets numeric and string fields compare alike, so a uid stored as 2
				// matches "2".
				n += row.get(field).getAsString().equals(value) ? 1 : 0;
			}
			return n;
		}
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void teacherSeesSentNotificationsAndSendsOneToAClass() {
		logInTeacher();
		final AlreadySendNotificationActivity sent = Robolectric.buildActivity(AlreadySendNotificationActivity.class)
				.setup().get();
		final ListView list = (ListView) sent.findViewById(R.id.noti_listview);
		waitUntil("the sent notifications show", () -> items(list) == 1);
		// Position 1 is the first notice; position 0 is the header.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("期中考试安排", text(row, R.id.already_ti_tx));
		assertEquals("已选择1个班级1名学员1名老师", text(row, R.id.all_class_tx));
		row.findViewById(R.id.send_obj_ly).performClick();
		Activity info = Robolectric.buildActivity(AlreadySendNotificationActivity_Info.class,
				shadowOf(sent).getNextStartedActivity()).setup().get();
		ListView range = (ListView) info.findViewById(R.id.already_send_notifi_info_listview);
		assertEquals("计算机科学与技术-软件工程1班", text(range.getAdapter().getView(0, null, range), R.id.already_co_info_tx));

		assertEquals(View.VISIBLE, sent.findViewById(R.id.rightImage).getVisibility());
		sent.findViewById(R.id.rightImage).performClick();
		// The publish screen is started for a result, so the same intent is later handed back with
		// the publish screen's result code.
		Intent toPublish = shadowOf(sent).getNextStartedActivityForResult().intent;
		Publish_Notification_Activity publish = Robolectric.buildActivity(Publish_Notification_Activity.class,
				toPublish).setup().get();
		publish.findViewById(R.id.receive_ly).performClick();
		Intent toSelect = shadowOf(publish).getNextStartedActivityForResult().intent;
		final SelectReceiveActivity select = Robolectric.buildActivity(SelectReceiveActivity.class, toSelect)
				.setup().get();
		final ExpandableListView tree = (ExpandableListView) select.findViewById(R.id.re_list);
		// The teacher's classes are grouped in two groups; group 0 holds the class chosen below.
		waitUntil("the teacher's classes show", () -> tree.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("会计学", text(tree.getExpandableListAdapter().getGroupView(1, false, null, tree), R.id.group_tx));
		View firstClass = tree.getExpandableListAdapter().getChildView(0, 0, true, null, tree);
		assertEquals("软件工程1班", text(firstClass, R.id.child_tx));
		// Tapping the child row ticks the class, and the confirm button finishes the chooser with
		// result code 1.
		firstClass.findViewById(R.id.child_ly).performClick();
		select.findViewById(R.id.selection_download).performClick();
		waitUntil("the choice is kept", () -> select.isFinishing());
		assertEquals(1, shadowOf(select).getResultCode());

		// The result carries no data, yet the publish screen then shows one class, so the choice
		// does not travel in the result intent.
		shadowOf(publish).receiveResult(toSelect, 1, null);
		assertEquals("1", text(publish.getWindow().getDecorView(), R.id.class_number));
		((EditText) publish.findViewById(R.id.title_et)).setText("运动会通知");
		((EditText) publish.findViewById(R.id.content_et)).setText("周五下午全体参加校运动会开幕式。");
		publish.findViewById(R.id.rightText).performClick();
		// The send asks for confirmation in a dialog, and its confirm button sends.
		ShadowDialog.getLatestDialog().findViewById(R.id.verify_bt_ly).performClick();
		waitUntil("the notification is sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// Teacher uid 2 now has two pushMsgs rows: the seeded one and the new one.
		assertEquals(2, count("pushMsgs", "uid", "2"));
		// the class's student receives it; the sender does not
		assertEquals(2, count("pushLogs", "uid", "1"));
		assertEquals(0, count("pushLogs", "uid", "2"));

		// The back key on the publish screen sets its result. Handing that result to the sent list
		// reloads it, and the new notice comes first.
		publish.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(sent).receiveResult(toPublish, shadowOf(publish).getResultCode(), null);
		waitUntil("the new notification is listed", () -> items(list) == 2);
		assertEquals("运动会通知", text(list.getAdapter().getView(1, null, list), R.id.already_ti_tx));
		assertNoTokenSentInClear("getPushMsgList");

		// 17 sent: a notification published after the second page loaded leaves that page reachable
		synchronized (Store.class) {
			// Each copy is a deep copy of the teacher's first notice with ids 100 to 114. With the
			// 2 already there, that makes 17, while the first page shows 15.
			for (int i = 0; i < 15; i++) {
				JsonObject more = Store.find("pushMsgs", "uid", "2").deepCopy();
				more.addProperty("id", 100 + i);
				Store.table("pushMsgs").add(more);
			}
		}
		final AlreadySendNotificationActivity pages = Robolectric.buildActivity(AlreadySendNotificationActivity.class)
				.setup().get();
		final ListView pageList = (ListView) pages.findViewById(R.id.noti_listview);
		waitUntil("the first page shows", () -> items(pageList) == 15);
		// Selecting the item before the footer (getCount() includes header and footer) scrolls to
		// the end and loads page two, 15 + 2 = 17.
		pageList.setSelection(pageList.getCount() - 2);
		waitUntil("the second page shows", () -> items(pageList) == 17);
		pages.findViewById(R.id.rightImage).performClick();
		// Result code 1 from the publish screen reloads the list from its first page. Scrolling
		// must then reach the second page again.
		shadowOf(pages).receiveResult(shadowOf(pages).getNextStartedActivityForResult().intent, 1, null);
		waitUntil("the first page shows again", () -> items(pageList) == 15);
		pageList.setSelection(pageList.getCount() - 2);
		waitUntil("the second page shows again", () -> items(pageList) == 17);
	}

	@Test
	public void onlyTeachersChooseReceiversAndNothingIsSentIncomplete() {
		logInStudent();
		// A student opening the receiver chooser gets the no-permission toast.
		Robolectric.buildActivity(SelectReceiveActivity.class).setup();
		waitUntil("a student is refused", () -> "没有权限".equals(ShadowToast.getTextOfLatestToast()));

		Publish_Notification_Activity publish = Robolectric.buildActivity(Publish_Notification_Activity.class)
				.setup().get();
		// The empty title is refused first. Once title and content are filled, the missing
		// receivers are refused, and pushMsgs keeps only its seeded row.
		publish.findViewById(R.id.rightText).performClick();
		assertEquals("请填写通知标题", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.title_et)).setText("运动会通知");
		((EditText) publish.findViewById(R.id.content_et)).setText("周五下午开幕式。");
		publish.findViewById(R.id.rightText).performClick();
		assertEquals("请选择接收对象", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Store.table("pushMsgs").size());
	}
}
