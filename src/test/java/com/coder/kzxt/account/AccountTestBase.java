package com.coder.kzxt.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.coder.kzxt.JobTestBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** What the account tests do on a screen: type, tap, follow the screen it opens, read its toast. */
abstract class AccountTestBase extends JobTestBase {

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Starts the screen that this one just asked for (checking its class), as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> to) {
		// Takes the intent off the screen's list, so a second follow sees the next one; null if
		// none, and the next line then throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		// The intent is passed on, so the new screen gets the extras the old one put in.
		return Robolectric.buildActivity(to, intent).setup().get();
	}

	/** Waits for a toast with this text. */
	static void waitToast(final String text) {
		waitUntil("toast " + text, new Condition() {
			@Override
			public boolean holds() {
				// Only the latest toast counts; a matching toast followed by another one does not
				// satisfy the wait.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void waitFinished(final Activity screen) {
		waitUntil(screen.getClass().getSimpleName() + " finished", new Condition() {
			@Override
			public boolean holds() {
				return screen.isFinishing();
			}
		});
	}

	/** Waits until the code button counts down (the code was sent); returns the code the stand-in made. */
	static String waitCode(final Activity screen, final int button, String account) {
		waitUntil("code sent to " + account, new Condition() {
			@Override
			public boolean holds() {
				// The button shows the countdown only once the backend accepted the request.
				return ((TextView) screen.findViewById(button)).getText().toString().endsWith("s后重新获取");
			}
		});
		// Null when no code was made for the account, as the registration test checks.
		return StandInServer.codeFor(account);
	}
}
