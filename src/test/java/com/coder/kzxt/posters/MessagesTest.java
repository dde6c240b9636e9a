/*
 * Opens the message screen for a logged-in student and reads its two ViewPager tabs through
 * tabList. Each check waits until that tab's own adapter holds the expected rows. The second test
 * puts a token other than the one issued at login before the screen opens; the screen then shows
 * the logged-in-elsewhere toast and resets the uid.
 */
package com.coder.kzxt.posters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.activity.My_MessageInfo_Activity;
import com.coder.kzxt.utils.PublicUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Messages: the notifications a user received and the site's messages to the user. */
public class MessagesTest extends JobTestBase {

	/** The list of the message screen's tab. */
	private static ListView tabList(My_MessageInfo_Activity messages, int tab) {
		ViewPager pager = (ViewPager) messages.findViewById(R.id.pager);
		// A tab's fragment has no view until it is created. tabList then returns null and items
		// returns -1, so waitUntil keeps polling instead of failing.
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
		return page == null ? null : (ListView) page.findViewById(R.id.noti_listview);
	}

	private static int items(ListView list) {
		// Counts only the rows of the wrapped adapter, leaving out the list's header and footer
		// views.
		return list == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String rowText(ListView list, int position, int id) {
		// position + 1 skips the header at adapter position 0.
		View row = list.getAdapter().getView(position + 1, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void studentReadsNotificationsAndSiteMessages() {
		logInStudent();
		final My_MessageInfo_Activity messages = Robolectric.buildActivity(My_MessageInfo_Activity.class).setup().get();
		waitUntil("the notifications show", () -> items(tabList(messages, 0)) == 1);
		ListView notifications = tabList(messages, 0);
		assertEquals("期中考试安排", rowText(notifications, 0, R.id.notifi_title));
		assertEquals("王老师", rowText(notifications, 0, R.id.notifi_publisher));
		// a student may not send notifications
		assertEquals(View.GONE, messages.findViewById(R.id.rightImage).getVisibility());

		((ViewPager) messages.findViewById(R.id.pager)).setCurrentItem(1);
		// Switching to tab 1 loads the site messages; two rows are expected, the first naming the
		// class.
		waitUntil("the site messages show", () -> items(tabList(messages, 1)) == 2);
		assertTrue(rowText(tabList(messages, 1), 0, R.id.mess_tx).contains("软件工程1班"));
		assertNoTokenSentInClear("getPushLog", "getSiteMessage");
	}

	@Test
	public void aTokenReplacedByAnotherLoginIsToldToLogInAgain() {
		PublicUtils pu = logInStudent();
		// Replacing the token from logInStudent makes the message requests answer as if the
		// account logged in on another device.
		pu.setOauth_token("a-token-from-an-earlier-login");
		Robolectric.buildActivity(My_MessageInfo_Activity.class).setup();
		waitUntil("the user is told", () -> "检测您的账号已经在其他设备登录，请重新登录。".equals(ShadowToast.getTextOfLatestToast()));
		// After the warning the stored uid is 0.
		assertEquals(0, pu.getUid());
	}
}
