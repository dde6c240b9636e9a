/*
 * Checks TextUitl's emoji check and the answer-text helpers. The helpers map stored answers to the
 * letters, 对/错 or joined text that users see.
 */
package com.coder.kzxt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

/** 发表内容前的表情检查，收藏题目的“正确答案”文字 */
public class TextUitlTest {

	@Test
	public void emojiIsFoundOnlyWhereThereIsOne() {
		// Han, digits, Latin letters and a circled digit are not emoji.
		assertFalse(TextUitl.containsEmoji("老师好，第3题怎么做？ABC abc ①"));
		// A surrogate pair alone does not make an emoji. Empty and null input give false.
		assertFalse(TextUitl.containsEmoji("𠀀")); // 扩展区汉字也是代理对，但不是表情
		assertFalse(TextUitl.containsEmoji(""));
		assertFalse(TextUitl.containsEmoji(null));
		// An emoji found as a surrogate pair, and single-unit symbols found in the two lines
		// below.
		assertTrue(TextUitl.containsEmoji("好的\uD83D\uDE00")); // 😀
		assertTrue(TextUitl.containsEmoji("晴天\u2600")); // ☀
		assertTrue(TextUitl.containsEmoji("\u2B50")); // ⭐
	}

	@Test
	public void answersAreShownAsTheUserSeesThem() {
		assertEquals("对", TextUitl.detemineAnswersText("1"));
		assertEquals("错", TextUitl.detemineAnswersText("0"));
		// A digit index maps to a letter, 2 → C; an existing letter is kept as is.
		assertEquals("C", TextUitl.singleChoiceAnswersText("2"));
		assertEquals("B", TextUitl.singleChoiceAnswersText("B"));
		// Indexes 0, 2, 3 become ACD with no separator. Fill answers are joined with "；", and an
		// empty list gives "".
		assertEquals("ACD", TextUitl.choiceAnswersText(Arrays.asList("0", "2", "3")));
		assertEquals("北京；上海", TextUitl.fillAnswersText(Arrays.asList("北京", "上海")));
		assertEquals("", TextUitl.fillAnswersText(Arrays.<String>asList()));
	}
}
