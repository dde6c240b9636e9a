/*
 * Runs a two-step password reset by phone. The send-code button checks that a phone number was
 * entered and starts FindNumberAsyncTask, which posts the number, decodes the JSON reply and, on
 * success, starts the 60-second TimeCount2 and shows a notice dialog. The submit button first
 * checks the network, then validates the four fields in a fixed order and starts
 * FindPasswordAsyncTask, which posts them and finishes the host activity on success. Both tasks
 * read the EditText widgets on their background threads, and they share their loading-dialog
 * fields with onDestroy, which dismisses the dialogs and cancels the timer.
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

public class ForgotPasswordPhone_Fragment extends BaseFragment {
	
	/**
	 * Root view, inflated once and reused on later onCreateView calls, so typed text and widget
	 * references survive view recreation.
	 */
	private View v;
	private EditText forgotpassword_getphonetext_inputphonenumber, forgotpassword_getphonetextnumber_inputnumber, forgotpassword_getphonepassword_inputpassword,
	forgotpassword_again_getphonepassword_inputpassword;
	
	private Button forgotpassword_getphonetext_button, btn_register_submit;
	/**
	 * Trimmed copies of the inputs, set by the judge methods; the async tasks re-read the widgets
	 * instead of these fields.
	 */
	private String findPhoneNumber, findPhoneNumberText, findPhoneNumberPassword, findPhoneNumberAgainPassword;
	/**
	 * dialogCode belongs to the send-code task and dialog to the reset task; onDestroy dismisses
	 * whichever is still showing.
	 */
	private Dialog dialogCode, dialog;
	private TimeCount2 timeCount2;
	private PublicUtils pu;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UILApplication.getInstance().addActivity(getActivity());
		// pu supplies the device id that is appended to both request URLs.
		pu = new PublicUtils(getActivity());
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation and view lookup run only the first time; after that the cached v is returned.
		if (null == v) {
			v = inflater.inflate(R.layout.forgotpasswordphone_fragment, container, false);
			initView();
			lazyLoad();
		}
		// Runs on every call, but setOnClickListener keeps only the latest listener, so repeated
		// calls do not stack handlers.
		initListener();
		// A cached v can still be attached to an earlier container; detaching it here prevents the
		// IllegalStateException Android throws when a view that already has a parent is added
		// again.
		ViewGroup viewParent = (ViewGroup) v.getParent();
		if (viewParent != null) {
			viewParent.removeView(v);
		}
		
		return v;
	}
	
	/**
	 * Hook from BaseFragment; it is empty here, though onCreateView calls it once after the first
	 * inflation.
	 */
	@Override
	protected void lazyLoad() {
		
	}
	
	private void initView(){
		// 60000 ms total with 1000 ms ticks; for example, 45300 ms remaining is shown as "45s".
		timeCount2 = new TimeCount2(60000, 1000);// 构造CountDownTimer对象
		forgotpassword_getphonetext_inputphonenumber = (EditText) v.findViewById(R.id.forgotpassword_getphonetext_inputphonenumber);
		forgotpassword_getphonetext_button = (Button) v.findViewById(R.id.forgotpassword_getphonetext_button);
		forgotpassword_getphonetextnumber_inputnumber = (EditText) v.findViewById(R.id.forgotpassword_getphonetextnumber_inputnumber);
		forgotpassword_getphonepassword_inputpassword = (EditText) v.findViewById(R.id.forgotpassword_getphonepassword_inputpassword);
		forgotpassword_again_getphonepassword_inputpassword = (EditText) v.findViewById(R.id.forgotpassword_again_getphonepassword_inputpassword);
		btn_register_submit = (Button) v.findViewById(R.id.btn_register_submit);
	}
	
	
	private void initListener(){
		/**
		 * 1.找回密码第一步：点击发送验证码
		 */
		forgotpassword_getphonetext_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				judgeIsPhoneNumber();
			}
		});
		/**
		 * 2.找回密码第二步：判断密码
		 */
		btn_register_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Only the submit path checks the network; when send-code fails offline, the user
				// sees the task's generic error toast instead.
				if(NetworkUtil.checkNetworkType(getActivity())) {
					judgeFindIsPassword();
				}else{
					Toast.makeText(getActivity().getApplicationContext(),"网络未连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 1.找回密码第一步：判断手机号码
	 */
	protected void judgeIsPhoneNumber() {
		// The value is trimmed, so a whitespace-only entry counts as empty and shows the field
		// error instead of sending a request.
		findPhoneNumber = forgotpassword_getphonetext_inputphonenumber.getText().toString().trim();
		if (TextUtils.isEmpty(findPhoneNumber)) {
			forgotpassword_getphonetext_inputphonenumber.setError("请输入手机号");
			forgotpassword_getphonetext_inputphonenumber.setHintTextColor(this.getResources().getColor(R.color.hong_new));
		}else{
			// On newer APIs the task runs on the shared Constants.exec executor; otherwise the
			// default execute() is used.
			if (Constants.API_LEVEL_11) {
				new FindNumberAsyncTask().executeOnExecutor(Constants.exec);
			} else {
				new FindNumberAsyncTask().execute();
			}
		}
	}
	
	/**
	 * 2.找回密码第二步：判断验证码和密码
	 */
	protected void judgeFindIsPassword() {
		findPhoneNumber = forgotpassword_getphonetext_inputphonenumber.getText().toString().trim();
		findPhoneNumberText = forgotpassword_getphonetextnumber_inputnumber.getText().toString().trim();
		findPhoneNumberPassword = forgotpassword_getphonepassword_inputpassword.getText().toString().trim();
		findPhoneNumberAgainPassword = forgotpassword_again_getphonepassword_inputpassword.getText().toString().trim();
		
		// Checks run in a fixed order and only the first failing field gets an error, so the
		// request starts only after all six checks pass.
		if (TextUtils.isEmpty(findPhoneNumber)) {
			forgotpassword_getphonetext_inputphonenumber.setError("请输入手机号");
			forgotpassword_getphonetext_inputphonenumber.setHintTextColor(this.getResources().getColor(R.color.hong_new));
		} else if (TextUtils.isEmpty(findPhoneNumberText)) {
			forgotpassword_getphonetextnumber_inputnumber.setError("请输入验证码");
			forgotpassword_getphonetextnumber_inputnumber.setHintTextColor(this.getResources().getColor(R.color.hong_new));
		} else if (TextUtils.isEmpty(findPhoneNumberPassword)) {
			forgotpassword_getphonepassword_inputpassword.setError("请输入密码");
			forgotpassword_getphonepassword_inputpassword.setHintTextColor(this.getResources().getColor(R.color.hong_new));
		} else if (findPhoneNumberPassword.length() < 6) {
			forgotpassword_getphonepassword_inputpassword.setError("密码太简单啦,最少6个字符");
			forgotpassword_getphonepassword_inputpassword.setHintTextColor(this.getResources().getColor(R.color.hong_new));
		} else if (TextUtils.isEmpty(findPhoneNumberAgainPassword)) {
			forgotpassword_again_getphonepassword_inputpassword.setError("请输入确认密码");
			forgotpassword_again_getphonepassword_inputpassword.setHintTextColor(this.getResources().getColor(R.color.hong_new));
		} else if (!findPhoneNumberPassword.equals(findPhoneNumberAgainPassword)) {
			forgotpassword_again_getphonepassword_inputpassword.setError("两次密码不一致,请再次确认");
			forgotpassword_again_getphonepassword_inputpassword.setHintTextColor(this.getResources().getColor(R.color.hong_new));
		} else {
			if (Constants.API_LEVEL_11) {
				new FindPasswordAsyncTask().executeOnExecutor(Constants.exec);
			} else {
				new FindPasswordAsyncTask().execute();
			}
		}
	}
	
	/**
	 * 1.找回密码第一步：输入手机号,发送验证码信息
	 *
	 */
	private class FindNumberAsyncTask extends AsyncTask<String,Integer,Boolean>{
		/**
		 * Stays empty when there is no reply or when parsing throws before "msg" is read;
		 * onPostExecute then shows the network error toast.
		 */
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// The value 1 is the only progress posted; it makes onProgressUpdate show the loading
			// dialog on the UI thread, because doInBackground cannot touch views.
			publishProgress(1);
			
			try {
				CCM_File_down_up upLoad = new CCM_File_down_up();
				String jsonStrDes = upLoad.read_Json_Post_PhoneText("http://api.service.example/Mobile/Index/getMobileCodeAction?deviceId="+pu.getImeiNum(), forgotpassword_getphonetext_inputphonenumber.getText().toString().trim(), "1");
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The server reply is encoded, so it is decoded with Decrypt_Utils before JSON
					// parsing; a missing "code" or "msg" key throws and the task reports failure.
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success requires code "1000" and a "data" key. For example,
					// {"code":"1000","msg":"ok"} without "data" counts as failure, and its msg is
					// shown in the toast.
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

		protected void onProgressUpdate(Integer... values) {
			// 更新进度
			super.onProgressUpdate(values);
			int i = values[0];
			if (i == 1) {
				dialogCode = MyPublicDialog.createLoadingDialog(getActivity());
				dialogCode.show();
			}
		}
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// getActivity() is null if the fragment was detached while the request ran; in that
			// case all UI work is skipped.
			if(getActivity()!=null){
				if (dialogCode != null && dialogCode.isShowing()) {
					dialogCode.dismiss();
				}
				if (result) {
					// 开始时间记时
					timeCount2.start();
					getDynamic();
				} else {
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(getActivity().getApplicationContext(), "获取失败：" + msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity().getApplicationContext(),"网络连接异常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	/**
	 * Tells the user the code was sent; both dialog buttons only cancel the dialog.
	 */
	public void getDynamic() {
		final CustomDialog customDialog = new CustomDialog(getActivity());
		TextView message = (TextView) customDialog.findViewById(R.id.message);
		TextView leftBtn = (TextView) customDialog.findViewById(R.id.leftBtn);
		TextView rightBtn = (TextView) customDialog.findViewById(R.id.rightBtn);
		message.setText("验证码已发送至手机，请注意查收");
		message.setGravity(Gravity.CENTER);
		customDialog.show();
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
	 * 2.找回密码第二步:输入手机号,验证码和密码,发送修改密码请求
	 *
	 */
	private class FindPasswordAsyncTask extends AsyncTask<String,Integer,Boolean>{
		/**
		 * Same role as in FindNumberAsyncTask: it holds the server message for the failure toast.
		 */
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			
			try {
				CCM_File_down_up upLoad = new CCM_File_down_up();
				// Posts the phone number, code, password and confirmation, all re-read and trimmed
				// from the widgets, plus two fixed "2" arguments.
				String jsonStrDes = upLoad.read_Json_Post_FindPasswordNumber("http://api.service.example/Mobile/Index/resetBySmsAction?deviceId="+pu.getImeiNum(), forgotpassword_getphonetext_inputphonenumber.getText().toString().trim(), forgotpassword_getphonetextnumber_inputnumber.getText().toString().trim(), forgotpassword_getphonepassword_inputpassword.getText().toString().trim(), forgotpassword_again_getphonepassword_inputpassword.getText().toString().trim(),"2","2");
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Same success rule as the send-code task: code "1000" together with a "data"
					// key.
					if (code.equals("1000")&&jsonO.has("data")) {
						flag = true;
					} else {
						flag = false;
					}
				}else{
					flag = false;
				}

			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		protected void onProgressUpdate(Integer... values) {
			// 更新进度
			super.onProgressUpdate(values);
			int i = values[0];
			if (i == 1) {
				// Uses a different field from dialogCode, so each task's loading dialog can be
				// dismissed on its own.
				dialog = MyPublicDialog.createLoadingDialog(getActivity());
				dialog.show();
			}
		}
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(getActivity()!=null){
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result) {
					// A successful reset shows no toast and simply closes the host activity.
					getActivity().finish();
				} else {
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(getActivity().getApplicationContext(), "找回失败：" + msg, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity().getApplicationContext(),"网络连接异常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	/**
	 * 发送验证码后的倒计时
	 * 
	 */
	class TimeCount2 extends CountDownTimer {
		public TimeCount2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			// Every tick keeps the button disabled and shows the whole seconds left; integer
			// division truncates, so 1999 ms shows "1s".
			forgotpassword_getphonetext_button.setTextColor(getResources().getColor(R.color.hui16_new));
			forgotpassword_getphonetext_button.setBackgroundResource(R.drawable.round_getdynamic);
			forgotpassword_getphonetext_button.setClickable(false);// 防止重复发送
			forgotpassword_getphonetext_button.setText(millisUntilFinished / 1000 + "s后重新获取");
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the enabled look and clickability once the 60 seconds run out.
			forgotpassword_getphonetext_button.setTextColor(getResources().getColor(R.color.huang3_new));
			forgotpassword_getphonetext_button.setText("重新获取验证码");
			forgotpassword_getphonetext_button.setClickable(true);
			forgotpassword_getphonetext_button.setBackgroundResource(R.drawable.round_setdynamic);
		}
	}
	
	@Override
	public void onPause() {
		// Page statistics are paired with onResume so the time the page is visible gets recorded.
		StatService.onPause(this);
		super.onPause();
	}
	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	@Override
	public void onDestroy() {
		// Dismissing a dialog that is still showing prevents a leaked window if the fragment is
		// destroyed while a request is running.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		if (dialogCode != null) {
			if (dialogCode.isShowing()) {
				dialogCode.dismiss();
			}
		}
		// Cancelling stops pending onTick and onFinish callbacks from touching the button after
		// destruction.
		timeCount2.cancel();// 取消计时
		super.onDestroy();
	}
}
