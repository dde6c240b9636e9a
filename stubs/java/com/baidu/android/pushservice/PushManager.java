// Stand-in for the Baidu push SDK's PushManager (not served by any registry).
// Only startWork, which the app calls after a login or registration. There is no push server
// here: the call is written to the log and nothing is started.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.d("PushManager", "startWork(" + loginType + ", " + apiKey + "): no push service here");
	}
}
