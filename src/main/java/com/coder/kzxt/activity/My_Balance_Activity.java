/*
 * Shows the user's account balance and lets them top it up. On creation a background task loads
 * the balance. The confirm button creates a coin order for the typed amount, and on success a
 * bottom dialog offers Alipay payment, WeChat payment or cancelling that order. The order returned
 * by the creation task is kept in orderBean, which the payment and cancel tasks read, so they can
 * only run after an order has been created. A successful Alipay payment reloads the balance and,
 * when the screen was opened with "from" equal to "pay", closes it with result code 2.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.coder.kzxt.entity.CreateCoinOrderResult;
import com.coder.kzxt.entity.MyBalanceResult;
import com.coder.kzxt.entity.WxPayResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomDialog;
import com.coder.kzxt.views.RiseNumberTextView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 余额界面
 */
public class My_Balance_Activity extends Activity {
	private ImageView leftImage;
	private TextView title;
	private TextView rightText;
	private LinearLayout search_jiazai_layout;
	private RiseNumberTextView balance;
	private TextView confirm;
	private EditText edit;
	/**
	 * Set by CreateCoinOrderAsyncTask when the server answers code 1000. Its data id names the
	 * order in the WeChat, Alipay and cancel requests, so it must be set before the payment dialog
	 * can be used.
	 */
	private CreateCoinOrderResult orderBean;
	/**
	 * The payment-choice dialog. showDialog replaces it each time, and it is dismissed by a
	 * successful cancel, by the Alipay result, or when a new order replaces it.
	 */
	private CustomDialog dialog;
	String AppID = "YOUR_WX_APP_ID";
	/**
	 * Read from the launching intent's "from" extra. Only the value "pay" makes a successful
	 * Alipay payment finish this screen with result 2.
	 */
	private String from = "";
	/**
	 * Tap guard for the Alipay button. The first tap clears it, and only the Alipay result
	 * callback sets it back to true, so extra taps are ignored while a payment is open.
	 */
	private boolean isOncl = true;
	private PublicUtils pu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_balance);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		initView();
		new GetCoinAsyncTask().executeOnExecutor(Constants.exec);
		initOnclick();
	}

	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		search_jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		balance = (RiseNumberTextView) findViewById(R.id.balance);
		confirm = (TextView) findViewById(R.id.confirm);
		edit = (EditText) findViewById(R.id.edit);
		title.setText("账户余额");
		rightText.setText("充值记录");
		// getExtras() is called without a null check, so the launching intent must carry an extras
		// bundle.
		from = getIntent().getExtras().getString("from");
	}

	private void initOnclick() {
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				My_Balance_Activity.this.finish();
			}
		});
		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(My_Balance_Activity.this,
						BalanceChargeHistoryAct.class);
				// Request code 1 matches onActivityResult, which reloads the balance when the
				// history screen returns result 1.
				startActivityForResult(intent, 1);
			}
		});
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Only a single-character field is checked, so a lone "0" is cleared and the
				// amount cannot start with zero. For example, typing "0" empties the field, while
				// later edits such as "105" are left alone.
				if (s.toString().length() == 1) {
					if (text.equals("0")) {
						s.clear();
					}
				}
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed text is the amount that CreateCoinOrderAsyncTask sends to the server
				// and that the dialog displays.
				String moneyNumberString = edit.getText().toString().trim();
				if (TextUtils.isEmpty(moneyNumberString)) {
					Toast.makeText(My_Balance_Activity.this, "请输入充值金额",
							Toast.LENGTH_SHORT).show();
				} else {
					if (NetworkUtil
							.isNetworkAvailable(My_Balance_Activity.this)) {
						new CreateCoinOrderAsyncTask()
								.executeOnExecutor(Constants.exec);
					} else {
						Toast.makeText(My_Balance_Activity.this, "请检查网络环境",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	private void showDialog() {
		dialog = new CustomDialog(My_Balance_Activity.this,
				R.layout.dlg_recharge_view, R.style.DialogBlack, Gravity.BOTTOM);
		TextView money = (TextView) dialog.findViewById(R.id.money);
		TextView cancelRechargeOrder = (TextView) dialog
				.findViewById(R.id.cancelRechargeOrder);
		TextView zFBPay = (TextView) dialog.findViewById(R.id.ZFBPay);
		TextView wXPay = (TextView) dialog.findViewById(R.id.WXPay);
		// ".00" is appended to the raw text, so an entry of "50" shows as "¥50.00".
		money.setText("¥" + edit.getText().toString().trim() + ".00");

		// Outside touches are ignored, but the back key still cancels the dialog. The cancel
		// listener then cancels the order with a toast, the same as the cancel button.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				new CancelPayAsyncTask(true).executeOnExecutor(Constants.exec);
			}
		});
		dialog.show();

		cancelRechargeOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new CancelPayAsyncTask(true).executeOnExecutor(Constants.exec);
			}
		});
		zFBPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ignore repeated taps until the Alipay result comes back
				if (isOncl) {
					isOncl = false;
				} else {
					return;
				}
				// The WeChat button below has no such guard, so each tap starts a new request.
				new ZfbPayActionAsyncTask().executeOnExecutor(Constants.exec);
			}
		});
		wXPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new WxPayActionAsyncTask().executeOnExecutor(Constants.exec);
			}
		});
	}

	/**
	 * Passes the order and merchant fields collected by ZfbPayActionAsyncTask to the Alipay
	 * wrapper. Every status dismisses the dialog, clears the amount and re-enables the Alipay
	 * button. "9000" reloads the balance, "8000" only informs the user, and "4000", "6001" and
	 * "6002" cancel the order without the cancel-success toast. Any other status leaves the order
	 * as it is.
	 */
	public void zhiFuSuccessState(HashMap<String, String> zfbMap) {
		new ZhiFuAlipay(My_Balance_Activity.this, zfbMap,
				new ZhiFuAlipay.PayStatusCallBack() {
					@Override
					public void response(String resutStatus) {
						dialog.dismiss();
						edit.setText("");
						isOncl = true;
						if (TextUtils.equals(resutStatus, "9000")) {
							Toast.makeText(My_Balance_Activity.this,
									"订单支付成功", Toast.LENGTH_SHORT).show();
							new GetCoinAsyncTask()
									.executeOnExecutor(Constants.exec);
							if (TextUtils.equals(from, "pay")) {
								setResult(2);
								finish();
							}
						} else if (TextUtils.equals(resutStatus, "8000")) {
							Toast.makeText(My_Balance_Activity.this,
									"订单正在处理中...", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.equals(resutStatus, "4000")) {
							Toast.makeText(My_Balance_Activity.this,
									"订单支付失败", Toast.LENGTH_SHORT).show();
							new CancelPayAsyncTask(false)
									.executeOnExecutor(Constants.exec);
						} else if (TextUtils.equals(resutStatus, "6001")) {
							Toast.makeText(My_Balance_Activity.this,
									"用户中途取消订单", Toast.LENGTH_SHORT).show();
							new CancelPayAsyncTask(false)
									.executeOnExecutor(Constants.exec);
						} else if (TextUtils.equals(resutStatus, "6002")) {
							Toast.makeText(My_Balance_Activity.this,
									"网络连接出错", Toast.LENGTH_SHORT).show();
							new CancelPayAsyncTask(false)
									.executeOnExecutor(Constants.exec);
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on the first back press and ignores auto-repeat events. It returns false, so
		// the key is not reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1) {
			new GetCoinAsyncTask().executeOnExecutor(Constants.exec);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService resume and pause calls are paired in onResume and onPause so page time is
		// measured.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);

	}

	/**
	 * Loads the balance. publishProgress is called from the background thread so the loading
	 * layout is shown on the UI thread. On success it animates the balance and broadcasts the cash
	 * value, so other listeners can update their balance display.
	 */
	private class GetCoinAsyncTask extends AsyncTask<String, Integer, Boolean> {
		MyBalanceResult resultBean;

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			search_jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			String jsonStrDes = new CCM_File_down_up().GetCoin(
					"http://api.example/Mobile/Index/getCoinAction?",
					pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(),
					pu.getOauth_token_secret());
			BaseResult beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Code 1000 is the success code that every task in this activity checks.
			if (beanResult.getCode() == 1000) {
				flag = true;
				resultBean = (MyBalanceResult) PublicUtils.JsonToBean(
						beanResult.getAllMsg(), MyBalanceResult.class);
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view updates once the activity is finishing, because the task may complete
			// after the screen has closed.
			if (isFinishing()) {
				return;
			} else {
			search_jiazai_layout.setVisibility(View.GONE);
			if (result) {
				// The cash value arrives as text and is parsed with Float.valueOf, so it must be
				// numeric.
				balance.withNumber(Float.valueOf(resultBean.getData().getCash()));
				balance.start();
				Intent intent = new Intent();
				// Listeners receive the same cash string under the "myBalance" extra.
				intent.setAction("android.intent.action.CNCNC_MY_BALANCE");
				intent.putExtra("myBalance", resultBean.getData().getCash());
				sendBroadcast(intent);
			} else {
				if (resultBean != null) {
					PublicUtils.makeToast(My_Balance_Activity.this,
							resultBean.getMsg());
				} else {
					PublicUtils.makeToast(My_Balance_Activity.this,
							getResources().getString(R.string.net_inAvailable));
				}

			}
			}
		}
	}

	/**
	 * Creates a recharge order for the amount in the edit field and stores it in the shared
	 * orderBean. A success then opens a new payment dialog.
	 */
	private class CreateCoinOrderAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;

			String jsonStrDes = new CCM_File_down_up().CreateCoinOrderAction(
					"http://api.example/Mobile/Index/createCoinOrderAction?",
					pu.getImeiNum(), pu.getUid() + "",
					pu.getOauth_token(), pu.getOauth_token_secret(),
					edit.getText().toString().trim());
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() == 1000) {
				flag = true;
				orderBean = (CreateCoinOrderResult) PublicUtils.JsonToBean(
						beanResult.getAllMsg(), CreateCoinOrderResult.class);
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (isFinishing()) {
				return;
			} else {
			if (result) {
				// Any dialog still showing is dismissed first, so only one payment dialog is on
				// screen.
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				showDialog();
			} else {
				if (beanResult != null) {
					PublicUtils.makeToast(My_Balance_Activity.this,
							beanResult.getMsg());
				} else {
					PublicUtils.makeToast(My_Balance_Activity.this,
							getResources().getString(R.string.net_inAvailable));
				}

			}
			}
		}
	}

	/**
	 * Requests WeChat payment parameters for the current order and hands them to the WeChat SDK.
	 * No result is handled here, so this activity does not reload the balance after a WeChat
	 * payment.
	 */
	private class WxPayActionAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		WxPayResult resultBean;

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			search_jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			String jsonStrDes = new CCM_File_down_up().GetWxPayAction(
					"http://api.example/Mobile/Index/getWxPayAction?",
					pu.getImeiNum(), pu.getUid() + "",
					pu.getOauth_token(), pu.getOauth_token_secret(),
					orderBean.getData().getId());
			BaseResult beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() == 1000) {
				flag = true;
				resultBean = (WxPayResult) PublicUtils.JsonToBean(
						beanResult.getAllMsg(), WxPayResult.class);
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (isFinishing()) {
				return;
			} else {
			search_jiazai_layout.setVisibility(View.GONE);
			if (result) {
				PayReq req = resultBean.getData();
				// The static APP_ID is set before the request is sent, so WXPayEntryActivity sees
				// the same app id used to register.
				WXPayEntryActivity.APP_ID = AppID;
				IWXAPI api = WXAPIFactory.createWXAPI(My_Balance_Activity.this,
						AppID);
				req.appId = AppID;
				// The app is registered under the same id that is stamped on the request before
				// sendReq is called.
				api.registerApp(req.appId);
				api.sendReq(req);
			} else {
				if (resultBean != null) {
					PublicUtils.makeToast(My_Balance_Activity.this,
							resultBean.getMsg());
				} else {
					PublicUtils.makeToast(My_Balance_Activity.this,
							getResources().getString(R.string.net_inAvailable));
				}

			}
			}
		}
	}

	/**
	 * Fetches Alipay order and merchant data for the current order. The response is decoded with
	 * Decrypt_Utils, then read field by field into zfbMap, which onPostExecute passes to
	 * zhiFuSuccessState.
	 */
	private class ZfbPayActionAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private HashMap<String, String> zfbMap = new HashMap<String, String>();
		private String msg;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up().PostZfbPayAction(
						"http://api.example/Mobile/Index/getAlipayPayAction?",
						pu.getImeiNum(), pu.getUid()
								+ "", pu.getOauth_token(),
						pu.getOauth_token_secret(), orderBean.getData().getId());
				// An empty response skips parsing and leaves flag false.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String orderId = "";
							String orderSn = "";
							String orderTitle = "";
							String orderAmount = "";
							String jsonDec = jsonO.getString("data");
							JSONObject jsonData = new JSONObject(jsonDec);
							String jsonOrder = jsonData.getString("order");
							JSONObject orderData = new JSONObject(jsonOrder);
							if (!TextUtils.isEmpty(jsonOrder)) {
								orderId = orderData.getString("id");
								orderSn = orderData.getString("sn");
								orderTitle = orderData.getString("title");
								orderAmount = orderData.getString("amount");
							}
							String partner = jsonData.getString("partner");
							String seller_email = jsonData
									.getString("seller_email");
							String rsa_private = jsonData
									.getString("rsa_private");
							String rsa_public = jsonData.getString("rsa_public");
							String callbackUrl = jsonData
									.getString("callbackUrl");

							// These keys are the names under which zhiFuSuccessState passes each
							// value to ZhiFuAlipay.
							zfbMap.put("orderId", orderId);
							zfbMap.put("orderSn", orderSn);
							zfbMap.put("orderTitle", orderTitle);
							zfbMap.put("orderAmount", orderAmount);

							zfbMap.put("partner", partner);
							zfbMap.put("seller_email", seller_email);
							zfbMap.put("rsa_private", rsa_private);
							zfbMap.put("rsa_public", rsa_public);
							zfbMap.put("callbackUrl", callbackUrl);
						}
						flag = true;
					} else {
						flag = true;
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
			super.onPostExecute(result);
			if (isFinishing()) {
				return;
			} else {
			if (result) {
				zhiFuSuccessState(zfbMap);
			} else {
				PublicUtils.makeToast(My_Balance_Activity.this, msg);
			}
			}
		}
	}

	/**
	 * Cancels the current order on the server. isToast is true when the user cancels from the
	 * dialog and false when an Alipay failure triggers the cancel, so only user cancels show a
	 * success toast.
	 */
	private class CancelPayAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private boolean isToast = false;
		private String msg;

		private CancelPayAsyncTask(boolean isToast) {
			this.isToast = isToast;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				// Uses the same post helper as the Alipay request, but with the cancel endpoint
				// and the current orderBean id.
				String jsonStrDes = new CCM_File_down_up().PostZfbPayAction(
						"http://api.example/Mobile/Index/cancelCoinOrdersAction?",
						pu.getImeiNum(), pu.getUid()
								+ "", pu.getOauth_token(),
						pu.getOauth_token_secret(), orderBean.getData().getId());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success needs both code 1000 and a "data" key. A 1000 reply without data
					// still counts as failure.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							flag = true;
						}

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
			super.onPostExecute(result);
			if (isFinishing()) {
				return;
			} else {
			if (result) {
				// The dialog closes only on success, so after a failed cancel the user can still
				// pay or retry.
				dialog.dismiss();
				if (isToast) {
					PublicUtils
							.makeToast(My_Balance_Activity.this, "取消充值订单成功");
				}
			} else {
				PublicUtils.makeToast(My_Balance_Activity.this, msg);
			}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Nothing is released here. Running tasks are protected only by their isFinishing checks.
		super.onDestroy();

	}

}
