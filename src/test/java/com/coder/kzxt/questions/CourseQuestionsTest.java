/*
 * Drives the course page's questions tab in Robolectric for a logged-in student. questionsOf
 * switches the course screen's pager to its questions page, then waits for both question rows and
 * the page's join flag before any click. On a joined course, tapping a row starts the question
 * detail screen with the question id, course id and answer count, and that screen's thread is
 * compared. On a course not joined, the same tap only shows a toast and starts no screen.
 */
package com.coder.kzxt.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.Question_Detai_Activity;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.utils.PublicUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The course page's 问答 tab: the course's questions; a joined student opens one. */
public class CourseQuestionsTest extends QuestionsTestBase {

	/** Opens a course's page and its questions tab; waits for the list and for the page to know whether the user joined. */
	static ListView questionsOf(VideoViewPlayingActivity course, final PublicUtils pu, final String joined) {
		// page selects pager position 1 and returns that fragment's view; the questions list is
		// found inside it.
		ListView questions = (ListView) page(course, 1).findViewById(R.id.my_listview);
		// Rows arrive asynchronously, so this blocks until at least one row carries question text.
		waitForRows(questions, R.id.my_question_content_text);
		// The join flag is set apart from the list load; clicking before it settles could test the
		// wrong branch of the tap.
		waitUntil("the course says joined " + joined, new Condition() {
			@Override
			public boolean holds() {
				// Calling equals on the expected value means a still-null flag just keeps the wait
				// going instead of throwing.
				return joined.equals(pu.getIsJoinCourse());
			}
		});
		return questions;
	}

	/**
	 * Builds the course screen as an online course, with treeid as the course id, and runs setup
	 * so it is resumed before the tabs are read.
	 */
	static VideoViewPlayingActivity open(String treeid, String title) {
		return Robolectric.buildActivity(VideoViewPlayingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoViewPlayingActivity.class).putExtra("flag", "online")
						.putExtra("treeid", treeid).putExtra("tree_name", title)
						.putExtra("pic", "http://media.example/img/course.png").putExtra("publicCourse", "0"))
				.setup().get();
	}

	@Test
	public void aJoinedStudentOpensACourseQuestionOthersAreRefused() {
		PublicUtils pu = logInStudent();
		VideoViewPlayingActivity java = open("1", "Java程序设计");
		ListView questions = questionsOf(java, pu, "1");
		assertEquals("李同学|李同学|", rows(questions, R.id.user_name));
		// Position and id are both 2; the extras checked below show this tap lands on question 1,
		// which has 2 answers.
		questions.performItemClick(null, 2, 2);
		// started asserts the target screen and returns the intent after a parcel round trip, so
		// the detail screen reads its extras as delivered.
		Intent intent = started(java, Question_Detai_Activity.class);
		assertEquals("1", intent.getStringExtra("id"));
		assertEquals("1", intent.getStringExtra("courseId"));
		assertEquals("2", intent.getStringExtra("ans_count"));
		Question_Detai_Activity detail = Robolectric.buildActivity(Question_Detai_Activity.class, intent).setup().get();
		assertEquals(QuestionDetailTest.THREAD, waitForThread((ListView) detail.findViewById(R.id.my_listview)));

		// the student has not joined 数据结构: its questions are listed but do not open
		VideoViewPlayingActivity structures = open("2", "数据结构");
		// "0" is the not-joined flag; waiting for it keeps the refused branch from racing the
		// page's own check.
		questions = questionsOf(structures, pu, "0");
		assertEquals("顺序表和链表各适合什么场景？|", rows(questions, R.id.my_question_content_text));
		questions.performItemClick(null, 1, 1);
		assertEquals("加入课程才能查看问答详情", ShadowToast.getTextOfLatestToast());
		// The refusal is proven by both the toast text and no next started activity.
		assertNull(shadowOf(structures).getNextStartedActivity());
	}
}
