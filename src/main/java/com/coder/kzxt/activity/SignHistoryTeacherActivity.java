/*
 * Shows a teacher the sign-in history of one course class. onCreate reads a CourseClassBean from
 * the intent, fills the header views from it, and starts MyAsyncTask. The task fetches and parses
 * the list on a worker thread into signManageList, then onPostExecute on the UI thread shows the
 * list, the empty-state layout or the load-failure layout. The retry button and a matching
 * onActivityResult each start a fresh task, while resume and pause are forwarded to StatService.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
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
import com.coder.kzxt.adapter.SignHistoryTeacherAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.SignHistoryTeacherResult;
import com.coder.kzxt.entity.SignManageData;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;

import java.util.List;

/**
 * 教师端签到记录
 */
public class SignHistoryTeacherActivity extends FragmentActivity{

	private ImageView back_title_button;
	private PublicUtils pu;// 公共类
	private TextView title;

	private RelativeLayout all_Ry;
	private LinearLayout search_jiazai_layout;
	private RelativeLayout network_set_layout;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
		
	private ImageView course_detail_class_image;//课程封面
	private TextView course_detail_class_name;//课程名称
	private TextView course_detail_class_teacher;//老师名称
	private TextView course_detail_class_study_num;//招生人数
	private TextView course_detail_class_status;//课程的上课状态
		
	private LinearLayout no_info_layout;// 没有相应的信息
	private TextView no_info_text;
	
	/**
	 * Written by doInBackground on the worker thread and read in onPostExecute on the UI thread;
	 * it stays null until a load succeeds.
	 */
	private List<SignManageData> signManageList;
	private CourseClassBean courseClassBean;//课程实体 
	private ListView listView;//数据列表
	
	/**
	 * The request and result codes share the value 1002, and onActivityResult reloads only when
	 * both match.
	 */
	public static final int RequestCode = 1002;
	public static final int ResultCode = 1002;
	private Boolean isRefresh = false;//是否需要刷新
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sign_history_teacher);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		back_title_button = (ImageView) findViewById(R.id.leftImage);
		title = (TextView)findViewById(R.id.title);
		
		course_detail_class_image = (ImageView)findViewById(R.id.class_image);
		course_detail_class_name = (TextView)findViewById(R.id.class_name);
		course_detail_class_teacher = (TextView)findViewById(R.id.teacher_name);
		course_detail_class_study_num = (TextView)findViewById(R.id.study_num);
		course_detail_class_status = (TextView)findViewById(R.id.class_status);

		all_Ry = (RelativeLayout)findViewById(R.id.all_Ry);
		
		listView = (ListView)findViewById(R.id.course_listview);
		
		search_jiazai_layout = (LinearLayout)findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout)findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout)findViewById(R.id.load_fail_layout);
		load_fail_button = (Button)findViewById(R.id.load_fail_button);
		
		no_info_layout = (LinearLayout)findViewById(R.id.no_info_layout);
		no_info_text = (TextView)findViewById(R.id.no_info_text);
		
		
		title.setText("签到记录");
		no_info_text.setText("暂无签到记录");
		
		// Precondition: the intent must carry a CourseClassBean under "bean" with a non-null
		// status, because the following lines dereference the bean and trim its status.
		courseClassBean = (CourseClassBean) getIntent().getSerializableExtra("bean");
		PublicUtils.SetClassImage(course_detail_class_image, courseClassBean.getId());
		course_detail_class_name.setText(courseClassBean.getClassName());
		course_detail_class_teacher.setText("讲师: "+courseClassBean.getTeachersName());
		course_detail_class_study_num.setText(courseClassBean.getClassNum()+"人");
		PublicUtils.setTeachingClassStatus(course_detail_class_status, courseClassBean.getStatus().trim());
		
		//监听器
		initOnclick();
		//获取网络数据请求
		if (Constants.API_LEVEL_11) {
			new MyAsyncTask().executeOnExecutor(Constants.exec);
		}else {
			new MyAsyncTask().execute();
		}
		
	}
	
	
	private void initOnclick() {
		back_title_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		//设置网络
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}	
				
			}
		});
		
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the failure layout and restores the content area before retrying; the new
				// task's progress update then shows the loading layout again.
				setNetFailGone();
				if (Constants.API_LEVEL_11) {
					new MyAsyncTask().executeOnExecutor(Constants.exec);
				}else {
					new MyAsyncTask().execute();
				}
			}
		});
		
	}
	
	// 网络,缺省页面不显示
	private void setNetFailGone() {
		// Both visibility helpers also hide the loading layout, so calling either one ends the
		// loading state.
		search_jiazai_layout.setVisibility(View.GONE);
		all_Ry.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
	}

	// 网络,缺省页面显示
	private void setNetFailVisible() {
		search_jiazai_layout.setVisibility(View.GONE);
		all_Ry.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a screen started with RequestCode that returns ResultCode triggers a reload; any
		// other pair only reaches the superclass.
		if (RequestCode == requestCode && resultCode == ResultCode) {
			isRefresh = true;
			new MyAsyncTask().executeOnExecutor(Constants.exec);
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

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first press, so key repeats from a held back key
		// fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) { // 按下返回键
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean>{
		
		/**
		 * Kept as a field so that onPostExecute can show the server's message when the load fails.
		 */
		BaseResult beanResult;
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			// Called from the worker thread; onProgressUpdate then shows the loading layout on the
			// UI thread.
			publishProgress(1);
			
			CCM_File_down_up cFile_down_up=new CCM_File_down_up();
			String jsonStrDes= cFile_down_up.read_Json_NoThread("https://server.example/Mobile/Index/getSignInListAction?&"
					+ "mid="+pu.getUid()+"&oauth_token="+pu.getOauth_token()+"&oauth_token_secret="
					+pu.getOauth_token_secret()+"&deviceId="+pu.getImeiNum()+"&courseId="+courseClassBean.getCourseId()+
					"&classId="+courseClassBean.getId()+"&publicCourse="+courseClassBean.getPublicCourse());
			
			// A code of 1000 marks success, and only then is the full message converted into a
			// SignHistoryTeacherResult; any other code leaves isSuccess false.
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode()==1000) {
				SignHistoryTeacherResult resultBean = (SignHistoryTeacherResult) PublicUtils.JsonToBean(beanResult.getAllMsg(), SignHistoryTeacherResult.class);
				signManageList = resultBean.getData();
				isSuccess = true;
			}
			
			return isSuccess;
		}
		
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int vlues = values[0];
			if (vlues==1) {
				search_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}
		
		
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view updates once the activity is finishing, because the task can complete
			// after the user has left.
			if (isFinishing()) {
				return;
			}
			if (result) {
				//设置适配器
				if (signManageList.size()!=0) {
					listView.setAdapter(new SignHistoryTeacherAdapter(SignHistoryTeacherActivity.this,signManageList));
					listView.setVisibility(View.VISIBLE);
					no_info_layout.setVisibility(View.GONE);
				}else {
					listView.setVisibility(View.GONE);
					no_info_layout.setVisibility(View.VISIBLE);
				}
				//页面处理问题
				setNetFailGone();
			}else {
				//页面处理问题
				setNetFailVisible();
				// On failure, a reachable network means the server's own message is shown;
				// otherwise the generic net_inAvailable string is shown.
				if (NetworkUtil.isNetworkAvailable(getApplication())) {
					Toast.makeText(getApplication(), beanResult.getMsg(), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getApplication(), getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
}
