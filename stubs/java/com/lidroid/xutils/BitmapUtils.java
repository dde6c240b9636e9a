// Stand-in for xUtils' BitmapUtils image loader (not served by any registry).
// Only the calls the app makes: the memory-cache, cache-expiry and bitmap-format settings and
// display(view, uri, callback). The loading is handed to Universal Image Loader (a real library
// in the build); its answer goes to the callback: onLoadCompleted with the bitmap, or
// onLoadFailed. A disk-cached copy older than the expiry is dropped before loading.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

public class BitmapUtils {

	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private boolean memoryCacheEnabled = true;
	private long cacheExpiry = Long.MAX_VALUE;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapUtils(Context context) {
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
	}

	public void configDefaultCacheExpiry(long expiryMillis) {
		cacheExpiry = expiryMillis;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	public <T extends View> void display(final T container, final String uri,
			final BitmapLoadCallBack<T> callBack) {
		File cached = DiskCacheUtils.findInCache(uri, imageLoader.getDiskCache());
		if (cached != null && System.currentTimeMillis() - cached.lastModified() > cacheExpiry) {
			DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
			MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
			cached = null;
		}
		final BitmapLoadFrom from;
		if (memoryCacheEnabled
				&& !MemoryCacheUtils.findCachedBitmapsForImageUri(uri, imageLoader.getMemoryCache()).isEmpty()) {
			from = BitmapLoadFrom.MEMORY_CACHE;
		} else if (cached != null) {
			from = BitmapLoadFrom.DISK_CACHE;
		} else {
			from = BitmapLoadFrom.URI;
		}
		final BitmapDisplayConfig config = new BitmapDisplayConfig(bitmapConfig);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(memoryCacheEnabled).cacheOnDisk(true)
				.bitmapConfig(bitmapConfig).build();
		// The load is keyed by uri alone, not bound to the container. Unlike xUtils, a later
		// display() on the same view does not cancel this one, so a reused view can get both
		// callbacks.
		imageLoader.loadImage(uri, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					callBack.onLoadCompleted(container, uri, loadedImage, config, from);
				} else {
					callBack.onLoadFailed(container, uri, null);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				callBack.onLoadFailed(container, uri, null);
			}
		});
	}
}
