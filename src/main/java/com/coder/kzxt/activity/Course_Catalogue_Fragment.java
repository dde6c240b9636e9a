/*
 * Shows a course's chapters and their items in a pinned-header expandable list, topped by a header
 * with the course title, learner count, introduction and up to five teachers. Two AsyncTasks on
 * Constants.exec download and decode the catalogue and the course details. Their results replace
 * groupList/childList and the header views, and are also sent to the host activity's handler as
 * messages with what 1 and what 8. The fragment must be attached to a VideoViewPlayingActivity,
 * whose handler and SharedPreferences it uses and to which it hands its own handler. Tapping an
 * item checks login, enrolment and network, then posts a what 3 play request and moves the
 * "last_location" marker that highlights the current item.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PlayVideoServer;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.HorizontalListView;
import com.coder.kzxt.views.ScrollHeaderListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Course_Catalogue_Fragment extends BaseFragment {
	/**
	 * Reloads both the catalogue and the course details whenever treeid is non-empty;
	 * TextUtils.isEmpty also covers a null treeid from the arguments. Unlike lazyLoad it ignores
	 * isPrepared and mHasLoadedOnce, so every call starts two new downloads.
	 */
	public void refresh(){
		if (!TextUtils.isEmpty(treeid)) {
			new CourseCatalogueAsyncTask().executeOnExecutor(Constants.exec,
					treeid);
			new CourseParticularsAsyncTask().executeOnExecutor(Constants.exec,
					treeid);
		}
	};
	/**
	 * Chapter rows, each a map with "tid", "taskname" and "randid"; index i here matches index i
	 * of childList.
	 */
	private ArrayList<HashMap<String, String>> groupList;
	/**
	 * Items per chapter, kept parallel to groupList: a chapter without a "video" array still gets
	 * an empty list so both indices stay aligned. Each item map holds the server fields plus
	 * "last_location", where "1" marks the one current item.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> childList;
	private Course_Catalougue_ListAdapter adapter;
	private Handler handler;
	/**
	 * Enrolment and sign-in values from the catalogue response; isJoinStudy is overwritten by the
	 * details task as well, and the item click handler compares it with "0".
	 */
	private String isJoinStudy, courseClassId, signInNumber, signInStatus;
	/**
	 * Stays "" unless the arguments carry "publicCourse"; it is sent as the publicCourse query
	 * parameter of both requests.
	 */
	private String iscenter = "";
	private MyBroadcastReciver myBroadcast;
	private String treeid;
	private ScrollHeaderListView course_catalogue_list;
	/**
	 * Indices of the last viewed chapter and item, restored from recordSp after each catalogue
	 * load and sent to the activity; both default to 0.
	 */
	private int tid_location = 0;
	private int id_location = 0;
	private SharedPreferences recordSp;
	private PublicUtils pu;
	private LinearLayout jiazai_layout, load_fail_layout;
	private Button load_fail_button;
	private TextView courseName, courseNumber, courseIntroduce, introduceSwitch,
			teacherNumber;
	private View headView;

	private HorizontalListView teacherListView;
	private TeacherListAdapter teacherListAdapter;
	private View rootView;

	/**
	 * Reads treeid and publicCourse from the arguments. Without arguments treeid becomes "", so
	 * lazyLoad still runs but the request carries an empty treeid.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		UILApplication.getInstance().addActivity(getActivity());
		groupList = new ArrayList<HashMap<String, String>>();
		childList = new ArrayList<ArrayList<HashMap<String, String>>>();
		Bundle args = getArguments();
		treeid = args != null ? args.getString("treeid") : "";
		if (args == null || args.getString("publicCourse") == null) {

		} else {
			iscenter = args.getString("publicCourse");

		}

	}

	/**
	 * Inflates the layout and list header only on the first call and keeps them in rootView, so
	 * later calls reuse the same views and the loaded data. The click listeners are set again on
	 * every call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.course_catalogue_frament,
					container, false);
			jiazai_layout = (LinearLayout) rootView
					.findViewById(R.id.jiazai_layout);
			load_fail_layout = (LinearLayout) rootView
					.findViewById(R.id.load_fail_layout);
			load_fail_button = (Button) rootView
					.findViewById(R.id.load_fail_button);
			course_catalogue_list = (ScrollHeaderListView) rootView
					.findViewById(R.id.course_catalogue_list);
			adapter = new Course_Catalougue_ListAdapter();
			headView = View.inflate(getActivity(),
					R.layout.header_course_catalogue, null);
			courseName = (TextView) headView.findViewById(R.id.courseName);
			courseNumber = (TextView) headView.findViewById(R.id.courseNumber);
			courseIntroduce = (TextView) headView
					.findViewById(R.id.courseIntroduce);
			introduceSwitch = (TextView) headView
					.findViewById(R.id.introduceSwitch);

			teacherNumber = (TextView) headView
					.findViewById(R.id.teacherNumber);
			teacherListView = (HorizontalListView) headView
					.findViewById(R.id.teacherListView);
			teacherListAdapter = new TeacherListAdapter();
			teacherListView.setAdapter(teacherListAdapter);
			// The first load is tried here, but lazyLoad returns without work unless the inherited
			// isVisible flag is set.
			lazyLoad();
		}

		// Retry after a failed catalogue load: hides the failure panel and reruns only the
		// catalogue task, not the details task.
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				new CourseCatalogueAsyncTask().executeOnExecutor(Constants.exec,
						treeid);
			}
		});
		// Toggles the introduction text; the label and arrow drawable follow its visibility, so
		// the two always agree.
		introduceSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (courseIntroduce.getVisibility() == View.VISIBLE) {
					courseIntroduce.setVisibility(View.GONE);
					introduceSwitch.setText("课程简介");
					introduceSwitch.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.down_small, 0);

				} else {
					introduceSwitch.setText("收起");
					courseIntroduce.setVisibility(View.VISIBLE);
					introduceSwitch.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.up_small, 0);
				}

			}
		});
		
		// A reused rootView may still be attached to the previous container, and Android throws
		// when a view that already has a parent is added again; detaching it first avoids that.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Set once the receiver is registered and both tasks are started, so later lazyLoad calls
	 * never register a second receiver.
	 */
	private boolean isPrepared;///已开始加载
	/**
	 * Set by either task on success; it blocks any later lazyLoad call, but not refresh or the
	 * broadcast.
	 */
	private boolean mHasLoadedOnce;///数据加载完毕
	
	/**
	 * Registers the refresh broadcast receiver and starts both downloads, but only once, only
	 * while visible, and only if nothing has loaded yet. The receiver registered here is
	 * unregistered in onDestroy.
	 */
	@Override
	protected void lazyLoad() {
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.coder.CNCNC.activity.refreshdata");
		myBroadcast = new MyBroadcastReciver();
		getActivity().registerReceiver(myBroadcast, intentFilter);
		new CourseCatalogueAsyncTask().executeOnExecutor(Constants.exec, treeid);
		new CourseParticularsAsyncTask().executeOnExecutor(Constants.exec,
				treeid);
		isPrepared = true;
	}

	/**
	 * Handed to the activity in onAttach. It reacts only to what == 8, treating arg1 and arg2 as
	 * the group and child to mark current.
	 */
	private Handler refresh_List_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				refreshList(msg.arg1, msg.arg2);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The cast throws ClassCastException for any other host activity. The fragment keeps the
	 * activity's handler for its outgoing messages, takes its SharedPreferences for the resume
	 * position, and installs refresh_List_Handler in its place.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		VideoViewPlayingActivity mActivity = (VideoViewPlayingActivity) activity;
		this.handler = mActivity.getHandler();
		this.recordSp = mActivity.getSp();
		mActivity.setHandler(refresh_List_Handler);
	}

	/**
	 * Downloads the chapter and item tree and rebuilds the list. Results are built in gList/cLists
	 * on the worker thread and only swapped into the fragment's fields in onPostExecute, on the UI
	 * thread.
	 */
	private class CourseCatalogueAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Server status code, read again in onPostExecute for the session-expiry check; it stays
		 * "" when the download is empty or fails before parsing.
		 */
		String code = "";
		private ArrayList<HashMap<String, String>> gList = new ArrayList<HashMap<String, String>>();
		private ArrayList<ArrayList<HashMap<String, String>>> cLists = new ArrayList<ArrayList<HashMap<String, String>>>();

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Shows the loading panel via onProgressUpdate, because views may only be touched on
			// the UI thread.
			publishProgress(new Integer[] { 1 });
			String url = "";
			try {
				url = "https://courses.example/Mobile/Index/getTreeVideoAction?treeid="
						+ params[0] + "&type=video_document_text_practice&mid="
						+ pu.getUid() + "&publicCourse=" + iscenter
						+ "&oauth_token=" + pu.getOauth_token()
						+ "&oauth_token_secret=" + pu.getOauth_token_secret()
						+ "&deviceId=" + pu.getImeiNum();
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread(url);
				// An empty response leaves flag false, so the failure panel is shown. The body is
				// decoded with Decrypt_Utils before it is parsed as JSON.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils
							.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					jsonO.getString("msg");
					// Only code "1000" counts as success. getString throws if any expected key is
					// missing, and the catch turns that into a failed load for the whole
					// catalogue, not for a single item.
					if (code.equals("1000")) {

						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONObject jsonObject=new JSONObject(jsonDec);
							isJoinStudy=jsonObject.getString("isJoinStudy");
				            courseClassId =jsonObject. getString("courseClassId");
							signInNumber = jsonObject.getString("signInNumber");
							signInStatus = jsonObject.getString("signInStatus");
							if (jsonObject.has("data")) {
								String dataString=jsonObject.getString("data");
								JSONArray jsonArray = new JSONArray(dataString);
								for (int i = 0; i < jsonArray.length(); i++) {
									HashMap<String, String> groupMap = new HashMap<String, String>();
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									String tid = jsonObject2.getString("id");
									String taskname = jsonObject2.getString("title");
									String randid = jsonObject2.getString("sort");
									groupMap.put("tid", tid);
									groupMap.put("taskname", taskname);
									groupMap.put("randid", randid);
									gList.add(groupMap);

									// Each "video" element becomes one child map that also copies
									// its chapter's tid, randid and taskname, so a child can be
									// handled without looking up its group.
									if (jsonObject2.has("video")) {
										ArrayList<HashMap<String, String>> videosList = new ArrayList<HashMap<String, String>>();
										String stringvideos = jsonObject2.getString("video");
										JSONArray jsonArray_content = new JSONArray(
												stringvideos);
										for (int j = 0; j < jsonArray_content.length(); j++) {
											HashMap<String, String> childMap = new HashMap<String, String>();
											JSONObject jsonObject3 = jsonArray_content
													.getJSONObject(j);
											String id = jsonObject3.getString("id");
											String free = jsonObject3.getString("free");
											String sort = jsonObject3
													.getString("number");
											String name = jsonObject3.getString("title");
											String url_content = jsonObject3
													.getString("mediaUri");
											String status = jsonObject3.getString("status");
											String type=jsonObject3.getString("type");
											String factDuration=jsonObject3.getString("friendTm");
											String mediaId=jsonObject3.getString("mediaId");
											childMap.put("id", id);
											childMap.put("tid", tid);
											childMap.put("randid", randid);
											childMap.put("sort", sort);
											childMap.put("free", free);
											childMap.put("taskname", taskname);
											childMap.put("type", type);
											childMap.put("name", name);
											childMap.put("mediaId", mediaId);
											childMap.put("url_content",url_content);
											childMap.put("status", status);
											childMap.put("factDuration", factDuration);
											childMap.put("last_location", "0");
											videosList.add(childMap);
										}
										cLists.add(videosList);
									} else {
										cLists.add(new ArrayList<HashMap<String, String>>());
									}
								}
							}
							// Success needs only "data" at the top level; an inner object without
							// its own "data" array still succeeds, with an empty catalogue.
							flag = true;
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
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Returns early when the fragment is detached, because the views and getActivity() are
		 * needed below.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				jiazai_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				groupList = gList;
				childList = cLists;
				// Removes the old list header before adding it back, so repeated loads keep a
				// single copy. A freshly inflated group row becomes the pinned header that
				// configureQQHeader fills in.
				course_catalogue_list.removeHeaderView(headView);
				LayoutInflater mInflater = LayoutInflater
						.from(getActivity());
				View headView = mInflater.inflate(
						R.layout.course_list_group_item, null);

				course_catalogue_list.setHeaderView(headView);

				course_catalogue_list.addHeaderView(Course_Catalogue_Fragment.this.headView);
				course_catalogue_list.setAdapter(adapter);
				// Expands every chapter, then finds the saved chapter and item. Each loop keeps
				// the last matching index, so with duplicate ids the later entry wins. Example: if
				// the saved tid is in group 2 and the saved id is the item at index 3,
				// childList[2][3] is marked "1" and 2 and 3 are sent to the activity.
				if (groupList.size() != 0) {
					for (int i = 0; i < groupList.size(); i++) {
						course_catalogue_list.expandGroup(i);
					}
					course_catalogue_list.setVisibility(View.VISIBLE);
					tid_location = 0;
					id_location = 0;
					String last_tid = recordSp.getString(treeid + "last_tid",
							"");
					String last_id = recordSp.getString(treeid + "last_id", "");
					for (int i = 0; i < groupList.size(); i++) {
						String tid = groupList.get(i).get("tid");
						if (last_tid.equals(tid)) {
							tid_location = i;
						}
					}
					ArrayList<HashMap<String, String>> videoList = childList
							.get(tid_location);
					for (int i = 0; i < videoList.size(); i++) {
						String id = videoList.get(i).get("id");
						if (last_id.equals(id)) {
							id_location = i;
						}
					}
					// Nothing is marked when the chosen chapter has no items. When both indices
					// are 0, the first item of the first chapter is marked; childList.get(0) is
					// non-empty here because videoList is that same list.
					if (videoList.isEmpty()) {
						// 当前章节没有内容，不标记
					} else if (tid_location == 0 && id_location == 0) {
						childList.get(0).get(0).put("last_location", "1");
					} else {
						childList.get(tid_location).get(id_location)
								.put("last_location", "1");
						course_catalogue_list.setSelectedChild(tid_location,
								id_location - 1, true);
					}
					adapter.notifyDataSetChanged();
				}
				// Sends the full catalogue, the resume indices and the enrolment and sign-in
				// values to the activity's handler as what 1.
				Message sendmsg = new Message();
				sendmsg.what = 1;
				Bundle bundle = new Bundle();
				ArrayList list = new ArrayList();
				list.add(groupList);
				list.add(childList);
				bundle.putParcelableArrayList("videolist", list);
				bundle.putInt("groupPosition", tid_location);
				bundle.putInt("childPosition", id_location);
				bundle.putString("isJoinStudy", isJoinStudy);
				bundle.putString("courseClassId", courseClassId);
				bundle.putString("signInNumber", signInNumber);
				bundle.putString("signInStatus", signInStatus);
				sendmsg.setData(bundle);
				handler.sendMessage(sendmsg);
				mHasLoadedOnce=true;
			}else {
				load_fail_layout.setVisibility(View.VISIBLE);
				course_catalogue_list.setVisibility(View.GONE);
			}
			// Runs whether or not the load succeeded: for a logged-in user, codes "2001" and
			// "2004" clear the stored user info and ask for a new login.
			if (!TextUtils.isEmpty(pu.getIsLogin())) {
				if (code.equals("2001") || code.equals("2004")) {
					pu.clearUserInfo();
					Toast.makeText(getActivity(), "请您重新登录。",
							Toast.LENGTH_LONG).show();
				}
			}

		}
	}

	/**
	 * Downloads the course details for the header, fills teacherList, and forwards price,
	 * purchase, chat and share values to the activity as what 8.
	 */
	private class CourseParticularsAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		String title = "", studNum = "", info = "", pic = "";
		int price = 0;
		String buyStatus = "";
		int chatRoomStatus = 0;
		String shareUrl = "";

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				String url = "http://courses.example/Mobile/Index/getCourserIntroAction?treeid=" + params[0]
						+ "&mid=" + pu.getUid() + "&publicCourse="
						+ iscenter + "&oauth_token=" + pu.getOauth_token()
						+ "&oauth_token_secret=" + pu.getOauth_token_secret()
						+ "&deviceId=" + pu.getImeiNum();
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread(url);
				// 日志中不输出令牌
				Log.v("TAG", "json  : " + url.substring(0, url.indexOf("&oauth_token=")));
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils
							.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONObject jsonObject2 = new JSONObject(jsonDec);
							title = jsonObject2.getString("title");//标题
							studNum = jsonObject2.getString("studNum");//学习人数
							info = jsonObject2.getString("info");//简介
							pic = jsonObject2.getString("pic");//图片
							// getInt throws if price or chatRoomStatus is not numeric, which fails
							// the whole details load through the catch.
							price = jsonObject2.getInt("price");//价格
							isJoinStudy = jsonObject2.getString("isJoinStudy");//isjoin
							buyStatus = jsonObject2.getString("buyStatus");//状态
							chatRoomStatus = jsonObject2
									.getInt("chatRoomStatus");//聊天状态
							shareUrl = jsonObject2.getString("shareUrl");
							// teacherList is cleared only when the response has a "teacher" array;
							// without one, the previous list stays.
							if (jsonObject2.has("teacher")) {
								teacherList.clear();
								JSONArray jsonArray = new JSONArray(jsonObject2.getString("teacher"));
								for (int j = 0; j < jsonArray.length(); j++) {
									HashMap<String, String> childMap = new HashMap<String, String>();
									JSONObject jsonObject3 = jsonArray.getJSONObject(j);
									childMap.put("id", jsonObject3.getString("id"));
									childMap.put("teacherName", jsonObject3.getString("teacherName"));
									childMap.put("teacherImage", jsonObject3.getString("teacherImage"));
									teacherList.add(childMap);
								}
							}
							flag = true;
						}
					}else{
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
		}

		/**
		 * Updates the header only on success; a failed details load changes nothing on screen. The
		 * teacher count shows the full number even though the strip shows at most five.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}
			if (result) {
				teacherNumber.setText("授课老师(" + teacherList.size() + "名)");
				courseName.setText(title);
				courseNumber.setText(studNum);
				// With no introduction, the toggle is hidden and courseIntroduce keeps its earlier
				// text.
				if (TextUtils.isEmpty(info)) {
					introduceSwitch.setVisibility(View.GONE);
				} else {
					courseIntroduce.setText(info);

				}
				if (teacherList.size() == 0) {
					teacherListView.setVisibility(View.GONE);
				}
				teacherListAdapter.notifyDataSetChanged();
				// Stores the enrolment flag through PublicUtils as well as sending it to the
				// activity.
				pu.setIsJoinCourse(isJoinStudy);
				Message msg = new Message();
				msg.what = 8;
				Bundle bundle = new Bundle();
				bundle.putInt("price", price);
				bundle.putString("isJoinStudy", isJoinStudy);
				bundle.putString("buyStatus", buyStatus);
				bundle.putInt("chatRoomStatus", chatRoomStatus);
				bundle.putString("shareUrl", shareUrl);
				bundle.putString("info", info);
				bundle.putString("pic", pic);
				bundle.putString("title", title);
				msg.setData(bundle);
				handler.sendMessage(msg);
				mHasLoadedOnce=true;
			}

		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Needs a network connection; otherwise it only shows a toast. Practice, document and text
	 * items are opened at once. Other types on a non-Wi-Fi connection ask first: confirming sets
	 * the Wi-Fi-closed flag to true and sends the request, cancelling sets it to false and sends
	 * nothing.
	 */
	public void playVideo(
			final int groupPosition, final int childPosition, final int requestCode,
			String type) {
		if(NetworkUtil.isNetworkAvailable(getActivity())){
			if (type.equals("practice") || type.equals("document")
					|| type.equals("text")) {
				sendPlayVidewInfo(groupPosition, childPosition, requestCode);
				// 文档
			} else {
				if (!NetworkUtil.isWifiNetwork(getActivity())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle("提示");
					builder.setMessage("未打开wifi网络，在线播放会消耗您的流量。");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									pu.setWifiClose(true);
									sendPlayVidewInfo(groupPosition,
											childPosition, requestCode);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									pu.setWifiClose(false);
									dialog.dismiss();
								}

							});
					AlertDialog dlg = builder.create();
					dlg.show();
				} else {
					sendPlayVidewInfo(groupPosition, childPosition, requestCode);
				}
			}
		}else{
			Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * Sends a what 3 request with the positions in the bundle and requestCode in arg1. Any what 3
	 * request still queued is dropped first, so rapid taps leave only the newest one. It then
	 * moves the highlight to that item.
	 */
	private void sendPlayVidewInfo(int groupPosition, int childPosition,
			int which) {
		//移除所有视频播放的消息
		if (handler.hasMessages(3)) {
			handler.removeMessages(3);
		}
		Message msg = new Message();
		msg.what = 3;
		msg.arg1 = which;
		Bundle bundle = new Bundle();
		bundle.putInt("groupPosition", groupPosition);
		bundle.putInt("childPosition", childPosition);
		msg.setData(bundle);
		handler.sendMessage(msg);
		refreshList(groupPosition, childPosition);
	}

	
	/**
	 * Clears every "1" marker, then marks the given item, so at most one item is highlighted. It
	 * throws IndexOutOfBoundsException if the positions fall outside childList.
	 */
	public void refreshList(int groupPosition, int childPosition) {
		for (int i = 0; i < childList.size(); i++) {
			ArrayList<HashMap<String, String>> arrayList = childList.get(i);
			for (int j = 0; j < arrayList.size(); j++) {
				HashMap<String, String> hashMap = arrayList.get(j);
				if (hashMap.get("last_location").equals("1")) {
					hashMap.put("last_location", "0");
				}
			}
		}
		childList.get(groupPosition).get(childPosition)
				.put("last_location", "1");
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads groupList and childList directly, so it must be notified after those fields are
	 * replaced or changed. It also provides the state and text for the list's pinned chapter
	 * header.
	 */
	class Course_Catalougue_ListAdapter extends
			BaseExpandableListAdapter implements
			ScrollHeaderListView.QQHeaderAdapter {
		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		/**
		 * Group and child ids are all 0 and hasStableIds is false, so the list cannot tell rows
		 * apart by id.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Recycles convertView through ViewExpandableHolder and shows only the chapter title.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewExpandableHolder holder = null;
			if (convertView == null) {
				holder = new ViewExpandableHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.course_list_group_item, null);
				holder.course_list_group_text = (TextView) convertView
						.findViewById(R.id.course_list_group_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewExpandableHolder) convertView.getTag();
			}
			final String taskname = groupList.get(groupPosition).get(
					"taskname");
			holder.course_list_group_text.setText(taskname);

			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			ViewExpandableHolder holder = null;
			if (convertView == null) {
				holder = new ViewExpandableHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.course_catalogue_child_item, null);
				holder.catalogue_content_title = (TextView) convertView
						.findViewById(R.id.catalogue_content_title);
				holder.video_all_time = (TextView) convertView
						.findViewById(R.id.video_all_time);
				holder.catalogue_content_layout = (RelativeLayout) convertView
						.findViewById(R.id.catalogue_content_layout);
				holder.video_time_layout = (RelativeLayout) convertView
						.findViewById(R.id.video_time_layout);
				holder.exercise_tag = (TextView) convertView
						.findViewById(R.id.exercise_tag);
				holder.isPublic = (TextView) convertView
						.findViewById(R.id.isPublic);
				holder.catalogue_content_img = (ImageView) convertView
						.findViewById(R.id.catalogue_content_img);
				holder.catalogue_content_img1 = (ImageView) convertView
						.findViewById(R.id.catalogue_content_img1);
				holder.catalogue_content_img2 = (ImageView) convertView
						.findViewById(R.id.catalogue_content_img2);
				holder.catalogue_content_img3 = (ImageView) convertView
						.findViewById(R.id.catalogue_content_img3);
				convertView.setTag(holder);
			}else {
				holder = (ViewExpandableHolder) convertView.getTag();
			}
			// Reads the item map that the catalogue task built. free, type and last_location are
			// compared with equals, so each must be present in the map.
			HashMap<String, String> hashMap = childList.get(groupPosition)
					.get(childPosition);
			final String id = hashMap.get("id");
			String tid = hashMap.get("tid");
			String randid = hashMap.get("randid");
			String sort = hashMap.get("sort");
			String taskname = hashMap.get("taskname");
			String name = hashMap.get("name");
			final String url_content = hashMap.get("url_content");
			final String free = hashMap.get("free");
			String status = hashMap.get("status");
			String last_location = hashMap.get("last_location");
			String factDuration = hashMap.get("factDuration");
			final String type = hashMap.get("type");
			String mediaId = hashMap.get("mediaId");
			holder.catalogue_content_title.setText(name);
			Log.v("tangcy", groupPosition + "--" + childPosition + type);
			if (free.equals("1")) {
				holder.isPublic.setVisibility(View.VISIBLE);
			} else {
				holder.isPublic.setVisibility(View.GONE);
			}
			
			if (type.equals("video")) {
				// 显示视频图标
				holder.catalogue_content_img.setVisibility(View.VISIBLE);
				holder.catalogue_content_img1.setVisibility(View.GONE);
				holder.catalogue_content_img2.setVisibility(View.GONE);
				holder.catalogue_content_img3.setVisibility(View.GONE);
				holder.video_time_layout.setVisibility(View.VISIBLE);
				holder.exercise_tag.setVisibility(View.GONE);
				holder.video_all_time.setText(factDuration);
			} else if (type.equals("text")) {
				// 显示文字图标
				holder.catalogue_content_img.setVisibility(View.GONE);
				holder.catalogue_content_img1.setVisibility(View.VISIBLE);
				holder.catalogue_content_img2.setVisibility(View.GONE);
				holder.catalogue_content_img3.setVisibility(View.GONE);
				holder.video_time_layout.setVisibility(View.GONE);
				holder.exercise_tag.setVisibility(View.GONE);
			} else if (type.equals("document")) {
				// 显示重要文档图标
				holder.catalogue_content_img.setVisibility(View.GONE);
				holder.catalogue_content_img1.setVisibility(View.GONE);
				holder.catalogue_content_img2.setVisibility(View.VISIBLE);
				holder.catalogue_content_img3.setVisibility(View.GONE);
				holder.video_time_layout.setVisibility(View.GONE);
				holder.exercise_tag.setVisibility(View.GONE);
			} else if (type.equals("practice")) {
				// 显示题库图标
				holder.catalogue_content_img.setVisibility(View.GONE);
				holder.catalogue_content_img1.setVisibility(View.GONE);
				holder.catalogue_content_img2.setVisibility(View.GONE);
				holder.catalogue_content_img3.setVisibility(View.VISIBLE);
				holder.video_time_layout.setVisibility(View.GONE);
				holder.exercise_tag.setVisibility(View.VISIBLE);
			}
			// The current item ("last_location" of "1") is drawn in the highlight colour; every
			// other row is reset to the normal colours, which matters because rows are recycled.
			if (last_location.equals("1")) {
				holder.catalogue_content_title.setTextColor(getResources()
						.getColor(R.color.huang3_new));
				holder.video_all_time.setTextColor(getResources().getColor(
						R.color.huang3_new));
				holder.isPublic.setTextColor(getResources().getColor(
						R.color.huang3_new));
				holder.isPublic.setBackgroundResource(R.drawable.round_huang3_360);
			} else {
				holder.catalogue_content_title.setTextColor(getResources()
						.getColor(R.color.hei13_new));
				holder.video_all_time.setTextColor(getResources().getColor(
						R.color.hei_a1));
				holder.isPublic.setTextColor(getResources().getColor(
						R.color.hei_a1));
				holder.isPublic
						.setBackgroundResource(R.drawable.round_hui_360);
			}
			// A click needs a login. A non-free item ("free" of "0") also needs isJoinStudy other
			// than "0". When both hold, it starts the local video server, ignoring any failure
			// apart from a log, and calls playVideo only when the item has a media URI.
			holder.catalogue_content_layout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (TextUtils.isEmpty(pu.getIsLogin())) {
								// 未登录
								PublicUtils.makeToast(getActivity(),
										"您还未加入课程！");
							} else {
								// 已登录
								if (free.equals("0") && isJoinStudy.equals("0")) {
									// 课程未加入，视频非免费
									PublicUtils.makeToast(getActivity(),
											"您还未加入课程！");
								} else {
									// 视频免费或已加入课程
									//启动本地视频服务
									try {
										new PlayVideoServer(getActivity())
												.start();
										Log.v("tangcy", "启动本地视频服务成功");
									} catch (Exception e) {
										e.printStackTrace();
										Log.v("tangcy", "启动本地视频服务失败");
									}
									if (!TextUtils.isEmpty(url_content)) {
										playVideo(groupPosition, childPosition,
												0, type);
									}
								}
							}
						}
					});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Returns 2 when childPosition is the last child of the group, 1 for any other child or an
		 * expanded group header, and 0 otherwise. Example: with 3 children, childPosition 2 gives
		 * 2 and 0 gives 1. An empty group has count 0, so childPosition -1 equals count - 1 and
		 * also gives 2.
		 */
		@Override
		public int getQQHeaderState(int groupPosition, int childPosition) {
			int state = 0;
			if (groupPosition >= 0) {
				int count = getChildrenCount(groupPosition);
				if (childPosition == count - 1) {
					state = 2;
				} else if (childPosition != -1
						|| course_catalogue_list
								.isGroupExpanded(groupPosition)) {
					state = 1;
				}
			}
			return state;

		}

		/**
		 * Shows the chapter title of groupPosition in the pinned header; alpha and childPosition
		 * are not used.
		 */
		@Override
		public void configureQQHeader(View header, int groupPosition,
				int childPosition, int alpha) {
			TextView st = (TextView) header
					.findViewById(R.id.course_list_group_text);
			HashMap<String, String> hashMap2 = groupList
					.get(groupPosition);
			st.setText((String) hashMap2.get("taskname"));

		}

		/**
		 * No per-group click state is kept: setGroupClickStatus does nothing and
		 * getGroupClickStatus always returns 0.
		 */
		@Override
		public void setGroupClickStatus(int groupPosition, int status) {
		}

		@Override
		public int getGroupClickStatus(int groupPosition) {
			return 0;
		}

		public class ViewExpandableHolder {
			RelativeLayout catalogue_content_layout,
					video_time_layout;
			ImageView catalogue_content_img, catalogue_content_img1,
					catalogue_content_img2, catalogue_content_img3;
			TextView catalogue_content_title, video_all_time, exercise_tag,
					isPublic,course_list_group_text;
		}
	}

	/**
	 * On the refresh action it hides the list and reruns both downloads; the catalogue task shows
	 * the list again on success.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.coder.CNCNC.activity.refreshdata")) {
				course_catalogue_list.setVisibility(View.GONE);
				new CourseParticularsAsyncTask().executeOnExecutor(
						Constants.exec, treeid);
				new CourseCatalogueAsyncTask().executeOnExecutor(Constants.exec,
						treeid);
			}
		}
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Unregisters the receiver only if lazyLoad registered it, since unregistering one that was
	 * never registered throws.
	 */
	@Override
	public void onDestroy() {
		if (myBroadcast != null) {
			getActivity().unregisterReceiver(myBroadcast);
		}
		super.onDestroy();
	}

	/**
	 * Teacher maps with "id", "teacherName" and "teacherImage", filled by the details task and
	 * shown by TeacherListAdapter.
	 */
	ArrayList<HashMap<String, String>> teacherList = new ArrayList<HashMap<String, String>>();

	class TeacherListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Shows at most five teachers: with 8 entries, getCount returns 5.
			return teacherList == null ? 0 : Math.min(5, teacherList.size());
		}

		@Override
		public Object getItem(int position) {
			return teacherList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given and loads the teacher's image through the shared
		 * ImageLoader with the header display options.
		 */
		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_course_catalogue_teacher, null);
			}
			ImageView teacherImage = (ImageView) convertView.findViewById(R.id.teacherImage);
			TextView teacherName = (TextView) convertView.findViewById(R.id.teacherName);
			HashMap<String, String> hashMap = teacherList.get(position);
			ImageLoader.getInstance().displayImage(hashMap.get("teacherImage"), teacherImage, ImageLoaderOptions.headerOptions);
			teacherName.setTextColor(getResources().getColor(R.color.hei_a1));
			teacherName.setText(hashMap.get("teacherName"));
			return convertView;
		}
	}
}
