/*
 * Pairs one message element from the IM SDK with what the chat list needs to draw it: whether the
 * current user sent it, the sender's display name and the delivery status.
 */
package com.coder.kzxt.entity;

import com.tencent.TIMElem;
import com.tencent.TIMMessageStatus;

/**
 * 直播聊天列表中的一条消息
 */
public class ChatEntity {

	private TIMElem elem;
	private boolean isSelf;
	private String senderName;
	private TIMMessageStatus status;

	public TIMElem getElem() {
		return elem;
	}

	public void setElem(TIMElem elem) {
		this.elem = elem;
	}

	/**
	 * The getter is named getIsSelf rather than isSelf. The flag is false until setIsSelf is
	 * called.
	 */
	public boolean getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(boolean isSelf) {
		this.isSelf = isSelf;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public TIMMessageStatus getStatus() {
		return status;
	}

	public void setStatus(TIMMessageStatus status) {
		this.status = status;
	}
}
