package com.coder.kzxt.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.coder.kzxt.JobTestBase;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** Finding what the tests and homework screens show, and going on to the screens they start. */
public abstract class ExamsTestBase extends JobTestBase {

	/** The first shown TextView under root whose text is this, or null. */
	static TextView findText(View root, String text) {
		// Depth-first in child order, so the first match in layout order wins. isShown also checks
		// the ancestors, so text under a hidden parent is skipped.
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static TextView waitForText(final View root, final String text) {
		waitUntil("\"" + text + "\" shown", new Condition() {
			@Override
			public boolean holds() {
				return findText(root, text) != null;
			}
		});
		// Searched again after the wait; the view returned is the one found at this moment.
		return findText(root, text);
	}

	static TextView waitForText(Activity activity, String text) {
		return waitForText(activity.getWindow().getDecorView(), text);
	}

	static void waitForToast(final String text) {
		waitUntil("toast " + text, new Condition() {
			@Override
			public boolean holds() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Clicks the view, or the nearest of its parents that listens for clicks. */
	static void click(View view) {
		// A view with its own listener is clicked directly; otherwise the nearest listening
		// ancestor is.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** The list row (or dialog/page) that holds this view. */
	static View row(View view) {
		// Stops at the child directly under a list, or at the topmost View when there is no list,
		// such as a dialog's root.
		while (view.getParent() instanceof View && !(view.getParent() instanceof AbsListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog;
	}

	/** Starts, as the app does, the screen the activity just asked for. */
	static <T extends Activity> T next(final Activity from, Class<T> screen) {
		waitUntil(screen.getSimpleName() + " started", new Condition() {
			@Override
			public boolean holds() {
				// peek leaves the intent in place so getNextStartedActivity below can take it.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(screen.getSimpleName() + " started", intent);
		// The started screen must be the expected class before it is built.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A stand-in record, read under the store's lock. */
	static JsonObject record(String table, String field, String value) {
		synchronized (Store.class) {
			return Store.find(table, field, value);
		}
	}

	static String field(String table, String field, String value, String name) {
		synchronized (Store.class) {
			JsonObject record = Store.find(table, field, value);
			// Null when there is no record or no such field. toString() quotes strings, and every
			// quote mark is removed, including any inside the value. Numbers come back as their
			// text.
			return record == null || !record.has(name) ? null : record.get(name).toString().replace("\"", "");
		}
	}
}
