/*
 * Runs a login that uses a one-time code sent to a phone or email account. The user picks a
 * student or teacher identity, requests a code, then submits the account and the code.
 * GetDynamicAsyncTask posts the account and, on server code "1000" with data, starts the
 * one-minute TimeCount that locks the request button and shows a notice that the code was sent.
 * LoginAsyncTask posts the account, the code and the identity; on success it saves the returned
 * profile and tokens through PublicUtils, sends a refresh broadcast, sets result 3 and finishes.
 * Failed requests with a server code go to showDialog, and those with no code get a toast. Both
 * tasks share the identity field and the two loading dialogs, which onDestroy dismisses along with
 * the timer.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomDialog;
import com.coder.kzxt.views.MyPublicDialog;

import org.json.JSONObject;

/**
 * 动态登录界面
 */

public class LoginDynamicActivity extends Activity {

	private ImageView leftImage;

	private TextView title, login_announcements;

	private TextView mydynamic_student, mydynamic_teacher;
	private EditText et_logindynamic_email, et_logindynamic_password;// 用户名邮箱
	private String email, password;
	private Button btn_logindynamic_submit;// 提交登录
	private PublicUtils pu;
	// 获取动态密码的按钮
	private Button getdynamicpassword_button;

	/**
	 * Created in initType and started only after a successful code request; onDestroy cancels it,
	 * so initType must have run before the activity is destroyed.
	 */
	private TimeCount timeCount;
	// 用户身份
	private int identity = 1;// 默认学生

	/**
	 * dialog belongs to the login task and dialogCode to the code task. They are fields so that
	 * onPostExecute and onDestroy can both dismiss them.
	 */
	private Dialog dialog, dialogCode;

