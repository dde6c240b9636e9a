/*
 * A frame task running every 30 ms grows each ring by iasd and drops rings that reach maxWidth. It
 * starts a new ring at 0 once the newest ring has reached a quarter of maxWidth, or when none are
 * left. onDraw draws each ring around the centre, fading as it grows. The loop runs from start()
 * until the view is detached.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到界面向外扩散的圆环：start()后圆环从中心长大、渐淡，到setMaxWidth给的直径时消失，
 * 前一个长到四分之一时再生出一个；setIasd是每一帧长大的像素数(扩散速度)。
 */
public class WhewView extends View {

	private static final int FRAME_MS = 30;
	private static final int RING_COLOR = 0xFF6EC1F5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 各圆环当前的直径 */
	private final List<Integer> rings = new ArrayList<Integer>();
	private int maxWidth = 510;
	private int iasd = 1;
	private boolean running;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			// Walking backwards lets rings be removed without skipping the next one.
			for (int i = rings.size() - 1; i >= 0; i--) {
				int width = rings.get(i) + iasd;
				if (width >= maxWidth) {
					rings.remove(i);
				} else {
					rings.set(i, width);
				}
			}
			// The newest ring is the last in the list. With maxWidth 510, a new ring starts once
			// it reaches 127.
			if (rings.isEmpty() || rings.get(rings.size() - 1) >= maxWidth / 4) {
				rings.add(0);
			}
			invalidate();
			postDelayed(this, FRAME_MS);
		}
	};

	public WhewView(Context context) {
		super(context);
	}

	public WhewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = Math.max(1, maxWidth);
	}

	public void setIasd(int iasd) {
		this.iasd = Math.max(1, iasd);
	}

	public void start() {
		if (!running) {
			running = true;
			post(frame);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing running lets a later start() post the frame task again.
		running = false;
		removeCallbacks(frame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setColor(RING_COLOR);
		for (int width : rings) {
			// Opacity falls linearly with size: a width of 255 out of 510 gives alpha 127.
			paint.setAlpha(255 * (maxWidth - width) / maxWidth);
			canvas.drawCircle(cx, cy, width / 2f, paint);
		}
	}
}
