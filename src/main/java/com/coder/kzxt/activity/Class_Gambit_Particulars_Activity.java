/*
 * Shows one discussion thread, its opening post followed by a page of replies loaded from the
 * server, and lets the user reply with text plus up to three images, or with a voice clip recorded
 * by holding a button. Gambit_Detai_AsyncTask fetches and decodes JSON on a worker thread and
 * builds Gambit entries, each with message parts and a few preview comments, into arrayList.
 * onPostExecute then hands that list to arrayList2, which MyAdapter draws as a text row or a voice
 * row per entry. sumbit_Gambit posts a reply as multipart form data and, on success, inserts a
 * local copy at index 1, right below the thread head. Picked images live in the static Bimp lists,
 * which ImageBucketAdapter decodes on a background thread and onDestroy clears. Recording is
 * driven from onTouchEvent, with flag as a two-state latch and handler_time enforcing a 60 second
 * limit.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.coder.kzxt.entity.Comment;
import com.coder.kzxt.entity.Gambit;
import com.coder.kzxt.utils.Bimp;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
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

/**
 * 话题详情
 */
public class Class_Gambit_Particulars_Activity extends Activity {

	/**
	 * img_post_button toggles the image picker grid; input_img holds the animated microphone shown
	 * only while a recording is in progress.
	 */
	private ImageView img_post_button, input_img;
	/**
	 * List of the thread head (index 0) and its replies; the load-more listener is installed in
	 * onPostExecute once a page has loaded.
	 */
	private CustomListView my_listview;
	private ImageLoader imageLoader;
	/**
	 * Round avatar options used for every user face in MyAdapter; message images use
	 * ChildGridView's own square options instead.
	 */
	private DisplayImageOptions options;
	private PublicUtils pu;
	/**
	 * arrayList is the list the background task builds; arrayList2 is what MyAdapter reads.
	 * onPostExecute makes them the same object, and the next task copies or replaces arrayList
	 * before adding, so the adapter's list is not changed from the worker thread.
	 */
	private ArrayList<Gambit> arrayList, arrayList2;
	private MyAdapter adapter;
	private ImageView leftImage;
	private TextView title;// 标题
	private TextView gambit_post_button;
	/**
	 * Thread id from the "gambitId" extra; sent as threadId both when loading pages and when
	 * posting a reply.
	 */
	private String gambitId;
	private RelativeLayout gambit_post_layout;
	private EditText gambit_write_edit;
	private ArrayList<Bitmap> bitmaps;
	// 输入模式
	private InputHandler mHandler;
	/**
	 * The message code that the ResizeLayout listener sends to InputHandler.
	 */
	private static final int MSG_RESIZE = 1;
	/**
	 * BIGGER and SMALLER travel in arg1 of a resize message; InputHandler compares arg1 with 1,
	 * the value of BIGGER, so only a shrink closes the voice panel.
	 */
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;

	// 网络设置
	private RelativeLayout network_set_layout;
	/**
	 * jiazai_layout is the loading view, shown only during a first load (isload_more "0");
	 * load_fail_layout appears together with network_set_layout when a load returns false.
	 */
	private LinearLayout jiazai_layout, load_fail_layout;
	private Button load_fail_button;
	/**
	 * Last page requested. It starts at 1, onLoadMore increments it, and a refresh ("2") resets it
	 * to 1.
	 */
	private int page = 1;
	/**
	 * Copied from "totalPages" in the reply block of each response; load-more stops asking once
	 * page is no longer below it.
	 */
	private int totalpage;
	private ImageView voice_post_button;
	private RelativeLayout voice_ly;
	/**
	 * Whether the voice panel is open. It is exclusive with post_photo: opening either panel
	 * clears the other flag.
	 */
	private boolean post_voice;

	private boolean post_photo;
	private GridView photo_gridview;
	/**
	 * Output file of the camera intent; onActivityResult case 0 hands it to startPhotoCrop.
	 */
	private Uri imageUri;
	private ImageBucketAdapter adapter2;
	/**
	 * Recording file name, built as start time in milliseconds plus ".amr" under Constants.RECORD,
	 * and reused when the finished file is looked up for upload.
	 */
	private String voiceName;
	private SoundMeter mSensor;
	/**
	 * Start and end of a recording in milliseconds; their difference divided by 1000 gives the
	 * whole seconds sent as audioDuration.
	 */
	private long startVoiceT, endVoiceT;
	/**
	 * One player shared by every voice row. Playing another clip stops and resets it, so at most
	 * one clip plays at a time; onDestroy releases it.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Delay in milliseconds between runs of mPollTask while recording.
	 */
	private static final int POLL_INTERVAL = 300; // 语音录制心跳时间
	/**
	 * Recording latch: 1 means idle and 2 means recording. ACTION_DOWN acts only at 1 and
	 * ACTION_UP only at 2, so a release without a matching press inside the button is ignored.
	 */
	private int flag = 1;
	/**
	 * Runs mPollTask and the delayed hiding of the "too short" hint.
	 */
	private Handler vocie_Handler = new Handler();
	private LinearLayout voice_rcd_hint_tooshort;
	private TextView voice_rcd_hint_text;
	private RelativeLayout record_bt;
	private Dialog voice_dialog;
	/**
	 * Message code of the self-reposting check in handler_time that stops a recording after 60
	 * seconds.
	 */
	private static final int OVERTIME = 5;// 录音超时检测的消息标识
	/**
	 * Set by handler_time when a recording passes 60 seconds; the upload then reports 60 as the
	 * duration instead of the measured time.
	 */
	private Boolean isovertime = false;// 是否录制超时
	private AnimationDrawable animationDrawable;
	/**
	 * The "from" extra. Avatar taps open the member page only when it equals "MainFragment", and
	 * it is forwarded to the reply detail screen.
	 */
	private String from;// 进入时传递的from
	/**
	 * The "publicCourse" extra, or "0" when absent; sent as publicCourse when posting and as
	 * center when loading.
	 */
	private String isCenter;

	/**
	 * src of every "img" message part, collected in list order by onPostExecute; the network image
	 * viewer receives it as its page list.
	 */
	private ArrayList<String> imgUrlList;// 该页面所有图片的url
	/**
	 * Position in imgUrlList of the image last tapped, passed to the viewer as "index".
	 */
	private int imgUrlIndex = 0;// 点击的当前图片位置

