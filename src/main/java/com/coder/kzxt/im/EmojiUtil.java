/*
 * Scans chat text with a regex for bracketed codes, looks up each inner name as a drawable in the
 * app package, and lays each image it finds over the code's characters as a span.
 */
package com.coder.kzxt.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天表情：消息里的 [emoji_001]…[emoji_020] 显示为同名的表情图片
 */
public class EmojiUtil {

	/**
	 * Any three digits match, so codes are tried even when no drawable by that name exists.
	 */
	private static final Pattern EMOJI = Pattern.compile("\\[(emoji_\\d{3})\\]");
	private static EmojiUtil instance;

	public static synchronized EmojiUtil getInstace() {
		if (instance == null) {
			instance = new EmojiUtil();
		}
		return instance;
	}

	/** 把文字里的表情代码换成图片；没有对应图片的代码按原文显示 */
	public SpannableString getSpannableString(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		// 20 dp in pixels, truncated: a density of 1.33 gives 26.6, which is stored as 26.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		Matcher matcher = EMOJI.matcher(text);
		while (matcher.find()) {
			int resId = context.getResources().getIdentifier(matcher.group(1), "drawable",
					context.getPackageName());
			// Checked before getDrawable, which throws for id 0.
			if (resId == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
