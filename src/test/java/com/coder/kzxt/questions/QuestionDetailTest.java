/*
 * Drives Question_Detai_Activity through Robolectric, posting answers as text, with pictures from
 * the album and by voice. It also checks how the screen refuses an empty answer, a logged-out user
 * and a missing question. open builds the intent the question lists send; thread, lastAnswer and
 * send read the thread list, read the newest row of the Store's answers table, and type and post a
 * reply. choosePicture replays the album and crop results by hand, writing a real PNG at each step
 * so the screen has a file to read. touch feeds raw down and up events to the record button.
 */
package com.coder.kzxt.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.Question_Detai_Activity;
import com.coder.kzxt.activity.Show_Image_Activity;
import com.coder.kzxt.activity.ViewPagePicsActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** Question_Detai_Activity: answering a question in text, with pictures, by voice; its failures. */
public class QuestionDetailTest extends QuestionsTestBase {

	/**
	 * Question 1's thread as the student sees it before answering; the tests that answer expect
	 * their new row appended to it.
	 */
	static final String THREAD = "李同学:《JDK和JRE有什么区别？》|王老师:JDK是开发工具包，包含JRE和javac等工具；JRE只是运行环境。|王老师:语音15\"|";

	/** Opens a question (of course 1) as the question lists do. */
	static Question_Detai_Activity open(String id) {
		// The extras give the question id with course 1, answer count 2 and publicCourse 0,
		// matching question 1 and its two answers.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Question_Detai_Activity.class)
				.putExtra("id", id).putExtra("courseId", "1").putExtra("ctime", "1767398400")
				.putExtra("ans_count", "2").putExtra("publicCourse", "0");
		return Robolectric.buildActivity(Question_Detai_Activity.class, intent).setup().get();
	}

	static ListView thread(Activity detail) {
		return (ListView) detail.findViewById(R.id.my_listview);
	}

	static JsonObject lastAnswer() {
		List<JsonObject> answers = Store.table("answers");
		// Expects a non-empty answers table; the last row is the answer added most recently.
		return answers.get(answers.size() - 1);
	}

	static void send(Question_Detai_Activity detail, String text) {
		((EditText) detail.findViewById(R.id.gambit_write_edit)).setText(text);
		detail.findViewById(R.id.gambit_post_button).performClick();
	}

