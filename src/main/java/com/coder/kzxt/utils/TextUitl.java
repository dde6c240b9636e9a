/*
 * Static text helpers: a scan for Emoji code points, and converters that turn stored answers (0/1
 * for true-false, option indexes for choices) into display text.
 */
package com.coder.kzxt.utils;

import java.util.List;

/**
 * 文字处理：表情符号检查，题目答案的显示文字
 */
public class TextUitl {

	/** 是否含有 Emoji 表情符号（后台不支持保存） */
	public static boolean containsEmoji(String text) {
		if (text == null) {
			return false;
		}
		// Steps by code point, so surrogate pairs such as U+1F600 are read as one character
		// instead of two halves.
		for (int i = 0; i < text.length();) {
			int cp = text.codePointAt(i);
			if (isEmoji(cp)) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	private static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF) // 表情、符号与象形文字、交通、国旗等
				|| (cp >= 0x2600 && cp <= 0x27BF) // 杂项符号、装饰符号
				|| (cp >= 0x2300 && cp <= 0x23FF) // 技术符号（⌚⏰ 等）
				|| (cp >= 0x2B00 && cp <= 0x2BFF) // 箭头、星形（⭐ 等）
				|| cp == 0xFE0F || cp == 0x200D; // 表情变体选择符、连接符
	}

	/** 判断题答案：1 对，0 错 */
	public static String detemineAnswersText(String answer) {
		if ("1".equals(answer)) {
			return "对";
		} else if ("0".equals(answer)) {
			return "错";
		}
		return answer;
	}

	/** 单选题答案：选项序号 0、1、2… 显示为 A、B、C… */
	public static String singleChoiceAnswersText(String answer) {
		// Only one- or two-digit indexes are mapped; for example, "2" gives C. "26" and above, or
		// any other text, is returned unchanged.
		if (answer != null && answer.matches("\\d{1,2}")) {
			int index = Integer.parseInt(answer);
			if (index < 26) {
				return String.valueOf((char) ('A' + index));
			}
		}
		return answer;
	}

	/** 多选、不定项答案：AC */
	public static String choiceAnswersText(List<String> answers) {
		StringBuilder sb = new StringBuilder();
		// Each entry goes through singleChoiceAnswersText, so ["0","2"] becomes AC; an empty list
		// gives an empty string.
		for (String answer : answers) {
			sb.append(singleChoiceAnswersText(answer));
		}
		return sb.toString();
	}

	/** 填空题答案：各空的答案以 "；" 分隔 */
	public static String fillAnswersText(List<String> answers) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < answers.size(); i++) {
			if (i > 0) {
				sb.append("；");
			}
			sb.append(answers.get(i));
		}
		return sb.toString();
	}
}
