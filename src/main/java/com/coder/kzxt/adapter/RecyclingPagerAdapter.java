/*
 * Adapts PagerAdapter's instantiate and destroy callbacks to a list-style getView. destroyItem
 * pushes each removed page view onto a stack, and the next instantiateItem pops one and hands it
 * to the subclass as convertView. Each page object is the view itself, so isViewFromObject
 * compares by identity.
 */
package com.coder.kzxt.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的适配器：像列表一样复用移出屏幕的页面视图，子类只需实现 getView
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final List<View> recycled = new ArrayList<View>();

	/** 取第 position 页的视图；convertView 是可复用的旧页面，可能为空 */
	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Takes the most recently released view first; the value is null when the stack is empty.
		View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		recycled.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