	/** Picks a picture from the album for the answer, as the album and the crop screens would hand it back. */
	static void choosePicture(Question_Detai_Activity detail, String name) throws Exception {
		final GridView grid = (GridView) detail.findViewById(R.id.photo_gridview);
		// The last grid cell is taken as the add cell, so before - 1 is its position and a
		// successful pick makes the grid one cell longer.
		final int before = grid.getAdapter().getCount();
		grid.performItemClick(null, before - 1, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		// The album file sits in the app's cache directory under the given name, so two picks give
		// two separate files.
		File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		writePng(album);
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The album hands back the file's Uri; the screen then starts a crop, whose EXTRA_OUTPUT
		// path must hold a file before the crop result is delivered, so a PNG is written there as
		// well.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
		writePng(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, null);
		waitUntil("the picture in the grid", new Condition() {
			@Override
			public boolean holds() {
				return grid.getAdapter().getCount() == before + 1;
			}
		});
	}

	static void writePng(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// A 40 by 30 ARGB bitmap written as PNG; PNG is lossless, so Bitmap.compress ignores the
		// quality value of 100.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void answersInTextAndShowsItsPictures() {
		logInTeacher();
		Question_Detai_Activity detail = open("3");
		assertEquals("王老师:《顺序表和链表各适合什么场景？》|李同学:顺序表适合按下标访问，链表适合频繁插入和删除。[图]|",
				waitForThread(thread(detail)));
		// The stored content below has lost the leading and trailing spaces, so the answer is
		// expected to be trimmed before posting.
		send(detail, "  链表不能随机访问。 ");
		waitToast("回答问题成功！");
		assertEquals("链表不能随机访问。", lastAnswer().get("content").getAsString());
		// uid 2 is the teacher logged in above.
		assertEquals(2, lastAnswer().get("uid").getAsInt());
		// The inner call returns the ListView; the outer overload takes that list and returns its
		// rows as |-joined text, the form the assertions compare.
		assertTrue(thread(thread(detail)).endsWith("[图]|王老师:链表不能随机访问。|"));
		assertEquals("", ((EditText) detail.findViewById(R.id.gambit_write_edit)).getText().toString());

		// a picture of an answer opens large, and closes when tapped
		ListView list = thread(detail);
		// Position 2 is the first answer, 李同学's, which carries the picture; in its parts list,
		// position 1 is the picture part.
		View answer = list.getAdapter().getView(2, null, list);
		ListView parts = (ListView) answer.findViewById(R.id.ListView_toolbar);
		parts.getAdapter().getView(1, null, parts).findViewById(R.id.add_imgview).performClick();
		Intent big = started(detail, Show_Image_Activity.class);
		assertEquals("http://media.example/img/answer-3-0.png", big.getStringExtra("imgurl"));
		Show_Image_Activity image = Robolectric.buildActivity(Show_Image_Activity.class, big).setup().get();
		final ImageView zoom = (ImageView) image.findViewById(R.id.zoomIv);
		waitUntil("the picture", new Condition() {
			@Override
			public boolean holds() {
				return zoom.getDrawable() != null;
			}
		});
		// Tapping the enlarged picture finishes the viewer.
		zoom.performClick();
		assertTrue(image.isFinishing());
		assertNoTokenSentInClear("ansQues");
	}

	@Test
	public void answersWithPicturesChosenFromTheAlbum() throws Exception {
		// Marks external storage as mounted in Robolectric's environment before the screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logInStudent();
		Question_Detai_Activity detail = open("1");
		assertEquals(THREAD, waitForThread(thread(detail)));
		// the text field has the focus, as on a device (Robolectric's activity reports only what is set)
		View edit = detail.findViewById(R.id.gambit_write_edit);
		edit.requestFocus();
		shadowOf(detail).setCurrentFocus(edit);
		detail.findViewById(R.id.img_post_button).performClick();
		choosePicture(detail, "first");
		choosePicture(detail, "second");
		// the chosen pictures open large; the shown one (the first) is taken out again
		GridView grid = (GridView) detail.findViewById(R.id.photo_gridview);
		grid.performItemClick(null, 1, 1);
		ViewPagePicsActivity pictures = follow(detail, ViewPagePicsActivity.class);
		assertEquals("1/2", text(pictures.findViewById(android.R.id.content), R.id.title));
		pictures.findViewById(R.id.rightText).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		pictures.findViewById(R.id.leftImage).performClick();
		// The viewer leaves with result code 2, which is passed back to the answer screen by hand;
		// the grid then counts 2 cells, the remaining picture plus the add cell.
		assertEquals(2, shadowOf(pictures).getResultCode());
		shadowOf(detail).receiveResult(new Intent(detail, ViewPagePicsActivity.class), 2, null);
		assertEquals(2, grid.getAdapter().getCount());

		send(detail, "附上课本上的图");
		waitToast("回答问题成功！");
		assertEquals("附上课本上的图", lastAnswer().get("content").getAsString());
		// Only the picture left after the deletion is uploaded, and after sending the grid holds
		// just its add cell.
		assertEquals(1, lastAnswer().getAsJsonArray("img").size());
		assertEquals(THREAD + "李同学:附上课本上的图[图]|", thread(thread(detail)));
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void answersByVoice() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logInStudent();
		Question_Detai_Activity detail = open("1");
		waitForThread(thread(detail));
		detail.findViewById(R.id.voice_post_button).performClick();
		settle();
		// at receives the button's window coordinates; touch aims 2 pixels inside its top-left
		// corner.
		int[] at = new int[2];
		detail.findViewById(R.id.record_bt).getLocationInWindow(at);
		// a press too short records nothing
		touch(detail, MotionEvent.ACTION_DOWN, at);
		touch(detail, MotionEvent.ACTION_UP, at);
		assertEquals("时间太短", text(detail.findViewById(android.R.id.content), R.id.voice_rcd_hint_text));
		// held for over a second: the recording is sent
		touch(detail, MotionEvent.ACTION_DOWN, at);
		// Holding for 1100 ms keeps the press past one second; the stored audioDuration of 1 shows
		// the length is kept in whole seconds.
		Thread.sleep(1100);
		touch(detail, MotionEvent.ACTION_UP, at);
		waitToast("回答问题成功！");
		// Four rows: the three answers already in the table plus this recording.
		assertEquals(4, Store.table("answers").size());
		assertEquals("1", lastAnswer().get("audioDuration").getAsString());
		assertEquals(THREAD + "李同学:语音1\"|", thread(thread(detail)));
	}

	static void touch(Activity screen, int action, int[] at) {
		long now = SystemClock.uptimeMillis();
		// downTime and eventTime are the same instant and metaState is 0; recycle returns the
		// event to MotionEvent's pool after dispatch.
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + 2, at[1] + 2, 0);
		screen.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void refusesEmptyAnswersAnswersWhenLoggedOutAndMissingQuestions() {
		logInStudent();
		Question_Detai_Activity detail = open("1");
		waitForThread(thread(detail));
		// Text of spaces only counts as empty, so nothing is posted and the table stays at three
		// answers.
		send(detail, "   ");
		assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
		// Clearing the stored user leaves the screen open but logged out, so the next post fails
		// with 回答失败:请先登录 and adds no row.
		new PublicUtils(detail).clearUserInfo();
		send(detail, "我也想知道");
		waitToast("回答失败:请先登录");
		assertEquals(3, Store.table("answers").size());

		// No question 99 exists in the Store, so the screen reports 问题已经不存在。 and hides the thread
		// list.
		Question_Detai_Activity missing = open("99");
		waitToast("问题已经不存在。");
		assertEquals(View.GONE, missing.findViewById(R.id.my_listview).getVisibility());
	}
}
