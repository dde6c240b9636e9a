/*
 * Shows the price of a course order and lets the user pay it from the account balance after a
 * password check, or through Alipay. onCreate reads the course id and type from the Intent and
 * runs GetCourseOrderInfoAsyncTask, which fills the shared courseOrderBean, payMoneyString and
 * isBalanceEnough. Balance payment chains CheckPasswordAsyncTask into CoinPayOrderAsyncTask, which
 * needs the order serial number from that loaded bean; Alipay runs ZfbPayActionAsyncTask, whose
 * parsed map goes to zhiFuSuccessState. Both success paths set result code 2 and finish, and every
 * task's onPostExecute ignores its result once the activity is finishing.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.alipay.sdk.pay.ZhiFuAlipay;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.wxapi.WXPayEntryActivity;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CourseOrderBean;
import com.coder.kzxt.entity.CourseOrderResult;
import com.coder.kzxt.entity.CreateCoinOrderResult;
import com.coder.kzxt.entity.WxPayResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 支付课程界面
 *
 */

public class PayCourseActivity extends Activity{
	private ImageView leftImage;
	private TextView title;
	/**
	 * Supplies the device id, uid and OAuth token pair sent with every server request below.
	 */
	private PublicUtils pu;
	/**
	 * Loading indicator: tasks show it from onProgressUpdate and hide it in onPostExecute.
	 */
	private LinearLayout search_jiazai_layout;
	//课程名称
	private TextView courseName;
	//支付金额
	private TextView payMoney;
	//支付宝支付
	private TextView zFBPay;
	//微信支付
	private TextView wXPay;
	//余额
	private TextView balanceMoney;
	//余额支付
	private TextView balancePay;
	//余额不足
	private TextView lackBalance;
	
	//支付课程信息
	private CourseOrderBean courseOrderBean;
	
	/**
	 * Must hold a created order before WxPayActionAsyncTask runs, because that task sends its data
	 * id to the server.
	 */
	private CreateCoinOrderResult orderBean;//创建订单
	
	//id(课程ID，大型课程ID)publicCourse是否是大型课程(1大型课程 0课程)
	private String courseId = "0", publicCourse = "0";
	
	/** 微信支付Api */
    private IWXAPI api;
    
    //支付的金额
    private String payMoneyString;
    
    //密码框
  	private CustomDialog dialog;
    //是否有足够的余额支付
    private Boolean isBalanceEnough = false;
    
