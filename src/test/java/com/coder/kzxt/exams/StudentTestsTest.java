/*
 * Walks a student through exams and homework on screens built with Robolectric, checking both the
 * UI and the first row of the Store's "testResults" table. page finds the pager child that shows
 * question n by its score label, editTexts gathers a page's answer blanks, sheet and waitForSheet
 * read the saved answer sheet as JSON text, and handIn checks the submit label, presses it and
 * confirms the dialog. Helpers such as click, waitForText, findText, row, next and dialog are
 * inherited rather than defined here.
 */
package com.coder.kzxt.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.Course_Examination_Activity;
import com.coder.kzxt.activity.My_Exam_Activity;
import com.coder.kzxt.activity.My_Exam_Public_Activity;
import com.coder.kzxt.activity.My_HomeWork_Activity;
import com.coder.kzxt.activity.TestPageActivity;
import com.coder.kzxt.activity.TestResultActivity;
import com.coder.kzxt.activity.TestpaperFirstActivity;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Store;

/** The student's side: the lists of exams and homework, sitting a paper, its result. */
public class StudentTestsTest extends ExamsTestBase {

	/**
	 * Looks only at children the pager has attached. A page matches when its score label starts
	 * with the number followed by "." and the full-width bracket, so n = 1 matches "1.（…" but not
	 * "10.（…"; the method returns null when that page is not attached.
	 */
	private static View pageOf(ViewPager pager, int n) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView score = (TextView) pager.getChildAt(i).findViewById(R.id.itemScore);
			if (score.getText().toString().startsWith(n + ".（")) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** The page of question n, once the pager has made it. */
	private static View page(TestPageActivity test, final int n) {
		final ViewPager pager = (ViewPager) test.findViewById(R.id.pager);
		waitUntil("question " + n, new Condition() {
			@Override
			public boolean holds() {
				return pageOf(pager, n) != null;
			}
		});
		// Scans again after the wait instead of keeping the view found during it.
		return pageOf(pager, n);
	}