	/**
	 * Each identity has a plain icon and an "Option" icon; the Option icon marks the selected
	 * identity above its label.
	 */
	private Drawable imgStudent, imgStudentOption, imgTeacher, imgTeacherOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_logindynamic);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		// initView must come first, because initType uses the views and drawables it prepares, and
		// the listeners below change that same state.
		initView();
		initType();
		initListenner();

	}

	private void initView() {

		btn_logindynamic_submit = (Button) findViewById(R.id.btn_logindynamic_submit);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		title.setText("动态登录");

		mydynamic_student = (TextView) findViewById(R.id.mydynamic_student);
		mydynamic_teacher = (TextView) findViewById(R.id.mydynamic_teacher);

		et_logindynamic_email = (EditText) findViewById(R.id.et_logindynamic_email);
		et_logindynamic_password = (EditText) findViewById(R.id.et_logindynamic_password);
		getdynamicpassword_button = (Button) findViewById(R.id.getdynamicpassword_button);
		login_announcements = (TextView) findViewById(R.id.login_announcements);
		if (!TextUtils.isEmpty(pu.getLoginTip())) {
			login_announcements.setText(pu.getLoginTip());
		}

		// setCompoundDrawables draws nothing for a drawable without bounds, so each icon is given
		// bounds at its minimum size before use.
		imgStudent = getResources().getDrawable(R.drawable.login_student);
		imgStudent.setBounds(0, 0, imgStudent.getMinimumWidth(),
				imgStudent.getMinimumHeight());
		imgStudentOption = getResources().getDrawable(
				R.drawable.login_student_option);
		imgStudentOption.setBounds(0, 0, imgStudentOption.getMinimumWidth(),
				imgStudentOption.getMinimumHeight());

		imgTeacher = getResources().getDrawable(R.drawable.login_teacher);
		imgTeacher.setBounds(0, 0, imgTeacher.getMinimumWidth(),
				imgTeacher.getMinimumHeight());
		imgTeacherOption = getResources().getDrawable(
				R.drawable.login_teacher_option);
		imgTeacherOption.setBounds(0, 0, imgTeacherOption.getMinimumWidth(),
				imgTeacherOption.getMinimumHeight());
	}

	private void initType() {

		// Prefills the account that the last successful login stored through setAccount.
		String account = pu.getAccount();
		if (!TextUtils.isEmpty(account)) {
			et_logindynamic_email.setText(account);
		}
		// Student is selected by default; the branch below switches to teacher when the stored
		// user type is 2, so a returning teacher finds teacher preselected.
		mydynamic_student.setTextColor(getResources().getColor(
				R.color.loginimg_new));
		mydynamic_student.setCompoundDrawables(null, imgStudentOption, null,
				null);
		mydynamic_teacher.setTextColor(getResources()
				.getColor(R.color.hei_new));
		mydynamic_teacher.setCompoundDrawables(null, imgTeacher, null, null);

		// One minute with one-second ticks. onTick labels the button with millisUntilFinished /
		// 1000, so 45300 ms left shows "45s后重新获取".
		timeCount = new TimeCount(60000, 1000);

		if (pu.getUserType() == 2) {
			mydynamic_student.setTextColor(getResources()
					.getColor(R.color.hei_new));
			mydynamic_student.setCompoundDrawables(null, imgStudent, null, null);

			mydynamic_teacher.setTextColor(getResources().getColor(
					R.color.loginimg_new));
			mydynamic_teacher.setCompoundDrawables(null, imgTeacherOption,
					null, null);
			identity = 2;
		}
	}

	private void initListenner() {
		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The student and teacher handlers mirror each other: they swap colours and icons and set
		// identity. Only local state changes, and it is sent with the next login.
		mydynamic_student.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mydynamic_student.setTextColor(getResources().getColor(
						R.color.loginimg_new));
				mydynamic_student.setCompoundDrawables(null,
						imgStudentOption, null, null);
				mydynamic_teacher.setTextColor(getResources().getColor(
						R.color.hei_new));
				mydynamic_teacher.setCompoundDrawables(null, imgTeacher,
						null, null);
				identity = 1;
			}
		});

		mydynamic_teacher.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				mydynamic_student.setTextColor(getResources().getColor(
						R.color.hei_new));
				mydynamic_student.setCompoundDrawables(null, imgStudent,
						null, null);
				mydynamic_teacher.setTextColor(getResources().getColor(
						R.color.loginimg_new));
				mydynamic_teacher.setCompoundDrawables(null,
						imgTeacherOption, null, null);
				identity = 2;
			}
		});

		getdynamicpassword_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				judgeLoginDynamicnNumber();
			}
		});

		btn_logindynamic_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event is logged on every tap, before the network and field checks.
				StatService.onEvent(getApplicationContext(), "UserLogin", "登录",
						1);

				if (NetworkUtil.isNetworkAvailable(LoginDynamicActivity.this)) {

					email = et_logindynamic_email.getText().toString();
					password = et_logindynamic_password.getText().toString();
					// The account is checked before the code, so only the first empty field gets
					// an error and a red hint.
					if (TextUtils.isEmpty(email)) {
						et_logindynamic_email.setError("请输入电话号码或邮箱");
						et_logindynamic_email.setHintTextColor(getResources()
								.getColor(R.color.hong_new));
					} else {
						if (TextUtils.isEmpty(password)) {
							et_logindynamic_password.setError("请输入动态密码");
							et_logindynamic_password
									.setHintTextColor(getResources().getColor(
											R.color.hong_new));
						} else {
							// 检查登录用户名密码
							if (Constants.API_LEVEL_11) {
								// On API level 11 and above the task runs on the shared
								// Constants.exec executor; otherwise it falls back to plain
								// execute.
								new LoginAsyncTask().executeOnExecutor(
										Constants.exec, new String[] {});
							} else {
								new LoginAsyncTask()
										.execute(new String[] {});
							}

						}
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络未连接",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 获取动态密码
	 */
	private void judgeLoginDynamicnNumber() {

		// The trimmed value is used only for the empty check, so an account of only spaces is
		// rejected; the task reads and trims the field again itself.
		String et_logindynamic_number = et_logindynamic_email.getText()
				.toString().trim();

		if (TextUtils.isEmpty(et_logindynamic_number)) {
			et_logindynamic_email.setError("请输入手机或者邮箱号");
			et_logindynamic_email.setHintTextColor(getResources().getColor(
					R.color.hong_new));
		} else {
			if (Constants.API_LEVEL_11) {
				new GetDynamicAsyncTask().executeOnExecutor(Constants.exec,
						new String[] {});
			} else {
				new GetDynamicAsyncTask().execute(new String[] {});
			}

		}
	}

	@SuppressLint("InflateParams")
	private void showDialog(int type, String code, String msg) {
		View view = null;
		if (type == 1) {// 获取验证码
			if (code.equals("1002")) {
				view = LayoutInflater.from(this).inflate(
						R.layout.dialog_account_no, null);
			} else {
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(getApplicationContext(), "登录失败：" + msg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "登录失败",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
		} else {
			if (code.equals("1005")) {
				view = LayoutInflater.from(this).inflate(
						R.layout.dialog_account_no, null);
			} else {
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(getApplicationContext(), "登录失败：" + msg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "登录失败",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
		final Dialog dialogNotification = new Dialog(this, R.style.DialogBlack);
		dialogNotification.getWindow().setGravity(Gravity.CENTER);
		android.view.WindowManager.LayoutParams lp = dialogNotification
				.getWindow().getAttributes();
		dialogNotification.getWindow().setAttributes(lp);
		dialogNotification.getWindow().setContentView(view);
		dialogNotification.show();
		TextView account_no_rigester = (TextView) view
				.findViewById(R.id.account_no_rigester);
		account_no_rigester.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 设置下划线
		TextView account_no_phone = (TextView) view
				.findViewById(R.id.account_no_phone);
		// Students never see the admin phone line, but its text is still set below.
		if (identity == 1) {
			account_no_phone.setVisibility(View.GONE);
		}
		// With no stored admin mobile, a fixed prompt replaces the string resource followed by the
		// number.
		if (TextUtils.isEmpty(pu.getAdminMobile())) {
			account_no_phone.setText("4、请联系本校管理员");
		} else {
			account_no_phone.setText(getResources().getString(
					R.string.account_no_text4)
					+ pu.getAdminMobile());
		}
		TextView ensureView = (TextView) view
				.findViewById(R.id.account_no_ensurebtn);
		account_no_rigester.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginDynamicActivity.this,
						RegisterPhoneActivity.class);
				// Uses request code 1; onActivityResult treats result 2 for it as a finished
				// registration and closes this screen with result 3.
				startActivityForResult(intent, 1);
			}
		});

		ensureView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogNotification.dismiss();
			}
		});
		ImageView dialog_finish = (ImageView) view
				.findViewById(R.id.dialog_finish);
		dialog_finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogNotification.dismiss();
			}
		});
	}

	/**
	 * 登录网络请求(检查用户名密码)
	 */
	private class LoginAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * These stay null when the response is empty or parsing fails before "code" is read, and
		 * onPostExecute then shows the generic toast instead of showDialog.
		 */
		private String code, msg;
		/**
		 * Filled only on the success path and read by onPostExecute once result is true.
		 */
		String uid, oauth_token, oauth_token_secret, uname, phoneNumber,
				emailNumber, userSex, cash, uface, signature;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Progress 1 is published from the background thread so that onProgressUpdate can show
			// the loading dialog on the UI thread.
			publishProgress(1);
			try {
				// Posts the trimmed account, the trimmed code, identity as a string and two fixed
				// "1" arguments, with the device id from pu.getImeiNum() in the query.
				String jsonStr = new CCM_File_down_up()
						.read_Json_Post_login(
								"http://api.example/Mobile/Index/loginAction?deviceId="
										+ pu.getImeiNum(),
								et_logindynamic_email.getText().toString()
										.trim(),
								et_logindynamic_password.getText().toString()
										.trim(), String.valueOf(identity), "1", "1");
				// An empty response leaves flag false and code null.
				if (!TextUtils.isEmpty(jsonStr)) {
					// The response is decoded with Decrypt_Utils before it is parsed as JSON.
					jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success needs code "1000" and a data object. getString throws if any listed
					// field is missing, and the catch below turns that into a failure.
					if (code.equals("1000") && jsonO.has("data")) {
						JSONObject jsonObject = jsonO.getJSONObject("data");
						uid = jsonObject.getString("uid");
						oauth_token = jsonObject.getString("oauth_token");
						oauth_token_secret = jsonObject
								.getString("oauth_token_secret");
						uname = jsonObject.getString("nickname");
						phoneNumber = jsonObject.getString("mobile");
						emailNumber = jsonObject.getString("email");
						userSex = jsonObject.getString("sex");
						cash = jsonObject.getString("cash");
						uface = jsonObject.getString("userface");
						signature = jsonObject.getString("signature");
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
			if (values[0] == 1) {
				// The loading dialog is not shown on an activity that is already finishing.
				if (!LoginDynamicActivity.this.isFinishing()) {
					dialog = MyPublicDialog
							.createLoadingDialog(LoginDynamicActivity.this);
					dialog.show();
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// If the activity is finishing, nothing is saved and no message is shown.
			if (!LoginDynamicActivity.this.isFinishing()) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				if (result) {
					// 检查通过，保存登录信息
					pu.setUid(Integer.parseInt(uid));
					pu.setUname(uname);
					pu.setMotto(signature);
					pu.setUface(uface);
					pu.setAccount(et_logindynamic_email.getText().toString()
							.trim());
					pu.setSex(userSex);
					pu.setBalance(cash);
					pu.setPhone(phoneNumber);
					pu.setEmail(emailNumber);
					pu.setUserType(identity);
					pu.setOauth_token(oauth_token);
					pu.setOauth_token_secret(oauth_token_secret);
					// The login marker is the Base64 of the IMEI joined to oauth_token; for
					// example, IMEI "123" and token "abc" encode the text "123abc".
					String str2 = PublicUtils
							.getIMEI(LoginDynamicActivity.this) + oauth_token;
					String encodeStr = Base64.encodeToString((str2).getBytes(),
							Base64.DEFAULT);
					pu.setIsLogin(encodeStr);
					// After the session is saved, the refresh action is broadcast and result 3
					// tells the caller that login succeeded.
					Intent intent = new Intent();
					intent.setAction("com.coder.CNCNC.activity.refreshdata");
					LoginDynamicActivity.this.sendBroadcast(intent);
					setResult(3);
					finish();
				} else {
					if (!TextUtils.isEmpty(code)) {
						showDialog(2, code, msg);
					} else {
						Toast.makeText(getApplicationContext(), "获取失败",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		}
	}

	/**
	 * 提示验证码已发送.
	 */

	public void getDynamic() {
		// A CustomDialog whose two buttons both only cancel it; it is shown after the code request
		// succeeds.
		CustomDialog customDialog = new CustomDialog(this);
		TextView message = (TextView) customDialog.findViewById(R.id.message);
		TextView leftBtn = (TextView) customDialog.findViewById(R.id.leftBtn);
		TextView rightBtn = (TextView) customDialog.findViewById(R.id.rightBtn);
		message.setText("验证码已发送至手机，请注意查收");
		message.setGravity(Gravity.CENTER);
		customDialog.show();
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.cancel();
			}
		});
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.cancel();
			}
		});
	}

	// 获取验证码
	private class GetDynamicAsyncTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Starting from "" lets onPostExecute tell "no server reply" (still empty) apart from a
		 * server error code.
		 */
		private String msg = "", code = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				// Only the trimmed account is posted, with the device id in the query string.
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_Post_GetDynamicText("http://api.example/Mobile/Index/getLivePwdAction"
								+ "?deviceId=" + pu.getImeiNum(), et_logindynamic_email
								.getText().toString().trim());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode(
							"YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// As with login, the request succeeds only with code "1000" plus a data entry.
					if (code.equals("1000") && jsonO.has("data")) {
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
			if (values[0] == 1) {
				if (!LoginDynamicActivity.this.isFinishing()) {
					dialogCode = MyPublicDialog
							.createLoadingDialog(LoginDynamicActivity.this);
					dialogCode.show();
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!LoginDynamicActivity.this.isFinishing()) {
				if (dialogCode != null && dialogCode.isShowing()) {
					dialogCode.dismiss();
				}
				if (result) {
					// The countdown starts only on success, so after a failed request the button
					// stays clickable.
					timeCount.start();
					getDynamic();
				} else {
					if (!TextUtils.isEmpty(code)) {
						showDialog(1, code, msg);
					} else {
						Toast.makeText(getApplicationContext(), "获取失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Drives the request button: each tick greys it out and disables it, and the finish callback
	 * restores its colour, background and clickability with a retry label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getdynamicpassword_button.setTextColor(getResources().getColor(
					R.color.huang3_new));
			getdynamicpassword_button.setText("重新获取验证码");
			getdynamicpassword_button.setClickable(true);
			getdynamicpassword_button
					.setBackgroundResource(R.drawable.round_setdynamic);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Colour, background and clickable state are set again on every tick; onFinish undoes
			// each of them.
			getdynamicpassword_button.setTextColor(getResources().getColor(
					R.color.hui16_new));
			getdynamicpassword_button
					.setBackgroundResource(R.drawable.round_getdynamic);
			getdynamicpassword_button.setClickable(false);
			getdynamicpassword_button.setText(millisUntilFinished / 1000 + "s后重新获取");

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Matches the registration started from showDialog: result 2 closes this screen with the
		// same result 3 as a normal login.
		if (requestCode == 1 && resultCode == 2) {
			setResult(3);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService.onResume and onPause are called in pairs, following the activity lifecycle.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press without repeat closes the screen. Because true is returned for every key,
		// default key handling never runs here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed and the timer cancelled before super.onDestroy, so no dialog
		// window and no tick outlives the activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (dialogCode != null && dialogCode.isShowing()) {
			dialogCode.dismiss();
		}
		timeCount.cancel();
		super.onDestroy();
	}
}
