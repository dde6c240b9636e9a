// Stand-in for Tencent IM's TIMMessageStatus (not served by any registry): where a chat message
// stands in being sent. Only the type is read by the app's chat list; the values are the stand-in's.
package com.tencent;

public enum TIMMessageStatus {
	Sending, Sent, SendFailed
}