    //点击事件
    private boolean isOncl = true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pay_course);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		search_jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		//课程名称
		courseName = (TextView) findViewById(R.id.courseName);
		//支付金额
		payMoney = (TextView) findViewById(R.id.payMoney);
		//支付宝支付
		zFBPay = (TextView) findViewById(R.id.ZFBPay);
		//微信支付
		wXPay = (TextView) findViewById(R.id.WXPay);
		//余额
		balanceMoney = (TextView) findViewById(R.id.balanceMoney);
		//余额支付
		balancePay = (TextView) findViewById(R.id.BalancePay);
		//余额不足
		lackBalance = (TextView) findViewById(R.id.lackBalance);
		
		title.setText("支付课程");
		
		/** 获取上一个界面传递过来的值 */
		courseId = getIntent().getStringExtra("id");
		publicCourse = getIntent().getStringExtra("publicCourse");
		
		/** 将该app注册到微信 */
        api = WXAPIFactory.createWXAPI(this, "");
        
		// The order must load before balance payment can work, since isBalanceEnough stays false
		// and courseOrderBean stays null until this task succeeds.
		new GetCourseOrderInfoAsyncTask().executeOnExecutor(Constants.exec);
		
		initOnclick();
	}
	
	 /** 设置点击事件*/
	private void initOnclick() {
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PayCourseActivity.this.finish();
			}
		});
		
		zFBPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isOncl blocks a second Alipay request while one is in flight. It is set true
				// again when the request fails in ZfbPayActionAsyncTask or when the Alipay
				// callback reports any status.
				if(isOncl){
					isOncl = false;
					new ZfbPayActionAsyncTask().executeOnExecutor(Constants.exec);
				}
			}
		});
		
		wXPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		balancePay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the order loads, or when cash is below the amount, this opens the
				// recharge screen instead. Request code 1 is what onActivityResult checks for.
				if (isBalanceEnough) {
					showDialog();
				} else {
					Intent intent1 = new Intent(PayCourseActivity.this, My_Balance_Activity.class);
					intent1.putExtra("from", "pay");
					startActivityForResult(intent1, 1);
				}
			}
		});
	}
	
	/** 弹出窗口 */
	private void showDialog() {
		// A new dialog is built only when none is showing, so repeated taps while it is open do
		// nothing, and each new dialog gets its own listeners.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new CustomDialog(PayCourseActivity.this,
					R.layout.dlg_pay_balance);
			TextView money = (TextView) dialog.findViewById(R.id.money);
			TextView leftBtn = (TextView) dialog.findViewById(R.id.leftBtn);
			TextView rightBtn = (TextView) dialog.findViewById(R.id.rightBtn);
			TextView password = (TextView) dialog.findViewById(R.id.password);
			final EditText edit = (EditText) dialog.findViewById(R.id.edit);

			// payMoneyString is set by a successful order load, which is also the only way
			// isBalanceEnough becomes true and this dialog can open.
			money.setText("￥  " + payMoneyString);

			dialog.show();

			leftBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			password.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(PayCourseActivity.this,NewForgotPassword_Activity.class));
				}
			});

			rightBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					/** 处理余额支付 */
					String passwordStr = edit.getText().toString().trim();
					// The trimmed password must be non-empty and at least 5 characters: "abcd" is
					// rejected locally, while "abcde" is sent to the server for checking.
					if (TextUtils.isEmpty(passwordStr)) {
						PublicUtils.makeToast(PayCourseActivity.this, "输入密码不能为空！");
					} else if (passwordStr.length() < 5) {
						PublicUtils.makeToast(PayCourseActivity.this, "输入密码不能太短！");
					}else {
						// 判断密码是否正确，如果正确，提交后台
						new CheckPasswordAsyncTask(passwordStr).executeOnExecutor(Constants.exec);
					}
				}
			});
		}	
	}
	
	/***************************** 判断密码是否正确 ***********************************/
	private class CheckPasswordAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Kept so onPostExecute can show the server's msg when the check fails.
		 */
		BaseResult beanResult;
		String passWord;

		public CheckPasswordAsyncTask(String passWord) {
			this.passWord = passWord;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// publishProgress runs onProgressUpdate on the UI thread, which shows the loading
			// layout; the value 1 is not read.
			publishProgress(1);

			String url = "http://app.example/Mobile/Index/checkPasswordAction?";

			CCM_File_down_up mCcm_File_down_up = new CCM_File_down_up();
			String jsonStrDes = mCcm_File_down_up.CheckPassword(url, pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret(), passWord);

			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() == 1000) {// 1000表示操作成功
				return true;
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			search_jiazai_layout.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
			  Log.i("type", "----------余额支付验证码验证---------" + result);
			  if (result) {
				// The loading layout stays visible through the payment request, and
				// CoinPayOrderAsyncTask hides it when it finishes.
				new CoinPayOrderAsyncTask().executeOnExecutor(Constants.exec);
			  } else {// 密码不正确
				search_jiazai_layout.setVisibility(View.GONE);
				PublicUtils.makeToast(PayCourseActivity.this,beanResult.getMsg());
			  }
			}
		}
	}
	
	/**
	 * Passes the order and merchant fields in zfbMap to ZhiFuAlipay and acts on the status string
	 * its callback returns. 9000 reloads the order, returns result 2 and closes the screen. 8000,
	 * 4000, 6001 and 6002 only show a toast, and any other status only re-enables the Alipay
	 * button.
	 */
	public void zhiFuSuccessState(HashMap<String, String> zfbMap){
		new ZhiFuAlipay(this, zfbMap, new ZhiFuAlipay.PayStatusCallBack() {
			@Override
			public void response(String resutStatus) {
				// Any reported status ends the pending Alipay attempt, so the button works again.
				isOncl = true;
				if (TextUtils.equals(resutStatus, "9000")) {
					Toast.makeText(PayCourseActivity.this, "订单支付成功", Toast.LENGTH_SHORT).show();
					
					new GetCourseOrderInfoAsyncTask().executeOnExecutor(Constants.exec);
					PayCourseActivity.this.setResult(2);
					PayCourseActivity.this.finish();
					
				} else if (TextUtils.equals(resutStatus, "8000")) {
					Toast.makeText(PayCourseActivity.this, "订单正在处理中...", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resutStatus, "4000")) {
					Toast.makeText(PayCourseActivity.this, "订单支付失败", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resutStatus, "6001")) {
					Toast.makeText(PayCourseActivity.this, "用户中途取消订单", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resutStatus, "6002")) {
					Toast.makeText(PayCourseActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	//保留两位小数
	private String decimalForString(float number){
		// "#.00" keeps exactly two decimals with no forced leading digit: 7.5 becomes "7.50" and
		// 0.5 becomes ".50".
		DecimalFormat dFormat = new DecimalFormat("#.00");
		String resultString = dFormat.format(number);
		Log.i("type", "-------------" + resultString);
		return resultString;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 from the recharge screen means the balance may have changed, so the order
		// is reloaded to refresh cash and isBalanceEnough.
		if (requestCode == 1 && resultCode == 2) {
			new GetCourseOrderInfoAsyncTask().executeOnExecutor(Constants.exec);
		}
	}
	
	
	@Override
	protected void onResume() {
		// Page statistics are reported in matched onResume/onPause pairs.
		super.onResume();
		/** 百度统计 */
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/** 百度统计 */
		StatService.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Fetches the order for courseId and publicCourse. On code 1000 it parses the full response
	 * into CourseOrderResult and stores its data in courseOrderBean from the background thread;
	 * onPostExecute reads that field afterwards.
	 */
	private class GetCourseOrderInfoAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... params) {
			publishProgress(1);
			// 获得课程订单信息
			String url = "http://app.example/Mobile/Index/getCourseOrderInfoAction?";
			CCM_File_down_up mCcm_File_down_up = new CCM_File_down_up();
			String jsonStrDes = mCcm_File_down_up.GetCourseOrderInfo(url,
					pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(),
					pu.getOauth_token_secret(), courseId, publicCourse);

			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() == 1000) {// 1000表示操作成功
				// getAllMsg holds the whole response body, so CourseOrderResult is parsed from it
				// rather than from the base fields.
				CourseOrderResult resultBean = (CourseOrderResult) PublicUtils.JsonToBean(beanResult.getAllMsg(), CourseOrderResult.class);
				courseOrderBean = resultBean.getData();
				return true;
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			search_jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				search_jiazai_layout.setVisibility(View.GONE);
				if (result) {
					// Copied for the balance-payment dialog's amount line.
					payMoneyString = courseOrderBean.getAmount();
					
					courseName.setText(courseOrderBean.getTitle());
					payMoney.setText("¥ " + courseOrderBean.getAmount());
					
					balanceMoney.setText("¥ " + courseOrderBean.getCash());
					
					// Both strings must parse as numbers. For example, amount "12.50" and cash
					// "20.00" give 12.5 <= 20.0, which is true, so the dialog path opens; cash
					// "10.00" gives false and the recharge path.
					isBalanceEnough = Float.valueOf(courseOrderBean.getAmount()) <= Float.valueOf(courseOrderBean.getCash());
					
					// The button label and the low-balance hint follow the same flag the click
					// handler uses.
					if (isBalanceEnough) {
						lackBalance.setVisibility(View.GONE);
						balancePay.setText("余额充值");
					} else {
						lackBalance.setVisibility(View.VISIBLE);
						balancePay.setText("立即充值");
					}
				} else {
					PublicUtils.makeToast(PayCourseActivity.this,beanResult.getMsg());
				}
			}
		}
	}
	
	
	
	/**
	 * 余额支付订单(POST)
	 * 
	 */
	
	private class CoinPayOrderAsyncTask extends AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... params) {

			// 余额支付订单
			String url = "http://app.example/Mobile/Index/coinPayOrderAction?";
			CCM_File_down_up mCcm_File_down_up = new CCM_File_down_up();
			// Needs the order serial number from courseOrderBean, so a successful
			// GetCourseOrderInfoAsyncTask must come first.
			String jsonStrDes = mCcm_File_down_up.CoinPayOrder(url, pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret(), courseOrderBean.getSn(), publicCourse);

			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() == 1000) {// 1000表示操作成功
				return true;
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				// Hides the loading layout that CheckPasswordAsyncTask made visible, since this
				// task never publishes progress itself.
				search_jiazai_layout.setVisibility(View.GONE);
				if (result) {
					// dialog is the one whose confirm button started this chain, so it is non-null
					// here.
					dialog.dismiss();
					PublicUtils.makeToast(PayCourseActivity.this, "支付成功");
					// Both values are checked for emptiness first, because Float.valueOf would
					// throw on an empty string.
					if (!TextUtils.isEmpty(courseOrderBean.getCash()) && !TextUtils.isEmpty(courseOrderBean.getAmount())) {
						Intent intent = new Intent();
					    // Broadcasts the balance left after payment so other screens listening for
					    // this action can show it.
					    intent.setAction("android.intent.action.CNCNC_MY_BALANCE");
					    // For example, cash "20.00" minus amount "12.50" gives 7.5, which is sent
					    // as "7.50".
					    intent.putExtra("myBalance", decimalForString(Float.valueOf(courseOrderBean.getCash())-Float.valueOf(courseOrderBean.getAmount())));
					    sendBroadcast(intent);
					}
					
					// Result code 2 tells the caller the course was paid, matching the Alipay
					// success path.
					PayCourseActivity.this.setResult(2);
					PayCourseActivity.this.finish();
				} else {
					PublicUtils.makeToast(PayCourseActivity.this,beanResult.getMsg());
				}
			}
		}
	}
	
	/**
	 * 微信支付 
	 * @ 参数 id(订单id) 
	 * 
	 */
	
	private class WxPayActionAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		
		WxPayResult resultBean;

		@Override
		protected Boolean doInBackground(String... params) {
			publishProgress(1);
			// 获得微信支付参数
			String url = "http://app.example/Mobile/Index/getWxPayAction?";
			CCM_File_down_up mCcm_File_down_up = new CCM_File_down_up();
			String jsonStrDes = mCcm_File_down_up.GetWxPayAction(url,
					pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(),
					pu.getOauth_token_secret(), orderBean.getData().getId());

			BaseResult bean = PublicUtils.getJsonString(jsonStrDes);
			if (bean.getCode() == 1000) {// 1000表示操作成功
				resultBean = (WxPayResult) PublicUtils.JsonToBean(bean.getAllMsg(), WxPayResult.class);
				return true;
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			search_jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				search_jiazai_layout.setVisibility(View.GONE);
				if (result) {
					PayReq req = resultBean.getData();
					// WXPayEntryActivity reads the static APP_ID, so it is set from the server's
					// PayReq before the request is sent. The API is then registered with that same
					// appId.
					WXPayEntryActivity.APP_ID = req.appId;
					api.registerApp(req.appId);
					api.sendReq(req);
				} else {
					if(resultBean != null){
						PublicUtils.makeToast(PayCourseActivity.this, resultBean.getMsg());
					}else{
						PublicUtils.makeToast(PayCourseActivity.this, getResources().getString(R.string.net_inAvailable));
					}
				}
			}
		}
	}

	/**
	 * 支付宝支付 
	 * 
	 */
	private class ZfbPayActionAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Filled on the background thread and read in onPostExecute, which runs after
		 * doInBackground returns.
		 */
		private HashMap<String, String> zfbMap = new HashMap<String, String>();
		/**
		 * Server message used for the failure toast; it stays null when the response is empty or
		 * parsing fails before the msg key is read.
		 */
		private String msg;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isTure = false;
			publishProgress(1);
			try {
				// 支付宝支付(POST)
				String url = "http://app.example/Mobile/Index/getAlipayOrderAction?";

				CCM_File_down_up mCcm_File_down_up = new CCM_File_down_up();
				String jsonStrDes = mCcm_File_down_up.PostZfbCoursePayAction(url, pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret(), courseId, publicCourse);

				// An empty response counts as failure without trying to decrypt it.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is decrypted with Decrypt_Utils before it is parsed as
					// JSON.
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					// getString throws JSONException when a key is missing, and the catch below
					// turns that into a failed result.
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if(code.equals("1000")){
						if(jsonO.has("data")){
							String id = "";
							String sn = "";
							String title = "";
							String amount = "";
							String jsonDec = jsonO.getString("data");
							JSONObject jsonData = new JSONObject(jsonDec);
							
							// The order object supplies id, sn, title and amount, which go into
							// zfbMap under the "order" keys below.
							String jsonOrder = jsonData.getString("order");
							JSONObject orderData = new JSONObject(jsonOrder );
							if(!TextUtils.isEmpty(jsonOrder)){
								id = orderData.getString("id");
								sn = orderData.getString("sn");
								title = orderData.getString("title");
								amount = orderData.getString("amount");
							}
							// Merchant and signing fields come from the server response and are
							// copied into zfbMap for ZhiFuAlipay.
							String partner = jsonData.getString("partner");
							String seller_email = jsonData.getString("seller_email");
							String rsa_private = jsonData.getString("rsa_private");
							String rsa_public = jsonData.getString("rsa_public");
							String callbackUrl = jsonData.getString("callbackUrl");
							
							zfbMap.put("orderId", id);
							zfbMap.put("orderSn", sn);
							zfbMap.put("orderTitle", title);
							zfbMap.put("orderAmount", amount);
							
							zfbMap.put("partner", partner);
							zfbMap.put("seller_email", seller_email);
							zfbMap.put("rsa_private", rsa_private);
							zfbMap.put("rsa_public", rsa_public);
							zfbMap.put("callbackUrl", callbackUrl);
						}
						isTure = true;
					}else{
						isTure = false;
					}
				} else
					isTure = false;
			} catch (Exception e) {
				// Any exception, including a decryption or JSON error, yields false, so
				// onPostExecute re-enables the Alipay button.
				isTure = false;
				e.printStackTrace();
			}

			return isTure;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (result) {
					// isOncl stays false here until the Alipay callback in zhiFuSuccessState
					// resets it.
					zhiFuSuccessState(zfbMap);
				} else {
					// 请求失败时允许再次点击支付宝支付
					isOncl = true;
					// msg is empty or null when the response was empty or failed to parse, so the
					// generic network message is shown instead.
					if(!TextUtils.isEmpty(msg)){
						PublicUtils.makeToast(PayCourseActivity.this, msg);
					}else{
						PublicUtils.makeToast(PayCourseActivity.this, getResources().getString(R.string.net_inAvailable));
					}
					
				}
			}
		}
	}

}
