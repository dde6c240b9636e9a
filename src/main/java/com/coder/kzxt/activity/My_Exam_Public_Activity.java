/*
 * Shows the user's exams as an expandable list grouped by course. A background task fetches an
 * encrypted JSON reply and decodes it into one course map per group plus a matching list of exam
 * maps per group, then hands both to the activity on the UI thread. The adapter reads the two
 * shared lists by position, so courseList and data must stay the same length and in the same
 * order. Each exam row's label, colour and click action depend on its testStatus. Startable exams
 * open a test screen for result, and a return with result code 2 clears both lists and reloads.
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

public class My_Exam_Public_Activity extends Activity {
	/** 标题标签 */
	private TextView title, no_info_text;
	/** 左边文本 */
	private TextView leftText;
	/** 跳转网络设置 */
	private RelativeLayout network_set_layout;
	/** 视图切换 */
	private LinearLayout jiazai_layout, load_fail_layout, no_info_layout;
	/** 加载失败重试 */
	private Button load_fail_button;
	/** 分割线框 */
	private View fenge_view;
	/** 列表 */
	private ExpandableListView my_listview;
	/** 存储显示值 */
	private ArrayList<Map<String, String>> courseList;
	/** 存储显示值 */
	private ArrayList<List<Map<String, String>>> data;
	/**
	 * 公开课值
	 */
	private String isCenter="1";
	/**
	 * 工具类
	 */
	private PublicUtils pu;
	/**
	 * Created once in initConfiguration and notified by Exam_Task.onPostExecute after the shared
	 * lists have been filled.
	 */
	private ExamAdapter adapter;
	/**
	 * 图片加载
	 */
	private DisplayImageOptions options;
	/**
	 * Assigned, together with options, in the ExamAdapter constructor, so it can only be used once
	 * the adapter exists.
	 */
	private ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myexamorpractice_list);
		UILApplication.getInstance().addActivity(this);
		// initView must run first, because initConfiguration sets the adapter on my_listview and
		// initListener attaches listeners to views found here.
		initView();
		initConfiguration();
		initListener();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		leftText = (TextView) findViewById(R.id.leftText);
		title = (TextView) findViewById(R.id.title);
		title.setText("我的考试");
		fenge_view = (View) findViewById(R.id.fenge_view);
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
	 * 初始化数据与适配器
	 */
	private void initConfiguration() {
		pu=new PublicUtils(this);
		data = new ArrayList<List<Map<String, String>>>();
		courseList=new ArrayList<Map<String, String>>();
		// The task starts before the adapter is set. This works because onPostExecute is posted to
		// the UI thread, so it cannot run before this method returns and the adapter below is in
		// place.
		new Exam_Task().execute();
		adapter=new ExamAdapter();
		my_listview.setAdapter(adapter);
	}

	/**
	 * 初始化所有组件事件监听
	 */
	private void initListener() {
		leftText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到 网络设置页面
				/*** 针对3.0以上 */
				if (Constants.API_LEVEL_11) {
					// On API level 11 and above the general settings screen opens; below that, the
					// wireless settings screen opens.
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}

			}
		});

		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the failure views are hidden here; onPreExecute shows the loading view
				// again. Nothing needs clearing, because a failed task never adds to courseList or
				// data.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				// On API level 11 and above the task runs on the executor in Constants.exec; below
				// that, plain execute() is used.
				if (Constants.API_LEVEL_11) {
					// 开启这个线程
					new Exam_Task()
							.executeOnExecutor(Constants.exec);
				} else {
					// 开启这个线程
					new Exam_Task().execute();
				}
				
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Request code 1 is the one used when a child row starts TestpaperFirstActivity, and
		 // result code 2 from it triggers a full reload. Both lists are cleared first because
		 // onPostExecute appends, which would otherwise duplicate every group.
		 if(requestCode==1&&resultCode == 2){
			 my_listview.setVisibility(View.GONE);
			 courseList.clear();
			 this.data.clear();
			 new Exam_Task().execute();
		 }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity. The method returns true for every key, so no key reaches the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (jiazai_layout.isShown()) {
			jiazai_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		// Pause and resume are reported to the statistics service so that time spent on this page
		// is recorded.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	/**
	 * 适配器
	 */
	class ExamAdapter extends BaseExpandableListAdapter{
		public ExamAdapter(){
			// These options are shared by every group image. The same default drawable appears
			// while loading, for an empty URI and on failure. Images are cached in memory and on
			// disk, drawn with corner radius 10, and decoded as RGB_565, which takes 2 bytes per
			// pixel instead of the 4 of ARGB_8888.
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.my_course_def) // resource
															// or
															// drawable
			.showImageForEmptyUri(R.drawable.my_course_def) // resource
															// or
															// drawable
			.showImageOnFail(R.drawable.my_course_def) // resource or
														// drawable
			.cacheInMemory(true).cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(10))
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			//imageLoader图片加载
			imageLoader = ImageLoader.getInstance();
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// data is indexed in step with courseList: the exams of group i are data.get(i).
			return data.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Positions double as ids, which matches hasStableIds returning false.
			return childPosition;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Rows are recycled, so a new row is inflated only when none is given, and each field
			// below is set again for the current exam.
			if (convertView == null) {
				convertView = LayoutInflater.from(My_Exam_Public_Activity.this)
						.inflate(R.layout.item_mylistview_item, null);
			}
			final Map<String,String> dataTest=data.get(groupPosition).get(childPosition);
			
			RelativeLayout item_myListview_item_layout=(RelativeLayout) convertView.findViewById(R.id.item_myListview_item_layout);
			TextView item_myListview_item_content=(TextView) convertView.findViewById(R.id.item_myListview_item_content);
			TextView item_myListview_item_type=(TextView) convertView.findViewById(R.id.item_myListview_item_type);
			TextView item_myListview_item_root=(TextView) convertView.findViewById(R.id.item_myListview_item_root);
			TextView item_myListview_item_date=(TextView) convertView.findViewById(R.id.item_myListview_item_date);
	           //TestSolutionNotPublic=4，TestIsDoing=3，TestSolutionDoing=2,TestIsFinished= 1,TestTimeOut=5
			String testStatus=dataTest.get("testStatus");
			if(testStatus.equals("1")){
				item_myListview_item_type.setBackgroundColor(getResources().getColor(R.color.style_lv));
				item_myListview_item_type.setText("查看答案");
			}else if(testStatus.equals("2")){
				item_myListview_item_type.setBackgroundColor(getResources().getColor(R.color.style_lv));
				item_myListview_item_type.setText("做作业");
			}else if(testStatus.equals("3")){
				item_myListview_item_type.setBackgroundColor(getResources().getColor(R.color.style_lv));
				item_myListview_item_type.setText("继续做");
			}else if(testStatus.equals("4")){
				item_myListview_item_type.setBackgroundColor(getResources().getColor(R.color.style_hong));
				item_myListview_item_type.setText("未公布答案");
			}else if(testStatus.equals("5")){
				item_myListview_item_type.setBackgroundColor(getResources().getColor(R.color.style_hong));
				item_myListview_item_type.setText("答题超时");
			}else if(testStatus.equals("6")){
				item_myListview_item_type.setBackgroundColor(getResources().getColor(R.color.hui17_new));
				item_myListview_item_type.setText("未开始");
			}
			// Titles longer than 6 characters are cut to their first 6 plus "...". For example, a
			// 9-character title shows 6 characters and the ellipsis, while a 6-character title is
			// shown whole.
			if(dataTest.get("title").length()<=6){
				item_myListview_item_content.setText(dataTest.get("title"));
			}else{
				item_myListview_item_content.setText(dataTest.get("title").subSequence(0, 6)+"...");
			}
			item_myListview_item_root.setText("来自："+dataTest.get("paperName"));
			// A limit of "0" shows the no-time-limit text instead of a date. Otherwise the
			// startTime value stored under updateTime is parsed as a long and formatted by
			// DateUtil.getDateSecond.
			if(dataTest.get("limit").equals("0")){
				item_myListview_item_date.setText("无限时");
			}else{
				item_myListview_item_date.setText(DateUtil.getDateSecond(Long.valueOf(dataTest.get("updateTime"))));
			}
			// Statuses 2 and 3 open TestpaperFirstActivity for result with request code 1, which
			// onActivityResult watches. Status 1 opens the result screen, and statuses 4, 5 and 6
			// only show a toast.
			if(testStatus.equals("2")||testStatus.equals("3")){
				item_myListview_item_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(My_Exam_Public_Activity.this, TestpaperFirstActivity.class);
						intent.putExtra("name", dataTest.get("title"));
						intent.putExtra("testId", dataTest.get("testId"));
						// Sends the same publicCourse value that this list's request used.
						intent.putExtra("publicCourse", isCenter);
						My_Exam_Public_Activity.this.startActivityForResult(intent, 1);
					}
				});
			}else if(testStatus.equals("1")){
				item_myListview_item_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(My_Exam_Public_Activity.this, TestResultActivity.class);
						// resultId holds the exam record's "id" field from the server, not its
						// testId.
						intent.putExtra("resultId", dataTest.get("resultId"));
						intent.putExtra("publicCourse", isCenter);
						startActivity(intent);
					}
				});
			}else if(testStatus.equals("4")){
				item_myListview_item_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(My_Exam_Public_Activity.this, "试题答案还未公布", Toast.LENGTH_SHORT).show();
					}
				});
			}else if(testStatus.equals("5")){
				item_myListview_item_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(My_Exam_Public_Activity.this, "答题时间超时", Toast.LENGTH_SHORT).show();
					}
				});
			}else if(testStatus.equals("6")){
				item_myListview_item_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(My_Exam_Public_Activity.this, "考试未开始", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Requires data to hold an entry for every group, which Exam_Task guarantees by adding
			// one list per course.
			return data.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return courseList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// The group count comes from courseList alone; getChildrenCount relies on data having
			// the same length.
			return courseList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Group rows are recycled the same way as child rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(My_Exam_Public_Activity.this)
						.inflate(R.layout.item_mylistview_image, null);
			}
			ImageView item_myListview_item_view=(ImageView) convertView.findViewById(R.id.item_myListview_item_view);
			TextView item_myListview_item_text=(TextView) convertView.findViewById(R.id.item_myListview_item_text);
			TextView item_myListview_item_name=(TextView) convertView.findViewById(R.id.item_myListview_item_name);
			final ImageView item_myListview_item_jiantou=(ImageView) convertView.findViewById(R.id.item_myListview_item_jiantou);
			
			// The server-relative middlePicture path is appended to a fixed base address before
			// loading with the shared options.
			imageLoader.displayImage("http://api.example"+courseList.get(groupPosition).get("courseImageString"), item_myListview_item_view, options);
			item_myListview_item_text.setText(courseList.get(groupPosition).get("courseTitleString"));
			item_myListview_item_name.setText("讲师:"+courseList.get(groupPosition).get("teacherName"));
			
			//在这里添加事件
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(my_listview.isGroupExpanded(groupPosition)){
						my_listview.collapseGroup(groupPosition);
						item_myListview_item_jiantou.setImageResource(R.drawable.sliding_jiantou);
					}else{
						my_listview.expandGroup(groupPosition);
						item_myListview_item_jiantou.setImageResource(R.drawable.sliding_jiantoushow);
					}
				}
			});
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children report as not selectable; their clicks are handled by the listener set on
			// each row's layout in getChildView.
			return false;
		}
		
	}
	
	/**
	 * 获取服务器数据
	 */
	private class Exam_Task extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Results are collected in task-local lists and copied into the shared lists only on
		 * success in onPostExecute, so a failed or partial parse leaves the displayed data
		 * untouched.
		 */
		private final ArrayList<Map<String, String>> newCourseList = new ArrayList<Map<String, String>>();
		private final ArrayList<List<Map<String, String>>> newData = new ArrayList<List<Map<String, String>>>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Posts value 1, which onProgressUpdate turns into showing the loading view on the UI
			// thread.
			publishProgress(1);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// A blocking read on the background thread. The query carries the user id, the
				// OAuth token pair, the device IMEI, type 0 and isCenter as publicCourse.
				String jsonStrDes = new CCM_File_down_up()
				.read_Json_NoThread("https://api.example/Mobile/Index/getMyTestpaterAction?&mid="+pu.getUid()+"&oauth_token="+pu.getOauth_token()+"&oauth_token_secret="+pu.getOauth_token_secret()+"&type=0&deviceId="+pu.getImeiNum()+"&publicCourse="+isCenter);
				if(!TextUtils.isEmpty(jsonStrDes)){
					// The reply body is decrypted with Decrypt_Utils before it is parsed as JSON.
					String jsonStr=Decrypt_Utils.decode("YOUR_KEY",jsonStrDes);
					JSONObject jsonO=new JSONObject(jsonStr);
					String code=jsonO.getString("code");
					// Only code 1000 with a present, non-empty data field counts as success. Any
					// other code, a missing or empty data field, or any exception, including a
					// missing key on getString, yields false.
					if(code.equals("1000")){
						if(jsonO.has("data")){
							String jsonDec=jsonO.getString("data");
							if(!TextUtils.isEmpty(jsonDec)){
								//存值
								JSONArray array=new JSONArray(jsonDec);
								// Each array element becomes one group: one course map plus
								// exactly one exam list in newData, which is empty when testpaper
								// is empty. For example, 2 courses where the second has no
								// testpaper give newCourseList size 2 and newData holding a list
								// of n exams and then an empty list.
								for(int i=0;i<array.length();i++){
									JSONObject object=array.getJSONObject(i);
									final Map<String,String> imageMap=new HashMap<String,String>();
									String courseTitleString=object.getString("title");
									String courseImageString=object.getString("middlePicture");
									String teacherName=object.getString("teacherName");
									imageMap.put("courseTitleString", courseTitleString);
									imageMap.put("courseImageString", courseImageString);
									imageMap.put("teacherName", teacherName);
									newCourseList.add(imageMap);
									String testpaper=object.getString("testpaper");
                                    if(!TextUtils.isEmpty(testpaper)){
                                        JSONArray testpaperArray=new JSONArray(testpaper);
                                        ArrayList<Map<String,String>> dataList=new ArrayList<Map<String,String>>();
                                        for(int j=0;j<testpaperArray.length();j++){
                                            JSONObject testpaperObject=testpaperArray.getJSONObject(j);
                                            Map<String,String> dataMap=new HashMap<String,String>();
                                            // The record's id is kept as resultId for the result
                                            // screen, and testId is kept separately for starting
                                            // the test.
                                            String resultIdString=testpaperObject.getString("id");
                                            String testStatusString=testpaperObject.getString("testStatus");
                                            String titleString=testpaperObject.getString("title");
                                            String paperNameString=testpaperObject.getString("paperName");
                                            // startTime is stored under the key updateTime, which
                                            // getChildView formats as the row date.
                                            String updateTimeString=testpaperObject.getString("startTime");
                                            String testIdString=testpaperObject.getString("testId");
                                            String limit=testpaperObject.getString("limit");
                                            dataMap.put("resultId", resultIdString);
                                            dataMap.put("testStatus", testStatusString);
                                            dataMap.put("title", titleString);
                                            dataMap.put("paperName", paperNameString);
                                            dataMap.put("updateTime", updateTimeString);
                                            dataMap.put("testId", testIdString);
                                            dataMap.put("limit", limit);
                                            dataList.add(dataMap);
                                        }
                                        newData.add(dataList);
                                    }else{
                                        newData.add(new ArrayList<Map<String,String>>());
                                    }
								}
								// An empty data array still returns true, which onPostExecute then
								// shows as the no-exam view.
								return true;
							}else{
								return false;
							}
						}else{
							return false;
						}
					}else{
						return false;
					}
				}else{
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			//开始切换为加载中
			if(values[0]==1){
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// All view updates are skipped once the activity is finishing, since the task may
			// complete after the user has left.
			if(!My_Exam_Public_Activity.this.isFinishing()){
				jiazai_layout.setVisibility(View.GONE);
				if(result){
					// New groups are appended rather than replacing old ones, so any reload must
					// clear courseList and data first, as onActivityResult does.
					courseList.addAll(newCourseList);
					data.addAll(newData);
					adapter.notifyDataSetChanged();
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// A successful reply with no courses shows the no-exam text in place of the
					// list.
					if(courseList.size()==0){
						no_info_layout.setVisibility(View.VISIBLE);
						no_info_text.setText("没有考试信息");
						my_listview.setVisibility(View.GONE);
					}else{
						no_info_layout.setVisibility(View.GONE);
						my_listview.setVisibility(View.VISIBLE);
					}
				}else{
					// On failure the list is hidden and both the retry layout and the
					// network-settings shortcut are shown; load_fail_button hides them again
					// before retrying.
					my_listview.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	
}
