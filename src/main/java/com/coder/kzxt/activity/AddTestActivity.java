/*
 * Lists the test papers of one kind that can be added to a class: exams when type is 0, homework
 * when type is 1. onCreate reads the course and class ids, labels the screen by type, and starts
 * MyAsyncTask. The task fetches JSON with the user's tokens and parses it into testPageBeanList,
 * then shows it through AddWorkAdapter or shows the empty view. A failure shows a retry layout.
 * Leaving by the title button or the back key returns result 1001 when the adapter reports that a
 * refresh is needed.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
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
import com.coder.kzxt.adapter.AddWorkAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.TestPageBean;
import com.coder.kzxt.entity.TestPageResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;

import java.util.List;

public class AddTestActivity extends Activity {
	/** 试卷类型：0 考试，1 作业（AddWorkActivity） */
	protected int type = 0;
	private ImageView back_title_button, rightImage;
	private TextView title;
	private ListView course_listview;
	private LinearLayout search_jiazai_layout, load_fail_layout,
			no_info_layout;
	private Button load_fail_button;
	private RelativeLayout network_set_layout;
	private TextView no_info_text;
	private AddWorkAdapter adapter;
	/**
	 * Filled on the background thread in doInBackground and read in onPostExecute after the task
	 * finishes.
	 */
	private List<TestPageBean> testPageBeanList;
	private PublicUtils pu;
	private int courseId;
	private int classId;
	private String isCenter = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_work);
		UILApplication.getInstance().addActivity(this);

		pu = new PublicUtils(this);
		courseId = getIntent().getIntExtra("courseId", 0);
		classId = getIntent().getIntExtra("classId", 0);
		// Passed unchanged to the server query and to AddWorkAdapter.
		isCenter = getIntent().getStringExtra("publicCourse");

		back_title_button = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		rightImage = (ImageView) findViewById(R.id.rightImage);
		course_listview = (ListView) findViewById(R.id.course_listview);

		search_jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);

		no_info_text = (TextView) findViewById(R.id.no_info_text);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);

		title.setText(type == 1 ? "添加作业" : "添加考试");
		no_info_text.setText(type == 1 ? "暂无添加作业信息" : "暂无添加考试信息");
		rightImage.setBackgroundResource(R.drawable.add_work);
		// On API level 11 and above the task runs on the shared Constants.exec executor; below
		// that it uses the default execute().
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
			public void onClick(View v) {
				// Result 1001 is set only when the adapter says the caller should refresh;
				// otherwise the screen just closes.
				if (adapter != null && adapter.getIsRefresh()) {
					setResult(1001);
				}
				finish();
			}
		});

		rightImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddTestActivity.this,
						LookingForwardActivity.class);
				// The add button opens LookingForwardActivity with a type-specific tip rather than
				// adding anything here.
				intent.putExtra("Looking_forward_string", type == 1 ? pu.getAddWorkTip() : pu.getAddExamTip());
				startActivity(intent);
			}
		});

		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the failure layout before retrying; the loading layout reappears through
				// the task's progress update.
				setNetFailGone();
				if (Constants.API_LEVEL_11) {
					new MyAsyncTask().executeOnExecutor(Constants.exec);
				} else {
					new MyAsyncTask().execute();
				}
			}
		});

		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens general settings on newer API levels and wireless settings on older ones.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
	}

	// 设置跟网络有关的控件消失状态
	private void setNetFailGone() {
		search_jiazai_layout.setVisibility(View.GONE);
		course_listview.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
	}

	// 设置跟网络有关的控件显示状态
	private void setNetFailVisible() {
		search_jiazai_layout.setVisibility(View.GONE);
		course_listview.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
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

	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... params) {
			// Progress 1 makes onProgressUpdate show the loading layout on the UI thread.
			this.publishProgress(1);
			// A GET request whose query carries the user id, OAuth token pair, course and class
			// ids, type, device id and publicCourse flag.
			String jsonStrDes = new CCM_File_down_up()
					.read_Json_NoThread("https://server.example/Mobile/Index/selectTestPaperAction?"
							+ "&mid="
							+ pu.getUid()
							+ "&oauth_token="
							+ pu.getOauth_token()
							+ "&oauth_token_secret="
							+ pu.getOauth_token_secret()
							+ "&courseId="
							+ courseId
							+ "&classId="
							+ classId
							+ "&type=" + type + "&deviceId="
							+ pu.getImeiNum() + "&publicCourse=" + isCenter);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Code 1000 means success; the full message body is then parsed as a TestPageResult,
			// and its data becomes testPageBeanList.
			if (beanResult.getCode() == 1000) {
				TestPageResult resultBean = (TestPageResult) PublicUtils
						.JsonToBean(beanResult.getAllMsg(),
								TestPageResult.class);
				AddTestActivity.this.testPageBeanList = resultBean.getData();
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
		protected void onPostExecute(Boolean data) {
			super.onPostExecute(data);
			// Leaves views alone when the result arrives after the screen has started closing.
			if (isFinishing()) {
				return;
			}
			if (data) {
				// An empty list shows the no-info view and leaves any earlier adapter in place.
				if(AddTestActivity.this.testPageBeanList.size() != 0){
					adapter = new AddWorkAdapter(AddTestActivity.this,
							testPageBeanList, classId, courseId, type, isCenter);
					course_listview.setAdapter(adapter);
					no_info_layout.setVisibility(View.GONE);
				}else{
					no_info_layout.setVisibility(View.VISIBLE);
				}
				setNetFailGone();
			} else {
				setNetFailVisible();
				// On failure the toast shows the server message when a network is available, and a
				// no-network string otherwise.
				if (NetworkUtil.isNetworkAvailable(getApplication())) {
					Toast.makeText(getApplication(), beanResult.getMsg(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplication(),
							getString(R.string.net_inAvailable),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled here; held-key repeats fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (adapter != null && adapter.getIsRefresh()) {
				setResult(1001);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
