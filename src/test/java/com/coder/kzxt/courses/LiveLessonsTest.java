/*
 * Exercises the live-lesson screens with Robolectric and reads the Store's "liveViewers" table
 * directly to see which device is recorded as watching a live. The first test opens the live list,
 * starts the first live, waits for its viewer row, then records a second device through
 * CCM_File_down_up.AboutHeartBeat and expects exactly one dialog telling this screen. The second
 * test starts live 1 straight from an intent on mobile data and checks the data confirm, the mute
 * button, the volume keys and switching to live 2's stream. The third opens an ended live and
 * expects no viewer row and a closed chat.
 */
package com.coder.kzxt.courses;

import static com.coder.kzxt.courses.BrowseCoursesTest.intent;
import static com.coder.kzxt.courses.BrowseCoursesTest.rows;
import static com.coder.kzxt.courses.BrowseCoursesTest.text;
import static com.coder.kzxt.courses.BrowseCoursesTest.waitForRows;
import static com.coder.kzxt.teaching.SignInTeacherTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.activity.LiveLesson_SeeMore_Activity;
import com.coder.kzxt.activity.VideoLiveLessonPlayingActivity;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.PublicUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.google.gson.JsonObject;

import java.util.List;

import standin.Store;

/** Live lessons: the list, watching one on one device only, its details and chat; an ended one. */
public class LiveLessonsTest extends JobTestBase {

	/** The live list's rows, by the given text. */
	private static ListView liveList(LiveLesson_SeeMore_Activity screen) {
		// The pull-to-refresh view wraps the real ListView; getRefreshableView returns it, so rows
		// can be read through its adapter.
		return ((PullToRefreshListView) screen.findViewById(R.id.pullListView)).getRefreshableView();
	}

	/**
	 * Scans the table while holding the Store.class monitor, the same lock the tests take before
	 * changing Store. It returns a deep copy of the first row whose liveId (compared as a string)
	 * and uid both match, or null, so callers can read the copy after the lock is released.
	 */
	private static JsonObject viewer(String liveId, int uid) {
		synchronized (Store.class) {
			for (JsonObject v : Store.table("liveViewers")) {
				if (v.get("liveId").getAsString().equals(liveId) && v.get("uid").getAsInt() == uid) {
					return v.deepCopy();
				}
			}
			return null;
		}
	}

