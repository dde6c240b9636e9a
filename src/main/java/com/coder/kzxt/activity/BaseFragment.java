/*
 * Calls lazyLoad each time the fragment becomes visible to the user, and keeps the latest
 * visibility in isVisible for subclasses.
 */
package com.coder.kzxt.activity;

import android.support.v4.app.Fragment;

/**
 * 懒加载的 Fragment：在 ViewPager 里切换到可见时才调用 lazyLoad 加载数据
 */
public abstract class BaseFragment extends Fragment {

	/** 当前是否对用户可见 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Set before lazyLoad runs, so subclasses see the new value.
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	/** 可见时加载数据；子类自行判断视图是否已就绪、是否已加载过 */
	protected abstract void lazyLoad();
}
