package com.coder.kzxt.classes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.utils.PublicUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

/** What the class tests do on a screen: follow the screen it opens, read texts and toasts, wait for a list. */
abstract class ClassesTestBase extends JobTestBase {

	/** Logs out the user logged in before, then logs in as this one. */
	static void switchTo(String account, String password, boolean teacher) {
		// The stored user is cleared before logging in, so screens opened next see only the new
		// account.
		new PublicUtils(RuntimeEnvironment.getApplication()).clearUserInfo();
		logIn(account, password, teacher);
	}

	/** Starts the screen that this one just asked for (checking its class), as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> to) {
		// Takes and consumes the next started intent, so each started screen can be followed once.
		// If nothing was started the intent is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		// The screen is built from that very intent, so it receives the extras the previous screen
		// set.
		return Robolectric.buildActivity(to, intent).setup().get();
	}

	static String text(View parent, int id) {
		// Throws if the id is missing or is not a text view.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void waitText(final View parent, final int id, final String text) {
		waitUntil("text " + text, new Condition() {
			@Override
			public boolean holds() {
				return text.equals(text(parent, id));
			}
		});
	}

	static void waitToast(final String text) {
		waitUntil("toast " + text, new Condition() {
			@Override
			public boolean holds() {
				// Only the latest toast is compared. A toast with the same text left from an
				// earlier step would satisfy the wait at once.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The list's own adapter (inside the one that adds its header and footer rows). */
	static Adapter rows(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		// A list with header or footer rows wraps its adapter. Unwrapping keeps counts and
		// positions to the list's own rows: one row plus a footer counts 2 on the wrapper and 1
		// here.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The view of one of the list's own rows. */
	static View row(AdapterView<?> list, int position) {
		// Builds a new view for the row each call, bound to the row's current data, not the one on
		// screen.
		return rows(list).getView(position, null, list);
	}

	/** Waits until the list's own adapter has this many rows. */
	static void waitRows(final AdapterView<?> list, final int count) {
		waitUntil(count + " rows", new Condition() {
			@Override
			public boolean holds() {
				// The adapter may still be null before the list is first filled.
				return rows(list) != null && rows(list).getCount() == count;
			}
		});
	}

	/** The records of a stand-in table whose field has this value. */
	static List<JsonObject> where(String table, String field, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject record : Store.table(table)) {
			// Every record must carry the field, or this throws. Values are compared as strings,
			// so a stored number 1 matches "1".
			if (record.get(field).getAsString().equals(value)) {
				found.add(record);
			}
		}
		return found;
	}

	/** Whether the user is a member of the class in the stand-in. */
	static boolean member(String classId, String uid) {
		// A user is a member when a classMembers record holds both the class id and the uid.
		for (JsonObject m : where("classMembers", "classId", classId)) {
			if (m.get("uid").getAsString().equals(uid)) {
				return true;
			}
		}
		return false;
	}
}
