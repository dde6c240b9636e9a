/*
 * Checks the countdown used by sign-in. The clock is advanced by idling the main looper. The
 * counter formats the remaining time as mm:ss, or as h:mm:ss from one hour up. When time runs out,
 * it sends a single broadcast.
 */
package com.coder.kzxt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** 签到倒计时：剩余时间逐秒显示，到点后通知签到界面时间已到 */
@RunWith(RobolectricTestRunner.class)
public class CounterTest {

	@Test
	public void countsDownAndAnnouncesTheEnd() {
		Application app = RuntimeEnvironment.getApplication();
		TextView text = new TextView(app);
		// Total 65 000 ms, ticking every 1 000 ms.
		new Counter(app, text, 65 * 1000, 1000).start();
		// Idling runs the first tick, which shows the full 65 s as 01:05.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("01:05", text.getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Six more seconds: 65 − 6 = 59, so 00:59.
		assertEquals("00:59", text.getText().toString());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// 60 more seconds passes the end; the display stops at 00:00 and exactly one end broadcast
		// is sent.
		assertEquals("00:00", text.getText().toString());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("android.intent.action.CNCNC_TIME_TO_COMPLETE", sent.get(0).getAction());

		// 一小时以上带小时
		new Counter(app, text, 3725 * 1000, 1000).start();
		shadowOf(Looper.getMainLooper()).idle();
		// 3725 s = 1 h + 2 min + 5 s, so "1:02:05": the hour has no leading zero, minutes and
		// seconds do.
		assertEquals("1:02:05", text.getText().toString());
	}
}
