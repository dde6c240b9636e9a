/*
 * Shows the test list for one course class to a teacher and opens AddTestActivity to create a new
 * test. onCreate reads the course id, class id and publicCourse value from the starting intent,
 * wires the views and starts MyAsyncTask. The task fetches the list in the background, parses it
 * through PublicUtils into workBeanList and, on the UI thread, either builds a new
 * WorkManageAdapter or shows the empty, failure or network message. The same task runs again from
 * the retry button and when AddTestActivity returns ResultCode for RequestCode.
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
 * 考试管理列表
 * */
public class TestManageActivity extends Activity {
	private ImageView back_title_button;
	/**
	 * Holds the publicCourse extra, which is sent to the server and forwarded to AddTestActivity
	 * unchanged; it is null when the extra is absent.
	 */
	private String isCenter = "0";
	private int classId, courseId;
	private WorkManageAdapter adapter;
	/**
	 * Request code and expected result code share the value 1001; onActivityResult reloads only
	 * when both match.
	 */
	public static final int RequestCode = 1001;
	public static final int ResultCode = 1001;
	private ListView course_listview;
	/**--------------加载相关控件-----------*/
	private LinearLayout no_info_layout;			//无考试时显示布局框
	private LinearLayout search_jiazai_layout;		//加载框
	private TextView no_info_text;					//无内容时显示文本控件
	private LinearLayout load_fail_layout;			//加载失败时显示的布局框
	private Button load_fail_button;				//重新加载按钮
	private RelativeLayout network_set_layout;		//网络设置
	/**
	 * Set on the background thread in doInBackground and read in onPostExecute once a load
	 * succeeds.
	 */
	private List<WorkBean> workBeanList;
	
	/**--------------title相关控件-----------*/
	private ImageView back_title_text;
	private TextView title;
	private TextView rightText;
	private PublicUtils pu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_course_list_teacher);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		// Both ids default to 0 when the starting intent lacks them.
		courseId = getIntent().getIntExtra("courseId", 0);
		classId = getIntent().getIntExtra("classId", 0);
		isCenter = getIntent().getStringExtra("publicCourse");
		
		back_title_text = (ImageView)findViewById(R.id.leftImage);
		title = (TextView)findViewById(R.id.title);
		rightText = (TextView)findViewById(R.id.rightText);
		
		course_listview = (ListView) findViewById(R.id.course_listview);
		search_jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_layout= (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button= (Button) findViewById(R.id.load_fail_button);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		no_info_text = (TextView)findViewById(R.id.no_info_text);
		
		title.setText("考试管理");
		rightText.setText("添加考试");
		no_info_text.setText("暂无考试管理信息");
		course_listview.setBackgroundResource(R.color.hui_back);
		course_listview.setDividerHeight(0);
		
		// When Constants.API_LEVEL_11 is set the task runs on the shared executor Constants.exec;
		// otherwise it uses plain execute.
		if (Constants.API_LEVEL_11) {
			new MyAsyncTask().executeOnExecutor(Constants.exec);
		}else {
			new MyAsyncTask().execute();
		}
		
		initOnclick();
	}
	
	private void initOnclick(){
		back_title_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TestManageActivity.this,AddTestActivity.class);
				intent.putExtra("courseId", courseId);
				intent.putExtra("classId", classId);
				intent.putExtra("publicCourse", isCenter);
				startActivityForResult(intent, RequestCode);
			}
		});
		
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the failure layout and shows the list again before retrying.
				setNetFailGone();
				if (Constants.API_LEVEL_11) {
					new MyAsyncTask().executeOnExecutor(Constants.exec);
				}else {
					new MyAsyncTask().execute();
				}
			}
		});
		
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the general settings screen when Constants.API_LEVEL_11 is set, otherwise
				// the wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
	}
	
	/**
	 * Shows the list and hides the loading and failure layouts.
	 */
	private void setNetFailGone()
	{
		search_jiazai_layout.setVisibility(View.GONE);
		course_listview.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
	}
	
	/**
	 * Shows only the failure layout with its retry button, hiding the list and the loader.
	 */
	private void setNetFailVisible()
	{
		search_jiazai_layout.setVisibility(View.GONE);
		course_listview.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the list after AddTestActivity reports that a test was added.
		if (RequestCode == requestCode && resultCode == ResultCode) {
			if (Constants.API_LEVEL_11) {
				new MyAsyncTask().executeOnExecutor(Constants.exec);
			}else {
				new MyAsyncTask().execute();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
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
		/**
		 * Kept as a field so onPostExecute can show the server's message on failure.
		 */
		BaseResult beanResult;
		@Override
		protected Boolean doInBackground(String... params) {
			publishProgress(1);
			boolean success;
			// Requests the tests of this course and class with type 0, sending the user's oauth
			// tokens, device id and publicCourse flag.
			String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("https://api.example"
					+ "/Mobile/Index/getCourseTestListAction?&mid="
					+ pu.getUid()
					+ "&oauth_token="
					+ pu.getOauth_token()
					+ "&oauth_token_secret="
					+ pu.getOauth_token_secret()
					+ "&courseId="
					+ courseId
					+ "&classId="
					+ classId
					+ "&type=" + "0"
					+ "&deviceId="
					+ pu.getImeiNum()
					+ "&publicCourse="
					+ isCenter);
			// The raw response is first turned into a BaseResult; only code 1000 leads to its full
			// message being parsed again into a WorkManageResult.
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if(beanResult.getCode() == 1000)
			{
				WorkManageResult resultBean = (WorkManageResult)PublicUtils.JsonToBean(beanResult.getAllMsg(), WorkManageResult.class);
				workBeanList = resultBean.getData();
				success = true;
			}else{
				success = false;
			}
			return success;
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
			// Skips all view updates when the activity is already closing.
			if(!TestManageActivity.this.isFinishing())
			{
				if(result)
				{
					// A non-empty list gets a new adapter each time; an empty list keeps whatever
					// adapter is set and shows the empty layout.
					if(workBeanList.size() != 0)
					{
						adapter = new WorkManageAdapter(TestManageActivity.this, workBeanList, 1);
						course_listview.setAdapter(adapter);
						no_info_layout.setVisibility(View.GONE);
					}else{
						no_info_layout.setVisibility(View.VISIBLE);
					}
					
					setNetFailGone();
				}else{
					setNetFailVisible();
					// With a network connection the server's message is shown; without one, the
					// no-network string is shown instead.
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
	}
}
