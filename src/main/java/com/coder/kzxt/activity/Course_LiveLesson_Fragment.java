/*
 * Shows the live lessons of one course as a pull-to-refresh list inside a video playing screen. In
 * onCreate the course id and public-course flag are read from the arguments, and a receiver is
 * registered for the join-study broadcast. A background task does the loading. It starts from
 * onCreateView, from a pull-down, from the retry button, from refreshView when the user is logged
 * in, and from that broadcast. The task fetches the list, decodes it and parses it into string
 * maps, then swaps the shared dataList on the UI thread and shows the loading, empty, failure or
 * list state. The adapter draws each map by its about-to-begin flag or live status and opens the
 * player or the login screen on tap, depending on login, course membership and view range.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be a VideoViewPlayingActivity, because onAttach casts it; any other host
 * throws ClassCastException when the fragment attaches.
 */
public class Course_LiveLesson_Fragment extends BaseFragment{

	/**
	 * Set to true in onPostExecute whenever the fragment is still attached, whether or not the
	 * load succeeded.
	 */
	private boolean isPrepared;
	// 标志位，标志已经初始化完成
	private boolean mHasLoadedOnce;
	/**
	 * The inflated root is cached so that later onCreateView calls reuse the same view tree and
	 * the views found in it.
	 */
	private View v;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private CourseLiveLesson_Adapter courseLiveLesson;
	private LinearLayout jiazai_layout, no_info_layout, load_fail_layout;
	private Button load_fail_button;
	private ImageView no_info_img;
	private TextView no_info_text;
	/**
	 * Starts empty, so getCount is 0 before the first load. onPostExecute replaces it with the
	 * task's own list rather than changing it in place.
	 */
	private List<Map<String, String>> dataList;
	private VideoViewPlayingActivity mActivity;
	/**
	 * Taken from the host activity in onAttach.
	 */
	private Handler handler;
	private JoinStudyReceiver receiver;
	private PublicUtils pu;
	/**
	 * treeid is sent as courseId and iscenter as publicCourse. iscenter stays "" when the argument
	 * is missing.
	 */
	private String treeid, iscenter = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UILApplication.getInstance().addActivity(getActivity());
		pu = new PublicUtils(getActivity());
		dataList = new ArrayList<Map<String, String>>();
		Bundle arg = getArguments();
		// With no arguments treeid becomes ""; with arguments that lack the key, Bundle.getString
		// returns null, and the URL then contains the text "null".
		treeid = arg != null ? arg.getString("treeid") : "";
		if (arg != null && arg.getString("publicCourse") != null) {
			iscenter = arg.getString("publicCourse");
		}
		// Registered on the host activity here and unregistered in onDestroy, so every join-study
		// broadcast in between reloads the list.
		receiver = new JoinStudyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.JOIN_STUDY_SUCCEED");
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated and the child views are looked up only on the first call; later
		// calls skip this block.
		if (v == null) {
			v = inflater.inflate(R.layout.course_livelesson_fragment, container,
					false);
			pullListView = (PullToRefreshListView) v.findViewById(R.id.pullListView);
			jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
			load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
			load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
			RelativeLayout network_set_layout = (RelativeLayout)v.findViewById(R.id.network_set_layout);
			// The network settings row in the shared layout is never shown by this fragment.
			network_set_layout.setVisibility(View.GONE);
			no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);// 无数据提示时背景布局
			no_info_img = (ImageView) v.findViewById(R.id.no_info_img);
			no_info_img.setImageResource(R.drawable.no_info_videolesson);
			no_info_text = (TextView) v.findViewById(R.id.no_info_text);
			listView = pullListView.getRefreshableView();
			listView.setDivider(null);

		}
		// A cached root may still be attached to the previous container. Removing it first avoids
		// the IllegalStateException the framework throws when it adds a view that already has a
		// parent.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		// Listeners are set again and a fresh load starts on every onCreateView, including when
		// the cached view is reused.
		InitListener();
		new CourseParticularsAsyncTask().executeOnExecutor(Constants.exec,treeid);
		return v;
	}

	private void InitListener() {
		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The failure layout is hidden before retrying, so the loading layout shown by
				// onProgressUpdate is visible.
				load_fail_layout.setVisibility(View.GONE);
				new CourseParticularsAsyncTask().executeOnExecutor(Constants.exec,treeid);
			}
		});
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down reloads page 1 in full; onPostExecute calls
						// onPullDownRefreshComplete to end the refresh indicator.
						new CourseParticularsAsyncTask().executeOnExecutor(Constants.exec,
								treeid);
					}

					// Pull-up does nothing, because one request already asks for up to 100
					// lessons.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});
	}

	/**
	 * Left empty; loading is started from onCreateView and the listeners instead.
	 */
	@Override
	protected void lazyLoad() {
		
	}
	/**
	 * Reloads only when pu.getIsLogin() is non-empty; a logged-out user keeps the current list.
	 */
	public void refreshView(){
		if (!TextUtils.isEmpty(pu.getIsLogin())) {
			new CourseParticularsAsyncTask().executeOnExecutor(Constants.exec,treeid);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (VideoViewPlayingActivity) activity;
		handler = mActivity.getHandler();
	}

	public String getTreeid() {
		return treeid;
	}

	/**
	 * The URL is built inside doInBackground from this field, so a change affects every task that
	 * has not yet started running.
	 */
	public void setTreeid(String treeid) {
		this.treeid = treeid;
	}

	@Override
	public void onPause() {
		// StatService page tracking is paired here with the onResume call below.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Balances the registerReceiver in onCreate on the same activity.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Each run collects into its own resultData, so overlapping runs never share a list; whichever
	 * finishes last sets dataList.
	 */
	private class CourseParticularsAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private List<Map<String, String>> resultData = new ArrayList<Map<String, String>>();
		int price = 0;
		String isJoinStudy = "";
		String buyStatus = "";

		@Override
		protected Boolean doInBackground(String... params) {
			// Stays false when the response is empty, which leads to the failure layout.
			boolean flag = false;
			// This runs onProgressUpdate on the UI thread, which shows the loading layout before
			// the network call.
			publishProgress(1);
			try {
				// The request carries the user id, OAuth token and secret, page 1 with 100 per
				// page, the public-course flag, the course id and the device id, joined without
				// URL encoding.
				String jsonUrl = "http://service.example/Mobile/"
						+ "Index/getCourseLiveListAction?&mid="
						+ pu.getUid()
						+ "&oauth_token="
						+ pu.getOauth_token()
						+ "&oauth_token_secret="
						+ pu.getOauth_token_secret()
						+ "&page=1&pageNum=100" + "&publicCourse=" + iscenter + "&courseId="
						+ treeid+ "&deviceId="
						+ pu.getImeiNum();
				CCM_File_down_up cf = new CCM_File_down_up();
				// A blocking read, allowed here because doInBackground runs off the UI thread.
				String jsonStrDes = cf.read_Json_NoThread(jsonUrl);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response is passed through Decrypt_Utils.decode before it is parsed as
					// JSON.
					String jsonStr = Decrypt_Utils.decode(
							"YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Only code "1000" counts as success. Any other code, or a missing data key,
					// shows the failure layout.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONArray jsonArray = new JSONArray(jsonDec);
							// 对结果进行解析
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								// The server's "id" is stored under the key "liveLessonId", which
								// the adapter and the intents read.
								String liveLessonId = jsonObject.getString("id");
								String liveTitle = jsonObject.getString("liveTitle");
								String courseId = jsonObject.getString("courseId");
								String publicCourse = jsonObject.getString("publicCourse");
								String createUid = jsonObject.getString("createUid");
								String liveUrl = jsonObject.getString("liveUrl");
								String viewRange = jsonObject.getString("viewRange");
								String liveStatus = jsonObject.getString("liveStatus");
								String aboutBegin = jsonObject.getString("aboutBegin");
								String readyStartTime = jsonObject.getString("readyStartTime");
								String readyEndTime = jsonObject.getString("readyEndTime");
								String chatRoomStatus = jsonObject.getString("chatRoomStatus");
								hashMap.put("liveLessonId", liveLessonId);
								hashMap.put("liveTitle", liveTitle);
								hashMap.put("courseId", courseId);
								hashMap.put("publicCourse", publicCourse);
								hashMap.put("createUid", createUid);
								hashMap.put("liveUrl", liveUrl);
								hashMap.put("viewRange", viewRange);
								hashMap.put("liveStatus", liveStatus);
								hashMap.put("aboutBegin", aboutBegin);
								hashMap.put("readyStartTime", readyStartTime);
								hashMap.put("readyEndTime", readyEndTime);
								hashMap.put("chatRoomStatus", chatRoomStatus);
								resultData.add(hashMap);
							}
							// Success includes an empty array; onPostExecute then shows the
							// no-lessons message rather than the failure layout.
							flag = true;
						} else {
							flag = false;
						}
					} else {
						flag = false;
					}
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
			// The task publishes only the value 1.
			switch (values[0]) {
			case 1:// 加载数据
				jiazai_layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// getActivity() is null when the fragment was detached during the fetch; no views are
			// touched then.
			if (getActivity() != null) {
				// dataList is replaced even when the load failed, but the list view is hidden in
				// that case.
				dataList = resultData;
				jiazai_layout.setVisibility(View.GONE);
				pullListView.onPullDownRefreshComplete();
				isPrepared = true;
				// A new adapter is made on each finish, but it is set on the list only when there
				// are rows.
				courseLiveLesson = new CourseLiveLesson_Adapter();
				if (result) {
					load_fail_layout.setVisibility(View.GONE);
					no_info_layout.setVisibility(View.GONE);
					// Zero rows: the empty-state layout with its message is shown and the list is
					// hidden.
					if (dataList.size() == 0) {// 没有数据
						no_info_layout.setVisibility(View.VISIBLE);// 如果没有数据显示无数据提示信息
						pullListView.setVisibility(View.GONE);
						no_info_text.setText("暂时没有直播课程");
					} else {
						load_fail_layout.setVisibility(View.GONE);
						no_info_layout.setVisibility(View.GONE);
						pullListView.setVisibility(View.VISIBLE);
						listView.setAdapter(courseLiveLesson);
					}
					// Set only on a successful response, including an empty one.
					mHasLoadedOnce = true;
				} else {
					// Failure: only the retry layout is shown; its button starts a new load.
					load_fail_layout.setVisibility(View.VISIBLE);
					no_info_layout.setVisibility(View.GONE);
					pullListView.setVisibility(View.GONE);
				}

			}
		}
	}

	/**
	 * Reads the fragment's dataList on every call, so it always draws whichever list was assigned
	 * last.
	 */
	private class CourseLiveLesson_Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as its id; rows have no stable ids.
			return position;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are not re-inflated and views are looked up on each call. Every view
			// state that a branch below changes must therefore be reset on each call, or a
			// recycled row keeps the previous row's look.
			if (convertView == null)
				convertView = LayoutInflater.from(
						getActivity().getApplicationContext()).inflate(
						R.layout.item_livelessondetails, null);
			// 初始化布局资源
			final TextView liveLessonDetails_timeLayout_day = (TextView) convertView
					.findViewById(R.id.liveLessonDetails_timeLayout_day);
			final TextView liveLessonDetails_timeLayout_year = (TextView) convertView
					.findViewById(R.id.liveLessonDetails_timeLayout_year);
			final ImageView liveLessonDetails_typeImg = (ImageView) convertView
					.findViewById(R.id.liveLessonDetails_typeImg);
			final TextView liveLessonDetails_title = (TextView) convertView
					.findViewById(R.id.liveLessonDetails_title);
			final TextView liveLessonDetails_time = (TextView) convertView
					.findViewById(R.id.liveLessonDetails_time);
			final ImageView liveLessonDetails_img = (ImageView) convertView
					.findViewById(R.id.liveLessonDetails_img);
			final TextView liveLessonDetails_videoType = (TextView) convertView
					.findViewById(R.id.liveLessonDetails_videoType);
			final TextView viewRangeText = (TextView) convertView
					.findViewById(R.id.viewRange);
			final Map<String, String> liveLessonMap = dataList.get(position);

			final String liveLessonId = liveLessonMap.get("liveLessonId");
			final String liveTitle = liveLessonMap.get("liveTitle");
			final String courseId = liveLessonMap.get("courseId");
			final String liveUrl = liveLessonMap.get("liveUrl");
			final String publicCourse = liveLessonMap.get("publicCourse");
			final String createUid = liveLessonMap.get("createUid");
			final String viewRange = liveLessonMap.get("viewRange");
			final String chatRoomStatus = liveLessonMap.get("chatRoomStatus");
			String liveStatus = liveLessonMap.get("liveStatus");
			String aboutBegin = liveLessonMap.get("aboutBegin");
			String readyStartTime = liveLessonMap.get("readyStartTime");
			String readyEndTime = liveLessonMap.get("readyEndTime");

			// 设置课程名称
			if (!TextUtils.isEmpty(liveTitle)) {
				liveLessonDetails_title.setText(liveTitle.toString().trim());
			}
			// 设置课程的时间和日期
			if (!TextUtils.isEmpty(readyStartTime)
					&& !TextUtils.isEmpty(readyEndTime)) {
				// Both times must be present. Each is trimmed and parsed with Long.valueOf, so "
				// 42 " becomes 42L, and non-numeric text throws NumberFormatException.
				liveLessonDetails_timeLayout_day.setText(DateUtil
						.getDateMouthOrDay(Long.valueOf(readyStartTime.trim())));
				liveLessonDetails_timeLayout_year.setText(DateUtil
						.getDateYear(Long.valueOf(readyStartTime.trim())));
				liveLessonDetails_time.setText(DateUtil
						.getDateTime(Long.valueOf(readyStartTime.trim()))
						+ "—"
						+ DateUtil.getDateTime(Long.valueOf(readyEndTime.trim())));
			}

			// Defaults are reset before the branches: grey date text, the not-live icon, the
			// status dot hidden and no click listener. Only the about-to-begin branch and the live
			// branch set them again.
			liveLessonDetails_timeLayout_day.setTextColor(getResources()
					.getColor(R.color.hui7_new));
			liveLessonDetails_timeLayout_year.setTextColor(getResources()
					.getColor(R.color.hui7_new));
			liveLessonDetails_typeImg.setImageResource(R.drawable.livelesson_no);
			liveLessonDetails_img.setVisibility(View.GONE);
			// 复用的条目不保留上一条的点击事件
			convertView.setOnClickListener(null);

			// 查看权限为1 显示
			if (viewRange.equals("1")) {
				// viewRange "1" shows this tag, and the same value lets users who have not joined
				// the course open the lesson below.
				viewRangeText.setVisibility(View.VISIBLE);
			} else {
				viewRangeText.setVisibility(View.GONE);
			}
			//aboutBegin 是否即将开始
			if (!TextUtils.isEmpty(liveStatus)
					&& !TextUtils.isEmpty(aboutBegin)) {
				// aboutBegin "1" takes priority over liveStatus: such a row shows "about to start"
				// in blue whatever its status is. Both fields must be non-empty, or the status
				// views are hidden.
				if (TextUtils.equals(aboutBegin, "1")) {
					//即将开始状态
					liveLessonDetails_img.setVisibility(View.VISIBLE);
					liveLessonDetails_videoType.setVisibility(View.VISIBLE);
					// The dot's background must be a GradientDrawable, or this cast throws
					// ClassCastException.
					GradientDrawable myGrad = (GradientDrawable) liveLessonDetails_img
							.getBackground();
					myGrad.setColor(getResources().getColor(
							R.color.lan_new));
					liveLessonDetails_videoType.setTextColor(getResources()
							.getColor(R.color.lan_new));
					liveLessonDetails_videoType.setText("即将开始");
					
					// Logged in: course members (getIsJoinCourse non-empty and not "0"), or anyone
					// when viewRange is "1", open the player with isLive false; everyone else gets
					// a toast. Logged out: the login screen opens with the same lesson extras.
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(pu.getIsLogin())) {
								if (!TextUtils.isEmpty(pu.getIsJoinCourse()) && !pu.getIsJoinCourse().equals("0")) {
									Intent intent = new Intent(getActivity(),
											VideoLiveLessonPlayingActivity.class);
									intent.putExtra("liveLessonId", liveLessonId);
									intent.putExtra("createUid", createUid);
									intent.putExtra("publicCourse", publicCourse);
									intent.putExtra("courseId", courseId);
									intent.putExtra("isLive", false);// 即将开始的直播课程
									intent.putExtra("chatRoomStatus",
											chatRoomStatus);
									startActivity(intent);
								} else if (!TextUtils.isEmpty(viewRange) && TextUtils.equals(viewRange, "1")) {
									Intent intent = new Intent(getActivity(),
											VideoLiveLessonPlayingActivity.class);
									intent.putExtra("liveLessonId", liveLessonId);
									intent.putExtra("createUid", createUid);
									intent.putExtra("publicCourse", publicCourse);
									intent.putExtra("courseId", courseId);
									intent.putExtra("isLive", false);// 即将开始的直播课程
									intent.putExtra("chatRoomStatus",
											chatRoomStatus);
									startActivity(intent);
								} else {
									Toast.makeText(getActivity(), "该课程只对加入本课程的成员开放", Toast.LENGTH_SHORT).show();
								}
								
							} else {
								Intent intent = new Intent(mActivity,
										LoginActivity.class);
								intent.putExtra("from", "mainLiveLessonActivity");
								intent.putExtra("liveLessonId", liveLessonId);
								intent.putExtra("createUid", createUid);
								intent.putExtra("publicCourse", publicCourse);
								intent.putExtra("courseId", courseId);
								intent.putExtra("isLive", false);// 即将开始的直播课程
								intent.putExtra("isCourse", true);
								intent.putExtra("viewRange", viewRange);
								intent.putExtra("chatRoomStatus",
										chatRoomStatus);
								// Started for a result with request code 1.
								startActivityForResult(intent,1);
							}
						}
					});
				} else {
					//直播状态显示
					liveLessonDetails_videoType.setVisibility(View.VISIBLE);
					// Not about to begin: the row is styled by the numeric liveStatus. Non-numeric
					// text makes Integer.valueOf throw, and values outside 0 to 4 match no case
					// and leave the text as it was.
					GradientDrawable myGrad = (GradientDrawable) liveLessonDetails_img
							.getBackground();
					liveLessonDetails_videoType.setTextColor(getResources()
							.getColor(R.color.textcolor));
					// Example: liveStatus "1" gives a red dot, blue date, the live icon and a
					// click listener. Statuses 0, 2, 3 and 4 only set grey text and stay
					// unclickable, because the listener was cleared above.
					switch (Integer.valueOf(liveStatus.trim())) {
					case 0:
						liveLessonDetails_videoType.setTextColor(getResources()
								.getColor(R.color.hei_a1));
						liveLessonDetails_videoType.setText("未开始");
						break;
					case 1:
						liveLessonDetails_img.setVisibility(View.VISIBLE);
						myGrad.setColor(getResources().getColor(
								R.color.hong_new));
						liveLessonDetails_videoType.setTextColor(getResources()
								.getColor(R.color.hong_new));
						liveLessonDetails_timeLayout_day.setTextColor(getResources()
								.getColor(R.color.font_blue));
						liveLessonDetails_timeLayout_year.setTextColor(getResources()
								.getColor(R.color.font_blue));
						liveLessonDetails_typeImg.setImageResource(R.drawable.livelesson_ing);
						liveLessonDetails_videoType.setText("正在直播");
						// Same access rules as the about-to-begin tap, but isLive is true and
						// liveUrl is passed. The viewRange branch and the login intent also pass
						// liveTitle, and the login intent adds FLAG_ACTIVITY_CLEAR_TOP.
						convertView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(pu.getIsLogin())) {
									if (!TextUtils.isEmpty(pu.getIsJoinCourse()) && !pu.getIsJoinCourse().equals("0")) {
										Intent intent = new Intent(getActivity(),
												VideoLiveLessonPlayingActivity.class);
										intent.putExtra("liveLessonId", liveLessonId);
										intent.putExtra("createUid", createUid);
										intent.putExtra("publicCourse", publicCourse);
										intent.putExtra("courseId", courseId);
										intent.putExtra("isLive", true);
										intent.putExtra("liveUrl", liveUrl);
										intent.putExtra("chatRoomStatus",
												chatRoomStatus);
										startActivity(intent);
									} else if (!TextUtils.isEmpty(viewRange) && TextUtils.equals(viewRange, "1")){
										Intent intent = new Intent(getActivity(),
												VideoLiveLessonPlayingActivity.class);
										intent.putExtra("liveLessonId", liveLessonId);
										intent.putExtra("createUid", createUid);
										intent.putExtra("publicCourse", publicCourse);
										intent.putExtra("courseId", courseId);
										intent.putExtra("isLive", true);
										intent.putExtra("liveUrl", liveUrl);
										intent.putExtra("liveTitle", liveTitle);
										intent.putExtra("chatRoomStatus",
												chatRoomStatus);
										startActivity(intent);
									} else {
										Toast.makeText(getActivity(), "该课程只对加入本课程的成员开放", Toast.LENGTH_SHORT).show();
									}
								} else {
									Intent intent = new Intent(mActivity,
											LoginActivity.class);
									intent.putExtra("from", "mainLiveLessonActivity");
									intent.putExtra("liveLessonId", liveLessonId);
									intent.putExtra("createUid", createUid);
									intent.putExtra("publicCourse", publicCourse);
									intent.putExtra("courseId", courseId);
									intent.putExtra("isLive", true);
									intent.putExtra("isCourse", true);
									intent.putExtra("liveUrl", liveUrl);
									intent.putExtra("liveTitle", liveTitle);
									intent.putExtra("viewRange", viewRange);
									intent.putExtra("chatRoomStatus",
											chatRoomStatus);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivityForResult(intent,1);
								}
							}
						});
						break;
					case 2:
						liveLessonDetails_videoType.setTextColor(getResources()
								.getColor(R.color.hei_a1));
						liveLessonDetails_videoType.setText("已结束");
						break;
					case 3:
						liveLessonDetails_videoType.setTextColor(getResources()
								.getColor(R.color.hei_a1));
						liveLessonDetails_videoType.setText("已关闭");
						break;
					case 4:
						liveLessonDetails_videoType.setTextColor(getResources()
								.getColor(R.color.hei_a1));
						liveLessonDetails_videoType.setText("临时关闭");
						break;
					}
				}
			} else {
				// With no status or no aboutBegin flag, the row shows neither the dot nor a status
				// label.
				liveLessonDetails_img.setVisibility(View.GONE);
				liveLessonDetails_videoType.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Reloads the list when the join-study broadcast arrives, so the rows reflect the user's new
	 * membership.
	 */
	private class JoinStudyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registered in onCreate holds only this action; the check keeps other
			// actions from triggering a reload.
			if (intent.getAction().equals("android.intent.action.JOIN_STUDY_SUCCEED")) {
					new CourseParticularsAsyncTask().executeOnExecutor(
							Constants.exec, treeid);
			}
		}

	}
}