	/**
	 * Binds the views, wires the panel toggles, the picker grid and the send button, then starts
	 * the first load of page 1 with isload_more "0".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_gambit_particulars);
		// 加入列表
		UILApplication.getInstance().addActivity(this);
		// Receives the resize messages posted by the ResizeLayout listener below.
		mHandler = new InputHandler();
		// Avatar display: a placeholder while loading, for an empty URL and on failure, rounded
		// corners of radius 100, memory and disk caching, and RGB_565, which stores 2 bytes per
		// pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_me_myimg)
				.showImageForEmptyUri(R.drawable.default_me_myimg)
				.showImageOnFail(R.drawable.default_me_myimg)
				.displayer(new RoundedBitmapDisplayer(100)).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
		pu = new PublicUtils(Class_Gambit_Particulars_Activity.this);
		arrayList = new ArrayList<Gambit>();
		arrayList2 = new ArrayList<Gambit>();
		imgUrlList = new ArrayList<String>();
		gambitId = getIntent().getStringExtra("gambitId");
		from = getIntent().getStringExtra("from");
		// A missing extra becomes "0", so the isCenter value sent to the server is never null.
		isCenter = getIntent().getStringExtra("publicCourse") == null ? "0" : getIntent().getStringExtra("publicCourse");
		leftImage = (ImageView) findViewById(R.id.leftImage);
		my_listview = (CustomListView) findViewById(R.id.my_listview);
		// The adapter reads arrayList2, which stays empty until the first load finishes.
		adapter = new MyAdapter();
		my_listview.setAdapter(adapter);
		bitmaps = new ArrayList<Bitmap>();

		gambit_post_layout = (RelativeLayout) findViewById(R.id.gambit_post_layout);
		mSensor = new SoundMeter();
		gambit_write_edit = (EditText) findViewById(R.id.gambit_write_edit);
		gambit_post_button = (TextView) findViewById(R.id.gambit_post_button);
		voice_post_button = (ImageView) findViewById(R.id.voice_post_button);
		// Both toolbar icons start in their closed look; the "_down" drawables mark an open panel.
		voice_post_button.setBackgroundResource(R.drawable.gambit_voice);
		img_post_button = (ImageView) findViewById(R.id.img_post_button);
		img_post_button.setBackgroundResource(R.drawable.gambit_img);
		// 话题录音提示！
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		voice_rcd_hint_text = (TextView) findViewById(R.id.voice_rcd_hint_text);

		// 发表话题和图片
		photo_gridview = (GridView) findViewById(R.id.photo_gridview);
		voice_ly = (RelativeLayout) findViewById(R.id.voice_ly);
		record_bt = (RelativeLayout) findViewById(R.id.record_bt);
		input_img = (ImageView) findViewById(R.id.input_img);

		// update_img starts the background decode of any paths already in Bimp.drr; when Bimp.max
		// already equals drr.size() it only posts one refresh.
		adapter2 = new ImageBucketAdapter();
		adapter2.update_img();
		photo_gridview.setAdapter(adapter2);

		// The back arrow just finishes this screen.
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Class_Gambit_Particulars_Activity.this.finish();
			}
		});

		title = (TextView) findViewById(R.id.title);
		title.setText("话题详情");

		ResizeLayout layout = (ResizeLayout) findViewById(R.id.my_layout);
		// Compares the new height with the old one: a smaller height sends SMALLER, anything else
		// BIGGER.
		layout.setOnResizeListener(new OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				// Queued through mHandler, so the panel change runs in a later main-thread message
				// rather than inside the resize callback.
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});

		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);

		// Opens system settings: the general page when Constants.API_LEVEL_11 is set, the wireless
		// page otherwise.
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		// Retry after a failed load: hides the failure views and reloads page 1 as a first load,
		// so the loading view appears again.
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11) {
					// Uses the shared Constants.exec executor when API_LEVEL_11 allows
					// executeOnExecutor, otherwise the default execute.
					new Gambit_Detai_AsyncTask("0").executeOnExecutor(Constants.exec,
							gambitId, String.valueOf(1));
				} else {
					new Gambit_Detai_AsyncTask("0").execute(gambitId,
							String.valueOf(1));
				}

			}
		});

		// 录音语音
		voice_post_button.setOnClickListener(new OnClickListener() {
			// Toggles the voice panel. Opening it hides the photo grid, clears any typed text and
			// hides the keyboard, because a voice reply carries no text; closing only hides the
			// panel.
			@Override
			public void onClick(View v) {
				if (post_voice == false) {
					voice_ly.setVisibility(View.VISIBLE);
					voice_post_button.setBackgroundResource(R.drawable.gambit_voice_down);
					// 隐藏图片
					photo_gridview.setVisibility(View.GONE);
					img_post_button.setBackgroundResource(R.drawable.gambit_img);
					// 清空话题内容
					gambit_write_edit.setText("");
					post_voice = true;
					post_photo = false;
					// 隐藏键盘
					View view = getWindow().peekDecorView();
					// peekDecorView returns null while the window has no decor view yet, so the
					// keyboard is hidden only when there is a window token to pass.
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}

				} else {
					voice_ly.setVisibility(View.GONE);
					voice_post_button
							.setBackgroundResource(R.drawable.gambit_voice);
					post_voice = false;
				}
			}
		});

		// Returns false so this listener does not consume the touch and the press can reach the
		// activity's onTouchEvent, which does its own hit test against this button.
		record_bt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// 选择图片
		img_post_button.setOnClickListener(new OnClickListener() {

			// Toggles the photo grid. Opening it closes the voice panel but keeps the typed text,
			// since text and images are posted together.
			@Override
			public void onClick(View v) {
				if (post_photo == false) {
					photo_gridview.setVisibility(View.VISIBLE);
					img_post_button.setBackgroundResource(R.drawable.gambit_img_down);
					voice_ly.setVisibility(View.GONE);
					voice_post_button.setBackgroundResource(R.drawable.gambit_voice);
					post_photo = true;
					post_voice = false;
				} else {
					// 隐藏图片
					photo_gridview.setVisibility(View.GONE);
					img_post_button.setBackgroundResource(R.drawable.gambit_img);
					post_photo = false;
				}
			}
		});

		photo_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid has Bimp.bmp.size() + 1 cells, and the last one is the add cell: with 2
				// images, positions 0 and 1 are thumbnails and 2 adds.
				if (position == Bimp.bmp.size()) {
					// 添加图片(需要进行判断)
					if (Bimp.bmp.size() < 3) {
						// 隐藏键盘
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						// Hides the keyboard using the focused view's token; 2 is HIDE_NOT_ALWAYS.
						inputMethodManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(), 2);

						// The PopupWindows constructor shows the popup itself, so no reference is
						// kept.
						new PopupWindows(Class_Gambit_Particulars_Activity.this,
								photo_gridview);
					} else {
						// The add cell stops at three picked images.
						Toast.makeText(getApplicationContext(), "最多只能发送三张图片", Toast.LENGTH_LONG).show();
					}
				} else {
					// 查看大图
					Intent intent = new Intent(Class_Gambit_Particulars_Activity.this, ViewPagePicsActivity.class);
					intent.putStringArrayListExtra("sd_urls", (ArrayList<String>) Bimp.drr);
					intent.putExtra("isShowDel", "0");
					Class_Gambit_Particulars_Activity.this.startActivityForResult(intent, 2);
				}

			}
		});

		// 发送话题或者回复
		gambit_post_button.setOnClickListener(new OnClickListener() {

			// Needs a network connection and at least some non-blank text or one picked image, and
			// rejects text with emoji. Each picked path is then mapped to the resized JPEG that
			// loading_img cached, and those files are posted.
			@Override
			public void onClick(View v) {
				if (NetworkUtil
						.isNetworkAvailable(Class_Gambit_Particulars_Activity.this)) {
					// 判断是否有文字和图片
					String post_chat = gambit_write_edit.getText().toString();
					int drr_size = Bimp.drr.size();

					ArrayList<File> files = new ArrayList<File>();
					if (TextUtils.isEmpty(post_chat.trim()) && drr_size == 0) {
						// 不能发送空内容
						Toast.makeText(getApplicationContext(), "发送内容不能为空", Toast.LENGTH_SHORT).show();
					} else {
						if (TextUitl.containsEmoji(gambit_write_edit.getText().toString().trim().toString())) {
							Toast.makeText(Class_Gambit_Particulars_Activity.this, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
						} else {
							// 拼接图片文件用。
							if (drr_size > 0) {
								for (int i = 0; i < drr_size; i++) {
									String path = Bimp.drr.get(i);
									// Takes the bare file name: "/dcim/123.jpg" gives "123", then
									// POST_PHOTO + "123.JPEG", the same name loading_img passed to
									// SdcardUtils.saveBitmap.
									String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
									File file = new File(Constants.POST_PHOTO + newStr + ".JPEG");
									files.add(file);
								}
								// Both branches make the same call: type 0, no audio, trimmed
								// text, and a file list that is empty when no image was picked.
								sumbit_Gambit(0, gambitId, "", null, files, post_chat.trim());
							} else {
								sumbit_Gambit(0, gambitId, "", null, files, post_chat.trim());
							}

						}
					}

				} else {
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				}
			}
		});

		if (Constants.API_LEVEL_11) {
			new Gambit_Detai_AsyncTask("0").executeOnExecutor(Constants.exec, gambitId,
					String.valueOf(1));
		} else {
			new Gambit_Detai_AsyncTask("0").execute(gambitId,String.valueOf(1));
		}
	}
	
	/**
	 * Inflates one text row, fills it with the trimmed part text and appends it; ChildGridView
	 * uses it for "text" parts.
	 */
	private void addTextView(LinearLayout myLayout, String texturl) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout v = (LinearLayout) inflater.inflate(R.layout.gambit_1_tiem, null);
		TextView textView = (TextView) v.findViewById(R.id.title_tx);
		v.setLayoutParams(params);