	/**
	 * Depth-first in layout order, so the first element of the list is the first blank on the
	 * page.
	 */
	private static void editTexts(View view, java.util.List<EditText> into) {
		if (view instanceof EditText) {
			into.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				editTexts(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	/** The student's answers and state on the stand-in (the first answer sheet). */
	private static JsonObject sheet() {
		synchronized (Store.class) {
			// Returns an empty object when there are no rows, so the substring checks fail instead
			// of throwing; only the first sheet is read, so each test expects one sheet.
			return Store.table("testResults").isEmpty() ? new JsonObject() : Store.table("testResults").get(0).deepCopy();
		}
	}

	private static void waitForSheet(final String what, final String json) {
		waitUntil(what, new Condition() {
			@Override
			public boolean holds() {
				// Matches on JSON text: for example "\"1\":[\"0\"]" is question 1 saved after
				// choosing A, and B saves "1".
				return sheet().toString().contains(json);
			}
		});
	}

	private static TestpaperFirstActivity paperOfExam1() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestpaperFirstActivity.class);
		intent.putExtra("name", "Java基础测验");
		intent.putExtra("testId", "1");
		intent.putExtra("publicCourse", "0");
		return Robolectric.buildActivity(TestpaperFirstActivity.class, intent).setup().get();
	}

	private static void handIn(TestPageActivity test, View lastPage, String button) {
		// Checks the label first, so a page that is not the last one, or homework taken for an
		// exam, fails here.
		TextView submit = (TextView) lastPage.findViewById(R.id.finishTesT);
		assertEquals(button, submit.getText().toString());
		submit.performClick();
		dialog().findViewById(R.id.rightBtn).performClick();
	}

	@Test
	public void sitsAnExamFromMyExamsAndSeesItsMarks() {
		logInStudent();
		My_Exam_Activity exams = Robolectric.buildActivity(My_Exam_Activity.class).setup().get();
		// List rows show truncated titles, so the exam is found by its shortened name.
		click(waitForText(exams, "Java程序设计"));
		View item = row(waitForText(exams, "Java基础..."));
		assertEquals("做作业", ((TextView) item.findViewById(R.id.item_myListview_item_type)).getText().toString());
		click(item.findViewById(R.id.item_myListview_item_layout));

		TestpaperFirstActivity first = next(exams, TestpaperFirstActivity.class);
		click(waitForText(first, "前往考试"));
		assertEquals("1小时", ((TextView) first.findViewById(R.id.synopsis_time_tx)).getText().toString());

		TestPageActivity test = next(first, TestPageActivity.class);
		click(findText(page(test, 1), "A."));
		page(test, 1).findViewById(R.id.finishTesT).performClick();
		// leaving a question saves its answer
		waitForSheet("question 1 saved", "\"1\":[\"0\"]");
		// While sitting an exam, the title is a countdown: mm:ss with an optional hours part.
		assertTrue(((TextView) test.findViewById(R.id.title)).getText().toString().matches("(\\d+:)?\\d\\d:\\d\\d"));
		click(findText(page(test, 2), "A."));
		page(test, 2).findViewById(R.id.finishTesT).performClick();
		page(test, 3).findViewById(R.id.detemin_correct).performClick();
		page(test, 3).findViewById(R.id.finishTesT).performClick();
		java.util.List<EditText> blanks = new java.util.ArrayList<EditText>();
		editTexts(page(test, 4), blanks);
		blanks.get(0).setText("java");
		// The second blank is typed with spaces around it; the score below still counts the fill
		// question as right.
		blanks.get(1).setText(" class ");
		handIn(test, page(test, 4), "提交考试");

		// choice, determine and fill right, the multiple choice only half: 15 of 20
		waitForSheet("handed in", "\"status\":\"finished\"");
		assertEquals("15", sheet().get("score").getAsString());
		TestResultActivity result = next(test, TestResultActivity.class);
		assertTrue(test.isFinishing());
		// The test screen finishes with result code 2 once the result screen has started.
		assertEquals(2, shadowOf(test).getResultCode());
		waitForText(result, "已批阅");
		assertEquals("15", ((TextView) result.findViewById(R.id.score_tx)).getText().toString());
		View choice = row(findText(result.getWindow().getDecorView(), "多选题"));
		// The multiple-choice row reports 0 right.
		assertEquals("0", ((TextView) choice.findViewById(R.id.right_num_tx)).getText().toString());
		assertNoTokenSentInClear("getMyTestpater", "testResult");
	}

	@Test
	public void continuesALeftExamAndHandsItInWhenTheTimeIsUp() {
		logInStudent();
		TestpaperFirstActivity first = paperOfExam1();
		click(waitForText(first, "前往考试"));
		TestPageActivity test = next(first, TestPageActivity.class);
		click(findText(page(test, 1), "B."));
		// Leaving through the top-left button keeps the sheet in the "doing" state with the chosen
		// answer saved.
		test.findViewById(R.id.leftImage).performClick();
		waitForSheet("left with question 1 saved", "\"1\":[\"1\"]");
		assertEquals("doing", sheet().get("status").getAsString());

		first = paperOfExam1();
		// Reopening the same paper offers to continue, and the saved choice B is drawn in the
		// selected colour while A keeps the plain one.
		click(waitForText(first, "继续考试"));
		test = next(first, TestPageActivity.class);
		assertEquals(Color.parseColor("#FF9900"), findText(page(test, 1), "B.").getCurrentTextColor());
		assertEquals(Color.parseColor("#333333"), findText(page(test, 1), "A.").getCurrentTextColor());

		// Advances the main looper by 3601 s, one second past the one-hour limit this paper
		// showed, so the countdown ends and the paper is handed in by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3601));
		waitForToast("答题时间到，自动交卷");
		waitForSheet("handed in when the time was up", "\"status\":\"finished\"");
		assertEquals("0", sheet().get("score").getAsString());
	}

	@Test
	public void homeworkAnsweredInWordsWaitsForTheTeacher() {
		logInStudent();
		My_HomeWork_Activity homework = Robolectric.buildActivity(My_HomeWork_Activity.class).setup().get();
		click(waitForText(homework, "Java程序设计"));
		click(waitForText(homework, "第一章课后作..."));
		TestpaperFirstActivity first = next(homework, TestpaperFirstActivity.class);
		click(waitForText(first, "前往作业"));
		// Homework has no time limit, so the title below reads as homework instead of showing a
		// countdown.
		assertEquals("无限时", ((TextView) first.findViewById(R.id.synopsis_time_tx)).getText().toString());

		TestPageActivity test = next(first, TestPageActivity.class);
		click(findText(page(test, 1), "B."));
		page(test, 1).findViewById(R.id.finishTesT).performClick();
		((EditText) page(test, 2).findViewById(R.id.edit)).setText("JDK带开发工具，JRE只能运行。");
		assertEquals("作业", ((TextView) test.findViewById(R.id.title)).getText().toString());
		handIn(test, page(test, 2), "提交作业");

		// Because of the written answer, the sheet waits for review instead of finishing, with 10
		// recorded so far.
		waitForSheet("handed in", "\"status\":\"reviewing\"");
		assertEquals("10", sheet().get("score").getAsString());
		TestResultActivity result = next(test, TestResultActivity.class);
		waitForText(result, "待审核");
		// its answers are shown: the analysis with the student's own answers
		click(waitForText(result, "查看解析"));
		// The analysis reopens the question pages with the student's saved answers next to the
		// correct ones.
		TestPageActivity review = next(result, TestPageActivity.class);
		assertEquals("你的答案：B", ((TextView) page(review, 1).findViewById(R.id.yourAnswer)).getText().toString());
		assertEquals("正确答案：B", ((TextView) page(review, 1).findViewById(R.id.correctAnswer)).getText().toString());
		assertEquals("JDK带开发工具，JRE只能运行。", ((EditText) page(review, 2).findViewById(R.id.edit)).getText().toString());

		// the teacher shows this homework's answers: the list offers them
		homework = Robolectric.buildActivity(My_HomeWork_Activity.class).setup().get();
		click(waitForText(homework, "Java程序设计"));
		click(waitForText(homework, "查看答案"));
		assertEquals(sheet().get("id").getAsString(), next(homework, TestResultActivity.class).getIntent()
				.getStringExtra("resultId"));
		assertNoTokenSentInClear("getMyTestpater");
	}

	@Test
	public void listsTellTestsNotBegunAndOverAndPublicCoursesApart() {
		// Changed under the Store lock before login: test 1 gets a new startTime, test 2 an
		// endTime, and paper 5 a limitedTime of 0, which the lists below show as not begun,
		// overtime and unlimited.
		synchronized (Store.class) {
			Store.find("courseTests", "id", "1").addProperty("startTime", 4102444800L);
			Store.find("courseTests", "id", "2").addProperty("endTime", 1767312000L);
			Store.find("testpapers", "id", "5").addProperty("limitedTime", 0);
		}
		logInStudent();
		My_Exam_Activity exams = Robolectric.buildActivity(My_Exam_Activity.class).setup().get();
		click(waitForText(exams, "Java程序设计"));
		click(waitForText(exams, "未开始"));
		waitForToast("考试未开始");
		// A test that has not begun shows a toast and starts no screen.
		assertEquals(null, shadowOf(exams).getNextStartedActivity());

		My_HomeWork_Activity homework = Robolectric.buildActivity(My_HomeWork_Activity.class).setup().get();
		click(waitForText(homework, "Java程序设计"));
		waitForText(homework, "答题超时");
		// nor can the paper be opened past its end
		Intent paper = new Intent(RuntimeEnvironment.getApplication(), TestpaperFirstActivity.class);
		paper.putExtra("testId", "2");
		TestpaperFirstActivity first = Robolectric.buildActivity(TestpaperFirstActivity.class, paper).setup().get();
		click(waitForText(first, "前往作业"));
		TestPageActivity test = next(first, TestPageActivity.class);
		waitForToast("请求失败：答题时间已过");
		assertEquals(View.VISIBLE, test.findViewById(R.id.load_fail_layout).getVisibility());

		// Asked for homework, the course screen lists the homework and not the exam.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Course_Examination_Activity.class);
		intent.putExtra("courseId", "1");
		intent.putExtra("publicCourse", "0");
		intent.putExtra("type", "homework");
		Course_Examination_Activity course = Robolectric.buildActivity(Course_Examination_Activity.class, intent)
				.setup().get();
		waitForText(course, "第一章课后作业");
		assertEquals(null, findText(course.getWindow().getDecorView(), "Java基础测验"));

		// the public course's exam is only on the public list
		My_Exam_Public_Activity publicExams = Robolectric.buildActivity(My_Exam_Public_Activity.class).setup().get();
		click(waitForText(publicExams, "大学英语口语"));
		View spoken = row(waitForText(publicExams, "英语口语测验"));
		assertEquals(null, findText(publicExams.getWindow().getDecorView(), "Java程序设计"));
		// a paper with no time limit says so in place of a date
		assertEquals("无限时", ((TextView) spoken.findViewById(R.id.item_myListview_item_date)).getText().toString());
		assertNoTokenSentInClear("getMyTestpater");
	}
}
