// Stand-in for ShareSDK's ShareSDK entry class (not served by any registry).
// Only initSDK, which the app calls before each share. The stand-in has no accounts, keys or
// servers to set up, so there is nothing to do.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
