/*
 * Supplies the pages of a banner carousel. Each page shows the image at a map's "img" key through
 * ImageLoader, and a tap opens TextView_Link_Activity with the map's "url" and "title". The
 * recycling base class passes back a released page view as convertView, so a layout is inflated
 * only when none is free. With looping on, the pager sees Integer.MAX_VALUE pages and each
 * position wraps by modulo onto the list.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.TextView_Link_Activity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 发现页的轮播图：每页一张图（img），点击打开它的链接（url，标题 title）
 */
public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private final Context context;
	private final List<HashMap<String, String>> list;
	/** 主界面的 Handler，由调用处传入 */
	private final Handler handler;
	private boolean isInfiniteLoop;

	public ImagePagerAdapter(Context context, List<HashMap<String, String>> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	/** 循环播放时页数无限，位置按图片张数取余 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	@Override
	public int getCount() {
		return isInfiniteLoop ? Integer.MAX_VALUE : list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.main_viewpager_imgs,
					container, false);
		}
		// Example: with 3 maps, position 7 gives index 1. Looping needs a non-empty list, because
		// position % 0 throws ArithmeticException.
		final HashMap<String, String> item = list.get(isInfiniteLoop ? position % list.size()
				: position);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		ImageLoader.getInstance().displayImage(item.get("img"), image);
		// A new listener is set on every bind, so a recycled view never keeps the link of the item
		// it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing or empty url makes the tap do nothing; title may be null and is still
				// passed.
				if (!TextUtils.isEmpty(item.get("url"))) {
					Intent intent = new Intent(context, TextView_Link_Activity.class);
					intent.putExtra("web_url", item.get("url"));
					intent.putExtra("title", item.get("title"));
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
