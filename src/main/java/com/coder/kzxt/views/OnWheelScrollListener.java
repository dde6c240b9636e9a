/*
 * Implementers receive, in each method, the wheel that moved.
 */
package com.coder.kzxt.views;

/** WheelView开始转动与停下(已对准某一项)时的回调 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
