/*
 * Checks 我的问答 opened from the Me tab of the main activity. The asked and answered pages of
 * My_Question_Activity are read row by row against the Store data, and a tapped question opens
 * Question_Detai_Activity with its thread and raises its hit count. A token changed in the Store
 * ends the session on the next load. Both lists fill asynchronously, so they are read through
 * waitForRows or waitUntil.
 */
package com.coder.kzxt.questions;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.My_Question_Activity;
import com.coder.kzxt.activity.Question_Detai_Activity;
import com.coder.kzxt.utils.PublicUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** 我的问答 from the Me tab: my questions and the questions I answered, each opening its thread. */
public class MyQuestionsTest extends QuestionsTestBase {

	static My_Question_Activity openFromMeTab() {
		MainBottomTabPagerActivity main = Robolectric.buildActivity(MainBottomTabPagerActivity.class).setup().get();
		settle();
		View me = page(main, 4);
		// The Me page is the main pager's page at index 4.
		me.findViewById(R.id.sliding_my_questions_layout).performClick();
		return follow(main, My_Question_Activity.class);
	}

	@Test
	public void listsMyQuestionsAndMyAnswersAndOpensOne() {
		logInStudent();
		My_Question_Activity mine = openFromMeTab();
		// newest first, the school's courses only: the question on the public English course is not listed
		ListView asked = (ListView) page(mine, 0).findViewById(R.id.my_listview);
		assertEquals("类和对象的关系怎么理解？|JDK和JRE有什么区别？|", waitForRows(asked, R.id.my_question_content_text));
		// question_number_text shows the answer count per question, so question 1 with its two
		// answers shows 2.
		assertEquals("0|2|", rows(asked, R.id.question_number_text));
		ListView answered = (ListView) page(mine, 1).findViewById(R.id.my_listview);
		assertEquals("顺序表和链表各适合什么场景？|", waitForRows(answered, R.id.my_question_content_text));
		assertEquals("王老师|", rows(answered, R.id.user_name));

		// Position 2 opens the second listed question, JDK和JRE有什么区别？, whose thread is checked
		// below.
		asked.performItemClick(null, 2, 2);
		Question_Detai_Activity detail = follow(mine, Question_Detai_Activity.class);
		ListView thread = (ListView) detail.findViewById(R.id.my_listview);
		assertEquals("李同学:《JDK和JRE有什么区别？》|王老师:JDK是开发工具包，包含JRE和javac等工具；JRE只是运行环境。|王老师:语音15\"|",
				waitForThread(thread));
		// Opening the question is expected to raise its stored hitNum, here to 13.
		assertEquals(13, Store.find("questions", "id", "1").get("hitNum").getAsInt());
		assertNoTokenSentInClear("myAsk", "myAnswer");
	}

	@Test
	public void aLoginOnAnotherDeviceEndsTheSession() {
		final PublicUtils pu = logInStudent();
		// Once the stored token differs from the one the app holds, the first load must end the
		// session: the toast shows and getUid drops to 0.
		Store.user("1").addProperty("oauth_token", "from-another-device");
		My_Question_Activity mine = Robolectric.buildActivity(My_Question_Activity.class).setup().get();
		final View asked = page(mine, 0);
		waitUntil("the empty list", new Condition() {
			@Override
			public boolean holds() {
				return asked.findViewById(R.id.no_info_layout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("检测您的账号已经在其他设备登录，请重新登录。", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pu.getUid());
	}
}
