/*
 * Lets the user change the account email in two steps: request a verification code for the new
 * address, then submit that address with the code. Each button validates the edit-text input and
 * then starts an AsyncTask. The task posts to the server, decodes the reply, and treats code
 * "1000" with a "data" key as success. A successful code request starts a 60-second countdown that
 * locks the request button. A successful change saves the email through pu, returns result 2 and
 * closes the screen. The loading dialogs and the timer are kept in fields so onDestroy can dismiss
 * and cancel them.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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

public class ChangeEmailActivity extends Activity {
	private PublicUtils pu;
	/**
	 * Trimmed email from the last validation; the background tasks read the edit text again rather
	 * than this field.
	 */
	private String newEmailNUmber;
	/**
	 * Trimmed verification code, read only by judgeIsEmailNumber and checked only for emptiness.
	 */
	private String newEmailNUmberText;
	private Button tv_changeEmailNumber_getEmailNumber_button;
	private EditText et_changeEmailNumber_getEmailNumber;
	private EditText et_changeEmailNumber_refer;
	private Button tv_changePhoneNumbe_referbutton;
	/**
	 * Started only after a code request succeeds, and cancelled in onDestroy.
	 */
	private TimeCount timeCount;
	/**
	 * Loading dialog of the code-request task, kept apart from dialog so each task dismisses only
	 * its own.
	 */
	private Dialog dialogCode;
	/**
	 * Loading dialog of the change task; onDestroy dismisses it if it is still showing.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeemailnumber);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(ChangeEmailActivity.this);
		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("修改邮箱号");
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Result code 2 is returned on every exit path: the back arrow, the back key and a
				// successful change.
				setResult(2);
				finish();
			}
		});
		et_changeEmailNumber_getEmailNumber = (EditText) findViewById(R.id.et_changeEmailNumber_getEmailNumber);
		et_changeEmailNumber_refer = (EditText) findViewById(R.id.et_changeEmailNumber_refer);
		// Runs for 60000 ms with a tick every 1000 ms; onTick divides the remaining milliseconds
		// by 1000 to get the seconds shown on the button.
		timeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		tv_changeEmailNumber_getEmailNumber_button = (Button) findViewById(R.id.tv_changeEmailNumber_getEmailNumber_button);
		tv_changePhoneNumbe_referbutton = (Button) findViewById(R.id.tv_changePhoneNumbe_referbutton);
		tv_changeEmailNumber_getEmailNumber_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				judgeNewEmail();
			}
		});

		tv_changePhoneNumbe_referbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(ChangeEmailActivity.this.getApplicationContext(), "EditUserInfo", "绑定邮箱", 1); // 自定义事件统计
				// Connectivity is checked before any validation, so with no network only a toast
				// appears and no field is marked.
				if (NetworkUtil.isNetworkAvailable(ChangeEmailActivity.this)) {
					judgeIsEmailNumber();
				} else {
					Toast.makeText(ChangeEmailActivity.this.getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Checks only the email. An empty or malformed value sets an error on the field, tints its
	 * hint red and sends no request.
	 */
	private void judgeNewEmail() {
		newEmailNUmber = et_changeEmailNumber_getEmailNumber.getText().toString().trim();
		if (TextUtils.isEmpty(newEmailNUmber)) {
			et_changeEmailNumber_getEmailNumber.setError("请输入邮箱号");
			et_changeEmailNumber_getEmailNumber.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else if (!pu.isEmail(newEmailNUmber)) {
			et_changeEmailNumber_getEmailNumber.setError("邮箱号格式不正确");
			et_changeEmailNumber_getEmailNumber.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else {
			// When the flag holds, the task runs on the shared Constants.exec executor; otherwise
			// it uses plain execute.
			if (Constants.API_LEVEL_11) {
				new RegisterEmailAsyncTask().executeOnExecutor(Constants.exec);
			} else {
				new RegisterEmailAsyncTask().execute();
			}

		}
	}

	/**
	 * Checks run in order: empty email, then email format, then empty code. The first failure
	 * marks its field and stops, so at most one error shows at a time.
	 */
	private void judgeIsEmailNumber() {
		newEmailNUmber = et_changeEmailNumber_getEmailNumber.getText().toString().trim();
		newEmailNUmberText = et_changeEmailNumber_refer.getText().toString().trim();
		if (TextUtils.isEmpty(newEmailNUmber)) {
			et_changeEmailNumber_getEmailNumber.setError("请输入邮箱号");
			et_changeEmailNumber_getEmailNumber.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else if (!pu.isEmail(newEmailNUmber)) {
			et_changeEmailNumber_getEmailNumber.setError("邮箱号格式不正确");
			et_changeEmailNumber_getEmailNumber.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else if (TextUtils.isEmpty(newEmailNUmberText)) {
			et_changeEmailNumber_refer.setError("请输入验证码");
			et_changeEmailNumber_refer.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else {
			if (Constants.API_LEVEL_11) {
				new RegisterEmailChangeAsyncTask().executeOnExecutor(Constants.exec);
			} else {
				new RegisterEmailChangeAsyncTask().execute();
			}

		}
	}

	/**
	 * 获取验证码成功后的提示弹出框
	 */
	public void getDynamic() {

		final CustomDialog customDialog = new CustomDialog(ChangeEmailActivity.this);

		TextView message = (TextView) customDialog.findViewById(R.id.message);
		TextView leftBtn = (TextView) customDialog.findViewById(R.id.leftBtn);
		TextView rightBtn = (TextView) customDialog.findViewById(R.id.rightBtn);
		message.setText("验证码已发送至邮箱，请注意查收");
		message.setGravity(Gravity.CENTER);
		customDialog.show();

		// Both buttons only cancel the dialog, so the notice offers no real choice.
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.cancel();
			}
		});

		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.cancel();
			}
		});
	}

	/**
	 * Drives the request button's lockout. Each tick greys the button and makes it unclickable,
	 * and onFinish restores it with retry text.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_changeEmailNumber_getEmailNumber_button.setTextColor(getResources().getColor(R.color.huang3_new));
			tv_changeEmailNumber_getEmailNumber_button.setText("重新获取验证码");
			tv_changeEmailNumber_getEmailNumber_button.setClickable(true);
			tv_changeEmailNumber_getEmailNumber_button.setBackgroundResource(R.drawable.round_setdynamic);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_changeEmailNumber_getEmailNumber_button.setTextColor(getResources().getColor(R.color.hui16_new));
			tv_changeEmailNumber_getEmailNumber_button.setBackgroundResource(R.drawable.round_getdynamic);
			tv_changeEmailNumber_getEmailNumber_button.setClickable(false);
			// Example: 45300 ms remaining gives 45300 / 1000 = 45, shown as "45s后重新获取".
			tv_changeEmailNumber_getEmailNumber_button.setText(millisUntilFinished / 1000 + "s" + "后重新获取");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);// 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Dismisses any dialog still showing and cancels the timer, so that the ticks no longer
		// touch this activity's button after it is destroyed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (dialogCode != null && dialogCode.isShowing()) {
			dialogCode.dismiss();
		}
		timeCount.cancel();
		super.onDestroy();
	}

	// 绑定邮箱---获取验证码
	private class RegisterEmailAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Server message. It stays empty when there is no reply, the body is empty, or parsing
		 * fails before "msg" is read, and onPostExecute then shows the network-failure toast.
		 */
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Goes through onProgressUpdate, which shows the loading dialog.
			publishProgress(1);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean flag = false;
			try {
				CCM_File_down_up registerMethod = new CCM_File_down_up();
				String jsonStrDes = registerMethod.read_Json_Post_EmailText(
						"https://api.example/Mobile/Index/getEmailCodeAction?deviceId=" + pu.getImeiNum(),
						et_changeEmailNumber_getEmailNumber.getText().toString().trim(), "0");
				// An empty reply skips parsing, so flag stays false.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Both conditions must hold. For example, {"code":"1000","msg":"ok"} without
					// "data" still fails and shows "获取失败：ok".
					if (code.equals("1000") && jsonO.has("data")) {
						flag = true;
					} else {
						flag = false;
					}

				}

			} catch (Exception e) {
				// Any exception from the request, the decoding or JSON parsing ends as failure.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				dialogCode = MyPublicDialog.createLoadingDialog(ChangeEmailActivity.this);
				dialogCode.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// UI work is skipped once the activity is finishing.
			if (!ChangeEmailActivity.this.isFinishing()) {
				if (dialogCode != null && dialogCode.isShowing()) {
					dialogCode.dismiss();
				}
				if (result) {
					// The countdown starts only on success, so after a failed request the button
					// stays clickable.
					timeCount.start();
					getDynamic();
				} else {
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(ChangeEmailActivity.this.getApplicationContext(), "获取失败：" + msg, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(ChangeEmailActivity.this.getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT)
								.show();
					}

				}
			}
		}
	}

	// 绑定邮箱和修改邮箱
	private class RegisterEmailChangeAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean flag = false;
			// Unlike the code-request task, this is called from the background thread, so the
			// dialog appears only once the task is running.
			publishProgress(1);
			try {
				CCM_File_down_up registerMethod = new CCM_File_down_up();
				// Arguments in order: URL, user id, new email, "1", entered code, OAuth token and
				// token secret.
				String jsonStrDes = registerMethod.read_Json_Post_registerChangeNumber(
						"https://api.example/Mobile/Index/modifyAccountAction?deviceId=" + pu.getImeiNum(),
						String.valueOf(pu.getUid()), et_changeEmailNumber_getEmailNumber
						.getText().toString().trim(), "1", et_changeEmailNumber_refer.getText().toString().trim(),
						pu.getOauth_token(), pu.getOauth_token_secret());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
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
				dialog = MyPublicDialog.createLoadingDialog(ChangeEmailActivity.this);
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!ChangeEmailActivity.this.isFinishing()) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result) {
					// The saved email is the trimmed field text at completion time.
					pu.setEmail(et_changeEmailNumber_getEmailNumber.getText().toString().trim());
					setResult(2);
					finish();
				} else {
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(ChangeEmailActivity.this.getApplicationContext(), "修改失败：" + msg, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(ChangeEmailActivity.this.getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT)
								.show();
					}

				}
			}
		}
	}

	// 监听返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back arrow by returning result 2 before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(2);
			finish();
		}
		// Returns true for every key code, so each key event is reported as handled here.
		return true;
	}

}
