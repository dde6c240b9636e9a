package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.coder.ccsdy.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 大图浏览：本机图片路径，每页一张
 */
public class ViewPagePicAdapter extends RecyclingPagerAdapter {

	private final Context context;
	private final List<String> paths;
	private boolean isInfiniteLoop;

	public ViewPagePicAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	public ViewPagePicAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	@Override
	public int getCount() {
		return isInfiniteLoop ? Integer.MAX_VALUE : paths.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.viewpage_imgs, container,
					false);
		}
		// Example: 4 paths and position 9 give index 1. Looping needs at least one path, or the
		// modulo throws.
		String path = paths.get(isInfiniteLoop ? position % paths.size() : position);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		ImageLoader.getInstance().displayImage("file://" + path, image);
		return convertView;
	}
}
