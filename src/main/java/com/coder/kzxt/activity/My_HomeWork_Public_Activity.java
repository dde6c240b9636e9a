/*
 * Shows the signed-in user's homework for public courses as an expandable list, one group per
 * course with its test papers as children. HomeWork_Task fetches and decrypts the server's JSON in
 * the background and parses it into two parallel lists. It then appends them on the UI thread to
 * courseList and data, which HomeworkAdapter reads directly. The task drives which layout is
 * visible: loading, failure with a network-settings link, empty, or the list. Returning from a
 * paper with result code 2 clears both lists and starts a new fetch, while the failure button
 * retries.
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

public class My_HomeWork_Public_Activity extends Activity {
	private TextView leftText, title, no_info_text;
	private Button load_fail_button;// 加载失败按钮
	private ExpandableListView my_listview;
	private RelativeLayout network_set_layout;
	private LinearLayout jiazai_layout, load_fail_layout, no_info_layout;
	private View fenge_view;
	/**
	 * Sent as the publicCourse query parameter and passed on under the same extra name to every
	 * paper or result screen opened from this list.
	 */
	private String isCenter = "1";
	private PublicUtils pu;
	/**
	 * Children per course: data.get(i) holds the papers of courseList.get(i), so both lists must
	 * always have the same length and the same order.
	 */
	private ArrayList<List<Map<String, String>>> data;
	/**
	 * One map per course, with keys courseTitleString, courseImageString and teacherName, read by
	 * getGroupView.
	 */
	private ArrayList<Map<String, String>> courseList;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private HomeworkAdapter adapter;

	/**
	 * initView must run first because initCofiguration and initListener use the views it looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myexamorpractice_list);
		UILApplication.getInstance().addActivity(this);
		initView();
		initCofiguration();
		initListener();

	}

	private void initView() {
		leftText = (TextView) findViewById(R.id.leftText);
		title = (TextView) findViewById(R.id.title);
		title.setText("我的作业");
		fenge_view = findViewById(R.id.fenge_view);
		fenge_view.setVisibility(View.GONE);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		no_info_text = (TextView) findViewById(R.id.no_info_text);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		my_listview = (ExpandableListView) findViewById(R.id.my_listview);
	}

	/**
	 * The task is started before the adapter exists, but its results are applied in onPostExecute
	 * on the UI thread. That happens only after onCreate returns, so the adapter is always set by
	 * then.
	 */
	private void initCofiguration() {
		pu = new PublicUtils(My_HomeWork_Public_Activity.this);
		data = new ArrayList<List<Map<String, String>>>();
		courseList = new ArrayList<Map<String, String>>();

		new HomeWork_Task().execute();

		adapter = new HomeworkAdapter();
		my_listview.setAdapter(adapter);

	}

	private void initListener() {

		leftText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 断网状态下提示加载失败和设置网络按钮
		network_set_layout.setOnClickListener(new OnClickListener() {

			// On API level 11 and above this opens the general settings screen; below that it
			// opens the wireless settings screen.
			@Override
			public void onClick(View v) {
				// 断网状态下点击设置网络
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		// 加载失败按钮
		load_fail_button.setOnClickListener(new OnClickListener() {

			// The lists are not cleared here because a failed run never appends to them; only a
			// successful onPostExecute adds data.
			@Override
			public void onClick(View v) {
				// 隐藏加载失败和设置网络布局
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				// 重新获取作业信息
				if (Constants.API_LEVEL_11) {
					new HomeWork_Task().executeOnExecutor(Constants.exec);
				} else {
					new HomeWork_Task().execute();
				}

			}
		});

	}

	/**
	 * 从作业页面返回刷新作业信息
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the startActivityForResult call for papers with status 2 or 3.
		// Both lists are cleared first because onPostExecute appends rather than replaces, so
		// without the clear every course would appear twice.
		if (requestCode == 1 && resultCode == 2) {
			my_listview.setVisibility(View.GONE);
			courseList.clear();
			this.data.clear();
			new HomeWork_Task().execute();
		}
	}

	/**
	 * Back closes the screen. Because true is returned for every key code, all key events are
	 * reported as handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 隐藏进度条
		if (jiazai_layout.isShown()) {
			jiazai_layout.setVisibility(View.GONE);
		}

	}

	/**
	 * StatService's onPause and onResume calls are paired so the library can time how long this
	 * screen is visible.
	 */
	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	/**
	 * Reads the activity's courseList and data directly, so notifyDataSetChanged must follow any
	 * change to them, as onPostExecute does.
	 */
	class HomeworkAdapter extends BaseExpandableListAdapter {

		/**
		 * Builds the shared image options and image loader into the activity's fields.
		 * getGroupView depends on them, so the adapter must be constructed before any group is
		 * drawn. Course images use rounded corners with radius 10 and RGB_565 decoding, and are
		 * cached in memory and on disk.
		 */
		public HomeworkAdapter() {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.my_course_def) // 设置图片在下载期间显示的图片
					.showImageForEmptyUri(R.drawable.my_course_def)// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.my_course_def) // 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
					.displayer(new RoundedBitmapDisplayer(10))// 是否设置为圆角，弧度为多少
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
					.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
					.build();// 构建完成
			imageLoader = ImageLoader.getInstance();

		}

		@Override
		public int getGroupCount() {
			return courseList.size();
		}

		/**
		 * Safe only while the invariant holds that data has one entry per course, including an
		 * empty list for courses without papers.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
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

		/**
		 * Ids are plain positions and hasStableIds is false, so the list does not rely on ids
		 * surviving data changes.
		 */
		@Override
		public long getGroupId(int groupPosition) {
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
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// Recycled rows are reused as they are, and every field is rewritten below. The course
			// image URL is the fixed host followed by the course's courseImageString value.
			if (null == convertView) {
				convertView = LayoutInflater.from(
						My_HomeWork_Public_Activity.this).inflate(
						R.layout.item_mylistview_image, null);
			}
			// 课程图片
			final ImageView item_myListview_item_view = (ImageView) convertView
					.findViewById(R.id.item_myListview_item_view);

			TextView item_myListview_item_text = (TextView) convertView
					.findViewById(R.id.item_myListview_item_text);
			TextView item_myListview_item_name = (TextView) convertView
					.findViewById(R.id.item_myListview_item_name);
			// 展开/收起的小箭头
			final ImageView item_myListview_item_jiantou = (ImageView) convertView
					.findViewById(R.id.item_myListview_item_jiantou);

			// 显示图片
			imageLoader.displayImage("http://api.example"
					+ courseList.get(groupPosition).get("courseImageString"),
					item_myListview_item_view, options);
			item_myListview_item_text.setText(courseList.get(groupPosition)
					.get("courseTitleString"));
			item_myListview_item_name
					.setText("讲师:"
							+ courseList.get(groupPosition).get("teacherName"));

			/**
			 * 父布局导航
			 */
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking the whole group row toggles expansion by hand and swaps the arrow
					// image to match the new state.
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
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (null == convertView) {
				convertView = LayoutInflater.from(
						My_HomeWork_Public_Activity.this).inflate(
						R.layout.item_mylistview_item, null);
			}

			// Keys come from doInBackground: resultId, testStatus, title, paperName, updateTime
			// and testId.
			final Map<String, String> dataTest = data.get(groupPosition).get(
					childPosition);

			// 获取试题结果集合
			RelativeLayout item_myListview_item_layout = (RelativeLayout) convertView
					.findViewById(R.id.item_myListview_item_layout);// 布局
			TextView item_myListview_item_content = (TextView) convertView
					.findViewById(R.id.item_myListview_item_content);// 作业名称
			TextView item_myListview_item_type = (TextView) convertView
					.findViewById(R.id.item_myListview_item_type);// 作业状态
			TextView item_myListview_item_root = (TextView) convertView
					.findViewById(R.id.item_myListview_item_root);// 作业来自哪里
			TextView item_myListview_item_date = (TextView) convertView
					.findViewById(R.id.item_myListview_item_date);// 作业开始时间

			// 根据status来判断作业属于什么状态
			String testStatus = dataTest.get("testStatus");

			// 判断作业属于什么状态status 1、查看答案 2、做作业 3、继续做 4、未公布答案 5、答题超时 6、未开始
			if (testStatus.equals("1")) {// 查看答案
				item_myListview_item_type
						.setBackgroundColor(getResources().getColor(R.color.style_lv));
				item_myListview_item_type.setText("查看答案");

			} else if (testStatus.equals("2")) {// 做作业
				item_myListview_item_type
						.setBackgroundColor(getResources().getColor(R.color.style_lv));
				item_myListview_item_type.setText("做作业");

			} else if (testStatus.equals("3")) {// 继续做
				item_myListview_item_type
						.setBackgroundColor(getResources().getColor(R.color.style_lv));
				item_myListview_item_type.setText("继续做");

			} else if (testStatus.equals("4")) {// 未公布答案
				item_myListview_item_type
						.setBackgroundColor(getResources().getColor(R.color.style_hong));
				item_myListview_item_type.setText("未公布答案");

			} else if (testStatus.equals("5")) {// 答题超时
				item_myListview_item_type
						.setBackgroundColor(getResources().getColor(R.color.style_hong));
				item_myListview_item_type.setText("答题超时");

			} else if (testStatus.equals("6")) {// 未开始
				item_myListview_item_type
						.setBackgroundColor(getResources().getColor(R.color.hui17_new));
				item_myListview_item_type.setText("未开始");

			}
			// Titles longer than six characters are cut to their first six plus "...". For
			// example, a ten-character title shows as its first 6 characters followed by "...",
			// while a title of exactly 6 is shown whole.
			if (dataTest.get("title").length() <= 6) {
				item_myListview_item_content.setText(dataTest.get("title"));
			} else {
				item_myListview_item_content.setText(dataTest.get("title")
						.subSequence(0, 6)
						+ "...");
			}
			item_myListview_item_root.setText("来自："
					+ dataTest.get("paperName"));
			// updateTime holds the paper's startTime from the server and is parsed as a long
			// before DateUtil formats it.
			item_myListview_item_date.setText(DateUtil.getDateSecond(Long
					.valueOf(dataTest.get("updateTime"))));

			// 做作业和继续做直接进行考试
			if (testStatus.equals("2") || testStatus.equals("3")) {
				// Statuses 2 and 3 open the paper itself. The result comes back through
				// onActivityResult with request code 1, where result code 2 triggers a refresh.
				item_myListview_item_layout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										My_HomeWork_Public_Activity.this,
										TestpaperFirstActivity.class);
								intent.putExtra("name", dataTest.get("title"));
								intent.putExtra("testId",
										dataTest.get("testId"));
								intent.putExtra("publicCourse", isCenter);
								startActivityForResult(intent, 1);
							}
						});
			} else if (testStatus.equals("1")) {// 查看答案
				// Status 1 opens the result screen by resultId, and no refresh is requested on
				// return.
				item_myListview_item_layout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										My_HomeWork_Public_Activity.this,
										TestResultActivity.class);
								intent.putExtra("resultId",
										dataTest.get("resultId"));
								intent.putExtra("publicCourse", isCenter);
								startActivity(intent);
							}
						});
			} else if (testStatus.equals("4")) {// 未公布答案
				// Statuses 4, 5 and 6 only show a toast explaining why the paper cannot be opened.
				item_myListview_item_layout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Toast.makeText(
										My_HomeWork_Public_Activity.this,
										"试题答案还未公布", Toast.LENGTH_SHORT).show();
							}
						});
			} else if (testStatus.equals("5")) {// 答题超时
				item_myListview_item_layout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Toast.makeText(
										My_HomeWork_Public_Activity.this,
										"答题时间超时", Toast.LENGTH_SHORT).show();
							}
						});
			} else if (testStatus.equals("6")) {// 未开始
				item_myListview_item_layout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Toast.makeText(
										My_HomeWork_Public_Activity.this,
										"作业未开始",

										Toast.LENGTH_SHORT).show();
							}
						});
			}

			return convertView;
		}

		/**
		 * Child rows are not selectable through the list; clicks are handled by the listener on
		 * each row's inner layout instead.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	/**
	 * 获取我的作业
	 * 
	 */
	private class HomeWork_Task extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Results are built into these task-local lists off the UI thread and handed over only in
		 * onPostExecute. The adapter's lists are therefore never changed from the background
		 * thread.
		 */
		private final ArrayList<Map<String, String>> newCourseList = new ArrayList<Map<String, String>>();
		private final ArrayList<List<Map<String, String>>> newData = new ArrayList<List<Map<String, String>>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Routes through onProgressUpdate with value 1 to show the loading layout.
			publishProgress(1);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				CCM_File_down_up dj = new CCM_File_down_up();
				// The request carries the user id, both oauth tokens, type 1, the device id and
				// isCenter as query parameters; the body comes back encrypted.
				String jsonStrDes = dj
						.read_Json_NoThread("http://api.example/Mobile/Index/"
								+ "getMyTestpaterAction?&mid="
								+ pu.getUid()
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&type=1&deviceId="
								+ pu.getImeiNum()
								+ "&publicCourse=" + isCenter);

				// An empty or null response counts as a failure, so onPostExecute shows the
				// load-failure and network-settings layouts.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response is decrypted before parsing. Any exception from the decode or
					// from JSON parsing falls through to the catch and yields false.
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// 判断code是多少
					if (code.equals("1000") && jsonO.has("data")) {
						// Only code "1000" with a non-empty data field is treated as success. Any
						// other code, or a missing or empty data field, returns false.
						String jsonDec = jsonO.getString("data");
						if (!TextUtils.isEmpty(jsonDec)) {
							// 获取结果数组
							JSONArray array = new JSONArray(jsonDec);
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);

								Map<String, String> imageMap = new HashMap<String, String>();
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
								// Every course is added here, before its papers are checked, so
								// each course gets exactly one entry in newData below.
								newCourseList.add(imageMap);

								String testpaper = object
										.getString("testpaper");

								// A course with an empty testpaper string still gets an empty
								// child list. This keeps newData index-aligned with newCourseList.
								if (!TextUtils.isEmpty(testpaper)) {
									JSONArray testpaperArray = new JSONArray(
											testpaper);
									ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
									for (int j = 0; j < testpaperArray.length(); j++) {
										JSONObject testpaperObject = testpaperArray
												.getJSONObject(j);
										Map<String, String> dataMap = new HashMap<String, String>();

										String resultIdString = testpaperObject
												.getString("id");
										String testStatusString = testpaperObject
												.getString("testStatus");
										String titleString = testpaperObject
												.getString("title");
										String paperNameString = testpaperObject
												.getString("paperName");
										// The server's startTime is stored under the key
										// updateTime, which is the key getChildView reads for the
										// date.
										String updateTimeString = testpaperObject
												.getString("startTime");
										String testIdString = testpaperObject
												.getString("testId");

										dataMap.put("resultId", resultIdString);
										dataMap.put("testStatus",
												testStatusString);
										dataMap.put("title", titleString);
										dataMap.put("paperName",
												paperNameString);
										dataMap.put("updateTime",
												updateTimeString);
										dataMap.put("testId", testIdString);
										dataList.add(dataMap);
									}
									newData.add(dataList);
								} else {
									newData.add(new ArrayList<Map<String, String>>());
								}

							}

							// An empty array still counts as success. It leaves both lists empty,
							// which onPostExecute shows as "no homework".
							return true;

						} else {
							return false;
						}

					} else {
						return false;
					}
				} else {
					return false;
				}

			} catch (Exception e) {
				// Any missing JSON key from getString, or a network or decode failure, ends the
				// whole fetch as a failure. Courses parsed before the error are discarded with the
				// task.
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// Value 1 is the only progress value published, from onPreExecute.
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Activity未结束时才更新界面
			if (!isFinishing()) {
				// The isFinishing check skips all view updates once the screen is closing. The
				// loading layout is hidden whether or not the fetch succeeded.
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					// Appends instead of replacing, which is why onActivityResult clears both
					// lists before starting a refresh.
					courseList.addAll(newCourseList);
					data.addAll(newData);
					adapter.notifyDataSetChanged();
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// The empty check uses courseList after the append, so a successful fetch with
					// no courses shows the "no homework" message.
					if (courseList.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						no_info_text.setText("没有作业信息");
						my_listview.setVisibility(View.GONE);
					} else {
						no_info_layout.setVisibility(View.GONE);
						my_listview.setVisibility(View.VISIBLE);
					}
				} else {
					// On failure the list is hidden and the failure layout is shown with its retry
					// button. The retry handler hides this layout again before fetching.
					my_listview.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
