// Stand-in for ShareSDK's onekeyshare PlatformListFakeActivity (not served by any registry).
// Only its nested listener type, which the app implements to see the platforms the user picked.
package cn.sharesdk.onekeyshare;

import android.view.View;

import java.util.List;

public class PlatformListFakeActivity {

	public interface OnShareButtonClickListener {
		void onClick(View v, List<Object> checkPlatforms);
	}
}
