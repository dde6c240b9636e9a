/*
 * Shows the signed-in user's courses as an expandable list with up to two groups, filled by a
 * background request. onCreateView inflates and caches the root view once and calls lazyLoad,
 * which starts My_Course_AsyncTask. The task fetches and decodes the JSON reply, then builds a
 * parallel list of group titles and per-group course maps. onPostExecute swaps those lists into
 * group_all and arrayList_all, which MyCourseAdapter reads directly. It also picks the loading,
 * failure, empty or list view, and expands every group. Tapping a course row opens
 * VideoViewPlayingActivity with that course's id, name and picture.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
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
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class My_Course_Fragment extends BaseFragment{

	/**
	 * Root view inflated once and reused across onCreateView calls, so widgets and loaded data
	 * survive the fragment's view being recreated.
	 */
	private View v;
	private ExpandableListView my_listview ;
	private MyCourseAdapter adapter;
	private LinearLayout jiazai_layout;
	private TextView no_info_text;
	/**
	 * Value of the "publicCourse" argument, "0" when absent; it is sent both in the list request
	 * and to the player screen.
	 */
	private String isCenter = "0";
	private ImageLoader imageLoader;
	private LinearLayout load_fail_layout ,no_info_layout;
	private Button load_fail_button;
	private RelativeLayout network_set_layout;
	private PublicUtils pu;

	/**
	 * Set once the first task is started, so lazyLoad starts no second task; later reloads come
	 * only from the retry button.
	 */
	private boolean isPrepared;
	/**
	 * True only after a load that reached onPostExecute with a true result; failed loads leave it
	 * false.
	 */
	private boolean mHasLoadedOnce;

	/**
	 * Group titles, kept index-aligned with arrayList_all: the title at i heads the course list at
	 * i. The adapter reads both, so they must be replaced together.
	 */
	private ArrayList<String> group_all;
	private ArrayList<List<HashMap<String, String>>> arrayList_all;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu =new PublicUtils(getActivity());
		group_all = new ArrayList<String>();
		arrayList_all = new ArrayList<List<HashMap<String, String>>>();
		UILApplication.getInstance().addActivity(getActivity());
		imageLoader=ImageLoader.getInstance();

		Bundle b = getArguments();
		if(b!=null){
			// Missing key falls back to "0", the same as when no arguments are passed.
			isCenter = b.getString("publicCourse", "0");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation, view lookup and the first load run only on the first call; later calls reuse
		// the cached view.
		if(v==null){
			v = inflater.inflate(R.layout.my_course_list, container, false);
			initView();
			lazyLoad();
		}
		// Listeners are set on every call; setting them again just replaces the previous ones on
		// the same widgets.
		initListener();
		ViewGroup parent = (ViewGroup)v.getParent();
		// The cached view may still be attached to the container from a previous view cycle.
		// Returning a view that already has a parent would fail when it is added again, so it is
		// detached first.
		if(parent != null){
			parent.removeView(v);
		}
		return v;
	}

	private void initView(){
		jiazai_layout = (LinearLayout)v.findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout)v.findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout)v.findViewById(R.id.no_info_layout);
		no_info_text = (TextView)v.findViewById(R.id.no_info_text);
		network_set_layout = (RelativeLayout)v.findViewById(R.id.network_set_layout);
		load_fail_button = (Button)v.findViewById(R.id.load_fail_button);
		my_listview = (ExpandableListView)v.findViewById(R.id.my_listview);

		// The adapter holds no data of its own; it always reads the fragment's current group_all
		// and arrayList_all.
		adapter = new MyCourseAdapter();
		my_listview.setAdapter(adapter);
	}

	/**
	 * Expands each group, then notifies the adapter so rows are rebuilt from lists just swapped in
	 * by onPostExecute.
	 */
	private void openGroup() {
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			my_listview.expandGroup(i);
		}
		adapter.notifyDataSetChanged();
	}

	private void initListener(){

		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// On the newer API path the general settings screen opens; otherwise the wireless
				// settings screen opens.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Retry bypasses lazyLoad, whose isPrepared guard is already set, and starts a
				// fresh task directly.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if(Constants.API_LEVEL_11){
					new My_Course_AsyncTask().executeOnExecutor(Constants.exec, String.valueOf(1));
				}else{
					new My_Course_AsyncTask().execute(String.valueOf(1));
				}
			}
		});

		// Groups stay expanded; clicks on a group header are consumed
		my_listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
				return true;
			}
		});
	}

	@Override
	protected void lazyLoad() {
		// Skips when a task was already started, the inherited isVisible flag is false, or data
		// loaded successfully once.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// On the newer API path the task runs on the shared Constants.exec executor instead of the
		// default one.
		if(Constants.API_LEVEL_11){
			new My_Course_AsyncTask().executeOnExecutor(Constants.exec, String.valueOf(1));
		}else{
			new My_Course_AsyncTask().execute(String.valueOf(1));
		}
		isPrepared = true;
	}

	/**
	 * Collects results in its own lists and hands them to the fragment only in onPostExecute, so
	 * the adapter never sees a half-built list from the worker thread.
	 */
	private class My_Course_AsyncTask extends AsyncTask<String, Integer, Boolean>{

		private ArrayList<String> groupList = new ArrayList<String>();
		private ArrayList<List<HashMap<String, String>>> arrayList = new ArrayList<List<HashMap<String, String>>>();

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Runs onProgressUpdate with 1 on the UI thread to show the loading layout before the
			// network call.
			publishProgress(1);
			String netResult = null;
			try {
				CCM_File_down_up down_up = new CCM_File_down_up();
				netResult = down_up.read_Json_NoThread("https://course.example/Mobile/Index/myCourseListAction?"+ 
						"&mid="+pu.getUid()+"&oauth_token="+pu.getOauth_token()+"&oauth_token_secret="+pu.getOauth_token_secret()+
						"&deviceId="+pu.getImeiNum()+"&publicCourse="+isCenter);
				// An empty reply leaves flag false, so onPostExecute shows the failure and
				// network-settings views.
				if(!TextUtils.isEmpty(netResult)){
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", netResult);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Only code "1000" fills the lists. Codes "2004" and "2001" log the user out
					// through onProgressUpdate. Every recognised or unrecognised code still sets
					// flag true. Example: "2001" yields no groups, so onPostExecute shows the
					// empty-state text.
					if(code.equals("1000")){
						if(jsonO.has("data")){
							String dataString_jsonStr = jsonO.getString("data");
							JSONObject jsonObject_dataString = new JSONObject(dataString_jsonStr);
							String charge = jsonObject_dataString.getString("charge");
							String free = jsonObject_dataString.getString("free");

							// An empty "charge" or "free" string becomes an empty array instead of
							// being parsed.
							JSONArray jsonArray_charge = TextUtils.isEmpty(charge) ? new JSONArray() : new JSONArray(charge);
							JSONArray jsonArray_free = TextUtils.isEmpty(free) ? new JSONArray() : new JSONArray(free);

							// A group is added only when its string is non-empty and its array has
							// entries. Example: charge holding two courses and free "" gives one
							// group with two children, and free is not added.
							if(!TextUtils.isEmpty(charge)){
								List<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();
								if(jsonArray_charge.length()!=0){
									String groupName = "付费课程";
									// The title is added before the loop but its child list only
									// after it. Group order is therefore the charge list first,
									// then the free list.
									groupList.add(groupName);
									for (int i = 0; i < jsonArray_charge.length(); i++) {
										HashMap<String, String> childMap = new HashMap<String, String>();

										JSONObject jsonObject = jsonArray_charge.getJSONObject(i);
										String treeid = jsonObject.getString("courseId");
										String lessonNum = jsonObject.getString("lessonNum");
										String middlePicture = jsonObject.getString("pic");
										String status = jsonObject.getString("status");
										String studentNum = jsonObject.getString("studentNum");
										String subtitle = jsonObject.getString("subtitle");
										String name = jsonObject.getString("title");
										String type = jsonObject.getString("type");
										String score = jsonObject.getString("score");
										String signInNumber = jsonObject.getString("signInNumber");
										String userSignInStatus = jsonObject.getString("userSignInStatus");
										String courseClassId = jsonObject.getString("courseClassId");
										String memberLearnedNum = jsonObject.getString("memberLearnedNum");
										String price = jsonObject.getString("price");
										// "teachers" is read as a string and parsed into an array;
										// only the first teacher's nickname is kept, and "" when
										// the array is empty.
										JSONArray teachers = new JSONArray(jsonObject.getString("teachers"));

										if(teachers.length()>0){
											JSONObject o = teachers.getJSONObject(0);
											String nickname = o.getString("nickname");
											childMap.put("teacherName", nickname);
										}else{
											childMap.put("teacherName", "");
										}

										childMap.put("treeid", treeid);
										childMap.put("name", name);
										childMap.put("lessonNum", lessonNum);
										childMap.put("middlePicture", middlePicture);
										childMap.put("status", status);
										childMap.put("studentNum", studentNum);
										childMap.put("subtitle", subtitle);
										childMap.put("type", type);
										childMap.put("score", score);
										childMap.put("signInNumber", signInNumber);
										childMap.put("userSignInStatus", userSignInStatus);
										childMap.put("courseClassId", courseClassId);
										childMap.put("memberLearnedNum", memberLearnedNum);
										childMap.put("price", price);
										// Each course becomes one map of string fields, keyed by
										// the names getChildView reads back.
										childList.add(childMap);
									}
									arrayList.add(childList);
								}
							}

							if(!TextUtils.isEmpty(free)){
								List<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();
								if(jsonArray_free.length()!=0){
									String groupName = "免费课程";
									groupList.add(groupName);
									for (int i = 0; i < jsonArray_free.length(); i++) {
										HashMap<String, String> childMap = new HashMap<String, String>();

										JSONObject jsonObject = jsonArray_free.getJSONObject(i);
										String treeid = jsonObject.getString("courseId");
										String lessonNum = jsonObject.getString("lessonNum");
										String middlePicture = jsonObject.getString("pic");
										String status = jsonObject.getString("status");
										String studentNum = jsonObject.getString("studentNum");
										String subtitle = jsonObject.getString("subtitle");
										String name = jsonObject.getString("title");
										String type = jsonObject.getString("type");
										String score = jsonObject.getString("score");
										String signInNumber = jsonObject.getString("signInNumber");
										String userSignInStatus = jsonObject.getString("userSignInStatus");
										String courseClassId = jsonObject.getString("courseClassId");
										String memberLearnedNum = jsonObject.getString("memberLearnedNum");
										String price = jsonObject.getString("price");
										JSONArray teachers = new JSONArray(jsonObject.getString("teachers"));

										if(teachers.length()>0){
											JSONObject o = teachers.getJSONObject(0);
											String nickname = o.getString("nickname");
											childMap.put("teacherName", nickname);
										}else{
											childMap.put("teacherName", "");
										}

										childMap.put("treeid", treeid);
										childMap.put("name", name);
										childMap.put("lessonNum", lessonNum);
										childMap.put("middlePicture", middlePicture);
										childMap.put("status", status);
										childMap.put("studentNum", studentNum);
										childMap.put("subtitle", subtitle);
										childMap.put("type", type);
										childMap.put("score", score);
										childMap.put("signInNumber", signInNumber);
										childMap.put("userSignInStatus", userSignInStatus);
										childMap.put("courseClassId", courseClassId);
										childMap.put("memberLearnedNum", memberLearnedNum);
										childMap.put("price", price);
										childList.add(childMap);
									}
									// Added right after the matching title, so both lists keep the
									// same length and order.
									arrayList.add(childList);
								}
							}

						}
					}else if(code.equals("2004")){
						publishProgress(2);
					}else if(code.equals("2001")){
						publishProgress(3);
					}
					flag=true;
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
			// Runs on the UI thread. Value 1 shows the loading layout. Values 2 and 3 clear stored
			// user info and show a long toast, each with its own message.
			if(values[0]==1){
				jiazai_layout.setVisibility(View.VISIBLE);
			}else if(values[0]==2){
				pu.clearUserInfo();
				Toast.makeText(getActivity(), "检测您的账号已经在其他设备登录，请重新登录。", Toast.LENGTH_LONG).show();
			}else if(values[0]==3){
				pu.clearUserInfo();
				Toast.makeText(getActivity(), "请登录您的账号。", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// When the fragment is no longer attached to an activity, none of the views are
			// updated.
			if(getActivity() != null){
				jiazai_layout.setVisibility(View.GONE);
				// The task's lists replace the shared ones on both success and failure.
				group_all=groupList;
				arrayList_all=arrayList;
				if(result){
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// A successful reply with no groups shows the no-info layout with its text and
					// hides the list.
					if(group_all.size() == 0){
						no_info_layout.setVisibility(View.VISIBLE);
						no_info_text.setText("暂无课程信息");
						my_listview.setVisibility(View.GONE);
					}else{
						no_info_layout.setVisibility(View.GONE);
						my_listview.setVisibility(View.VISIBLE);
						openGroup();
					}
					// Only the success branch marks data as loaded; after a failure the retry
					// button is the way to reload.
					mHasLoadedOnce = true;
				}else{
					my_listview.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	private class MyCourseAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// Group count is the number of titles, while children come from arrayList_all at the
			// same index. This relies on the two lists staying aligned.
			return group_all.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions and hasStableIds is false, so rows are not tracked across
			// data swaps.
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group_all.get(groupPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return arrayList_all.get(groupPosition).size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return arrayList_all.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@SuppressLint("InflateParams") @Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if(convertView==null){
				// A recycled convertView is reused; only the title text is reset for the new
				// position.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.course_catalogue_group_item, null);
			}
			TextView catalogue_title_text = (TextView)convertView.findViewById(R.id.catalogue_title_text);
			catalogue_title_text.setText(group_all.get(groupPosition));
			return convertView;
		}

		@SuppressLint("InflateParams") @Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Recycled child rows are reused, so every field and the click listener below are
				// reset on each bind.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_course, null);
			}
			TextView course_name_text = (TextView)convertView.findViewById(R.id.course_name_text);
			ImageView course_img = (ImageView)convertView.findViewById(R.id.course_img);
			TextView study_money = (TextView)convertView.findViewById(R.id.study_money);
			TextView study_time = (TextView)convertView.findViewById(R.id.study_time);

			HashMap<String, String> hashMap = arrayList_all.get(groupPosition).get(childPosition);
			String middlePicture = hashMap.get("middlePicture").trim();
			String lessonNum = hashMap.get("lessonNum").trim();
			final String name = hashMap.get("name").trim();
			final String treeid = hashMap.get("treeid").trim();
			// Values are trimmed before display and before being passed to the player.
			String price = hashMap.get("price").trim();

			course_name_text.setText(name);

			// PublicUtils.IsEmpty decides the price label. Otherwise the value is shown after a
			// currency sign in red. Example: price "99" shows "¥ 99"; lessonNum "12" shows "12
			// 课时".
			if(PublicUtils.IsEmpty(price)){
				study_money.setText("免费");
				study_money.setTextColor(getResources().getColor(R.color.font_green));
			}else{
				study_money.setText("¥ "+price);
				study_money.setTextColor(getResources().getColor(R.color.font_red));
			}


			study_time.setText(lessonNum+" 课时");
			// The picture loads asynchronously into course_img with the shared course display
			// options.
			imageLoader.displayImage(middlePicture, course_img,ImageLoaderOptions.courseOptions);

			final String picurl = middlePicture;
			// A new listener is set on each bind so a recycled row opens the course it now shows,
			// not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), VideoViewPlayingActivity.class);
					intent.putExtra("flag", "online");
					intent.putExtra("treeid", treeid);
					intent.putExtra("tree_name", name);
					intent.putExtra("pic", picurl);
					intent.putExtra("publicCourse", isCenter);
					// Opened with request code 1, carrying the course id, name, picture URL and
					// publicCourse flag.
					startActivityForResult(intent, 1);
				}
			});

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows are not selectable through the list; taps are handled by each row's own
			// click listener.
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Reports page-stat events for this fragment, pause before super.onPause and resume before
		// super.onResume.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
}
