/*
 * Shows the signed-in user's homework as an expandable list, with one group per course and one
 * child row per test paper. HomeWork_Task fetches and decrypts a JSON reply on a background
 * thread. It fills courseList and data in parallel, so index i in both lists refers to the same
 * course. Its onPostExecute then chooses whether the loading, failure, empty or list view is
 * shown. HomeworkAdapter reads those two shared lists directly, so they are always cleared
 * together before a new task is started, and tapping a child row opens a paper, its result or a
 * toast depending on testStatus.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class My_HomeWork_Activity extends Activity {
	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;
	private LinearLayout no_info_layout;
	private TextView no_info_text;//没有数据提示TextView
	private RelativeLayout network_set_layout;
	private Button load_fail_button;//重试
	private TextView leftText;//左侧文字
	private TextView title;//标题
	private TextView rightText;//右侧文字
	private View fenge_view;//分隔条
	private ExpandableListView my_listview;
	private PublicUtils pu;
	/**
	 * Each element holds the paper rows for the course at the same index in courseList; a course
	 * with no papers still gets an empty list, so both lists keep the same length.
	 */
	private ArrayList<List<Map<String, String>>> data;// 作业内容集合
	private ArrayList<Map<String, String>> courseList;// 课程集合
	/**
	 * Sent as the "publicCourse" extra to both paper screens; nothing in this class reassigns it,
	 * so it is always "0".
	 */
	private String isCenter = "0";
	private HomeworkAdapter adapter;
	/**
	 * Both imageLoader and options are assigned in the HomeworkAdapter constructor, so they stay
	 * null until initCofiguration builds the adapter.
	 */
	private ImageLoader imageLoader ; 
	private DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myexamorpractice_list);
		UILApplication.getInstance().addActivity(this);
		// initView must run first, because initCofiguration attaches the adapter to my_listview
		// and initListener registers listeners on views that initView looks up.
		initView();
		initCofiguration();
		initListener();
	}

	private void initView() {
		leftText = (TextView) findViewById(R.id.leftText);
		//右侧文字
		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText("资源库");
		title = (TextView) findViewById(R.id.title);
		title.setText("我的作业");// 标题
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

	private void initCofiguration() {
		pu = new PublicUtils(My_HomeWork_Activity.this);
		data = new ArrayList<List<Map<String, String>>>();
		courseList = new ArrayList<Map<String, String>>();
		// The task is started before the adapter exists. This works because onPostExecute, which
		// calls adapter.notifyDataSetChanged, is posted to the main thread and cannot run until
		// this method has returned.
		new HomeWork_Task().execute();
		adapter = new HomeworkAdapter();
		my_listview.setAdapter(adapter);
	}

	private void initListener() {
		leftText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				My_HomeWork_Activity.this.finish();
			}
		});
		// 点击右侧按钮，跳转到试题资源库界面
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(My_HomeWork_Activity.this,
						My_HomeWork_Public_Activity.class));// 试题资源库
			}
		});
		// 网络设置点击事件
		network_set_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Constants.API_LEVEL_11 selects the general settings screen; otherwise the
				// wireless settings screen is opened.
				if (Constants.API_LEVEL_11) {// 适配3.0以上系统
					My_HomeWork_Activity.this.startActivity(new Intent(
							"android.settings.SETTINGS"));
				} else {// 适配3.0以下的系统
					My_HomeWork_Activity.this.startActivity(new Intent(
							"android.settings.WIRELESS_SETTINGS"));
				}
			}
		});
		// 重新加载点击事件
		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				// Both lists are cleared together so the group and child indices stay paired when
				// the new task refills them.
				courseList.clear();
				data.clear();
				if (Constants.API_LEVEL_11) {// 做一下3.0的适配
					// On API 11 and above the task runs on the shared Constants.exec executor,
					// while the first load in initCofiguration uses plain execute().
					new HomeWork_Task().executeOnExecutor(Constants.exec);
				} else {
					new HomeWork_Task().execute();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one used when getChildView opens TestpaperFirstActivity; when that
		// screen returns result code 2, the list is hidden, both lists are emptied and the
		// homework is fetched again.
		if (requestCode == 1 && resultCode == 2) {
			my_listview.setVisibility(View.GONE);
			courseList.clear();
			this.data.clear();
			new HomeWork_Task().execute();
		}
	}

	/* 按键退出 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回
			My_HomeWork_Activity.this.finish();
		}
		// Returning true for every key consumes all key presses here, not only back, so none reach
		// the default handling.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (jiazai_layout.isShown()) {
			jiazai_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes no parameters and reports true only when the server replied with code "1000" and a
	 * non-empty "data" array string.
	 */
	private class HomeWork_Task extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// publishProgress(1) is delivered to onProgressUpdate on the main thread, which shows
			// the loading layout.
			publishProgress(1);
		}

		@Override
		protected Boolean doInBackground(String... param) {
			String jsonStrDes;
			try {
				CCM_File_down_up file_down_up = new CCM_File_down_up();
				// The query carries the user id, both OAuth token parts and the device id from
				// PublicUtils, with type=1.
				jsonStrDes = file_down_up.read_Json_NoThread("https://school.example/Mobile/Index/getMyTestpaterAction?&mid="
						+ pu.getUid() + "&oauth_token=" + pu.getOauth_token()
						+ "&oauth_token_secret=" +  pu.getOauth_token_secret() +"&type=1&deviceId=" + pu.getImeiNum());
				String Mypsw = "YOUR_KEY";
				// A null or empty reply returns false without trying to decode anything.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The reply body is encrypted; Decrypt_Utils.decode with Mypsw yields the JSON
					// text parsed below.
					String jsonStr = Decrypt_Utils.decode(Mypsw, jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Any code other than "1000", or a missing or empty "data" field, falls to one
					// of the false branches below.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							if (!TextUtils.isEmpty(jsonDec)) {
								JSONArray array = new JSONArray(jsonDec);// data
								// Each course object must have title, middlePicture, teacherName
								// and testpaper; getString throws on a missing key, and the catch
								// turns that into false. For example, two courses, the first with
								// three papers and the second with an empty testpaper, give
								// courseList of size 2 and data equal to [[3 maps], []].
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									Map<String, String> imageMap = new HashMap<String, String>();
									String courseTitleString = object.getString("title");
									String courseImageString = object.getString("middlePicture");
									String teacherName = object.getString("teacherName");
									imageMap.put("courseTitleString",courseTitleString);
									imageMap.put("courseImageString",courseImageString);
									imageMap.put("teacherName", teacherName);
									courseList.add(imageMap);
									String testpaper = object.getString("testpaper");
									if (!TextUtils.isEmpty(testpaper)) {
										JSONArray testpaperArray = new JSONArray(testpaper);
										ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
										for (int j = 0; j < testpaperArray.length(); j++) {
											JSONObject testpaperObject = testpaperArray.getJSONObject(j);
											Map<String, String> dataMap = new HashMap<String, String>();
											String resultIdString = testpaperObject.getString("id");
											String testStatusString = testpaperObject.getString("testStatus");
											String titleString = testpaperObject.getString("title");
											String paperNameString = testpaperObject.getString("paperName");
											// The paper's startTime is stored under the key
											// "updateTime", which getChildView later formats as
											// the row's date.
											String updateTimeString = testpaperObject.getString("startTime");
											String testIdString = testpaperObject.getString("testId");
											String limit = testpaperObject.getString("limit");
											dataMap.put("resultId",resultIdString);
											dataMap.put("testStatus",testStatusString);
											dataMap.put("title",titleString);
											dataMap.put("paperName",paperNameString);
											dataMap.put("updateTime",updateTimeString);
											dataMap.put("testId",testIdString);
											dataMap.put("limit",limit);
											dataList.add(dataMap);
										}
										data.add(dataList);
									} else {
										// 保持与课程集合一一对应
										data.add(new ArrayList<Map<String, String>>());
									}
								}
								// An empty course array still counts as success; onPostExecute
								// then shows the no-data message.
								return true;// 成功
							} else {
								return false;
							}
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
				e.printStackTrace();
				return false;
			}
		}

		/* 界面显示进度 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Only the value 1 is handled; it is the only value published.
			if (progress[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// When the activity is already finishing, the view changes are skipped.
			if (!isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					// 如果成功说明数据都拿到了，直接添加到ListView上面进行显示
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// Success with zero courses shows the "no homework" text instead of the list.
					if (courseList.size() == 0) {// 没有数据
						no_info_layout.setVisibility(View.VISIBLE);
						no_info_text.setText("没有作业信息");
						my_listview.setVisibility(View.GONE);
					} else {
						no_info_layout.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						my_listview.setVisibility(View.VISIBLE);
					}
				} else {
					// Any false result, whether a network, decode, parse or server-code failure,
					// shows both the failure layout and the network-settings link.
					my_listview.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
					// 否则说明到网络获取的数据失败了，提示重新加载界面有框，加载失败界面
				}
			}
		}
	}

	/**
	 * Groups come from courseList and children from data. The constructor configures image display
	 * with a default drawable for loading, empty and failed images, memory and disk caching,
	 * corners rounded with radius 10, and RGB_565 bitmaps.
	 */
	class HomeworkAdapter extends BaseExpandableListAdapter {

		public HomeworkAdapter() {
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.my_course_def)
			.showImageForEmptyUri(R.drawable.my_course_def)
			.showImageOnFail(R.drawable.my_course_def)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(10))
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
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
			// Depends on data having an entry for every group index, which the parallel filling in
			// doInBackground keeps true.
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
			// Ids are simply positions, and hasStableIds below reports false accordingly.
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
			// A recycled convertView is reused and only inflated when null, so every field is set
			// again on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(My_HomeWork_Activity.this).inflate(R.layout.item_mylistview_image, null);
			}
			ImageView item_myListview_item_view = (ImageView) convertView.findViewById(R.id.item_myListview_item_view);
			TextView item_myListview_item_text = (TextView) convertView.findViewById(R.id.item_myListview_item_text);
			TextView item_myListview_item_name = (TextView) convertView.findViewById(R.id.item_myListview_item_name);
			final ImageView item_myListview_item_jiantou = (ImageView) convertView.findViewById(R.id.item_myListview_item_jiantou);
			// The server sends a relative image path, which is appended to a fixed host prefix.
			imageLoader.displayImage("http://school.example" + courseList.get(groupPosition).get("courseImageString"), item_myListview_item_view, options);
			item_myListview_item_text.setText(courseList.get(groupPosition).get("courseTitleString"));
			item_myListview_item_name.setText("讲师:" + courseList.get(groupPosition).get("teacherName"));
			// The group row handles its own click: it toggles expansion through my_listview and
			// swaps the arrow drawable, using the up arrow when expanded.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (my_listview.isGroupExpanded(groupPosition)) {
						my_listview.collapseGroup(groupPosition);
						item_myListview_item_jiantou.setImageResource(R.drawable.sliding_jiantou);
					} else {
						my_listview.expandGroup(groupPosition);
						/* 箭头向上 */
						item_myListview_item_jiantou.setImageResource(R.drawable.sliding_jiantoushow);
					}
				}
			});
			return convertView;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(My_HomeWork_Activity.this).inflate(R.layout.item_mylistview_item, null);
			}
			final Map<String, String> dataTest = data.get(groupPosition).get(childPosition);
			RelativeLayout item_myListview_item_layout = (RelativeLayout) convertView.findViewById(R.id.item_myListview_item_layout);
			TextView item_myListview_item_content = (TextView) convertView.findViewById(R.id.item_myListview_item_content);// 标题
			TextView item_myListview_item_type = (TextView) convertView.findViewById(R.id.item_myListview_item_type);// 完成情况
			TextView item_myListview_item_root = (TextView) convertView.findViewById(R.id.item_myListview_item_root);// 来源
			TextView item_myListview_item_date = (TextView) convertView.findViewById(R.id.item_myListview_item_date);// 完成时间
			// Statuses 1 to 3 get one colour, 4 and 5 a second and 6 a third; the same value also
			// chooses the click action further down.
			String testStatus = dataTest.get("testStatus");
			// resultId testStatus title paperName updateTime
			if (testStatus.equals("1")) {// 完成状态
				item_myListview_item_type.setBackgroundColor(getResources().getColor(R.color.style_lv));
				item_myListview_item_type.setText("查看答案");
			} else if (testStatus.equals("2")) {// 开始状态
				item_myListview_item_type.setBackgroundColor(getResources().getColor(R.color.style_lv));
				item_myListview_item_type.setText("做作业");
			} else if (testStatus.equals("3")) {// 继续做状态
				item_myListview_item_type.setBackgroundColor(getResources().getColor(R.color.style_lv));
				item_myListview_item_type.setText("继续做");
			} else if (testStatus.equals("4")) {// 未公布答案
				item_myListview_item_type.setBackgroundColor(getResources().getColor(R.color.style_hong));
				item_myListview_item_type.setText("未公布答案");
			} else if (testStatus.equals("5")) {// 答题超时
				item_myListview_item_type.setBackgroundColor(getResources().getColor(R.color.style_hong));
				item_myListview_item_type.setText("答题超时");
			} else if (testStatus.equals("6")) {// 未开始
				item_myListview_item_type.setBackgroundColor(getResources().getColor(R.color.hui17_new));
				item_myListview_item_type.setText("未开始");
			}
			// Titles longer than 6 characters are cut to the first 6 plus "...". For example, a
			// 10-character title shows its first 6 characters followed by "...".
			if (dataTest.get("title").length() <= 6) {
				item_myListview_item_content.setText(dataTest.get("title"));
			} else {
				item_myListview_item_content.setText(dataTest.get("title").subSequence(0, 6) + "...");
			}
			item_myListview_item_root.setText("来自：" + dataTest.get("paperName"));// 来源
			// A limit of "0" shows "no time limit"; otherwise the stored startTime is parsed with
			// Long.valueOf and formatted by DateUtil.getDateSecond, so a non-numeric value there
			// would throw.
			if (dataTest.get("limit").equals("0")) {
				item_myListview_item_date.setText("无限时");
			} else {
				item_myListview_item_date.setText(DateUtil.getDateSecond(Long.valueOf(dataTest.get("updateTime"))));
			}
			// The listener goes on the inner item layout rather than the row. Statuses 2 and 3
			// open TestpaperFirstActivity with request code 1, which is what lets onActivityResult
			// reload the list afterwards.
			if (testStatus.equals("2") || testStatus.equals("3")) {
				// 开始答题、继续答题
				item_myListview_item_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(My_HomeWork_Activity.this, TestpaperFirstActivity.class);// 转发到试题基本信息界面
						intent.putExtra("name", dataTest.get("title"));
						intent.putExtra("testId",dataTest.get("testId"));// 试卷id
						intent.putExtra("publicCourse", isCenter);
						startActivityForResult(intent, 1);
					}
				});
			} else if (testStatus.equals("1")) {// 查看作业得分情况
				item_myListview_item_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(My_HomeWork_Activity.this,
								TestResultActivity.class);// 转发到试题结果界面，查看试卷
						intent.putExtra("resultId",dataTest.get("resultId"));// 该任务的结果id
						intent.putExtra("publicCourse", isCenter);// 是否是公开
						startActivity(intent);
					}
				});
			} else if (testStatus.equals("4")) {// 未公布答案
				item_myListview_item_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A duration of 0 is Toast.LENGTH_SHORT.
						Toast.makeText(My_HomeWork_Activity.this, "试题答案还未公布", 0).show();
					}
				});
			} else if (testStatus.equals("5")) {// 答题超时
				item_myListview_item_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(My_HomeWork_Activity.this, "答题时间超时", 0).show();
					}
				});
			} else if (testStatus.equals("6")) {// 未开始
				item_myListview_item_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(My_HomeWork_Activity.this, "作业未开始", 0).show();
					}
				});
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are not selectable, so taps reach only the inner layout listeners set in
			// getChildView.
			return false;
		}

	}

	@Override
	public void onPause() {
		// The statistics service is paused before and resumed after the superclass calls, matching
		// this activity's visible lifetime.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

}
