/*
 * Plays a live lesson stream in a player above a two-tab pager (details and chat), and keeps the
 * viewer's place in the live session with a periodic server report. onCreate reads the intent
 * extras, builds the views and tabs, sends the enter-live request, registers screen broadcasts,
 * and starts playback when the lesson is live. A successful enter-live response supplies the
 * report interval, and a Timer then starts a report task at that interval. Any failed response
 * that carries both a code and a message opens a dialog that stops the reports. Playback passes
 * through playVideo's network check, and orientation changes switch between a full-screen player
 * and a one-third-height player with tabs.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.PagerSlidingTabStrip;
import com.tencent.qcload.playersdk.ui.UiChangeInterface;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 直播课程接口
 * 
 */
public class VideoLiveLessonPlayingActivity extends FragmentActivity {
	private ViewPager pager;// ViewPager
	private PagerSlidingTabStrip tabs;
	private LiveVideoAdapter adapter;// viewpager的适配器
	/**
	 * Kept in step with userChannelList by index: position 0 is the details fragment and position
	 * 1 the chat fragment, and the adapter reads titles from one list and pages from the other.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();// 存放Fragment
	private ArrayList<String> userChannelList = new ArrayList<String>();
	/**
	 * After release in startPlayVideo this field is looked up again by the same id, so every
	 * method that uses it must read the field rather than keep its own copy.
	 */
	private VideoRootFrame player_livelesson;
	// 最顶层的布局
	private LinearLayout gesture_ly;
	// 加载的提示文本
	private TextView buffer_text;
	// 加载的提示图片
	private ImageView buffer_bj;
	// 加载的圆形进度条
	private ProgressBar buffer_progress;
	// 头部的返回按钮
	private ImageView img_back;
	// 头部的分享按钮
	private ImageView img_share;
	// 头部的布局
	private RelativeLayout toptm;
	private RelativeLayout switchscreen_max;// 竖屏/横屏变换按钮
	private ImageView switchscreen_max_btn;
	// 尾部的布局
	private RelativeLayout btm;
	// 音量的按钮与布局
	private RelativeLayout play_btn_layout;
	private ImageView play_btn;

	private AudioManager mAudioManager;
	private PublicUtils pu;
	// 屏幕分辨率
	private DisplayMetrics dm;
	// 课程公有还是私有
	private String publicCourse, liveLessonId, courseId, createUid;
	/**
	 * Decides whether playback starts in onCreate and whether the loading spinner stays visible in
	 * initConfiguration.
	 */
	private boolean isLive;
	// 分享地址
	private String shareUrl;

	// 网络访问是否成功
	private boolean isNet = false;
	// 是否显示顶部底部标志
	private boolean showFlag = true;
	// 构造一个计时器
	private Timer timer = new Timer();

	// 视频播放的地址
	private String videoUrl;

	/**
	 * Holds -1 only until onCreate reads the music volume; afterwards it is the level that unmute
	 * and onDestroy restore.
	 */
	private int currentVolume = -1;
	/**
	 * True while this page has not muted the music stream; onVolumeSlide flips it and onDestroy
	 * checks it.
	 */
	private boolean isVolume = true;

	// 聊天室的状态
	private String chatRoomStatus;
	// 分享的内容
	private String shareContent;

	/**
	 * Message 3 stores the stream address and the share data and starts playback. Message 4 stores
	 * the share data only. Message 5 is the delayed auto-hide queued by show_View. Other classes
	 * reach this handler through getHandler.
	 */
	private Handler videoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				videoUrl = (String) msg.getData().get("liveUrl");
				shareUrl = (String) msg.getData().get("shareUrl");
				shareContent = (String) msg.getData().get("liveTitle");
				// startPlayVideo runs the network check again and rebuilds the player with the new
				// address, so a message 3 also replaces a stream that is already playing.
				startPlayVideo();
				break;

			case 4:
				shareUrl = (String) msg.getData().get("shareUrl");
				shareContent = (String) msg.getData().get("liveTitle");
				break;

