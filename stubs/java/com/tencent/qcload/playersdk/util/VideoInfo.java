// Stand-in for the Tencent cloud video player's VideoInfo (not served by any registry): one
// entry of the list a VideoRootFrame plays, with the fields the app fills in.
package com.tencent.qcload.playersdk.util;

public class VideoInfo {

	public enum VideoType {
		HLS
	}

	public String description;
	public VideoType type;
	public String url;
}
