/*
 * Runs a password-reset-by-email screen. The user enters an email address and requests a
 * verification code, then enters that code and a new password twice and submits. Each button first
 * validates its fields in a fixed order and, if they pass, starts an AsyncTask that shows a
 * loading dialog, posts the form, decrypts and parses the JSON reply, and succeeds only when the
 * reply's code is "1000" and it has a data key. A successful code request starts a 60-second
 * countdown that locks the request button, and a successful reset finishes the host activity.
 * onDestroy dismisses the two loading dialogs and cancels the timer.
 */
package com.coder.kzxt.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

//邮箱找回界面
public class ForgotPasswordEmail_Fragment extends BaseFragment {

	/**
	 * dialog belongs to the reset task and dialogCode to the code-request task, so onDestroy can
	 * dismiss whichever is still showing.
	 */
	private Dialog dialog, dialogCode;
	private Button forgotpassword_getemailtext_button, btn_register_submit;
	private EditText forgotpassword_getemailtext_inputemailnumber,
			forgotpassword_getemailtextnumber_inputnumber,
			forgotpassword_getemailpassword_inputpassword,
			forgotpassword_again_getemailpassword_inputpassword;
	/**
	 * Trimmed input saved during validation; the background tasks read the EditTexts again rather
	 * than these copies.
	 */
	private String findEmailNumber, findEmailNumberText, findEmailPassword,
			findEmailAgainPassword;
	/**
	 * Created in initView, started after a successful code request and cancelled in onDestroy.
	 */
	private TimeCount1 timeCount1;
	private PublicUtils pu;
	/**
	 * Root view cached across onCreateView calls, so the layout is inflated and its fields bound
	 * only once per fragment instance.
	 */
	private View v;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UILApplication.getInstance().addActivity(getActivity());
		// Supplies the email format check and the device id appended to both request URLs.
		pu = new PublicUtils(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate and look up views only on the first call; later calls reuse the cached view and
		// field references.
		if (v == null) {

			v = inflater.inflate(R.layout.forgotpasswordemail_fragment,
					container, false);

			initView();

			lazyLoad();
		}

		// Runs on every call, but setOnClickListener replaces the previous listener, so clicks are
		// never handled twice.
		initListener();

		// A reused view can still be attached to its old container, and adding a view that already
		// has a parent throws IllegalStateException, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	private void initView() {
		// 60000 ms total with 1000 ms ticks, so the button label counts down once per second from
		// about 60.
		timeCount1 = new TimeCount1(60000, 1000);// 构造CountDownTimer对象

		forgotpassword_getemailtext_inputemailnumber = (EditText) v
				.findViewById(R.id.forgotpassword_getemailtext_inputemailnumber);

		forgotpassword_getemailtext_button = (Button) v
				.findViewById(R.id.forgotpassword_getemailtext_button);

		forgotpassword_getemailtextnumber_inputnumber = (EditText) v
				.findViewById(R.id.forgotpassword_getemailtextnumber_inputnumber);
		forgotpassword_getemailpassword_inputpassword = (EditText) v
				.findViewById(R.id.forgotpassword_getemailpassword_inputpassword);
		forgotpassword_again_getemailpassword_inputpassword = (EditText) v
				.findViewById(R.id.forgotpassword_again_getemailpassword_inputpassword);
		btn_register_submit = (Button) v.findViewById(R.id.btn_register_submit);
	}

