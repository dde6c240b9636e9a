/*
 * Course screen with a player area on top and a tab pager of catalogue, Q&A and live pages below.
 * It also has exam, homework, sign-in, member, purchase, download and share actions. The catalogue
 * fragment and this activity swap handlers through getHandler and setHandler. The catalogue posts
 * the lesson list, the course summary and play requests, and videoHandler stores them in fields
 * the buttons read later. Playing a lesson records it in preferences, then opens it as a web page
 * or plays it as HLS, preferring a finished local download.
 */
package com.coder.kzxt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.download.DownloadService;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PlayVideoServer;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 课程页：上方播放课时，下方为目录、问答、直播三页；另有考试、作业、签到、下载、分享
 * 目录页发来的消息：1 课时列表，8 课程简介，3 播放选中的课时
 */
public class VideoViewPlayingActivity extends FragmentActivity {
	private PublicUtils pu;
	/**
	 * Intent extras: course id, course name, cover image URL and the publicCourse flag, passed on
	 * to the fragments and the screens started from here; pic may later be filled from the course
	 * summary.
	 */
	private String treeid, tree_name, pic, publicCourse;
	private SharedPreferences recordSp;
	private VideoRootFrame video_view;
	private ImageView video_img;
	private TextView title, video_name, course_sign, course_download, member;
	/**
	 * groupList and childList are replaced whole by message 1; playLesson looks up a lesson as
	 * childList at the group position, then at the child position.
	 */
	private ArrayList<HashMap<String, String>> groupList = new ArrayList<HashMap<String, String>>();
	private ArrayList<ArrayList<HashMap<String, String>>> childList = new ArrayList<ArrayList<HashMap<String, String>>>();
	/**
	 * Last lesson played as a video; it stays null until one is played, which downloadLesson
	 * checks before adding a download.
	 */
	private HashMap<String, String> playingLesson;
	/**
	 * Sign-in and class values from message 1, kept non-null through valueOf so the equals checks
	 * and intent extras do not see null; they are empty strings until the lesson list arrives.
	 */
	private String isJoinStudy = "", courseClassId = "", signInNumber = "", signInStatus = "";
	private String shareUrl = "";
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<String> userChannelList = new ArrayList<String>();
	/** 目录页的handler（消息8带arg1/arg2时目录标出该课时为正在播放） */
	private Handler catalogueHandler;
	private OnQuestionListener questionListener;
	private Course_Catalogue_Fragment catalogue;
	private View joinLayout;
	private TextView joinCourse;
	/** 购买课程（PayCourseActivity）的请求码 */
	private static final int PAY_COURSE = 3;

