/*
 * Shows a full-screen welcome layout, prepares a photo directory and a device identifier, starts a
 * background request for server-side configuration text, and after two seconds opens the next
 * screen and finishes. The identifier is saved through PublicUtils before the request task starts,
 * because the task reads it back to build its query. The launcher flag in PublicUtils picks the
 * next screen. When it is set, the main tabbed activity opens; otherwise the splash activity
 * opens. The config task and the two-second timer run independently of each other.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.L;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;

import java.io.File;

import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	private PublicUtils pu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView below, since Android rejects window feature requests
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);
		UILApplication.getInstance().addActivity(WelcomeActivity.this);
		pu = new PublicUtils(this);
		getExternalFilesDir(null);
		File dir = new File(Constants.POST_ORIGINAL_PHOTO);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The fallback order is IMEI, then MAC address, then SIM serial. Each source is tried only
		// when the one before it returned null or empty, and the last result is stored as it is.
		String imei = PublicUtils.getIMEI(this);
		if (imei==null || imei.equals("")) {
			imei = PublicUtils.getLocalMacAddress(this);
			if (imei == null || imei.equals("")) {
				imei = PublicUtils.getSimSerialNumber(this);
			}
		}
		pu.setImeiNum(imei);
		// On first run the download flag defaults to "0"; an existing value is written back
		// unchanged.
		String isDownload = pu.getDownloadFlag();
		if(TextUtils.isEmpty(isDownload)){
			pu.setDownloadFlag("0");
		}else{
			pu.setDownloadFlag(pu.getDownloadFlag());
		}
		DataBaseDao dao = DataBaseDao.getInstance(WelcomeActivity.this);
		dao.getConnection().close();
		// Runs on the shared executor from Constants rather than AsyncTask's default serial one.
		new InfoCfgActionTask().executeOnExecutor(Constants.exec);
		if (pu.getShowLauncher()) {
			start();
		} else {
			start2();
		}

	}
	/**
	 * 开启线程 启动过渡页面
	 */
	public void start() {
		// The delay sleeps on a worker thread so the UI thread keeps showing the welcome layout.
		// The next activity is started and this one finished from that worker thread.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				// Only this path passes the "from" extra; start2 starts its activity with no
				// extras.
				intent.putExtra("from", "main");
				intent.setClass(WelcomeActivity.this,
						MainBottomTabPagerActivity.class);
				startActivity(intent);
				finish();
			}
		}.start();

	}

	private void start2() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Setting the flag before leaving makes every later launch take start() instead of
				// this path.
				pu.setShowLauncher(true);
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, SplashActivity.class);
				startActivity(intent);
				finish();
			}
		}.start();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back key releases are reported as handled, so Back does nothing here; every other key
		// returns false for default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return false;
		}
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
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * <p>
	 * 描述：获取配置信息（提示语等）的AsyncTask
	 * </p>
	 * 
	 */
	private class InfoCfgActionTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * These start empty and are filled only in doInBackground. onPostExecute copies them out
		 * only when the result is true, so values from a failed or partial parse are never saved.
		 */
		String ADMIN_MOBILE = "" , TIP_LOGIN_NO_ACCOUNT = "" , 
				TIP_LOGIN_ERR_PWD = "" , CREATE_COURSE_EXPECT_TIP = "" , 
				PROCESS_WORK_EXPECT_TIP = "" , LOOK_SCORE_EXPECT_TIP = "" , 
				ADD_WORK_TIP = "" , ADD_EXAM_TIP = "" , 
				LOGIN_TIP = "" , COURSE_CLASS_IMPORT_MEMBER_TIP = "" , 
				TASK_ACTIVITY_PAGE = "";
		public InfoCfgActionTask() {

		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				String url = "http://api.example/Mobile/Index/getInfoCfgAction?"+
						"deviceId=" + pu.getImeiNum();
				
				CCM_File_down_up c = new CCM_File_down_up();
				String jsonStrDes = c.read_Json_NoThread(url);
				// A null or empty response returns false without decoding; otherwise the body is
				// decrypted before JSON parsing.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					if (!code.equals("1000")) {
						return false;
					}
					if (jsonO.has("data")) {
						// "data" holds JSON as a string, so it is parsed a second time. All eleven
						// keys must be present, because a missing key makes getString throw and
						// the catch returns false.
						String jsonDec = jsonO.getString("data");
						JSONObject jsondata = new JSONObject(jsonDec);
						ADMIN_MOBILE = jsondata.getString("ADMIN_MOBILE");
						TIP_LOGIN_NO_ACCOUNT = jsondata.getString("TIP_LOGIN_NO_ACCOUNT");
						TIP_LOGIN_ERR_PWD = jsondata.getString("TIP_LOGIN_ERR_PWD");
						LOGIN_TIP = jsondata.getString("LOGIN_TIP");
						CREATE_COURSE_EXPECT_TIP = jsondata.getString("CREATE_COURSE_EXPECT_TIP");
						PROCESS_WORK_EXPECT_TIP = jsondata.getString("PROCESS_WORK_EXPECT_TIP");
						LOOK_SCORE_EXPECT_TIP = jsondata.getString("LOOK_SCORE_EXPECT_TIP");
						ADD_WORK_TIP = jsondata.getString("ADD_WORK_TIP");
						ADD_EXAM_TIP = jsondata.getString("ADD_EXAM_TIP");
						COURSE_CLASS_IMPORT_MEMBER_TIP = jsondata.getString("COURSE_CLASS_IMPORT_MEMBER_TIP");
						TASK_ACTIVITY_PAGE = jsondata.getString("TASK_ACTIVITY_PAGE");
						return true;
					} else
						return false;
				} else
					return false;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int vlu = values[0];

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			L.i("请求是否成功---------" + result);
			if (WelcomeActivity.this == null) {
				return;
			}
			// Runs on the UI thread and saves each value through its PublicUtils setter.
			if (result) {
				pu.setAdminMobile(ADMIN_MOBILE);
				pu.setNoAccountHint(TIP_LOGIN_NO_ACCOUNT);
				pu.setErrPwdHint(TIP_LOGIN_ERR_PWD);
				pu.setCreateCourseExoectTip(CREATE_COURSE_EXPECT_TIP);
				pu.setProcessWorkExoectTip(PROCESS_WORK_EXPECT_TIP);
				pu.setLookScoreExoectTip(LOOK_SCORE_EXPECT_TIP);
				pu.setAddWorkTip(ADD_WORK_TIP);
				pu.setAddExamTip(ADD_EXAM_TIP);
				pu.setLoginTip(LOGIN_TIP);
				
				pu.setCourseClassImportMemberTip(COURSE_CLASS_IMPORT_MEMBER_TIP);
				pu.setTaskActivityPage(TASK_ACTIVITY_PAGE);
				
			}
		}
	}
}
