/*
 * Lets the signed-in user replace the account phone number in two server steps. The first step
 * requests an SMS verification code for the typed number, and the second submits the number and
 * code together. Each step runs in an AsyncTask that shows a loading dialog through
 * publishProgress, posts with CCM_File_down_up, decodes the reply with Decrypt_Utils and succeeds
 * only when "code" is "1000" and a "data" key exists. A successful code request starts a 60-second
 * TimeCount that locks the request button. A successful change stores the number through
 * PublicUtils and finishes with result code 2.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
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

public class ChangePhoneNumberActivity extends Activity{
	private Button tv_changePhoneNumbe_referbutton,tv_changePhoneNumber_getphonenumber_button;
	private TimeCount timeCount;
	/**
	 * dialog belongs to the change task and dialogCode to the code request; both are fields so
	 * onDestroy can dismiss whichever is still showing.
	 */
	private Dialog dialog,dialogCode;
	private EditText et_changePhoneNumber_getphonenumber,et_changePhoneNumber_refer;
	/**
	 * Refreshed from the input fields on each validation, but both tasks read the EditText text
	 * again when they build their requests.
	 */
	private String newPhoneNUmber,newPhoneNUmberText;
	/**
	 * Supplies the device IMEI, uid and OAuth token and secret for requests, and stores the new
	 * phone after success.
	 */
	private PublicUtils pu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changephonenumber);
		
		UILApplication.getInstance().addActivity(this);
		
		pu = new PublicUtils(this);
		
		ImageView left=(ImageView)findViewById(R.id.leftImage);
        TextView title=(TextView)findViewById(R.id.title);
        title.setText("修改手机号");
        
        left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Result code 2 is returned on every exit path (title arrow, back key, successful
				// change), so the caller receives the same code whether or not the number changed.
				setResult(2);
				finish();
			}
		});   
		et_changePhoneNumber_getphonenumber=(EditText) findViewById(R.id.et_changePhoneNumber_getphonenumber);
		et_changePhoneNumber_refer=(EditText) findViewById(R.id.et_changePhoneNumber_refer);
        // 60000 ms in total with a tick every 1000 ms; onTick divides the remaining milliseconds
        // by 1000, so 45500 ms left shows "45s后重新获取".
        timeCount=new TimeCount(60000, 1000);
        tv_changePhoneNumber_getphonenumber_button=(Button) findViewById(R.id.tv_changePhoneNumber_getphonenumber_button);//获取验证码
        tv_changePhoneNumbe_referbutton=(Button) findViewById(R.id.tv_changePhoneNumbe_referbutton);//提交
        
        tv_changePhoneNumber_getphonenumber_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike submit, this path has no network check; an offline request ends in the
				// task's "网络请求失败" toast.
				judgeNewPhone();
			}
		});
        
        tv_changePhoneNumbe_referbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The statistics event is recorded before the network check, so it counts taps
				// made while offline too.
				StatService.onEvent(getApplicationContext(), "EditUserInfo", "绑定手机号", 1);
				if(NetworkUtil.isNetworkAvailable(ChangePhoneNumberActivity.this)){//判断网络状态，可用执行，不可用提示“网络未连接”
					judgeIsPhoneNumber();
				}else{
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	/**
	 * 校验手机号不为空后请求发送验证码
	 */
	private void judgeNewPhone() {
		newPhoneNUmber = et_changePhoneNumber_getphonenumber.getText().toString().trim();
		if (TextUtils.isEmpty(newPhoneNUmber)){
			et_changePhoneNumber_getphonenumber.setError("请输入手机号");
			et_changePhoneNumber_getphonenumber.setHintTextColor(getResources().getColor(R.color.hong_new));
		}else{
				// On the newer-API branch the task runs on the shared Constants.exec executor;
				// otherwise it uses AsyncTask's default execute.
				if (Constants.API_LEVEL_11) {//判断当前系统版本如果大于3.0，则开启另一个线程，小于另一个线程执行
					new RegisterPhoneAsyncTask().executeOnExecutor(Constants.exec);
		        }else{
		        	new RegisterPhoneAsyncTask().execute();
		        }
		}
	}
	
	/**
	 * 判断用户输入的手机号与验证码
	 */
	private void judgeIsPhoneNumber() {
		newPhoneNUmber = et_changePhoneNumber_getphonenumber.getText().toString().trim();
		newPhoneNUmberText = et_changePhoneNumber_refer.getText().toString().trim();
		// The number is checked before the code, so only one field shows an error at a time.
		if (TextUtils.isEmpty(newPhoneNUmber)){
			et_changePhoneNumber_getphonenumber.setError("请输入手机号");
			et_changePhoneNumber_getphonenumber.setHintTextColor(getResources().getColor(R.color.hong_new));
		}else if(TextUtils.isEmpty(newPhoneNUmberText)){
			et_changePhoneNumber_refer.setError("请输入验证码");
			et_changePhoneNumber_refer.setHintTextColor(getResources().getColor(R.color.hong_new));
		}else{
			if(Constants.API_LEVEL_11){//判断当前系统版本如果大于3.0，则开启另一个线程，小于另一个线程执行
				new RegisterPhoneChangeAsyncTask().executeOnExecutor(Constants.exec);
	        }else{
	        	new RegisterPhoneChangeAsyncTask().execute();
	        }
		}
	}
	
	/**
	 * 请求向手机号发送验证码
	 *
	 */
	private class RegisterPhoneAsyncTask extends AsyncTask<String, Integer, Boolean>{
		/**
		 * Stays empty when there is no reply or parsing fails first; onPostExecute then shows the
		 * generic network-failure toast instead of a server message.
		 */
		private String msg="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag=false;
			// Makes onProgressUpdate show the loading dialog on the UI thread as the request
			// starts.
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up().read_Json_Post_PhoneText("https://cncnc.example/Mobile/Index/getMobileCodeAction?deviceId="+pu.getImeiNum(), et_changePhoneNumber_getphonenumber.getText().toString().trim(), "0");
				// An empty or null reply skips parsing and leaves flag false.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO=new JSONObject(jsonStr);
					// getString throws if "code" or "msg" is absent, which the catch turns into a
					// false result.
					String code=jsonO.getString("code");
					msg=jsonO.getString("msg");
					// Both conditions are required: a "1000" code without a "data" key still
					// counts as failure.
					if (code.equals("1000")&&jsonO.has("data")) {
						flag=true;
					}else{
						flag=false;
					}
				}
				
			} catch (Exception e) {
				flag=false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0]==1) {
				dialogCode = MyPublicDialog.createLoadingDialog(ChangePhoneNumberActivity.this);
				dialogCode.show();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all UI work once the activity is finishing.
			if (!isFinishing()) {
				if((dialogCode != null) && dialogCode.isShowing()){
					 dialogCode.dismiss();
				 }
				if (result) {//发送成功，开始计时并弹出提示框
					// The countdown starts only after the server accepts the request, so a failed
					// request leaves the button usable.
					timeCount.start();
					getDynamic();
				}else{
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(getApplicationContext(), "获取失败："+msg, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	/**
	 * Shows a confirmation that the code was sent; both buttons only cancel it. The local dialog
	 * hides the field of the same name, so onDestroy never dismisses this one.
	 */
	public void getDynamic(){
		final CustomDialog dialog=new CustomDialog(ChangePhoneNumberActivity.this);
		TextView message=(TextView) dialog.findViewById(R.id.message);
		TextView leftBtn=(TextView) dialog.findViewById(R.id.leftBtn);
		TextView rightBtn=(TextView) dialog.findViewById(R.id.rightBtn);
		message.setText("验证码已发送至手机，请注意查收");
		message.setGravity(Gravity.CENTER);
		dialog.show();
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
	}
	
	/**
	 * 修改手机号
	 *
	 */
	private class RegisterPhoneChangeAsyncTask  extends AsyncTask<String, Integer, Boolean>{
		private String msg="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag=false;
			publishProgress(1);
			try {
				// Posts the uid, new number, the literal "2", the typed code and the OAuth token
				// and secret; the device id travels in the URL.
				String jsonStrDes = new CCM_File_down_up().read_Json_Post_registerChangeNumber("https://cncnc.example/Mobile/Index/modifyAccountAction?deviceId="+pu.getImeiNum(), String.valueOf(pu.getUid()), et_changePhoneNumber_getphonenumber.getText().toString().trim(), "2", et_changePhoneNumber_refer.getText().toString().trim(),pu.getOauth_token(),pu.getOauth_token_secret());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					// Logs the decoded reply before parsing, including failed replies.
					Log.i("info", "修改手机号返回"+jsonStr);
					JSONObject jsonO=new JSONObject(jsonStr);
					String code=jsonO.getString("code");
					msg=jsonO.getString("msg");
					if (code.equals("1000")&&jsonO.has("data")) {
						flag=true;
					}else{
						flag=false;
					}
				}
				
			} catch (Exception e) {
				flag=false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0]==1) {
				// Reuses the dialog field, so a second concurrent change task would overwrite the
				// reference to the first loading dialog.
				dialog = MyPublicDialog.createLoadingDialog(ChangePhoneNumberActivity.this);
				dialog.show();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if((dialog != null) && dialog.isShowing()){
					 dialog.dismiss();
				 }
				if(result){//修改成功
					// The local phone is updated only after the server confirms, reading the field
					// again rather than newPhoneNUmber.
					pu.setPhone(et_changePhoneNumber_getphonenumber.getText().toString().trim());
					setResult(2);
					finish();
				}else{
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(getApplicationContext(), "修改失败："+msg, Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	
	//获取验证码的一分钟倒计时
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the clickable, highlighted style once 60 seconds have passed.
			tv_changePhoneNumber_getphonenumber_button.setTextColor(getResources().getColor(R.color.huang3_new));
			tv_changePhoneNumber_getphonenumber_button.setText("重新获取验证码");
			tv_changePhoneNumber_getphonenumber_button.setClickable(true);
			tv_changePhoneNumber_getphonenumber_button.setBackgroundResource(R.drawable.round_setdynamic);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_changePhoneNumber_getphonenumber_button.setTextColor(getResources().getColor(R.color.hui16_new));
			tv_changePhoneNumber_getphonenumber_button.setBackgroundResource(R.drawable.round_getdynamic);
			// Set on every tick so the button cannot start a second request during the countdown.
			tv_changePhoneNumber_getphonenumber_button.setClickable(false);
			tv_changePhoneNumber_getphonenumber_button.setText(millisUntilFinished /1000+"s后重新获取");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause to track time spent on this page.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Dismissing here avoids a dialog outliving its window if a task is still running at
		// destroy.
		if((dialog != null) && dialog.isShowing()){
			dialog.dismiss();
		}
		if((dialogCode != null) && dialogCode.isShowing()){
			dialogCode.dismiss();
		}
		// Stops the timer so no further onTick or onFinish touches this activity's views after
		// destroy.
		timeCount.cancel();
		super.onDestroy();
		
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the title arrow; the method returns true for every key code, so all
        // key-down events are consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	setResult(2);
			finish();
        }
        return true;
    }
}
