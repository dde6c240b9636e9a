/*
 * Drives the feedback screen through an empty and then a filled submission, checking the toast,
 * the cleared field and the row stored in the feedbacks table. It also checks the text shown by
 * the about page, and by the coming-soon page when it is given its extra.
 */
package com.coder.kzxt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.AboutusActivity;
import com.coder.kzxt.activity.LookingForwardActivity;
import com.coder.kzxt.activity.SuggestActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Store;

/** Feedback (SuggestActivity), the about page (AboutusActivity) and the "coming soon" page. */
public class FeedbackAndAboutTest extends AccountTestBase {

	@Test
	public void sendsFeedback() {
		// The login comes first so that the stored feedback can be matched to the student, whose
		// uid 1 is what the mid assertion expects.
		logInStudent();
		SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		tap(suggest, R.id.rightText);
		waitToast("请填写您的宝贝建议,谢谢！");
		// With nothing typed, the tap must stop at the toast, and the empty table shows that no
		// feedback was stored.
		assertTrue(Store.table("feedbacks").isEmpty());

		type(suggest, R.id.et_suggest_content, "希望增加夜间模式");
		tap(suggest, R.id.rightText);
		waitToast("感谢您的反馈");
		assertEquals("", ((TextView) suggest.findViewById(R.id.et_suggest_content)).getText().toString());
		JsonObject feedback = Store.table("feedbacks").get(0);
		assertEquals("1", feedback.get("mid").getAsString());
		assertEquals("希望增加夜间模式", feedback.get("content").getAsString());
	}

	@Test
	public void aboutShowsVersionAndComingSoonShowsItsTip() {
		AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class).setup().get();
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.app_version_code)).getText().toString());

		// LookingForwardActivity takes its text from the LOOKING_TEXT_STRING extra, so this page
		// is built from an explicit intent carrying it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookingForwardActivity.class);
		intent.putExtra(LookingForwardActivity.LOOKING_TEXT_STRING, "创建课程功能即将开放，敬请期待");
		LookingForwardActivity soon = Robolectric.buildActivity(LookingForwardActivity.class, intent).setup().get();
		assertEquals("创建课程功能即将开放，敬请期待", ((TextView) soon.findViewById(R.id.text)).getText().toString());
	}
}
