/*
 * Shows one course's list of exams or homework, chosen by the "type" extra, with pull-down
 * refresh. onCreate reads the course id, publicCourse flag and type from the Intent, sets up the
 * list and the loading, empty and failure layouts, and starts a CourseTestAsyncTask; the retry
 * button and pull-down start further tasks. Each task fetches and decodes the JSON on a background
 * thread into its own list of string maps. On the main thread it swaps that list into arrayList
 * and notifies ExaminAdapter, which draws each entry's time window and status label; tapping a row
 * in status 1 to 3 opens TestpaperFirstActivity.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Course_Examination_Activity extends Activity {

	private ImageView leftImage;						// 顶部返回按钮
	private TextView title;
	private LinearLayout load_fail_layout;				// 加载失败
	private LinearLayout no_info_layout;				// 没有信息
	private Button load_fail_button;					// 加载失败点击按钮
	private LinearLayout jiazai_layout;

	private PullToRefreshListView mPullListView;
	private ListView my_listview;
	/**
	 * Rows read by ExaminAdapter, each map holding title, startTime, endTime, status, testId and
	 * limit; every successful load replaces the whole list rather than appending to it.
	 */
	private ArrayList<HashMap<String, String>> arrayList;
	private ExaminAdapter adapter;
	
	/**
	 * Value of the publicCourse extra, passed unchanged into the request and on to
	 * TestpaperFirstActivity.
	 */
	private String iscenter;
	/**
	 * Either "testpaper" or "homework"; it picks the title, which JSON array is read, the label
	 * colours and the start-button text.
	 */
	private String type;
	/**
	 * Course id from the courseId extra and the only parameter handed to each CourseTestAsyncTask.
	 */
	private String treeid;	

	/**
	 * Last offset computed by getScrollY inside onScroll; 0 means the list sits at its top.
	 */
	private int scrollY;

	private PublicUtils pu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_examination);
		
		pu = new PublicUtils(Course_Examination_Activity.this);
		
		treeid = getIntent().getStringExtra("courseId");
		iscenter = getIntent().getStringExtra("publicCourse");
		type = getIntent().getStringExtra("type");
		arrayList = new ArrayList<HashMap<String,String>>();
		
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		// A type extra is required, since equals is called on it directly.
		if(type.equals("testpaper")){
			title.setText("考试");
		}else{
			title.setText("作业");
		}
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				finish();
			}
		});
		
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		mPullListView = (PullToRefreshListView) findViewById(R.id.mpull_listview);
		// Only pull-down refresh is used; loading more at the bottom is off both for pulling and
		// for scrolling.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		my_listview = mPullListView.getRefreshableView();
		my_listview.setDivider(getResources().getDrawable(R.color.hui_fenge));
		my_listview.setDividerHeight(1);
		my_listview.setCacheColorHint(getResources().getColor(R.color.transparent));
		my_listview.setSelector(R.color.transparent);
		adapter = new ExaminAdapter();
		my_listview.setAdapter(adapter);
		
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Mode "2" makes onPostExecute close the pull-down header and keeps the
				// full-screen loading layout hidden during the request.
				CourseTestAsyncTask courseTestAsyncTask_refresh = new CourseTestAsyncTask("2");
				courseTestAsyncTask_refresh.executeOnExecutor(Constants.exec,new String[] { treeid });
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
			
		});
	
		mPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					int lastPosition = my_listview.getLastVisiblePosition();
					int count = my_listview.getCount();
					int firstPosition = my_listview.getFirstVisiblePosition();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 只有列表滚动到顶部时才允许下拉刷新
				scrollY = getScrollY();
				if (Integer.valueOf(scrollY) == 0) {
					mPullListView.setPullRefreshEnabled(true);
				} else {
					mPullListView.setPullRefreshEnabled(false);
				}

			}
		});
		
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				// A retry runs in mode "0", so the full-screen loading layout shows again while
				// the request runs.
				CourseTestAsyncTask courseTestAsyncTask = new CourseTestAsyncTask("0");
				courseTestAsyncTask.executeOnExecutor(Constants.exec,new String[] { treeid });
			}
		});
		
		CourseTestAsyncTask courseTestAsyncTask = new CourseTestAsyncTask("0");
		courseTestAsyncTask.executeOnExecutor(Constants.exec,new String[] { treeid });
	}

	/**
	 * Estimates the scrolled distance by assuming every row is as tall as the first visible child:
	 * first visible position 3, row height 120 and top -40 give 40 + 3 * 120 = 400. With no
	 * children it returns 0, so pull-down stays enabled on an empty list.
	 */
	public int getScrollY() {
		int height = 0;
		View c = my_listview.getChildAt(0);
		if (c != null) {
			int firstVisiblePosition = my_listview.getFirstVisiblePosition();
			int top = c.getTop();
			height = -top + firstVisiblePosition * c.getHeight();
		}
		return height;
	}

    /**
     * Loads the course list in the background; the three isload_more modes only change which
     * loading indicator is shown and closed. Each instance gathers rows in its own gList, so rows
     * from separate tasks are never mixed.
     */
    private class CourseTestAsyncTask extends AsyncTask<String, Integer, Boolean> {

    	/**
    	 * Server result code, left empty if the request fails before parsing; onPostExecute checks
    	 * it for 1002 and for 2001 or 2004.
    	 */
    	String code = "";
    	private String isload_more;		// 刷新参数 0 第一次加载，1 加载更多 ，2 顶部刷新
    	private ArrayList<HashMap<String, String>> gList = new ArrayList<HashMap<String, String>>();
    	
		public CourseTestAsyncTask(String isload_more) {
			super();
			this.isload_more = isload_more;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean falg = false;	
			// Progress value 1 makes onProgressUpdate show the loading layout on the main thread
			// before the blocking network read begins.
			publishProgress(new Integer[] { 1 });
			try {
					// The query carries the course id, user id, publicCourse flag, OAuth token
					// pair and device id, all taken from PublicUtils.
					String jsonStr_url = "http://service.example/Mobile/Index/getCourseTestpaperAction?" + "courseId="
							+ params[0] + "&mid=" + pu.getUid() + "&publicCourse=" + iscenter + "&oauth_token="
							+ pu.getOauth_token() + "&oauth_token_secret"
							+ "=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum();
					
					// This read blocks the background thread; an empty body leaves falg false and
					// code empty, which onPostExecute shows as a load failure.
					String jsonStrDes= new CCM_File_down_up().read_Json_NoThread(jsonStr_url);
					if(!TextUtils.isEmpty(jsonStrDes)){
						// The body is decoded with Decrypt_Utils before it is parsed as JSON.
						String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
						JSONObject jsonO = new JSONObject(jsonStr);
						code = jsonO.getString("code");
						String msg = jsonO.getString("msg");
						// Only code 1000 counts as success; any other code returns false and keeps
						// code for onPostExecute.
						if(code.equals("1000")){
							if(jsonO.has("data")){
								String jsonDec = jsonO.getString("data");
								JSONObject jsonObject = new JSONObject(jsonDec);
								
								// Only the array named after type is read. If type matches neither
								// name, nothing is read but the load still succeeds with an empty
								// list.
								if(type.equals("testpaper")){
									
									if(jsonObject.has("testpaper")){
										String jsonPaper = jsonObject.getString("testpaper");
										JSONArray paperArray = new JSONArray(jsonPaper);
										// getString throws JSONException on a missing field; the
										// outer catch then makes the load fail, so none of the
										// rows already read are shown.
										if(paperArray.length() > 0){
											for (int i = 0; i < paperArray.length(); i++) {
												HashMap<String, String> childMap = new HashMap<String, String>();
												JSONObject paperObject = paperArray.getJSONObject(i);
												String title = paperObject.getString("title");
												String startTime = paperObject.getString("startTime");
												String endTime = paperObject.getString("endTime");
												String status = paperObject.getString("status");
												String testId = paperObject.getString("testId");
												String limit = paperObject.getString("limit");
												childMap.put("title", title);
												childMap.put("startTime", startTime);
												childMap.put("endTime", endTime);
												childMap.put("status", status);
												childMap.put("testId", testId);
												childMap.put("limit", limit);
												gList.add(childMap);
											}
										}
									}
								}else{
									if(type.equals("homework")){
										if(jsonObject.has("homework")){
											String jsonWork = jsonObject.getString("homework");
											JSONArray workArray = new JSONArray(jsonWork);
											if(workArray.length() > 0){
												for (int i = 0; i < workArray.length(); i++) {
													HashMap<String, String> childMap = new HashMap<String, String>();
													JSONObject paperObject = workArray.getJSONObject(i);
													String title = paperObject.getString("title");
													String startTime = paperObject.getString("startTime");
													String endTime = paperObject.getString("endTime");
													String status = paperObject.getString("status");
													String testId = paperObject.getString("testId");
													String limit = paperObject.getString("limit");
													childMap.put("title", title);
													childMap.put("startTime", startTime);
													childMap.put("endTime", endTime);
													childMap.put("status", status);
													childMap.put("testId", testId);
													childMap.put("limit", limit);
													gList.add(childMap);
												}
											}
										}
									}
								}
								
								// A 1000 response with data but no matching array still succeeds,
								// and onPostExecute then shows the empty layout.
								falg = true;
								
							}else{
								falg = false;
							}
						}else{
							falg = false;
						}
					}
				
			} catch (Exception e) {
				falg = false;
				e.printStackTrace();
			}
			
			return falg;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Only the first load and retries, both mode "0", show the full-screen loading layout;
			// a pull-down refresh shows only its header.
			if(values[0] == 1){
				if(isload_more.equals("0")){
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	    

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(Course_Examination_Activity.this != null){
				
				// Each refresh header is closed only for the mode that opened it.
				if(isload_more.equals("1")){
					mPullListView.onPullUpRefreshComplete();
				}
				if(isload_more.equals("2")){
					mPullListView.onPullDownRefreshComplete();
				}
				jiazai_layout.setVisibility(View.GONE);
				
				if (result == true) {
					jiazai_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					
					// The adapter reads the arrayList field directly, so reassigning it and
					// calling notifyDataSetChanged is enough to show the new rows.
					arrayList = gList;
					adapter.notifyDataSetChanged();
					
					if(arrayList.size() == 0){
						no_info_layout.setVisibility(View.VISIBLE);
					}else{
						no_info_layout.setVisibility(View.GONE);
					}
					
				}else {
					// On failure the previous rows stay listed because arrayList is not touched;
					// code 1002 shows the empty layout and any other code shows the retry layout.
					if(code.equals("1002")){
						no_info_layout.setVisibility(View.VISIBLE);
					}else { 
						load_fail_layout.setVisibility(View.VISIBLE);
					}
				}
				// Codes 2001 and 2004 clear the stored user info and ask the user to log in again,
				// but only while getIsLogin returns a non-empty value.
				if (!TextUtils.isEmpty(pu.getIsLogin())) {
					if (code.equals("2001") || code.equals("2004")) {
						pu.clearUserInfo();
						Toast.makeText(Course_Examination_Activity.this, "请您重新登录。", Toast.LENGTH_LONG).show();
					}
				}
				
			}
		}
	    
    }
    
    /**
     * Turns each arrayList entry into a row, using the position as the item id.
     */
    class ExaminAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder tag, so each bind must set the text and
			// visibility of every view it relies on.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(Course_Examination_Activity.this).inflate(R.layout.course_test_child_item, null);
				holder.child_ly = (RelativeLayout) convertView.findViewById(R.id.child_ly);
				holder.test_name_tx = (TextView) convertView.findViewById(R.id.test_name_tx);
				holder.test_start_time_tx = (TextView) convertView.findViewById(R.id.test_start_time_tx);
				holder.test_end_time_tx = (TextView) convertView.findViewById(R.id.test_end_time_tx);
				holder.test_no_tx = (TextView) convertView.findViewById(R.id.test_no_tx);
				holder.test_homework_tx = (TextView) convertView.findViewById(R.id.test_homework_tx);
				holder.test_check_tx = (TextView) convertView.findViewById(R.id.test_check_tx);
				holder.test_continue_tx = (TextView) convertView.findViewById(R.id.test_continue_tx);
				holder.test_not_reported_tx = (TextView) convertView.findViewById(R.id.test_not_reported_tx);
				holder.test_timeout_tx = (TextView) convertView.findViewById(R.id.test_timeout_tx);
			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			HashMap<String, String> hashMap = arrayList.get(position);
			final String title = hashMap.get("title");
			String startTime = hashMap.get("startTime");
			String endTime = hashMap.get("endTime");
			final String status = hashMap.get("status");
			final String testId = hashMap.get("testId");
			String limit = hashMap.get("limit");
			
			holder.test_name_tx.setText(title);
			// limit "0" shows an untimed label in place of the times; otherwise startTime and
			// endTime are parsed as longs for DateUtil, and a non-numeric value throws
			// NumberFormatException.
			if(limit.equals("0")){
				holder.test_start_time_tx.setVisibility(View.VISIBLE);
				holder.test_start_time_tx.setText("无限时");
				holder.test_end_time_tx.setVisibility(View.GONE);
			}
			else{
				holder.test_start_time_tx.setVisibility(View.VISIBLE);
				holder.test_end_time_tx.setVisibility(View.VISIBLE);
				holder.test_start_time_tx.setText("开始："+DateUtil.getDateSecond(Long.parseLong(startTime))); 
				holder.test_end_time_tx.setText("结束:"+ DateUtil.getDateSecond(Long.parseLong(endTime)));
			}
			
			// Exam rows colour the action labels with style_lv and homework rows with style_lan.
			if(type.equals("testpaper")){
				holder.test_homework_tx.setBackgroundResource(R.color.style_lv);
				holder.test_check_tx.setBackgroundResource(R.color.style_lv);
				holder.test_continue_tx.setBackgroundResource(R.color.style_lv);
			}else{
				holder.test_homework_tx.setBackgroundResource(R.color.style_lan);
				holder.test_check_tx.setBackgroundResource(R.color.style_lan);
				holder.test_continue_tx.setBackgroundResource(R.color.style_lan);
			}
			
			// Each status code from 1 to 6 shows exactly one of the six status labels and hides
			// the rest; for code 2 the start label's text depends on type.
			if(status.equals("1")){
				holder.test_check_tx.setVisibility(View.VISIBLE);
				holder.test_no_tx.setVisibility(View.GONE);
				holder.test_homework_tx.setVisibility(View.GONE);
				holder.test_continue_tx.setVisibility(View.GONE);
				holder.test_not_reported_tx.setVisibility(View.GONE);
				holder.test_timeout_tx.setVisibility(View.GONE);
			}else if(status.equals("2")){
				holder.test_check_tx.setVisibility(View.GONE);
				holder.test_no_tx.setVisibility(View.GONE);
				holder.test_homework_tx.setVisibility(View.VISIBLE);
				if(type.equals("testpaper")){
					holder.test_homework_tx.setText("开始考试");
				}else{
					holder.test_homework_tx.setText("开始作业");
				}
				
				holder.test_continue_tx.setVisibility(View.GONE);
				holder.test_not_reported_tx.setVisibility(View.GONE);
				holder.test_timeout_tx.setVisibility(View.GONE);
			}else if(status.equals("3")){
				holder.test_check_tx.setVisibility(View.GONE);
				holder.test_no_tx.setVisibility(View.GONE);
				holder.test_homework_tx.setVisibility(View.GONE);
				holder.test_continue_tx.setVisibility(View.VISIBLE);
				holder.test_not_reported_tx.setVisibility(View.GONE);
				holder.test_timeout_tx.setVisibility(View.GONE);
			}else if(status.equals("4")){
				holder.test_check_tx.setVisibility(View.GONE);
				holder.test_no_tx.setVisibility(View.GONE);
				holder.test_homework_tx.setVisibility(View.GONE);
				holder.test_continue_tx.setVisibility(View.GONE);
				holder.test_not_reported_tx.setVisibility(View.VISIBLE);
				holder.test_timeout_tx.setVisibility(View.GONE);
			}else if(status.equals("5")){
				holder.test_check_tx.setVisibility(View.GONE);
				holder.test_no_tx.setVisibility(View.GONE);
				holder.test_homework_tx.setVisibility(View.GONE);
				holder.test_continue_tx.setVisibility(View.GONE);
				holder.test_not_reported_tx.setVisibility(View.GONE);
				holder.test_timeout_tx.setVisibility(View.VISIBLE);
			}else if(status.equals("6")){
				holder.test_check_tx.setVisibility(View.GONE);
				holder.test_no_tx.setVisibility(View.VISIBLE);
				holder.test_homework_tx.setVisibility(View.GONE);
				holder.test_continue_tx.setVisibility(View.GONE);
				holder.test_not_reported_tx.setVisibility(View.GONE);
				holder.test_timeout_tx.setVisibility(View.GONE);
			}
			// A new listener is set on every bind, so a recycled row always acts on the title,
			// status and testId of its current position.
			holder.child_ly.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					// Statuses 1 to 3 open TestpaperFirstActivity with request code 1; statuses 4
					// to 6 only show a toast saying why the paper cannot be viewed.
					if(status.equals("1") || status.equals("2") || status.equals("3")){
						Intent intent = new Intent(Course_Examination_Activity.this, TestpaperFirstActivity.class);
						intent.putExtra("name", title);
						intent.putExtra("testId", testId);
						intent.putExtra("publicCourse", iscenter);
						startActivityForResult(intent, 1);
					}else if(status.equals("4")){
						Toast.makeText(Course_Examination_Activity.this, "由于未公布答案，无法查看。", Toast.LENGTH_SHORT).show();
					}else if(status.equals("5")){
						Toast.makeText(Course_Examination_Activity.this, "由于答题超时，无法查看。", Toast.LENGTH_SHORT).show();
					}else if(status.equals("6")){
						Toast.makeText(Course_Examination_Activity.this, "由于未开始，无法查看。", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
		
    }
     
    /**
     * Holds a row's views so that recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
		RelativeLayout child_ly;
		TextView test_name_tx;
		TextView test_start_time_tx;
		TextView test_end_time_tx;
		TextView test_no_tx;
		TextView test_homework_tx;
		TextView test_check_tx;
		TextView test_continue_tx;
		TextView test_not_reported_tx;
		TextView test_timeout_tx;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// StatService is told of each resume and pause so it can record visits to this screen.
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
