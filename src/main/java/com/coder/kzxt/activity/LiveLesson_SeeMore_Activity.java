/*
 * Shows a pull-to-refresh list of live lessons fetched from the server, switching loading,
 * failure, network-settings and empty-state layouts around it. Each load runs LiveLesson_AsyncTask
 * on Constants.exec. Its background step fetches, decrypts and parses the JSON into a list of
 * string maps, and onPostExecute swaps that list into dataList and notifies the adapter. The
 * adapter reads dataList directly, so that field is the state the task and the list share. Rows
 * show a title, a time range and a status, and upcoming or live rows open the player, or the login
 * screen when there is no login.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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

public class LiveLesson_SeeMore_Activity extends Activity{
	private ImageView back_title_button;
	private TextView title;
	
	private PullToRefreshListView pullListView;
	private LinearLayout jiazai_layout;
	private RelativeLayout network_set_layout;//网络
	private LinearLayout load_fail_layout;//服务器
	private Button load_fail_button;
	
	private LinearLayout no_info_layout;//无记录
	private ImageView no_info_img;
	private TextView no_info_text;
	private ListView listView;
	private PublicUtils pu;
	/**
	 * Rows shown by the adapter; every load that finishes while the activity is not finishing
	 * replaces this reference with its own new list, so reloads replace the rows rather than
	 * append to them.
	 */
	private List<Map<String, String>> dataList;
	private LiveLesson_Adapter adapter;
	
	
	// 分页
	private int page = 1;
	private int totalpage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pull_refresh_list);
		UILApplication.getInstance().addActivity(this);
		initView();
		listView.setDivider(null);
		// Must exist before startAsyncTask, because doInBackground reads the uid, tokens and
		// device id from pu.
		pu=new PublicUtils(this);
		// Must be non-null before the adapter is attached, since getCount calls dataList.size().
		dataList=new ArrayList<Map<String,String>>();
		title.setText("直播课程");
		
		no_info_text.setText("暂无直播记录");
		
		initListener();
		startAsyncTask();
		// Creating the adapter after the task starts works because onPostExecute is delivered on
		// the main thread, which only happens after onCreate returns, so adapter is set by then.
		adapter=new LiveLesson_Adapter();
		listView.setAdapter(adapter);
	}
	private void initView(){
		back_title_button=(ImageView) this.findViewById(R.id.leftImage);
		title=(TextView) this.findViewById(R.id.title);
		
		pullListView=(PullToRefreshListView) findViewById(R.id.pullListView);
		jiazai_layout=(LinearLayout) findViewById(R.id.jiazai_layout);
		network_set_layout=(RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_layout=(LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button=(Button) findViewById(R.id.load_fail_button);
		
		no_info_layout=(LinearLayout) findViewById(R.id.no_info_layout);
		no_info_img=(ImageView) findViewById(R.id.no_info_img);
		no_info_img.setImageResource(R.drawable.no_info_videolesson);
		no_info_text=(TextView) findViewById(R.id.no_info_text);
		// The inner ListView of the pull wrapper; setDivider, setAdapter and the visibility
		// changes act on it, so initView must run before them.
		listView=pullListView.getRefreshableView();
		
	}
	public void startAsyncTask() {
		// The first load passes refresh=true so the full-screen loading layout is shown while it
		// runs.
		LiveLesson_AsyncTask asyncTask = new LiveLesson_AsyncTask(true);
		asyncTask.executeOnExecutor(Constants.exec, new String[] {});
	}
	
	private void initListener() {
		back_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the failure layout and shows the list again before retrying;
				// network_set_layout stays visible until a successful result hides it.
				setNetFailGone();
				LiveLesson_AsyncTask asyncTask = new LiveLesson_AsyncTask(true);
				asyncTask.executeOnExecutor(Constants.exec, new String[] {});
			}
		});
		
		
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 跳到系统网络设置界面
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		
		
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
			
	}
	/**
	 * 下拉刷新，重新加载数据
	 */
	public void refresh() {
		// Passes false so a pull-down does not cover the list with the loading layout;
		// onPostExecute closes the pull header through onPullDownRefreshComplete.
		LiveLesson_AsyncTask asyncTask = new LiveLesson_AsyncTask(false);
		asyncTask.executeOnExecutor(Constants.exec, new String[] {});
	}
	private void setNetFailGone() {
		jiazai_layout.setVisibility(View.GONE);
		pullListView.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
	}
	
	private void setNetFailVisible() {
		jiazai_layout.setVisibility(View.GONE);
		pullListView.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first back event finishes the activity and is consumed; repeated events from a
		// held key, and all other keys, go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	private class LiveLesson_AsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Holds the server's "msg" for a non-success code; it stays null for an empty body or an
		 * exception, which selects the generic network toast.
		 */
		private String msg;
		/**
		 * New for each task, so a reload never mixes rows from an earlier load.
		 */
		private List<Map<String, String>> resultData = new ArrayList<Map<String, String>>();
		private boolean refresh = true;
		private LiveLesson_AsyncTask(boolean refresh) {
			super();
			this.refresh = refresh;	
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Signals the start; onProgressUpdate runs on the UI thread and shows the loading
			// layout only when refresh is true.
			publishProgress(new Integer[] { 1 });
			try {
				// Always asks for page 1 with pageNum=100, so only that single page is loaded; the
				// user id, oauth token pair and device id from pu are sent in the query.
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("http://live.example/Mobile/Index/getAllLiveListAction?" + "&mid=" + pu.getUid() +
						"&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret() +
						"&page=1&pageNum=100" + "&deviceId=" + pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The body is decoded before JSON parsing; a failure in decoding or parsing
					// falls into the catch below and the load reports false.
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// "1000" is the only success code; any other code is a failure whose "msg" is
					// shown in a toast.
					if (code.equals("1000")) {
						// A success response without "data" still returns true with an empty list,
						// which shows the empty-state layout.
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONArray jsonArray = new JSONArray(jsonDec);
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								// getString throws when any of the eleven keys is absent, so one
								// incomplete item aborts the whole load through the catch. All
								// values are kept as strings, including the numeric ones that
								// getView parses later.
								String liveLessonId = jsonObject.getString("id");
								String liveTitle = jsonObject.getString("liveTitle");
								String courseId = jsonObject.getString("courseId");
								String publicCourse = jsonObject.getString("publicCourse");
								String createUid = jsonObject.getString("createUid");
								String liveUrl = jsonObject.getString("liveUrl");
								String liveStatus = jsonObject.getString("liveStatus");
								String aboutBegin = jsonObject.getString("aboutBegin");
								String readyStartTime = jsonObject.getString("readyStartTime");
								String readyEndTime = jsonObject.getString("readyEndTime");
								String chatRoomStatus = jsonObject.getString("chatRoomStatus");

								hashMap.put("liveLessonId", liveLessonId);
								hashMap.put("liveTitle", liveTitle);
								hashMap.put("courseId", courseId);
								hashMap.put("createUid", createUid);
								hashMap.put("liveUrl", liveUrl);
								hashMap.put("publicCourse", publicCourse);
								hashMap.put("liveStatus", liveStatus);
								hashMap.put("aboutBegin", aboutBegin);
								hashMap.put("readyStartTime", readyStartTime);
								hashMap.put("readyEndTime", readyEndTime);
								hashMap.put("chatRoomStatus", chatRoomStatus);
								resultData.add(hashMap);
							}
						}
						flag = true;
					} else {
						flag = false;
						msg = jsonO.optString("msg");
					}
				} else {
					// A null or empty body fails with msg unset, so the generic network message is
					// shown.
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
			// 表示开始，页面显示进度条
			if (values[0] == 1) {
				if (refresh) {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips every view update once the activity is finishing.
			if (!isFinishing()) {
				// The list is swapped before the result is checked; on failure it holds whatever
				// was parsed before the error, but listView is hidden below.
				dataList = resultData;
				jiazai_layout.setVisibility(View.GONE);
				// Closes the pull-down indicator on both refresh paths.
				pullListView.onPullDownRefreshComplete();
				adapter.notifyDataSetChanged();
				if (result) {
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// A successful load with zero rows shows the empty layout, whose text was set
					// in onCreate.
					if (dataList.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						no_info_layout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					
				} else {
					listView.setVisibility(View.GONE);
					// On failure both the network-settings layout and the server-failure layout
					// with its retry button are shown.
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
					// For example, a non-success code with a non-empty "msg" toasts that text,
					// while an empty body or an exception toasts the net_inAvailable string.
					if(TextUtils.isEmpty(msg)){
						Toast.makeText(LiveLesson_SeeMore_Activity.this, getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(LiveLesson_SeeMore_Activity.this, msg, Toast.LENGTH_SHORT).show();
					}
				
				}
			}
		}
	}
	
	
	private class LiveLesson_Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the field at call time, so after onPostExecute swaps the list and notifies,
			// the new rows are counted.
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id; the adapter does not declare stable ids.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when none is recycled; a reused row keeps its old state,
			// so each visible property is reset below.
			if (convertView == null) {
				convertView = LayoutInflater.from(LiveLesson_SeeMore_Activity.this).inflate(R.layout.item_livelessondetails, null);
			}
			// 复用的条目不保留上一条的点击事件
			convertView.setOnClickListener(null);

			RelativeLayout liveLessonDetails_timeLayout = (RelativeLayout) convertView.findViewById(R.id.liveLessonDetails_timeLayout);
			// The time layout is hidden on every row, although the time text is still filled in
			// below.
			liveLessonDetails_timeLayout.setVisibility(View.GONE);
			ImageView liveLessonDetails_typeImg = (ImageView) convertView.findViewById(R.id.liveLessonDetails_typeImg);
			TextView liveLessonDetails_title = (TextView) convertView.findViewById(R.id.liveLessonDetails_title);
			TextView liveLessonDetails_time = (TextView) convertView.findViewById(R.id.liveLessonDetails_time);

			ImageView liveLessonDetails_img = (ImageView) convertView.findViewById(R.id.liveLessonDetails_img);
			TextView liveLessonDetails_videoType = (TextView) convertView.findViewById(R.id.liveLessonDetails_videoType);

			Map<String, String> liveLessonMap = dataList.get(position);
			final  String liveLessonId = liveLessonMap.get("liveLessonId");
			final String liveTitle = liveLessonMap.get("liveTitle");
			final String courseId = liveLessonMap.get("courseId");
			final String liveUrl = liveLessonMap.get("liveUrl");
			final String publicCourse = liveLessonMap.get("publicCourse");
			final String createUid = liveLessonMap.get("createUid");
			final String liveStatus = liveLessonMap.get("liveStatus");
			final String aboutBegin = liveLessonMap.get("aboutBegin");
			String readyStartTime = liveLessonMap.get("readyStartTime");
			String readyEndTime = liveLessonMap.get("readyEndTime");
			final String chatRoomStatus = liveLessonMap.get("chatRoomStatus");

			if (!TextUtils.isEmpty(liveTitle)) {
				liveLessonDetails_title.setText(liveTitle.toString().trim());
			}
			if (!TextUtils.isEmpty(readyStartTime)&&!TextUtils.isEmpty(readyEndTime)) {
				// Both times must parse as long values, or Long.valueOf throws out of getView;
				// each is formatted by DateUtil.getDateTime and the two are joined with a dash.
				liveLessonDetails_time.setText(DateUtil.getDateTime(Long.valueOf(readyStartTime.trim()))+"—"+DateUtil.getDateTime(Long.valueOf(readyEndTime.trim())));
			}
			
			// Resets the type icon and the indicator so that a recycled live row does not keep its
			// live look.
			liveLessonDetails_typeImg.setImageResource(R.drawable.livelesson_no);
			liveLessonDetails_img.setVisibility(View.GONE);
			// Both fields must be non-empty; otherwise the else branch hides the indicator and the
			// status label and the row gets no click action.
			if(!TextUtils.isEmpty(liveStatus) && !TextUtils.isEmpty(aboutBegin)){
				// aboutBegin "1" comes before liveStatus. For example, liveStatus "1" with
				// aboutBegin "1" shows 即将开始 in blue and opens the player with isLive false and no
				// liveUrl.
				if(TextUtils.equals(aboutBegin, "1")){
					liveLessonDetails_img.setVisibility(View.VISIBLE);
					liveLessonDetails_videoType.setVisibility(View.VISIBLE);
					// The indicator's background must be a GradientDrawable or this cast fails;
					// its fill colour marks the state.
					GradientDrawable myGrad = (GradientDrawable) liveLessonDetails_img.getBackground();
					myGrad.setColor(getResources().getColor(R.color.lan_new));
					liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.lan_new));
					liveLessonDetails_videoType.setText("即将开始");
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A non-empty getIsLogin counts as logged in; otherwise LoginActivity
							// receives the same extras the player would get.
							if (!TextUtils.isEmpty(pu.getIsLogin())) {
								Intent intent = new Intent(LiveLesson_SeeMore_Activity.this, VideoLiveLessonPlayingActivity.class);
								intent.putExtra("from", "mainLiveLessonActivity");
								intent.putExtra("liveLessonId", liveLessonId);
								intent.putExtra("courseId", courseId);
								intent.putExtra("createUid", createUid);
								intent.putExtra("publicCourse", publicCourse);
								intent.putExtra("isLive", false);
								intent.putExtra("chatRoomStatus", chatRoomStatus);
								startActivity(intent);
							} else {
								Intent intent = new Intent(LiveLesson_SeeMore_Activity.this, LoginActivity.class);
								intent.putExtra("from", "mainLiveLessonActivity");
								intent.putExtra("liveLessonId", liveLessonId);
								intent.putExtra("createUid", createUid);
								intent.putExtra("courseId", courseId);
								intent.putExtra("publicCourse", publicCourse);
								intent.putExtra("isLive", false);
								intent.putExtra("chatRoomStatus", chatRoomStatus);
								startActivity(intent);
							}
						}
					});
				}else{
					liveLessonDetails_videoType.setVisibility(View.VISIBLE);
					GradientDrawable myGrad = (GradientDrawable) liveLessonDetails_img.getBackground();
					// Sets a default label colour before the switch; the cases below override it.
					liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.textcolor));
					// A non-numeric status makes Integer.valueOf throw. Only status 1 adds a click
					// action, statuses 0, 2, 3 and 4 set a grey label, and any other value leaves
					// the label text unchanged.
					switch (Integer.valueOf(liveStatus.trim())) {
					case 0:// 未开始
						liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.hei_a1));
						liveLessonDetails_videoType.setText("未开始");
						break;
					case 1:// 正在直播
						liveLessonDetails_img.setVisibility(View.VISIBLE);
						myGrad.setColor(getResources().getColor(R.color.hong_new));
						liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.hong_new));
						liveLessonDetails_typeImg.setImageResource(R.drawable.livelesson_ing);
						liveLessonDetails_videoType.setText("正在直播");
						// Live rows also pass liveUrl and liveTitle, with isLive true, unlike
						// upcoming rows.
						convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(pu.getIsLogin())) {
									Intent intent = new Intent(LiveLesson_SeeMore_Activity.this, VideoLiveLessonPlayingActivity.class);
									intent.putExtra("from", "mainLiveLessonActivity");
									intent.putExtra("liveLessonId", liveLessonId);
									intent.putExtra("createUid", createUid);
									intent.putExtra("publicCourse", publicCourse);
									intent.putExtra("courseId", courseId);
									intent.putExtra("isLive", true);
									intent.putExtra("liveUrl", liveUrl);
									intent.putExtra("liveTitle", liveTitle);
									intent.putExtra("chatRoomStatus", chatRoomStatus);
									startActivity(intent);
								} else {
									Intent intent = new Intent(LiveLesson_SeeMore_Activity.this, LoginActivity.class);
									intent.putExtra("from", "mainLiveLessonActivity");
									intent.putExtra("liveLessonId", liveLessonId);
									intent.putExtra("createUid", createUid);
									intent.putExtra("courseId", courseId);
									intent.putExtra("publicCourse", publicCourse);
									intent.putExtra("isLive", true);
									intent.putExtra("liveUrl", liveUrl);
									intent.putExtra("liveTitle", liveTitle);
									intent.putExtra("chatRoomStatus", chatRoomStatus);
									startActivity(intent);
								}
							}
						});
						break;
					case 2:// 已结束
						liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.hei_a1));
						liveLessonDetails_videoType.setText("已结束");
						break;
					case 3:// 已关闭
						liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.hei_a1));
						liveLessonDetails_videoType.setText("已关闭");
						break;
					case 4:// 临时关闭
						liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.hei_a1));
						liveLessonDetails_videoType.setText("临时关闭");
						break;
					default:
						break;
					}
				}
				
			}else{
				// With liveStatus or aboutBegin missing, the row shows no status label and no
				// indicator.
				liveLessonDetails_img.setVisibility(View.GONE);
				liveLessonDetails_videoType.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
