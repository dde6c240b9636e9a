/*
 * withNumber only stores the target value. Each start builds a new one-second animator from 0 to
 * that value, and the text is rewritten on each frame.
 */
package com.coder.kzxt.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/** 从0数到给定数值的TextView(两位小数)，如余额：withNumber(12.5f).start() */
public class RiseNumberTextView extends TextView {

	private static final long DURATION = 1000;
	private float number;

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RiseNumberTextView withNumber(float number) {
		this.number = number;
		return this;
	}

	public void start() {
		// The count always starts from 0, so a negative number counts down.
		ValueAnimator animator = ValueAnimator.ofFloat(0, number);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Locale.US keeps the decimal separator a dot whatever the device locale is.
				setText(String.format(Locale.US, "%.2f", (Float) animation.getAnimatedValue()));
			}
		});
		animator.start();
	}
}
