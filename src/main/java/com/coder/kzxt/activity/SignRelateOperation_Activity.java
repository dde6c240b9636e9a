/*
 * Shows paged operation records for one sign-in, identified by the courseId, classId, number and
 * publicCourse intent extras, with missing extras becoming "". Each SignRelateOperation_Task
 * requests one page, decodes the response with Decrypt_Utils, and parses it into maps keyed "log"
 * and "signDate". It also stores the response's totalPage in totalpage. A pull-down or first load
 * resets page to 1 and replaces signRecordData, while scrolling to the bottom increments page and
 * appends. SignRelateOperationAdapter reads signRecordData directly, so onPostExecute calls
 * notifyDataSetChanged after each replacement or append.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 相关操作记录
 */
public class SignRelateOperation_Activity extends Activity {
	private String courseId;
	private String classId;
	private String number;
	private String publicCourse;
	/**
	 * Sent to the server as userType; it becomes "teacher" only when pu.getUserType() is 2.
	 */
	private String userType="student";
	private PullToRefreshListView pullListView;// 可拉动刷新
	private ImageView leftImage;
	private SignRelateOperationAdapter signdapter;
	private ListView listView;
	/**
	 * Backing list for the adapter; a replacing load swaps the whole reference, and a load-more
	 * appends to it.
	 */
	private ArrayList<Map<String, String>> signRecordData = new ArrayList<Map<String, String>>();
	private LinearLayout no_info_layout;// 没有信息
	private ImageView no_info_img;
	private TextView no_info_text;

	private LinearLayout jiazai_layout;// 加载数据
	private RelativeLayout network_set_layout;
	private LinearLayout load_fail_layout;// 网络错误
	private Button load_fail_button;
	