	private void initListener() {
		forgotpassword_getemailtext_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				judgeIsEmailNumber();
			}
		});
		
		btn_register_submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only submission checks connectivity; the code-request button goes straight to
                // validation.
                if (NetworkUtil.checkNetworkType(getActivity())) {
                    judgeFindIsPassword();
                }else {
                    Toast.makeText(
                        getActivity().getApplicationContext(), "网络未连接",
                        Toast.LENGTH_SHORT).show();
                }
            }
        });
	}

	// 校验找回密码的输入，通过后提交
	protected void judgeFindIsPassword() {
		// All four fields are read and trimmed first, so input of only spaces counts as empty.
		findEmailNumber = forgotpassword_getemailtext_inputemailnumber
				.getText().toString().trim();
		findEmailNumberText = forgotpassword_getemailtextnumber_inputnumber
				.getText().toString().trim();
		findEmailPassword = forgotpassword_getemailpassword_inputpassword
				.getText().toString().trim();
		findEmailAgainPassword = forgotpassword_again_getemailpassword_inputpassword
				.getText().toString().trim();
		// Checks stop at the first failure, so only one field shows an error at a time; for
		// example, a valid email with an empty code field marks only the code field.
		if (TextUtils.isEmpty(findEmailNumber)) {
			forgotpassword_getemailtext_inputemailnumber
					.setError("请输入邮箱号");
			forgotpassword_getemailtext_inputemailnumber
					.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else if (!pu.isEmail(findEmailNumber)) {
			forgotpassword_getemailtext_inputemailnumber
					.setError("邮箱号格式不正确");
			forgotpassword_getemailtext_inputemailnumber
					.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else if (TextUtils.isEmpty(findEmailNumberText)) {
			forgotpassword_getemailtextnumber_inputnumber
					.setError("请输入验证码");
			forgotpassword_getemailtextnumber_inputnumber
					.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else if (TextUtils.isEmpty(findEmailPassword)) {
			forgotpassword_getemailpassword_inputpassword
					.setError("请输入密码");
			forgotpassword_getemailpassword_inputpassword
					.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else if (findEmailPassword.length() < 6) {
			forgotpassword_getemailpassword_inputpassword
					.setError("密码太简单啦,最少6个字符");
			forgotpassword_getemailpassword_inputpassword
					.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else if (TextUtils.isEmpty(findEmailAgainPassword)) {
			forgotpassword_again_getemailpassword_inputpassword
					.setError("请输入确认密码");
			forgotpassword_again_getemailpassword_inputpassword
					.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else if (!findEmailPassword.equals(findEmailAgainPassword)) {
			forgotpassword_again_getemailpassword_inputpassword
					.setError("两次密码不一致,请再次确认");
			forgotpassword_again_getemailpassword_inputpassword
					.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else {
			// When Constants.API_LEVEL_11 is set, the task runs on the shared Constants.exec
			// executor, otherwise on the default one; the empty array is passed because
			// doInBackground ignores its params.
			if (Constants.API_LEVEL_11) {
				new FindPasswordAsyncTask().executeOnExecutor(Constants.exec,
						new String[0]);
			} else {
				new FindPasswordAsyncTask().execute(new String[0]);
			}

		}

	}

	// 判断邮箱号是否合法
	protected void judgeIsEmailNumber() {
		findEmailNumber = forgotpassword_getemailtext_inputemailnumber
				.getText().toString().trim();
		if (TextUtils.isEmpty(findEmailNumber)) {
			forgotpassword_getemailtext_inputemailnumber
					.setError("请输入邮箱号");
			forgotpassword_getemailtext_inputemailnumber
					.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else if (!pu.isEmail(findEmailNumber)) {
			forgotpassword_getemailtext_inputemailnumber
					.setError("邮箱号格式不正确");
			forgotpassword_getemailtext_inputemailnumber
					.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else {
			// Same executor choice as submission, so both requests follow the same threading rule.
			if (Constants.API_LEVEL_11) {
				new FindNumberAsyncTask().executeOnExecutor(Constants.exec,
						new String[0]);
			} else {
				new FindNumberAsyncTask().execute(new String[0]);
			}

		}

	}

	/**
	 * Called only after a successful code request; both buttons simply cancel the dialog.
	 */
	public void getDynamic() {
		final CustomDialog customDialog = new CustomDialog(getActivity());
		TextView message = (TextView) customDialog.findViewById(R.id.message);
		TextView leftBtn = (TextView) customDialog.findViewById(R.id.leftBtn);
		final TextView rightBtn = (TextView) customDialog
				.findViewById(R.id.rightBtn);
		message.setText("验证码已发送至邮箱，请注意查收");
		message.setGravity(Gravity.CENTER);
		customDialog.show();
		leftBtn.setOnClickListener(new OnClickListener() {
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

	/**
	 * Requests a verification code for the entered email; msg keeps the server's message so a
	 * failure toast can show it.
	 */
	private class FindNumberAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Published from the background thread so onProgressUpdate creates the loading dialog
			// on the UI thread before the network call finishes.
			publishProgress(1);

			try {
				// The email is read from the EditText again here, so an edit made after validation
				// is what gets sent.
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_Post_EmailText(
								"https://api.example/Mobile/Index/getEmailCodeAction?deviceId="
										+ pu.getImeiNum(),
								forgotpassword_getemailtext_inputemailnumber
										.getText().toString().trim(), "1");

				// An empty reply leaves flag false and msg empty, which onPostExecute reports as a
				// network error.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode(
							"YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					// getString throws JSONException if code or msg is missing; the catch below
					// turns that into failure, and msg stays empty when code is the missing key.
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");

					// Both conditions are required; a reply with code "1000" but no data key still
					// fails and shows the server's msg.
					if (code.equals("1000")&&jsonO.has("data")) {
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
				dialogCode = MyPublicDialog
						.createLoadingDialog(getActivity());
				dialogCode.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
            // getActivity() is null once the fragment is detached, so all UI work is skipped; any
            // dialog still open is left for onDestroy to dismiss.
            if (getActivity() != null) {
                if (dialogCode != null && dialogCode.isShowing()) {
                    dialogCode.dismiss();
                }
                // Starting the timer right away makes its first onTick disable the button, which
                // blocks a second request until onFinish.
                if (result) {
                    timeCount1.start();// 开始计时

                    getDynamic();
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(
                            getActivity().getApplicationContext(),
                            "获取失败：" + msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                            getActivity().getApplicationContext(),
                            "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                }
            }
		}
	}

	/**
	 * Submits the email, the code and both passwords, then decrypts and checks the reply with the
	 * same rule as the code request.
	 */
	private class FindPasswordAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Same progress trick as the code request: the loading dialog is built on the UI
			// thread.
			publishProgress(1);

			try {
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_Post_FindPasswordNumber(
								"https://api.example/Mobile/Index/resetBySmsAction?deviceId="
										+ pu.getImeiNum(),
								forgotpassword_getemailtext_inputemailnumber
										.getText().toString().trim(),
								forgotpassword_getemailtextnumber_inputnumber
										.getText().toString().trim(),
								forgotpassword_getemailpassword_inputpassword
										.getText().toString().trim(),
								forgotpassword_again_getemailpassword_inputpassword
										.getText().toString().trim(), "1", "2");

				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode(
							"YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");

					if (code.equals("1000")&&jsonO.has("data")) {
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
				// Assigned to the field so onPostExecute and onDestroy can dismiss it later.
				dialog = MyPublicDialog.createLoadingDialog(getActivity());
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
            if (getActivity() != null) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A successful reset closes the whole host activity, not just this fragment.
                if (result) {
                    getActivity().finish();
                } else {
                    // A non-empty server message is shown with a longer toast; an empty one means
                    // no usable reply.
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(
                            getActivity().getApplicationContext(),
                            "找回失败：" + msg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(
                            getActivity().getApplicationContext(),
                            "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                }
            }
		}

	}

	// 定时器
	class TimeCount1 extends CountDownTimer {
		/**
		 * millisInFuture is the total countdown length and countDownInterval the gap between
		 * onTick calls, both in milliseconds.
		 */
		public TimeCount1(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Restores the button's clickability, colour and background so a new code can be
		 * requested.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			forgotpassword_getemailtext_button.setTextColor(getResources()
					.getColor(R.color.huang3_new));
			forgotpassword_getemailtext_button.setText("重新获取验证码");
			forgotpassword_getemailtext_button.setClickable(true);
			forgotpassword_getemailtext_button
					.setBackgroundResource(R.drawable.round_setdynamic);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			forgotpassword_getemailtext_button.setTextColor(getResources()
					.getColor(R.color.hui16_new));
			forgotpassword_getemailtext_button
					.setBackgroundResource(R.drawable.round_getdynamic);
			forgotpassword_getemailtext_button.setClickable(false);
			// Integer division drops the remainder, so 42,500 ms left shows "42s" followed by the
			// retry text.
			forgotpassword_getemailtext_button.setText(millisUntilFinished
					/ 1000 + "s后重新获取");
		}
	}

	/**
	 * Left empty; onCreateView calls it once right after the views are bound.
	 */
	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onDestroy() {
		// Dialogs are dismissed here so neither outlives the fragment when a request is still
		// running.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (dialogCode != null && dialogCode.isShowing()) {
			dialogCode.dismiss();
		}
		// Cancelling stops further onTick and onFinish calls, which would otherwise keep updating
		// the button after the fragment is destroyed.
		timeCount1.cancel();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Reports this fragment's pause to the Baidu Mobile Statistics service, paired with the
		// onResume call below.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

}
