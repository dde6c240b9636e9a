/*
 * Maps a wheel index to a number, counting up from minValue.
 */
package com.coder.kzxt.views;

/** WheelView的数字项：minValue到maxValue，可给String.format格式(如"%02d") */
public class NumericWheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getItemsCount() {
		// Both ends are included; for example, 0 to 59 gives 60 items.
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		int value = minValue + index;
		// With "%02d" and minValue 0, index 5 shows 05.
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
