/*
 * Shared by the pay tests: these helpers read list rows and counts through the screen's adapter,
 * read view text and the latest toast, advance the main looper, and read order and user fields
 * from the Store under its class lock.
 */
package com.coder.kzxt.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** Small lookups the pay tests share. */
final class PayTestSupport {

	private PayTestSupport() {
	}

	/** Row i of a list, made by the screen's own adapter. */
	static View row(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		// A list with header views wraps its adapter; unwrapping makes index i a data row rather
		// than a header.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter.getView(i, null, list);
	}

	static int count(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// Returns 0 while no adapter is set, so waits can poll before the list has loaded.
		return adapter == null ? 0 : adapter.getCount();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean toastIs(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Lets animations (the balance counting up) run on. */
	static void animate() {
		// Each call advances the main looper clock by 200 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	static String field(String table, String id, String field) {
		// The same lock is used as in cash and the balance test's order lookup; for example,
		// field("courseOrders", "1", "status") gives "paid" once order 1 is paid.
		synchronized (Store.class) {
			return Store.find(table, "id", id).get(field).getAsString();
		}
	}

	static String cash(int uid) {
		synchronized (Store.class) {
			// Users are looked up by their id as a string, so uid 1 reads user "1".
			JsonObject user = Store.user(String.valueOf(uid));
			return user.get("cash").getAsString();
		}
	}
}