	/**
	 * Created while the activity is constructed on the UI thread, so messages run there and the
	 * cases may touch views directly.
	 */
	private Handler videoHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case 1:// 课时列表
				ArrayList<?> list = (ArrayList<?>) data.get("videolist");
				// The videolist value must be a list with the chapter list at index 0 and the
				// per-chapter lesson lists at index 1.
				groupList = (ArrayList<HashMap<String, String>>) list.get(0);
				childList = (ArrayList<ArrayList<HashMap<String, String>>>) list.get(1);
				// These values gate the sign-in and member buttons: for example isJoinStudy "1"
				// with courseClassId "12" shows both, while courseClassId "0" or "" hides both.
				isJoinStudy = valueOf(data.getString("isJoinStudy"));
				courseClassId = valueOf(data.getString("courseClassId"));
				signInNumber = valueOf(data.getString("signInNumber"));
				signInStatus = valueOf(data.getString("signInStatus"));
				// 已加入课程且在班级中时可以签到
				course_sign.setVisibility(isJoinStudy.equals("1") && !courseClassId.equals("")
						&& !courseClassId.equals("0") ? View.VISIBLE : View.GONE);
				// 在授课班中时可以查看授课班成员
				member.setVisibility(course_sign.getVisibility());
				break;
			case 8:// 课程简介
				// A blank summary title keeps the course name passed in the intent.
				if (!TextUtils.isEmpty(data.getString("title"))) {
					title.setText(data.getString("title"));
				}
				// The summary cover is used only when the intent gave none, so an image from the
				// intent is not replaced.
				if (TextUtils.isEmpty(pic) && !TextUtils.isEmpty(data.getString("pic"))) {
					pic = data.getString("pic");
					ImageLoader.getInstance().displayImage(pic, video_img, ImageLoaderOptions.courseOptions);
				}
				// Stored for the share button, which also rejects the literal text "null".
				shareUrl = valueOf(data.getString("shareUrl"));
				// 收费且未加入的课程显示购买栏
				joinLayout.setVisibility(data.getInt("price") > 0 && "0".equals(data.getString("isJoinStudy"))
						? View.VISIBLE : View.GONE);
				// The price label is set even when the bar stays hidden; a missing price reads as
				// 0 and hides the bar, while price 30 with isJoinStudy "0" shows it with 30.
				joinCourse.setText("购买课程 ¥" + data.getInt("price"));
				break;
			case 3:// 播放目录中选中的课时
				// Positions come from the catalogue; playLesson ignores ones beyond the stored
				// lists.
				playLesson(data.getInt("groupPosition"), data.getInt("childPosition"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Maps null to the empty string so stored values can be compared with equals without null
	 * checks.
	 */
	private static String valueOf(String s) {
		return s == null ? "" : s;
	}

	/** 目录页取得本界面的handler */
	public Handler getHandler() {
		return videoHandler;
	}

	/** 目录页交给本界面它自己的handler */
	public void setHandler(Handler handler) {
		this.catalogueHandler = handler;
	}

	/** 记录每门课程上次播放的章节和课时：treeid+"last_tid"、treeid+"last_id" */
	public SharedPreferences getSp() {
		return recordSp;
	}

	/**
	 * 自定义接口，通知问答页重新加载
	 */
	public interface OnQuestionListener {
		public void onUpdate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoview_playing);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		// Private store of the last played chapter and lesson per course; the catalogue reads it
		// through getSp.
		recordSp = getSharedPreferences("video_record", Context.MODE_PRIVATE);
		treeid = getIntent().getStringExtra("treeid");
		tree_name = getIntent().getStringExtra("tree_name");
		pic = getIntent().getStringExtra("pic");
		publicCourse = getIntent().getStringExtra("publicCourse");

		title = (TextView) findViewById(R.id.title);
		title.setText(tree_name);
		video_name = (TextView) findViewById(R.id.video_name);
		video_img = (ImageView) findViewById(R.id.video_img);
		ImageLoader.getInstance().displayImage(pic, video_img, ImageLoaderOptions.courseOptions);
		video_view = (VideoRootFrame) findViewById(R.id.video_view);
		// Only errors are surfaced, as a short toast; state changes are ignored.
		video_view.setListener(new PlayerListener() {
			@Override
			public void onStateChanged(int state) {
			}

			@Override
			public void onError(Exception e) {
				Toast.makeText(VideoViewPlayingActivity.this, "视频播放失败", Toast.LENGTH_SHORT).show();
			}
		});
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(shareUrl) || shareUrl.equals("null")) {
					Toast.makeText(VideoViewPlayingActivity.this, "分享的地址为空", Toast.LENGTH_SHORT).show();
				} else {
					PublicUtils.shareSDK(VideoViewPlayingActivity.this, shareUrl, title.getText().toString());
				}
			}
		});
		findViewById(R.id.course_exam).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exam and homework buttons differ only in the type extra handed to the
				// examination screen.
				openExamination("testpaper");
			}
		});
		findViewById(R.id.course_homework).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openExamination("homework");
			}
		});
		// Shown or hidden by message 1; its extras are the sign-in values from that message.
		course_sign = (TextView) findViewById(R.id.course_sign);
		course_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VideoViewPlayingActivity.this, Sign_Student_Activity.class);
				intent.putExtra("courseId", treeid);
				intent.putExtra("classId", courseClassId);
				intent.putExtra("number", signInNumber);
				intent.putExtra("status", signInStatus);
				intent.putExtra("publicCourse", publicCourse);
				startActivity(intent);
			}
		});
		member = (TextView) findViewById(R.id.member);
		member.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VideoViewPlayingActivity.this, GiveClassMemberActivity.class);
				intent.putExtra("courseId", treeid);
				intent.putExtra("classId", courseClassId);
				intent.putExtra("publicCourse", publicCourse);
				startActivity(intent);
			}
		});
		joinLayout = findViewById(R.id.joinLayout);
		joinCourse = (TextView) findViewById(R.id.joinCourse);
		joinCourse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty login flag means the user is not signed in, and the purchase screen is
				// not opened.
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Toast.makeText(VideoViewPlayingActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(VideoViewPlayingActivity.this, PayCourseActivity.class);
				intent.putExtra("id", treeid);
				intent.putExtra("publicCourse", publicCourse);
				// Started for a result under PAY_COURSE so onActivityResult can refresh the
				// catalogue after a purchase.
				startActivityForResult(intent, PAY_COURSE);
			}
		});
		course_download = (TextView) findViewById(R.id.course_download);
		course_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadLesson();
			}
		});

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setTextSize(pu.getTextSize(15));
		tabs.setTextColor(getResources().getColor(R.color.hei8_new));
		// All three fragments share this one argument bundle with the course id and publicCourse
		// flag.
		Bundle bundle = new Bundle();
		bundle.putString("treeid", treeid);
		bundle.putString("publicCourse", publicCourse);
		catalogue = new Course_Catalogue_Fragment();
		catalogue.setArguments(bundle);
		Course_Questions_Frament questions = new Course_Questions_Frament();
		questions.setArguments(bundle);
		// The Q&A fragment doubles as the listener that onActivityResult calls to reload it.
		questionListener = questions;
		Course_LiveLesson_Fragment liveLesson = new Course_LiveLesson_Fragment();
		liveLesson.setArguments(bundle);
		fragments.add(catalogue);
		fragments.add(questions);
		fragments.add(liveLesson);
		userChannelList.add("目录");
		userChannelList.add("问答");
		userChannelList.add("直播");
		pager.setAdapter(new CourseAdapter(getSupportFragmentManager()));
		// Keeping size minus one, here 2, pages offscreen keeps all three fragments alive while
		// switching tabs.
		pager.setOffscreenPageLimit(fragments.size() - 1);
		tabs.setViewPager(pager);
	}

	private void openExamination(String type) {
		if (TextUtils.isEmpty(pu.getIsLogin())) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, Course_Examination_Activity.class);
		intent.putExtra("courseId", treeid);
		intent.putExtra("publicCourse", publicCourse);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/** 播放课时：视频在上方播放（已下载完的从本地视频服务播放），其他类型打开网页 */
	private void playLesson(int groupPosition, int childPosition) {
		// With no lesson list yet childList is empty, so any request returns here; for example
		// group 1 is ignored when only one chapter exists.
		if (groupPosition >= childList.size() || childPosition >= childList.get(groupPosition).size()) {
			return;
		}
		HashMap<String, String> lesson = childList.get(groupPosition).get(childPosition);
		// Recorded before the type check, so web lessons are remembered too; keys are treeid plus
		// a suffix, for example "42last_tid" for course 42.
		recordSp.edit().putString(treeid + "last_tid", lesson.get("tid"))
				.putString(treeid + "last_id", lesson.get("id")).commit();
		// Any type other than video opens url_content in the web page screen and leaves the player
		// and playingLesson unchanged.
		if (!"video".equals(lesson.get("type"))) {
			Intent intent = new Intent(this, TextView_Link_Activity.class);
			intent.putExtra("web_url", lesson.get("url_content"));
			intent.putExtra("title", lesson.get("name"));
			startActivity(intent);
			return;
		}
		// playingLesson changes only for video lessons, so the download button targets the last
		// video even after a web lesson was opened.
		playingLesson = lesson;
		video_name.setText(lesson.get("name"));
		video_img.setVisibility(View.GONE);
		video_view.setVisibility(View.VISIBLE);
		VideoInfo info = new VideoInfo();
		info.description = "标清";
		// Each lesson is played as a single HLS source, whether local or remote.
		info.type = VideoInfo.VideoType.HLS;
		info.url = localUrl(lesson.get("id"));
		// No finished local file means streaming url_content directly.
		if (info.url == null) {
			info.url = lesson.get("url_content");
		}
		List<VideoInfo> videos = new ArrayList<VideoInfo>();
		videos.add(info);
		// The previous stream is released before the new list is played.
		video_view.release();
		video_view.play(videos);
	}

	/** 已下载完成的课时在本地视频服务上的地址，没有时为null */
	private String localUrl(String id) {
		// Scans the download rows of this course; a row matches only if its id is equal, its
		// status is the finished status and its path names an existing file.
		ArrayList<HashMap<String, String>> downloads = DataBaseDao.getInstance(this).query_All_videoId(treeid);
		for (HashMap<String, String> row : downloads) {
			if (TextUtils.equals(row.get("id"), id)
					&& String.valueOf(DataBaseDao.STATUS_FINISH).equals(row.get("downloadStatus"))
					&& !TextUtils.isEmpty(row.get("path")) && new File(row.get("path")).isFile()) {
				return "http://127.0.0.1:" + PlayVideoServer.PORT + "/" + new File(row.get("path")).getName();
			}
		}
		return null;
	}

	/** 把正在播放的课时加入离线下载 */
	private void downloadLesson() {
		if (TextUtils.isEmpty(pu.getIsLogin())) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		if (playingLesson == null) {
			Toast.makeText(this, "请先在目录中选择要下载的视频课时", Toast.LENGTH_SHORT).show();
			return;
		}
		String tid = playingLesson.get("tid");
		// When add_DownLoad returns false nothing new was queued, and the service is not started.
		boolean added = DataBaseDao.getInstance(this).add_DownLoad(playingLesson.get("id"), treeid,
				title.getText().toString(), pic, tid, playingLesson.get("taskname"),
				playingLesson.get("name"), playingLesson.get("url_content"));
		if (added) {
			DownloadService.startService(this);
			Toast.makeText(this, "已加入下载列表", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "该课时已在下载列表中", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Serves the fragment and the tab title at the same index from the two parallel lists filled
	 * in onCreate.
	 */
	class CourseAdapter extends FragmentPagerAdapter {
		public CourseAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return userChannelList.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request returning 2 reloads the Q&A page, so a completed purchase reloads it as well
		// as refreshing the catalogue.
		super.onActivityResult(requestCode, resultCode, data);
		// 从直播页登录回来（返回码2）后问答页按新的登录状态重新加载，目录页由登录广播刷新
		if (resultCode == 2 && questionListener != null) {
			questionListener.onUpdate();
		}
		// 购买成功（返回码2）后重新加载课程简介和目录
		if (requestCode == PAY_COURSE && resultCode == 2) {
			catalogue.refresh();
		}
	}

	private void back() {
		// Both the back arrow and the back key finish through here with result 1.
		setResult(1);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback stops while the screen is hidden and is not restarted in onResume.
		video_view.pause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Frees the player before the activity is torn down.
		video_view.release();
		super.onDestroy();
	}
}
