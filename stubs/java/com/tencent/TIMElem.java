// Stand-in for Tencent IM's TIMElem (not served by any registry): one piece of a chat message.
// There is no chat server here: an element only keeps what it is given.
package com.tencent;

public abstract class TIMElem {

	public abstract TIMElemType getType();
}
