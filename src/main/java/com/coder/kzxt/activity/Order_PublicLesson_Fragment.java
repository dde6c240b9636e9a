/*
 * Shows the user's public-course orders in a list and lets each unpaid one be paid or cancelled. A
 * list task posts to the server, decodes the reply, builds order beans and swaps them into
 * dataList, which the inner adapter reads row by row. The serverTime from the same reply drives
 * the countdown on unpaid rows. Loading starts from lazyLoad, from the retry button, or when the
 * payment screen returns result 2 for request 1. A cancel task removes one row by index once the
 * server accepts it, and all tasks switch the shared loading, failure, network and empty layouts.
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
import android.provider.Settings;
import android.text.TextUtils;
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

/**
 * 公开课程订单
 */
public class Order_PublicLesson_Fragment extends BaseFragment {

	/**
	 * Set true as soon as lazyLoad queues a list task, so later lazyLoad calls return without
	 * starting another.
	 */
	private boolean isPrepared;
	/**
	 * Set true only after a list load succeeds; lazyLoad then never loads again, though the retry
	 * button and onActivityResult still can.
	 */
	private boolean mHasLoadedOnce;
	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	private ListView myOrder_ListView;
	private MyOrder_Adapter adapter;
	private ArrayList<MyCourseOrderBean> dataList;
	private Dialog optionDialog;
	private PublicUtils pu;
	/**
	 * Server clock string from the last list reply, passed to DateUtil.getDistanceOrderTime for
	 * unpaid rows; it stays null until a reply carrying it is parsed.
	 */
	private String serverTime;
	/**
	 * Root view, inflated once and reused across onCreateView calls so the list and its state
	 * survive view recreation.
	 */
	private View v;
	
	private LinearLayout no_info_layout;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UILApplication.getInstance().addActivity(getActivity());

		pu = new PublicUtils(getActivity());
		dataList = new ArrayList<MyCourseOrderBean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// lazyLoad may queue a task before initView runs; this works because the task's progress
		// and result callbacks are posted to the main thread and run only after this method
		// returns.
		if (v == null) {
			v = inflater.inflate(R.layout.activity_myorder, container, false);
			lazyLoad();
			initView();			
		}

		// Runs on every call; setOnClickListener replaces the previous listener, so no duplicates
		// build up.
		initListener();
		
		// A reused v may still sit in the old container, and adding a view that has a parent
		// throws, so it is detached first.
		ViewGroup p = (ViewGroup) v.getParent();  
		if (p != null) {  
			p.removeView(v);  
		} 
		
