/*
 * Runs email sign-up in two network steps, each started only after its own form checks pass:
 * judgeIsEmail starts RegisterPhoneAsyncTask to ask for a code, and checkValid starts
 * RegisterAsyncTask to register. Each task shows a loading dialog through publishProgress, posts
 * form values, decodes the reply, and parses its JSON "code", "msg" and "data". A code request
 * that succeeds starts the 60-second TimeCount, which locks the code button while it runs. A
 * registration that succeeds saves the account through PublicUtils, opens AllClassActivity with
 * request code 1, and closes this screen when that screen returns result 1.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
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

public class RegisterEmailActivity extends Activity{
	private ImageView leftImage;
	private TextView title,tv_register_agree_item;
	private Button register_getemailtext_button,btn_register_submit;
	private EditText register_getemailperson_inputname,register_getemailtext_inputemailnumber,register_getemailtextnumber_inputnumber
	,register_getemailpassword_inputpassword,register_again_getemailpassword_inputpassword;
	/**
	 * Loading dialogs, one per task, so onPostExecute and onDestroy each dismiss the one that was
	 * shown.
	 */
	private Dialog dialog,dialogCode;
	private SharedPreferences sp;
	private PublicUtils pu;
	/**
	 * Trimmed form values filled by checkValid, and emailnumber also by judgeIsEmail; the tasks
	 * read the views again rather than these fields.
	 */
	String emailName,emailnumber,emailText,emailPassword,againEmailPassword;
	private TimeCount timeCount;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_register);	
		UILApplication.getInstance().addActivity(this);
		pu=new PublicUtils(this);
		sp=getSharedPreferences(Constants.CACHE_FLAG,0);
		leftImage=(ImageView)findViewById(R.id.leftImage);
		title=(TextView)findViewById(R.id.title);
		title.setText("邮箱注册");
		tv_register_agree_item=(TextView)findViewById(R.id.tv_register_agree_item);
		btn_register_submit=(Button)findViewById(R.id.btn_register_submit);
		register_getemailperson_inputname=(EditText)findViewById(R.id.register_getemailperson_inputname);
		register_getemailtext_inputemailnumber=(EditText)findViewById(R.id.register_getemailtext_inputemailnumber);
		register_getemailtextnumber_inputnumber=(EditText)findViewById(R.id.register_getemailtextnumber_inputnumber);
		register_getemailpassword_inputpassword=(EditText)findViewById(R.id.register_getemailpassword_inputpassword);
		register_again_getemailpassword_inputpassword=(EditText)findViewById(R.id.register_again_getemailpassword_inputpassword);
		// 60000 ms in total, ticking every 1000 ms; it is started only after a code request
		// succeeds.
		timeCount = new TimeCount(60000, 1000);
		register_getemailtext_button=(Button) findViewById(R.id.register_getemailtext_button);
		leftImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
		//获取验证码
		register_getemailtext_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				judgeIsEmail();
			}
		});
		//提交信息注册
		btn_register_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The statistics event is logged on every tap, before the network and form checks.
				StatService.onEvent(getApplicationContext(),"UserRegister","注册",1);
				if(NetworkUtil.isNetworkAvailable(RegisterEmailActivity.this)){
					checkValid();
				}else{
					Toast.makeText(getApplicationContext(), "网络未连接", 0).show();
				}
			}
		});
		//查看注册协议
		tv_register_agree_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent register_item= new Intent(RegisterEmailActivity.this,RegisterItem.class);
				startActivity(register_item);
			}
		});
	}
	/**
	 * 获取邮箱验证码前校验邮箱号
	 */
	protected void judgeIsEmail() {
		// Empty input and a bad format each show an error on the field and stop, so no request is
		// sent until the address passes pu.isEmail.
		emailnumber=register_getemailtext_inputemailnumber.getText().toString().trim();
		if(TextUtils.isEmpty(emailnumber)){
			register_getemailtext_inputemailnumber.setError("请输入邮箱号");
			register_getemailtext_inputemailnumber.setHintTextColor(getResources().getColor(R.color.hong_new));
		}else if(!pu.isEmail(emailnumber)){
			register_getemailtext_inputemailnumber.setError("邮箱号格式不正确");
			register_getemailtext_inputemailnumber.setHintTextColor(getResources().getColor(R.color.hong_new));
		}else{
			// When the flag is set, the task runs on the shared executor from Constants; otherwise
			// it uses plain execute.
			if(Constants.API_LEVEL_11){
				new RegisterPhoneAsyncTask().executeOnExecutor(Constants.exec, new String[0]);
			}else{
				new RegisterPhoneAsyncTask().execute(new String[0]);
			}
		}
	}
	/**
	 * 邮箱注册校验数据
	 */
	private void checkValid() {
		// Checks run in a fixed order and stop at the first failure: address, address format,
		// code, nickname, password, length, confirmation, then match.
		emailName=register_getemailperson_inputname.getText().toString().trim();
		emailnumber=register_getemailtext_inputemailnumber.getText().toString().trim();
		emailText=register_getemailtextnumber_inputnumber.getText().toString().trim();
		emailPassword=register_getemailpassword_inputpassword.getText().toString().trim();
		againEmailPassword=register_again_getemailpassword_inputpassword.getText().toString();
		if(TextUtils.isEmpty(emailnumber)){
			register_getemailtext_inputemailnumber.setError("请输入邮箱号");
			register_getemailtext_inputemailnumber.setHintTextColor(getResources().getColor(R.color.hong_new));
		}else if(!pu.isEmail(emailnumber)){
			register_getemailtext_inputemailnumber.setError("邮箱号格式不正确");
			register_getemailtext_inputemailnumber.setHintTextColor(getResources().getColor(R.color.hong_new));
		}else if(TextUtils.isEmpty(emailText)){
			register_getemailtextnumber_inputnumber.setError("请输入验证码");
			register_getemailtextnumber_inputnumber.setHintTextColor(getResources().getColor(R.color.hong_new));
		}else if(TextUtils.isEmpty(emailName)){
			register_getemailperson_inputname.setError("请输入昵称");
			register_getemailperson_inputname.setHintTextColor(getResources().getColor(R.color.hong_new));
		}else if(TextUtils.isEmpty(emailPassword)){
			register_getemailpassword_inputpassword.setError("请输入密码");
			register_getemailpassword_inputpassword.setHintTextColor(getResources().getColor(R.color.hong_new));
		}else if(emailPassword.length()<6){
			register_getemailpassword_inputpassword.setError("密码太简单啦,最少6个字符");
			register_getemailpassword_inputpassword.setHintTextColor(getResources().getColor(R.color.hong_new));
		}else if(TextUtils.isEmpty(againEmailPassword)){
			register_again_getemailpassword_inputpassword.setError("请输入确认密码");
			register_again_getemailpassword_inputpassword.setHintTextColor(getResources().getColor(R.color.hong_new));
		}else if(!emailPassword.equals(againEmailPassword)){
			register_again_getemailpassword_inputpassword.setError("两次密码不一致,请再次确认");
			register_again_getemailpassword_inputpassword.setHintTextColor(getResources().getColor(R.color.hong_new));
		}else{
			if(Constants.API_LEVEL_11){
				new RegisterAsyncTask().executeOnExecutor(Constants.exec, new String[0]);
			}else{
				new RegisterAsyncTask().execute(new String[0]);
			}
		 }
	}
	/**
	 * Shows a dialog saying the code was sent; both of its buttons only close it.
	 */
	public void getDynamic(){
		final CustomDialog customDialog = new CustomDialog(this);
		TextView message=(TextView) customDialog.findViewById(R.id.message);
		TextView leftBtn=(TextView) customDialog.findViewById(R.id.leftBtn);
		TextView rightBtn=(TextView) customDialog.findViewById(R.id.rightBtn);
		message.setText("验证码已发送至邮箱，请注意查收");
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
	 * Posts address, nickname, password, code and two fixed flags; on success it keeps uid,
	 * nickname and both tokens for onPostExecute.
	 */
	private class RegisterAsyncTask extends AsyncTask<String, Integer, Boolean>{
		private String msg = "";
		String uid,nickname,oauth_token,oauth_token_secret;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean f = false;
			// Lets onProgressUpdate show the loading dialog on the UI thread before the blocking
			// post.
			publishProgress(1);
			try {
				// Field values are read again from the views at send time, not taken from the
				// fields checkValid filled.
				String jsonStrDes=new CCM_File_down_up().read_Json_Post_register("http://service.example/Mobile/Index/regAction?deviceId="+pu.getImeiNum(),register_getemailtext_inputemailnumber.getText().toString().trim(),register_getemailperson_inputname.getText().toString().trim(),register_getemailpassword_inputpassword.getText().toString().trim(),"1",register_getemailtextnumber_inputnumber.getText().toString().trim(),"2");
				if(!TextUtils.isEmpty(jsonStrDes)){
						// The reply is decoded before JSON parsing; an empty reply skips this and
						// leaves f false with msg empty.
						String jsonStr=Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
						JSONObject jsonO = new JSONObject(jsonStr);
						String code = jsonO.getString("code");
						msg = jsonO.getString("msg");
						// Success needs both code "1000" and a "data" object; any other reply
						// keeps msg for the failure toast.
						if(code.equals("1000") && jsonO.has("data")){
							JSONObject jsonObject =jsonO.getJSONObject("data");
							uid = jsonObject.getString("uid");
							nickname = jsonObject.getString("nickname");
							oauth_token = jsonObject.getString("oauth_token");
							oauth_token_secret = jsonObject.getString("oauth_token_secret");
							f = true;
						}
						else{
							f = false;
						}
				}
			} catch (Exception e) {
				f = false;
				e.printStackTrace();
			}
			return f;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0]==1){
				dialog=MyPublicDialog.createLoadingDialog(RegisterEmailActivity.this);
				dialog.show();
				}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all UI work if the activity is already finishing.
			if(!isFinishing()){
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				if(result==true){
						pu.setUname(nickname);
						// uid must be a decimal integer string, since it is parsed with
						// Integer.parseInt.
						pu.setUid(Integer.parseInt(uid));
						pu.setOauth_token(oauth_token);
						pu.setOauth_token_secret(oauth_token_secret);
						String getemailtext_inputemailnumber=register_getemailtext_inputemailnumber.getText().toString().trim();
						if(!TextUtils.isEmpty(getemailtext_inputemailnumber)){
							pu.setEmail(register_getemailtext_inputemailnumber.getText().toString().trim());
						}
						// The login marker is the device id joined to the oauth token, then
						// Base64-encoded with DEFAULT flags, which adds a line break.
						String devicesId = PublicUtils.getIMEI(RegisterEmailActivity.this);
						String str = devicesId+oauth_token;
						String encodeStr = Base64.encodeToString(str.getBytes(),Base64.DEFAULT);
						pu.setIsLogin(encodeStr);	
						//注册百度推送
						PushManager.startWork(getApplicationContext(),0,PublicUtils.getMetaValue(RegisterEmailActivity.this, "api_key"));
						Intent intent=new Intent(RegisterEmailActivity.this,AllClassActivity.class); 
						intent.putExtra("form", "refisterActivity");
					    // Request code 1 is the one onActivityResult waits for.
					    startActivityForResult(intent, 1);
				}else{
					// An empty msg means no server reply was parsed, so a generic network message
					// is shown instead.
					if(!TextUtils.isEmpty(msg)){
						Toast.makeText(getApplicationContext(), "注册失败："+msg, Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getApplicationContext(), "网络连接异常", 0).show();
					}
				}
			}
		}
	}
	/**
	 * Asks the server to mail a code to the entered address; it posts only the address and a fixed
	 * "0".
	 */
	private class RegisterPhoneAsyncTask extends AsyncTask<String, Integer, Boolean>{
		private String msg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean f = false;
			publishProgress(1);
			try {
					String jsonStrDes=new CCM_File_down_up().read_Json_Post_EmailText("http://service.example/Mobile/Index/getEmailCodeAction?deviceId="+pu.getImeiNum(), register_getemailtext_inputemailnumber.getText().toString().trim(),"0");
					if(!TextUtils.isEmpty(jsonStrDes)){
						String jsonStr=Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
						JSONObject jsonO = new JSONObject(jsonStr);
						String code = jsonO.getString("code");
						msg = jsonO.getString("msg");
						// Any code other than "1000" with "data" leaves f false, so onPostExecute
						// also shows the msg toast after any code-specific one.
						if(code.equals("1000") && jsonO.has("data")){
								f = true;
						}else if(code.equals("1001")){
							Toast.makeText(getApplicationContext(), "号码格式不正确" , 0).show();
						}else if(code.equals("1002")){
							Toast.makeText(getApplicationContext(), "请一分钟后重新获取" , 0).show();
						}else if(code.equals("1003")){
								Toast.makeText(getApplicationContext(),"该号码已绑定", 0).show();
						}
					}
				} catch (Exception e) {
					f = false;
					e.printStackTrace();
				}
			return f;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0]==1){
				dialogCode=MyPublicDialog.createLoadingDialog(RegisterEmailActivity.this);
				dialogCode.show();
				}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(!isFinishing()){
				if(dialogCode != null && dialogCode.isShowing()){
					dialogCode.dismiss();
					}
				// The countdown starts only on success, so a failed request leaves the button
				// clickable.
				if(result==true){
					timeCount.start();
					getDynamic();
				}else{
					if(!TextUtils.isEmpty(msg)){
						Toast.makeText(getApplicationContext(), "获取失败："+msg, 0).show();
					}else{
						Toast.makeText(getApplicationContext(), "网络连接异常", 0).show();
					}
				  }
				}
		}
	}
	/**
	 * Locks the code button while the count runs and unlocks it with a retry label when it ends.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			register_getemailtext_button.setTextColor(getResources().getColor(R.color.huang3_new));
			register_getemailtext_button.setText("重新获取验证码");
			register_getemailtext_button.setClickable(true);
			register_getemailtext_button.setBackgroundResource(R.drawable.round_setdynamic);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			register_getemailtext_button.setTextColor(getResources().getColor(R.color.hui16_new));
			register_getemailtext_button.setBackgroundResource(R.drawable.round_getdynamic);
			register_getemailtext_button.setClickable(false);
			// Shows whole seconds left, so 45500 ms gives "45s后重新获取".
			register_getemailtext_button.setText(millisUntilFinished / 1000+ "s后重新获取");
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
		protected void onDestroy() {
			// Closes any open loading dialog so it does not outlive the activity window.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			if(dialogCode != null && dialogCode.isShowing()){
				dialogCode.dismiss();
			}
			// Stops the countdown so its callbacks no longer change the button after the activity
			// is gone.
			timeCount.cancel();
			super.onDestroy();
		}
	  /**
	   * Back finishes the activity without the slide animation used by the title's back image;
	   * true is returned for every key, so all key events count as handled here.
	   */
	  public boolean onKeyDown(int keyCode, KeyEvent event) { 
			 if (keyCode == KeyEvent.KEYCODE_BACK) {
					RegisterEmailActivity.this.finish();
			 }
			 return true;
	} 
	    	@Override
	    	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    		// Only result 1 from the request-1 screen sends the refresh broadcast, passes
	    		// result 1 to the caller, and finishes.
	    		if(requestCode==1&&resultCode==1){
	    			Intent intentSend = new Intent();
					intentSend.setAction("com.coder.CNCNC.activity.refreshdata");
					sendBroadcast(intentSend);	
					setResult(1);
					RegisterEmailActivity.this.finish();
	    		}
	    		super.onActivityResult(requestCode, resultCode, data);
	    	}
}
