/*
 * A student sign-in screen that fetches the sign-in count and remaining time from the server,
 * tracks the device position and posts a sign-in with the latest coordinates when the start image
 * is tapped. onCreate sizes the ripple view, starts high-accuracy AMap location and picks the
 * first request. If no count was passed in, SignNumber_AsynTask fetches it and then starts
 * ShakeSign_Time_AsynTask; otherwise the time task runs at once. The time task shows a countdown,
 * a finished state or an error dialog. Every response is decoded with Decrypt_Utils and parsed as
 * JSON, and only code "1000" with a "data" key counts as success. The flags signIng and timefinish
 * gate the sign-in tap, and a broadcast receiver registered in onCreate sets timefinish.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Counter;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DensityUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.kzxt.views.WhewView;

import org.json.JSONObject;

/**
 * 学生端科比签到界面
 * 
 */
public class Sign_Student_Activity extends Activity implements
		AMapLocationListener {
	private ImageView leftImage;
	private TextView title;
	private TextView rightText;
	private ImageView sign_begin_iv;
	private ImageView sign_state_iv;
	private ImageView sign_ref_iv;
	private TextView time_tx;
	private LinearLayout time_ly;
	private LinearLayout sign_finish_ly;
	private WhewView whewView;

	// 课程ID，班级ID,签到的次数
	private String courseId;
	private String classId;
	/**
	 * Sign-in count. It may arrive empty; SignNumber_AsynTask then fills it, and the time request,
	 * the sign-in request and the record screen all read it.
	 */
	private String number;
	private PublicUtils pu;
	// 定位,纬度，经度
	double latitude;
	/**
	 * Both coordinates stay 0.0 until the first successful fix, so a sign-in sent before that
	 * carries 0.0 for each value.
	 */
	double longitude;
	private MediaPlayer playerawe_end;
	private Counter counter;
	/**
	 * Loading dialog, created only when the count is refreshed by hand (task argument "1").
	 */
	private Dialog numDialog;
	// 是不是公共库
	private String isCenter;
	// 签到的状态
	private String status;
	// 签到状态
	private boolean signIng = false;
	//签到时间是否结束
	private boolean timefinish;
	/**
	 * Receiver for the time-complete broadcast; it is registered in onCreate and must be
	 * unregistered in onDestroy.
	 */
	private MyReceiver receiver;
	/**
	 * Overlay shown while a request is in flight and hidden in each task's onPostExecute.
	 */
	private LinearLayout sgin_ing_ly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_student);
		pu = new PublicUtils(this);
		Intent getIntData = getIntent();
		courseId = getIntData.getStringExtra("courseId");
		classId = getIntData.getStringExtra("classId");
		number = getIntData.getStringExtra("number");
		status = getIntData.getStringExtra("status");
		// 判断是不是公共课程，0--班级课程，1--公共课程
		isCenter = getIntent().getStringExtra("publicCourse") == null ? "0"
				: getIntent().getStringExtra("publicCourse");
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		sign_begin_iv = (ImageView) findViewById(R.id.sign_begin_iv);
		sign_state_iv = (ImageView) findViewById(R.id.sign_state_iv);
		sign_ref_iv = (ImageView) findViewById(R.id.sign_ref_iv);
		sign_state_iv.setBackgroundResource(R.drawable.sgin_student_bef);

		time_tx = (TextView) findViewById(R.id.time_tx);
		time_ly = (LinearLayout) findViewById(R.id.time_ly);

		sign_finish_ly = (LinearLayout) findViewById(R.id.sign_finish_ly);

		sgin_ing_ly = (LinearLayout) findViewById(R.id.sgin_ing_ly);
		whewView = (WhewView) findViewById(R.id.whewView);
		// Diagonal screen size picks the ripple's maximum width and mode. For example, 5.5 gives
		// 1100 and 2, and 3.5 gives 510 and 1. Sizes of exactly 4, 5 or 6 match no branch, so the
		// view keeps its own defaults.
		double sizeOfDevice = DensityUtil.getScreenSizeOfDevice(this);
		if (sizeOfDevice > 4 && sizeOfDevice < 5) {
			whewView.setMaxWidth(510);
			whewView.setIasd(1);
		} else if (sizeOfDevice > 5 && sizeOfDevice < 6) {
			whewView.setMaxWidth(1100);
			whewView.setIasd(2);
		} else if (sizeOfDevice > 6) {
			whewView.setMaxWidth(1100);
			whewView.setIasd(2);
		} else if (sizeOfDevice < 4) {
			whewView.setMaxWidth(510);
			whewView.setIasd(1);
		}
		whewView.start();

		// 启动定位
		mlocationClient = new AMapLocationClient(this.getApplicationContext());
		// 初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// The listener is attached before startLocation, so the first fix reaches
		// onLocationChanged.
		mlocationClient.setLocationListener(this);
		// 开始定位
		mlocationClient.startLocation();

		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("签到");
		rightText.setText("签到记录");
		rightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 我的课堂-签到记录
				Intent intent = new Intent(Sign_Student_Activity.this,
						My_ShakeSignRecord_Activity.class);
				// The same course, class, count and public-course flag are passed on, so the
				// record screen queries the same sign-in.
				intent.putExtra("courseId", courseId);
				intent.putExtra("classId", classId);
				intent.putExtra("number", number);
				intent.putExtra("publicCourse", isCenter);
				startActivityForResult(intent, 1);
			}
		});
		sign_begin_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进行签到,摇一摇，传纬度数据
				if (!timefinish) {
					// signIng stops a second request while one is pending. It is set here after
					// execute and cleared in ShakeSign_AsynTask.onPostExecute.
					if (!signIng) {
						Animation shake = AnimationUtils.loadAnimation(
								Sign_Student_Activity.this, R.anim.scale_alpha);
						sign_state_iv.startAnimation(shake);
						new ShakeSign_AsynTask().execute();
						signIng = true;
					}
				} else {
					// timefinish is set only by MyReceiver; after that, every tap shows this
					// failure dialog instead of a request.
					isShowDialog(2, "签到已结束");
				}
			}
		});
		sign_ref_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Argument "1" makes the count task show its loading dialog; the automatic fetch
				// below passes "0".
				new SignNumber_AsynTask("1").execute();
			}
		});
		// TextUtils.isEmpty is true for both null and "", so a missing extra also starts with the
		// count request.
		if (TextUtils.isEmpty(number)) {
			sgin_ing_ly.setVisibility(View.VISIBLE);
			// 0 表示不显示加载框，先获取签到次数
			new SignNumber_AsynTask("0").execute();
		} else {
			sgin_ing_ly.setVisibility(View.VISIBLE);
			// 执行签到过一次，重新进入应用的剩余签到时间
			new ShakeSign_Time_AsynTask().execute();
		}

		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.CNCNC_TIME_TO_COMPLETE");
		// 注册接收器
		registerReceiver(receiver, filter);
	}

	// 摇一摇签到的异步类
	private class ShakeSign_AsynTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Server message. It stays null when the request or parsing fails, so isShowDialog falls
		 * back to its default text.
		 */
		private String msg;
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				CCM_File_down_up down_up = new CCM_File_down_up();
				String jsonStrDes = down_up
						.Shake_SignIn(
								"http://cncnc.example/Mobile/Index/courseSignInAction?"
										+ "&deviceId="
										+ pu.getImeiNum(),
								courseId,
								classId,
								// 次数
								number,
								String.valueOf(pu.getUid()),
								String.valueOf(pu.getUid()),
								"signIn",
								String.valueOf(latitude),
								String.valueOf(longitude),
								pu.getOauth_token(),
								pu.getOauth_token_secret(),
								"student", 
								isCenter);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success needs both code "1000" and a "data" key; any other code leaves msg
					// for the failure dialog.
					if (code.equals("1000")
							&& jsonO.has("data")) {
						flag = true;
					} else {
						flag = false;
					}
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// publishProgress(1) in doInBackground brings this onto the UI thread, where the
			// overlay can be shown.
			sgin_ing_ly.setVisibility(View.VISIBLE);
		}

	
		@Override
		protected void onPostExecute(Boolean result) {
			// When the activity is finishing, no view is touched and signIng is left as it is.
			if (!isFinishing()) {
				sgin_ing_ly.setVisibility(View.GONE);
				signIng = false;
				if (result) {
					// Success hides the countdown, shows the finished panel, swaps in the
					// after-image and plays the ok sound once without looping.
					time_ly.setVisibility(View.GONE);
					sign_finish_ly.setVisibility(View.VISIBLE);
					sign_state_iv
							.setBackgroundResource(R.drawable.sgin_student_aft);
					playerawe_end = MediaPlayer.create(
							Sign_Student_Activity.this, R.raw.ok);
					playerawe_end.setLooping(false);
					playerawe_end.start();
				} else {
					isShowDialog(2, msg);
				}
				super.onPostExecute(result);
			}
		}

	}

	// dialogType 1--签到成功，其他--签到失败
	private void isShowDialog(int dialogType, String msgString) {
		// Only one result dialog is kept; a visible one is dismissed before the shared field is
		// replaced.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new Dialog(this, R.style.Dialog_Translucent_NoTitle);
		dialog.getWindow().setGravity(Gravity.TOP);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		RelativeLayout view;
		int newY;
		// Type 1 uses the success layout placed 1/12 of the screen height down; any other type
		// uses the failure layout at 2/11. With integer division, a 1920-pixel height gives 160
		// and 349.
		if (dialogType == 1) {
			view = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.dialog_shakesign_success, null);
			newY = getWindowManager().getDefaultDisplay().getHeight() * 1 / 12;
		} else {
			view = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.dialog_shakesign_no, null);
			newY = getWindowManager().getDefaultDisplay().getHeight() * 2 / 11;
			TextView shakesign_no_why = (TextView) view
					.findViewById(R.id.shakesign_no_why);
			// A null or empty message shows the fixed network-failure text instead.
			if (!TextUtils.isEmpty(msgString)) {
				shakesign_no_why.setText(msgString);
			} else {
				shakesign_no_why.setText("请求网络失败");
			}
		}
		// The y offset is applied only when it is non-zero, so the dialog otherwise keeps the top
		// gravity position.
		if (newY != 0) {
			lp.y = newY; // 新位置Y坐标
			dialog.getWindow().setAttributes(lp);
		}
		// The inflated view becomes the window content before show, and the confirm button is then
		// looked up in that same view.
		dialog.getWindow().setContentView(view);
		dialog.show();
		TextView button = (TextView) view
				.findViewById(R.id.account_no_ensurebtn);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// 剩余时间的异步
	private class ShakeSign_Time_AsynTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Empty defaults let onPostExecute call code.equals even when the request failed before
		 * any parsing.
		 */
		String timeRemaining = "";
		String code = "";
		String msg = "";
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				CCM_File_down_up down_up = new CCM_File_down_up();
				String jsonStrDes = down_up
						.read_Json_NoThread("https://cncnc.example/Mobile/Index/getSignInTimeAction?"
								+ "&deviceId="
								+ pu.getImeiNum() + "&courseId=" + courseId
								+ "&classId=" + classId + "&number=" + number
								+ "&publicCourse=" + isCenter + "&mid="
								+ pu.getUid() + "&oauth_token="
								+ pu.getOauth_token() + "&oauth_token_secret="
								+ pu.getOauth_token_secret());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000")
							&& jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONObject jsonObject = new JSONObject(jsonDec);
						timeRemaining = jsonObject.getString("timeRemaining");
						flag = true;
					} else {
						flag = false;
					}
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isFinishing()) {
				sgin_ing_ly.setVisibility(View.GONE);
				if (result) {
					time_ly.setVisibility(View.VISIBLE);
					sign_finish_ly.setVisibility(View.GONE);
					sign_state_iv
							.setBackgroundResource(R.drawable.sgin_student_bef);
					// A value of "90" starts a Counter on time_tx with 90000 ms and a 1000 ms
					// step. An empty value or "0" starts no counter, and the time panel is still
					// shown.
					if (!TextUtils.isEmpty(timeRemaining)
							&& !timeRemaining.equals("0")) {
						counter = new Counter(Sign_Student_Activity.this,
								time_tx, Integer.parseInt(timeRemaining) * 1000,
								1000);
						counter.start();
						time_tx.setTextColor(getResources().getColor(
								R.color.white));
					}
				} else {
					// Only codes 1005, 1004 and 1006 are handled. 1005 shows the server message
					// only when it is non-empty, 1004 shows a fixed not-opened message, and 1006
					// shows the finished state. Any other code only hides the overlay.
					if (code.equals("1005")) {
						if (!TextUtils.isEmpty(msg)) {
							isShowDialog(2, msg);
						} 
					}else if (code.equals("1004")){
						isShowDialog(2, "老师未开启签到");
					}
					else if (code.equals("1006")){
						time_ly.setVisibility(View.GONE);
						sign_finish_ly.setVisibility(View.VISIBLE);
						sign_state_iv
						.setBackgroundResource(R.drawable.sgin_student_aft);
					}
				}
				super.onPostExecute(result);
			}
		}

	}

	// 获取签到次数
	private class SignNumber_AsynTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * "0" fetches silently; "1" shows numDialog while the request runs.
		 */
		private String sign;
		public SignNumber_AsynTask(String string) {
			this.sign = string;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				CCM_File_down_up down_up = new CCM_File_down_up();
				String jsonStrDes = down_up
						.read_Json_NoThread("http://cncnc.example/Mobile/Index/getSignNumberAction?"
								+ "&deviceId="
								+ pu.getImeiNum() + "&courseId=" + courseId
								+ "&classId=" + classId + "&publicCourse="
								+ isCenter + "&mid=" + pu.getUid()
								+ "&oauth_token=" + pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					if (code.equals("1000")
							&& jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONObject jsonObject = new JSONObject(jsonDec);
						// number is written on the worker thread; the time task that reads it is
						// only started from onPostExecute, after this method returns.
						number = jsonObject.getString("signNumber");
						flag = true;
					} else {
						flag = false;
					}
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is always 1 here, so the check that matters is the manual-refresh flag.
			if (values[0] == 1 && sign.equals("1")) {
				numDialog = MyPublicDialog.createLoadingDialog(
						Sign_Student_Activity.this);
				numDialog.show();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isFinishing()) {
				if (numDialog != null && numDialog.isShowing()) {
					numDialog.dismiss();
				}
				// On success the count request chains into the time request, which hides the
				// overlay when it completes.
				if (result) {
					new ShakeSign_Time_AsynTask().execute();
				} else {
					sgin_ing_ly.setVisibility(View.GONE);
				}
				super.onPostExecute(result);
			}
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Error code 0 means a valid fix. Any other code shows a toast with the code and its info,
		// and the last stored coordinates stay in place.
		if (amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				// 可在其中解析amapLocation获取相应内容。
				latitude = amapLocation.getLatitude();
				longitude = amapLocation.getLongitude();
			} else {
				// 定位失败,获取位置信息失败
				String errText = "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo();
				Toast.makeText(getApplicationContext(), errText,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService resume and pause calls are paired with the activity's own lifecycle
		// callbacks.
		StatService.onResume(Sign_Student_Activity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(Sign_Student_Activity.this);
	}

	@Override
	protected void onDestroy() {
		// Teardown dismisses the dialogs, stops the location client and clears both location
		// fields, cancels any countdown and unregisters the receiver.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
			mlocationClient = null;
			mLocationOption = null;
		}
		if (counter != null) {
			counter.cancel();
		}
		if (numDialog != null && numDialog.isShowing()) {
			numDialog.dismiss();
		}
		if (playerawe_end != null && playerawe_end.isPlaying()) {
			playerawe_end.release();
		}
		// This matches the registerReceiver call in onCreate, which always runs before onDestroy.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	// 定位
	private AMapLocationClientOption mLocationOption;
	private AMapLocationClient mlocationClient;
	/**
	 * The one result dialog, shared by isShowDialog, its confirm button and onDestroy.
	 */
	private Dialog dialog;
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only this action is added to the filter, and it marks the sign-in time as over for
			// later taps.
			if (action.equals("android.intent.action.CNCNC_TIME_TO_COMPLETE")) {
				timefinish = true;
			}
		}
	}
}
