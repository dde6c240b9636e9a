/*
 * Opens course "1"'s page as the seeded student and waits until its member button is shown. It
 * then follows the button to the member list and checks the first of the two rows for the
 * student's name and class. Last, it checks that the members request did not carry the token
 * secret over plain http.
 */
package com.coder.kzxt.classes;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.GiveClassMemberActivity;
import com.coder.kzxt.activity.VideoViewPlayingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The members of the course class a student learns in, from the course page. */
public class GiveClassMemberTest extends ClassesTestBase {

	@Test
	public void aStudentSeesTheMembersOfHisCourseClass() {
		logInStudent();
		final VideoViewPlayingActivity course = Robolectric.buildActivity(VideoViewPlayingActivity.class, new Intent()
				.putExtra("treeid", "1").putExtra("tree_name", "Java程序设计").putExtra("pic", "")
				.putExtra("publicCourse", "0")).setup().get();
		// The member button is clicked only once it is visible; the wait covers the course page's
		// data arriving in the background.
		waitUntil("the course's members can be opened", new Condition() {
			@Override
			public boolean holds() {
				return course.findViewById(R.id.member).getVisibility() == View.VISIBLE;
			}
		});
		course.findViewById(R.id.member).performClick();
		GiveClassMemberActivity members = follow(course, GiveClassMemberActivity.class);
		AdapterView<?> list = (AdapterView<?>) members.findViewById(R.id.member_listview);
		waitRows(list, 2);
		assertEquals("李同学", text(row(list, 0), R.id.member_tx));
		assertEquals("软件1班", text(row(list, 0), R.id.class_tx));
		assertNoTokenSentInClear("getCourseClassMember");
	}
}
