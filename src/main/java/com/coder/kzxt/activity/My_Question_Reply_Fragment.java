/*
 * Shows a paged list of the current user's answered questions, fetched from the server, decrypted,
 * parsed into QuestionMsg entries and drawn by MyQuestionReplyAdapter. onCreateView inflates the
 * view once and calls lazyLoad, which starts My_Question_Reply_Task in mode "0". Pull-to-refresh
 * runs the task in mode "2", the retry button in mode "0", and load-more in mode "1" with the next
 * page number. The task fills arrayList off the UI thread, and onPostExecute points arrayList_all,
 * which the adapter reads, at that list. The fragment owns one MediaPlayer shared by all rows. The
 * audioPlaying flag on each QuestionMsg tells getView which row shows the animated playing icon.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.QuestionMsg;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class My_Question_Reply_Fragment extends BaseFragment {
	private LinearLayout jiazai_layout, no_info_layout;
	/**
	 * Last page number requested. The retry button and a successful refresh set it to 1, and
	 * load-more raises it only while it is below totalpage.
	 */
	private int page = 1;
	private RelativeLayout network_set_layout;
	private CustomListView my_listview;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;

	private PublicUtils pu;
	/**
	 * The list the adapter renders. It is only reassigned on the UI thread, in onPostExecute.
	 */
	private ArrayList<QuestionMsg> arrayList_all;
	/**
	 * The task's working list. The background thread replaces it with a new list before adding to
	 * it, so the list the adapter is reading is not modified while parsing runs.
	 */
	private ArrayList<QuestionMsg> arrayList;
	private MyQuestionReplyAdapter adapter;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private AnimationDrawable animationDrawable;
	/**
	 * Total page count from the response's totalPages field. The load-more listener compares it
	 * against page.
	 */
	private int totalpage;
	/**
	 * Value of the publicCourse argument, "0" when absent. It is sent with every list request and
	 * forwarded to the detail screen.
	 */
	private String isCenter = "0";
	/**
	 * Single player for every row's audio. Starting a new clip stops the old one, and onDestroy
	 * releases it.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();

	/**
	 * Root view cached across onCreateView calls, so the lists, adapter and loaded data survive
	 * when the view is recreated.
	 */
	private View v;
	/**
	 * Set as soon as lazyLoad starts the first task. Later lazyLoad calls then return at once,
	 * even while that task is still running.
	 */
	private boolean isPrepared;
	/**
	 * Set only after a successful load.
	 */
	private boolean mHasLoadedOnce;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		UILApplication.getInstance().addActivity(getActivity());
		// Avatar display options: the default avatar is shown while loading, for an empty URI and
		// on failure. A RoundedBitmapDisplayer with radius 100 rounds the avatar. RGB_565 uses 2
		// bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_me_myimg)
				.showImageForEmptyUri(R.drawable.default_me_myimg)
				.showImageOnFail(R.drawable.default_me_myimg)
				.displayer(new RoundedBitmapDisplayer(100)).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();

		// 接收传递过来的参数
		Bundle bundle = getArguments();
		// getArguments returns null when the fragment was created without a bundle, and then
		// isCenter stays "0".
		if (bundle != null) {
			isCenter = bundle.getString("publicCourse", "0");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// v is null only on the first call. The listeners below are attached on every call,
		// because the cached view may be shown again.
		if (v == null) {
			v = inflater.inflate(R.layout.my_question_reply_list, container,
					false);
			arrayList_all = new ArrayList<QuestionMsg>();
			arrayList = new ArrayList<QuestionMsg>();

			jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
			load_fail_layout = (LinearLayout) v
					.findViewById(R.id.load_fail_layout);
			network_set_layout = (RelativeLayout) v
					.findViewById(R.id.network_set_layout);
			no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);

			load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
			my_listview = (CustomListView) v.findViewById(R.id.my_listview);
			adapter = new MyQuestionReplyAdapter();
			my_listview.setAdapter(adapter);

			// Views and the adapter exist at this point. lazyLoad still decides, from its own
			// flags, whether to fetch.
			lazyLoad();
		}

		my_listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Stops audio before reloading, because the reload replaces the QuestionMsg
				// objects whose flags drive the playing icon.
				stopMusic();
				if(Constants.API_LEVEL_11){
					// executeOnExecutor exists only from API 11, so older devices fall back to
					// execute. Mode "2" reloads page 1 and keeps the full-screen loading layout
					// hidden.
					new My_Question_Reply_Task("2").executeOnExecutor(Constants.exec,new String[]{String.valueOf(1)});	
				}else{
					new My_Question_Reply_Task("2").execute(new String[]{String.valueOf(1)});	
				}
			}

		});
		
		my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// List positions are offset by one from arrayList_all. Tapping position 1
						// opens arrayList_all index 0.
						QuestionMsg questionMsg = arrayList_all.get(arg2 - 1);
						String id = questionMsg.getId();
						String courseId = questionMsg.getCourseId();
						String ctime = questionMsg.getCtime();
						String ans_count = questionMsg.getPostNum();
						// Stops playback and clears every playing flag, so no row still shows the
						// animation when the user comes back from the detail screen.
						stopMusic();
						for (int i = 0; i < arrayList_all.size(); i++) {
							arrayList_all.get(i).setAudioPlaying("0");
						}
						adapter.notifyDataSetChanged();
						Intent intent = new Intent(getActivity(),
								Question_Detai_Activity.class);
						intent.putExtra("id", id);
						intent.putExtra("courseId", courseId);
						intent.putExtra("ctime", ctime);
						intent.putExtra("ans_count", ans_count);
						intent.putExtra("publicCourse", isCenter);
						startActivity(intent);
					}
				});

		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constants.API_LEVEL_11) {
					// API 11 and later open the general settings screen. Earlier versions open the
					// wireless settings screen.
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides both error layouts and restarts from page 1 in mode "0", so the
				// full-screen loading layout appears while fetching.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				page = 1;
				if(Constants.API_LEVEL_11){
					new My_Question_Reply_Task("0").executeOnExecutor(Constants.exec,new String[]{String.valueOf(1)});	
				}else{
					new My_Question_Reply_Task("0").execute(new String[]{String.valueOf(1)});	
				}
			}
		});

		// A view can have only one parent. The cached view is detached from its previous container
		// first; returning it still attached would make the new container throw
		// IllegalStateException.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	@Override
	protected void lazyLoad() {
		// Returns when a load has already started, when the fragment is not visible, or when data
		// has already loaded. isPrepared is set right after the task starts, which blocks a second
		// start before the first task finishes.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		} else {
			if(Constants.API_LEVEL_11){
				new My_Question_Reply_Task("0").executeOnExecutor(Constants.exec,new String[]{String.valueOf(1)});	
			}else{
				new My_Question_Reply_Task("0").execute(new String[]{String.valueOf(1)});	
			}
			isPrepared = true;
		}
	}

	/**
	 * Only stops the player. It does not reset the icon, the animation or the playing flags;
	 * callers handle those.
	 */
	private void stopMusic() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

	/**
	 * Plays the audio at the URL in name for one row. The player is stopped, then reset, because
	 * setDataSource needs an idle player. The URL is then prepared asynchronously, and the
	 * listeners update that row's icon and spinner. Any exception from setDataSource or
	 * prepareAsync is caught and printed.
	 */
	private void playMusic(final QuestionMsg questionMsg,
			final ImageView video_img, final String name,
			final ProgressBar progresssbar) {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepareAsync();
			mMediaPlayer
					.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {
						}
					});

			// 准备完成后开始播放
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Once prepared, the spinner is hidden and the icon is switched to the
					// play_voice animation, which is started.
					progresssbar.setVisibility(View.GONE);
					mMediaPlayer.start();
					video_img.setImageResource(R.drawable.play_voice);
					// The shared animationDrawable field always holds the drawable of the row most
					// recently started, stopped or failed.
					animationDrawable = (AnimationDrawable) video_img
							.getDrawable();
					animationDrawable.start();
				}
			});

			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							// When playback ends, the player is stopped and the static icon
							// restored. The flag is cleared so a later getView draws the row as
							// idle.
							stopMusic();
							animationDrawable = (AnimationDrawable) video_img
									.getDrawable();
							animationDrawable.stop();
							video_img.setImageResource(R.drawable.play_voice_false); // 播放完成后显示默认的图标
							questionMsg.setAudioPlaying("0");
							adapter.notifyDataSetChanged();
						}
					});

			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// On error the spinner, the flag and the icon are reset and a toast is shown.
					// Returning false tells MediaPlayer the error was not handled, so it then also
					// calls the completion listener.
					progresssbar.setVisibility(View.GONE);
					questionMsg.setAudioPlaying("0");
					adapter.notifyDataSetChanged();
					animationDrawable = (AnimationDrawable) video_img
							.getDrawable();
					animationDrawable.stop();
					video_img.setImageResource(R.drawable.play_voice_false); // 播放失败后显示默认的图标
					Toast.makeText(getActivity(), "播放音频失败，网络不好或音频已经不存在。",
							Toast.LENGTH_LONG).show();
					return false;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// The player cannot be used after release. It is released only here, when the fragment
		// itself is destroyed.
		mMediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Reports this fragment's pause and resume to the mobstat statistics library.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Fetches one page of answers. isload_more selects the mode: "0" for the first load or a
	 * retry, "1" for load-more, "2" for pull-to-refresh. params[0] is the page number as a string.
	 */
	private class My_Question_Reply_Task extends
			AsyncTask<String, Integer, Boolean> {
		private String isload_more;

		public My_Question_Reply_Task(String isload_more) {
			super();
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Publishing from the background thread makes onProgressUpdate run on the UI thread
			// before the network call, which lets it show or hide the loading layout.
			publishProgress(1);
			try {
				CCM_File_down_up file_downup = new CCM_File_down_up();

				// The request carries the user's id, OAuth tokens, device IMEI and isCenter, with
				// the page number taken from params[0].
				String jsonStrDes = file_downup
						.read_Json_NoThread("https://app.example/Mobile/Index/myAnswerAction?mid="
								+ pu.getUid() + "&oauth_token="
								+ pu.getOauth_token() + "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&preNum=10&p="
								+ params[0] + "&deviceId="+ pu.getImeiNum() 
								+"&publicCourse=" + isCenter);

				// An empty response skips parsing and leaves flag false, so onPostExecute shows
				// the failure layouts.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is decrypted before it is parsed as JSON.
					String jsonStr = Decrypt_Utils.decode(
							"YOUR_KEY", jsonStrDes);

					Log.v("tangcy", "获取我的回答信息:" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Load-more copies the current list, so the new page is appended after earlier
					// pages. The other modes start empty, so the result replaces the list.
					if (isload_more.equals("1")) {
						arrayList = new ArrayList<QuestionMsg>(arrayList);
					} else {
						arrayList = new ArrayList<QuestionMsg>();
					}
					// totalPages is read before the code check. A missing field throws, and the
					// whole task then reports failure.
					totalpage = jsonO.getInt("totalPages");

					// Items are added only for code "1000". Any other code still ends with flag
					// true. Mode "0" or "2" then shows the no-info layout, and mode "1" keeps the
					// previous pages. Example: a refresh answered with another code yields an
					// empty list.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONArray array = new JSONArray(jsonDec);
							// Each array entry becomes one QuestionMsg. getString throws on any
							// missing key, which aborts the whole page through the catch below.
							for (int i = 0; i < array.length(); i++) {
								QuestionMsg qMsg = new QuestionMsg();
								ArrayList<String> list = new ArrayList<String>();
								JSONObject jsonObject = array.getJSONObject(i);
								String id = jsonObject.getString("threadId");
								String courseId = jsonObject
										.getString("courseId");
								String title = jsonObject.getString("title");
								jsonObject.getString("score");
								String ctime = jsonObject.getString("ctime");
								String postNum = jsonObject
										.getString("postNum");
								String hitNum = jsonObject.getString("hitNum");
								String treename = jsonObject
										.getString("treename");
								jsonObject.getString("treetitle");
								String username = jsonObject
										.getString("username");
								String userface = jsonObject
										.getString("userface");
								String userGender = jsonObject
										.getString("gender");
								String audioUrl = jsonObject
										.getString("audioUrl");
								String audioDuration = jsonObject
										.getString("audioDuration");
								qMsg.setId(id);
								qMsg.setCourseId(courseId);
								qMsg.setTitle(title);
								qMsg.setCtime(ctime);
								qMsg.setPostNum(postNum);
								qMsg.setHitnum(hitNum);
								qMsg.setTreename(treename);
								qMsg.setUserface(userface);
								qMsg.setUsergender(userGender);
								qMsg.setUsername(username);
								qMsg.setAudioUrl(audioUrl);
								qMsg.setAudioDuration(audioDuration);
								// Every new entry starts as not playing.
								qMsg.setAudioPlaying("0");

								// img holds a JSON array of HTML snippets. Each snippet is parsed
								// with Jsoup, and attr("src") on the img elements gives the first
								// src found, or an empty string. Each snippet therefore adds
								// exactly one entry to the list.
								if (jsonObject.has("img")) {
									String img = jsonObject.getString("img");
									if (!TextUtils.isEmpty(img)) {
										JSONArray imgArray = new JSONArray(img);
										for (int j = 0; j < imgArray.length(); j++) {
											Document document = Jsoup
													.parse((String) imgArray
															.get(j));
											Elements imgElements = document
													.getElementsByTag("img");

											String imageUrl = imgElements
													.attr("src");
											list.add(imageUrl);
										}
									}
								}
								qMsg.setImgsList(list);
								arrayList.add(qMsg);
							}
						}
					}
					// Success means a non-empty response that parsed without throwing, whatever
					// the response code was.
					flag = true;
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
			if ((values[0] == 1)) {
				// The full-screen loading layout is shown only for mode "0". Refresh and load-more
				// rely on the list's own header and footer indicators.
				if (!isload_more.equals("1") && !isload_more.equals("2")) {
					jiazai_layout.setVisibility(View.VISIBLE);
				} else {
					jiazai_layout.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// getActivity returns null once the fragment is detached. In that case no view is
			// touched.
			if (getActivity() != null) {
				jiazai_layout.setVisibility(View.GONE);
				my_listview.onRefreshComplete();
				// The adapter is switched to the task's list before the result is checked.
				arrayList_all = arrayList;
				adapter.notifyDataSetChanged();

				if (result) {
					// Finishes the list's footer or header state for the mode that ran. A refresh
					// reloaded page 1, so page goes back to 1.
					if (isload_more.equals("1")) {
						my_listview.onLoadMoreComplete();
						adapter.notifyDataSetChanged();
					}
					if (isload_more.equals("2")) {
						page = 1;
						my_listview.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// An empty result hides the list, shows the no-info layout and turns off
					// load-more.
					if (arrayList_all.size() == 0) {
						my_listview.setVisibility(View.GONE);
						no_info_layout.setVisibility(View.VISIBLE);
						my_listview.setCanLoadMore(false);
					} else {
						my_listview.setVisibility(View.VISIBLE);
						no_info_layout.setVisibility(View.GONE);
						my_listview.setCanLoadMore(true);
						// The load-more listener is set again after each successful load. Example:
						// with totalpage 3, page 1 becomes 2 and page 2 is requested. Once page
						// reaches 3, the list is told there is nothing more.
						my_listview
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									@Override
									public void onLoadMore() {
										if (totalpage > page) {
											page = page + 1;
											if(Constants.API_LEVEL_11){
												new My_Question_Reply_Task("1").executeOnExecutor(Constants.exec,new String[]{String.valueOf(page)});	
											}else{
												new My_Question_Reply_Task("1").execute(new String[]{String.valueOf(page)});	
											}
										} else {
											my_listview
													.onLoadMoreComplete_full();
										}

									}
								});
					}
					// Marks data as loaded so lazyLoad will not fetch again.
					mHasLoadedOnce = true;
				} else {
					// On failure the list is hidden, and both the network-settings and retry
					// layouts are shown.
					my_listview.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
					my_listview.setCanLoadMore(false);
				}
			}
		}
	}

	/**
	 * Reads arrayList_all on every call, so it always renders whatever list the outer field
	 * currently points at.
	 */
	class MyQuestionReplyAdapter extends BaseAdapter {
		/**
		 * Options for question images: a square placeholder and no rounding, unlike the avatar
		 * options.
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

		MyQuestionReplyAdapter() {
		}

		@Override
		public int getCount() {
			return arrayList_all.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList_all.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled. Each branch below therefore sets the visibility of every media
			// container it uses or hides, because a reused row still holds the previous item's
			// state.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.my_question_list_item, null);
			}
			TextView my_question_content_text = (TextView) convertView
					.findViewById(R.id.my_question_content_text);
			TextView question_time = (TextView) convertView
					.findViewById(R.id.question_time);
			TextView question_number_text = (TextView) convertView
					.findViewById(R.id.question_number_text);
			TextView hit_number_text = (TextView) convertView
					.findViewById(R.id.hit_number_text);
			TextView user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			ImageView user_head_img = (ImageView) convertView
					.findViewById(R.id.user_head_img);
			final RelativeLayout voice_ly = (RelativeLayout) convertView
					.findViewById(R.id.voice_ly);
			final RelativeLayout video_question_bj_layout = (RelativeLayout) convertView
					.findViewById(R.id.video_question_bj_layout);
			final ImageView video_question_img = (ImageView) convertView
					.findViewById(R.id.video_question_img);
			final TextView video_time_text = (TextView) convertView
					.findViewById(R.id.video_time_text);
			final ProgressBar voice_progress_header = (ProgressBar) convertView
					.findViewById(R.id.voice_progress_header);

			final LinearLayout pic_ly = (LinearLayout) convertView
					.findViewById(R.id.pic_ly);
			final LinearLayout pic_ly2 = (LinearLayout) convertView
					.findViewById(R.id.pic_ly2);
			final LinearLayout pic_ly3 = (LinearLayout) convertView
					.findViewById(R.id.pic_ly3);
			final ImageView img1_max = (ImageView) convertView
					.findViewById(R.id.img1_max);
			final ImageView img1 = (ImageView) convertView
					.findViewById(R.id.img1);
			final ImageView img2 = (ImageView) convertView
					.findViewById(R.id.img2);
			final ImageView img3 = (ImageView) convertView
					.findViewById(R.id.img3);
			final ImageView img4 = (ImageView) convertView
					.findViewById(R.id.img4);
			final ImageView img5 = (ImageView) convertView
					.findViewById(R.id.img5);
			final ImageView img6 = (ImageView) convertView
					.findViewById(R.id.img6);
			final ImageView img7 = (ImageView) convertView
					.findViewById(R.id.img7);
			final ImageView img8 = (ImageView) convertView
					.findViewById(R.id.img8);
			final ImageView img9 = (ImageView) convertView
					.findViewById(R.id.img9);

			ImageView iuser_name_sex = (ImageView) convertView
					.findViewById(R.id.iuser_name_sex);

			final QuestionMsg questionMsg = arrayList_all.get(position);
			questionMsg.getId();
			String title = questionMsg.getTitle();
			final String ctime = questionMsg.getCtime();
			String postNum = questionMsg.getPostNum();
			String hitnum = questionMsg.getHitnum();
			questionMsg.getTreename();
			String username = questionMsg.getUsername();
			String userface = questionMsg.getUserface();
			String userGender = questionMsg.getUsergender();
			final String audioUrl = questionMsg.getAudioUrl();
			final String audioDuration = questionMsg.getAudioDuration();
			final String audioPlaying = questionMsg.getAudioPlaying();
			final ArrayList<String> imgsList = questionMsg.getImgsList();

			// Any gender value other than "male" gets the female icon.
			if (userGender.equals("male")) {
				iuser_name_sex.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.user_male));
			} else {
				iuser_name_sex.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.user_female));
			}

			my_question_content_text.setText(title);
			question_time.setText(DateUtil.getDistanceTime(ctime));

			// Audio takes priority: when audioUrl is non-empty, the picture rows are hidden even
			// if the answer has images.
			if (!TextUtils.isEmpty(audioUrl)) {
				voice_ly.setVisibility(View.VISIBLE);
				pic_ly.setVisibility(View.GONE);
				pic_ly2.setVisibility(View.GONE);
				pic_ly3.setVisibility(View.GONE);
				ViewGroup.LayoutParams layoutParams = video_question_bj_layout
						.getLayoutParams();
				// The bubble width grows with the duration in seconds. Up to 10 uses
				// woying_80_dip, 11 to 30 uses woying_120_dip, 31 to 50 uses woying_140_dip, and
				// 51 to 60 uses woying_150_dip. Example: 25 gives woying_120_dip. Above 60 no
				// branch matches, so the width keeps its current value.
				if (Integer.parseInt(audioDuration) <= 10) {
					layoutParams.width = (int) getResources().getDimension(
							R.dimen.woying_80_dip);
					layoutParams.height = (int) getResources().getDimension(
							R.dimen.woying_30_dip);
				} else if (Integer.parseInt(audioDuration) > 10
						&& Integer.parseInt(audioDuration) <= 30) {
					layoutParams.width = (int) getResources().getDimension(
							R.dimen.woying_120_dip);
					layoutParams.height = (int) getResources().getDimension(
							R.dimen.woying_30_dip);
				} else if (Integer.parseInt(audioDuration) > 30
						&& Integer.parseInt(audioDuration) <= 50) {
					layoutParams.width = (int) getResources().getDimension(
							R.dimen.woying_140_dip);
					layoutParams.height = (int) getResources().getDimension(
							R.dimen.woying_30_dip);
				} else if (Integer.parseInt(audioDuration) > 50
						&& Integer.parseInt(audioDuration) <= 60) {
					layoutParams.width = (int) getResources().getDimension(
							R.dimen.woying_150_dip);
					layoutParams.height = (int) getResources().getDimension(
							R.dimen.woying_30_dip);
				}
				video_question_bj_layout.setLayoutParams(layoutParams);

				// Example: a duration of 25 displays as 25".
				video_time_text.setText(audioDuration + "\"");
				// "0" shows the static icon and hides the spinner. Any other value starts the
				// animation and shows the spinner.
				if (audioPlaying.equals("0")) {
					AnimationDrawable animationDrawable = (AnimationDrawable) video_question_img
							.getDrawable();
					animationDrawable.stop();
					video_question_img.setImageResource(R.drawable.play_voice_false);
					voice_progress_header.setVisibility(View.GONE);
				} else {
					AnimationDrawable animationDrawable = (AnimationDrawable) video_question_img
							.getDrawable();
					animationDrawable.start();
					video_question_img.setImageResource(R.drawable.play_voice);
					voice_progress_header.setVisibility(View.VISIBLE);
				}
				video_question_bj_layout.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Clears every row's flag and marks only this one. playMusic stops
								// any clip already playing, and notifyDataSetChanged redraws the
								// other rows as idle.
								voice_progress_header.setVisibility(View.VISIBLE);
								Log.v("tangcy", "播放音频地址：" + audioUrl);

								for (int i = 0; i < arrayList_all.size(); i++) {
									arrayList_all.get(i).setAudioPlaying("0");
								}
								questionMsg.setAudioPlaying("1");
								playMusic(questionMsg, video_question_img,
										audioUrl, voice_progress_header);
								notifyDataSetChanged();
							}
						});

			} else if (imgsList.size() != 0) {
				voice_ly.setVisibility(View.GONE);

				// Up to three images use the first row, and a single image uses the large img1_max
				// view instead. Four to six fill two rows, seven to nine three rows. Example: five
				// images show pic_ly and pic_ly2 with img1 to img5 and hide img6.
				if (imgsList.size() <= 3) {
					pic_ly.setVisibility(View.VISIBLE);
					pic_ly2.setVisibility(View.GONE);
					pic_ly3.setVisibility(View.GONE);
					if (imgsList.size() == 1) {
						img1_max.setVisibility(View.VISIBLE);
						imageLoaderAdapter.displayImage(imgsList.get(0),
								img1_max, optionsAdapter);
						img1.setVisibility(View.GONE);
						img2.setVisibility(View.GONE);
						img3.setVisibility(View.GONE);
					} else if (imgsList.size() == 2) {
						img1.setVisibility(View.VISIBLE);
						img2.setVisibility(View.VISIBLE);
						imageLoaderAdapter.displayImage(imgsList.get(0), img1,
								optionsAdapter);
						imageLoaderAdapter.displayImage(imgsList.get(1), img2,
								optionsAdapter);
						img3.setVisibility(View.GONE);
						img1_max.setVisibility(View.GONE);
					} else if (imgsList.size() == 3) {
						img1.setVisibility(View.VISIBLE);
						img2.setVisibility(View.VISIBLE);
						img3.setVisibility(View.VISIBLE);
						img1_max.setVisibility(View.GONE);
						imageLoaderAdapter.displayImage(imgsList.get(0), img1,
								optionsAdapter);
						imageLoaderAdapter.displayImage(imgsList.get(1), img2,
								optionsAdapter);
						imageLoaderAdapter.displayImage(imgsList.get(2), img3,
								optionsAdapter);
					}
				} else if (imgsList.size() > 3 && imgsList.size() <= 6) {
					pic_ly.setVisibility(View.VISIBLE);
					pic_ly2.setVisibility(View.VISIBLE);
					pic_ly3.setVisibility(View.GONE);
					img1.setVisibility(View.VISIBLE);
					img2.setVisibility(View.VISIBLE);
					img3.setVisibility(View.VISIBLE);
					img1_max.setVisibility(View.GONE);
					imageLoaderAdapter.displayImage(imgsList.get(0), img1,
							optionsAdapter);
					imageLoaderAdapter.displayImage(imgsList.get(1), img2,
							optionsAdapter);
					imageLoaderAdapter.displayImage(imgsList.get(2), img3,
							optionsAdapter);
					if (imgsList.size() == 4) {
						img4.setVisibility(View.VISIBLE);
						img5.setVisibility(View.GONE);
						img6.setVisibility(View.GONE);

						imageLoaderAdapter.displayImage(imgsList.get(3), img4,
								optionsAdapter);
					} else if (imgsList.size() == 5) {
						img4.setVisibility(View.VISIBLE);
						img5.setVisibility(View.VISIBLE);
						img6.setVisibility(View.GONE);

						imageLoaderAdapter.displayImage(imgsList.get(3), img4,
								optionsAdapter);
						imageLoaderAdapter.displayImage(imgsList.get(4), img5,
								optionsAdapter);
					} else if (imgsList.size() == 6) {
						img4.setVisibility(View.VISIBLE);
						img5.setVisibility(View.VISIBLE);
						img6.setVisibility(View.VISIBLE);
						imageLoaderAdapter.displayImage(imgsList.get(3), img4,
								optionsAdapter);
						imageLoaderAdapter.displayImage(imgsList.get(4), img5,
								optionsAdapter);
						imageLoaderAdapter.displayImage(imgsList.get(5), img6,
								optionsAdapter);
					}
				} else {
					pic_ly.setVisibility(View.VISIBLE);
					pic_ly2.setVisibility(View.VISIBLE);
					pic_ly3.setVisibility(View.VISIBLE);
					img1.setVisibility(View.VISIBLE);
					img2.setVisibility(View.VISIBLE);
					img3.setVisibility(View.VISIBLE);
					img4.setVisibility(View.VISIBLE);
					img5.setVisibility(View.VISIBLE);
					img6.setVisibility(View.VISIBLE);
					img1_max.setVisibility(View.GONE);
					imageLoaderAdapter.displayImage(imgsList.get(0), img1,
							optionsAdapter);
					imageLoaderAdapter.displayImage(imgsList.get(1), img2,
							optionsAdapter);
					imageLoaderAdapter.displayImage(imgsList.get(2), img3,
							optionsAdapter);
					imageLoaderAdapter.displayImage(imgsList.get(3), img4,
							optionsAdapter);
					imageLoaderAdapter.displayImage(imgsList.get(4), img5,
							optionsAdapter);
					imageLoaderAdapter.displayImage(imgsList.get(5), img6,
							optionsAdapter);

					if (imgsList.size() == 7) {
						img7.setVisibility(View.VISIBLE);
						img8.setVisibility(View.GONE);
						img9.setVisibility(View.GONE);
						imageLoaderAdapter.displayImage(imgsList.get(6), img7,
								optionsAdapter);
					} else if (imgsList.size() == 8) {
						img7.setVisibility(View.VISIBLE);
						img8.setVisibility(View.VISIBLE);
						img9.setVisibility(View.GONE);
						imageLoaderAdapter.displayImage(imgsList.get(6), img7,
								optionsAdapter);
						imageLoaderAdapter.displayImage(imgsList.get(7), img8,
								optionsAdapter);
					} else if (imgsList.size() == 9) {
						img7.setVisibility(View.VISIBLE);
						img8.setVisibility(View.VISIBLE);
						img9.setVisibility(View.VISIBLE);
						imageLoaderAdapter.displayImage(imgsList.get(6), img7,
								optionsAdapter);
						imageLoaderAdapter.displayImage(imgsList.get(7), img8,
								optionsAdapter);
						imageLoaderAdapter.displayImage(imgsList.get(8), img9,
								optionsAdapter);
					}
				}

				// All nine views get a listener, each opening Show_Image_Activity with the URL at
				// its own index. For lists of up to nine, the views without an entry are hidden
				// directly or through their row, so they receive no clicks.
				img1_max.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								Show_Image_Activity.class);
						intent.putExtra("imgurl", imgsList.get(0));
						startActivity(intent);
					}
				});
				img1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								Show_Image_Activity.class);
						intent.putExtra("imgurl", imgsList.get(0));
						startActivity(intent);
					}
				});
				img2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								Show_Image_Activity.class);
						intent.putExtra("imgurl", imgsList.get(1));
						startActivity(intent);
					}
				});
				img3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								Show_Image_Activity.class);
						intent.putExtra("imgurl", imgsList.get(2));
						startActivity(intent);
					}
				});
				img4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								Show_Image_Activity.class);
						intent.putExtra("imgurl", imgsList.get(3));
						startActivity(intent);
					}
				});
				img5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								Show_Image_Activity.class);
						intent.putExtra("imgurl", imgsList.get(4));
						startActivity(intent);
					}
				});
				img6.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								Show_Image_Activity.class);
						intent.putExtra("imgurl", imgsList.get(5));
						startActivity(intent);
					}
				});
				img7.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								Show_Image_Activity.class);
						intent.putExtra("imgurl", imgsList.get(6));
						startActivity(intent);
					}
				});
				img8.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								Show_Image_Activity.class);
						intent.putExtra("imgurl", imgsList.get(7));
						startActivity(intent);
					}
				});
				img9.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								Show_Image_Activity.class);
						intent.putExtra("imgurl", imgsList.get(8));
						startActivity(intent);
					}
				});

			} else {
				// Plain text answers hide both the audio bubble and all three picture rows.
				voice_ly.setVisibility(View.GONE);
				pic_ly.setVisibility(View.GONE);
				pic_ly2.setVisibility(View.GONE);
				pic_ly3.setVisibility(View.GONE);
			}

			question_number_text.setText(postNum);
			hit_number_text.setText(hitnum);
			// The avatar uses the outer rounded options, not optionsAdapter.
			imageLoader.displayImage(userface, user_head_img, options);
			user_name.setText(username);

			return convertView;
		}
	}

}
