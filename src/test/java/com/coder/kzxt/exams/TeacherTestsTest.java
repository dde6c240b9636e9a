/*
 * Drives the teacher's exam and homework management screens under Robolectric for course 1's class
 * 1, and checks the Store records and toasts after each step. A test opens a management list with
 * manage, taps its right text to reach the add screen, and uses fillAddDialog to fill that
 * screen's add dialog. back must run after an add, because the management screen only receives the
 * add screen's result that way, and the new row is waited for only after that. Each test ends by
 * checking that the named requests did not carry the token in clear.
 */
package com.coder.kzxt.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.AddTestActivity;
import com.coder.kzxt.activity.AddWorkActivity;
import com.coder.kzxt.activity.TestManageActivity;
import com.coder.kzxt.activity.TestPageActivity;
import com.coder.kzxt.activity.WorkManageActivity;
import com.coder.kzxt.views.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The teacher's side: adding papers to a course class, publishing them, showing answers, previewing. */
public class TeacherTestsTest extends ExamsTestBase {

	/** As CourseDetailAdapter opens the management of course 1's class 1. */
	private static <T extends Activity> T manage(Class<T> screen) {
		// The ids go as ints and publicCourse as the string "0". setup() takes the screen through
		// create, start and resume, so its first load has begun when it is returned.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("courseId", 1);
		intent.putExtra("classId", 1);
		intent.putExtra("publicCourse", "0");
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the add dialog of the paper's row and fills it; the end time a year after the start, or the same. */
	private static Dialog fillAddDialog(Activity add, String paper, String name, boolean endLater) {
		// Each click that opens a dialog is followed at once by dialog(), so the dialog read is
		// the one that click just opened.
		click(row(waitForText(add, paper)).findViewById(R.id.public_work));
		Dialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.name)).setText(name);
		// Start time first, then end time. Each picker is confirmed with its defaults, so both
		// times match unless endLater moves the end picker's year wheel to item 1.
		for (int id : new int[] { R.id.start_time, R.id.end_time }) {
			dialog.findViewById(id).performClick();
			Dialog picker = dialog();
			if (id == R.id.end_time && endLater) {
				((WheelView) picker.findViewById(R.id.year)).setCurrentItem(1);
			}
			picker.findViewById(R.id.set).performClick();
		}
		return dialog;
	}

	/** Back from the add screen, handing its result to the management screen as the app does. */
	private static void back(Activity add, Activity manage) {
		add.findViewById(R.id.leftImage).performClick();
		shadowOf(manage).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
	}

	@Test
	public void addsAnExamToAClassPublishesItAndShowsItsAnswers() {
		logInTeacher();
		TestManageActivity manage = manage(TestManageActivity.class);
		waitForText(manage, "Java基础测验");
		manage.findViewById(R.id.rightText).performClick();
		AddTestActivity add = next(manage, AddTestActivity.class);
		// the paper already added to this class is not offered again
		waitForText(add, "Java期中考试");
		// The paper already linked to this class is absent from the add list, while the unlinked
		// paper is offered.
		assertNull(findText(add.getWindow().getDecorView(), "Java基础测验"));

		Dialog dialog = fillAddDialog(add, "Java期中考试", "期中考试", true);
		dialog.findViewById(R.id.commit).performClick();
		waitForToast("添加成功");
		// The new course test keeps the typed title, links to paper 3 and starts unreleased as
		// "0"; publishing below turns release into "1".
		assertEquals("3", field("courseTests", "title", "期中考试", "testId"));
		assertEquals("0", field("courseTests", "title", "期中考试", "release"));

		back(add, manage);
		View exam = row(waitForText(manage, "期中考试"));
		click(exam.findViewById(R.id.public_item_text));
		waitForToast("发布成功！");
		assertEquals("1", field("courseTests", "title", "期中考试", "release"));

		// Showing answers acts on the exam already in the class and sets its show field to "1",
		// separately from release.
		click(row(findText(manage.getWindow().getDecorView(), "Java基础测验")).findViewById(R.id.public_answer));
		waitForToast("公布答案成功！");
		assertEquals("1", field("courseTests", "title", "Java基础测验", "show"));
		assertNoTokenSentInClear("selectTestPaper", "getCourseTestList");
	}

	@Test
	public void homeworkNeedsAnEndAfterItsStartAndACompletePaper() {
		logInTeacher();
		WorkManageActivity manage = manage(WorkManageActivity.class);
		waitForText(manage, "第一章课后作业");
		manage.findViewById(R.id.rightText).performClick();
		AddWorkActivity add = next(manage, AddWorkActivity.class);

		// With endLater false the end equals the start, so the dialog refuses with a toast and
		// writes no record.
		Dialog dialog = fillAddDialog(add, "第二章课后作业", "第二章作业", false);
		dialog.findViewById(R.id.commit).performClick();
		waitForToast("结束时间必须大于开始时间");
		assertNull(record("courseTests", "title", "第二章作业"));
		// The refused dialog is dismissed, so the second fillAddDialog works on a dialog the row's
		// button opens anew.
		dialog.dismiss();

		fillAddDialog(add, "第二章课后作业", "第二章作业", true).findViewById(R.id.commit).performClick();
		waitForToast("添加成功");
		// Homework lands in the same courseTests table as exams, and its type field is "1".
		assertEquals("1", field("courseTests", "title", "第二章作业", "type"));

		// the paper has no questions yet: neither published nor previewed
		back(add, manage);
		View homework = row(waitForText(manage, "第二章作业"));
		// A paper without questions gets a publish label marked as still being completed. Tapping
		// it shows a dialog instead of publishing, so release stays "0", and preview only gives a
		// toast.
		assertEquals("发布作业(完善中)", ((TextView) homework.findViewById(R.id.public_item_text)).getText().toString());
		click(homework.findViewById(R.id.public_item_text));
		assertTrue(((TextView) dialog().findViewById(R.id.message)).getText().toString().contains("完善"));
		assertEquals("0", field("courseTests", "title", "第二章作业", "release"));
		click(homework.findViewById(R.id.preview_work));
		waitForToast("未完善！");

		// a complete one is previewed with its answers
		click(row(findText(manage.getWindow().getDecorView(), "第一章课后作业")).findViewById(R.id.preview_work));
		TestPageActivity preview = next(manage, TestPageActivity.class);
		waitForText(preview, "正确答案：B");
		assertEquals("预览", ((TextView) preview.findViewById(R.id.title)).getText().toString());
		assertNoTokenSentInClear("getCourseTestList");
	}
}
