// Stand-in for Tencent IM's TIMElemType (not served by any registry): the kinds of content a chat
// message element holds, the ones the app's chat list tells apart.
package com.tencent;

public enum TIMElemType {
	Text, SNSTips, Image, File, Sound, GroupTips, Video
}
