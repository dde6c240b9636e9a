/*
 * Resets every transform, then hides pages a full page or more from the centre; for example,
 * position -1 or 1.5 gets alpha 0.
 */
package com.coder.kzxt.viewpageranimation;

import android.view.View;

/**
 * 翻页效果“默认”：页面平移，不旋转、不缩放、不透明。position为页面相对当前页的位置(-1左一页，0当前，1右一页)。
 * support-v4 r7没有ViewPager.PageTransformer，由AutoScrollViewPager在翻页时调用。
 */
public class DefaultTransformer {

	public void transformPage(View page, float position) {
		page.setRotation(0);
		page.setScaleX(1);
		page.setScaleY(1);
		page.setTranslationX(0);
		page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
	}
}
