/*
 * Shows a teacher the per-student sign-in list for one class session, which is described by the
 * SignManageData passed in the "bean" intent extra. onCreate binds the views and starts a
 * background load. MyAsyncTask fetches the member list, refills studentBeanList, then on the UI
 * thread either builds a SignDetailAdapter or shows the failure layout. A reload started through
 * AdapterStartAsyncTask sets isRefresh, so leaving by the title arrow or the back key returns
 * result code 1002 to the caller.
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
import com.coder.kzxt.adapter.SignDetailAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.SignManageData;
import com.coder.kzxt.entity.SignManageResult;
import com.coder.kzxt.entity.StudentBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:教师签到详情界面
 * 
 */
public class SignDetailTeacherActivity extends Activity {
	private ImageView back_title_button;
	private ListView course_listview;
	private TextView title;
	private LinearLayout search_jiazai_layout;
	private RelativeLayout network_set_layout;
	private PublicUtils pu;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	private SignManageData courseClassBean;
	/**
	 * Written on the background thread and read in onPostExecute; it is cleared before each
	 * successful parse, so a reload replaces the rows rather than appending to them.
	 */
	private List<StudentBean> studentBeanList;

	private SignDetailAdapter adapter;
	/**
	 * Set only by AdapterStartAsyncTask and never reset, so once any reload has happened every
	 * later exit reports 1002.
	 */
	private Boolean isRefresh=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_course_list_teacher);
		UILApplication.getInstance().addActivity(this);
		back_title_button = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		course_listview = (ListView) findViewById(R.id.course_listview);
		search_jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);

		pu = new PublicUtils(SignDetailTeacherActivity.this);
		// Cast assumes the caller stored a SignManageData under "bean"; its ids are used in every
		// request and in the adapter, so a missing extra fails there rather than here.
		courseClassBean = (SignManageData) getIntent().getSerializableExtra("bean");
		title.setText("签到详情");
		studentBeanList = new ArrayList<StudentBean>();
		initOnclick();
		StartAsyncTask();

	}


	private void initOnclick() {
		back_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a reload the caller gets the default result, not 1002.
				if(isRefresh){
					setResult(1002);
				}
				finish();
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the failure layout before retrying; the loading layout is shown again by
				// onProgressUpdate once the task starts.
				setNetFailGone();
				StartAsyncTask();
			}
		});

		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same flag also chooses the executor below; here it picks the general
				// settings screen or the wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

	}
	private void setNetFailGone() {
		search_jiazai_layout.setVisibility(View.GONE);
		course_listview.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
	}

	private void setNetFailVisible() {
		search_jiazai_layout.setVisibility(View.GONE);
		course_listview.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
	}
	/**
	 * Public reload entry that also marks the data as changed, so the caller is told on exit.
	 */
	public void AdapterStartAsyncTask() {
		isRefresh=true;
		StartAsyncTask();
	}
	public void StartAsyncTask() {
		if (Constants.API_LEVEL_11) {
			// Running on Constants.exec instead of plain execute() lets the task use that shared
			// executor when the flag is set.
			new MyAsyncTask().executeOnExecutor(Constants.exec);
		} else {
			new MyAsyncTask().execute();
		}
	}


	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... params) {
			// Value 1 is the only one onProgressUpdate acts on; it shows the loading layout on the
			// UI thread.
			publishProgress(1);
			String jsonStrDes = new CCM_File_down_up()
			.read_Json_NoThread("http://school.example/Mobile/Index/getSignInMemberListAction?"
					 + "&mid="+ pu.getUid()
					+ "&oauth_token="
					+ pu.getOauth_token()
					+ "&oauth_token_secret="
					+ pu.getOauth_token_secret()
					+ "&deviceId="
					+ pu.getImeiNum()					+ "&courseId="
					+ courseClassBean.getCourseId() +"&classId="
					+ courseClassBean.getClassId() +"&number="
					+ courseClassBean.getNumber() +"&publicCourse="
					+ courseClassBean.getPublicCourse());
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			Boolean b = false;
			// Only code 1000 counts as success; any other code leaves b false, so onPostExecute
			// shows the failure layout and beanResult's message.
			if (beanResult.getCode() == 1000) {
				// 获取json出来的bean列表

				SignManageResult resultBean = (SignManageResult) PublicUtils.JsonToBean(beanResult.getAllMsg(),
						SignManageResult.class);
				studentBeanList.clear();
				// Unsigned students are added before signed ones, so they appear at the top of the
				// list.
				if(resultBean.getData().getUnSignInList().size()!=0){
					studentBeanList.addAll((List<StudentBean>) resultBean.getData().getUnSignInList());
				}
				if(resultBean.getData().getSignInList().size()!=0){
					studentBeanList.addAll((List<StudentBean>) resultBean.getData().getSignInList());
				}
				b = true;
			}
			return b;

		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			switch (values[0]) {
			case 1:
				search_jiazai_layout.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view updates when the activity is already finishing, for example after the
			// back key was pressed mid-load.
			if (!SignDetailTeacherActivity.this.isFinishing()) {
				if (result) {
					if(studentBeanList.size()!=0){
						adapter = new SignDetailAdapter(
								SignDetailTeacherActivity.this,"SignDetailTeacherActivity", studentBeanList,
								courseClassBean.getClassId()+"",
								courseClassBean.getCourseId()+"", 
								courseClassBean.getNumber(),
								courseClassBean.getPublicCourse());

					}else{
						// A null adapter clears rows left from an earlier load, while the list
						// still stays visible with the failure layout hidden.
						adapter=null;
					}

					course_listview.setAdapter(adapter);
					setNetFailGone();
				} else {
					setNetFailVisible();
					// Separates having no connection, shown with a fixed string, from a
					// server-side failure, which shows the message returned in the result.
					if (!NetworkUtil
							.isNetworkAvailable(getApplication())) {
						Toast.makeText(
								getApplication(),
								getString(R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplication(),
								beanResult.getMsg(),
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService is paired with onResume and onPause so that time on this screen is counted.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	// 返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Requiring repeat count 0 means a held back key finishes the activity only once.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			/*
			 * 结束任务
			 */
			if(isRefresh){
				setResult(1002);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
