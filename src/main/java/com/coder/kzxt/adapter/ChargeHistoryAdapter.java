/*
 * Binds each ChargeBean to a recharge-history row and lets the user pay or cancel orders whose
 * status is "created". getViewHolder fills the row from the bean and wires two buttons: cancel
 * asks for confirmation in a CustomDialog and then starts CancelPayAsyncTask, and pay starts
 * ZfbPayActionAsyncTask only when the network is available. Both tasks run on Constants.exec and
 * post the order id with the user's credentials from the shared PublicUtils. Each then decodes the
 * reply and parses it as JSON off the main thread. A successful pay reply goes to
 * RechargeStatusCallBack as a map, and a successful cancel shows a toast and refreshes the hosting
 * activity.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.BalanceChargeHistoryAct;
import com.coder.kzxt.entity.ChargeBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChargeHistoryAdapter extends HolderBaseAdapter<ChargeBean> {

	private Activity mContext;
	
	/**
	 * Reference time for the remaining-time text of unpaid orders; it is set only in the
	 * constructor, so the countdown shown does not move until a new adapter is built.
	 */
	private String nowTimeString; 
	
	/**
	 * Receives the payment fields after a successful pay request, called on the main thread from
	 * onPostExecute.
	 */
	private RechargeStatusCallBack payCallBack;
	
	/**
	 * Supplies device id, uid and OAuth token and secret for both requests, and is built once per
	 * adapter from the activity.
	 */
	private PublicUtils pu;

	/**
	 * @param mContext
	 * @param data
	 * @param nowTimeString system current time
	 * @param payCallBack
	 */
	public ChargeHistoryAdapter(Activity mContext, List<ChargeBean> data, String nowTimeString, RechargeStatusCallBack payCallBack) {
		this.mContext = mContext;
		this.data = data;
		this.nowTimeString = nowTimeString;
		this.payCallBack = payCallBack;
		pu = new PublicUtils(mContext);
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
		
		final ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_charge_history);
		
		TextView chargeNumber = (TextView) mViewHolder.findViewById(R.id.chargeNumber); // number
		TextView chargeStatus = (TextView) mViewHolder.findViewById(R.id.chargeStatus); // status: created or paid
		TextView chargeCreateTime = (TextView) mViewHolder.findViewById(R.id.chargeCreateTime); //create time
		TextView chargePayCloseTime1 = (TextView) mViewHolder.findViewById(R.id.chargePayCloseTime1); // pay time or close_time
		TextView chargePayCloseTime2 = (TextView) mViewHolder.findViewById(R.id.chargePayCloseTime2); 
		TextView chargePayMoney = (TextView) mViewHolder.findViewById(R.id.chargePayMoney);// pay money
		TextView cancle = (TextView) mViewHolder.findViewById(R.id.cancle); // cancle pay
		TextView pay = (TextView) mViewHolder.findViewById(R.id.pay); //pay
		LinearLayout bottomLy = (LinearLayout) mViewHolder.findViewById(R.id.bottomLy);
		
		// Views are reused across positions, so every view that depends on status is set in both
		// branches below; otherwise a recycled row could keep the previous order's labels or
		// button bar.
		final ChargeBean bean = data.get(position);
		
		chargeNumber.setText(bean.getSn());
		
		/*
		 * created 、 paid 
		 */
		if(bean.getStatus().equals("created")){
			chargeStatus.setText("等待付款");
			chargePayCloseTime1.setText("剩余时间:");
			// Remaining time is computed by DateUtil from the creation time against nowTimeString.
			chargePayCloseTime2.setText(DateUtil.getChargeTime(bean.getCreatedTime(),nowTimeString));
			bottomLy.setVisibility(View.VISIBLE);
		}else{
			chargeStatus.setText("支付完成");
			chargePayCloseTime1.setText("支付时间:");
			chargePayCloseTime2.setText(DateUtil.getDateStr(Long.parseLong(bean.getPaidTime())));
			// The pay and cancel bar is hidden for paid orders, so only unpaid rows can start the
			// tasks below.
			bottomLy.setVisibility(View.GONE);
		}
		
		chargeCreateTime.setText(DateUtil.getDateSecond(Long.parseLong(bean.getCreatedTime())));
		
		chargePayMoney.setText("¥ " + bean.getAmount());
		
		// The listener captures bean, so a click acts on the order bound to this view at its last
		// bind.
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final CustomDialog dialog = new CustomDialog(mContext);
				TextView sure = (TextView) dialog.findViewById(R.id.rightBtn);
				TextView leftBtn = (TextView) dialog.findViewById(R.id.leftBtn);
				TextView message = (TextView) dialog.findViewById(R.id.message);
				message.setText("您确定要取消该订单吗?");
				leftBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// The dialog closes before the request starts, and the outcome is reported only by
				// the toast in onPostExecute.
				sure.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						new CancelPayAsyncTask(bean.getId()).executeOnExecutor(Constants.exec);
					}
				});
				dialog.show();
				
			}
		});
		
		pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only pay checks the network here; cancel starts its task without this check.
				if(NetworkUtil.isNetworkAvailable(mContext)){
					new ZfbPayActionAsyncTask(bean.getId()).executeOnExecutor(Constants.exec);
				}else{
					Toast.makeText(mContext, "请检查网络是否可用", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		return mViewHolder;
	}
	
	/**
	 * callback when paycode response;
	 */
	public interface RechargeStatusCallBack {
		/**
		 * Receives the map built by ZfbPayActionAsyncTask with keys orderId, orderSn, orderTitle,
		 * orderAmount, partner, seller_email, rsa_private, rsa_public and callbackUrl.
		 */
		public void response(HashMap<String, String> payMap);
	}
	
	/**
	 * getzfbpaycode
	 */
	private class ZfbPayActionAsyncTask extends AsyncTask<String, Integer, Boolean>{

		/**
		 * Server message from the parsed reply, shown as a toast when the task reports failure.
		 */
		private String msg;

		/**
		 * Filled only when the reply code is "1000" and a data field exists, then handed to
		 * payCallBack as is.
		 */
		private HashMap<String, String> zfbMap = new HashMap<String, String>();

		private String id;

		public ZfbPayActionAsyncTask(String id) {
			this.id = id;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The result is true only when a non-empty reply decodes to JSON with code "1000"; an
			// empty reply, any other code or any exception from the request, decoding or a missing
			// key gives false.
			boolean flag = false;
			this.publishProgress(1);
			try {
				CCM_File_down_up cffu = new CCM_File_down_up();
				String jsonStrDes = cffu
						.PostZfbPayAction(
								"http://api.example/Mobile/Index/getAlipayPayAction?",
								pu.getImeiNum(), pu.getUid() + "",
								pu.getOauth_token(), pu.getOauth_token_secret(),id);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000")) {
						// flag still becomes true for code "1000" when data is absent, and the
						// callback then gets an empty map.
						if (jsonO.has("data")) {
							String orderId = "";
							String orderSn = "";
							String orderTitle = "";
							String orderAmount = "";
							String jsonDec = jsonO.getString("data");
							JSONObject jsonData = new JSONObject(jsonDec);
							String jsonOrder = jsonData.getString("order");
							JSONObject orderData = new JSONObject(jsonOrder);
							// Order fields stay empty strings when the order string is empty.
							if (!TextUtils.isEmpty(jsonOrder)) {
								orderId = orderData.getString("id");
								orderSn = orderData.getString("sn");
								orderTitle = orderData.getString("title");
								orderAmount = orderData.getString("amount");
							}
							// These keys are read with getString, so if any one is missing the
							// exception path reports the whole request as failed.
							String partner = jsonData.getString("partner");
							String seller_email = jsonData.getString("seller_email");
							String rsa_private = jsonData.getString("rsa_private");
							String rsa_public = jsonData.getString("rsa_public");
							String callbackUrl = jsonData.getString("callbackUrl");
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
					}else{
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
			// Runs on the main thread, so the callback and the toast can touch the UI directly.
			if(result){
				payCallBack.response(zfbMap);
			}else{
				PublicUtils.makeToast(mContext, msg);
			}
		}
		
	}

	/**
	 * Cancels one order by id on the server; unlike the pay task, success also requires a data
	 * field in the reply.
	 */
	private class CancelPayAsyncTask extends AsyncTask<String, Integer, Boolean>{

		private String msg;

		private String id;

		public CancelPayAsyncTask(String id) {
			this.id = id;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			this.publishProgress(1);
			try {
				CCM_File_down_up cffu = new CCM_File_down_up();
				String jsonStrDes = cffu
						.PostZfbPayAction(
								"http://api.example/Mobile/Index/cancelCoinOrdersAction?",
								pu.getImeiNum(), pu.getUid() + "",
								pu.getOauth_token(), pu.getOauth_token_secret(),id);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							flag = true;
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
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				// After the toast, mContext is cast to BalanceChargeHistoryAct to reload the list,
				// so this path needs the adapter to be built with that activity.
				PublicUtils.makeToast(mContext, "取消成功");
				((BalanceChargeHistoryAct)mContext).refresh();
			}else{
				PublicUtils.makeToast(mContext, msg);
			}
		}
		
	}
	
	
}
