// Stand-in for Tencent IM's TIMTextElem (not served by any registry): the text of a chat message,
// kept as it is given.
package com.tencent;

public class TIMTextElem extends TIMElem {

	private String text;

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public TIMElemType getType() {
		return TIMElemType.Text;
	}
}
