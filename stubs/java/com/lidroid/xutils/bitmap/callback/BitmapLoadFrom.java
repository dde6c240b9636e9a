// Stand-in for xUtils' BitmapLoadFrom (not served by any registry): where a loaded image came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
