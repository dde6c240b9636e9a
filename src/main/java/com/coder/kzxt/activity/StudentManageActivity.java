/*
 * Shows a paged list of the students in one taught class of a course and lets the user add
 * students. Each load, refresh, retry and reload after adding runs a new MyAsyncTask on a shared
 * executor. The task fills studentList and totalPageIndex. onPostExecute then builds a new adapter
 * when adapter is null, or appends to the existing one, so callers reset adapter to null and
 * pageIndex to 1 to get a fresh first page. Loading, failure and empty layouts are swapped around
 * the list, and on leaving, result 1000 is set if this screen or the adapter recorded a change.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.adapter.StudentManageAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.StudentBean;
import com.coder.kzxt.entity.StudentManageResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomListView;

import java.util.List;

/**
 * 授课班学员管理
*/
public class StudentManageActivity extends Activity {

	private PublicUtils pu;
	/**标题栏*/
	private ImageView back_title_button;
	private TextView title, rightText;
	/**列表*/
	private CustomListView customListView;
	/**加载的页数*/
	private int pageIndex = 1;
	/**
	 * Total page count from the last successful response; load-more stops once pageIndex reaches
	 * it.
	 */
	private int totalPageIndex;
	/** 加载图标的布局 */
	private LinearLayout search_jiazai_layout;
	/** 网络出错的布局 */
	private RelativeLayout network_set_layout;
	/** 加载失败的布局 */
	private LinearLayout load_fail_layout;
	/** 加载失败的按钮 */
	private Button load_fail_button;
	/** 没有数据的布局 */
	private LinearLayout no_info_layout;
	/** 没有数据的提示 */
	private TextView no_info_text;
	/** 数据集合 */
	private List<StudentBean> studentList;
	/**
	 * Null means the next result is treated as a first page and gets a new adapter; non-null means
	 * the result is appended.
	 */
	private StudentManageAdapter adapter;

	/** 课程ID */
	private int courseId;
	private int classId;
	/**
	 * Replaced in onCreate by the publicCourse extra; a value of "1" blocks adding students from
	 * this screen.
	 */
	private String isCenter = "0";
	/**
	 * Set when the list was reloaded after a change, so the back handlers return result 1000.
	 */
	private Boolean isRefresh = false;
	private List<CourseClassBean> courseClassList;
	
