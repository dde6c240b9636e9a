/*
 * Shows the signed-in user's exams as an expandable list grouped by course. A background task
 * fetches and decodes a JSON reply and builds two parallel lists: one map per course and, at the
 * same index, that course's list of exam maps. On the UI thread these replace courseList and data,
 * and the adapter is notified. The adapter draws course headers and exam rows, and each row's
 * label, colour and click action come from its testStatus. Exams opened for answering use request
 * code 1, and a result code of 2 clears both lists and reloads.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class My_Exam_Activity extends Activity {
	// 分割线
	private View fenge_view;
	private TextView leftText;
	private TextView rightText;
	private TextView title;
	private ExpandableListView my_listview;
	private ExamAdapter adapter;
	private PublicUtils pu;// 公共变量
	/**
	 * Index i holds the exams of the course at courseList index i, so both lists must keep the
	 * same length because getChildrenCount and getChild index data with a group position.
	 */
	private ArrayList<List<Map<String, String>>> data;
	/**
	 * One map per course with the keys courseTitleString, courseImageString and teacherName,
	 * filled only in Exam_Task.onPostExecute.
	 */
	private ArrayList<Map<String, String>> courseList;

	/**
	 * Set in the ExamAdapter constructor together with options, so both stay null until
	 * initConfiguration creates the adapter.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	// 加载
	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout, no_info_layout;// 加载失败，无消息布局
	private Button load_fail_button;
	// 没有消息布局
	private TextView no_info_text;
	private RelativeLayout network_set_layout;// 网络设置布局

	/**
	 * Sent as the publicCourse extra to both exam screens; nothing here changes it, so it is
	 * always "0".
	 */
	private String isCenter = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myexamorpractice_list);
		UILApplication.getInstance().addActivity(this);
		// Order matters: initConfiguration sets the adapter on my_listview and the listeners use
		// the views, so initView must run first.
		initView();
		initConfiguration();
		initListener();
	}
	// 初始化组件
	private void initView() {
		// 左上角
		leftText = (TextView) findViewById(R.id.leftText);
		// 右上角
		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText("资源库");
		// 标题
		title = (TextView) findViewById(R.id.title);
		title.setText("我的考试");
		// 划线
		fenge_view = findViewById(R.id.fenge_view);
		fenge_view.setVisibility(View.GONE);
		// 加载
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		// 加载失败布局
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		// 没有消息布局
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		no_info_text = (TextView) findViewById(R.id.no_info_text);
		// 网络设置布局
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		// 点击重新加载
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		// Listview
		my_listview = (ExpandableListView) findViewById(R.id.my_listview);
	}

	// 初始化资源
	private void initConfiguration() {
		pu = new PublicUtils(My_Exam_Activity.this);
		data = new ArrayList<List<Map<String, String>>>();
		courseList = new ArrayList<Map<String, String>>();
		// The task starts before the adapter exists, which still works because onPostExecute is
		// posted to the UI thread and cannot run until this method has returned and the adapter is
		// set.
		new Exam_Task().execute();
		adapter = new ExamAdapter();
		my_listview.setAdapter(adapter);
	}

	// 监听事件
	private void initListener() {
		// 返回键
		leftText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 右上角点击事件
		rightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(My_Exam_Activity.this,
						My_Exam_Public_Activity.class));
			}
		});
		// 点击进入网络设置界面
		network_set_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳到网络设置界面
				if (Constants.API_LEVEL_11) {
					// When Constants.API_LEVEL_11 is set this opens the general settings screen,
					// otherwise the wireless settings screen.
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		// 点击加载数据
		load_fail_button.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Failure views are hidden before the retry, and the new task's onPreExecute shows
				// the loading layout.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11){
					// executeOnExecutor runs the task on Constants.exec instead of the default
					// serial executor that execute() uses on newer API levels.
					new Exam_Task().executeOnExecutor(Constants.exec);
				}else{
					new Exam_Task().execute();
				}
			}
		});
	}

	// Activity回调函数
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Code 1 is the request code that exam rows with status 2 or 3 use for
		// TestpaperFirstActivity, and result 2 from that screen means the list should be
		// refreshed. The list is hidden and emptied here, and onPostExecute shows it again after
		// refilling it and notifying the adapter.
		if (requestCode == 1 && resultCode == 2) {
			// 刷新列表
			my_listview.setVisibility(View.GONE);
			courseList.clear();
			data.clear();
			new Exam_Task().execute();
		}
	}

	// 返回键重写
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key event is consumed because the method always returns true, and only the back
		// key has an effect, which is finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	// 页面结束
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (jiazai_layout.isShown()) {
			jiazai_layout.setVisibility(LinearLayout.GONE);
		}
	}
	
	/**
	 * Groups are courses taken from courseList and children are exams taken from data, read
	 * directly from the activity's fields.
	 */
	class ExamAdapter extends BaseExpandableListAdapter {
		public ExamAdapter() {
			// Shared display options: my_course_def is used while loading, for an empty URI and on
			// failure, with memory and disk caching, corners rounded by 10 and RGB_565 decoding.
			options = new DisplayImageOptions.Builder()
					// 设置图片下载期间显示的图片
					.showImageOnLoading(R.drawable.my_course_def)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageForEmptyUri(R.drawable.my_course_def)
					// 设置图片加载或解码过程中发生错误显示的图片
					.showImageOnFail(R.drawable.my_course_def)
					// 设置下载的图片是否缓存在内存中
					.cacheInMemory(true)
					// 设置下载的图片是否缓存在SD卡中
					.cacheOnDisk(true)
					// 设置成圆角图片
					.displayer(new RoundedBitmapDisplayer(10))
					// 保留Exif信息
					.considerExifParams(true)
					// 设置图片的缩放类型
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					// 设置图片以如何的编码方式显示
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getGroupCount() {
			return courseList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// This relies on data having an entry for every group, and doInBackground adds an
			// empty list for a course with no testpaper so the index always exists.
			return data.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return courseList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return data.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just positions, which is why hasStableIds returns false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@SuppressLint("InflateParams")
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A recycled header view is reused as it is, and only a null convertView is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(My_Exam_Activity.this)
						.inflate(R.layout.item_mylistview_image, null);
			}
			ImageView item_myListview_item_view = ((ImageView) convertView
					.findViewById(R.id.item_myListview_item_view));
			TextView item_myListview_item_text = ((TextView) convertView
					.findViewById(R.id.item_myListview_item_text));
			TextView item_myListview_item_name = ((TextView) convertView
					.findViewById(R.id.item_myListview_item_name));
			final ImageView item_myListview_item_jiantou = ((ImageView) convertView
					.findViewById(R.id.item_myListview_item_jiantou));
			// The server gives middlePicture as a path, so a fixed host prefix is added before the
			// image is loaded.
			imageLoader.displayImage(
					"http://ccm.example" + courseList.get(groupPosition)
							.get("courseImageString"),
					item_myListview_item_view, options);
			item_myListview_item_text.setText(courseList.get(groupPosition)
					.get("courseTitleString"));
			item_myListview_item_name.setText("讲师:"
					+ courseList.get(groupPosition).get("teacherName"));
			// The whole header handles its own click, toggling the group and swapping the arrow
			// icon: sliding_jiantoushow when expanded and sliding_jiantou when collapsed.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (my_listview.isGroupExpanded(groupPosition)) {
						my_listview.collapseGroup(groupPosition);
						item_myListview_item_jiantou
								.setImageResource(R.drawable.sliding_jiantou);
					} else {
						my_listview.expandGroup(groupPosition);
						item_myListview_item_jiantou
								.setImageResource(R.drawable.sliding_jiantoushow);
					}
				}
			});
			return convertView;
		}

		@SuppressLint("InflateParams")
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(My_Exam_Activity.this)
						.inflate(R.layout.item_mylistview_item, null);
			}
			// Declared final so the click listeners below can capture this row's map.
			final Map<String, String> dataTest = data.get(groupPosition).get(
					childPosition);
			RelativeLayout item_myListview_item_layout = ((RelativeLayout) convertView
					.findViewById(R.id.item_myListview_item_layout));
			TextView item_myListview_item_content = ((TextView) convertView
					.findViewById(R.id.item_myListview_item_content));
			TextView item_myListview_item_type = ((TextView) convertView
					.findViewById(R.id.item_myListview_item_type));
			TextView item_myListview_item_root = ((TextView) convertView
					.findViewById(R.id.item_myListview_item_root));
			TextView item_myListview_item_date = ((TextView) convertView
					.findViewById(R.id.item_myListview_item_date));
			final String testStatus = dataTest.get("testStatus");
			// testStatus为1是查看答案，为2是做作业，为3是继续做，为4是未公布答案，为5是答题超时，为6是未开始
			if (testStatus.equals("1")) {
				item_myListview_item_type.setBackgroundColor(getResources()
						.getColor(R.color.style_lv));
				item_myListview_item_type.setText("查看答案");
			} else if (testStatus.equals("2")) {
				item_myListview_item_type.setBackgroundColor(getResources()
						.getColor(R.color.style_lv));
				item_myListview_item_type.setText("做作业");
			} else if (testStatus.equals("3")) {
				item_myListview_item_type.setBackgroundColor(getResources()
						.getColor(R.color.style_lv));
				item_myListview_item_type.setText("继续做");
			} else if (testStatus.equals("4")) {
				item_myListview_item_type.setBackgroundColor(getResources()
						.getColor(R.color.style_hong));
				item_myListview_item_type.setText("未公布答案");
			} else if (testStatus.equals("5")) {
				item_myListview_item_type.setBackgroundColor(getResources()
						.getColor(R.color.style_hong));
				item_myListview_item_type.setText("答题超时");
			} else if (testStatus.equals("6")) {
				item_myListview_item_type.setBackgroundColor(getResources()
						.getColor(R.color.hui17_new));
				item_myListview_item_type.setText("未开始");
			}
			// title六个字
			if (dataTest.get("title").length() <= 6) {
				item_myListview_item_content.setText(dataTest.get("title"));
			} else {
				item_myListview_item_content.setText(dataTest.get("title")
						.subSequence(0, 6) + "...");
			}
			// 来自
			item_myListview_item_root.setText("来自："
					+ dataTest.get("paperName"));
			// 开始时间
			if (dataTest.get("limit").equals("0")) {
				item_myListview_item_date.setText("无限时");
			} else {
				item_myListview_item_date.setText(DateUtil
						.getDateSecond(Long.valueOf(dataTest.get("updateTime")
								)));
			}

			// Only statuses 2 and 3 start the next screen for a result, so returning from an
			// attempt can trigger the reload in onActivityResult.
			if (testStatus.equals("2") || testStatus.equals("3")) {
				// 做作业&& 继续做
				item_myListview_item_layout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										My_Exam_Activity.this,
										TestpaperFirstActivity.class);
								intent.putExtra("name", dataTest.get("title"));
								intent.putExtra("testId", dataTest.get("testId"));
								intent.putExtra("publicCourse", isCenter);
								startActivityForResult(intent, 1);
							}
						});
			} else if (testStatus.equals("1")) {
				// 查看答案
				item_myListview_item_layout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										My_Exam_Activity.this,
										TestResultActivity.class);
								// resultId holds the exam record's own id field, as mapped in
								// doInBackground.
								intent.putExtra("resultId",
										dataTest.get("resultId"));
								intent.putExtra("publicCourse", isCenter);
								startActivity(intent);
							}
						});
			} else if (testStatus.equals("4")) {
				// 未公布答案
				item_myListview_item_layout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// A duration of 0 is Toast.LENGTH_SHORT, and the same value is
								// used by the other two toasts below.
								Toast.makeText(My_Exam_Activity.this,
										"试题答案还未公布", 0).show();
							}
						});
			} else if (testStatus.equals("5")) {
				// 答题时间超时
				item_myListview_item_layout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Toast.makeText(My_Exam_Activity.this, "答题时间超时",
										0).show();
							}
						});
			} else if (testStatus.equals("6")) {
				// 考试未开始
				item_myListview_item_layout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Toast.makeText(My_Exam_Activity.this, "考试未开始",
										0).show();
							}
						});
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are not selectable, so row clicks are handled only by the listeners on
			// item_myListview_item_layout.
			return false;
		}
	}

	/**
	 * Results are built in the task's own lists off the UI thread, and the adapter's lists are
	 * replaced only in onPostExecute, so the adapter never sees a half-built list.
	 */
	private class Exam_Task extends AsyncTask<String, Integer, Boolean> {
		private final ArrayList<Map<String, String>> newCourseList = new ArrayList<Map<String, String>>();
		private final ArrayList<List<Map<String, String>>> newData = new ArrayList<List<Map<String, String>>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// publishProgress here posts the value 1 to onProgressUpdate, which shows
			// jiazai_layout before the request starts.
			publishProgress(1);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				CCM_File_down_up cff = new CCM_File_down_up();
				// The query carries the user id, the OAuth token and secret, type=0 and the device
				// id, all taken from PublicUtils.
				String jsonStrDes = cff
						.read_Json_NoThread("https://ccm.example/Mobile/Index/getMyTestpaterAction?&mid="
								+ pu.getUid()
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&type=0&deviceId="+pu.getImeiNum());
				// An empty reply leaves flag false, so onPostExecute shows the failure and network
				// layouts.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode(
							"YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Only code "1000" with a data key counts as success. An empty data string
					// also returns false and shows the failure views, while "[]" returns true with
					// no courses and shows the no-info layout.
					if (code.equals("1000")&&jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						if (!TextUtils.isEmpty(jsonDec)) {
							JSONArray array = new JSONArray(jsonDec);
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								Map<String, String> imageMap = new HashMap<String, String>();
								// getString throws JSONException when a key is missing, and the
								// catch below then fails the whole load, so partly built lists are
								// never copied.
								String courseTitleString = object
										.getString("title");
								String courseImageString = object
										.getString("middlePicture");
								String teacherName = object
										.getString("teacherName");
								imageMap.put("courseTitleString",
										courseTitleString);
								imageMap.put("courseImageString",
										courseImageString);
								imageMap.put("teacherName", teacherName);
								// The course is added before its exams are parsed, and each pass
								// adds exactly one entry to newCourseList and one to newData,
								// keeping both lists in step.
								newCourseList.add(imageMap);
								String testpaper = object.getString("testpaper");
								if (!TextUtils.isEmpty(testpaper)) {
									JSONArray testpaperArray = new JSONArray(
											testpaper);
									ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
									for (int j = 0; j < testpaperArray.length(); j++) {
										JSONObject testpaperObject = testpaperArray
												.getJSONObject(j);
										Map<String, String> dataMap = new HashMap<String, String>();
										// resultId testStatus title paperName
										String resultIdString = testpaperObject
												.getString("id");
										String testStatusString = testpaperObject
												.getString("testStatus");
										String titleString = testpaperObject
												.getString("title");
										String paperNameString = testpaperObject
												.getString("paperName");
										String updateTimeString = testpaperObject
												.getString("startTime");
										String testIdString = testpaperObject
												.getString("testId");
										String limit = testpaperObject
												.getString("limit");
										dataMap.put("resultId", resultIdString);
										dataMap.put("testStatus",
												testStatusString);
										dataMap.put("title", titleString);
										dataMap.put("paperName",
												paperNameString);
										dataMap.put("updateTime",
												updateTimeString);
										dataMap.put("testId", testIdString);
										dataMap.put("limit", limit);
										dataList.add(dataMap);
									}
									newData.add(dataList);
								} else {
									// A course without exams still gets an empty list so the
									// indexes stay matched.
									newData.add(new ArrayList<Map<String, String>>());
								}
							}
							flag = true;
						}
					}
				}
			} catch (Exception e) {
				// Any exception, whether from the network, decoding or JSON parsing, is reported
				// as a failed load.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				// 显示进度条
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// UI updates are skipped once the activity is finishing.
			if (!My_Exam_Activity.this.isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// The lists are emptied and refilled in place, because the adapter reads these
					// same list objects, and then notifyDataSetChanged redraws the rows.
					courseList.clear();
					courseList.addAll(newCourseList);
					data.clear();
					data.addAll(newData);
					adapter.notifyDataSetChanged();
					// An empty course list shows no_info_layout with 没有考试信息 instead of an empty
					// list view.
					if (courseList.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						no_info_text.setText("没有考试信息");
						my_listview.setVisibility(View.GONE);
					} else {
						no_info_layout.setVisibility(View.GONE);
						my_listview.setVisibility(View.VISIBLE);
					}
				} else {
					// A failed load hides the list and shows both the network settings layout and
					// the retry layout.
					my_listview.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	@Override
	public void onPause() {
		// StatService.onPause here and StatService.onResume below mark when this screen leaves and
		// enters the foreground for the statistics library.
		StatService.onPause(this);
		super.onPause();
	}
	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
}
