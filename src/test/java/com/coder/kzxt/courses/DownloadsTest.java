/*
 * Exercises offline downloads end to end under Robolectric. A lesson is queued from the course
 * player, and the recorded DownloadService start is run by hand and polled until its database row
 * is finished. The download centre and the per-course lesson list then show the lesson, and
 * deleting it removes both the row and the file. A second test seeds a downloading row, starts the
 * service and sends connectivity broadcasts on a mobile network. It checks that the download flag
 * decides whether the download keeps going or pauses, and that the paused lesson can be continued.
 * Rows are read through row(id).
 */
package com.coder.kzxt.courses;

import static com.coder.kzxt.courses.BrowseCoursesTest.text;
import static com.coder.kzxt.courses.CoursePageTest.catalogue;
import static com.coder.kzxt.courses.CoursePageTest.open;
import static com.coder.kzxt.courses.CoursePageTest.tapLesson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.activity.Download_Centre_Activity;
import com.coder.kzxt.activity.Download_ExpandableList_Activity;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.download.DownloadService;
import com.coder.kzxt.utils.PublicUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;

/** Offline downloads: adding a lesson, the service fetching it, the download centre, deleting; mobile data. */
public class DownloadsTest extends JobTestBase {

	/**
	 * Scans every download row that query_All_videoId returns for argument "1" and picks the one
	 * with this id.
	 */
	private static HashMap<String, String> row(String id) {
		for (HashMap<String, String> row : DataBaseDao.getInstance(RuntimeEnvironment.getApplication()).query_All_videoId("1")) {
			if (row.get("id").equals(id)) {
				return row;
			}
		}
		// The delete check relies on this null when no row matches.
		return null;
	}

	@Test
	public void aLessonIsDownloadedListedAndDeleted() {
		logInStudent();
		VideoViewPlayingActivity course = open("1", "Java程序设计", "0");
		tapLesson(catalogue(course), 0, 0);
		course.findViewById(R.id.course_download).performClick();
		assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records the start request, so the test builds the service from that
		// same intent and delivers one start command.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		waitUntil("downloaded", new Condition() {
			@Override
			public boolean holds() {
				return String.valueOf(DataBaseDao.STATUS_FINISH).equals(row("1").get("downloadStatus"));
			}
		});
		// The file is located through the row's path column and kept, so that the delete step can
		// check it is gone.
		File file = new File(row("1").get("path"));
		assertEquals(64 * 1024, file.length());
		// A second tap on the same lesson is refused with a toast instead of adding a duplicate
		// row.
		course.findViewById(R.id.course_download).performClick();
		assertEquals("该课时已在下载列表中", ShadowToast.getTextOfLatestToast());

		Download_Centre_Activity centre = Robolectric.buildActivity(Download_Centre_Activity.class).setup().get();
		ListView courses = (ListView) centre.findViewById(R.id.downlod_listview);
		View item = courses.getAdapter().getView(0, null, courses);
		assertEquals("Java程序设计", text(item, R.id.download_centre_course_name));
		assertEquals("1", text(item, R.id.download_centre_number_text));
		item.findViewById(R.id.download_centre_zong_layout).performClick();
		Download_ExpandableList_Activity lessons = Robolectric.buildActivity(Download_ExpandableList_Activity.class,
				shadowOf(centre).getNextStartedActivity()).setup().get();
		ExpandableListView list = (ExpandableListView) lessons.findViewById(R.id.download_list);
		View lesson = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		assertEquals("1.1 搭建开发环境", text(lesson, R.id.download_child_name));
		assertEquals("已下载", text(lesson, R.id.download_child_status));
		list.performItemClick(lesson, 1, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button of the confirm dialog deletes the lesson; settle lets that work
		// finish before the row, the file and the empty-list text are checked.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(null, row("1"));
		assertFalse(file.exists());
		assertEquals(View.VISIBLE, lessons.findViewById(R.id.no_info_text).getVisibility());
	}

	@Test
	public void switchingToMobileDataPausesTheDownloadUnlessAllowed() {
		DataBaseDao dao = DataBaseDao.getInstance(RuntimeEnvironment.getApplication());
		dao.add_DownLoad("2", "1", "Java程序设计", "", "1", "第一章 Java入门", "1.2 第一个Java程序",
				"http://media.example/video/java-1-2.mp4");
		// The row is set to downloading directly, without the service having fetched anything, so
		// only the network handling is under test.
		dao.updata_DownStatus("2", DataBaseDao.STATUS_DOWNLOADING);
		PublicUtils pu = new PublicUtils(RuntimeEnvironment.getApplication());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The run starts on mobile data, the case in which the download flag matters.
		assertEquals(ConnectivityManager.TYPE_MOBILE, cm.getActiveNetworkInfo().getType());
		// the running download service listens for network changes
		Robolectric.buildService(DownloadService.class).create();

		// Flag "1" allows downloading on mobile data, so the broadcast leaves the row downloading.
		pu.setDownloadFlag("1");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertEquals(String.valueOf(DataBaseDao.STATUS_DOWNLOADING), row("2").get("downloadStatus"));

		// With the flag at "0" the same broadcast pauses the row, sends a fail broadcast carrying
		// the lesson id, and stops the service.
		pu.setDownloadFlag("0");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertEquals(String.valueOf(DataBaseDao.STATUS_PAUSE), row("2").get("downloadStatus"));
		String failed = null;
		// Only the first ACTION_DOWNLOAD_FAIL intent counts, because failed stays set after the
		// first match.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (DownloadService.ACTION_DOWNLOAD_FAIL.equals(sent.getAction()) && failed == null) {
				failed = sent.getStringExtra("id");
			}
		}
		assertEquals("2", failed);
		assertEquals(DownloadService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

		// the course's download list continues the paused lesson
		Download_ExpandableList_Activity lessons = Robolectric.buildActivity(Download_ExpandableList_Activity.class,
				new Intent().putExtra("treeid", "1").putExtra("treename", "Java程序设计")).setup().get();
		ExpandableListView list = (ExpandableListView) lessons.findViewById(R.id.download_list);
		list.performItemClick(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), 1, 0);
		// The neutral button of the lesson's dialog continues it: the row goes back to waiting and
		// the service is started again to pick it up.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		settle();
		assertEquals(String.valueOf(DataBaseDao.STATUS_WAIT), row("2").get("downloadStatus"));
		assertEquals(DownloadService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