	private PublicUtils pu;// cookies
	/**
	 * One-based page sent as the page parameter; it is incremented before a load-more request and
	 * decremented again if that request fails.
	 */
	private int page = 1;// 当前加载的页数
	/**
	 * Taken from totalPage in the latest response and compared with page to decide whether more
	 * pages remain.
	 */
	private int totalpage;// 总页数

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signrelateoperation);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		// 获取传过来的参数
		courseId = getIntent().getStringExtra("courseId") != null ? getIntent()
				.getStringExtra("courseId") : "";

		classId = getIntent().getStringExtra("classId") != null ? getIntent()
				.getStringExtra("classId") : "";
		number = getIntent().getStringExtra("number") != null ? getIntent()
				.getStringExtra("number") : "";

		// 用户类型 2 表示教师
		if (pu.getUserType() != 0 && pu.getUserType() == 2) {
			userType = "teacher";
		}
		publicCourse = getIntent().getStringExtra("publicCourse") != null ? getIntent()
				.getStringExtra("publicCourse") : "";


		initView();

		initListener();
		// 网络请求
		new SignRelateOperation_Task(false).execute(page + "");
		signdapter = new SignRelateOperationAdapter();
		listView.setAdapter(signdapter);

	}

	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		((TextView) findViewById(R.id.title)).setText("操作详情");
		// 显示无数据的控件
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		no_info_img = (ImageView) findViewById(R.id.no_info_img);
		no_info_img.setImageResource(R.drawable.no_info_record);
		no_info_text = (TextView) findViewById(R.id.no_info_text);
		no_info_text.setText("没有操作数据");

		// 数据错误
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);

		pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		// Loading more is triggered by scrolling to the bottom rather than by a pull-up gesture,
		// and that path reaches onPullUpToRefresh.
		pullListView.setScrollLoadEnabled(true);// 设置滑动到底自动加载
		pullListView.setPullLoadEnabled(false);
		listView = pullListView.getRefreshableView();
		listView.setDivider(null);
		// 等待的加载圈圈
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
	}

	private void initListener() {

		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 设置网络
		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constants.API_LEVEL_11) {

					startActivity(new Intent(
							android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}

			}
		});
		// 重新加载
		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏网络设置的按钮和提示，点击后就重新从网络拉取数据
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				// Retries the current page as a replacing load; for example, if loading page 2
				// fails, page rolls back to 1, and the retry reloads page 1.
				new SignRelateOperation_Task(false)
						.execute(page + "");
			}
		});
		/** 拉动刷新 */
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			// 下拉刷新触发事件
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;// 将刷新的页面数设置成1
				// Scroll loading is switched back on because reaching the last page earlier may
				// have disabled it.
				pullListView.setScrollLoadEnabled(true);
				new SignRelateOperation_Task(false)
						.execute(page
								+ "");

			}

			// 上拉加载更多触发事件
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// For example, with totalpage 3 and page 2, page 3 is requested; once page equals
				// 3, no request is made and scroll loading is turned off.
				if (totalpage > page) {
					page++;
					// 通过AsyncTask实现加载
					new SignRelateOperation_Task(true)
							.executeOnExecutor(Constants.exec,
									page + "");
				} else {
					pullListView.setScrollLoadEnabled(false);
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			finish();
		}

		return super.onKeyDown(keyCode, event);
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
	

	private class SignRelateOperation_Task extends
			AsyncTask<String, Integer, Boolean> {

		private boolean isload_more = false;//是否加载更多
		/**
		 * Each task collects rows into its own list, so the shared signRecordData is touched only
		 * in onPostExecute on the UI thread.
		 */
		private ArrayList<Map<String, String>> tempSignRecordData = new ArrayList<Map<String, String>>();

		private SignRelateOperation_Task(boolean isload_more) {
			this.isload_more = isload_more;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread; onProgressUpdate shows the full-screen loading layout only
			// for replacing loads, not for load-more.
			publishProgress(1);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			try {
				
				CCM_File_down_up file_down_up = new CCM_File_down_up();
				String jsonStrDes = file_down_up
						.read_Json_NoThread("https://server.example/Mobile/Index/getOperationDetaiListInTeacherAction?" +
								"&courseId="+courseId+
								"&classId="+classId+
								"&number="+number+
								"&mid="+pu.getUid()+
								"&oauth_token="+pu.getOauth_token()+
								"&oauth_token_secret="+pu.getOauth_token_secret()+
								"&deviceId="+pu.getImeiNum()+
								"&userType="+userType+
								"&publicCourse="+publicCourse+
								"&page="+params[0]);

				// An empty response skips parsing and leaves isSuccess false.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// 解密
					String jsonStr = Decrypt_Utils.decode(
							"YOUR_KEY", jsonStrDes);
					Log.v("data", "签到相关操作记录---------:" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// totalPage is read before the code check, so a missing or non-numeric value
					// throws and reaches the catch as a failure.
					totalpage = Integer.valueOf(jsonO.getString("totalPage"));
					// Success needs code "1000", a "data" key and non-empty data text; an empty
					// array still counts as success and yields zero rows.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						if (!TextUtils.isEmpty(jsonDec)) {
							JSONArray arrayData = new JSONArray(jsonDec);
							for (int i = 0; i < arrayData.length(); i++) {
								JSONObject object = arrayData.getJSONObject(i);
								Map<String, String> dataMap = new HashMap<String, String>();
								String logInfo = object.getString("log");
								String signDate = object
										.getString("signDate");
								dataMap.put("log", logInfo);
								dataMap.put("signDate", signDate);
								tempSignRecordData.add(dataMap);

							}
							isSuccess = true;
						}
					}

				}
			} catch (Exception e) {
				// Any JSON or number-format error marks the whole page as failed.
				isSuccess = false;
				e.printStackTrace();
			}

			return isSuccess;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1 && !isload_more) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (isFinishing()) {
				return;
			}
			if (isload_more) {
				for (int i = 0; i < tempSignRecordData.size(); i++) {
					signRecordData.add(tempSignRecordData.get(i));
				}
			} else {
				signRecordData = tempSignRecordData;
			}
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				pullListView.onPullDownRefreshComplete();
				pullListView.onPullUpRefreshComplete();
				signdapter.notifyDataSetChanged();
				// 设置底部加载更多
				if (page == totalpage) {
					pullListView.setHasMoreData(false);
				} else {
					pullListView.setHasMoreData(true);
				}
				// An empty result swaps the list for no_info_layout with the "没有操作数据" text.
				if (signRecordData.size() == 0) {
					no_info_layout.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				} else {
					no_info_layout.setVisibility(View.GONE);
					pullListView.setVisibility(View.VISIBLE);
				}
			} else {
				if (isload_more) {
					// Rolls page back so the next load-more asks for the same page again.
					page--;
				}
				network_set_layout.setVisibility(View.VISIBLE);
				load_fail_layout.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
			}
		}

	}

	private class SignRelateOperationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return signRecordData.size();
		}

		@Override
		public Object getItem(int position) {
			return signRecordData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is given and inflates item_mycollection only
			// when none exists.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						SignRelateOperation_Activity.this).inflate(
								R.layout.item_mycollection, null);
			}
			TextView relateContent = (TextView) convertView
					.findViewById(R.id.mycollection_content);
			TextView relateTime = (TextView) convertView.findViewById(R.id.mycollection_root);
			TextView date=(TextView)convertView.findViewById(R.id.mycollection_date);
			// The row's date view is hidden, and the operation time goes into mycollection_root
			// instead.
			date.setVisibility(View.GONE);
			
			Map<String, String> temPositon = signRecordData.get(position);
			String logInfo = temPositon.get("log");
			String signDate = temPositon.get("signDate");
			// JSON values that were null arrive as the literal text "null", so they are treated
			// like empty and replaced by fallback text.
			if (!TextUtils.isEmpty(logInfo) && !TextUtils.equals(logInfo, "null")) {
				relateContent.setText(logInfo);
			} else {
				relateContent.setText("系统返回操作错误");
			}

			if (!TextUtils.isEmpty(signDate) && !TextUtils.equals(signDate, "null")) {
				
				// signDate is parsed as a long and formatted by DateUtil.getDateSecond as seconds;
				// non-numeric text throws NumberFormatException here.
				relateTime.setText(DateUtil.getDateSecond(Long.valueOf(signDate)));// 秒格式时间
			}else{
				relateTime.setText("返回操作时间错误");
			}
			return convertView;
		}

	}

}
