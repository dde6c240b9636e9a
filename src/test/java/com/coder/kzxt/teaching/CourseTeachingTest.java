/*
 * Drives course creation and class management as a teacher. secondStep fills CreateCourseAct and
 * starts CreateCourseTwoAct, coverScreen opens the cover picker once the built-in covers are
 * loaded, and course polls the Store until the created course appears. Each started intent is
 * handed to the next activity by hand through getNextStartedActivity and receiveResult. Because
 * getNextStartedActivity removes the intent it returns, the order of these reads matters. The
 * remaining tests cover adding, renaming and finishing classes on CourseDetailTeacherActivity,
 * publishing a course, and the price field's input handling.
 */
package com.coder.kzxt.teaching;

import static com.coder.kzxt.teaching.SignInTeacherTest.chooseInDialog;
import static com.coder.kzxt.teaching.SignInTeacherTest.intent;
import static com.coder.kzxt.teaching.SignInTeacherTest.row;
import static com.coder.kzxt.teaching.SignInTeacherTest.rows;
import static com.coder.kzxt.teaching.SignInTeacherTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.activity.CourseDetailTeacherActivity;
import com.coder.kzxt.activity.CreateCourseAct;
import com.coder.kzxt.activity.CreateCourseSelectBackAct;
import com.coder.kzxt.activity.CreateCourseTwoAct;
import com.coder.kzxt.activity.OtherManageActivity;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.MyCourseBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.Store;

/** Creating a course in two steps with its cover, and a course's classes. */
public class CourseTeachingTest extends JobTestBase {

	/**
	 * String.valueOf turns a missing toast, null, into "null", so equals never throws while no
	 * toast has appeared yet.
	 */
	static void waitForToast(final String text) {
		waitUntil("the notice " + text, new Condition() {
			@Override
			public boolean holds() {
				return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
			}
		});
	}

	/** Fills the first step (name, open to all, free, one category) and goes on to the second. */
	static CreateCourseTwoAct secondStep(String name) {
		CreateCourseAct first = Robolectric.buildActivity(CreateCourseAct.class).setup().get();
		// The first click on next with an empty form must stop at the name check.
		first.findViewById(R.id.next).performClick();
		assertEquals("课程名不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) first.findViewById(R.id.courseName)).setText(name);
		first.findViewById(R.id.courseRangeLy).performClick();
		// chooseInDialog(0) picks the first entry, first in the range dialog and then in the price
		// dialog.
		chooseInDialog(0);
		first.findViewById(R.id.coursePriceTypeLy).performClick();
		chooseInDialog(0);
		first.findViewById(R.id.next).performClick();
		// With name, range and price set, the category is the next check to fail.
		assertEquals("课程分类不能为空！", ShadowToast.getTextOfLatestToast());
		// the category comes back from the directions screen
		first.findViewById(R.id.courseTypeLy).performClick();
		// The category screen itself is never run; a result with category 111 goes straight back
		// on the started intent, under the request code CreateCourseAct waits for.
		shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivity(), CreateCourseAct.RequestCode_Second,
				new Intent().putExtra("categoryId", "111").putExtra("categoryName", "程序设计"));
		first.findViewById(R.id.next).performClick();
		// The third click on next, now with every field filled, starts step two, whose intent is
		// read off the first activity.
		return Robolectric.buildActivity(CreateCourseTwoAct.class, shadowOf(first).getNextStartedActivity()).setup().get();
	}

	/** Opens the cover screen once the built-in covers have loaded. */
	static CreateCourseSelectBackAct coverScreen(final CreateCourseTwoAct two) {
		// A one-element array lets the anonymous Condition hand the intent out. The click is
		// repeated on every poll because each click starts the cover screen with whatever list is
		// loaded at that moment, and only a non-empty BgList ends the wait.
		final Intent[] started = new Intent[1];
		waitUntil("the covers", new Condition() {
			@Override
			public boolean holds() {
				two.findViewById(R.id.changeBackgroundLy).performClick();
				started[0] = shadowOf(two).getNextStartedActivity();
				return !((List<?>) started[0].getSerializableExtra("BgList")).isEmpty();
			}
		});
		return Robolectric.buildActivity(CreateCourseSelectBackAct.class, started[0]).setup().get();
	}

