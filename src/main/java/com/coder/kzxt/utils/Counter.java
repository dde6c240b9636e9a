/*
 * Drives a TextView from Android's CountDownTimer. onTick rewrites the remaining time each
 * interval, and onFinish shows 00:00 and sends a broadcast with ACTION_TIME_TO_COMPLETE. Nothing
 * runs until the caller invokes start(), and cancel() stops it without sending the broadcast.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 签到倒计时：在 TextView 上显示剩余时间（分:秒），结束时发出签到时间结束的广播
 */
public class Counter extends CountDownTimer {

	/** 签到时间结束 */
	public static final String ACTION_TIME_TO_COMPLETE = "android.intent.action.CNCNC_TIME_TO_COMPLETE";

	private final Context context;
	private final TextView textView;

	public Counter(Context context, TextView textView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.context = context;
		this.textView = textView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// 向上取整：还剩 64.2 秒时显示 01:05
		textView.setText(format((millisUntilFinished + 999) / 1000));
	}

	@Override
	public void onFinish() {
		textView.setText(format(0));
		context.sendBroadcast(new Intent(ACTION_TIME_TO_COMPLETE));
	}

	/** 65 秒显示为 01:05，一小时以上显示 1:01:05 */
	private static String format(long seconds) {
		// For 3725 s, 3725 % 3600 / 60 = 2 and 3725 % 60 = 5 give 02:05, which becomes 1:02:05
		// with the hour prefix.
		String ms = String.format("%02d:%02d", seconds % 3600 / 60, seconds % 60);
		return seconds >= 3600 ? seconds / 3600 + ":" + ms : ms;
	}
}
