/*
 * Phone-number registration screen that gets an SMS code and then submits the sign-up form. The
 * get-code button runs judgeIsPhone, whose RegisterPhoneAsyncTask posts the number. On success it
 * starts the 60-second TimeCount that locks the button, and it opens the "code sent" dialog. The
 * submit button checks the network and then checkValid, whose RegisterAsyncTask posts the form. On
 * code "1000" with data, that task stores the account in PublicUtils, starts push and opens
 * AllClassActivity for request code 1. onActivityResult closes this screen when either child
 * returns result 1, and onDestroy releases the two loading dialogs and the timer.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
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

public class RegisterPhoneActivity extends Activity
{

    /**
     * Loading dialog for the register request; created in RegisterAsyncTask.onProgressUpdate and
     * dismissed in its onPostExecute or in onDestroy.
     */
    private Dialog dialog;
    /**
     * Loading dialog for the code request, kept apart from dialog so each task dismisses only its
     * own spinner.
     */
    private Dialog      dialogCode;
    private ImageView   leftImage;
    private Button      register_getphonetext_button;
    private TextView    title, rightText;
    private SharedPreferences          sp;
    private PublicUtils                pu;
    private EditText                   register_getphoneperson_inputname, register_getphonetext_inputphonenumber,
            register_getphonetextnumber_inputnumber, register_getphonepassword_inputpassword,
            register_again_getphonepassword_inputpassword;
    /**
     * checkValid fills all five; judgeIsPhone fills only phonenumber. Both tasks read the
     * EditTexts again instead of these fields.
     */
    String phoneName, phonenumber, phoneText, phonePassword, againPhonePassword;
    private Button                     btn_register_submit;
    private TextView                   tv_register_agree_item;
    /**
     * Created once in onCreate, started on each successful code request and cancelled in
     * onDestroy.
     */
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register);
        // Registers this screen with the application-wide activity list kept by UILApplication.
        UILApplication.getInstance().addActivity(this);

        pu = new PublicUtils(RegisterPhoneActivity.this);
        sp = getSharedPreferences(Constants.CACHE_FLAG, Context.MODE_PRIVATE);
        leftImage = (ImageView) findViewById(R.id.leftImage);// 返回按钮
        title = (TextView) findViewById(R.id.title);// 标题按钮
        title.setText("手机注册");
        tv_register_agree_item = (TextView) findViewById(R.id.tv_register_agree_item);
        btn_register_submit = (Button) findViewById(R.id.btn_register_submit);
        register_getphoneperson_inputname = (EditText) findViewById(R.id.register_getphoneperson_inputname);
        register_getphonetext_inputphonenumber = (EditText) findViewById(R.id.register_getphonetext_inputphonenumber);
        register_getphonetextnumber_inputnumber = (EditText) findViewById(R.id.register_getphonetextnumber_inputnumber);
        register_getphonepassword_inputpassword = (EditText) findViewById(R.id.register_getphonepassword_inputpassword);
        register_again_getphonepassword_inputpassword = (EditText) findViewById(R.id.register_again_getphonepassword_inputpassword);
        // 60000 ms total with a 1000 ms tick; onTick shows whole seconds by integer division, so
        // 59500 ms left reads "59s后重新获取".
        timeCount = new TimeCount(60000, 1000);

        register_getphonetext_button = (Button) findViewById(R.id.register_getphonetext_button);// 获取验证按钮
        rightText = (TextView) findViewById(R.id.rightText);
        rightText.setText("邮箱注册");
        
        leftImage.setOnClickListener(new OnClickListener() { // 返回前一个界面
                    public void onClick(View v)
                    {
                        finish();
                        // 设置动画的效果
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                });
        
        rightText.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                
                Intent intent = new Intent(RegisterPhoneActivity.this, RegisterEmailActivity.class);
                // Request code 1 pairs with onActivityResult, which finishes this screen too when
                // the email screen returns result 1.
                startActivityForResult(intent, 1);
            }
        });

        /** 设置获取验证码点击监听 */
        register_getphonetext_button.setOnClickListener(new OnClickListener() // 获取验证码按钮
                {
                    public void onClick(View v)
                    {
                        judgeIsPhone();
                    }
                });
        
        btn_register_submit.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The event is logged before the network check, so every tap counts even when
                // offline.
                StatService.onEvent(getApplicationContext(), "UserRegister", "注册", 1);

                 // Only submit is gated on connectivity; the get-code button goes straight to its
                 // task.
                 if (NetworkUtil.isNetworkAvailable(RegisterPhoneActivity.this)){
                 checkValid();
                 }else{
                    Toast.makeText(RegisterPhoneActivity.this.getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
                }
                
            }                
        });
        
        
        tv_register_agree_item.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent register_item = new Intent(RegisterPhoneActivity.this,RegisterItem.class);
                startActivity(register_item);
            }
        });
        
        
    }

    /**
     * 请求获取手机验证码
     */
    private void judgeIsPhone()
    {
        // Trimmed, so a number typed with spaces around it is not treated as empty.
        phonenumber = register_getphonetext_inputphonenumber.getText().toString().trim();

        if (TextUtils.isEmpty(phonenumber))
        {
            register_getphonetext_inputphonenumber.setError("请输入手机号");
            register_getphonetext_inputphonenumber.setHintTextColor(getResources().getColor(R.color.hong_new));
            return;
        }
        else
        { /** 请求手机验证码*/
            // executeOnExecutor needs API 11, so the flag picks between the shared Constants.exec
            // executor and plain execute().
            if (Constants.API_LEVEL_11)
                new RegisterPhoneAsyncTask().executeOnExecutor(Constants.exec);
            else
                new RegisterPhoneAsyncTask().execute();
        }
    }
    
    /**
     * 校验输入并提交注册
     */
    private void checkValid(){
        phoneName = register_getphoneperson_inputname.getText().toString().trim();
        phonenumber = register_getphonetext_inputphonenumber.getText().toString().trim();
        phoneText = register_getphonetextnumber_inputnumber.getText().toString().trim();
        phonePassword = register_getphonepassword_inputpassword.getText().toString().trim();
        againPhonePassword = register_again_getphonepassword_inputpassword.getText().toString().trim();
        
         // Checks run in a fixed order and stop at the first failure, so only one field shows an
         // error. For example, password "abc12" with a different confirmation fails at the length
         // check, not the match check.
         if(TextUtils.isEmpty(phonenumber)){
             register_getphonetext_inputphonenumber.setError("请输入手机号");
             register_getphonetext_inputphonenumber.setHintTextColor(getResources().getColor(R.color.hong_new));
             return;
         }else if(TextUtils.isEmpty(phoneText)){
             register_getphonetextnumber_inputnumber.setError("请输入验证码");
             register_getphonetextnumber_inputnumber.setHintTextColor(getResources().getColor(R.color.hong_new));
             return;
         }else if(TextUtils.isEmpty(phoneName)){
             register_getphoneperson_inputname.setError("请输入昵称");
             register_getphoneperson_inputname.setHintTextColor(getResources().getColor(R.color.hong_new));
             return;
         }else if(TextUtils.isEmpty(phonePassword)){
             register_getphonepassword_inputpassword.setError("请输入密码");
             register_getphonepassword_inputpassword.setHintTextColor(getResources().getColor(R.color.hong_new));
             return;
         }else if(phonePassword.length() < 6){
             register_getphonepassword_inputpassword.setError("密码太简单啦,最少6个字符");
             register_getphonepassword_inputpassword.setHintTextColor(getResources().getColor(R.color.hong_new));
             return;
         }else if(TextUtils.isEmpty(againPhonePassword)){
             register_again_getphonepassword_inputpassword.setError("请输入确认密码");
             register_again_getphonepassword_inputpassword.setHintTextColor(getResources().getColor(R.color.hong_new));
             return;
         }else if(!phonePassword.equals(againPhonePassword)){
             register_again_getphonepassword_inputpassword.setError("两次密码不一致,请再次确认");
             register_again_getphonepassword_inputpassword.setHintTextColor(getResources().getColor(R.color.hong_new));
             return;
         }
         else{
             // Same executor choice as the code request.
             if (Constants.API_LEVEL_11)
                 new RegisterAsyncTask().executeOnExecutor(Constants.exec);
             else
                 new RegisterAsyncTask().execute();
         }
    }
	/**
	 * 提示验证码已发送
	 */
	public void getDynamic() {

		// Both buttons only cancel the dialog; it is shown only after the code request succeeds.
		final CustomDialog customDialog = new CustomDialog(
				RegisterPhoneActivity.this);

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

	/** 注册网络 */
	private class RegisterAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Starts empty so onPostExecute can tell a server message apart from having no response at
		 * all.
		 */
		private String msg = "";
		/**
		 * uid, nickname and tokens are set only on the code "1000" path and are read only when the
		 * task returns true.
		 */
		String uid;
		String nickname, oauth_token, oauth_token_secret;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Published from the background thread; onProgressUpdate runs on the UI thread and
			// shows the loading dialog.
			publishProgress(1);
			try {
				// Posts number, nickname, password, fixed "2", the SMS code and a second fixed
				// "2", with the device id added to the URL.
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_Post_register(
								"http://school.example/Mobile/Index/regAction?deviceId="
										+ pu.getImeiNum(),
										register_getphonetext_inputphonenumber.getText().toString().trim(),
										register_getphoneperson_inputname.getText().toString().trim(),
										register_getphonepassword_inputpassword.getText().toString().trim(),
										"2",
										register_getphonetextnumber_inputnumber.getText().toString().trim(), "2");
				// An empty body leaves flag false and msg empty, so onPostExecute shows the
				// "网络连接异常" toast.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// Any failure to decode or parse, or a missing key, lands in the catch. If msg
					// was already read, the user sees "注册失败：" plus that message.
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);

					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");

					// Only code "1000" with a data object counts as success; any other code keeps
					// flag false and the server msg is shown.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							JSONObject jsonObject = jsonO.getJSONObject("data");
							
							uid = jsonObject.getString("uid");
							nickname = jsonObject.getString("nickname");
							oauth_token = jsonObject.getString("oauth_token");
							oauth_token_secret = jsonObject
									.getString("oauth_token_secret");

							flag = true;
						} else {
							flag = false;
						}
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
			// Only the value 1 is ever published, so this opens the dialog once per task.
			if (values[0] == 1) {
				dialog = MyPublicDialog.createLoadingDialog(RegisterPhoneActivity.this);
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips dialog and UI work if the screen is already closing.
			if (!RegisterPhoneActivity.this.isFinishing()) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				if (result) {

					pu.setUname(nickname);
					// uid arrives as a string and is stored as an int.
					pu.setUid(Integer.parseInt(uid));
					pu.setOauth_token(oauth_token);
					pu.setOauth_token_secret(oauth_token_secret);
					final String getphonetext_inputphonenumber = register_getphonetext_inputphonenumber
							.getText().toString().trim();

					if (!TextUtils.isEmpty(getphonetext_inputphonenumber))
						pu.setPhone(register_getphonetext_inputphonenumber
								.getText().toString().trim());
					// The login flag uses the device id from PublicUtils.getIMEI, not
					// pu.getImeiNum used in the request URL.
					String devicesId = PublicUtils.getIMEI(RegisterPhoneActivity.this);
					
					// The flag is Base64 of device id plus token. Base64.DEFAULT wraps lines and
					// ends the string with a newline.
					String idAndToken = devicesId+oauth_token;
					String encodeStr = Base64.encodeToString(idAndToken.getBytes(), Base64.DEFAULT);
					pu.setIsLogin(encodeStr);

					// Starts push with the value PublicUtils.getMetaValue returns for "api_key".
					PushManager.startWork(getApplicationContext(),
							0,
							PublicUtils.getMetaValue(RegisterPhoneActivity.this,
									"api_key"));

					Intent intent = new Intent(RegisterPhoneActivity.this,
							AllClassActivity.class);
					intent.putExtra("form", "refisterActivity");
					// Request code 1 again, so a result of 1 from the class list also closes this
					// screen in onActivityResult.
					startActivityForResult(intent, 1);

				} else {
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(getApplicationContext(),
								"注册失败：" + msg, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(), "网络连接异常",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * 手机验证网络
	 */
	private class RegisterPhoneAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Filled from the response so onPostExecute can prefix it with "获取失败：".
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
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_Post_PhoneText("http://school.example/Mobile/Index/getMobileCodeAction?deviceId="
																+ pu.getImeiNum(),
																register_getphonetext_inputphonenumber.getText().toString().trim(),

																"0");

				// An empty body leaves flag false and msg empty, which gives the network error
				// toast.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");

					// Success needs code "1000" and a data key. Codes 1001 to 1003 also show their
					// own toast here, and onPostExecute then shows "获取失败：" with msg, because flag
					// stays false.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							flag = true;
						} else {
							flag = false;
						}
					} else if (code.equals("1001")) {
						Toast.makeText(getApplicationContext(),
								"号码格式不正确", Toast.LENGTH_SHORT)
								.show();
					} else if (code.equals("1002")) {
						Toast.makeText(getApplicationContext(),
								"请一分钟后重新获取", Toast.LENGTH_SHORT)
								.show();
					} else if (code.equals("1003")) {
						Toast.makeText(getApplicationContext(),
								"该号码已绑定", Toast.LENGTH_SHORT)
								.show();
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
						.createLoadingDialog(RegisterPhoneActivity.this);
				dialogCode.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// UI steps run only while the screen is still open.
			if (!RegisterPhoneActivity.this.isFinishing()) {
				if (dialogCode != null && dialogCode.isShowing()) {
					dialogCode.dismiss();
				}
				if (result) {
					// The timer starts before the dialog, so the button is locked for the 60
					// seconds after each successful request.
					timeCount.start();
					getDynamic();

				} else {
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(getApplicationContext(),
								"获取失败：" + msg,  Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "网络连接异常",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	// 定义CountDownTimer类
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			// The first argument is the total time in milliseconds and the second is the tick
			// interval.
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores text, clickability, color and background so the user can request a new
			// code.
			register_getphonetext_button.setText("重新获取验证码");
			register_getphonetext_button.setClickable(true);
			register_getphonetext_button.setTextColor(getResources().getColor(R.color.huang3_new));
			register_getphonetext_button.setBackgroundResource(R.drawable.round_setdynamic);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			register_getphonetext_button.setBackgroundResource(R.drawable.round_getdynamic);
			register_getphonetext_button.setTextColor(getResources().getColor(R.color.hui16_new));
			// Set on every tick, so the button stays unclickable for the whole countdown.
			register_getphonetext_button.setClickable(false);
			register_getphonetext_button.setText(millisUntilFinished / 1000
					+ "s后重新获取");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause so page time is recorded between resume and pause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed here because a task may still be running when the screen is
		// destroyed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (dialogCode != null && dialogCode.isShowing()) {
			dialogCode.dismiss();
		}
		// Cancelling stops further onTick and onFinish calls that would update the button after
		// destroy.
		timeCount.cancel();

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Either child returning result 1 sends the refresh broadcast, passes result 2 to this
		// screen's caller and finishes.
		if (requestCode == 1 && resultCode == 1 ) {
		    
		    // 发广播
		    Intent intentSend = new Intent();
		    intentSend.setAction("com.coder.CNCNC.activity.refreshdata");
		    sendBroadcast(intentSend);
			setResult(2);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes without the slide animation used by the top-left button. The method
		// returns true for every key, so other keys stop here as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}
	
}
