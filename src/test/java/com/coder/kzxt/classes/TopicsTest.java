/*
 * Works through class "1"'s topics as the seeded student. The first test publishes a topic after
 * an empty post is refused, attaching a picked picture. It checks the stored topic, the topic
 * list's reload on result code 1 and the user's own topics, and then that paging still works after
 * a reload. The second opens topic "1", posts a reply and answers the teacher's reply, checking
 * the store and the screens. picture() writes a real image file for the pick result to point at.
 */
package com.coder.kzxt.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.Class_Gambit_Activity;
import com.coder.kzxt.activity.Class_Gambit_Particulars_Activity;
import com.coder.kzxt.activity.Gambit_Reply_Particulars_Activity;
import com.coder.kzxt.activity.My_SendGambit_Activity;
import com.coder.kzxt.activity.PublishGambitActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import standin.Store;

/** A class's topics: the list, publishing one with a picture, replying, answering a reply, my topics. */
public class TopicsTest extends ClassesTestBase {

	@Test
	public void publishATopicWithAPictureInMyClass() throws Exception {
		logInStudent();
		// the class page opens its topics so
		Class_Gambit_Activity topics = Robolectric.buildActivity(Class_Gambit_Activity.class, new Intent()
				.putExtra("classId", "1").putExtra("from", "MainFragment").putExtra("myClass", "myClass")).setup().get();
		AdapterView<?> list = (AdapterView<?>) topics.findViewById(R.id.my_listview);
		waitRows(list, 2);
		assertEquals("本周五下午班会，请准时参加", text(row(list, 0), R.id.gambit_content_text));

		topics.findViewById(R.id.rightText).performClick();
		PublishGambitActivity publish = follow(topics, PublishGambitActivity.class);
		assertEquals("软件工程1班", text(publish.getWindow().getDecorView(), R.id.pg_tx));
		// Publishing with no text must stop at the "发送内容不能为空" toast.
		publish.findViewById(R.id.rightText).performClick();
		waitToast("发送内容不能为空");

		((EditText) publish.findViewById(R.id.pg_et)).setText("有没有同学一起复习高数？");
		GridView pictures = (GridView) publish.findViewById(R.id.imgs_gv);
		// Clicking the grid's first cell starts the picture pick, which the test answers itself.
		pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
		ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick returns the file's Uri as the result's data, the same way a gallery answer
		// would.
		shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		// One picked picture brings the grid to 2 cells.
		assertEquals(2, pictures.getAdapter().getCount());
		publish.findViewById(R.id.rightText).performClick();
		waitToast("发表成功");
		assertTrue(publish.isFinishing());
		// Result code 1 is the code the topic list is handed below to reload.
		assertEquals(1, shadowOf(publish).getResultCode());
		JsonObject topic = where("classThreads", "title", "有没有同学一起复习高数？").get(0);
		assertEquals("1", topic.get("classId").getAsString());
		assertEquals(1, topic.getAsJsonArray("img").size());

		// the list waiting for it reloads; the new topic is first, and among my topics
		shadowOf(topics).receiveResult(shadowOf(topics).getNextStartedActivityForResult().intent, 1, null);
		waitRows(list, 3);
		assertEquals("有没有同学一起复习高数？", text(row(list, 0), R.id.gambit_content_text));
		// With an empty userId and userName the screen lists the logged-in user's own topics,
		// titled "我的话题".
		My_SendGambit_Activity mine = Robolectric.buildActivity(My_SendGambit_Activity.class, new Intent()
				.putExtra("userId", "").putExtra("userName", "").putExtra("from", "MainFragment")).setup().get();
		AdapterView<?> myList = (AdapterView<?>) mine.findViewById(R.id.my_listview);
		waitRows(myList, 2);
		assertEquals("我的话题", text(mine.getWindow().getDecorView(), R.id.title));
		assertNoTokenSentInClear("getMyClassThread", "getClassThread");

		// twelve topics of mine: a topic published after the second page loaded leaves that page reachable
		for (int i = 0; i < 10; i++) {
			JsonObject more = where("classThreads", "id", "1").get(0).deepCopy();
			more.addProperty("id", 100 + i);
			Store.table("classThreads").add(more);
		}
		mine = Robolectric.buildActivity(My_SendGambit_Activity.class, new Intent()
				.putExtra("userId", "").putExtra("userName", "").putExtra("from", "MainFragment")).setup().get();
		final ListView pages = (ListView) mine.findViewById(R.id.my_listview);
		waitRows(pages, 10);
		pages.setSelection(pages.getCount() - 2);
		waitRows(pages, 12);
		// No topic is published here; the result code 1 alone makes the list reload to its first
		// 10, and scrolling must still bring the other 2.
		mine.findViewById(R.id.rightText).performClick();
		shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, 1, null);
		waitRows(pages, 10);
		pages.setSelection(pages.getCount() - 2);
		waitRows(pages, 12);
	}

	@Test
	public void replyToATopicAndAnswerAReply() {
		logInStudent();
		Class_Gambit_Particulars_Activity detail = Robolectric.buildActivity(Class_Gambit_Particulars_Activity.class,
				new Intent().putExtra("gambitId", "1").putExtra("from", "MainFragment")).setup().get();
		AdapterView<?> list = (AdapterView<?>) detail.findViewById(R.id.my_listview);
		waitRows(list, 2);
		assertEquals("期中复习资料在哪里下载？", text(row(list, 0), R.id.gambit_title_text0));
		assertEquals("全部2条回复", text(row(list, 1), R.id.all_reply_tx));
		// The store's hit count for topic "1" reads 4 once the detail screen has loaded it.
		assertEquals(4, where("classThreads", "id", "1").get(0).get("hitNum").getAsInt());

		((EditText) detail.findViewById(R.id.gambit_write_edit)).setText("第三章的习题也在那里");
		detail.findViewById(R.id.gambit_post_button).performClick();
		waitToast("回复成功");
		// The reply is stored as a post of thread "1", which now has 2 posts.
		assertEquals(2, where("classPosts", "threadId", "1").size());

		// all the answers to the teacher's reply; answer one of them
		View reply = row(list, 2);
		reply.findViewById(R.id.all_reply_tx).performClick();
		Gambit_Reply_Particulars_Activity answers = follow(detail, Gambit_Reply_Particulars_Activity.class);
		AdapterView<?> answerList = (AdapterView<?>) answers.findViewById(R.id.my_listview);
		waitRows(answerList, 2);
		assertEquals("全部2条回复", text(answers.getWindow().getDecorView(), R.id.all_reply_tx));
		answerList.performItemClick(row(answerList, 1), 2, 0);
		EditText write = (EditText) answers.findViewById(R.id.gambit_write_edit);
		// Picking an answer aims the reply at its author, shown as the field's hint "回复王老师：".
		assertEquals("回复王老师：", write.getHint().toString());
		write.setText("好的");
		answers.findViewById(R.id.gambit_post_button).performClick();
		waitToast("回复成功");
		waitRows(answerList, 3);
		// The text up to the first double space is the reply itself; the rest of the row's text is
		// left out.
		assertEquals("李同学回复王老师:好的", text(row(answerList, 2), R.id.reply_tex).split("  ")[0]);
		assertNoTokenSentInClear("getClassThreadDetail");
	}

	/**
	 * A 40 × 30 PNG in the app's cache directory gives the pick result a real file to attach and
	 * upload.
	 */
	private static File picture() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
