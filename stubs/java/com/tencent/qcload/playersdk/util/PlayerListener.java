// Stand-in for the Tencent cloud video player's PlayerListener (not served by any registry):
// told of the player's state changes (see VideoRootFrame's STATE_ values) and of errors.
package com.tencent.qcload.playersdk.util;

public interface PlayerListener {

	void onStateChanged(int state);

	void onError(Exception e);
}
