package com.coder.kzxt.teaching;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.activity.My_ShakeSignRecord_Activity;
import com.coder.kzxt.activity.Sign_Student_Activity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.Store;

/** The student's sign-in from the course page (Sign_Student_Activity) and his sign-in record. */
public class SignInStudentTest extends JobTestBase {

	/** Sign_Student_Activity as the course page starts it for class 1 of course 1 (the number as it knows it). */
	static Sign_Student_Activity signScreen(String classId, String number) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Sign_Student_Activity.class)
				.putExtra("courseId", "1").putExtra("classId", classId).putExtra("number", number)
				.putExtra("status", "0").putExtra("publicCourse", "0");
		return Robolectric.buildActivity(Sign_Student_Activity.class, intent).setup().get();
	}

	/** A sign-in of class 1 of course 1 that the teacher opened, as number 3; secondsLeft may be negative. */
	static JsonObject openSignIn(long secondsLeft, int scope) {
		long now = System.currentTimeMillis() / 1000;
		JsonObject s = new JsonObject();
		s.addProperty("id", 3);
		s.addProperty("courseId", 1);
		s.addProperty("classId", 1);
		s.addProperty("number", 3);
		s.addProperty("stm", now - 60);
		s.addProperty("etm", now + secondsLeft);
		s.addProperty("scope", scope);
		s.addProperty("latitude", 39.9);
		s.addProperty("longitude", 116.4);
		s.addProperty("createUid", 2);
		synchronized (Store.class) {
			Store.table("signIns").add(s);
		}
		return s;
	}

	static boolean signedIn(String signInId, String uid) {
		synchronized (Store.class) {
			for (JsonObject r : Store.table("signInRecords")) {
				if (r.get("signInId").getAsString().equals(signInId) && r.get("uid").getAsString().equals(uid)) {
					return true;
				}
			}
			return false;
		}
	}

	/** Waits until the latest dialog shows this text in its view. */
	static void waitForDialog(final int id, final String text) {
		waitUntil("a dialog saying " + text, new Condition() {
			@Override
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(id) != null
						&& ((TextView) d.findViewById(id)).getText().toString().equals(text);
			}
		});
	}

	@Test
	public void studentSignsInToTheOpenSignInOfHisClass() {
		// Robolectric decodes no sound: the success sound (res/raw/ok) plays as a 1 s clip
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.ok), new ShadowMediaPlayer.MediaInfo(1000, 0));
		openSignIn(300, 0);
		logInStudent();
		// the course page had no number yet: the screen asks for the latest one, then for its time
		final Sign_Student_Activity screen = signScreen("1", "");
		final TextView time = (TextView) screen.findViewById(R.id.time_tx);
		waitUntil("the time left", new Condition() {
			@Override
			public boolean holds() {
				return time.getText().toString().matches("0[45]:\\d\\d");
			}
		});
		screen.findViewById(R.id.sign_begin_iv).performClick();
		waitUntil("signed in", new Condition() {
			@Override
			public boolean holds() {
				return screen.findViewById(R.id.sign_finish_ly).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(true, signedIn("3", "1"));

		// his record of the class's sign-ins: the latest first, this one signed in
		Intent record = new Intent(RuntimeEnvironment.getApplication(), My_ShakeSignRecord_Activity.class)
				.putExtra("courseId", "1").putExtra("classId", "1").putExtra("number", "3").putExtra("publicCourse", "0");
		Activity records = Robolectric.buildActivity(My_ShakeSignRecord_Activity.class, record).setup().get();
		final ListView list = (ListView) records.findViewById(R.id.mySignRecord_listview);
		waitUntil("three sign-ins", new Condition() {
			@Override
			public boolean holds() {
				return list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() >= 3;
			}
		});
		// CustomListView wraps the adapter with its header: the rows follow it
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.mySignRecord_type) != null) {
				types.append(((TextView) row.findViewById(R.id.mySignRecord_type)).getText()).append('|');
			}
		}
		assertEquals("已签到|未签到|已签到|", types.toString());
		assertNoTokenSentInClear("getSignInTime");
	}

	@Test
	public void signInIsRefusedWhenNotOpenedOverOrOutOfRange() {
		logInStudent();
		// class 2 never had a sign-in: nothing to wait for
		Sign_Student_Activity none = signScreen("2", "");
		settle();
		assertEquals(View.GONE, none.findViewById(R.id.sgin_ing_ly).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.time_ly).getVisibility());

		// the course page still held the number of an ended sign-in: the screen says it is over
		openSignIn(-10, 0);
		signScreen("1", "3");
		waitForDialog(R.id.shakesign_no_why, "签到已结束");

		// an open sign-in limited to 100 m: without a location here the student is not let in
		synchronized (Store.class) {
			Store.find("signIns", "id", "3").addProperty("etm", System.currentTimeMillis() / 1000 + 300);
			Store.find("signIns", "id", "3").addProperty("scope", 100);
		}
		final Sign_Student_Activity ranged = signScreen("1", "3");
		waitUntil("the time left", new Condition() {
			@Override
			public boolean holds() {
				return ranged.findViewById(R.id.time_ly).getVisibility() == View.VISIBLE;
			}
		});
		ranged.findViewById(R.id.sign_begin_iv).performClick();
		waitForDialog(R.id.shakesign_no_why, "定位失败，无法确认您在签到范围内");
		assertEquals(false, signedIn("3", "1"));
	}
}
