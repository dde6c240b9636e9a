/*
 * Shows the user's paged recharge order history in a pull-to-refresh list and lets a listed order
 * be paid through Alipay. onCreate wires the listeners and starts MyAsyncTask, which fetches the
 * page numbered by pageSize on Constants.exec and then, in onPostExecute on the UI thread,
 * switches between the loading, empty, failure and list views. A null adapter is the shared signal
 * for a first-page load: refresh and onActivityResult clear it, and a successful payment calls
 * refresh, while pull-up appends the next page. isBalanceRefresh and isRefresh decide which result
 * code the calling screen receives on exit.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.alipay.sdk.pay.ZhiFuAlipay;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.adapter.ChargeHistoryAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.ChargeBean;
import com.coder.kzxt.entity.ChargeListResult;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BalanceChargeHistoryAct extends Activity{
	/**
	 * Request and result codes share one value; onActivityResult reloads only when both match.
	 */
	public static final int RequestCode = 1004;	
	public static final int ResultCode = 1004;	

	private LinearLayout no_info_layout,search_jiazai_layout,load_fail_layout;
	private TextView no_info_text;
	private Button load_fail_button;
	private RelativeLayout network_set_layout;
	private ImageView back_title_button;
	private PullToRefreshListView pullListView;
	/**
	 * pageSize holds the 1-based page number sent to the server, not a row count; totalPageIndex
	 * is the page count from the last successful response.
	 */
	private int pageSize = 1,courseId,classId,totalPageIndex;
	private List<ChargeBean> chargeList;
	private ListView listView;
	private ChargeHistoryAdapter adapter;
	private String isCenter = "0";
	/**
	 * isBalanceRefresh is set after a successful payment so that leaving reports result 1;
	 * isRefresh is set when onActivityResult triggers a reload.
	 */
	private Boolean isRefresh = false,isBalanceRefresh = false;
	private TextView title;
	private PublicUtils pu;
	/**
	 * Only fetches made while this is true show the loading layout; the first successful load
	 * clears it.
	 */
	private Boolean isShowLoading = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pull_refresh_list);
		UILApplication.getInstance().addActivity(this);
		
		back_title_button = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		pullListView = (PullToRefreshListView)findViewById(R.id.pullListView);
		search_jiazai_layout = (LinearLayout)findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button)findViewById(R.id.load_fail_button);
		no_info_layout = (LinearLayout)findViewById(R.id.no_info_layout);
		no_info_text = (TextView)findViewById(R.id.no_info_text);
		
		listView = pullListView.getRefreshableView();
		listView.setDivider(null);//去掉分割线
		pu = new PublicUtils(this);
		courseId = getIntent().getIntExtra("courseId", 0);
		classId = getIntent().getIntExtra("classId", 0);
		isCenter = getIntent().getStringExtra("publicCourse");
		
		title.setText("充值记录");
		no_info_text.setText("暂无充值记录");
		
		initOnclick();
		startAsyncTask();
	}
	public void startAsyncTask(){
		new MyAsyncTask().executeOnExecutor(Constants.exec);
	}
	private void initOnclick() {
		//返回
		back_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow reports result 1 only after a payment succeeded here; otherwise
				// this handler sets no result.
				if(isBalanceRefresh){
					setResult(1);
				}
				finish();
			}
		});
		//重新加载
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNetFailGone();
				new MyAsyncTask().executeOnExecutor(Constants.exec);
			}
		});
		//手机连接网络
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// API_LEVEL_11 selects the general settings screen; otherwise the wireless
				// settings screen opens.
				if(Constants.API_LEVEL_11){
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				}else{
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		//刷新
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// When the last known page is already loaded, pull-up loading is switched off
				// instead of fetching. Example: totalPageIndex 3 with pageSize 2 fetches page 3;
				// the next pull-up, with pageSize 3, disables scroll loading.
				if(totalPageIndex == pageSize){
					pullListView.setScrollLoadEnabled(false);
				}else{
					pageSize++;
					new MyAsyncTask().executeOnExecutor(Constants.exec);
				}
			}
		});
	}
	
	public void refresh(){
		// Resetting to page 1 and nulling the adapter makes doInBackground replace chargeList and
		// onPostExecute rebuild the list from scratch.
		pageSize = 1;
		adapter = null;
		new MyAsyncTask().executeOnExecutor(Constants.exec);
		
	}
	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean>{
		/**
		 * Both are written on the background thread and read in onPostExecute; resultBean stays
		 * null when the response code is not 1000.
		 */
		BaseResult beanResult;
		ChargeListResult resultBean;
		@Override
		protected Boolean doInBackground(String... params) {
			
			// publishProgress hands the loading-layout change to onProgressUpdate on the UI
			// thread, because views cannot be touched from this thread.
			if(isShowLoading){
				publishProgress(1);
			}
			String jsonStrDes = new CCM_File_down_up().GetMyRechargeOrders("http://server.example/Mobile/Index/myRechargeOrdersAction?", 
					pu.getImeiNum(),pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret(), pageSize+"");
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Only code 1000 counts as success; any other code returns false, and onPostExecute
			// shows the failure layout with the server message.
			if(beanResult.getCode() == 1000){
				resultBean = (ChargeListResult)PublicUtils.JsonToBean(beanResult.getAllMsg(), ChargeListResult.class);
				// On a first-page load the list is replaced here; rows of later pages are merged
				// in onPostExecute instead.
				if(adapter == null){
					chargeList = resultBean.getData();
				}
				// A missing total page count is treated as one page, so pull-up stops after page
				// 1. Example: "4" gives totalPageIndex 4.
				if(TextUtils.isEmpty(resultBean.getTotalPage())){
					totalPageIndex = 1;
				}else{
					totalPageIndex = Integer.valueOf(resultBean.getTotalPage());
				}
				return true;
			}else{
				return false;
			}
			
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0] == 1){
				search_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view work if the activity is already closing when the response arrives.
			if(!isFinishing()){
			if(result){
				setNetFailGone();
				isShowLoading = false;
				// A null adapter marks a first-page load (set by refresh and onActivityResult);
				// only then is the empty view shown. Later pages are appended to chargeList
				// and the list is rebuilt at the current scroll position.
				if(adapter == null){
					if(chargeList == null || chargeList.size() == 0){
						no_info_layout.setVisibility(View.VISIBLE);
						pullListView.setVisibility(View.GONE);
					}else{
						no_info_layout.setVisibility(View.GONE);
						pullListView.setVisibility(View.VISIBLE);
						resfushAdapter(beanResult);
						listView.setAdapter(adapter);
					}
					pullListView.onPullDownRefreshComplete();
				}else{
					if(resultBean.getData() != null){
						// A new list is built from the old rows plus the new page and assigned
						// back, rather than adding to the list the current adapter holds.
						List<ChargeBean> allList = new ArrayList<ChargeBean>(chargeList);
						allList.addAll(resultBean.getData());
						chargeList = allList;
						// The first visible row is saved before the adapter is replaced and
						// restored afterwards, so appending a page keeps the user's place.
						int position = listView.getFirstVisiblePosition();
						resfushAdapter(beanResult);
						listView.setAdapter(adapter);
						listView.setSelection(position);
					}
					pullListView.onPullUpRefreshComplete();
				}
			}else{
				setNetFailVisible();
				PublicUtils.makeToast(BalanceChargeHistoryAct.this,  beanResult.getMsg());
			}
		}
	}


	}
	/**
	 * setNetFailGone and setNetFailVisible both hide the loading layout and show either the list
	 * or the failure layout, never both.
	 */
	private void setNetFailGone(){
		search_jiazai_layout.setVisibility(View.GONE);
		pullListView.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
	}
	private void setNetFailVisible(){
		search_jiazai_layout.setVisibility(View.GONE);
		pullListView.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
	}
	
	private void resfushAdapter(BaseResult beanResult){
		// The adapter receives the server time from the same response as the list, so it is
		// rebuilt on every page load.
		adapter = new ChargeHistoryAdapter(this, chargeList, beanResult.getServerTime() ,new ChargeHistoryAdapter.RechargeStatusCallBack() {
					@Override
					public void response(HashMap<String, String> resutStatus) {
						// The adapter's callback passes an order's payment parameters; ZhiFuAlipay
						// runs the payment and reports back a status string.
						new ZhiFuAlipay(BalanceChargeHistoryAct.this,resutStatus,new ZhiFuAlipay.PayStatusCallBack() {
							@Override
							public void response(String resutStatus) {
								// Only the status toasted as payment success marks the balance as
								// changed and reloads from page 1; the other listed statuses only
								// show a toast, and any unlisted status shows nothing.
								if (TextUtils.equals(resutStatus, "9000")) {
									Toast.makeText(BalanceChargeHistoryAct.this, "订单支付成功", Toast.LENGTH_SHORT).show();
									isBalanceRefresh = true;
									refresh();
								} else if (TextUtils.equals(resutStatus, "8000")) {
									Toast.makeText(BalanceChargeHistoryAct.this, "订单正在处理中...", Toast.LENGTH_SHORT).show();
								} else if (TextUtils.equals(resutStatus, "4000")) {
									Toast.makeText(BalanceChargeHistoryAct.this, "订单支付失败", Toast.LENGTH_SHORT).show();
								} else if (TextUtils.equals(resutStatus, "6001")) {
									Toast.makeText(BalanceChargeHistoryAct.this, "用户中途取消订单", Toast.LENGTH_SHORT).show();
								} else if (TextUtils.equals(resutStatus, "6002")) {
									Toast.makeText(BalanceChargeHistoryAct.this, "网络连接出错", Toast.LENGTH_SHORT).show();
								}
							}
						});
						
					}
					
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clearing the adapter empties the visible list and marks the next load as page 1; the
		// loading layout is shown directly because isShowLoading may already be false.
		if(BalanceChargeHistoryAct.RequestCode == requestCode && resultCode == BalanceChargeHistoryAct.ResultCode){
			adapter = null;
			pageSize = 1;
			isRefresh = true;
			listView.setAdapter(adapter);
			search_jiazai_layout.setVisibility(View.VISIBLE);
			new MyAsyncTask().executeOnExecutor(Constants.exec);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//监听返回键
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held Back key is handled here; repeats go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Results are set in order, so the later setResult(1000) replaces result 1 whenever a
			// reload was requested or a page is loaded; result 1 stays only when neither holds.
			if(isBalanceRefresh){
				setResult(1);
				}
			 if(isRefresh){
				setResult(1000);
			}else if(adapter != null){
				setResult(1000);
			}
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The stats SDK tracks page time by pairing this onResume call with the onPause call
		// below.
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