	/**
	 * Returns "" when there is no dialog or no prompt view, so waits can compare the text
	 * directly; only the latest dialog is read.
	 */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View text = dialog == null ? null : dialog.findViewById(R.id.livelesson_prompt_text1);
		return text == null ? "" : ((TextView) text).getText().toString();
	}

	@Test
	public void aStudentWatchesALiveOnOneDeviceOnly() throws Exception {
		PublicUtils pu = logInStudent();
		LiveLesson_SeeMore_Activity all = Robolectric.buildActivity(LiveLesson_SeeMore_Activity.class).setup().get();
		ListView list = liveList(all);
		// All three lives are listed in order, with their states read from the type column.
		assertEquals("Java答疑直播|英语角公开直播|数据分析实战回顾|", waitForRows(list, R.id.liveLessonDetails_title));
		assertEquals("正在直播|未开始|已结束|", rows(list, R.id.liveLessonDetails_videoType));
		// Clicking the first row starts the player screen, and that intent is used to build it
		// below.
		list.getAdapter().getView(0, null, list).performClick();
		Intent started = shadowOf(all).getNextStartedActivity();
		assertTrue(started.getBooleanExtra("isLive", false));

		ActivityController<VideoLiveLessonPlayingActivity> controller = Robolectric
				.buildActivity(VideoLiveLessonPlayingActivity.class, started).setup();
		VideoLiveLessonPlayingActivity live = controller.get();
		// entering the live makes this device its viewer
		long deadline = System.currentTimeMillis() + 15000;
		while (viewer("1", 1) == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		// The recorded device is this phone's IMEI as PublicUtils reports it.
		assertEquals(pu.getImeiNum(), viewer("1", 1).get("deviceId").getAsString());

		// the teacher and the teacher's lives on the details page; the chat takes a message
		ViewPager pager = (ViewPager) live.findViewById(R.id.livelesson_pager);
		// Pager position 0 is the details page and position 1 is the chat.
		final View details = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
		waitUntil("the teacher", new Condition() {
			@Override
			public boolean holds() {
				return text(details, R.id.liveLessonDetails_teacherName).equals("王老师");
			}
		});
		View chat = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
		((TextView) chat.findViewById(R.id.chat_input)).setText("老师好");
		chat.findViewById(R.id.chat_send).performClick();
		ListView messages = (ListView) chat.findViewById(R.id.lv_msg_items);
		// The sent message appears at once as one row, prefixed with the sender's name.
		assertEquals("李同学: 老师好|", rows(messages, R.id.content));

		// the same account enters from another phone: this one is told at its next report (5 s)
		String answer = new CCM_File_down_up().AboutHeartBeat("https://service.example/Mobile/Index/intoLiveAction?",
				"0", "1", String.valueOf(pu.getUid()), "another-phone", pu.getOauth_token(), pu.getOauth_token_secret());
		assertTrue(answer.length() > 0);
		assertEquals("another-phone", viewer("1", 1).get("deviceId").getAsString());
		waitUntil("told of the other device", new Condition() {
			@Override
			public boolean holds() {
				return dialogText().equals("您的账号已在其他设备上观看直播");
			}
		});
		// that ends the reports: a further interval brings no second dialog
		int shown = ShadowDialog.getShownDialogs().size();
		for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end;) {
			settle();
		}
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertNoTokenSentInClear("intoLive", "liveReport");
		// Takes the screen through pause, stop and destroy so it ends before the next test.
		controller.pause().stop().destroy();
	}

	@Test
	public void onMobileDataTheLiveStartsOnConfirmAndAnotherLivePlaysItsOwnStream() {
		logInStudent();
		synchronized (Store.class) {
			// Changes live 2 under the Store lock before the screen opens, so that live 2 can be
			// played from the details page later.
			Store.find("lives", "id", "2").addProperty("liveStatus", 1);
		}
		ActivityController<VideoLiveLessonPlayingActivity> controller = Robolectric.buildActivity(
				VideoLiveLessonPlayingActivity.class, intent(VideoLiveLessonPlayingActivity.class)
						.putExtra("liveLessonId", "1").putExtra("createUid", "2").putExtra("courseId", "1")
						.putExtra("publicCourse", "0").putExtra("isLive", true).putExtra("chatRoomStatus", "1")
						.putExtra("liveUrl", "http://live.example/hls/live-1.m3u8"))
				.setup();
		final VideoLiveLessonPlayingActivity live = controller.get();
		// the test's network is mobile data: the player waits for the data-usage confirm
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.VISIBLE, live.findViewById(R.id.buffer_progress).getVisibility());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the live plays", new Condition() {
			@Override
			public boolean holds() {
				return live.findViewById(R.id.buffer_progress).getVisibility() == View.GONE;
			}
		});

		// the mute button silences the stream and gives its volume back, leaving the ringer as it was;
		// the screen leaves the volume keys to the system
		AudioManager audio = (AudioManager) live.getSystemService(Context.AUDIO_SERVICE);
		// Starts the music stream at 7, so the test can see mute take it to 0 and a second press
		// bring back exactly 7 while the ringer mode stays normal.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		live.findViewById(R.id.play_btn_layout).performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		live.findViewById(R.id.play_btn_layout).performClick();
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// A false return means the screen did not consume the volume key.
		assertFalse(live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));

		// the other live on the details page plays its own stream
		ViewPager pager = (ViewPager) live.findViewById(R.id.livelesson_pager);
		View details = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
		ListView lives = ((PullToRefreshListView) details.findViewById(R.id.pullListView)).getRefreshableView();
		assertEquals("Java答疑直播|英语角公开直播|数据分析实战回顾|", waitForRows(lives, R.id.liveLessonDetails_title));
		// Clears the log so that only the row click's output is read; the last message under tag
		// "type" must end with live 2's stream URL.
		ShadowLog.clear();
		row(lives, R.id.liveLessonDetails_title, "英语角公开直播").performClick();
		// Runs the work the row click posted to the main thread before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> played = ShadowLog.getLogsForTag("type");
		assertTrue(played.get(played.size() - 1).msg.endsWith("http://live.example/hls/live-2.m3u8"));
		// a stream left muted gets its volume back when the page closes
		live.findViewById(R.id.play_btn_layout).performClick();
		controller.pause().stop().destroy();
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void anEndedLiveCannotBeEntered() {
		logInStudent();
		// Live 3 is opened with isLive false and a closed chat room.
		ActivityController<VideoLiveLessonPlayingActivity> controller = Robolectric.buildActivity(
				VideoLiveLessonPlayingActivity.class, intent(VideoLiveLessonPlayingActivity.class)
						.putExtra("liveLessonId", "3").putExtra("createUid", "2").putExtra("courseId", "4")
						.putExtra("publicCourse", "1").putExtra("isLive", false).putExtra("chatRoomStatus", "0"))
				.setup();
		waitUntil("told it ended", new Condition() {
			@Override
			public boolean holds() {
				return dialogText().equals("直播已结束");
			}
		});
		// An ended live never records this user as a viewer.
		assertEquals(null, viewer("3", 1));
		View chat = ((FragmentPagerAdapter) ((ViewPager) controller.get().findViewById(R.id.livelesson_pager))
				.getAdapter()).getItem(1).getView();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_closed).getVisibility());
		controller.pause().stop().destroy();
	}
}