	/**
	 * onActivityResult reloads only when both the request code and the result code equal these
	 * values.
	 */
	public static final int RequestCode = 1004;
	public static final int ResultCode = 1004;
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_custom_list);
		UILApplication.getInstance().addActivity(this);
		back_title_button = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		customListView = (CustomListView) findViewById(R.id.customListView);
		search_jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		no_info_text = (TextView) findViewById(R.id.no_info_text);
		  

		pu = new PublicUtils(this);
		
		Intent intent = getIntent();
		courseId = intent.getIntExtra("courseId", 0);
		classId = intent.getIntExtra("classId", 0);
		isCenter = intent.getStringExtra("publicCourse");
		courseClassList = (List<CourseClassBean>) intent.getSerializableExtra("arrayList");

		title.setText("授课班学员");
		rightText.setText("新增学员"); 
		no_info_text.setText("暂无学员信息");
		
		// A classId of 0, the default when the extra is absent, hides the add-student button.
		if(classId == 0){
			rightText.setVisibility(View.GONE); 
		}

		// 初始化点击事件
		initOnclick();
		// 启动异步线程
		startAsyncTask();
	}

	public void startAsyncTask() {
			new MyAsyncTask().executeOnExecutor(Constants.exec);
	}

	private void initOnclick() {

		back_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result 1000 tells the caller that the member list changed here or in the
				// adapter.
				if(isRefresh || (adapter != null && adapter.getIsRefresh())){
					setResult(1000);
				}
				finish();
			}
		});

		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCenter.equals("1")) {
					PublicUtils.makeToast(StudentManageActivity.this,"请到网页端添加学员！");
				}else{
					pu.clearReceiveList();
					Intent intent = new Intent(StudentManageActivity.this,AddStudentActivity.class);
					intent.putExtra("courseId", courseId);
					intent.putExtra("classId", classId);
					intent.putExtra("publicCourse", isCenter);
					startActivityForResult(intent, RequestCode);
				}
				
			}
		});

		// 点击重新加载的按钮
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNetFailGone();
				new MyAsyncTask().executeOnExecutor(Constants.exec);
			}
		});

		// 点击设置界面
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Constants.API_LEVEL_11 flag picks the general settings screen; otherwise the
				// wireless settings screen opens.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(
							android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		customListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts from page 1 and saves the old adapter's change flag in
				// isRefresh before dropping it, because the new adapter would not carry that flag.
				pageIndex = 1;
				if (adapter != null && adapter.getIsRefresh()) {
					isRefresh = true;
				}
				adapter = null;
				new MyAsyncTask().executeOnExecutor(Constants.exec);
			}
		});

		customListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Example: with totalPageIndex 3 and pageIndex 3, the list is marked full; with
				// pageIndex 2, it becomes 3 and page 3 is fetched and appended.
				if (totalPageIndex == pageIndex) {
					customListView.onLoadMoreComplete_full();
				} else {
					pageIndex++;
					new MyAsyncTask().executeOnExecutor(Constants.exec);
				}
			}
		});
		
	}

	/** 隐藏加载失败的布局 */
	private void setNetFailGone() {
		search_jiazai_layout.setVisibility(View.GONE);
		customListView.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
	}

	/** 显示加载失败的布局 */
	private void setNetFailVisible() {
		search_jiazai_layout.setVisibility(View.GONE);
		customListView.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After students are added, the list is cleared, the loading layout shows, and page 1 is
		// fetched again into a new adapter.
		if(RequestCode == requestCode && resultCode == ResultCode){
			adapter = null;
			pageIndex = 1;
			isRefresh = true;
			customListView.setAdapter(adapter);
			search_jiazai_layout.setVisibility(View.VISIBLE);
			new MyAsyncTask().executeOnExecutor(Constants.exec);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 加载学员列表的异步任务
	*/
	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {

		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... params) {
			// The loading layout appears only when the list is empty, so pull-to-refresh and
			// load-more keep the current rows visible. publishProgress moves that change onto the
			// UI thread.
			if (customListView.getCount() == 0) {
				publishProgress(1);
			}
			// The request carries the user id, OAuth token pair, device id, course, class, page
			// number and publicCourse flag.
			String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("https://api.example/Mobile" + "/Index/getCourseClassMemberAction?" + "&mid=" + pu.getUid() +
																			"&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret() + 
																			"&deviceId=" + pu.getImeiNum() + 
																			"&courseId=" + courseId + "&classId=" + classId +  "&page=" + pageIndex + 
																			"&publicCourse=" + isCenter);
			
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Code 1000 means success; on any other code, beanResult's message is shown by
			// onPostExecute.
			if (beanResult.getCode() == 1000) {
				StudentManageResult resultBean = (StudentManageResult) PublicUtils.JsonToBean(beanResult.getAllMsg(),StudentManageResult.class);
				studentList = resultBean.getData();
				totalPageIndex = resultBean.getTotalPage();
				return true;
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				search_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view updates when the activity is already finishing.
			if (isFinishing()) {
				return;
			}
			if (result) {
				setNetFailGone();
				if (adapter == null) {
					// An empty first page ends the refresh and shows the no-students layout in
					// place of the list.
					if (studentList.size() == 0) {
						customListView.onRefreshComplete();
						no_info_layout.setVisibility(View.VISIBLE);
						customListView.setVisibility(View.GONE);
					} else {
						no_info_layout.setVisibility(View.GONE);
						customListView.setVisibility(View.VISIBLE);
						adapter = new StudentManageAdapter(StudentManageActivity.this, courseId,classId, studentList,courseClassList,isCenter);
						customListView.setAdapter(adapter);
						customListView.onRefreshComplete();
					}
				} else {
					// Pages after the first are appended to the existing adapter.
					adapter.addData(studentList);
					customListView.onLoadMoreComplete();
				}
			} else {
				setNetFailVisible();
				// A failure with a working connection shows the server's message; with no
				// connection, the generic network message is shown.
				if (NetworkUtil.isNetworkAvailable(getApplication())) {
					Toast.makeText(getApplication(), beanResult.getMsg(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplication(), getString(R.string.net_inAvailable),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	 

	@Override
	protected void onResume() {
		super.onResume();
		// Statistics page tracking, paired with the call in onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Matches the title-bar back button. A repeat count of 0 ignores auto-repeats while the
		// key is held, and returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(isRefresh || (adapter != null && adapter.getIsRefresh())){
				setResult(1000);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
