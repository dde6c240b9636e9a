/*
 * Measures an ImageView to a fixed aspect ratio once both ratio fields are positive, and otherwise
 * falls back to ImageView's own measuring.
 */
package com.coder.kzxt.pullrefresh.stag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 海报墙的图片：宽度随父布局，高度按mWidth:mHeight的比例算出 */
public class STGVImageView extends ImageView {

	/** 图片的宽高比例(可以是像素，也可以是1:2这样的比值) */
	public int mWidth;
	public int mHeight;

	public STGVImageView(Context context) {
		super(context);
	}

	public STGVImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mWidth <= 0 || mHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Width 300 with mWidth 1 and mHeight 2 gives 600. The long product keeps large pixel
		// ratios from overflowing int before the division.
		setMeasuredDimension(width, (int) ((long) width * mHeight / mWidth));
	}
}