		textView.setText(texturl.trim());
		myLayout.addView(v);
	}

	/**
	 * Image parts arrive as HTML; Jsoup's Elements.attr returns the src of the first img that has
	 * one, and that URL is loaded into a new row appended to myLayout.
	 */
	private void addImagView(LinearLayout myLayout, String texturl,
			ImageLoader loader, DisplayImageOptions options) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// -------------------获取图片------------
		final String imageUrl = Jsoup.parse(texturl).getElementsByTag("img")
				.attr("src");
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.gambit_0_item, null);
		ImageView add_imgview = (ImageView) v.findViewById(R.id.add_imgview);
		v.setLayoutParams(params);

		loader.displayImage(imageUrl, add_imgview, options);
		add_imgview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!imageUrl.contains("file://")) {
					// Linear search. With duplicate URLs the last match wins; with no match
					// imgUrlIndex keeps the value from an earlier tap.
					for (int i = 0; i < imgUrlList.size(); i++) {
						String indexUrl = imgUrlList.get(i);
						if (imageUrl.equals(indexUrl)) {
							imgUrlIndex = i;
						}
					}
					Intent intent = new Intent(Class_Gambit_Particulars_Activity.this, ViewPagePicsNetAct.class);
					intent.putStringArrayListExtra("imgurl", imgUrlList);
					intent.putExtra("index", imgUrlIndex);
					Class_Gambit_Particulars_Activity.this.startActivity(intent);
				} else {
					Intent intent = new Intent(Class_Gambit_Particulars_Activity.this,ViewPagePicsActivity.class);
					intent.putStringArrayListExtra("sd_urls",(ArrayList<String>) Bimp.drr);
					intent.putExtra("isShowDel", "1");
					Class_Gambit_Particulars_Activity.this.startActivity(intent);
				}
			}
		});
		myLayout.addView(v);
	}

	/**
	 * Stops only when playing; callers that also need the row icons reset clear the gaudioPlaying
	 * flags themselves.
	 */
	private void stopMusic() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

	/**
	 * Plays name, a server URL or a local file path, for one row. The caller sets the row's
	 * progress flag to "1"; onPrepared starts playback and switches the row to playing, while
	 * completion and error clear its flags and redraw.
	 */
	private void playMusic(final Gambit gambit, String name) {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// reset returns the player to its idle state, the only state from which setDataSource
			// is allowed after an earlier clip.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			// prepareAsync returns at once; playback starts in onPrepared.
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
				}
			});
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mMediaPlayer.start();
					gambit.setGaudioProgress("0");
					gambit.setGaudioPlaying("1");
					adapter.notifyDataSetChanged();
				}
			});
			mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopMusic();
					gambit.setGaudioPlaying("0");
					adapter.notifyDataSetChanged();
				}
			});
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					gambit.setGaudioProgress("0");
					gambit.setGaudioPlaying("0");
					adapter.notifyDataSetChanged();
					Toast.makeText(Class_Gambit_Particulars_Activity.this,
							"播放音频失败，网络不好或音频已经不存在。", Toast.LENGTH_LONG)
							.show();
					// Returning false tells MediaPlayer the error was not handled, which makes it
					// also call the completion listener.
					return false;
				}
			});
		} catch (Exception e) {
			// A failure in setDataSource or prepareAsync is only logged here.
			e.printStackTrace();
		}
	}

	/**
	 * Hold-to-record from activity touches. The button's window rectangle is computed each time. A
	 * press inside starts recording; a release inside stops and uploads unless the clip is under
	 * one second; a release outside stops without uploading.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no SD card every touch just shows a toast and is reported as not handled.
		if (!SdcardUtils.isExistSdcard()) {
			Toast.makeText(Class_Gambit_Particulars_Activity.this, "SDCard不存在", Toast.LENGTH_LONG).show();
			return false;
		}
		// 获取按钮位置
		int location[] = new int[2];
		// 获取控件在窗体的位置
		record_bt.getLocationInWindow(location);
		int btn_rc_Y = location[1];
		int btn_rc_X = location[0];
		// An UNSPECIFIED measure gives the button's wanted width and height, which are added to
		// its window position below.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		record_bt.measure(w, h);
		int height = record_bt.getMeasuredHeight();
		int width = record_bt.getMeasuredWidth();
		// Right and bottom edges of the hit box. A button at (40, 900) measuring 400×120 accepts x
		// strictly between 40 and 440 and y strictly between 900 and 1020.
		int record_btW = btn_rc_X + width;
		int record_btH = btn_rc_Y + height;
		if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
			// A new press clears the timeout mark and stops any voice clip that is playing.
			isovertime = false;
			stopMusic();
			if (!SdcardUtils.isExistSdcard()) {
				Toast.makeText(Class_Gambit_Particulars_Activity.this, "SDCard不存在", Toast.LENGTH_LONG).show();
				return false;
			}
			// 在范围内
			if (event.getY() > btn_rc_Y && event.getY() < record_btH
					&& event.getX() > btn_rc_X && event.getX() < record_btW) {
				// 视图的效果
				record_bt.setBackgroundResource(R.drawable.record_down);

				// 录音图片
				input_img.setVisibility(View.VISIBLE);
				input_img.setImageResource(R.drawable.input_voice);
				animationDrawable = (AnimationDrawable) input_img.getDrawable();
				animationDrawable.start();
				// Creates the recording folder on first use.
				File path_key_file = new File(Constants.RECORD);
				if (!path_key_file.exists()) {
					path_key_file.mkdirs();
				}

				startVoiceT = System.currentTimeMillis();
				voiceName = startVoiceT + ".amr";
				start(voiceName);
				// The latch is set only when the press was inside the button; a press outside
				// leaves it at 1, so the matching release is ignored.
				flag = 2;

				// The first OVERTIME message carries the start time as a string; handler_time
				// keeps re-sending it until more than 60 seconds have passed.
				Message message = new Message();
				Bundle b = new Bundle(); // 存放数据
				b.putString("downtime", String.valueOf(startVoiceT));
				message.setData(b);
				message.what = OVERTIME;
				handler_time.sendMessage(message);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
			// 在范围内
			if (event.getY() > btn_rc_Y && event.getY() < record_btH
					&& event.getX() > btn_rc_X && event.getX() < record_btW) {
				record_bt.setBackgroundResource(R.drawable.record_up);
				input_img.setVisibility(View.GONE);
				voice_rcd_hint_tooshort.setVisibility(View.GONE);
				// Ends the 60 second check loop before the recorder is stopped.
				handler_time.removeMessages(OVERTIME);
				stop();
				flag = 1;
				endVoiceT = System.currentTimeMillis();
				// Whole seconds, truncated: 1.9 s gives 1 and is kept, 0.8 s gives 0 and is
				// rejected as too short.
				int time = (int) ((endVoiceT - startVoiceT) / 1000);
				if (time < 1) {
					// 时间太短
					voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
					voice_rcd_hint_text.setText("时间太短");
					// The "too short" hint hides itself after 500 ms and nothing is uploaded.
					vocie_Handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							voice_rcd_hint_tooshort.setVisibility(View.GONE);
						}
					}, 500);
					return false;
				}
				File voiceFile = new File(Constants.RECORD + "//", voiceName);
				if (voiceFile.exists()) {
					// After a timeout handler_time has already stopped the recorder, but flag is
					// still 2, so the release still reaches here and uploads the clip with 60 as
					// its length.
					if (isovertime) {
						sumbit_Gambit(1, gambitId, String.valueOf(60),voiceFile, null, "");
					} else {
						sumbit_Gambit(1, gambitId, String.valueOf(time),voiceFile, null, "");
					}
				} else {
					Toast.makeText(getApplicationContext(), "录音失败，请重新录音。", Toast.LENGTH_LONG).show();
				}
			} else {
				// 不在范围内

				record_bt.setBackgroundResource(R.drawable.record_up);
				// A release outside the button stops the recorder and resets the latch without
				// uploading.
				input_img.setVisibility(View.GONE);
				voice_rcd_hint_tooshort.setVisibility(View.GONE);
				handler_time.removeMessages(OVERTIME);
				stop();
				flag = 1;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Starts SoundMeter writing to name and schedules the first 300 ms poll.
	 */
	private void start(String name) {
		mSensor.start(Class_Gambit_Particulars_Activity.this, name);

		vocie_Handler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removes both pending runnables before stopping the recorder; mPollTask would otherwise keep
	 * rescheduling itself.
	 */
	private void stop() {
		vocie_Handler.removeCallbacks(mSleepTask);
		vocie_Handler.removeCallbacks(mPollTask);
		mSensor.stop();
	}

	private Runnable mSleepTask = new Runnable() {
		@Override
		public void run() {
			stop();
		}
	};

	/**
	 * Reschedules itself every POLL_INTERVAL while recording; stop() removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			vocie_Handler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * 提交话题
	 */
	public void sumbit_Gambit(final int type, final String gambitId,
			final String audioDuration, final File audioFile,final ArrayList<File> imgfiles,final String content) {
		// 界面加载
		voice_dialog = MyPublicDialog.createLoadingDialog(Class_Gambit_Particulars_Activity.this);
		voice_dialog.show();

		// RequestParams.put with a File can throw FileNotFoundException; the catch only logs it,
		// and the request is still sent with the parameters added so far.
		RequestParams params = new RequestParams();
		try {
			params.put("mid", pu.getUid() + "");
			params.put("threadId", gambitId);
			params.put("content", content);
			params.put("publicCourse", isCenter);

			if (type == 1) {
				params.put("audioFile", audioFile);
				params.put("audioDuration", audioDuration);
			} else {
				// The index i is kept when a file is missing, so keys can have gaps: with files 0
				// and 2 present the request carries img[0] and img[2].
				if (imgfiles.size() > 0) {
					for (int i = 0; i < imgfiles.size(); i++) {
						File file = imgfiles.get(i);
						if (file.exists()) {
							params.put("img[" + i + "]", file);
						}
					}
				}
			}

			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// deviceId travels in the query string; everything else is form data.
		HttpUtil.post("http://api.school.example/Mobile/Index/postClassThreadAction?deviceId="
				+ pu.getImeiNum(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String jsonStr) {
				super.onSuccess(jsonStr);
				if (voice_dialog != null && voice_dialog.isShowing()) {
					voice_dialog.dismiss();
				}
				try {
					// The response body is decoded with Decrypt_Utils before it is parsed as JSON.
					String jsonStr_deco = Decrypt_Utils.decode("YOUR_KEY",
							jsonStr);
					Log.v("tangcy", "回复返回" + jsonStr_deco);
					JSONObject jsonObject = new JSONObject(jsonStr_deco);
					String msg = jsonObject.getString("msg");
					// Success needs code 1000 and a "data" field, itself a JSON string whose "id"
					// becomes the local entry's reply id.
					if (jsonObject.getInt("code") == 1000 && jsonObject.has("data")) {
						// 回复信息返回ID
						String jsonDec = jsonObject.getString("data");
						JSONObject jso = new JSONObject(jsonDec);
						String postId = jso.getString("id");
						Toast.makeText(getApplicationContext(), "回复成功",Toast.LENGTH_SHORT).show();
						gambit_write_edit.setText("");
						// The local voice entry points its audio URL at the recorded file, so
						// playMusic plays it from disk without downloading it again.
						if (type == 1) {
							Gambit postGambit = new Gambit();
							postGambit.setGtype("1");
							postGambit.setGpostId(postId);// 回复话题返回回复时的id
							postGambit.setGid(gambitId);
							postGambit.setGpostUserId("");
							postGambit.setGaudioUrl(audioFile.getAbsolutePath());
							postGambit.setGaudioDuration(audioDuration);
							postGambit.setGaudioPlaying("0");
							postGambit.setGaudioProgress("0");
							// The literal string is shown as the time text until the next reload
							// brings the server's time.
							postGambit.setGcreatedTime("刚刚");
							postGambit.setGuserName(pu.getUname());
							postGambit.setGuserFace(pu.getUface());
							postGambit.setGuserGender(pu.getSex());
							postGambit.setGpostCommentNum("0");
							ArrayList<HashMap<String, String>> list_msg = new ArrayList<HashMap<String, String>>();
							postGambit.setList_msg(list_msg);
							// Index 1 puts the reply right below the thread head at 0. This needs
							// the head in arrayList2; on an empty list add(1, ...) throws and ends
							// in the catch below.
							arrayList2.add(1, postGambit);
						} else {
							Gambit postGambit = new Gambit();
							postGambit.setGtype("0");
							postGambit.setGpostId(postId);// 回复话题返回回复时的id
							postGambit.setGid(gambitId);
							postGambit.setGpostUserId("");
							postGambit.setGaudioUrl("");
							postGambit.setGaudioDuration("");
							postGambit.setGaudioPlaying("0");
							postGambit.setGaudioProgress("0");
							postGambit.setGcreatedTime("刚刚");
							postGambit.setGuserName(pu.getUname());
							postGambit.setGuserFace(pu.getUface());
							postGambit.setGuserGender(pu.getSex());
							postGambit.setGpostCommentNum("0");
							ArrayList<HashMap<String, String>> list_msg = new ArrayList<HashMap<String, String>>();
							// A text part is added only for non-blank text; content arrives
							// already trimmed from the send button.
							if (!TextUtils.isEmpty(content.trim())) {
								HashMap<String, String> teMap = new HashMap<String, String>();
								teMap.put("type_msg", "text");
								teMap.put("content", content);
								list_msg.add(teMap);
							}
							if (Bimp.drr.size() != 0) {
								for (int i = 0; i < Bimp.drr.size(); i++) {
									HashMap<String, String> imgMap = new HashMap<String, String>();
									imgMap.put("type_msg", "img");
									imgMap.put("content","<img src=file://"+ Bimp.drr.get(i)+ " />");
									list_msg.add(imgMap);
								}
							}
							postGambit.setList_msg(list_msg);
							arrayList2.add(1, postGambit);
							photo_gridview.setVisibility(View.GONE);
							img_post_button.setBackgroundResource(R.drawable.gambit_img);
							post_photo = false;
							// Resets the shared picker state (processed count, bitmaps and paths)
							// and redraws the grid so the next reply starts empty.
							Bimp.max = 0;
							Bimp.bmp.clear();
							Bimp.drr.clear();
							adapter2.notifyDataSetChanged();
						}
						adapter.notifyDataSetChanged();
					} else {
						// The server answered but refused; its msg is shown.
						Toast.makeText(getApplicationContext(), "回复失败:" + msg,Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "回复失败",Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String message) {
				super.onFailure(error, message);
				if (voice_dialog != null && voice_dialog.isShowing()) {
					voice_dialog.dismiss();
				}
				error.printStackTrace();
				Toast.makeText(getApplicationContext(), "回复失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Draws arrayList2: position 0 is the thread head and every later row is a reply, each drawn
	 * with the text layout or the voice layout.
	 */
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

		/**
		 * 0 纯文字回复，1 语音回复
		 */
		@Override
		public int getItemViewType(int position) {
			// gtype "0" selects the text layout (type 0); any other value selects the voice layout
			// (type 1).
			Gambit gambit = arrayList2.get(position);
			String type = gambit.getGtype();
			if (type.equals("0")) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Must match the two values from getItemViewType, so ListView recycles a view only
			// into a row of the same type and the tag casts below hold.
			return 2;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Only the holder that matches the row type is filled; the other stays null.
			ViewHolder viewHolder = null;
			ViewHolder1 viewHolder1 = null;

			int type = getItemViewType(position);
			// A new view is inflated and its child views cached in a holder on the tag.
			if (convertView == null) {
				switch (type) {
				case 0:
					convertView = LayoutInflater.from(Class_Gambit_Particulars_Activity.this).inflate(R.layout.gambit_info_0, null);
					viewHolder = new ViewHolder();
					viewHolder.user_head_img0 = (ImageView) convertView.findViewById(R.id.user_head_img0);
					viewHolder.iuser_name_sex0 = (ImageView) convertView.findViewById(R.id.iuser_name_sex0);
					viewHolder.user_name0 = (TextView) convertView.findViewById(R.id.user_name0);
					viewHolder.user_time = (TextView) convertView.findViewById(R.id.user_time);
					viewHolder.gambit_title_text0 = (TextView) convertView.findViewById(R.id.gambit_title_text0);
					viewHolder.reply_ly_zong = (LinearLayout) convertView.findViewById(R.id.reply_ly_zong);
					viewHolder.reply_ly = (LinearLayout) convertView.findViewById(R.id.reply_ly);
					viewHolder.reply_ly_two = (LinearLayout) convertView.findViewById(R.id.reply_ly_two);
					viewHolder.reply_tex = (TextView) convertView.findViewById(R.id.reply_tex);
					viewHolder.reply_tex_two = (TextView) convertView.findViewById(R.id.reply_tex_two);
					viewHolder.all_reply_tx = (TextView) convertView.findViewById(R.id.all_reply_tx);
					viewHolder.content_ly = (LinearLayout) convertView.findViewById(R.id.content_ly);
					viewHolder.ListView_toolbar = (MyListView) convertView.findViewById(R.id.ListView_toolbar);
					viewHolder.comment_bt = (ImageView) convertView.findViewById(R.id.comment_bt);
					viewHolder.fenge_view = (View) convertView.findViewById(R.id.fenge_view);
					viewHolder.fenge_view2 = (View) convertView.findViewById(R.id.fenge_view2);
					convertView.setTag(viewHolder);
					break;
				case 1:
					convertView = LayoutInflater.from(Class_Gambit_Particulars_Activity.this).inflate(R.layout.gambit_info_1, null);
					viewHolder1 = new ViewHolder1();
					viewHolder1.user_head_img1 = (ImageView) convertView.findViewById(R.id.user_head_img1);// 头像
					viewHolder1.iuser_name_sex1 = (ImageView) convertView.findViewById(R.id.iuser_name_sex1);// 性别
					viewHolder1.voice_img = (ImageView) convertView.findViewById(R.id.voice_img);
					viewHolder1.user_name1 = (TextView) convertView.findViewById(R.id.user_name1);// 昵称
					viewHolder1.user_time1 = (TextView) convertView.findViewById(R.id.user_time1);// 时间
					viewHolder1.gambit_title_text1 = (TextView) convertView.findViewById(R.id.gambit_title_text1);// 问题
					viewHolder1.video_time_text = (TextView) convertView.findViewById(R.id.video_time_text);// 语音时间
					viewHolder1.voice_bj_layout = (RelativeLayout) convertView.findViewById(R.id.voice_bj_layout);
					viewHolder1.voice_progress_header = (ProgressBar) convertView.findViewById(R.id.voice_progress_header);

					viewHolder1.reply_ly_zong1 = (LinearLayout) convertView.findViewById(R.id.reply_ly_zong1);
					viewHolder1.reply_ly1 = (LinearLayout) convertView.findViewById(R.id.reply_ly1);
					viewHolder1.reply_tex1 = (TextView) convertView.findViewById(R.id.reply_tex1);
					viewHolder1.reply_ly_two1 = (LinearLayout) convertView.findViewById(R.id.reply_ly_two1);
					viewHolder1.reply_tex_two1 = (TextView) convertView.findViewById(R.id.reply_tex_two1);
					viewHolder1.all_reply_tx1 = (TextView) convertView.findViewById(R.id.all_reply_tx1);
					viewHolder1.comment_bt1 = (ImageView) convertView.findViewById(R.id.comment_bt1);
					viewHolder1.fenge_view = (View) convertView.findViewById(R.id.fenge_view);
					viewHolder1.fenge_view2 = (View) convertView.findViewById(R.id.fenge_view2);

					convertView.setTag(viewHolder1);
					break;
				}
				
			} else {
				// A recycled view of the same type reuses the holder on its tag.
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
				final Gambit gambit = arrayList2.get(position);

				String guserFace = gambit.getGuserFace();
				String guserName = gambit.getGuserName();
				String gcreatedTime = gambit.getGcreatedTime();
				String guserGender = gambit.getGuserGender();
				String gtitle = gambit.getGtitle();
				String gpostNum = gambit.getGpostCommentNum();
				ArrayList<Comment> comments = gambit.getComments();
				ArrayList<HashMap<String, String>> list_msg = gambit.getList_msg();
				final String gpostId = gambit.getGpostId();

				// The thread head shows its title and top divider and has no comment button.
				// Replies hide the title and get a comment button and an "all replies" link, both
				// opening the reply detail screen.
				if (position == 0) {
					viewHolder.fenge_view2.setVisibility(View.VISIBLE);
					viewHolder.fenge_view.setVisibility(View.GONE);
					viewHolder.gambit_title_text0.setVisibility(View.VISIBLE);
					viewHolder.comment_bt.setVisibility(View.GONE);
				} else {
					viewHolder.fenge_view.setVisibility(View.VISIBLE);
					viewHolder.fenge_view2.setVisibility(View.GONE);
					viewHolder.gambit_title_text0.setVisibility(View.GONE);
					viewHolder.comment_bt.setVisibility(View.VISIBLE);
					// Passes the whole Gambit as a Serializable extra together with its reply id
					// and the from value.
					viewHolder.comment_bt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							stopMusic();

							Intent intent = new Intent(Class_Gambit_Particulars_Activity.this,Gambit_Reply_Particulars_Activity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("gambit", gambit);
							intent.putExtra("reply_id", gpostId);
							intent.putExtra("from", from);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					viewHolder.all_reply_tx.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							stopMusic();

							Intent intent = new Intent(Class_Gambit_Particulars_Activity.this,Gambit_Reply_Particulars_Activity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("gambit", gambit);
							intent.putExtra("reply_id", gpostId);
							intent.putExtra("from", from);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}

				imageLoader.displayImage(guserFace, viewHolder.user_head_img0,options);
				viewHolder.user_name0.setText(guserName);
				viewHolder.user_time.setText(gcreatedTime);
				viewHolder.gambit_title_text0.setText(gtitle);

				// Avatar taps act only when from is "MainFragment": they stop audio, clear every
				// row's playback flags and open the member page. The head uses guserId; replies
				// use gpostUserId, which is "" for a locally posted reply.
				viewHolder.user_head_img0.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (from.equals("MainFragment")) {
							stopMusic();
							for (int i = 0; i < arrayList2.size(); i++) {
								arrayList2.get(i).setGaudioPlaying("0");
								arrayList2.get(i).setGaudioProgress("0");
							}
							adapter.notifyDataSetChanged();
							Intent intent = new Intent(Class_Gambit_Particulars_Activity.this,Members_Of_ClassInfo_Activity.class);
							if (position == 0) {
								intent.putExtra("userid", gambit.getGuserId());
							} else {
								intent.putExtra("userid",gambit.getGpostUserId());
							}
							startActivity(intent);
						}
					}
				});

				// Any gender other than "male" shows the female icon.
				if (guserGender.equals("male")) {
					viewHolder.iuser_name_sex0.setBackgroundResource(R.drawable.user_male);
				} else {
					viewHolder.iuser_name_sex0.setBackgroundResource(R.drawable.user_female);
				}

				// The comment preview is hidden when there are no comments. Otherwise it shows the
				// first one or two, under a label built from gpostCommentNum.
				if (comments == null) {
					viewHolder.reply_ly_zong.setVisibility(View.GONE);
				} else {
					if (comments.size() == 0) {
						viewHolder.reply_ly_zong.setVisibility(View.GONE);
					} else {
						viewHolder.reply_ly_zong.setVisibility(View.VISIBLE);
						// 回复的回复
						viewHolder.all_reply_tx.setText("全部" + gpostNum + "条回复");
						// 对话
						if (comments.size() >= 2) {
							viewHolder.reply_ly.setVisibility(View.VISIBLE);
							viewHolder.reply_ly_two.setVisibility(View.VISIBLE);

							Comment comment0 = comments.get(0);
							String commentccreatedTime0 = comment0.getCcreatedTime();
							String ccontent0 = comment0.getCcontent();
							String cuserName0 = comment0.getCuserName();
							String creplyName0 = comment0.getCreplyName();
							String content = null;
							// Plain form "name:content  time". Style 0 covers the name and colon,
							// style 1 the content and two spaces, style 2 the time: "Li:ok  3m" (9
							// chars) gets [0,3), [3,7) and [7,9).
							if (TextUtils.isEmpty(creplyName0)) {
								content = cuserName0 + ":" + ccontent0 + "  "+ commentccreatedTime0;
								SpannableString styledText = new SpannableString(content);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text0), 0,cuserName0.length() + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text1), cuserName0.length() + 1,content.length() - commentccreatedTime0.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text2),content.length() - commentccreatedTime0.length(),content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								viewHolder.reply_tex.setText(styledText,TextView.BufferType.SPANNABLE);
							} else {
								// Reply form "A回复B:content  time". Its spans are found by
								// subtracting suffix lengths from the full length: "Li回复Wu:ok  3m"
								// (13) gets style 0 on [0,2), style 1 on [2,4) for 回复, style 0 on
								// [4,7) for "Wu:", and style 2 on [11,13); "ok  " gets no style.
								content = cuserName0 + "回复" + creplyName0 + ":"+ ccontent0 + "  " + commentccreatedTime0;
								String replyatx = creplyName0 + ":" + ccontent0+ "  " + commentccreatedTime0;
								String replyNameTx = ccontent0 + "" + "  "+ commentccreatedTime0;

								SpannableString styledText = new SpannableString(content);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text0), 0,cuserName0.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text1),cuserName0.length(),content.length() - replyatx.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text0),cuserName0.length() + 2,content.length() - replyNameTx.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text2),content.length() - commentccreatedTime0.length(),content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								viewHolder.reply_tex.setText(styledText,TextView.BufferType.SPANNABLE);
							}
							// The second preview comment uses the same two span layouts as the
							// first.
							Comment comment1 = comments.get(1);
							String commentccreatedTime1 = comment1.getCcreatedTime();
							String ccontent1 = comment1.getCcontent();
							String cuserName1 = comment1.getCuserName();
							String creplyName1 = comment1.getCreplyName();
							if (TextUtils.isEmpty(creplyName1)) {
								content = cuserName1 + ":" + ccontent1 + "  " + commentccreatedTime1;
								SpannableString styledText = new SpannableString(content);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text0), 0,cuserName1.length() + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text1),cuserName1.length() + 1, content.length() - commentccreatedTime1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text2),content.length() - commentccreatedTime1.length(),content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								viewHolder.reply_tex_two.setText(styledText,TextView.BufferType.SPANNABLE);
							} else {
								content = cuserName1 + "回复" + creplyName1 + ":"+ ccontent1 + "  " + commentccreatedTime1;
								String replyatx = creplyName1 + ":" + ccontent1+ "  " + commentccreatedTime1;
								String replyNameTx = ccontent1 + "" + "  "+ commentccreatedTime1;

								SpannableString styledText = new SpannableString(content);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text0), 0,cuserName1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text1),cuserName1.length(),content.length() - replyatx.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text0),cuserName1.length() + 2,content.length() - replyNameTx.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text2), content.length()- commentccreatedTime1.length(),content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								viewHolder.reply_tex_two.setText(styledText,TextView.BufferType.SPANNABLE);
							}

						} else {
							// With exactly one comment the second preview line is hidden.
							viewHolder.reply_ly.setVisibility(View.VISIBLE);
							viewHolder.reply_ly_two.setVisibility(View.GONE);

							Comment comment0 = comments.get(0);
							String commentccreatedTime0 = comment0.getCcreatedTime();
							String ccontent0 = comment0.getCcontent();
							String cuserName0 = comment0.getCuserName();
							String creplyName0 = comment0.getCreplyName();

							if (TextUtils.isEmpty(creplyName0)) {
								String content = cuserName0 + ":" + ccontent0+ "  " + commentccreatedTime0;
								SpannableString styledText = new SpannableString(content);

								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this, R.style.style_text0), 0, cuserName0.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this, R.style.style_text1), cuserName0.length() + 1,content.length() - commentccreatedTime0.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this, R.style.style_text2),content.length() - commentccreatedTime0.length(),content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								viewHolder.reply_tex.setText(styledText,TextView.BufferType.SPANNABLE);
							} else {
								String content = cuserName0 + "回复" + creplyName0 + ":"+ ccontent0 + "  " + commentccreatedTime0;
								String replyatx = creplyName0 + ":" + ccontent0+ "  " + commentccreatedTime0;
								String replyNameTx = ccontent0 + "" + "  "+ commentccreatedTime0;

								SpannableString styledText = new SpannableString(content);
								// 加载不同的样式

								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text0), 0,cuserName0.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text1),cuserName0.length(),content.length() - replyatx.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text0),cuserName0.length() + 2,content.length() - replyNameTx.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text2),content.length() - commentccreatedTime0.length(),content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								viewHolder.reply_tex.setText(styledText,TextView.BufferType.SPANNABLE);
							}

						}
					}

				}

				// A fresh ChildGridView over this entry's message parts becomes the adapter of the
				// nested list each time the row is bound.
				ChildGridView gridview = new ChildGridView(Class_Gambit_Particulars_Activity.this, list_msg);
				viewHolder.ListView_toolbar.setAdapter(gridview);

				break;
			
			case 1:
				// Voice row: the same head/reply split, avatar and comment preview as the text
				// row, plus a clip bubble whose width follows its length.
				final Gambit gambit1 = arrayList2.get(position);

				String guserFace1 = gambit1.getGuserFace();
				String guserName1 = gambit1.getGuserName();
				String gcreatedTime1 = gambit1.getGcreatedTime();
				String guserGender1 = gambit1.getGuserGender();
				String gtitle1 = gambit1.getGtitle();
				String gaudioDuration1 = gambit1.getGaudioDuration();
				final String gaudioUrl1 = gambit1.getGaudioUrl();
				final String gaudioPlaying1 = gambit1.getGaudioPlaying();
				String gpostNum1 = gambit1.getGpostCommentNum();
				ArrayList<Comment> comments1 = gambit1.getComments();
				final String gpostId1 = gambit1.getGpostId();
				String gaudioProgress = gambit1.getGaudioProgress();

				if (position == 0) {
					viewHolder1.fenge_view.setVisibility(View.GONE);
					viewHolder1.fenge_view2.setVisibility(View.VISIBLE);
					viewHolder1.gambit_title_text1.setVisibility(View.VISIBLE);
					viewHolder1.comment_bt1.setVisibility(View.GONE);
				} else {
					viewHolder1.fenge_view.setVisibility(View.VISIBLE);
					viewHolder1.fenge_view2.setVisibility(View.GONE);
					viewHolder1.gambit_title_text1.setVisibility(View.GONE);
					viewHolder1.comment_bt1.setVisibility(View.VISIBLE);
					// Before leaving, the voice row's buttons also stop audio and clear every
					// row's playing and progress flags, so no row stays animated on return.
					viewHolder1.comment_bt1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							stopMusic();
							for (int i = 0; i < arrayList2.size(); i++) {
								arrayList2.get(i).setGaudioPlaying("0");
								arrayList2.get(i).setGaudioProgress("0");
							}
							adapter.notifyDataSetChanged();
							Intent intent = new Intent(Class_Gambit_Particulars_Activity.this,Gambit_Reply_Particulars_Activity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("gambit", gambit1);
							intent.putExtra("reply_id", gpostId1);
							intent.putExtra("from", from);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					viewHolder1.all_reply_tx1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							stopMusic();
							for (int i = 0; i < arrayList2.size(); i++) {
								arrayList2.get(i).setGaudioPlaying("0");
								arrayList2.get(i).setGaudioProgress("0");
							}
							adapter.notifyDataSetChanged();
							Intent intent = new Intent(Class_Gambit_Particulars_Activity.this,Gambit_Reply_Particulars_Activity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("gambit", gambit1);
							intent.putExtra("reply_id", gpostId1);
							intent.putExtra("from", from);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				
				}

				imageLoader.displayImage(guserFace1, viewHolder1.user_head_img1,options);

				viewHolder1.user_name1.setText(guserName1);
				viewHolder1.user_time1.setText(gcreatedTime1);
				viewHolder1.gambit_title_text1.setText(gtitle1);

				viewHolder1.user_head_img1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (from.equals("MainFragment")) {
							stopMusic();
							for (int i = 0; i < arrayList2.size(); i++) {
								arrayList2.get(i).setGaudioPlaying("0");
								arrayList2.get(i).setGaudioProgress("0");
							}
							adapter.notifyDataSetChanged();
							Intent intent = new Intent(Class_Gambit_Particulars_Activity.this,Members_Of_ClassInfo_Activity.class);
							if (position == 0) {
								intent.putExtra("userid", gambit1.getGuserId());
							} else {
								intent.putExtra("userid",gambit1.getGpostUserId());
							}
							startActivity(intent);
						}
					}
				});

				if (guserGender1.equals("male")) {
					viewHolder1.iuser_name_sex1.setBackgroundResource(R.drawable.user_male);
				} else {
					viewHolder1.iuser_name_sex1.setBackgroundResource(R.drawable.user_female);
				}

				// Bubble width by seconds: up to 10 gives 80dip, 11 to 30 gives 120dip, 31 to 50
				// gives 140dip, 51 to 60 gives 150dip, so 25 seconds gives 120dip. Above 60 the
				// width of the recycled params is left as it was. The duration must be an integer
				// string.
				LayoutParams layoutParams = viewHolder1.voice_bj_layout.getLayoutParams();
				if (Integer.parseInt(gaudioDuration1) <= 10) {
					layoutParams.width = (int) getResources().getDimension(R.dimen.woying_80_dip);
					layoutParams.height = (int) getResources().getDimension(R.dimen.woying_30_dip);
				} else if (Integer.parseInt(gaudioDuration1) > 10
						&& Integer.parseInt(gaudioDuration1) <= 30) {
					layoutParams.width = (int) getResources().getDimension(R.dimen.woying_120_dip);
					layoutParams.height = (int) getResources().getDimension(R.dimen.woying_30_dip);
				} else if (Integer.parseInt(gaudioDuration1) > 30
						&& Integer.parseInt(gaudioDuration1) <= 50) {
					layoutParams.width = (int) getResources().getDimension(R.dimen.woying_140_dip);
					layoutParams.height = (int) getResources().getDimension(R.dimen.woying_30_dip);
				} else if (Integer.parseInt(gaudioDuration1) > 50
						&& Integer.parseInt(gaudioDuration1) <= 60) {
					layoutParams.width = (int) getResources().getDimension(R.dimen.woying_150_dip);
					layoutParams.height = (int) getResources().getDimension(R.dimen.woying_30_dip);
				}
				viewHolder1.voice_bj_layout.setLayoutParams(layoutParams);
				// Shown as seconds with a double-quote mark, e.g. 25".
				viewHolder1.video_time_text.setText(gaudioDuration1 + "\"");
				
				// Playing "0" shows the still drawable; any other value starts the animation. Both
				// resources must be AnimationDrawables for these casts.
				if (gaudioPlaying1.equals("0")) {
					viewHolder1.voice_img.setImageResource(R.drawable.play_voice_false);
					((AnimationDrawable) viewHolder1.voice_img.getDrawable()).stop();
				} else {
					viewHolder1.voice_img.setImageResource(R.drawable.play_voice);
					((AnimationDrawable) viewHolder1.voice_img.getDrawable()).start();
				}

				// Progress "1" means a tap has asked for the clip but onPrepared has not yet run,
				// so the spinner shows.
				if (gaudioProgress.equals("0")) {
					viewHolder1.voice_progress_header.setVisibility(View.GONE);
				} else {
					viewHolder1.voice_progress_header.setVisibility(View.VISIBLE);
				}

				if (comments1 == null) {
					viewHolder1.reply_ly_zong1.setVisibility(View.GONE);
				} else {
					if (comments1.size() == 0) {
						viewHolder1.reply_ly_zong1.setVisibility(View.GONE);
					} else {
						viewHolder1.reply_ly_zong1.setVisibility(View.VISIBLE);
						viewHolder1.reply_ly_zong1.setVisibility(View.VISIBLE);
						viewHolder1.all_reply_tx1.setText("全部" + gpostNum1 + "条回复");
						if (comments1.size() >= 2) {
							viewHolder1.reply_ly1.setVisibility(View.VISIBLE);
							viewHolder1.reply_ly_two1.setVisibility(View.VISIBLE);

							Comment comment0 = comments1.get(0);
							String commentccreatedTime0 = comment0.getCcreatedTime();
							String ccontent0 = comment0.getCcontent();
							String cuserName0 = comment0.getCuserName();
							String creplyName0 = comment0.getCreplyName();
							String content = null;
							if (TextUtils.isEmpty(creplyName0)) {
								content = cuserName0 + ":" + ccontent0 + "  "+ commentccreatedTime0;
								SpannableString styledText = new SpannableString(content);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text0), 0,cuserName0.length() + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text1), cuserName0.length() + 1,content.length() - commentccreatedTime0.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text2),content.length() - commentccreatedTime0.length(),content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								viewHolder1.reply_tex1.setText(styledText,TextView.BufferType.SPANNABLE);
							} else {
								content = cuserName0 + "回复" + creplyName0 + ":"+ ccontent0 + "  " + commentccreatedTime0;
								String replyatx = creplyName0 + ":" + ccontent0+ "  " + commentccreatedTime0;
								String replyNameTx = ccontent0 + "" + "  "+ commentccreatedTime0;

								SpannableString styledText = new SpannableString(content);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text0), 0,cuserName0.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text1),cuserName0.length(),content.length() - replyatx.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text0),cuserName0.length() + 2,content.length() - replyNameTx.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text2),content.length() - commentccreatedTime0.length(),content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								viewHolder1.reply_tex1.setText(styledText,TextView.BufferType.SPANNABLE);
							}
							Comment comment1 = comments1.get(1);
							String commentccreatedTime1 = comment1.getCcreatedTime();
							String ccontent1 = comment1.getCcontent();
							String cuserName1 = comment1.getCuserName();
							String creplyName1 = comment1.getCreplyName();
							if (TextUtils.isEmpty(creplyName1)) {
								content = cuserName1 + ":" + ccontent1+ "  " + commentccreatedTime1;
								SpannableString styledText = new SpannableString(content);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text0), 0,cuserName1.length() + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text1), cuserName1.length() + 1,content.length() - commentccreatedTime1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text2),content.length() - commentccreatedTime1.length(),content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								viewHolder1.reply_tex_two1.setText(styledText,TextView.BufferType.SPANNABLE);
							} else {
								content = cuserName1 + "回复" + creplyName1 + ":"+ ccontent1 + "  " + commentccreatedTime1;
								String replyatx = creplyName1 + ":" + ccontent1+ "  " + commentccreatedTime1;
								String replyNameTx = ccontent1 + "" + "  "+ commentccreatedTime1;

								SpannableString styledText = new SpannableString(content);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text0), 0,cuserName1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text1),cuserName1.length(),content.length() - replyatx.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text0),cuserName1.length() + 2,content.length() - replyNameTx.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text2), content.length()- commentccreatedTime1.length(),content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								viewHolder1.reply_tex_two1.setText(styledText,TextView.BufferType.SPANNABLE);
							}

						} else {
							viewHolder1.reply_ly1.setVisibility(View.VISIBLE);
							viewHolder1.reply_ly_two1.setVisibility(View.GONE);

							Comment comment0 = comments1.get(0);
							String commentccreatedTime0 = comment0.getCcreatedTime();
							String ccontent0 = comment0.getCcontent();
							String cuserName0 = comment0.getCuserName();
							String creplyName0 = comment0.getCreplyName();

							if (TextUtils.isEmpty(creplyName0)) {
								String content = cuserName0 + ":" + ccontent0+ "  " + commentccreatedTime0;
								SpannableString styledText = new SpannableString(content);

								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text0), 0,cuserName0.length() + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text1), cuserName0.length() + 1,content.length() - commentccreatedTime0.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text2),content.length() - commentccreatedTime0.length(),content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								viewHolder1.reply_tex1.setText(styledText,TextView.BufferType.SPANNABLE);
							} else {
								String content = cuserName0 + "回复" + creplyName0 + ":"+ ccontent0 + "  " + commentccreatedTime0;
								String replyatx = creplyName0 + ":" + ccontent0+ "  " + commentccreatedTime0;
								String replyNameTx = ccontent0 + "" + "  "+ commentccreatedTime0;

								SpannableString styledText = new SpannableString(content);
								
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text0), 0,cuserName0.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text1),cuserName0.length(),content.length() - replyatx.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text0),cuserName0.length() + 2,content.length() - replyNameTx.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								styledText.setSpan(new TextAppearanceSpan(Class_Gambit_Particulars_Activity.this,R.style.style_text2),content.length() - commentccreatedTime0.length(),content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								viewHolder1.reply_tex1.setText(styledText,TextView.BufferType.SPANNABLE);
							}
						}
					}
				}

				// A tap clears the flags on all rows, marks only this row as loading, redraws,
				// then starts playback, so at most one row shows audio state.
				viewHolder1.voice_bj_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0; i < arrayList2.size(); i++) {
							arrayList2.get(i).setGaudioPlaying("0");
							arrayList2.get(i).setGaudioProgress("0");
						}
						gambit1.setGaudioProgress("1");
						adapter.notifyDataSetChanged();
						playMusic(gambit1, gaudioUrl1);
					}
				});

				break;
			}
			return convertView;
		}

	}

	/**
	 * Loads one page of the thread. isload_more is "0" for a first load or retry, "1" to append
	 * the next page and "2" for a refresh that rebuilds from page 1. params[0] is the thread id
	 * and params[1] the page.
	 */
	private class Gambit_Detai_AsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private String code = "";// 错误码
		private String isload_more;

		public Gambit_Detai_AsyncTask(String isload_more) {
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// This local flag hides the recording latch field; it becomes true only after a code
			// 1000 response with data has been parsed.
			boolean flag = false;
			// Progress 1 lets onProgressUpdate show or hide the loading view on the main thread.
			publishProgress(1);
			try {
				// Requests 10 replies per page and up to 3 preview comments per reply, with the
				// user's tokens and the isCenter value; this call runs on the worker thread.
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("https://api.school.example/Mobile/Index/getClassThreadDetailAction?threadId=" + params[0] + "&mid=" + String.valueOf(pu.getUid()) + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret() + "&preNum=10&p=" + params[1] + "&commentNum=3&deviceId=" + pu.getImeiNum() + "&isDecodeHtml=1&center=" + isCenter);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",jsonStrDes);
					Log.v("tangcy", "获取话答详情信息:" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					// A refresh starts an empty list; other modes copy the current one, so the
					// list the adapter holds is not changed from this thread.
					if (isload_more.equals("2")) {
						arrayList = new ArrayList<Gambit>();
					} else {
						arrayList = new ArrayList<Gambit>(arrayList);
					}
					// Only code 1000 is parsed; 1001 and any other code leave the result false.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String string_data = jsonO.getString("data");

							JSONObject jsonObject = new JSONObject(string_data);// 主列表
							Gambit gambit = new Gambit();
							String id = jsonObject.getString("id");
							String title = jsonObject.getString("title");
							String hitNum = jsonObject.getString("hitNum");
							String postNum = jsonObject.getString("postNum");
							String className = jsonObject.getString("className");
							String classId = jsonObject.getString("classId");
							String createdTime = jsonObject.getString("createdTime");
							String userId = jsonObject.getString("userId");
							String userGender = jsonObject.getString("userGender");
							String userName = jsonObject.getString("userName");
							String userFace = jsonObject.getString("userFace");
							String audioId = jsonObject.getString("audioId");
							String audioDuration = jsonObject.getString("audioDuration");
							String audioUrl = jsonObject.getString("audioUrl");

							// 节点
							String content = jsonObject.getString("content");
							// "content" is a JSON array string of {type, content} parts. Each
							// becomes a map under the keys type_msg and content, the shape
							// ChildGridView reads; an empty array or empty string gives an empty
							// list.
							if (!TextUtils.isEmpty(content)) {
								JSONArray jsonArray_count_sup = new JSONArray(content);
								ArrayList<HashMap<String, String>> list_msg = new ArrayList<HashMap<String, String>>();
								if (jsonArray_count_sup.length() > 0) {
									for (int i = 0; i < jsonArray_count_sup.length(); i++) {
										final HashMap<String, String> hashMap = new HashMap<String, String>();
										JSONObject jsonObject_msg = jsonArray_count_sup.getJSONObject(i);
										String type_msg = jsonObject_msg.getString("type");
										String type_content = jsonObject_msg.getString("content");
										hashMap.put("type_msg", type_msg);
										hashMap.put("content", type_content);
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

							gambit.setGid(id);
							gambit.setGtitle(title);
							gambit.setGhitNum(hitNum);
							gambit.setGpostNum(postNum);
							gambit.setGclassName(className);
							gambit.setGclassId(classId);

							gambit.setGcreatedTime(createdTime);
							gambit.setGuserId(userId);
							gambit.setGuserGender(userGender);
							gambit.setGuserName(userName);
							gambit.setGuserFace(userFace);

							gambit.setGaudioId(audioId);
							gambit.setGaudioDuration(audioDuration);
							gambit.setGaudioUrl(audioUrl);
							gambit.setGaudioPlaying("0");
							gambit.setGaudioProgress("0");
							// An empty audioUrl makes a text entry ("0"), anything else a voice
							// entry ("1").
							if (TextUtils.isEmpty(audioUrl)) {
								gambit.setGtype("0");
							} else {
								gambit.setGtype("1");
							}

							// The head is added only for "0" and "2". For "1" the copied list
							// already starts with the head, so only the new replies are appended
							// after the earlier ones.
							if (isload_more.equals("2") || isload_more.equals("0")) {
								arrayList.add(gambit);
							}

							if (jsonObject.has("post")) {

								String post = jsonObject.getString("post");
								if (!TextUtils.isEmpty(post)) {
									JSONObject jsonPost = new JSONObject(post);
									// totalPages is optional; without it totalpage keeps its last
									// value.
									if (jsonPost.has("totalPages")) {
										totalpage = jsonPost.getInt("totalPages");
									}
									String postData = jsonPost.getString("data");
									JSONArray array = new JSONArray(postData);
									for (int i = 0; i < array.length(); i++) {
										Gambit postGambit = new Gambit();
										JSONObject jsonObject2 = array.getJSONObject(i);
										String post_id = jsonObject2.getString("id");
										String post_userId = jsonObject2.getString("userId");
										String post_threadId = jsonObject2.getString("threadId");
										String post_pathUrl = jsonObject2.getString("audioUrl");
										String post_duration = jsonObject2.getString("audioDuration");
										String post_ctime = jsonObject2.getString("createdTime");
										String post_username = jsonObject2.getString("userName");
										String post_userface = jsonObject2.getString("userFace");
										String post_userGender = jsonObject2.getString("userGender");
										String post_commentNum = jsonObject2.getString("commentNum");
										// Replies follow the same rule: empty audioUrl means a
										// text row.
										if (TextUtils.isEmpty(post_pathUrl)) {
											postGambit.setGtype("0");
										} else {
											postGambit.setGtype("1");
										}

										postGambit.setGpostId(post_id);// 回复话题返回回复时的id
										postGambit.setGid(post_threadId);// 话题id
										postGambit.setGpostUserId(post_userId);
										postGambit.setGaudioUrl(post_pathUrl);
										postGambit.setGaudioDuration(post_duration);
										postGambit.setGaudioPlaying("0");
										postGambit.setGaudioProgress("0");
										postGambit.setGcreatedTime(post_ctime);
										postGambit.setGuserName(post_username);
										postGambit.setGuserFace(post_userface);
										postGambit.setGuserGender(post_userGender);
										postGambit.setGpostCommentNum(post_commentNum);

										String post_content = jsonObject2.getString("content");

										if (!TextUtils.isEmpty(post_content)) {
											JSONArray jsonArray_post_count = new JSONArray(post_content);
											ArrayList<HashMap<String, String>> list_msg = new ArrayList<HashMap<String, String>>();
											if (jsonArray_post_count.length() > 0) {
												for (int j = 0; j < jsonArray_post_count.length(); j++) {
													final HashMap<String, String> hashMap = new HashMap<String, String>();
													JSONObject jsonObject_msg = jsonArray_post_count.getJSONObject(j);
													String definite_type = jsonObject_msg.getString("type");
													String definite_content = jsonObject_msg.getString("content");
													hashMap.put("type_msg", definite_type);
													hashMap.put("content", definite_content);
													list_msg.add(hashMap);
													postGambit.setList_msg(list_msg);
												}

											} else {
												postGambit.setList_msg(list_msg);
											}

										} else {
											ArrayList<HashMap<String, String>> list_msg = new ArrayList<HashMap<String, String>>();
											postGambit.setList_msg(list_msg);
										}

										// "comment" is optional; without it the reply's comments
										// are not set, and the adapter treats null and empty the
										// same way.
										if (jsonObject2.has("comment")) {
											String comment = jsonObject2.getString("comment");
											if (!TextUtils.isEmpty(comment)) {
												ArrayList<Comment> comments = new ArrayList<Comment>();
												JSONArray array_replay = new JSONArray(comment);
												for (int k = 0; k < array_replay.length(); k++) {
													Comment entityComment = new Comment();
													JSONObject jsonObject3 = array_replay.getJSONObject(k);
													String comment_id = jsonObject3.getString("id");
													String comment_userId = jsonObject3.getString("userId");
													String comment_ctime = jsonObject3.getString("createdTime");
													String comment_username = jsonObject3.getString("userName");
													String comment_replyname = jsonObject3.getString("replyName");
													String comment_content = jsonObject3.getString("content");

													entityComment.setCid(comment_id);
													entityComment.setCuserId(comment_userId);
													entityComment.setCcreatedTime(comment_ctime);
													entityComment.setCuserName(comment_username);

													entityComment.setCcontent(comment_content);
													entityComment.setCreplyName(comment_replyname);

													comments.add(entityComment);
												}
												postGambit.setComments(comments);
											}
										}
										// Replies are appended in server order after the head.
										arrayList.add(postGambit);
									}
								}
							}
							flag = true;
						}
					} else if (code.equals("1001")) {
						flag = false;
					}
				}
			} catch (Exception e) {
				// Any parse or network exception makes the result false.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				if (isload_more.equals("1") || isload_more.equals("2")) {
					jiazai_layout.setVisibility(View.GONE);
				} else {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				arrayList2 = arrayList;
				adapter.notifyDataSetChanged();
				if (isload_more.equals("1")) {
					my_listview.onLoadMoreComplete();
					adapter.notifyDataSetChanged();
				}
				if (isload_more.equals("2")) {
					// After a refresh the next load-more asks for page 2 again.
					page = 1;
					my_listview.onRefreshComplete();
					adapter.notifyDataSetChanged();
				}
				if (result) {
					my_listview.setVisibility(View.VISIBLE);
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// Appends every img src from every entry's parts to imgUrlList, in list order,
					// so the positions match the order addImagView searches.
					if (arrayList2.size() != 0) {
						for (int i = 0; i < arrayList2.size(); i++) {
							Gambit gambit = arrayList2.get(i);
							ArrayList<HashMap<String, String>> list_msg = gambit.getList_msg();
							for (int j = 0; j < list_msg.size(); j++) {
								final HashMap<String, String> hashMap = list_msg.get(j);
								if (hashMap.get("type_msg").equals("img")) {
									String content = hashMap.get("content");
									final String imageUrl = Jsoup.parse(content).getElementsByTag("img").attr("src");
									imgUrlList.add(imageUrl);
								}

							}

						}

						// The reply bar and load-more appear only when at least one entry loaded;
						// the listener is installed again after each successful load.
						gambit_post_layout.setVisibility(View.VISIBLE);
						my_listview.setVisibility(View.VISIBLE);
						my_listview.setCanLoadMore(true);
						my_listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								// With totalpage 3: at page 1 a load-more fetches page 2 with "1";
								// at page 3 it only marks the list as complete.
								if (totalpage > page) {
									page = page + 1;
									if (Constants.API_LEVEL_11) {
										new Gambit_Detai_AsyncTask("1").executeOnExecutor(Constants.exec,gambitId, String.valueOf(page));
									} else {
										new Gambit_Detai_AsyncTask("1").execute(gambitId, String.valueOf(page));
									}
								} else {
									my_listview.onLoadMoreComplete_full();
								}
							}
						});
					} else {
						my_listview.setCanLoadMore(false);
						my_listview.setVisibility(View.GONE);
					}
				} else {
					// A failed load hides the list and shows the network settings and retry views.
					my_listview.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * Cached child views of a voice row (gambit_info_1), stored as the row's tag.
	 */
	public class ViewHolder1 {

		ImageView user_head_img1, iuser_name_sex1, comment_bt1, voice_img;
		TextView user_name1, user_time1, gambit_title_text1, all_reply_tx1,
				video_time_text;
		LinearLayout reply_ly1, reply_ly_two1, reply_ly_zong1;
		TextView reply_tex1, reply_tex_two1;
		View fenge_view, fenge_view2;
		RelativeLayout voice_bj_layout;
		ProgressBar voice_progress_header;
	}

	/**
	 * Cached child views of a text row (gambit_info_0); ListView_toolbar holds the row's message
	 * parts.
	 */
	public class ViewHolder {
		TextView user_name0, user_time, gambit_title_text0;
		ImageView user_head_img0, iuser_name_sex0, comment_bt;
		LinearLayout reply_ly, reply_ly_two, reply_ly_zong, content_ly;
		TextView reply_tex, reply_tex_two, all_reply_tx;
		MyListView ListView_toolbar;
		View fenge_view, fenge_view2;
	}

	/**
	 * Lays out one entry's message parts as rows of text or images, inflating each row new instead
	 * of recycling it.
	 */
	class ChildGridView extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, String>> list;

		/**
		 * Message images use a square placeholder and no rounding, unlike the avatar options.
		 */
		DisplayImageOptions optionsAdapter = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_question_clalss)
				.showImageForEmptyUri(R.drawable.default_question_clalss)
				.showImageOnFail(R.drawable.default_question_clalss)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader imageLoaderAdapter = ImageLoader.getInstance();

		ChildGridView(Context context, ArrayList<HashMap<String, String>> list) {
			this.context = context;
			this.list = list;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored; every call inflates a new row and fills it through
			// addTextView or addImagView.
			View view = LayoutInflater.from(context).inflate(R.layout.gambit_gridview_item, null);
			LinearLayout grid_ly = (LinearLayout) view.findViewById(R.id.grid_ly);
			HashMap<String, String> hashMap = list.get(position);
			String type_msg = hashMap.get("type_msg");
			// A part whose type is neither "text" nor "img" gives an empty row.
			if (type_msg.equals("text")) {
				String content = hashMap.get("content");
				addTextView(grid_ly, content);
			} else if (type_msg.equals("img")) {
				String content = hashMap.get("content");
				addImagView(grid_ly, content, imageLoaderAdapter, optionsAdapter);
			}
			return view;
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
	}

	/**
	 * On a shrink message (arg1 not 1) closes the voice panel and resets its icon and flag.
	 */
	class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RESIZE:
				if (msg.arg1 != 1) {
					voice_ly.setVisibility(View.GONE);
					voice_post_button.setBackgroundResource(R.drawable.gambit_voice);
					post_voice = false;
				}
				break;
			}
		}
	}

	/**
	 * Picker grid: one thumbnail per bitmap in Bimp.bmp plus a trailing add cell, refilled by
	 * loading_img from the paths in Bimp.drr.
	 */
	class ImageBucketAdapter extends BaseAdapter {
		public void update_img() {
			loading_img();
		}

		public int getCount() {
			// One extra cell for "add": 2 images give 3 cells.
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ResourceAsColor")
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(Class_Gambit_Particulars_Activity.this).inflate(R.layout.item_grid_img, null);
			}
			ImageView item_grida_image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			ImageView dele_img = (ImageView) convertView.findViewById(R.id.dele_img);
			// The add cell shows the add icon and hides the delete badge.
			if (position == Bimp.bmp.size()) {
				dele_img.setVisibility(View.GONE);
				item_grida_image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
			} else {
				dele_img.setVisibility(View.VISIBLE);
				item_grida_image.setImageBitmap(Bimp.bmp.get(position));
			}
			// Deleting removes the same index from bmp and drr and lowers max, so loading_img does
			// not decode an already handled path again.
			dele_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bimp.bmp.remove(position);
					Bimp.drr.remove(position);
					Bimp.max -= 1;
					// 刷新图片列表
					adapter2.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		/**
		 * Created on the main thread, so the refresh messages from loading_img's worker are
		 * handled on the UI thread.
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
		 * A worker thread walks Bimp.drr from index Bimp.max to the end. Each non-empty path is
		 * resized, added to bmp, saved as a JPEG under its bare name and recorded in
		 * thumbnail_drr, with a refresh after each image and one at the end; with 3 paths and max
		 * 1 it handles indices 1 and 2 and ends at max 3.
		 */
		public void loading_img() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {// 加载尚未处理的图片
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								String path = Bimp.drr.get(Bimp.max);
								// max moves forward before decoding, so a path that throws or is
								// empty is skipped rather than retried.
								Bimp.max += 1;
								if (!TextUtils.isEmpty(path)) {// 跳过为空的路径
									Bitmap bm = Bimp.revitionImageSize(path);// 加载图片
									Bimp.bmp.add(bm);// 加入bitmap
									String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
									SdcardUtils.saveBitmap(bm, "" + newStr);// 图片本地缓存
									Bimp.thumbnail_drr.add(Constants.POST_PHOTO + newStr + ".JPEG");// 拼接图片url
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
	 * Full-screen bottom popup with camera, gallery and cancel buttons; it shows itself from the
	 * constructor.
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {

			super(mContext);
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// A non-null background lets outside touches and the back key dismiss the popup on
			// older platform versions.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);

			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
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

	/**
	 * Opens the camera into a new millisecond-named file under POST_ORIGINAL_PHOTO with request 0,
	 * after checking that some activity can handle the intent.
	 */
	public void photo() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(Constants.POST_ORIGINAL_PHOTO);
			if (!dir.exists()) dir.mkdirs();
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
			imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0); 
			boolean intentAvailable = pu.isIntentAvailable(Class_Gambit_Particulars_Activity.this, openCameraIntent);
			if (intentAvailable) {
				startActivityForResult(openCameraIntent, 0);
			} else {
				Toast.makeText(getApplicationContext(), "检测您的android相机出现问题。", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(Class_Gambit_Particulars_Activity.this, "没有检测到SdCard卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the gallery picker for any image with request 1.
	 */
	private void startActionPickCrop() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(Class_Gambit_Particulars_Activity.this, "没有检测到SdCard卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Crops the given image into a new millisecond-named JPEG file and remembers its path in the
	 * path field for request 3.
	 */
	public void startPhotoCrop(Uri uri) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(Constants.POST_ORIGINAL_PHOTO);
			if (!dir.exists()) dir.mkdirs();
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			File file = new File(dir,String.valueOf(System.currentTimeMillis()) + ".jpg");
			path = file.getPath();
			Uri imageUri = Uri.fromFile(file);
			intent.putExtra("crop", "true");
			intent.putExtra("scale", true);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, 3);
		} else {
			Toast.makeText(Class_Gambit_Particulars_Activity.this, "没有检测到SdCard卡",Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Crop output path; onActivityResult case 3 adds it to Bimp.drr only if the file exists.
	 */
	private String path = "";

	/**
	 * Request 0 (camera) and 1 (gallery) go on to cropping, 2 (local viewer) redraws the grid, and
	 * 3 (crop) stores the cropped image and decodes it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			startPhotoCrop(imageUri);
			break;
		case 1:
			if (data != null) {
				Uri selectedImage = data.getData();
				startPhotoCrop(selectedImage);
			}
			break;
		case 2:
			// 从查看大图界面回传
			adapter2.notifyDataSetChanged();
			break;
		case 3:
			// The cropped path is kept only while fewer than 8 paths are stored, the path is set
			// and the file exists; update_img then decodes whatever is new.
			if (Bimp.drr.size() < 8 && !TextUtils.isEmpty(path)) {
				File file = new File(path);
				if (file.exists()) {
					Bimp.drr.add(path);
				}
			}
			adapter2.update_img();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page statistics from the StatService library, paired with the call in onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Frees the player and the dialog, recycles any bitmaps in bitmaps and resets the static Bimp
	 * lists, which outlive this activity, so the next screen starts with an empty picker.
	 */
	@Override
	protected void onDestroy() {
		mMediaPlayer.release();// 释放资源
		if (voice_dialog != null && voice_dialog.isShowing()) {
			voice_dialog.dismiss();
		}
		
		if (bitmaps.size() > 0) {
			for (int i = 0; i < bitmaps.size(); i++) {
				Bitmap bitmap = bitmaps.get(i);
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}

		Bimp.max = 0;
		Bimp.drr.clear();// 保存本地的列表
		Bimp.bmp.clear();
		super.onDestroy();
	}

	// 录音：
	Handler handler_time = new Handler() {
		// Each OVERTIME message measures whole seconds since its start time. Past 60 it marks the
		// timeout, shows the hint and stops the recorder; otherwise it re-sends itself with no
		// delay, so the check runs again as soon as the main queue reaches it.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == OVERTIME) {
				Bundle b = msg.getData();
				String downtime = b.getString("downtime");
				// 时间间隔
				Long time_long = Long.parseLong(downtime);
				// 录音时间，单位：秒
				int duration = (int) ((System.currentTimeMillis() - time_long) / 1000);
				if ((int) (duration) > 60) {
					isovertime = true;
					// 显示时间
					voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
					voice_rcd_hint_text.setText("录音超过60秒，已停止录音");
					// 停止录音
					stop();
					handler_time.removeMessages(OVERTIME);
				} else {
					// 没有超过
					Message message = new Message();
					Bundle b1 = new Bundle(); // 存放数据
					// Re-sends startVoiceT, which holds the same value as the received downtime
					// during one recording.
					b1.putString("downtime", String.valueOf(startVoiceT));
					message.setData(b1);
					message.what = OVERTIME;
					handler_time.sendMessage(message);
				}
			}
		}
	};
}
