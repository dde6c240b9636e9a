/*
 * Shows the signed-in user's private-lesson course orders in a list, loaded from the server on the
 * first visible load, on a retry tap, and after a successful payment. MyOrder_AsyncTask posts the
 * user's credentials, decodes and parses the reply into MyCourseOrderBean objects, records the
 * server time, and swaps the result into dataList, which MyOrder_Adapter reads on every call. Each
 * unpaid row offers cancel and pay buttons: cancel runs CancelCourseAsyncTask, which drops the row
 * locally on success, and pay opens PayCourseActivity with request code 1. The tasks' progress and
 * result callbacks switch between the loading, failure, empty and list views.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.MyCourseOrderBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Order_PrivateLesson_Fragment extends BaseFragment {


	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;
	private LinearLayout no_info_layout;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	private ListView myOrder_ListView;
	
	/**
	 * Rows shown by the adapter. A finished list load replaces this list outright, and a
	 * successful cancel removes one entry from it in place.
	 */
	private ArrayList<MyCourseOrderBean> dataList;
	private Dialog optionDialog;
	private MyOrder_Adapter adapter;
	private PublicUtils pu;
	
	/**
	 * Taken from the "serverTime" field of each parsed list response, before the result code is
	 * checked. getView uses it as the reference time for the remaining-time text of unpaid orders.
	 * It stays null until a response is parsed.
	 */
	private String serverTime;
	/**
	 * Root view, inflated once and then reused on later onCreateView calls, so the bound views and
	 * the adapter survive when the fragment's view is rebuilt.
	 */
	private View v;
	
	/**
	 * Set as soon as lazyLoad starts a load, so lazyLoad starts at most one load. mHasLoadedOnce
	 * is set only after a successful load.
	 */
	private	boolean isPrepared;
    private	boolean mHasLoadedOnce;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UILApplication.getInstance().addActivity(getActivity());
		pu = new PublicUtils(getActivity());
		// Created here so the adapter has an empty list to read before any load finishes.
		dataList=new ArrayList<MyCourseOrderBean>();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and view lookup happen only the first time. lazyLoad runs before initView, but
		// the task's progress and result callbacks are posted to the main thread after this method
		// returns, so the views are bound by then.
		if (null == v) {  
			v = inflater.inflate(R.layout.activity_myorder, container, false); 
			lazyLoad();
			initView();
        }  
		// Runs on every call and rebinds the same two listeners to the reused views.
		initListener();
		// A view can have only one parent. The cached root is detached from its previous
		// container, otherwise the new container would throw when it adds it.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) parent.removeView(v);
		return v;
	}
	
	private void initView(){
		
		jiazai_layout=(LinearLayout)v.findViewById(R.id.jiazai_layout);
		
		load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
		network_set_layout=(RelativeLayout)v.findViewById(R.id.network_set_layout);
		load_fail_button=(Button)v.findViewById(R.id.load_fail_button);
		
		myOrder_ListView = (ListView) v.findViewById(R.id.myOrder_ListView);
		adapter=new MyOrder_Adapter();
		myOrder_ListView.setAdapter(adapter);
		
	}
	
	private void initListener(){
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				}else {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		// 重新加载
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task shows the loading layout through its progress update, and it shows
				// these failure views again if the reload fails.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11) {
					new MyOrder_AsyncTask().executeOnExecutor(Constants.exec, new String[0]);
				} else {
					new MyOrder_AsyncTask().execute(new String[0]);
				}
			}
		});
	}
	
	@Override
	protected void lazyLoad() {
		// Returns early if a load has already started, if the fragment is not visible (isVisible
		// comes from BaseFragment), or if data has already loaded once.
		if (isPrepared|| !isVisible|| mHasLoadedOnce) {
			return;
		}
		if (Constants.API_LEVEL_11) {
			new MyOrder_AsyncTask().executeOnExecutor(Constants.exec, new String[0]);
		} else {
			new MyOrder_AsyncTask().execute(new String[0]);
		}
		isPrepared=true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1 matches the pay button's startActivityForResult. Any other result code
		// leaves the list as it is.
		if (requestCode==1&&resultCode==2) {
			// 支付完后从新刷新订单信息
			new MyOrder_AsyncTask().executeOnExecutor(Constants.exec, new String[0]);
		}

	}
	@Override
	public void onDestroy() {
	    if(optionDialog != null && optionDialog.isShowing()){
	    	optionDialog.dismiss();
	    }
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// Paired with StatService.onResume in onResume, so the statistics library can time this
		// page.
		StatService.onPause(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	
	/**
	 * Reads the dataList field on each call and keeps no copy of its own, so when
	 * MyOrder_AsyncTask reassigns dataList, the next notifyDataSetChanged picks up the new list.
	 */
	private class MyOrder_Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled. Every text and both layout visibilities are set again below,
			// because a reused row still shows the previous order's state.
			if (convertView==null) {
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.item_mycourseorder, null);
			}
			TextView courseTitle=(TextView)convertView.findViewById(R.id.courseTitle);// 课程名称
			TextView courseOrderNum=(TextView)convertView.findViewById(R.id.courseOrderNum);// 订单编号
			TextView courseOrderState=(TextView)convertView.findViewById(R.id.courseOrderState);// 订单状态
			TextView courseOrderCreatTime=(TextView)convertView.findViewById(R.id.courseOrderCreatTime);// 订单生成时间
			
			TextView courseOrderBalanceTime=(TextView)convertView.findViewById(R.id.courseOrderBalanceTime);// 订单支付时间或关闭剩余时间
			RelativeLayout courseBalanceWay_lay=(RelativeLayout)convertView.findViewById(R.id.courseBalanceWay_lay);// 支付方式布局
			TextView courseBalanceWay=(TextView)convertView.findViewById(R.id.courseBalanceWay);// 支付方式
			TextView courseBalanceAmount=(TextView)convertView.findViewById(R.id.courseBalanceAmount);// 订单金额
			
			RelativeLayout myOrderBalance_lay=(RelativeLayout)convertView.findViewById(R.id.myOrderBalance_lay);// 待付款布局
			TextView cancelOrder=(TextView)convertView.findViewById(R.id.cancelOrder);// 取消订单
			TextView payOrder=(TextView)convertView.findViewById(R.id.payOrder);// 支付订单
			// Final so the click listeners below capture this row's order and position.
			final MyCourseOrderBean  orderBean=dataList.get(position);
			
			courseTitle.setText("课程名称：\t"+orderBean.getTitle());
			courseOrderNum.setText("订单编号：\t"+orderBean.getSn());
			
			// 支付状态订单  status (paid=支付完成，其余为待支付)
			if (TextUtils.equals(orderBean.getStatus().trim(), "paid")) {
				// An order counts as paid only when its trimmed status equals "paid". Every other
				// status gets the pending layout with cancel and pay buttons.
				myOrderBalance_lay.setVisibility(View.GONE);
				courseBalanceWay_lay.setVisibility(View.VISIBLE);
				courseOrderState.setText("订单状态：\t支付完成");

				Drawable drawable;
				// The payment codes "alipay" and "wxpay" each select their own icon and label. Any
				// other code, including an empty one, falls through to the balance-payment icon.
				if (TextUtils.equals(orderBean.getPayment().trim(), "alipay")) {
					drawable = getResources().getDrawable(R.drawable.order_zhifubao);
					courseBalanceWay.setText(" 支付宝支付");
				} else if (TextUtils.equals(orderBean.getPayment().trim(), "wxpay")) {
					drawable = getResources().getDrawable(R.drawable.order_weixin);
					courseBalanceWay.setText(" 微信支付");
				} else {
					drawable = getResources().getDrawable(R.drawable.order_yingbi);
					courseBalanceWay.setText(" 余额支付");
				}
				// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds
				// are set from its minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				courseBalanceWay.setCompoundDrawables(drawable, null, null, null);
				// paidTime must be a numeric string, because Long.valueOf throws on anything else.
				// The same applies to createdTime below.
				courseOrderBalanceTime.setText("订单支付时间：\t" + DateUtil.getDateSecond(Long.valueOf(orderBean.getPaidTime())));
			} else {
				myOrderBalance_lay.setVisibility(View.VISIBLE);
				courseBalanceWay_lay.setVisibility(View.GONE);
				courseOrderState.setText("订单状态：\t等待付款");
				// Uses the server's clock from the last list response as the reference, not the
				// device clock.
				courseOrderBalanceTime.setText("订单关闭剩余时间：\t"+DateUtil.getDistanceOrderTime(48, orderBean.getCreatedTime(), serverTime));
			}
			
			courseOrderCreatTime.setText("订单生成时间：\t" + DateUtil.getDateSecond(Long.valueOf(orderBean.getCreatedTime())));
			
			
			courseBalanceAmount.setText("应付金额：\t¥ "+orderBean.getAmount());
			
			cancelOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
					builder.setTitle("提示");
					builder.setMessage("您确定要取消订单么？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The task receives the row position rather than the order. It reads
							// the order id from dataList at that index in the background.
							new CancelCourseAsyncTask(position).execute();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});
			
			payOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),PayCourseActivity.class);
					// The order id and "publicCourse" value go to the payment screen. Request code
					// 1 is what onActivityResult checks before reloading.
					intent.putExtra("id", orderBean.getId());
					intent.putExtra("publicCourse", "0");
					startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}
		
	}
	
	
	private class CancelCourseAsyncTask extends AsyncTask<Integer, Integer, Boolean>{
		private String msg;
		private int position;
		private CancelCourseAsyncTask(int position) {
			this.position=position;
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean flag=false;
			// Value 1 is the only progress signal. onProgressUpdate shows the loading layout on
			// the main thread.
			publishProgress(new Integer[]{1});
			try {
				String jsonStrDes=new CCM_File_down_up().PostMyCourseCancel("http://server.example/Mobile/Index/cancelAction?", 
						pu.getImeiNum(), pu.getUid()+"", pu.getOauth_token(), pu.getOauth_token_secret(), dataList.get(position).getId(), "0");
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg=jsonO.getString("msg");
					// Success needs code "1000" and a "data" key. Otherwise flag stays false and
					// msg, if it was parsed, is shown as a toast. A missing "code" or "msg" key
					// throws JSONException, which the catch turns into failure.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							flag=true;
						}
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
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A null activity means the fragment is detached, so the method returns without
			// touching views or the list.
			if (null == getActivity()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				PublicUtils.makeToast(getActivity(), "取消课程订单成功");
				// Removes the row locally instead of reloading. For example, with three orders,
				// cancelling position 1 leaves two and notifies the adapter. When the count drops
				// to zero, the empty layout replaces the list.
				dataList.remove(position);
				if (dataList.size() == 0) {
					no_info_layout.setVisibility(View.VISIBLE);
					myOrder_ListView.setVisibility(View.GONE);
				} else {
					no_info_layout.setVisibility(View.GONE);
					myOrder_ListView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				
			} else {
				if (!TextUtils.isEmpty(msg)) {
					PublicUtils.makeToast(getActivity(), msg);
				} else {
					PublicUtils.makeToast(getActivity(), getResources().getString(R.string.net_inAvailable));
				}
			}

			
		}
		
	}
	
	private class MyOrder_AsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * A fresh list per task, filled in the background. onPostExecute hands it to dataList on
		 * failure as well, so after an error it holds only the orders parsed before the error,
		 * possibly none.
		 */
		private ArrayList<MyCourseOrderBean> dataBeans=new ArrayList<MyCourseOrderBean>();
		private String msg;
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(new Integer[]{1});
			try {
				String jsonStrDes = new CCM_File_down_up().PostMyCourse("http://server.example/Mobile/Index/getCourseOrderListAction?", 
						 pu.getImeiNum(), pu.getUid()+"", pu.getOauth_token(), pu.getOauth_token_secret(), "0");
				
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					serverTime=jsonO.getString("serverTime");
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONObject jsonData = new JSONObject(jsonDec);
							// "data" is read as a string and parsed as an object, and its "order"
							// value is parsed again as an array.
							if (!TextUtils.isEmpty(jsonDec)) {
								
								String jsonOrder=jsonData.getString("order");
								if (!TextUtils.isEmpty(jsonOrder)) {
									JSONArray array = new JSONArray(jsonOrder); 
									// Every field is read with getString, so one missing key
									// throws. The catch then sets flag to false, and orders parsed
									// before that point stay in dataBeans.
									for (int i = 0; i < array.length(); i++) {
										MyCourseOrderBean orderBean=new MyCourseOrderBean();
										JSONObject object=array.getJSONObject(i);
										String orderId=object.getString("id");
										String orderTitle=object.getString("title");
										String orderSn=object.getString("sn");
										String orderStatus=object.getString("status");
										String orderCreatedTime=object.getString("createdTime");
										String orderPaidTime=object.getString("paidTime");
										String orderAmount=object.getString("amount");
										String orderPayment=object.getString("payment");
										orderBean.setId(orderId);
										orderBean.setTitle(orderTitle);
										orderBean.setSn(orderSn);
										orderBean.setStatus(orderStatus);
										orderBean.setCreatedTime(orderCreatedTime);
										orderBean.setPaidTime(orderPaidTime);
										orderBean.setAmount(orderAmount);
										orderBean.setPayment(orderPayment);
										dataBeans.add(orderBean);
									}
								}
								// Set even when "order" is empty, which gives a successful result
								// with an empty list.
								flag = true;
							} 
						} 
					}
				} else {
					flag = false;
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
			if (values[0]==1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (null == getActivity()) {
				return;
			}
			// dataList is swapped before notifyDataSetChanged so the adapter reads the new list.
			// This happens on both success and failure.
			dataList = dataBeans;
			jiazai_layout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			if (result) {
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);

				Log.i("type", "-----私有课数据---" + dataList.size()+",--"+result);

				if (dataList.size() == 0) {
					no_info_layout.setVisibility(View.VISIBLE);
					myOrder_ListView.setVisibility(View.GONE);
				} else {
					no_info_layout.setVisibility(View.GONE);
					myOrder_ListView.setVisibility(View.VISIBLE);
				}
				// Set only on success. Together with isPrepared it keeps lazyLoad from loading
				// again.
				mHasLoadedOnce = true;
			} else {
				// On failure the list is hidden and both failure layouts are shown. The retry
				// button in load_fail_layout starts a new load.
				myOrder_ListView.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.VISIBLE);
				load_fail_layout.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(msg)) {
					Toast.makeText(getActivity(), getResources()
							.getString(R.string.net_inAvailable),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
	
	
	
	

}
