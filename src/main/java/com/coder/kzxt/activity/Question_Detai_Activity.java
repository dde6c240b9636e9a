/*
 * Shows one question with its answers and lets the user answer it with text, up to three photos,
 * or a held-down voice recording. A background task downloads and decodes the thread and turns the
 * question and each answer into a Gambit. A two-type list adapter then draws each entry either as
 * text with nested content rows or as a playable voice bubble. Every successful upload clears the
 * working list and reruns the task in mode "1", whose completion closes the loading dialog and
 * resets the input. Photos go from camera or gallery through a crop step into the shared static
 * Bimp lists, which a worker thread turns into grid thumbnails. A single MediaPlayer plays one
 * voice entry at a time and shows its state through each Gambit's playing and progress strings.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.Gambit;
import com.coder.kzxt.utils.Bimp;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.HttpUtil;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.SdcardUtils;
import com.coder.kzxt.utils.SoundMeter;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomListView;
import com.coder.kzxt.views.MyListView;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.kzxt.views.ResizeLayout;
import com.coder.kzxt.views.ResizeLayout.OnResizeListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class Question_Detai_Activity extends Activity {

	/**
	 * Working list that the fetch task appends to on its background thread; it is cleared before
	 * each reload so entries are not added twice.
	 */
	private ArrayList<Gambit> arrayList;
	/**
	 * Snapshot that both adapters read; onPostExecute replaces it with a copy of arrayList, so the
	 * list view never sees the working list while it is half built.
	 */
	private ArrayList<Gambit> arrayList2;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView leftImage;
	private TextView title;
	/**
	 * Value of the "publicCourse" extra, or "0" when the extra is absent; it is sent with every
	 * request this screen makes.
	 */
	private String isCenter;
	// 问题ID，课程ID,Treename
	private String question_id, courseId, treename;
	// 公共工具类
	private PublicUtils pu;

	/* ==============控件区=========== */
	private RelativeLayout voice_ly;// 语音点
	private GridView photo_gridview;// 图片GridView
	private LinearLayout jiazai_layout;// 正在加载布局
	private LinearLayout load_fail_layout;// 加载失败布局
	private Button load_fail_button;// 加载失败重新加载Button
	private CustomListView my_listview;// 对应的ListView
	private MyAdapter adapter;// listview对应的adapter
	private ImageBucketAdapter adapter2; // 照片适配器
	/**
	 * Toggles for the voice panel and the photo grid; opening one clears the other, so at most one
	 * panel is open at a time.
	 */
	private boolean post_voice, post_photo;// 是否点击发送语音或者图片按钮
	private TextView gambit_post_button;// 发送信息按钮
	private ImageView img_post_button;// 发送照片按钮
	private RelativeLayout gambit_post_layout;// 发送布局
	private ImageView voice_post_button; // 发送语音默认图片
	private EditText gambit_write_edit;// 发送内容

	/* ====================录音工具=================== */
	private InputHandler mHandler;// 语音Handler
	private Dialog answer_dialog;// 回答问题
	private ImageView volume;
	private RelativeLayout record_bt;
	private LinearLayout voice_rcd_hint_tooshort;
	private TextView voice_rcd_hint_text;
	private ImageView input_img;
	/**
	 * Delay in milliseconds between runs of mPollTask while recording.
	 */
	private static final int POLL_INTERVAL = 300;
	/**
	 * MSG_RESIZE is the only message InputHandler handles; BIGGER and SMALLER travel in its arg1
	 * to say which way the layout height changed.
	 */
	private static final int MSG_RESIZE = 1;
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	private AnimationDrawable animationDrawable;
	private String voiceName;
	/**
	 * Wall-clock milliseconds at press and release; startVoiceT also names the recording file and
	 * feeds the 60-second check in handler_time.
	 */
	private long startVoiceT, endVoiceT;
	private SoundMeter mSensor;

	/* =====================照片================ */
	private ArrayList<Bitmap> bitmaps;
	private Uri imageUri;
	/**
	 * Output file of the latest crop request, set by startPhotoCrop and read when request code 3
	 * returns.
	 */
	private String path = "";

	/**
	 * Recording state for onTouchEvent: 1 means idle and 2 means recording. A press is only
	 * handled in state 1 and a release only in state 2, so a second press cannot restart a
	 * recording that is already running.
	 */
	private int flag = 1;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detai);
		// 设置关闭软件
		UILApplication.getInstance().addActivity(this);
		mHandler = new InputHandler();
		// Allows every operation on the main thread under StrictMode, so blocking calls made on
		// this thread are not flagged by the policy.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		bitmaps = new ArrayList<Bitmap>();
		// 获取问题ID和课程ID
		question_id = getIntent().getStringExtra("id");
		courseId = getIntent().getStringExtra("courseId");
		// Falls back to "0" so isCenter is never null when it is put into request parameters or
		// URLs.
		isCenter = getIntent().getStringExtra("publicCourse") == null ? "0"
				: getIntent().getStringExtra("publicCourse");
		// 公共工具类,创建
		pu = new PublicUtils(this);
		// ArrayList 主要的数组列表
		arrayList = new ArrayList<Gambit>();
		arrayList2 = new ArrayList<Gambit>();
		// 设置DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_me_myimg)
				// 设置图片在加载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_me_myimg)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_me_myimg) // 设置图片加载或解码过程中发生错误显示的图片
				.displayer(new RoundedBitmapDisplayer(100))// 是否设置为圆角，弧度为多少
				.cacheInMemory(true)
				// 加载图片时会在内存中加载缓存
				.cacheOnDisk(true) // 加载图片时会在磁盘中加载缓存
				.considerExifParams(true)
				// 考虑图片旋转时
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// 得到ImageLoader的实例
		imageLoader = ImageLoader.getInstance();
		// 标题头文件
		leftImage = (ImageView) findViewById(R.id.leftImage);
		// 设置点击事件
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 标题头文件
		title = (TextView) findViewById(R.id.title);
		// 设置标题
		title.setText("问答详情");
		/* =========================================大的布局文件============================================ */
		ResizeLayout layout = (ResizeLayout) findViewById(R.id.my_layout);
		// Sorts each resize of the root layout by height only. For example, a drop from 1800 to
		// 1100 px posts SMALLER and InputHandler then closes the voice panel; an equal or larger
		// height posts BIGGER, which is ignored.
		layout.setOnResizeListener(new OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});
		// 语音文本
		voice_ly = (RelativeLayout) findViewById(R.id.voice_ly);
		// 图片gridview
		photo_gridview = (GridView) findViewById(R.id.photo_gridview);
		// 加载页面
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		// 加载失败
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		// 加载失败按钮
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		// 发送gambit
		gambit_post_button = (TextView) findViewById(R.id.gambit_post_button);
		// 发送图片
		img_post_button = (ImageView) findViewById(R.id.img_post_button);
		// 发送布局
		gambit_post_layout = (RelativeLayout) findViewById(R.id.gambit_post_layout);
		// 发送语音图片
		voice_post_button = (ImageView) findViewById(R.id.voice_post_button);
		// 发送内容
		gambit_write_edit = (EditText) findViewById(R.id.gambit_write_edit);
		// 录音控件
		input_img = (ImageView) findViewById(R.id.input_img);
		// 照片Adapter方法
		adapter2 = new ImageBucketAdapter();
		// 更改照片
		adapter2.update_img();
		// GridView设置adapter方法
		photo_gridview.setAdapter(adapter2);
		// 我的ListView
		my_listview = (CustomListView) findViewById(R.id.my_listview);
		// adapter
		adapter = new MyAdapter();
		// 设置adapter
		my_listview.setAdapter(adapter);
		// 设置不能加载更多
		my_listview.setCanLoadMore(false);
		// 实现麦克风
		mSensor = new SoundMeter();

		/* ================录音区================= */
		// 录音按钮
		record_bt = (RelativeLayout) findViewById(R.id.record_bt);
		// 录音小于一秒布局
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		// 麦克风图片
		volume = (ImageView) findViewById(R.id.volume);
		// 录音提示文字
		voice_rcd_hint_text = (TextView) findViewById(R.id.voice_rcd_hint_text);

		/* ========================================事件处理========================================= */
		// 点击语音图标
		voice_post_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断语音编辑框是否可见，如果可见，隐藏，否则显示
				if (!post_voice) {// 显示语音点编辑
					// Opening the voice panel also empties the text box and hides the soft
					// keyboard, because a voice answer is uploaded on its own, without text or
					// photos.
					voice_ly.setVisibility(View.VISIBLE);
					photo_gridview.setVisibility(View.GONE);
					gambit_write_edit.setText("");
					post_voice = true;
					post_photo = false;
					View view = Question_Detai_Activity.this.getWindow()
							.peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Question_Detai_Activity.this.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view
								.getWindowToken(), 0);
					}
				} else {
					voice_ly.setVisibility(View.GONE);
					post_voice = false;
				}
			}
		});

		// 点击图片图标
		img_post_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!post_photo) {// 显示图片选择
					photo_gridview.setVisibility(View.VISIBLE);
					voice_ly.setVisibility(View.GONE);
					post_photo = true;
					post_voice = false;
				} else {
					photo_gridview.setVisibility(View.GONE);
					post_photo = false;
				}
				// 点击上传照片
				photo_gridview.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if (arg2 == Bimp.bmp.size()) {
							// The add cell opens the camera/gallery popup only while fewer than
							// three thumbnails exist; otherwise it shows the three-image limit
							// toast.
							if (Bimp.bmp.size() < 3) {
								// 隐藏键盘
								InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Question_Detai_Activity.this.INPUT_METHOD_SERVICE);
								inputMethodManager.hideSoftInputFromWindow(
										Question_Detai_Activity.this
												.getCurrentFocus()
												.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
								// 弹出选择图片窗口
								new PopupWindows(Question_Detai_Activity.this,
										photo_gridview);
							} else {
								Toast.makeText(getApplicationContext(),
										"最多只能发送三张图片", Toast.LENGTH_LONG).show();
							}
						} else {
							// Previews the selected local files with request code 2; when that
							// screen returns, onActivityResult redraws the grid, since the shared
							// lists may have changed.
							Intent intent = new Intent(
									Question_Detai_Activity.this,
									ViewPagePicsActivity.class);
							intent.putStringArrayListExtra("sd_urls",
									(ArrayList<String>) Bimp.drr);
							intent.putExtra("isShowDel", "0");
							startActivityForResult(intent, 2);
						}
					}
				});

			}
		});

		/*
		 * 录音按钮本身不消费触摸事件
		 */
		record_bt.setOnTouchListener(new OnTouchListener() {
			// Returns false, so this listener does not consume the touch; the press-and-release
			// recording logic lives in the activity's own onTouchEvent.
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});

		/*
		 * 发送评论
		 */
		gambit_post_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetworkAvailable(Question_Detai_Activity.this)) {
					// The answer is rejected when both the trimmed text and the photo list are
					// empty, or when the text contains emoji; otherwise it is sent with whatever
					// photos are selected.
					String post_chat = gambit_write_edit.getText().toString();
					int drr_size = Bimp.drr.size();
					ArrayList<File> files = new ArrayList<File>();
					if (TextUtils.isEmpty(post_chat.trim()) && drr_size == 0) {
						Toast.makeText(getApplicationContext(), "发送内容不能为空", 0)
								.show();
					} else if (TextUitl.containsEmoji(gambit_write_edit
							.getText().toString().trim().toString())) {
						Toast.makeText(Question_Detai_Activity.this,
								"不支持输入Emoji表情符号", 0).show();
					} else {
						// Maps each chosen photo to the thumbnail the loader thread saved: the
						// name between the last "/" and the last "." plus ".JPEG" under
						// POST_PHOTO. For example, ".../abc.jpg" becomes POST_PHOTO + "abc.JPEG",
						// so the smaller saved copy is uploaded rather than the original.
						if (drr_size > 0) {
							for (int i = 0; i < drr_size; i++) {
								String path = Bimp.drr.get(i);
								String newStr = path.substring(
										path.lastIndexOf("/") + 1,
										path.lastIndexOf("."));
								File file = new File(Constants.POST_PHOTO
										+ newStr + ".JPEG");
								files.add(file);
							}
							// 提交回答及图片
							sumbit_Question(question_id, courseId,
									post_chat.trim(), files);
						} else {
							// With no photos, files stays empty, so only the text fields are
							// posted.
							sumbit_Question(question_id, courseId,
									post_chat.trim(), files);
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络未连接", 0).show();
				}
			}
		});

		// 进行数据加载
		if (Constants.API_LEVEL_11) {
			new Question_Detai_AsyncTask("0").executeOnExecutor(Constants.exec,
					new String[] { question_id });
		} else {
			new Question_Detai_AsyncTask("0")
					.execute(new String[] { question_id });
		}

		// 加载失败，重新加载
		load_fail_button.setOnClickListener(new OnClickListener() {
			// Retry hides the failure layout and reruns the first-load task with the same question
			// id.
			public void onClick(View arg0) {
				load_fail_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11) {
					new Question_Detai_AsyncTask("0").executeOnExecutor(
							Constants.exec,
							new String[] { question_id });
				} else {
					new Question_Detai_AsyncTask("0")
							.execute(new String[] { question_id });
				}
			}
		});
	}

	/*
	 * 按住录音按钮开始录音，松开后上传录音
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Recording is driven by touches that reach the activity. Each event first computes the
		// record button's rectangle from its window position and measured size. For example, a
		// button at (100, 1500) measured 200x80 accepts x in (100, 300) and y in (1500, 1580).
		if (!SdcardUtils.isExistSdcard()) {
			Toast.makeText(this, "SDCard不存在", 1).show();
			return false;
		}
		int[] location = new int[2];
		record_bt.getLocationInWindow(location);
		int btn_rc_Y = location[1];
		int btn_rc_X = location[0];
		int w = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		record_bt.measure(w, h);
		int height = record_bt.getMeasuredHeight();
		int width = record_bt.getMeasuredWidth();
		int record_btW = btn_rc_X + width;
		int record_btH = btn_rc_Y + height;

		// A press inside the button while idle starts the recording, the microphone animation and
		// the overtime check; presses outside are ignored.
		if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
			isovertime = false;
			stopMusic();
			if (!SdcardUtils.isExistSdcard()) {
				Toast.makeText(this, "SDCard不存在", 1).show();
				return false;
			}
			if (event.getY() > btn_rc_Y && event.getY() < record_btH
					&& event.getX() > btn_rc_X && event.getX() < record_btW) {
				// 改变背景
				record_bt.setBackgroundResource(R.drawable.record_down);
				input_img.setVisibility(View.VISIBLE);
				input_img.setImageResource(R.drawable.input_voice);
				animationDrawable = (AnimationDrawable) input_img.getDrawable();
				animationDrawable.start();
				// 创建文件路径
				File path_key_file = new File(Constants.RECORD);
				if (!path_key_file.exists()) {
					path_key_file.mkdirs();
				}
				// 开始计算时间
				startVoiceT = System.currentTimeMillis();
				// 设置文件名称
				voiceName = startVoiceT + ".amr";
				// 开始录音
				start(voiceName);
				flag = 2;
				// Message 5 carries the press time to handler_time, which keeps checking the
				// elapsed time until the recording passes 60 seconds or the button is released.
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("downtime", String.valueOf(startVoiceT));
				message.setData(bundle);
				message.what = 5;
				handler_time.sendMessage(message);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
			if (event.getY() > btn_rc_Y && event.getY() < record_btH
					&& event.getX() > btn_rc_X && event.getX() < record_btW) {
				record_bt.setBackgroundResource(R.drawable.record_up);
				input_img.setVisibility(View.GONE);
				voice_rcd_hint_tooshort.setVisibility(View.GONE);
				handler_time.removeMessages(5);
				stop();
				flag = 1;
				// 获取当前时间
				endVoiceT = System.currentTimeMillis();
				// 当前时间减去开始时间，获取秒部分
				int time = (int) ((endVoiceT - startVoiceT) / 1000);
				if (time < 1) {
					voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
					voice_rcd_hint_text.setText("时间太短");
					// The "too short" hint hides itself after 500 ms through vocie_Handler.
					vocie_Handler.postDelayed(new Runnable() {
						public void run() {
							voice_rcd_hint_tooshort.setVisibility(View.GONE);
						}
					}, 500);
					return false;
				}
				// 最后，进行录音上传操作
				File voiceFile = new File(Constants.RECORD + "//", voiceName);
				// 文件存在的话，进行上传
				if (voiceFile.exists()) {
					// When handler_time has already stopped the recording for running past 60
					// seconds, the reported duration is capped at 60.
					if (isovertime) {
						// 上传该音频
						postVoice(question_id, String.valueOf(60), voiceFile);
					} else {
						// 上传该音频
						postVoice(question_id, String.valueOf(time), voiceFile);
					}
				} else {
					Toast.makeText(getApplicationContext(), "录音失败，请重新录音。",
							Toast.LENGTH_LONG).show();
				}
			} else {
				// A release outside the button stops and discards the recording: nothing is
				// uploaded.
				record_bt.setBackgroundResource(R.drawable.record_up);
				input_img.setVisibility(View.GONE);
				voice_rcd_hint_tooshort.setVisibility(View.GONE);
				handler_time.removeMessages(5);
				stop();
				flag = 1;
			}
		}
		// Passes the event to the default handling once the recording logic has run.
		return super.onTouchEvent(event);
	}

	/**
	 * Main-thread handler for the polling runnable and the delayed hint hiding.
	 */
	private Handler vocie_Handler = new Handler();

	/**
	 * Starts the sound meter recording into the given file name and begins polling every
	 * POLL_INTERVAL ms.
	 */
	private void start(String name) {
		mSensor.start(Question_Detai_Activity.this, name);
		vocie_Handler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removes both runnables before stopping the meter, so no poll is left pending after the
	 * recording ends.
	 */
	private void stop() {
		vocie_Handler.removeCallbacks(mSleepTask);
		vocie_Handler.removeCallbacks(mPollTask);
		mSensor.stop();
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	// 录音期间定时轮询
	private Runnable mPollTask = new Runnable() {
		public void run() {
			vocie_Handler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * Set by handler_time when the 60-second limit is hit, and reset on every new press.
	 */
	private Boolean isovertime = false;

	/*
	 * 语音 上传
	 */
	public void postVoice(String id, String duration, File file) {
		// Uploads a voice answer as a multipart form with the file and its duration in seconds. On
		// code 1000, the working list is cleared and the thread reloads in mode "1"; the loading
		// dialog stays open until that reload finishes. All other outcomes close the dialog and
		// show a failure toast.
		answer_dialog = MyPublicDialog
				.createLoadingDialog(Question_Detai_Activity.this);
		answer_dialog.show();
		RequestParams params = new RequestParams();
		try {
			params.put("threadId", id);
			params.put("courseId", courseId);
			params.put("audioDuration", duration);
			params.put("audioFile", file);
			params.put("mid", pu.getUid() + "");
			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());
			params.put("publicCourse", isCenter);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The device id goes in the query string, and everything else goes in the form body.
		HttpUtil.post("http://qa-host.example/Mobile/Index/ansQuesByAudioAction?deviceId="
				+ pu.getImeiNum(), params, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				super.onSuccess(response);
				String jsonStr = response;
				try {
					// The response is decoded with Decrypt_Utils before it is parsed as JSON; a
					// parse failure lands in the catch block, which reports failure.
					String jsonStr_deco = Decrypt_Utils.decode("YOUR_KEY",
							jsonStr);
					JSONObject jsonObject = new JSONObject(jsonStr_deco);
					String msg = jsonObject.getString("msg");
					Log.v("qa_log", "上传音频返回" + msg);
					if (jsonObject.getInt("code") == 1000) {
						Log.v("qa_log", "上传音频成功");
						String jsonStr2 = jsonObject.getString("data");
						JSONObject jsonObject2 = new JSONObject(jsonStr2);
						String ansId = jsonObject2.getString("ansId");
						// The fetch task appends to arrayList, so it must be emptied first, or the
						// question and answers would appear twice.
						arrayList.clear();
						if (Constants.API_LEVEL_11) {
							new Question_Detai_AsyncTask("1").executeOnExecutor(
									Constants.exec,
									new String[] { question_id });
						} else {
							new Question_Detai_AsyncTask("1")
									.execute(new String[] { question_id });
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"回答问题失败," + msg, Toast.LENGTH_LONG).show();
						if (answer_dialog != null && answer_dialog.isShowing()) {
							answer_dialog.dismiss();
						}
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "回答问题失败",
							Toast.LENGTH_LONG).show();
					if (answer_dialog != null && answer_dialog.isShowing()) {
						answer_dialog.dismiss();
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (answer_dialog != null && answer_dialog.isShowing()) {
					answer_dialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "回答问题失败",
						Toast.LENGTH_LONG).show();
			}
		});

	}

	/*
	 * 提交回答
	 */
	public void sumbit_Question(String askId, String courseId, String content,
			ArrayList<File> imgfiles) {
		answer_dialog = MyPublicDialog
				.createLoadingDialog(Question_Detai_Activity.this);
		answer_dialog.show();
		RequestParams params = new RequestParams();
		try {
			params.put("mid", pu.getUid() + "");
			params.put("threadId", askId);
			params.put("courseId", courseId);
			params.put("content", content);
			params.put("publicCourse", isCenter);
			if (imgfiles.size() > 0) {
				for (int i = 0; i < imgfiles.size(); i++) {
					File file = imgfiles.get(i);
					if (file.exists()) {
						params.put("img[" + i + "]", file);
					}
				}
			}
			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		HttpUtil.post("https://qa-host.example/Mobile/Index/ansQuesAction?deviceId="
				+ pu.getImeiNum() + "&publicCourse=" + isCenter, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String response) {
						super.onSuccess(response);
						String jsonStr = response;
						try {
							String jsonStr_deco = Decrypt_Utils.decode(
									"YOUR_KEY", jsonStr);
							Log.v("qa_log", "回答返回" + jsonStr_deco);
							JSONObject jsonObject = new JSONObject(jsonStr_deco);
							String msg = jsonObject.getString("msg");
							// The answer counts as posted only when the code is 1000 and a data
							// field is present; then the list is cleared and reloaded in mode "1",
							// as for voice answers.
							if (jsonObject.getInt("code") == 1000
									&& jsonObject.has("data")) {
								String jsonDec = jsonObject
										.getString("data");
								JSONObject jsonObject2 = new JSONObject(
										jsonDec);
								arrayList.clear();
								// 加载发表问答
								if (Constants.API_LEVEL_11) {
									new Question_Detai_AsyncTask("1")
											.executeOnExecutor(
													Constants.exec,
													new String[] { question_id });
								} else {
									new Question_Detai_AsyncTask("1")
											.execute(new String[] { question_id });
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"回答失败:" + msg, Toast.LENGTH_LONG)
										.show();
								if (answer_dialog != null
										&& answer_dialog.isShowing()) {
									answer_dialog.dismiss();
								}
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "回答失败",
									Toast.LENGTH_LONG).show();
							if (answer_dialog != null
									&& answer_dialog.isShowing()) {
								answer_dialog.dismiss();
							}
							e.printStackTrace();
						}
					}

					// 请求失败
					public void onFailure(Throwable error, String content) {
						// A transport failure closes the dialog and shows a toast; the typed text
						// and selected photos are kept.
						super.onFailure(error, content);
						if (answer_dialog != null && answer_dialog.isShowing()) {
							answer_dialog.dismiss();
						}
						error.printStackTrace();
						Toast.makeText(getApplicationContext(), "回答失败",
								Toast.LENGTH_LONG).show();
					}
				});

	}

	/* ===================Adapter=============== */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList2.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			Gambit gambit = arrayList2.get(position);
			int typeIndex = 0;
			if (gambit.getGtype().equals("0")) {
				typeIndex = 0;
			} else {
				typeIndex = 1;
			}
			return typeIndex;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the holder that matches the row type is filled. The list recycles views per
			// type, so the tag of a reused convertView is always that type's holder.
			ViewHolder viewHolder = null;
			ViewHolder1 viewHolder1 = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case 0:
					// 获取布局器
					convertView = LayoutInflater.from(
							Question_Detai_Activity.this).inflate(
							R.layout.gambit_info_0, null);
					viewHolder = new ViewHolder();
					// 用户头像
					viewHolder.user_head_img0 = (ImageView) convertView
							.findViewById(R.id.user_head_img0);
					// 性别图标
					viewHolder.iuser_name_sex0 = (ImageView) convertView
							.findViewById(R.id.iuser_name_sex0);
					// 用户名
					viewHolder.user_name0 = (TextView) convertView
							.findViewById(R.id.user_name0);
					// 时间
					viewHolder.user_time = (TextView) convertView
							.findViewById(R.id.user_time);
					// 标题
					viewHolder.gambit_title_text0 = (TextView) convertView
							.findViewById(R.id.gambit_title_text0);
					// 显示回复条目的adapter
					viewHolder.ListView_toolbar = (MyListView) convertView
							.findViewById(R.id.ListView_toolbar);
					// 评论
					viewHolder.comment_bt = (ImageView) convertView
							.findViewById(R.id.comment_bt);
					// 横线
					viewHolder.fenge_view = (View) convertView
							.findViewById(R.id.fenge_view);
					// 横线
					viewHolder.fenge_view2 = (View) convertView
							.findViewById(R.id.fenge_view2);
					convertView.setTag(viewHolder);
					break;
				case 1:
					// 获取布局器
					convertView = LayoutInflater.from(
							Question_Detai_Activity.this).inflate(
							R.layout.gambit_info_1, null);
					viewHolder1 = new ViewHolder1();
					// 用户头像
					viewHolder1.user_head_img1 = (ImageView) convertView
							.findViewById(R.id.user_head_img1);
					// 性别图标
					viewHolder1.iuser_name_sex1 = (ImageView) convertView
							.findViewById(R.id.iuser_name_sex1);
					// 声音图标
					viewHolder1.voice_img = (ImageView) convertView
							.findViewById(R.id.voice_img);
					// 用户名
					viewHolder1.user_name1 = (TextView) convertView
							.findViewById(R.id.user_name1);
					// 时间
					viewHolder1.user_time1 = (TextView) convertView
							.findViewById(R.id.user_time1);
					// 标题
					viewHolder1.gambit_title_text1 = (TextView) convertView
							.findViewById(R.id.gambit_title_text1);
					// 语音时长
					viewHolder1.video_time_text = (TextView) convertView
							.findViewById(R.id.video_time_text);
					// 动画RelativeLayout
					viewHolder1.voice_bj_layout = (RelativeLayout) convertView
							.findViewById(R.id.voice_bj_layout);
					// 缓冲进度
					viewHolder1.voice_progress_header = (ProgressBar) convertView
							.findViewById(R.id.voice_progress_header);
					// 评论
					viewHolder1.comment_bt1 = (ImageView) convertView
							.findViewById(R.id.comment_bt1);
					// 横线
					viewHolder1.fenge_view = (View) convertView
							.findViewById(R.id.fenge_view);
					// 横线
					viewHolder1.fenge_view2 = (View) convertView
							.findViewById(R.id.fenge_view2);
					convertView.setTag(viewHolder1);
					break;
				}
			} else {
				switch (type) {
				case 0:
					viewHolder = (ViewHolder) convertView.getTag();
					break;
				case 1:
					viewHolder1 = (ViewHolder1) convertView.getTag();
					break;
				}
			}
			switch (type) {
			case 0:
				// 得到每一个的gambit
				final Gambit gambit0 = arrayList2.get(position);
				// User头像
				String guserFace0 = gambit0.getGuserFace();
				// User名字
				String guserName0 = gambit0.getGuserName();
				// 日期时间
				String gcreatedTime0 = gambit0.getGcreatedTime();
				// 学生性别
				String guserGender0 = gambit0.getGuserGender();
				// 话题标题
				String gtitle0 = gambit0.getGtitle();
				// 话题list数组
				ArrayList<HashMap<String, String>> list_msg = gambit0
						.getList_msg();
				// 设置一条横线
				if (position == 0) {
					viewHolder.fenge_view2.setVisibility(View.VISIBLE);
					viewHolder.fenge_view.setVisibility(View.GONE);
					viewHolder.gambit_title_text0.setVisibility(View.VISIBLE);
				} else {
					viewHolder.fenge_view.setVisibility(View.VISIBLE);
					viewHolder.fenge_view2.setVisibility(View.GONE);
					viewHolder.gambit_title_text0.setVisibility(View.GONE);
				}
				// 为viewHolder.user_head_img赋值
				imageLoader.displayImage(guserFace0,
						viewHolder.user_head_img0, options);
				// 设置名字
				viewHolder.user_name0.setText(guserName0);
				// 时间
				viewHolder.user_time.setText(gcreatedTime0);
				// 标题
				viewHolder.gambit_title_text0.setText(gtitle0);
				// 隐藏回复按钮
				viewHolder.comment_bt.setVisibility(View.GONE);
				// 判断性别
				if (guserGender0.equals("male")) {
					viewHolder.iuser_name_sex0
							.setBackgroundResource(R.drawable.user_male);
				} else {
					viewHolder.iuser_name_sex0
							.setBackgroundResource(R.drawable.user_female);
				}
				// GridView赋值
				ChildGridView gridview = new ChildGridView(
						Question_Detai_Activity.this, list_msg);
				viewHolder.ListView_toolbar.setAdapter(gridview);
				break;
			case 1:
				// 得到每一个的gambit
				final Gambit gambit = arrayList2.get(position);
				String guserFace1 = gambit.getGuserFace();// User头像
				String guserName1 = gambit.getGuserName();// User名字
				String gcreatedTime1 = gambit.getGcreatedTime();// 日期时间
				String guserGender1 = gambit.getGuserGender();// 学生性别
				String gtitle1 = gambit.getGtitle();// 话题标题
				final String gaudioDuration1 = gambit.getGaudioDuration();// 语音时长
				final String gaudioUrl1 = gambit.getGaudioUrl();// 声音地址
				final String gaudioPlaying1 = gambit.getGaudioPlaying();// 是否正在播放
				String gaudioProgress = gambit.getGaudioProgress();
				// 设置一条横线
				if (position == 0) {
					viewHolder1.fenge_view.setVisibility(View.GONE);
					viewHolder1.fenge_view2.setVisibility(View.VISIBLE);
					viewHolder1.gambit_title_text1.setVisibility(View.VISIBLE);
				} else {
					viewHolder1.fenge_view.setVisibility(View.VISIBLE);
					viewHolder1.fenge_view2.setVisibility(View.GONE);
					viewHolder1.gambit_title_text1.setVisibility(View.GONE);
				}
				// 为viewHolder.user_head_img赋值
				imageLoader.displayImage(guserFace1,
						viewHolder1.user_head_img1, options);
				// 设置名字
				viewHolder1.user_name1.setText(guserName1);
				// 时间
				viewHolder1.user_time1.setText(gcreatedTime1);
				// 标题
				viewHolder1.gambit_title_text1.setText(gtitle1);
				// 隐藏回复按钮
				viewHolder1.comment_bt1.setVisibility(View.GONE);
				// 判断性别
				if (guserGender1.equals("male")) {
					viewHolder1.iuser_name_sex1
							.setBackgroundResource(R.drawable.user_male);
				} else {
					viewHolder1.iuser_name_sex1
							.setBackgroundResource(R.drawable.user_female);
				}

				LayoutParams layoutParams = viewHolder1.voice_bj_layout
						.getLayoutParams();

				// Scales the bubble width with the duration: up to 10 s gives 80dip, 11–30 gives
				// 120dip, 31–50 gives 140dip, and 51–60 gives 150dip. For example, 25 gives
				// 120dip. Values above 60 match no branch and keep the current layout params.
				if (Integer.parseInt(gaudioDuration1) <= 10) {
					layoutParams.width = (int) getResources().getDimension(
							R.dimen.woying_80_dip);
					layoutParams.height = (int) getResources().getDimension(
							R.dimen.woying_30_dip);
				} else if (Integer.parseInt(gaudioDuration1) > 10
						&& Integer.parseInt(gaudioDuration1) <= 30) {
					layoutParams.width = (int) getResources().getDimension(
							R.dimen.woying_120_dip);
					layoutParams.height = (int) getResources().getDimension(
							R.dimen.woying_30_dip);
				} else if (Integer.parseInt(gaudioDuration1) > 30
						&& Integer.parseInt(gaudioDuration1) <= 50) {
					layoutParams.width = (int) getResources().getDimension(
							R.dimen.woying_140_dip);
					layoutParams.height = (int) getResources().getDimension(
							R.dimen.woying_30_dip);
				} else if (Integer.parseInt(gaudioDuration1) > 50
						&& Integer.parseInt(gaudioDuration1) <= 60) {
					layoutParams.width = (int) getResources().getDimension(
							R.dimen.woying_150_dip);
					layoutParams.height = (int) getResources().getDimension(
							R.dimen.woying_30_dip);
				}
				viewHolder1.voice_bj_layout.setLayoutParams(layoutParams);
				// 显示语音时长
				viewHolder1.video_time_text.setText(String
						.valueOf(gaudioDuration1) + "\"");
				// 播放语音动画
				if (gaudioPlaying1.equals("0")) {
					viewHolder1.voice_img
							.setImageResource(R.drawable.play_voice_false);
					AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder1.voice_img
							.getDrawable();
					animationDrawable.stop();
				} else {
					viewHolder1.voice_img
							.setImageResource(R.drawable.play_voice);
					AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder1.voice_img
							.getDrawable();
					animationDrawable.start();
				}
				// 缓冲条
				if (gaudioProgress.equals("0")) {
					viewHolder1.voice_progress_header.setVisibility(View.GONE);
				} else {
					viewHolder1.voice_progress_header.setVisibility(View.VISIBLE);
				}

				// 声音点击
				viewHolder1.voice_bj_layout
						.setOnClickListener(new OnClickListener() {
							// Resets every entry's playing and progress flags, so only one bubble
							// shows activity, then marks this one as buffering. playMusic's
							// prepared callback later switches it to playing.
							public void onClick(View arg0) {
								for (int i = 0; i < arrayList2.size(); i++) {
									arrayList2.get(i).setGaudioPlaying("0");
									arrayList2.get(i).setGaudioProgress("0");
								}
								gambit.setGaudioProgress("1");
								adapter.notifyDataSetChanged();
								playMusic(gambit, gaudioUrl1);
							}
						});
				break;
			}
			return convertView;
		}
	}

	/*
	 * ========================================Holder========================
	 */
	public class ViewHolder {
		ImageView user_head_img0;
		ImageView iuser_name_sex0;
		TextView user_name0;
		TextView user_time;
		TextView gambit_title_text0;
		MyListView ListView_toolbar;
		ImageView comment_bt;
		View fenge_view;
		View fenge_view2;
	}

	/**
	 * Views of a voice-type row, filled in getView case 1.
	 */
	public class ViewHolder1 {
		ImageView user_head_img1;
		ImageView iuser_name_sex1;
		TextView user_name1;
		TextView user_time1;
		TextView gambit_title_text1;
		TextView video_time_text;
		RelativeLayout voice_bj_layout;
		ImageView voice_img;
		ProgressBar voice_progress_header;
		ImageView comment_bt1;
		View fenge_view;
		View fenge_view2;
	}

	/*
	 * =================================================AsyncTask====================
	 * 加载问答详情
	 */
	private class Question_Detai_AsyncTask extends
			AsyncTask<String, Integer, Boolean> {

		/* =========================数据区======================== */
		// 用于读取话题状态码
		private String code = "";

		// 加载方式
		private String isload_more;

		/**
		 * Mode "0" shows the loading layout during the fetch. Modes "1" and "2" keep it hidden,
		 * and "1" also resets the answer input when the fetch succeeds.
		 */
		public Question_Detai_AsyncTask(String isload_more) {
			this.isload_more = isload_more;
		}

		/*
		 * 话题详情请求方式
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			// The task's result; this local is unrelated to the recording flag field of the same
			// name.
			boolean flag = false;
			// Runs onProgressUpdate on the main thread, so the loading layout is set before the
			// blocking network read.
			publishProgress(new Integer[] { 1 });
			try {
				CCM_File_down_up httpPost = new CCM_File_down_up();
				// 构建URl
				String jsonStrDes = httpPost
						.read_Json_NoThread("http://qa-host.example/Mobile/Index/getAskDatailAction?id="
								+ params[0] + "&deviceId="
								+ pu.getImeiNum() + "&isDecodeHtml=1"
								+ "&publicCourse=" + isCenter);
				// 数据不为空
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// 对数据进行解密
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					Log.v("qa_log", "获取问答详情信息:" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					// Kept in a field so onPostExecute can tell a 1001 response apart from other
					// failures.
					code = jsonO.getString("code");
					if (code.equals("1000") && jsonO.has("data")) {
						// 获取data数据
						String string_data = jsonO.getString("data");
						JSONObject jsonObject = new JSONObject(
								string_data);
						Gambit gambit = new Gambit();
						// 获取问答ID
						question_id = jsonObject.getString("id");
						// 问答标题
						String title = jsonObject.getString("title");
						String ctime = jsonObject.getString("ctime");
						// 问答所在班级
						treename = jsonObject.getString("treename");
						// 语音时长
						String audioDuration = jsonObject
								.getString("audioDuration");
						// 语音地址
						String audioUrl = jsonObject
								.getString("audioUrl");
						// 提问用户名字
						String username = jsonObject
								.getString("username");
						// 用户头像地址
						String userface = jsonObject
								.getString("userface");
						// 用户性别
						String userGender = jsonObject
								.getString("gender");

						// 问题内容列表
						String count_sup = jsonObject
								.getString("count_sup");
						// count_sup is a JSON array string of {type, content} items. Each item
						// becomes a map with the keys type_msg and content, which ChildGridView
						// reads; an empty string or empty array gives an empty list.
						if (!TextUtils.isEmpty(count_sup)) {
							JSONArray jsonArray_count_sup = new JSONArray(
									count_sup);
							ArrayList<HashMap<String, String>> list_msg = new ArrayList<HashMap<String, String>>();
							if (jsonArray_count_sup.length() > 0) {
								for (int i = 0; i < jsonArray_count_sup
										.length(); i++) {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									JSONObject jsonObject_msg = jsonArray_count_sup
											.getJSONObject(i);
									String type_msg = jsonObject_msg
											.getString("type");
									String content = jsonObject_msg
											.getString("content");
									hashMap.put("type_msg", type_msg);
									hashMap.put("content", content);
									list_msg.add(hashMap);
									gambit.setList_msg(list_msg);
								}
							} else {
								gambit.setList_msg(list_msg);
							}

						} else {
							ArrayList<HashMap<String, String>> list_msg = new ArrayList<HashMap<String, String>>();
							gambit.setList_msg(list_msg);
						}
						gambit.setGid(question_id);
						gambit.setGtitle(title);
						// The raw ctime is converted by DateUtil.getDistanceTime before it is
						// displayed.
						gambit.setGcreatedTime(DateUtil
								.getDistanceTime(ctime));
						gambit.setGclassName(treename);
						gambit.setGuserName(username);
						gambit.setGuserFace(userface);
						gambit.setGuserGender(userGender);
						gambit.setGaudioDuration(audioDuration);
						gambit.setGaudioUrl(audioUrl);
						gambit.setGaudioPlaying("0");
						gambit.setGaudioProgress("0");
						// An empty audio URL makes the entry a text entry ("0"); any URL makes it
						// a voice entry ("1").
						if (TextUtils.isEmpty(audioUrl)) {
							gambit.setGtype("0");
						} else {
							gambit.setGtype("1");
						}
						arrayList.add(gambit);

						// 读取回复信息
						if (jsonO.has("answer")) {
							String string_answer = jsonO
									.getString("answer");
							if (!TextUtils.isEmpty(string_answer)) {
								JSONArray array = new JSONArray(
										string_answer);
								for (int i = 0; i < array.length(); i++) {
									Gambit answeGambit = new Gambit();
									JSONObject jsonObject2 = array
											.getJSONObject(i);
									String answer_id = jsonObject2
											.getString("id");
									String answer_pathUrl = jsonObject2
											.getString("audioUrl");
									String answer_duration = jsonObject2
											.getString("audioDuration");
									String answer_ctime = jsonObject2
											.getString("ctime");
									String answer_username = jsonObject2
											.getString("username");
									String answer_userface = jsonObject2
											.getString("userface");
									String answer_userGender = jsonObject2
											.getString("gender");
									if (TextUtils
											.isEmpty(answer_pathUrl)) {
										answeGambit.setGtype("0");
									} else {
										answeGambit.setGtype("1");
									}
									answeGambit.setGpostId(answer_id);
									answeGambit
											.setGcreatedTime(DateUtil
													.getDistanceTime(answer_ctime));
									answeGambit
											.setGuserName(answer_username);
									answeGambit
											.setGuserFace(answer_userface);
									answeGambit
											.setGuserGender(answer_userGender);
									answeGambit
											.setGaudioUrl(answer_pathUrl);
									answeGambit
											.setGaudioDuration(answer_duration);
									answeGambit.setGaudioPlaying("0");
									answeGambit.setGaudioProgress("0");
									// 回复内容列表
									String answer_count = jsonObject2
											.getString("count");
									if (!TextUtils
											.isEmpty(answer_count)) {
										JSONArray jsonArray_answer_count = new JSONArray(
												answer_count);
										ArrayList<HashMap<String, String>> list_msg = new ArrayList<HashMap<String, String>>();
										if (jsonArray_answer_count
												.length() > 0) {
											for (int j = 0; j < jsonArray_answer_count
													.length(); j++) {
												HashMap<String, String> hashMap = new HashMap<String, String>();
												JSONObject jsonObject_msg = jsonArray_answer_count
														.getJSONObject(j);
												String type_msg = jsonObject_msg
														.getString("type");
												String content = jsonObject_msg
														.getString("content");
												hashMap.put("type_msg",
														type_msg);
												hashMap.put("content",
														content);
												list_msg.add(hashMap);
												answeGambit
														.setList_msg(list_msg);
											}
										} else {
											answeGambit
													.setList_msg(list_msg);
										}
									} else {
										ArrayList<HashMap<String, String>> list_msg = new ArrayList<HashMap<String, String>>();
										answeGambit
												.setList_msg(list_msg);
									}
									arrayList.add(answeGambit);
								}
							}
						}
						// The task succeeds only when the code is 1000 and data is present. Any
						// other code, an empty response or any exception during parsing gives
						// false.
						flag = true;
					} else if (code.equals("1001")) {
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

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0].intValue() == 1) {
				// After an upload ("1"), the loading layout stays hidden, because the loading
				// dialog is already showing.
				if (isload_more.equals("2") || isload_more.equals("1")) {
					jiazai_layout.setVisibility(View.GONE);
				} else {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Nothing is touched once the activity is finishing, so a late result cannot update
			// the views of a closing screen.
			if (!Question_Detai_Activity.this.isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				// The adapter gets a copy, so the next task's clear and append on arrayList do not
				// change the rows on screen.
				arrayList2 = new ArrayList<Gambit>(arrayList);
				adapter.notifyDataSetChanged();
				if (result) {
					my_listview.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.GONE);
					if (arrayList2.size() == 0) {
						my_listview.setVisibility(View.GONE);
					} else {
						// 显示问答评论
						gambit_post_layout.setVisibility(View.VISIBLE);
						my_listview.setVisibility(View.VISIBLE);
					}
					// 提交问答问题
					if (isload_more.equals("1")) {
						if (answer_dialog != null
								&& answer_dialog.isShowing()) {
							answer_dialog.dismiss();
							Toast.makeText(getApplicationContext(), "回答问题成功！",
									Toast.LENGTH_LONG).show();
						}
						// 设置文字输入Edit
						gambit_write_edit.setText("");
						// 清空图片
						Bimp.max = 0;// GridView图片
						Bimp.drr.clear();
						Bimp.bmp.clear();
						adapter2.notifyDataSetChanged();
					}
				} else {
					// 隐藏listview
					my_listview.setVisibility(View.GONE);
					// Code 1001 only shows a toast, without the retry layout; every other failure
					// shows the retry layout.
					if (code.equals("1001")) {
						// 问题不存在
						Toast.makeText(getApplicationContext(), "问题已经不存在。",
								Toast.LENGTH_LONG).show();
					} else {
						// 显示加载失败
						load_fail_layout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Adapter for the content items of one entry. Each row inflates a fresh gambit_gridview_item
	 * and adds one text or image child to it, chosen by type_msg. Types other than "text" and
	 * "img" leave the row empty.
	 */
	class ChildGridView extends BaseAdapter {

		private ArrayList<HashMap<String, String>> list;
		private Context context;
		// 创建DisplayImageOptions对象
		DisplayImageOptions optionsAdapter = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_question_clalss)
				// 设置图片在加载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_question_clalss)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_question_clalss) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)
				// 加载图片时会在内存中加载缓存
				.cacheOnDisk(true)
				// 加载图片时会在磁盘中加载缓存
				.considerExifParams(true)// 考虑图片旋转时
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 得到ImageLoader的实例
		ImageLoader imageLoaderAdapter = ImageLoader.getInstance();

		ChildGridView(Context context,
				ArrayList<HashMap<String, String>> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			view = LayoutInflater.from(context).inflate(
					R.layout.gambit_gridview_item, null);

			LinearLayout grid_ly = (LinearLayout) view
					.findViewById(R.id.grid_ly);
			HashMap<String, String> hashMap = list.get(position);
			// 获得类型
			String type_msg = hashMap.get("type_msg");

			if (type_msg.equals("text")) {
				String content = hashMap.get("content");
				addTextView(grid_ly, content);
			} else if (type_msg.equals("img")) {
				String content = hashMap.get("content");
				addImagView(grid_ly, content, imageLoaderAdapter,
						optionsAdapter);
			}
			return view;
		}

	}

	@SuppressLint("InflateParams")
	private void addTextView(LinearLayout myLayout, String texturl) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout v = (LinearLayout) inflater.inflate(
				R.layout.gambit_1_tiem, null);
		TextView textView = (TextView) v.findViewById(R.id.title_tx);

		v.setLayoutParams(params);
		textView.setText(texturl.trim());
		myLayout.addView(v);
	}

	@SuppressLint("InflateParams")
	private void addImagView(LinearLayout myLayout, String texturl,
			ImageLoader loader, DisplayImageOptions options) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Takes the src of the img tag in the HTML content with Jsoup. For example, '<img
		// src="a.png">' gives "a.png", and content with no img tag gives "".
		final String imageUrl = Jsoup.parse(texturl).getElementsByTag("img")
				.attr("src");
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		RelativeLayout v = (RelativeLayout) inflater.inflate(
				R.layout.gambit_0_item, null);
		ImageView add_imgview = (ImageView) v.findViewById(R.id.add_imgview);
		v.setLayoutParams(params);
		loader.displayImage(imageUrl, add_imgview, options);
		add_imgview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (imageUrl.contains("file://")) {
					Intent intent = new Intent(Question_Detai_Activity.this,
							ViewPagePicsActivity.class);
					intent.putStringArrayListExtra("sd_urls",
							(ArrayList<String>) Bimp.drr);
					intent.putExtra("isShowDel", "1");
					startActivity(intent);
				} else {
					Intent intent = new Intent(Question_Detai_Activity.this,
							Show_Image_Activity.class);
					intent.putExtra("imgurl", imageUrl);
					startActivity(intent);
				}
			}
		});
		myLayout.addView(v);
	}

	// 照片的GridView
	class ImageBucketAdapter extends BaseAdapter {

		/**
		 * Created on the main thread, so refresh messages posted by the loader thread run
		 * notifyDataSetChanged on the UI thread.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter2.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * 更新gridview
		 */
		public void update_img() {
			// Re-runs the loader, which processes only paths added since Bimp.max.
			loading_img();
		}

		@Override
		public int getCount() {
			return (Bimp.bmp.size() + 1);
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(Question_Detai_Activity.this)
						.inflate(R.layout.item_grid_img, null);
			}
			ImageView item_grida_image = (ImageView) convertView
					.findViewById(R.id.item_grida_image);
			ImageView dele_img = (ImageView) convertView
					.findViewById(R.id.dele_img);
			// The extra last cell shows the add icon and no delete button.
			if (position == Bimp.bmp.size()) {
				dele_img.setVisibility(View.GONE);
				item_grida_image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
			} else {
				dele_img.setVisibility(View.VISIBLE);
				item_grida_image.setImageBitmap(Bimp.bmp.get(position));
			}
			// Deletes the same index from bmp and drr and lowers max, keeping all three in step.
			// For example, with drr of size 3 and max 3, deleting index 1 leaves size 2 and max 2.
			dele_img.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Bimp.bmp.remove(position);
					Bimp.drr.remove(position);
					Bimp.max--;
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		/**
		 * Worker thread that reads Bimp.drr from index Bimp.max. Each path is decoded by
		 * revitionImageSize, added to bmp, and saved as a thumbnail under POST_PHOTO, with a
		 * redraw after each one. The thread ends with a final redraw once max reaches drr.size().
		 * Because max advances before decoding, a path that throws IOException is skipped rather
		 * than retried.
		 */
		public void loading_img() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								String path = Bimp.drr.get(Bimp.max);
								Bimp.max += 1;
								if (!TextUtils.isEmpty(path)) {
									Bitmap bm = Bimp.revitionImageSize(path);
									Bimp.bmp.add(bm);
									String newStr = path.substring(path
											.lastIndexOf("/") + 1, path
											.lastIndexOf("."));
									SdcardUtils.saveBitmap(bm, "" + newStr);
									Bimp.thumbnail_drr.add(Constants.POST_PHOTO
											+ newStr + ".JPEG");
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Full-screen popup anchored at the bottom of parent, with camera, gallery and cancel buttons;
	 * each button closes the popup after acting.
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {

			super(mContext);
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActionPickCrop();
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	/*
	 * 调用系统照相机
	 */
	public void photo() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(Constants.POST_ORIGINAL_PHOTO);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(dir, String.valueOf(System
					.currentTimeMillis())
					+ ".jpg");
			imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			// The camera intent is started only when some app can handle it; otherwise a toast
			// reports the problem.
			boolean intentAvailable = pu.isIntentAvailable(this,
					openCameraIntent);
			if (intentAvailable) {
				startActivityForResult(openCameraIntent, 0);
			} else {
				Toast.makeText(getApplicationContext(), "检测您的android相机出现问题。",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(Question_Detai_Activity.this, "没有检测到SdCard卡", 1)
					.show();
		}

	}

	/*
	 * 从相册选择图片
	 */
	private void startActionPickCrop() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(Question_Detai_Activity.this, "没有检测到SdCard卡", 1)
					.show();
		}

	}

	/*
	 * 进行Crop Image
	 */
	public void startPhotoCrop(Uri uri) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(Constants.POST_ORIGINAL_PHOTO);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			File file = new File(dir, String.valueOf(System
					.currentTimeMillis())
					+ ".jpg");
			path = file.getPath();
			Uri imageUri = Uri.fromFile(file);
			intent.putExtra("crop", "true");
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 返回格式
			intent.putExtra("noFaceDetection", true); // no face detection
			startActivityForResult(intent, 3);
		} else {
			Toast.makeText(Question_Detai_Activity.this, "没有检测到SdCard卡", 1)
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				startPhotoCrop(imageUri);
			}
			break;
		case 1:
			if (data != null) {
				Uri selectedImage = data.getData();
				startPhotoCrop(selectedImage);
			}
			break;
		case 2:
			adapter2.notifyDataSetChanged();
			break;
		case 3:
			if (Bimp.drr.size() < 3) {
				if (!TextUtils.isEmpty(path)) {
					File file = new File(path);
					if (file.exists()) {
						Bimp.drr.add(path);
					}
				}
			}
			adapter2.update_img();
			break;
		}

	}

	/*
	 * ================Handler================
	 */
	// 播放音频
	private MediaPlayer mMediaPlayer = new MediaPlayer();

	/**
	 * Any shrink reported by the resize listener closes the voice panel and clears post_voice;
	 * growth is ignored.
	 */
	class InputHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RESIZE:
				if (msg.arg1 != BIGGER) {
					voice_ly.setVisibility(View.GONE);
					post_voice = false;
				}
				break;

			}
		}
	}

	/**
	 * Overtime check for message 5. Each run computes the whole seconds since the press time and
	 * either stops the recording or posts another message 5. For example, 61000 ms gives 61 > 60,
	 * so isovertime is set, the hint shows and the recorder stops. flag stays 2, so the next
	 * release still uploads, with a duration of 60.
	 */
	Handler handler_time = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 检查录音是否超时
			if (msg.what == 5) {
				String downtime = msg.getData().getString("downtime");
				Long time_long = Long.parseLong(downtime);
				int s = (int) ((System.currentTimeMillis() - time_long) / 1000);
				if (s > 60) {
					isovertime = true;
					voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
					voice_rcd_hint_text.setText("录音超过60秒，已停止录音");
					stop();
					handler_time.removeMessages(5);
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("downtime", String.valueOf(startVoiceT));
					message.setData(bundle);
					message.what = 5;
					handler_time.sendMessage(message);
				}
			}
		};
	};

	/*
	 * 播放声音
	 */
	private void playMusic(final Gambit gambit, String name) {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepareAsync();
			mMediaPlayer
					.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {
						}
					});
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mMediaPlayer.start();
					gambit.setGaudioProgress("0");
					gambit.setGaudioPlaying("1");
					adapter.notifyDataSetChanged();
				}
			});
			mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer arg0) {
					stopMusic();
					gambit.setGaudioPlaying("0");
					adapter.notifyDataSetChanged();
				}
			});

			mMediaPlayer.setOnErrorListener(new OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					gambit.setGaudioProgress("0");
					gambit.setGaudioPlaying("0");
					adapter.notifyDataSetChanged();
					Toast.makeText(Question_Detai_Activity.this,
							"播放音频失败，网络不好或音频已经不存在。", Toast.LENGTH_LONG)
							.show();
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops only when playing; it is called before each recording starts and when the screen stops
	 * or is destroyed.
	 */
	private void stopMusic() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

	@Override
	protected void onStop() {
		stopMusic();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page statistics are reported in resume and pause pairs.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		stopMusic();
		if (answer_dialog != null && answer_dialog.isShowing()) {
			answer_dialog.dismiss();
		}
		if (bitmaps.size() > 0) {
			for (int i = 0; i < bitmaps.size(); i++) {
				Bitmap bitmap = bitmaps.get(i);
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		// 清空图片数组
		Bimp.max = 0;// GridView图片
		Bimp.drr.clear();
		Bimp.bmp.clear();
		super.onDestroy();
	}

}
