/*
 * Shows a teacher's assignment list for one course and class. onCreate reads courseId, classId and
 * publicCourse from the starting intent, binds the views and starts MyAsyncTask. The task fetches
 * the list on a background thread into workBeanList. On the UI thread it then does one of three
 * things: fills the ListView through WorkManageAdapter, shows the empty-info layout, or shows the
 * failure layout with a toast. The "add" text opens AddWorkActivity for a result, and both a
 * matching result and the reload button fetch the list again.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.adapter.WorkManageAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.WorkBean;
import com.coder.kzxt.entity.WorkManageResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;

import java.util.List;

/**
 * 教师作业管理页面
 */
public class WorkManageActivity extends Activity {
	/**
	 * RequestCode and ResultCode share the value 1001, and onActivityResult reloads only when both
	 * the request code and the result code match it.
	 */
	public static final int RequestCode = 1001;
	public static final int ResultCode = 1001;
	private ImageView back_title_button;
	private TextView title, rightText, no_info_text;
	private ListView course_listview;
	private WorkManageAdapter adapter;
	private PublicUtils pu;
	private List<WorkBean> workBeanList;
	/** 圆形进度条 **/
	private LinearLayout search_jiazai_layout, load_fail_layout;
	/** 网络设置布局 **/
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	/**
	 * Both default to 0 when the intent lacks the extra, and both are sent unchanged in the
	 * request URL and forwarded to AddWorkActivity.
	 */
	private int courseId, classId;
	private String isCenter = "0";

	private LinearLayout no_info_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_course_list_teacher);
		UILApplication.getInstance().addActivity(WorkManageActivity.this);
		pu = new PublicUtils(this);
		courseId = getIntent().getIntExtra("courseId", 0);
		classId = getIntent().getIntExtra("classId", 0);
		isCenter = getIntent().getStringExtra("publicCourse");
		back_title_button = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		course_listview = (ListView) findViewById(R.id.course_listview);
		search_jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		no_info_text = (TextView) findViewById(R.id.no_info_text);

		title.setText("作业管理");
		rightText.setText("添加作业");
		no_info_text.setText("暂无作业管理信息");
		course_listview.setBackgroundResource(R.color.hui_back);
		course_listview.setDividerHeight(0);

		// On API level 11 and up the task runs on the shared Constants.exec executor; older levels
		// use plain execute().
		if (Constants.API_LEVEL_11) {
			new MyAsyncTask().executeOnExecutor(Constants.exec);
		} else {
			new MyAsyncTask().execute();
		}

		initOnclick();
	}

	private void initOnclick() {
		back_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkManageActivity.this,
						AddWorkActivity.class);
				intent.putExtra("courseId", courseId);
				intent.putExtra("classId", classId);
				intent.putExtra("publicCourse", isCenter);
				// The returned result is checked in onActivityResult, which refetches the list
				// after an assignment is added.
				startActivityForResult(intent, RequestCode);
			}
		});

		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Newer API levels open the general settings screen, and older ones open the
				// wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		// 重新加载
		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the failure layout and shows the list before the new task runs; the task's
				// first progress update then brings the loading spinner back.
				setNetFailGone();
				if (Constants.API_LEVEL_11) {
					new MyAsyncTask().executeOnExecutor(Constants.exec);
				} else {
					new MyAsyncTask().execute();
				}
			}
		});
	}

	/**
	 * 隐藏失败布局,显示成功布局
	 */
	private void setNetFailGone() {
		search_jiazai_layout.setVisibility(View.GONE);
		course_listview.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
	}

	/**
	 * 显示失败布局,隐藏成功布局
	 */
	private void setNetFailVisible() {
		search_jiazai_layout.setVisibility(View.GONE);
		course_listview.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RequestCode == requestCode && resultCode == ResultCode) {
			new MyAsyncTask().executeOnExecutor(Constants.exec);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Statistics sessions are opened here and closed in onPause, so the two calls must stay
		// paired.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Kept as a field so that onPostExecute can show the server's message when the request
		 * fails.
		 */
		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... params) {
			// Value 1 is published from the worker thread so that onProgressUpdate can show the
			// loading layout on the UI thread.
			publishProgress(1);

			CCM_File_down_up c = new CCM_File_down_up();
			String url = "https://api.example/"
					+ "Mobile/Index/getCourseTestListAction?" + "&mid="
					+ pu.getUid() + "&oauth_token=" + pu.getOauth_token()
					+ "&oauth_token_secret=" + pu.getOauth_token_secret()
					+ "&courseId=" + courseId + "&classId=" + classId
					+ "&type=1"+  "&deviceId=" + pu.getImeiNum()
					+ "&publicCourse=" + isCenter ;
		 
			// 返回result
			String jsonStrDes = c.read_Json_NoThread(url);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Only code 1000 counts as success; any other code returns false, which leads
			// onPostExecute to show the failure layout.
			if (beanResult.getCode() == 1000) {
				WorkManageResult resultBean = (WorkManageResult) PublicUtils.JsonToBean(
						beanResult.getAllMsg(), WorkManageResult.class);
				// Written on the worker thread and read in onPostExecute, which runs after
				// doInBackground has returned.
				workBeanList = resultBean.getData();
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
			// Skips every view update once the activity is finishing.
			if (WorkManageActivity.this.isFinishing())
				return;
			if (result) {
				// For an empty list the current adapter is left in place and only the empty-info
				// layout is shown.
				if (workBeanList.size() != 0) {
					adapter = new WorkManageAdapter(WorkManageActivity.this,
							workBeanList, 0);
					course_listview.setAdapter(adapter);

					no_info_layout.setVisibility(View.GONE);
				} else {
					no_info_layout.setVisibility(View.VISIBLE);
				}

				// In both success branches this hides the loading spinner and the failure layout
				// and shows the list.
				setNetFailGone();
			} else {
				setNetFailVisible();
				// When a network is available, the message carried by beanResult is shown;
				// otherwise the generic no-network string is shown.
				if (NetworkUtil
						.isNetworkAvailable(getApplication())) {
					Toast.makeText(getApplication(),
							beanResult.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplication(),
							getString(R.string.net_inAvailable),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
