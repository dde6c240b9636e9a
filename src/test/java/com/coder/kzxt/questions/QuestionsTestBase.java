package com.coder.kzxt.questions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the question tests read on a screen: list rows, a question's thread, pager pages, the screen it opens. */
abstract class QuestionsTestBase extends JobTestBase {

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The texts of the rows' view textId, each followed by '|' (rows without it are skipped). */
	static String rows(AbsListView list, int textId) {
		StringBuilder sb = new StringBuilder();
		Adapter adapter = list.getAdapter();
		// A null adapter yields "", which the wait helpers treat as not loaded yet.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is built fresh without a convertView, so rows off screen are read too.
			View row = adapter.getView(i, null, list);
			if (row != null && row.findViewById(textId) != null) {
				sb.append(text(row, textId)).append('|');
			}
		}
		return sb.toString();
	}

	static String waitForRows(final AbsListView list, final int textId) {
		waitUntil("rows in the list", new Condition() {
			@Override
			public boolean holds() {
				return !rows(list, textId).isEmpty();
			}
		});
		return rows(list, textId);
	}

	/**
	 * A question's thread on Question_Detai_Activity, a row each: "author:《title》" for the question,
	 * then its text and pictures "text[图]...", or "author:语音N\"" for a voice answer.
	 */
	static String thread(ListView list) {
		StringBuilder sb = new StringBuilder();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Rows with user_name0 are the question and its text or picture answers. Rows with
			// user_name1 are voice answers.
			if (row != null && row.findViewById(R.id.user_name0) != null) {
				sb.append(text(row, R.id.user_name0)).append(':');
				// Only the question row shows its title.
				if (row.findViewById(R.id.gambit_title_text0).getVisibility() == View.VISIBLE) {
					sb.append('《').append(text(row, R.id.gambit_title_text0)).append('》');
				}
				Adapter parts = ((ListView) row.findViewById(R.id.ListView_toolbar)).getAdapter();
				for (int j = 0; j < parts.getCount(); j++) {
					View part = parts.getView(j, null, null);
					// Parts with title_tx are text; any other part is written as [图].
					sb.append(part.findViewById(R.id.title_tx) != null ? text(part, R.id.title_tx) : "[图]");
				}
				sb.append('|');
			} else if (row != null && row.findViewById(R.id.user_name1) != null) {
				sb.append(text(row, R.id.user_name1)).append(":语音").append(text(row, R.id.video_time_text)).append('|');
			}
		}
		return sb.toString();
	}

	static String waitForThread(final ListView list) {
		waitUntil("the question's thread", new Condition() {
			@Override
			public boolean holds() {
				return !thread(list).isEmpty();
			}
		});
		return thread(list);
	}

	static View page(Activity screen, int position) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		pager.setCurrentItem(position);
		// The page is selected first so that its fragment has a view to return.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
	}

	/** The intent this screen just started (checking its screen), passed through a parcel as the system does. */
	static Intent started(Activity from, Class<?> to) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		// A round trip through a Parcel gives the receiver its own copy, holding only what a
		// parcel can carry, as between real activities.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds before reading, since writing leaves the position at the end.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		// Parcels come from a pool and are returned after use.
		parcel.recycle();
		return copy;
	}

	/** Starts the screen that this one just asked for, as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> to) {
		return Robolectric.buildActivity(to, started(from, to)).setup().get();
	}

	static void waitToast(final String text) {
		waitUntil("toast " + text, new Condition() {
			@Override
			public boolean holds() {
				// Only the latest toast counts. A matching toast followed by another one before
				// the check is missed.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