			// 对这些控件进行隐藏显示
			case 5:
				hide_View();
				showFlag = false;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_livelesson_main);
		// Registers this page with the application object's activity list.
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(VideoLiveLessonPlayingActivity.this);
		// Keeps the display awake for as long as this window is showing, so a long live lesson is
		// not cut off by the screen timeout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The volume and all extras are read before initConfiguration because the fragment
		// argument bundles are built from createUid, liveLessonId, publicCourse, courseId and
		// chatRoomStatus.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 当前音量
		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// 创建人的IDcreateUid
		createUid = getIntent().getStringExtra("createUid");
		// 直播课程的ID
		liveLessonId = getIntent().getStringExtra("liveLessonId");
		// 屏幕的分辨率
		dm = getResources().getDisplayMetrics();
		// 课程树的ID
		courseId = getIntent().getStringExtra("courseId") != null ? getIntent()
				.getStringExtra("courseId") : "";
		// 课程是公选还是私有
		publicCourse = getIntent().getStringExtra("publicCourse") != null ? getIntent()
				.getStringExtra("publicCourse") : "";
		// 此处是判断是不是直播
		isLive = getIntent().getBooleanExtra("isLive", false);
		// 视频播放的地址
		videoUrl = getIntent().getStringExtra("liveUrl") != null ? getIntent()
				.getStringExtra("liveUrl") : "";
		// 分享的内容
		shareContent = getIntent().getStringExtra("liveTitle") != null ? getIntent()
				.getStringExtra("liveTitle") : "";
		// 聊天室的状态
		chatRoomStatus = getIntent().getStringExtra("chatRoomStatus") != null ? getIntent()
				.getStringExtra("chatRoomStatus") : "";
		// 初始化控件
		initConfiguration();
		// 请求进入直播并且回调
		initPrapreHeartBeat();
		// 注册屏幕状态的广播
		initReceiver();
		// 如果是直播课
		if (isLive) {
			// 开始播放直播
			startPlayVideo();
			// 隐藏 “无直播”
			buffer_text.setVisibility(View.GONE);
		} else {
			// 显示“无直播”
			buffer_text.setVisibility(View.VISIBLE);
		}
		// Listeners are attached last, once initConfiguration has looked up every view they use;
		// the player listener therefore misses any state change from the first startPlayVideo
		// before this line.
		initListener();
	}

	private void initConfiguration() {
		player_livelesson = (VideoRootFrame) findViewById(R.id.player_livelesson);
		buffer_bj = (ImageView) findViewById(R.id.buffer_bj);
		gesture_ly = (LinearLayout) findViewById(R.id.gesture_ly);
		toptm = (RelativeLayout) findViewById(R.id.toptm);
		btm = (RelativeLayout) findViewById(R.id.btm);

		// 头部导航按钮
		img_back = (ImageView) findViewById(R.id.img_back);
		img_share = (ImageView) findViewById(R.id.img_share);

		// 底部控制
		play_btn_layout = (RelativeLayout) findViewById(R.id.play_btn_layout);
		play_btn = (ImageView) findViewById(R.id.play_btn);
		switchscreen_max = (RelativeLayout) findViewById(R.id.switchscreen_max);
		switchscreen_max_btn = (ImageView) findViewById(R.id.switchscreen_max_btn);

		buffer_progress = (ProgressBar) findViewById(R.id.buffer_progress);
		buffer_text = (TextView) findViewById(R.id.buffer_text);
		// With no live stream nothing loads, so the spinner is hidden from the start and only the
		// no-live text is shown.
		if (!isLive) {
			buffer_progress.setVisibility(View.GONE);
		}

		// 两个界面切换的数据
		pager = (ViewPager) findViewById(R.id.livelesson_pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.livelesson_tabs);
		tabs.setTextSize((int) getResources().getDimension(
				R.dimen.woying_12_dip));
		tabs.setTextColor(getResources().getColor(R.color.hei_new));
		// 创建两个题目
		userChannelList.add("课程详情");
		// getCount returns this list's size, so adding a title without adding a fragment at the
		// same index makes getItem fail for that page.
		userChannelList.add("聊天");
		// 对ViewPager进行设置Adapter
		adapter = new LiveVideoAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Empties the list before the two fragments are added, so that the list holds exactly one
		// entry per title.
		fragments.clear();
		LiveLessonDetails_Fragment liveLessonDetails = new LiveLessonDetails_Fragment();
		// 传递的参数是创建人的ID和直播课程的id
		Bundle bundle = new Bundle();
		bundle.putString("createUid", createUid);
		bundle.putString("liveLessonId", liveLessonId);
		bundle.putString("publicCourse", publicCourse);
		liveLessonDetails.setArguments(bundle);
		// 直播课程的聊天界面
		Course_Chat_Fragment liveLessonChat = new Course_Chat_Fragment();
		Bundle bundleChat = new Bundle();
		bundleChat.putString("treeid", courseId);
		bundleChat.putString("liveId", liveLessonId);
		bundleChat.putString("publicCourse", publicCourse);
		// The chat fragment expects the status as an int, so the string extra is parsed here.
		bundleChat.putInt("chatRoomStatus", Integer.valueOf(chatRoomStatus));
		liveLessonChat.setArguments(bundleChat);

		fragments.add(liveLessonDetails);
		fragments.add(liveLessonChat);
		// The tab strip is bound after the adapter is set, because it reads the page count and
		// titles from the pager's adapter.
		tabs.setViewPager(pager);
		// 对缓存区进行设置
		pager.setOffscreenPageLimit(fragments.size());
		// Applies the portrait layout at start: no full-screen flag and a player one third of the
		// screen high.
		if (!player_livelesson.isFullScreen()) {
			screenCrossToVertical();
		}
		// 判断是不是显示
		if (showFlag) {
			// showFlag starts as true, so the bars are shown and the five-second auto-hide is
			// queued as soon as the page opens.
			show_View();
			showFlag = true;
		}
	}

	private void initListener() {
		player_livelesson.setListener(new PlayerListener() {

			@Override
			public void onError(Exception arg0) {
				arg0.printStackTrace();
			}

			@Override
			public void onStateChanged(int arg0) {
				// While no connection has been allowed, each player state change runs the network
				// check again, which can bring up the mobile-data dialog.
				if (!isNet) {
					playVideo();
				}
				switch (arg0) {
				// These states clear the loading spinner and its backdrop image; states 2 and 3
				// show them, and any other state leaves them unchanged.
				case 1:
				case 4:
				case 5:
				case 6:
					buffer_progress.setVisibility(View.GONE);
					buffer_bj.setVisibility(View.GONE);
					break;
				// 2和3的value都是在加载/缓冲的状态
				case 2:
				case 3:
					buffer_progress.setVisibility(View.VISIBLE);
					buffer_bj.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

			}
		});

		/*
		 * 头部按钮的点击事件
		 */
		// 后退
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back in landscape only returns to portrait; the page closes only when it is
				// already in portrait. onKeyDown and the error dialog's back button follow the
				// same rule.
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					finish();
				}
			}
		});
		// 分享
		img_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The literal text "null" is treated like an empty address, so no share is
				// attempted with it.
				if (TextUtils.isEmpty(shareUrl)
						|| TextUtils.equals(shareUrl, "null")) {
					Toast.makeText(VideoLiveLessonPlayingActivity.this,
							"分享的地址为空", Toast.LENGTH_SHORT).show();
				} else {
					PublicUtils.shareSDK(VideoLiveLessonPlayingActivity.this,
							shareUrl, "");
				}
			}
		});

		/*
		 * 点击手势事件
		 */
		gesture_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap toggles the top and bottom bars. show_View hides this layer while the bars
				// are up, and hide_View makes it visible again.
				if (showFlag) {
					hide_View();
					showFlag = false;
				} else {
					show_View();
					showFlag = true;
				}
			}
		});

		play_btn_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onVolumeSlide();
			}
		});

		// 对全屏按钮的设置:实际是对屏幕方向的控制
		switchscreen_max.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the player reports full screen the page returns to portrait; otherwise the
				// requested orientation toggles between portrait and landscape.
				// onConfigurationChanged then applies the matching layout.
				if (player_livelesson.isFullScreen()) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}

			}
		});

		// 滑动事件
		gesture_ly.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any down, move or up hides the bars that are showing. Returning false leaves the
				// event to the view's normal handling, so the click listener above still receives
				// the tap.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (showFlag) {
						hide_View();
						showFlag = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (showFlag) {
						hide_View();
						showFlag = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (showFlag) {
						hide_View();
						showFlag = false;
					}
				}
				return false;
			}
		});

	}

	private Bitmap shareBitmap = null;
	/**
	 * 下载分享用的图片，失败时使用应用图标
	 * 
	 * @param picUrl
	 * @return
	 */
	private Bitmap downloadBitmapImg(String picUrl) {
		RequestQueue mQueue = Volley
				.newRequestQueue(VideoLiveLessonPlayingActivity.this);
		 ImageRequest imageRequest = new ImageRequest(picUrl,
		 new Response.Listener<Bitmap>() {
		 @Override
		 public void onResponse(Bitmap response) {
		 shareBitmap = response;
		 }
		 }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
		 @Override
		 public void onErrorResponse(VolleyError error) {
		 shareBitmap = BitmapFactory.decodeResource(
		 VideoLiveLessonPlayingActivity.this.getResources(),
		 R.drawable.ic_launcher);
		 }
		 });
		 mQueue.add(imageRequest);
		return shareBitmap;
	}
	/**
	 * 自带函数，决定横屏或者竖屏
	 * 
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 横屏
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape hides the tabs and pager and sizes the player to the whole display;
			// portrait shows them again and shrinks the player. The orientation is read from the
			// current resources, not from newConfig.
			pager.setVisibility(View.GONE);
			tabs.setVisibility(View.GONE);
			screenVerticalToCross();
			// 竖屏
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			pager.setVisibility(View.VISIBLE);
			tabs.setVisibility(View.VISIBLE);
			screenCrossToVertical();
		}
		super.onConfigurationChanged(newConfig);
	}

	// 请求得到心跳的返回值,先进行网络请求得到返回值
	private void initPrapreHeartBeat() {
		// Runs on the shared Constants.exec executor rather than AsyncTask's default serial
		// executor, so it does not wait behind other tasks.
		new PrepareHeartBeatAsyncTask().executeOnExecutor(Constants.exec);
	}

	/**
	 * The fields are written on the background thread and read in onPostExecute; code and msg stay
	 * null when no response arrives, and showDialog then shows nothing.
	 */
	private class PrepareHeartBeatAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private String heartBeatTime;
		private String code;
		private String msg;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				// 进入直播的URL地址
				String string = new CCM_File_down_up().AboutHeartBeat(
						"https://service.example/Mobile/Index/intoLiveAction?",
						publicCourse,
						liveLessonId,
						new StringBuilder(String.valueOf(pu.getUid()))
								.toString(), pu.getImeiNum(), pu.getOauth_token(),
						pu.getOauth_token_secret());
				if (!TextUtils.isEmpty(string)) {
					// 解密操作----通过判断Json串是或否存在进行判断
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", string);
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success needs both code "1000" and a data object. data.reportTime becomes
					// the interval handed to threadHeartBeat.
					if (code.equals("1000") && jsonO.has("data")) {
						JSONObject jsonB = jsonO.getJSONObject("data");
						// 心跳的时间
						heartBeatTime = jsonB.getString("reportTime");
						flag = true;
					} else {
						flag = false;
					}
				} else {
					flag = false;
				}
			} catch (Exception e) {
				// A parse failure or a missing key lands here. Fields set before the failure keep
				// their values, so a code without a msg still produces no dialog.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		// 更新ui
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		// 在后台执行结束之后更新UI
		/**
		 * @param result
		 *            返回值是一个布尔值
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Does nothing once the page is finishing, so neither the timer nor a dialog is
			// started for a closed page.
			if (!isFinishing()) {
				if (result) {
					// 此处就开始心跳的线程
					threadHeartBeat(heartBeatTime);
				} else {

					showDialog(code, msg);
				}
			}
		}
	}

	/**
	 * Serves the fragments prepared in initConfiguration in place; it never creates a new
	 * fragment, and the page count follows the title list.
	 */
	public class LiveVideoAdapter extends FragmentPagerAdapter {

		public LiveVideoAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return userChannelList.get(position);
		}

		@Override
		public int getCount() {
			return userChannelList.size();

		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

	}

	// 按心跳的时间间隔进行定时任务调度，每隔一段时间就向服务器报告一次
	private void threadHeartBeat(String heartBeatTime) {
		// The first report runs at once (delay 0), then once every heartBeatTime milliseconds; a
		// reportTime of "30000", for example, gives one report every 30 seconds. Each tick starts
		// a new task, so a slow report can overlap the next one.
		TimerTask timerTask = new TimerTask() {

			// 线程开始执行
			@Override
			public void run() {
				// 异步请求进行请求心跳操作
				new HeartBeatAsyncTask().executeOnExecutor(Constants.exec);
			}
		};
		// 这个参数是：允许线程隔一段时间就发起请求。
		timer.schedule(timerTask, 0, Long.valueOf(heartBeatTime));
	}

	/**
	 * Same request and response checks as the enter-live task, but only a failure has an effect:
	 * it opens the dialog, which also cancels the timer.
	 */
	private class HeartBeatAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private String code;
		private String msg;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				// 心跳报告的URL地址
				String string = new CCM_File_down_up().AboutHeartBeat(
						"https://service.example/Mobile/Index/liveReportAction?", publicCourse,
						liveLessonId, new StringBuilder(String.valueOf(pu.getUid()))
								.toString(), pu.getImeiNum(), pu.getOauth_token(),
						pu.getOauth_token_secret());
				if (!TextUtils.isEmpty(string)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", string);
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000") && jsonO.has("data")) {
						flag = true;
					} else {
						flag = false;
					}
				} else {
					flag = false;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		// 更新ui
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		// 在后台执行结束之后更新UI
		/**
		 * @param result
		 *            返回值是一个布尔值
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing() && !result) {
				showDialog(code, msg);
			}
		}
	}

	/**
	 * 屏幕方向改变的时候，加载图与显示图片的改变，以及视频播放的屏幕方向的改变
	 */
	// 横屏的时候的处理
	private void screenVerticalToCross() {
		// Full-screen mode hides the status bar, so the metrics read below cover the whole
		// display.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		switchscreen_max_btn.setImageResource(R.drawable.shrink_screen);
		// Refreshes dm from the current display, so the width and height read next already have
		// their landscape values.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mSurfaceViewWidth = dm.widthPixels;
		int mSurfaceViewHeight = dm.heightPixels;

		// One params object is shared by the player, the gesture layer and the loading image, so
		// all three always have the same size.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.width = mSurfaceViewWidth;
		lp.height = mSurfaceViewHeight;
		player_livelesson.setLayoutParams(lp);
		gesture_ly.setLayoutParams(lp);
		buffer_bj.setLayoutParams(lp);
	}

	// 竖屏的处理
	private void screenCrossToVertical() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		switchscreen_max_btn.setImageResource(R.drawable.enlarge_screen);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mSurfaceViewWidth = dm.widthPixels;
		int mSurfaceViewHeight = dm.heightPixels;
		// 加载时显示的布局的 layout的高度
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.width = mSurfaceViewWidth;
		// The player takes one third of the portrait height; on a display 1920 pixels high, for
		// example, that gives 640.
		lp.height = mSurfaceViewHeight * 1 / 3;
		player_livelesson.setLayoutParams(lp);
		// 修改完高度之后设置一下
		gesture_ly.setGravity(Gravity.CENTER_VERTICAL);
		gesture_ly.setLayoutParams(lp);
		buffer_bj.setLayoutParams(lp);
	}

	/**
	 * 开始播放直播，并监听全屏切换
	 */
	private void startPlayVideo() {
		// Hides the no-live text first; it is shown again below when the address is missing or the
		// literal "null".
		buffer_text.setVisibility(View.GONE);
		Log.i("type", "---------------直播地址" + videoUrl);
		// 判断直播地址是否为空
		if (!TextUtils.isEmpty(videoUrl)
				&& !TextUtils.equals(videoUrl, "null")) {
			// Without an allowed connection nothing is played here. The mobile-data dialog's
			// confirm button calls this method again once isNet is true.
			if (playVideo()) {
				// 释放之前的播放器
				if (player_livelesson != null) {
					// The previous stream is released before the view is looked up again and given
					// the new address.
					player_livelesson.release();
				}
				player_livelesson = (VideoRootFrame) findViewById(R.id.player_livelesson);
				List<VideoInfo> videos = new ArrayList<VideoInfo>();
				VideoInfo v1 = new VideoInfo();
				v1.description = "标清";
				// A single HLS entry is given, so the player has only one quality to offer.
				v1.type = VideoInfo.VideoType.HLS;
				v1.url = videoUrl;
				videos.add(v1);
				player_livelesson.play(videos);
				// 对全屏事件的监听
				player_livelesson
						.setToggleFullScreenHandler(new UiChangeInterface() {
							@Override
							public void OnChange() {
								// The player's own full-screen control is mapped onto the activity
								// orientation, so rotation and the layout in
								// onConfigurationChanged stay in step.
								if (player_livelesson.isFullScreen()) {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								} else {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								}

							}
						});
			}
		} else {
			buffer_text.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 底部音量控制的处理：控制音量是否静音
	 * */
	private void onVolumeSlide() {
		// 判断当前是否为静音
		if (isVolume) {
			// The music volume is read before the stream is silenced, and that value is what the
			// unmute branch restores.
			currentVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// The last argument 0 sets the volume without showing the system volume panel.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			play_btn.setImageResource(R.drawable.volume_no);
			isVolume = false;
		} else {
			play_btn.setImageResource(R.drawable.volume_ing);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume, 0);
			isVolume = true;
		}

	}

	// 对这些控件进行弹出视图的点击事件的处理
	private void show_View() {
		// Removes any pending auto-hide, so each call restarts the five-second countdown instead
		// of queuing a second hide.
		videoHandler.removeMessages(5);
		// Animates only when both bars are hidden, so repeated calls do not replay the entry
		// animation.
		if (toptm.getVisibility() == View.GONE
				&& btm.getVisibility() == View.GONE) {
			gesture_ly.setVisibility(View.GONE);
			Animation top_inan_imation = AnimationUtils.loadAnimation(this,
					R.anim.enter_dropdown);
			Animation btm_in_animation = AnimationUtils.loadAnimation(this,
					R.anim.pop_vertical_up_in);
			toptm.startAnimation(top_inan_imation);
			btm.startAnimation(btm_in_animation);
			toptm.setVisibility(View.VISIBLE);
			btm.setVisibility(View.VISIBLE);
		}
		// Message 5 runs hide_View and clears showFlag after 5000 ms.
		videoHandler.sendEmptyMessageDelayed(5, 5000);
	}

	// 对这些控件进行弹出视图的点击事件的处理
	private void hide_View() {
		// Acts only when both bars are visible; it does not remove a pending message 5, which
		// later finds the bars already hidden and only clears showFlag.
		if (toptm.getVisibility() == View.VISIBLE
				&& btm.getVisibility() == View.VISIBLE) {
			gesture_ly.setVisibility(View.VISIBLE);
			Animation top_out_animation = AnimationUtils.loadAnimation(this,
					R.anim.exit_dropup);
			Animation btm_out_animation = AnimationUtils.loadAnimation(this,
					R.anim.pop_vertical_up_out);
			toptm.startAnimation(top_out_animation);
			btm.startAnimation(btm_out_animation);
			toptm.setVisibility(View.GONE);
			btm.setVisibility(View.GONE);
		}
	}

	/**
	 * 检查网络：非wifi时提示会消耗流量，取消则关闭页面；无网络时提示未连接
	 * 
	 * @return 是否可以播放
	 */
	public boolean playVideo() {

		if (NetworkUtil.isNetworkAvailable(this)) {
			// Wi-Fi allows playback without asking.
			if (NetworkUtil.isWifiNetwork(this)) {
				isNet = true;
			} else if (!isNet) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("未打开wifi网络，在线播放会消耗您的流量。");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								isNet = true;
								dialog.dismiss();
								startPlayVideo();
							}

						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Cancelling closes the page instead of staying on it without a
								// stream.
								finish();
							}
						});
				AlertDialog dlg = builder.create();
				dlg.show();
			}
		} else {
			// Losing the connection resets the permission, so reconnecting on mobile data asks
			// again.
			isNet = false;
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		}

		// On mobile data this returns false until the user confirms in the dialog; the confirm
		// starts playback again, and isNet then lets it through.
		return isNet;
	}

	/**
	 * Lets other classes post messages 3, 4 and 5 to this page's handler.
	 */
	public Handler getHandler() {
		return videoHandler;
	}

	@SuppressLint("InflateParams")
	private void showDialog(String code, String msg) {
		// No dialog appears unless both code and msg are non-empty. A shown dialog ends the reports;
		// its refresh enters the live again, which starts them anew.
		if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(msg)) {
			// A java.util.Timer cannot take new tasks after cancel, so a fresh one is created for
			// the threadHeartBeat that a later refresh starts.
			timer.cancel();
			timer = new Timer();
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_livelesson, null);
			// 按服务器返回的错误码显示不同的提示
			Dialog dialogNotification = new Dialog(this, R.style.DialogBlack);
			dialogNotification.getWindow().setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogNotification.getWindow().getAttributes();
			dialogNotification.getWindow().setAttributes(lp);
			dialogNotification.setCancelable(false);
			dialogNotification.getWindow().setContentView(view);
			// 展示的样式为
			if (dialogNotification.isShowing()) {
				dialogNotification.dismiss();
			}
			dialogNotification.show();
			// 一级提示
			TextView livelesson_prompt_text1 = (TextView) view
					.findViewById(R.id.livelesson_prompt_text1);
			// 二级提示
			TextView livelesson_prompt_text2 = (TextView) view
					.findViewById(R.id.livelesson_prompt_text2);
			// 返回
			TextView livelesson_back = (TextView) view
					.findViewById(R.id.livelesson_back);
			// 刷新状态
			TextView livelesson_refresh = (TextView) view
					.findViewById(R.id.livelesson_refresh);
			// For these codes there is no refresh button, both prompt lines are shown and playback
			// pauses; only back remains.
			if (code.equals("1003") || code.equals("2001")
					|| code.equals("2004")) {
				livelesson_refresh.setVisibility(View.GONE);
				livelesson_prompt_text1.setText(getResources().getString(
						R.string.dialog_livelesson_otherequipment));
				livelesson_prompt_text2.setText(getResources().getString(
						R.string.dialog_livelesson_oneequipment));
				player_livelesson.pause();
			} else if (code.equals("1002")) {
				// Code 1002: one prompt line and a refresh button. Refresh sends the enter-live
				// request again, and success restarts the reports.
				livelesson_refresh.setVisibility(View.VISIBLE);
				livelesson_prompt_text2.setVisibility(View.GONE);
				livelesson_prompt_text1.setText(getResources().getString(
						R.string.dialog_livelesson_abnormal));
				player_livelesson.pause();
				livelesson_refresh.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initPrapreHeartBeat();
						dialogNotification.dismiss();
					}
				});

			} else if (code.equals("1005")) {
				// Code 1005 has the same layout and refresh behaviour as 1002, with a different
				// prompt text.
				livelesson_refresh.setVisibility(View.VISIBLE);
				livelesson_prompt_text2.setVisibility(View.GONE);
				livelesson_prompt_text1.setText(getResources().getString(
						R.string.dialog_livelesson_numLimit));
				player_livelesson.pause();
				livelesson_refresh.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initPrapreHeartBeat();
						dialogNotification.dismiss();
					}
				});

			} else if (code.equals("1004")) {
				// Code 1004 shows a single prompt with no refresh, and unlike the branches above
				// it leaves the player running.
				livelesson_refresh.setVisibility(View.GONE);
				livelesson_prompt_text2.setVisibility(View.GONE);
				livelesson_prompt_text1.setText(getResources().getString(
						R.string.dialog_livelesson_cloes));
			} else {
				// Any other code falls back to a generic error text with no refresh.
				livelesson_refresh.setVisibility(View.GONE);
				livelesson_prompt_text2.setVisibility(View.GONE);
				livelesson_prompt_text1.setText("异常的错误");
			}
			// The dialog cannot be cancelled, so this button, or refresh where it is shown, is the
			// only way out; it returns to portrait first and then closes the page.
			livelesson_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					finish();
				}
			});
		}

	}

	private BroadcastReceiver mBatInfoReceiver;

	/**
	 * 屏幕开关等系统广播：亮屏解锁时播放，灭屏或弹出系统对话框时暂停
	 */
	private void initReceiver() {
		// Screen-on alone changes nothing; playback resumes only at user-present, after the device
		// is unlocked.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		mBatInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_USER_PRESENT.equals(action)) {
					// Resumes the current player, so the stream continues when the user comes back
					// to an unlocked screen.
					player_livelesson.play();
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					player_livelesson.pause();
				} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent
						.getAction())) {
					player_livelesson.pause();
				}
			}
		};
		registerReceiver(mBatInfoReceiver, filter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int ringerMode = am.getRingerMode();
				switch (ringerMode) {
				case 0:
					play_btn.setBackgroundResource(R.drawable.volume_no);
					isVolume = false;
					break;
				case 1:
					play_btn.setBackgroundResource(R.drawable.volume_no);
					isVolume = false;
					break;
				case 2:
					play_btn.setBackgroundResource(R.drawable.volume_ing);
					isVolume = true;
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In landscape, back only returns to portrait, matching the header back button.
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				finish();
			}
		}
		// Back is handled here; other keys, such as the volume keys, go on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player after super.onDestroy, using the instance that startPlayVideo last
		// assigned.
		player_livelesson.release();
		if (mBatInfoReceiver != null) {
			unregisterReceiver(mBatInfoReceiver);
		}
		if (timer != null) {
			// Cancelling the timer stops further reports; a report task that is already running
			// still completes.
			timer.cancel();
		}
		// A stream muted on this page gets its volume back when the page closes.
		if (!isVolume) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		}

	}
}
