/*
 * Draws a pie chart from the array given to setPieItems, which replaces the array and asks for a
 * redraw. onDraw fits the largest square inside the padding, sums the item values with negatives
 * counted as zero, and then sweeps one slice per item in array order.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 饼状图：每项按它在总数中的占比画一块扇形，从12点方向顺时针排。
 * 颜色依次取COLORS(签到图里第一项已签到为绿，第二项未签到为橙)；总数为0时画一个灰圆。
 */
public class PieChartView extends View {

	public static final int[] COLORS = { 0xFF4CAF50, 0xFFFF9800, 0xFF2196F3, 0xFF9C27B0 };
	private static final int EMPTY_COLOR = 0xFFDDDDDD;

	public static class PieItemBean {
		private final float itemValue;

		/** itemType是这一项的名称，图上不画 */
		public PieItemBean(float itemValue, String itemType) {
			this.itemValue = itemValue;
		}
	}

	/**
	 * Starts empty so that onDraw works before setPieItems is called: an empty array gives a total
	 * of 0 and therefore the grey disc.
	 */
	private PieItemBean[] items = new PieItemBean[0];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public PieChartView(Context context) {
		super(context);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPieItems(PieItemBean[] items) {
		this.items = items;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(width, height);
		if (size <= 0) {
			return;
		}
		// Centres the square along the longer side: with a 300x200 content area, size is 200, left
		// moves 50 px in, and top stays at the top padding.
		float left = getPaddingLeft() + (width - size) / 2, top = getPaddingTop() + (height - size) / 2;
		oval.set(left, top, left + size, top + size);
		float total = 0;
		for (PieItemBean item : items) {
			// A negative value counts as 0, so it adds nothing to the total and gets a zero-width
			// slice below.
			total += Math.max(0, item.itemValue);
		}
		if (total <= 0) {
			paint.setColor(EMPTY_COLOR);
			canvas.drawOval(oval, paint);
			return;
		}
		// Canvas angles grow clockwise from 3 o'clock, so -90 is the top of the circle.
		float start = -90;
		for (int i = 0; i < items.length; i++) {
			// Values 3 and 1 give sweeps of 270 and 90 degrees. A zero-width item still uses up
			// its colour index, so each colour stays tied to its array position.
			float sweep = 360f * Math.max(0, items[i].itemValue) / total;
			paint.setColor(COLORS[i % COLORS.length]);
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
