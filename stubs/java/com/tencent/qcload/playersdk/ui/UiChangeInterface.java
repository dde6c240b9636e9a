// Stand-in for the Tencent cloud video player's UiChangeInterface (not served by any registry):
// the handler a VideoRootFrame calls when its own fullscreen control is used.
package com.tencent.qcload.playersdk.ui;

public interface UiChangeInterface {

	void OnChange();
}