		return v;
	}

	private void initView() {
		jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
		network_set_layout = (RelativeLayout) v
				.findViewById(R.id.network_set_layout);

		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);

		myOrder_ListView = (ListView) v.findViewById(R.id.myOrder_ListView);

		adapter = new MyOrder_Adapter();
		myOrder_ListView.setAdapter(adapter);
	}

	private void initListener() {
		// 网络连接设置按钮
		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 网络连接设置
				if (Constants.API_LEVEL_11) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
				} else {
					Intent intent = new Intent(
							Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
				}
			}
		});
		// 重新加载按钮
		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Failure views are hidden before retrying; the new task's first progress update
				// then shows the loading layout.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11) {
					new MyOrder_AsyncTask().executeOnExecutor(Constants.exec);
				} else {
					new MyOrder_AsyncTask().execute();
				}

			}
		});

	}

	/**
	 * 懒加载
	 */
	@Override
	protected void lazyLoad() {
		// 尚未开始加载、当前可见且未成功加载过时才加载
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			// Returns when a load was already started, the fragment is hidden according to the
			// inherited isVisible flag, or a load has already succeeded.
			return;
		}

		if (Constants.API_LEVEL_11) {
			new MyOrder_AsyncTask().executeOnExecutor(Constants.exec);
		} else {
			new MyOrder_AsyncTask().execute();
		}

		// A failed load leaves isPrepared true and mHasLoadedOnce false, so after a failure only
		// the retry button reloads.
		isPrepared = true;
	}

	@Override
	public void onDestroy() {
		if (optionDialog != null && optionDialog.isShowing()) {
			optionDialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 1 is the payment screen opened from a row; result code 2 from it triggers a full
		// reload of the list.
		if (requestCode == 1 && resultCode == 2) {
			new MyOrder_AsyncTask().executeOnExecutor(Constants.exec);
		}
	}

	@Override
	public void onPause() {
		// Reports page pause and resume to the Baidu statistics SDK.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	/*****************************************************************
	 * 我的订单Adapter
	 * 
	 ******************************************************************/

	private class MyOrder_Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the dataList field on each call, so the list swapped in by MyOrder_AsyncTask
			// takes effect on the next notifyDataSetChanged.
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

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_mycourseorder, null);
			}

			TextView courseTitle = (TextView) convertView
					.findViewById(R.id.courseTitle);
			TextView courseOrderNum = (TextView) convertView
					.findViewById(R.id.courseOrderNum);
			TextView courseOrderState = (TextView) convertView
					.findViewById(R.id.courseOrderState);
			TextView courseOrderCreatTime = (TextView) convertView
					.findViewById(R.id.courseOrderCreatTime);
			TextView courseOrderBalanceTime = (TextView) convertView
					.findViewById(R.id.courseOrderBalanceTime);
			// Names cross over: myOrderBalance_lay1 is looked up by R.id.myOrderBalance_lay, and
			// myOrderBalance_lay by R.id.courseBalanceWay_lay.
			RelativeLayout myOrderBalance_lay = (RelativeLayout) convertView
					.findViewById(R.id.courseBalanceWay_lay);
			TextView courseBalanceWay = (TextView) convertView
					.findViewById(R.id.courseBalanceWay);
			TextView courseBalanceAmount = (TextView) convertView
					.findViewById(R.id.courseBalanceAmount);
			RelativeLayout myOrderBalance_lay1 = (RelativeLayout) convertView
					.findViewById(R.id.myOrderBalance_lay);
			TextView cancelOrder = (TextView) convertView
					.findViewById(R.id.cancelOrder);
			TextView payOrder = (TextView) convertView
					.findViewById(R.id.payOrder);

			final MyCourseOrderBean orderBean = dataList.get(position);

			courseTitle.setText("课程名称：\t" + orderBean.getTitle());
			courseOrderNum.setText("订单编号：\t" + orderBean.getSn());

			// Any status other than "paid" after trimming, unknown values included, is shown as
			// waiting for payment; getStatus must not return null or trim throws.
			if (TextUtils.equals(orderBean.getStatus().trim(), "paid")) {// 已支付
				myOrderBalance_lay1.setVisibility(View.GONE);
				myOrderBalance_lay.setVisibility(View.VISIBLE);
				courseOrderState.setText("订单状态：\t支付完成");

				Drawable drawable;
				
				// Only "alipay" and "wxpay" pick their own icons; every other payment value, empty
				// included, is shown as balance payment.
				if (TextUtils.equals(orderBean.getPayment().trim(), "alipay")) {
					drawable = getResources().getDrawable(R.drawable.order_zhifubao);
					courseBalanceWay.setText(" 支付宝支付");
					
				} else if(TextUtils.equals(orderBean.getPayment().trim(),"wxpay")){
					drawable = getResources().getDrawable(R.drawable.order_weixin);
					courseBalanceWay.setText(" 微信支付");
				}else{
					drawable = getResources().getDrawable(R.drawable.order_yingbi);
					courseBalanceWay.setText(" 余额支付");
				}
				
				// setCompoundDrawables draws nothing without bounds, so the drawable is sized to
				// its minimum width and height.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				courseBalanceWay.setCompoundDrawables(drawable, null, null, null);

				// paidTime must be a numeric string; Long.valueOf throws NumberFormatException
				// otherwise, which escapes getView.
				courseOrderBalanceTime.setText("订单支付时间：\t"
						+ DateUtil.getDateSecond(Long.valueOf(orderBean
								.getPaidTime())));

			} else {// 待付款
				// Unpaid rows swap which layout is visible and show the time left until the order
				// closes instead of a paid time.
				myOrderBalance_lay1.setVisibility(View.VISIBLE);
				myOrderBalance_lay.setVisibility(View.GONE);
				courseOrderState.setText("订单状态：\t等待付款");
				courseOrderBalanceTime
						.setText("订单关闭剩余时间：\t"
								+ DateUtil.getDistanceOrderTime(48,
										orderBean.getCreatedTime(), serverTime));
			}

			courseOrderCreatTime.setText("订单生成时间：\t"
					+ DateUtil.getDateSecond(Long.valueOf(orderBean
							.getCreatedTime())));
			courseBalanceAmount
					.setText("应付金额：\t¥ " + orderBean.getAmount());

			// Listeners are set on every bind and replace those from the row's previous position,
			// so the captured position and orderBean match the row on screen.
			cancelOrder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 提示框
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle("提示");
					builder.setMessage("您确定要取消订单么？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The task gets the row's index and later both reads the order
									// id and removes the row at that same index.
									new CancelCourseAsyncTask(position)
											.execute();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			});

			payOrder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							PayCourseActivity.class);
					// The order id and publicCourse "1" go to the payment screen; request code 1
					// routes its result back to onActivityResult.
					intent.putExtra("id", orderBean.getId());
					intent.putExtra("publicCourse", "1");
				    startActivityForResult(intent, 1);
				}
			});

			return convertView;
		}
	}

	// 取消订单
	private class CancelCourseAsyncTask extends AsyncTask<Integer, Integer, Boolean> {

		private int position;
		private String msg;

		private CancelCourseAsyncTask(int position) {
			this.position = position;
		}

		/**
		 * Returns true only when the decoded reply has code "1000" and a "data" key. msg keeps the
		 * server's message for the failure toast, and an empty reply or any exception yields
		 * false.
		 */
		protected Boolean doInBackground(Integer... params) {
			boolean flag = false;
			// Progress value 1 makes onProgressUpdate show the loading layout on the main thread.
			this.publishProgress(1);

			try {
				CCM_File_down_up api = new CCM_File_down_up();
				String jsonStrDes = api.PostMyCourseCancel(
						"https://api.example/Mobile/Index/cancelAction?",
						pu.getImeiNum(), pu.getUid() + "",
						pu.getOauth_token(), pu.getOauth_token_secret(),
						dataList.get(position).getId(), "1");

				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode(
							"YOUR_KEY", jsonStrDes)
							.toString();
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");

					if (code.equals("1000") && jsonO.has("data")) {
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

			switch (values[0]) {
			case 1:
				jiazai_layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// getActivity returns null once the fragment is detached, so all UI work is skipped
			// then.
			if (getActivity() != null) {
				jiazai_layout.setVisibility(View.GONE);

				if (result) {
					PublicUtils.makeToast(getActivity(), "取消课程订单成功");
					// When the last row is removed, the empty layout replaces the list instead of
					// notifying the adapter.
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

					// Falls back to the generic network message when the server gave no msg, for
					// example after an exception before parsing.
					if (!TextUtils.isEmpty(msg)) {
						PublicUtils.makeToast(getActivity(), msg);
					} else {
						PublicUtils.makeToast(getActivity(),
								getResources().getString(R.string.net_inAvailable));
					}
				}
			}
		}
	}

	// 获取订单列表
	private class MyOrder_AsyncTask extends AsyncTask<String, Integer, Boolean> {

		private String msg;
		/**
		 * Each task fills its own list and hands it over in onPostExecute, so the adapter never
		 * reads a list while it is being filled.
		 */
		private ArrayList<MyCourseOrderBean> dataBeans = new ArrayList<MyCourseOrderBean>();

		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			this.publishProgress(1);

			try {
				CCM_File_down_up api = new CCM_File_down_up();
				String jsonStrDes = api.PostMyCourse(
						"https://api.example/Mobile/Index/getCourseOrderListAction?",
						pu.getImeiNum(), pu
						.getUid() + "", pu.getOauth_token(), pu
						.getOauth_token_secret(), "1");

				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode(
							"YOUR_KEY", jsonStrDes)
							.toString();
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// serverTime is required: a reply without it makes getString throw and the
					// load report failure.
					serverTime = jsonO.getString("serverTime");

					if (code.equals("1000") && jsonO.has("data")) {
						// 订单列表
						String jsonDec = jsonO.getString("data");
						JSONObject jsonData = new JSONObject(jsonDec);

						// flag becomes true whenever data is present, even when "order" is empty;
						// that yields an empty list and the no-info layout.
						if (!TextUtils.isEmpty(jsonDec)) {
							String jsonOrder = jsonData.getString("order");

							if (!TextUtils.isEmpty(jsonOrder)) {

								JSONArray array = new JSONArray(jsonOrder);
								// Every field is read with getString, so one order missing any key
								// throws and the whole load reports failure.
								for (int i = 0; i < array.length(); i++) {
									MyCourseOrderBean bean = new MyCourseOrderBean();
									JSONObject object = array.getJSONObject(i);
									String id = object.getString("id");
									String title = object.getString("title");
									String sn = object.getString("sn");
									String status = object.getString("status");
									String createdTime = object
											.getString("createdTime");
									String paidTime = object
											.getString("paidTime");
									String amount = object.getString("amount");
									String payment = object.getString("payment");

									bean.setId(id);
									bean.setTitle(title);
									bean.setSn(sn);
									bean.setStatus(status);
									bean.setCreatedTime(createdTime);
									bean.setPaidTime(paidTime);
									bean.setAmount(amount);
									bean.setPayment(payment);
									dataBeans.add(bean);
								}
							}
							flag = true;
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

			switch (values[0]) {
			case 1:
				jiazai_layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (getActivity() != null) {

				// dataList is replaced before the result is checked, so after a failure it holds
				// whatever was parsed while the list view is hidden.
				dataList = dataBeans;

				jiazai_layout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();

				// 成功时
				if (result) {
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);

					if (dataList.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						myOrder_ListView.setVisibility(View.GONE);
					} else {
						no_info_layout.setVisibility(View.GONE);
						myOrder_ListView.setVisibility(View.VISIBLE);
					}
					// Marks success so that lazyLoad never starts another load.
					mHasLoadedOnce = true;

					// 失败时
				} else {
					myOrder_ListView.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);

					// Shows the server's msg when one was parsed, otherwise the generic
					// network-unavailable string.
					if (TextUtils.isEmpty(msg)) {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}

}
