/*
 * Loads the current user's sign-in history for one course and class from the server and lists each
 * entry with a signed or not-signed label. onCreate reads the courseId, classId, number and
 * publicCourse extras, builds the views, starts SignRecord_Task and attaches MySignRecordAdapter.
 * The task fetches and decodes the JSON off the main thread; on success it appends its rows to
 * signRecordData, which the adapter reads. After a load, either the list, the empty view or the
 * failure views are shown, and a retry button reruns the task. Leaving through the back arrow or
 * the back key sets result code 1.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class My_ShakeSignRecord_Activity extends Activity {
	private ImageView leftImage;
	private TextView rightText;
	private LinearLayout no_info_layout,load_fail_layout;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	private CustomListView mySignRecord_listview;
	private LinearLayout jiazai_layout;

	/**
	 * Rows shown by the list, each a map holding the keys stm and isSignIn as strings; it is
	 * written only in onPostExecute, on the main thread.
	 */
	private ArrayList<Map<String, String>> signRecordData = new ArrayList<Map<String,String>>();
	private MySignRecordAdapter myAdapter;
	private PublicUtils pu;
	private String courseId;
	private String classId;
	private String number;
	private String isCenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysignrecord);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		courseId = getIntent().getStringExtra("courseId");
		classId = getIntent().getStringExtra("classId");
		number = getIntent().getStringExtra("number");
		// A missing publicCourse extra becomes "0". The value is sent as the publicCourse query
		// parameter and also forwarded to the details screen.
		isCenter = (getIntent().getStringExtra("publicCourse")==null)?"0":getIntent().getStringExtra("publicCourse");
		// The extras must be read before initView, which decides from number whether the details
		// link is shown.
		initView();
		initListener();
		// The task starts before the adapter exists. This works because onPostExecute runs on this
		// thread only after onCreate has returned, and by then myAdapter is set.
		new SignRecord_Task().execute();
		myAdapter = new MySignRecordAdapter();
		mySignRecord_listview.setAdapter(myAdapter);
	}

	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("签到记录");
		rightText = (TextView)findViewById(R.id.rightText);
		rightText.setText("详情");
		// An empty or missing number hides the details link, so the details screen can be reached
		// only when a number was passed in.
		if(TextUtils.isEmpty(number)){
			rightText.setVisibility(View.GONE);
		}else{
			rightText.setVisibility(View.VISIBLE);
		}
		
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(My_ShakeSignRecord_Activity.this, SignRelateOperation_Activity.class);
				intent.putExtra("courseId", courseId);
				intent.putExtra("classId" , classId);
				intent.putExtra("publicCourse" , isCenter);
				intent.putExtra("number" , number);
				startActivity(intent);
			}
		});
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		mySignRecord_listview = (CustomListView) findViewById(R.id.mySignRecord_listview);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
	}

	private void initListener() {
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// Result code 1 is set on both exits: the back arrow here and the back key in
				// onKeyDown.
				setResult(1);
				finish();
			}
		});
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Constants.API_LEVEL_11 chooses between the general settings screen and the
				// wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(
							android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				new SignRecord_Task().execute();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	

	private class SignRecord_Task extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Rows parsed by this run. They are kept apart from signRecordData so that a run failing
		 * half-way never reaches the list, because onPostExecute merges them only on success.
		 */
		private ArrayList<Map<String, String>> loaded = new ArrayList<Map<String, String>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Called on the main thread before the background work starts; onProgressUpdate then
			// shows the loading view when it receives the value 1.
			publishProgress(1);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Stays false unless the reply decodes to JSON with code "1000", a data field and a
			// non-empty data string. Any exception, such as a network or parse error, also ends in
			// false.
			boolean flag = false;
			try {
				CCM_File_down_up httpPost = new CCM_File_down_up();
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("http://server.example/Mobile/").append("Index/getUserSignInListAction").append("?&");
				stringBuilder.append("courseId=").append(courseId).append("&");
				stringBuilder.append("classId=").append(classId).append("&");
				// StringBuilder writes a null extra as the text null, so a missing number or
				// classId is still sent as a parameter.
				stringBuilder.append("number=").append(number).append("&");
				stringBuilder.append("mid=").append(pu.getUid()).append("&");
				stringBuilder.append("oauth_token=").append(pu.getOauth_token()).append("&");
				stringBuilder.append("oauth_token_secret=").append(pu.getOauth_token_secret()).append("&");
				stringBuilder.append("deviceId=").append(pu.getImeiNum()).append("&");
				stringBuilder.append("publicCourse=").append(isCenter);
				String jsonStrDes = httpPost.read_Json_NoThread(stringBuilder.toString());
				if(!TextUtils.isEmpty(jsonStrDes)){
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					if(jsonO.getString("code").equals("1000") && jsonO.has("data")){
						String jsonDec = jsonO.getString("data");
						if(!TextUtils.isEmpty(jsonDec)){
							JSONArray arrayData = new JSONArray(jsonDec);
							// Each element must carry stm and isSignIn, and getString throws when
							// either is missing, so one bad element fails the whole run. For
							// example, with three elements where the second lacks stm, loaded
							// holds one row, which is then discarded.
							for (int i = 0; i < arrayData.length(); i++) {
								JSONObject object = arrayData.getJSONObject(i);
								Map<String, String> dataMap = new HashMap<String, String>();
								String friendStm = object.getString("stm");
								String isSignIn = object.getString("isSignIn");
								dataMap.put("stm", friendStm);
								dataMap.put("isSignIn", isSignIn);
								loaded.add(dataMap);
							}
							// An empty array such as [] still counts as success with zero rows,
							// and onPostExecute shows it as the no-information view.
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
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view updates when the activity is already finishing, since the task can
			// outlive the screen.
			if (!My_ShakeSignRecord_Activity.this.isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				if (result) { // 执行成功
					// Rows are appended to what is already listed rather than replacing it.
					signRecordData.addAll(loaded);
					myAdapter.notifyDataSetChanged();
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					if (signRecordData.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						mySignRecord_listview.setVisibility(View.GONE);
					} else {
						no_info_layout.setVisibility(View.GONE);
						mySignRecord_listview.setVisibility(View.VISIBLE);
					}
				} else {
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
					mySignRecord_listview.setVisibility(View.GONE);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private class MySignRecordAdapter extends BaseAdapter {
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
			if (convertView == null) {
				convertView = LayoutInflater.from(My_ShakeSignRecord_Activity.this).inflate(R.layout.item_mysignrecord, null);
			}
			ImageView mySignRecord_img = (ImageView)convertView.findViewById(R.id.mySignRecord_img);
			TextView mySignRecord_time = (TextView)convertView.findViewById(R.id.mySignRecord_time);
			TextView mySignRecord_type = (TextView)convertView.findViewById(R.id.mySignRecord_type);
			Map<String,String> temPositon = signRecordData.get(position);
			// stm is parsed as a long for DateUtil.getWeek, and isSignIn is parsed as an int
			// below. A non-numeric value throws here, while the row is drawn, not while loading.
			mySignRecord_time.setText(DateUtil.getWeek(Long.valueOf(temPositon.get("stm"))));
			// Any value of 1 or more counts as signed in: for example "2" shows the signed label,
			// while "0" or a negative value shows the not-signed label and image.
			if(Integer.valueOf(temPositon.get("isSignIn")) >= 1){
				mySignRecord_type.setText("已签到");
				mySignRecord_type.setTextColor(getResources().getColor(R.color.lv4_new));
				mySignRecord_img.setImageDrawable(getResources().getDrawable(R.drawable.login_img));
			}else{
				mySignRecord_type.setText("未签到");
				mySignRecord_type.setTextColor(getResources().getColor(R.color.hong3_new));
				mySignRecord_img.setImageDrawable(getResources().getDrawable(R.drawable.login_no_img));
			}
			return convertView;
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
}