	static JsonObject course(final String title) {
		// Polls under the Store.class lock until a course with this title exists; the row returned
		// comes from a second lookup after the wait.
		waitUntil("the course " + title, new Condition() {
			@Override
			public boolean holds() {
				synchronized (Store.class) {
					return Store.find("courses", "title", title) != null;
				}
			}
		});
		return Store.find("courses", "title", title);
	}

	@Test
	public void teacherCreatesACourseWithABuiltInCover() {
		logInTeacher();
		CreateCourseTwoAct two = secondStep("编译原理");
		CreateCourseSelectBackAct covers = coverScreen(two);
		GridView grid = (GridView) covers.findViewById(R.id.bgGridView);
		// Three built-in covers; position 1 is the second, which the assertions below expect as
		// course-bg2.png.
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		// The cover screen's result code and intent go back to step two by hand, keyed on the
		// intent that started the cover screen.
		shadowOf(two).receiveResult(covers.getIntent(), shadowOf(covers).getResultCode(),
				shadowOf(covers).getResultIntent());
		((EditText) two.findViewById(R.id.introduction)).setText("词法、语法与代码生成");
		two.findViewById(R.id.finish).performClick();

		JsonObject c = course("编译原理");
		assertEquals("http://media.example/img/course-bg2.png", c.get("pic").getAsString());
		assertEquals("词法、语法与代码生成", c.get("info").getAsString());
		assertEquals(111, c.get("categoryId").getAsInt());
		// status 0 is the unpublished state, which publishing later turns into 1; teacherUids
		// holds only the creating teacher, uid 2.
		assertEquals(0, c.get("status").getAsInt());
		assertEquals("[2]", c.get("teacherUids").toString());
		// the new course's page: not published yet, only its default class
		waitUntil("the course page", new Condition() {
			@Override
			public boolean holds() {
				// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity
				// below still finds it.
				return shadowOf(two).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(two).getNextStartedActivity();
		assertEquals(CourseDetailTeacherActivity.class.getName(), next.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(CourseDetailTeacherActivity.class, next).setup().get();
		waitForRows((ListView) page.findViewById(R.id.myList), R.id.class_name, "默认班|");
		// The publish button stays visible while the course is unpublished.
		assertEquals(View.VISIBLE, page.findViewById(R.id.publish).getVisibility());
		assertNoTokenSentInClear("getCourseBgImage");
	}

	@Test
	public void aCoverFromTheAlbumIsUploaded() throws Exception {
		logInTeacher();
		CreateCourseTwoAct two = secondStep("数字摄影");
		CreateCourseSelectBackAct covers = coverScreen(two);
		covers.findViewById(R.id.picture).performClick();
		// An 8 by 8 PNG written to a temp file is what the album hands back as its result.
		File picture = File.createTempFile("cover", ".png");
		FileOutputStream out = new FileOutputStream(picture);
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(covers).receiveResult(shadowOf(covers).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		// imageType 1 marks an album cover, so the created course's pic is an uploaded file named
		// after the new course's id.
		assertEquals("1", shadowOf(covers).getResultIntent().getStringExtra("imageType"));
		shadowOf(two).receiveResult(covers.getIntent(), shadowOf(covers).getResultCode(),
				shadowOf(covers).getResultIntent());
		two.findViewById(R.id.finish).performClick();
		JsonObject c = course("数字摄影");
		assertEquals("http://media.example/img/course-upload-" + c.get("id").getAsString() + ".png", c.get("pic").getAsString());
	}

	/** Adds a class, not yet started, through the course page's dialog. */
	static void addClass(Activity page, String name) {
		page.findViewById(R.id.teaching_add_class).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.class_name_edit)).setText(name);
		// notStart sets the new class to not started; without this click the dialog keeps 授课中, as
		// the end of the class test shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.notStart).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.commit).performClick();
	}

	@Test
	public void teacherAddsEditsClassesAndPublishesTheCourse() {
		logInTeacher();
		// the unpublished course 操作系统 as My teaching's list opens it
		MyCourseBean bean = new MyCourseBean();
		bean.setCourseId("6");
		bean.setCourseName("操作系统");
		bean.setClassNum("1");
		bean.setPublicCourse("0");
		bean.setPic("http://media.example/img/course-os.png");
		bean.setStatus("unPublished");
		final Activity page = Robolectric.buildActivity(CourseDetailTeacherActivity.class,
				intent(CourseDetailTeacherActivity.class).putExtra("Bean", bean)).setup().get();
		ListView classes = (ListView) page.findViewById(R.id.myList);
		waitForRows(classes, R.id.class_name, "默认班|");

		addClass(page, "计科1班");
		waitForRows(classes, R.id.class_name, "默认班|计科1班|");
		// A second class with the same name is refused with 该授课班已存在, and the list keeps its two
		// rows.
		addClass(page, "计科1班");
		waitForToast("该授课班已存在");
		// The default class is in progress, and the one added through notStart is not started.
		assertEquals("授课中|未授课|", rows(classes, R.id.class_status));

		page.findViewById(R.id.publish).performClick();
		waitUntil("published", new Condition() {
			@Override
			public boolean holds() {
				return page.findViewById(R.id.publish).getVisibility() == View.GONE;
			}
		});
		assertEquals(1, Store.find("courses", "id", "6").get("status").getAsInt());

		// the class's other settings: renamed and finished
		row(classes, R.id.class_name, "计科1班").findViewById(R.id.other_management).performClick();
		Intent edit = shadowOf(page).getNextStartedActivity();
		CourseClassBean cc = (CourseClassBean) edit.getSerializableExtra("bean");
		assertNotNull(cc);
		Activity other = Robolectric.buildActivity(OtherManageActivity.class, edit).setup().get();
		// Saving with no change is refused before any request.
		other.findViewById(R.id.rightText).performClick();
		assertEquals("您没有进行任何修改！", ShadowToast.getTextOfLatestToast());
		((EditText) other.findViewById(R.id.et_suggest_content)).setText("计科2班");
		other.findViewById(R.id.radioFinish).performClick();
		other.findViewById(R.id.rightText).performClick();
		waitForToast("修改成功");
		// 1000 is the result code the settings screen sets after a saved change; passing the same
		// code back to the course page makes it show the renamed class.
		assertEquals(1000, shadowOf(other).getResultCode());
		JsonObject stored = Store.find("courseClasses", "className", "计科2班");
		// The finished class is stored with status 2.
		assertEquals("2", stored.get("status").getAsString());
		assertTrue(other.isFinishing());
		shadowOf(page).receiveResult(edit, 1000, null);
		waitForRows(classes, R.id.class_name, "默认班|计科2班|");

		// the dialog opens on 授课中 again, and a class added with it so is started
		page.findViewById(R.id.teaching_add_class).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.class_name_edit)).setText("计科3班");
		ShadowDialog.getLatestDialog().findViewById(R.id.commit).performClick();
		waitForRows(classes, R.id.class_name, "默认班|计科2班|计科3班|");
		// A class left at the dialog's default, 授课中, is stored with status 1.
		assertEquals("1", Store.find("courseClasses", "className", "计科3班").get("status").getAsString());
		assertNoTokenSentInClear("getCourseClass");
	}

	@Test
	public void aPriceIsTakenFromItsFirstDigit() {
		logInTeacher();
		CreateCourseAct first = Robolectric.buildActivity(CreateCourseAct.class).setup().get();
		EditText price = (EditText) first.findViewById(R.id.coursePrice);
		// A lone dot is not kept in the field.
		price.setText(".");
		assertEquals("", price.getText().toString());
		price.setText("120000");
		// 120000 is replaced by 99999.
		assertEquals("99999", price.getText().toString());
	}
}
