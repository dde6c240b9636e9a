/*
 * Teacher-side sign-in screen for one course class, passed in as the "bean" extra. onCreate starts
 * the location client and LoadTask. LoadTask refreshes the class from the class list and, if a
 * sign-in number is known, fetches the remaining time and the student lists and starts a countdown
 * on the main button. StartTask opens a new sign-in with the chosen scope, duration and last known
 * coordinates, stores the returned number, and then reruns LoadTask. The running flag is set from
 * the remaining time and cleared when the countdown ends; it decides whether the main button
 * reloads the list or starts a new sign-in.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.adapter.PublicClassAdapter;
import com.coder.kzxt.adapter.SignDialogAdapter;
import com.coder.kzxt.adapter.SignManagerAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.CourseClassResult;
import com.coder.kzxt.entity.SignManageResult;
import com.coder.kzxt.entity.StudentBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Counter;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomDialog;
import com.coder.kzxt.views.WhewView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 教师端签到：为一个授课班开启签到（范围、时长、教师的位置），查看本次签到的学员并手动标记，进入签到记录和点名记录
 */
public class SignManageActivity extends Activity implements AMapLocationListener {
	/** 签到范围（米），第5项为不限（传0） */
	private static final List<String> SCOPES = Arrays.asList("50", "100", "200", "500", "0");
	/** 签到时长（分钟） */
	private static final List<String> TIMES = Arrays.asList("1", "3", "5", "10", "15");
	/** 开启过签到时返回给来源页刷新 */
	public static final int ResultCode = 1000;

	private PublicUtils pu;
	private CourseClassBean bean;
	/**
	 * Sign-in session number. It starts from the bean and is replaced by StartTask's returned
	 * number or by the refreshed bean. While it is empty, LoadTask skips both session requests and
	 * the no-info text is shown.
	 */
	private String number = "";
	/**
	 * Defaults are the second scope ("100" m) and the third duration ("5" min); choose() only
	 * assigns entries from these same lists.
	 */
	private String scope = SCOPES.get(1), time = TIMES.get(2);
	/**
	 * Both stay 0.0 until the first successful fix, and StartTask sends whatever they hold at that
	 * moment.
	 */
	private double latitude, longitude;
	/**
	 * True while the last loaded remaining time was positive and the countdown has not finished.
	 */
	private boolean running;

	private ListView class_listview, student_listview;
	private WhewView whewView;
	private TextView random_textview, position, position_scope, sign_time, no_info_text;
	private View jiazai_layout, load_fail_button;
	/**
	 * At most one countdown drives random_textview: LoadTask cancels the old one before creating
	 * the next, and onDestroy cancels the last.
	 */
	private Counter counter;
	private AMapLocationClient mlocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sign_manage);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		// The bean extra must be present, because the next line dereferences it.
		bean = (CourseClassBean) getIntent().getSerializableExtra("bean");
		if (bean.getSignInNumber() != null) {
			number = bean.getSignInNumber();
		}
		((TextView) findViewById(R.id.title)).setText("签到");
		TextView rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText("签到记录");
		class_listview = (ListView) findViewById(R.id.class_listview);
		student_listview = (ListView) findViewById(R.id.student_listview);
		whewView = (WhewView) findViewById(R.id.whewView);
		random_textview = (TextView) findViewById(R.id.random_textview);
		position = (TextView) findViewById(R.id.position);
		position_scope = (TextView) findViewById(R.id.position_scope);
		sign_time = (TextView) findViewById(R.id.sign_time);
		no_info_text = (TextView) findViewById(R.id.no_info_text);
		jiazai_layout = findViewById(R.id.jiazai_layout);
		load_fail_button = findViewById(R.id.load_fail_button);
		position.setText("正在定位…");
		showScope();
		showTime();
		random_textview.setText("开始签到");

		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignManageActivity.this, SignHistoryTeacherActivity.class);
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
		});
		findViewById(R.id.sign_record).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignManageActivity.this, SignRecord_Activity.class);
				intent.putExtra("courseId", bean.getCourseId() + "");
				intent.putExtra("classId", bean.getId() + "");
				intent.putExtra("publicCourse", bean.getPublicCourse());
				startActivity(intent);
			}
		});
		// 签到进行中点击刷新学员名单，否则开启签到
		random_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// During a sign-in the button only reloads the student list, so a second sign-in
				// cannot be started until the countdown ends.
				if (running) {
					new LoadTask().executeOnExecutor(Constants.exec);
				} else {
					new StartTask().executeOnExecutor(Constants.exec);
				}
			}
		});
		position_scope.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(SCOPES, "米");
			}
		});
		sign_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(TIMES, "分钟");
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LoadTask().executeOnExecutor(Constants.exec);
			}
		});

		// 教师的位置，学员按它和签到范围签到
		mlocationClient = new AMapLocationClient(getApplicationContext());
		// High-accuracy mode is requested; fixes arrive in onLocationChanged, and the client is
		// released in onDestroy.
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mlocationClient.setLocationOption(option);
		mlocationClient.setLocationListener(this);
		mlocationClient.startLocation();

		new LoadTask().executeOnExecutor(Constants.exec);
	}

	/** 选择签到范围（米）或时长（分钟） */
	private void choose(final List<String> items, final String type) {
		final CustomDialog dialog = new CustomDialog(this, R.layout.dlg_custom_list);
		ListView list = (ListView) dialog.findViewById(R.id.list);
		SignDialogAdapter adapter = new SignDialogAdapter(this, items);
		adapter.setType(type);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				if (items == SCOPES) {
					scope = items.get(index);
					showScope();
				} else {
					time = items.get(index);
					showTime();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showScope() {
		// Scope "0" is the unlimited option and is shown as "不限" rather than "0 米".
		position_scope.setText("范围: " + (scope.equals("0") ? "不限" : scope + " 米"));
	}

	private void showTime() {
		sign_time.setText("时长: " + time + " 分钟");
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Error code 0 means a valid fix; on failure only the label changes, and the previous
		// coordinates are kept.
		if (location != null && location.getErrorCode() == 0) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			// Falls back to "latitude,longitude" text when the fix carries no address.
			position.setText(TextUtils.isEmpty(location.getAddress()) ? latitude + "," + longitude : location.getAddress());
		} else {
			position.setText("定位失败");
		}
	}

	/** 开启签到，成功后重新加载本次签到 */
	private class StartTask extends AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;

		@Override
		protected void onPreExecute() {
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Sends the duration, scope and current coordinates. The task returns true only when
			// the code is 1000 and data.number parses, so the LoadTask that follows queries that
			// new session.
			String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("http://school.example/Mobile/Index/startSignInAction?"
					+ "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret="
					+ pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum() + "&courseId=" + bean.getCourseId()
					+ "&classId=" + bean.getId() + "&publicCourse=" + bean.getPublicCourse() + "&time=" + time
					+ "&scope=" + scope + "&latitude=" + latitude + "&longitude=" + longitude);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() == 1000) {
				try {
					number = new JSONObject(beanResult.getAllMsg()).getJSONObject("data").getString("number");
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				// Tells the caller a sign-in was opened; the result stays set for the rest of this
				// screen's life.
				setResult(ResultCode);
				Toast.makeText(SignManageActivity.this, "签到已开启", Toast.LENGTH_SHORT).show();
				new LoadTask().executeOnExecutor(Constants.exec);
			} else {
				// Uses the server message when there is one, otherwise a generic failure text.
				Toast.makeText(SignManageActivity.this, TextUtils.isEmpty(beanResult.getMsg()) ? "开启签到失败" : beanResult.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 加载授课班信息、本次签到的剩余时间和学员名单 */
	private class LoadTask extends AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;
		long timeRemaining;
		List<StudentBean> students = new ArrayList<StudentBean>();

		@Override
		protected void onPreExecute() {
			jiazai_layout.setVisibility(View.VISIBLE);
			load_fail_button.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			CCM_File_down_up down_up = new CCM_File_down_up();
			String user = "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret="
					+ pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum() + "&courseId=" + bean.getCourseId()
					+ "&publicCourse=" + bean.getPublicCourse();
			beanResult = PublicUtils.getJsonString(down_up.read_Json_NoThread(
					"https://school.example/Mobile/Index/getCourseClassAction?" + user + "&pageNum=1000"));
			if (beanResult.getCode() != 1000) {
				return false;
			}
			CourseClassResult classes = (CourseClassResult) PublicUtils.JsonToBean(beanResult.getAllMsg(), CourseClassResult.class);
			// Replaces bean with the matching class from the fresh list, so the name, teacher and
			// count on the card are current.
			for (CourseClassBean one : classes.getData()) {
				if (one.getId() == bean.getId()) {
					bean = one;
				}
			}
			// A non-empty number on the refreshed bean overrides the stored one; an empty one
			// keeps the number StartTask stored.
			if (!TextUtils.isEmpty(bean.getSignInNumber())) {
				number = bean.getSignInNumber();
			}
			if (TextUtils.isEmpty(number)) {
				return true;
			}
			// The class id and session number are appended once and used by both session requests.
			user += "&classId=" + bean.getId() + "&number=" + number;
			BaseResult timeResult = PublicUtils.getJsonString(down_up.read_Json_NoThread(
					"https://cncnc.example/Mobile/Index/getSignInTimeAction?" + user));
			// A failed time request is not fatal: timeRemaining stays 0, the list still loads, and
			// no countdown starts.
			if (timeResult.getCode() == 1000) {
				try {
					timeRemaining = new JSONObject(timeResult.getAllMsg()).getJSONObject("data").getLong("timeRemaining");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			beanResult = PublicUtils.getJsonString(down_up.read_Json_NoThread(
					"http://school.example/Mobile/Index/getSignInMemberListAction?" + user));
			if (beanResult.getCode() != 1000) {
				return false;
			}
			SignManageResult members = (SignManageResult) PublicUtils.JsonToBean(beanResult.getAllMsg(), SignManageResult.class);
			// Students who have not signed in are added first, so they come before those who have.
			students.addAll(members.getData().getUnSignInList());
			students.addAll(members.getData().getSignInList());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			if (!result) {
				// Failure shows the retry button, which reruns this same task.
				load_fail_button.setVisibility(View.VISIBLE);
				Toast.makeText(SignManageActivity.this, TextUtils.isEmpty(beanResult.getMsg())
						? getString(R.string.net_inAvailable) : beanResult.getMsg(), Toast.LENGTH_SHORT).show();
				return;
			}
			// The class header is shown as a one-row list built from the refreshed bean.
			ArrayList<HashMap<String, String>> card = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", bean.getClassName());
			map.put("teacherName", bean.getTeachersName());
			map.put("studentNum", bean.getClassNum());
			card.add(map);
			class_listview.setAdapter(new PublicClassAdapter(SignManageActivity.this, card));

			no_info_text.setVisibility(TextUtils.isEmpty(number) ? View.VISIBLE : View.GONE);
			// The adapter receives the session number and the current coordinates as strings, for
			// example "0.0" before any fix.
			student_listview.setAdapter(new SignManagerAdapter(SignManageActivity.this, SignManagerAdapter.FromManageActivity,
					students, bean.getId() + "", bean.getCourseId() + "", number, latitude + "", longitude + "",
					bean.getPublicCourse()));

			if (counter != null) {
				counter.cancel();
			}
			// The remaining time is multiplied by 1000 and ticks at 1000, so 90 becomes a 90000
			// countdown in steps of 1000.
			running = timeRemaining > 0;
			if (running) {
				whewView.setVisibility(View.VISIBLE);
				whewView.start();
				counter = new Counter(SignManageActivity.this, random_textview, timeRemaining * 1000, 1000) {
					@Override
					public void onFinish() {
						super.onFinish();
						// Clearing running when the countdown ends makes the next tap start a new
						// sign-in instead of reloading.
						running = false;
						whewView.setVisibility(View.INVISIBLE);
						random_textview.setText("开始签到");
					}
				};
				counter.start();
			} else {
				whewView.setVisibility(View.INVISIBLE);
				random_textview.setText("开始签到");
			}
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
		// Cancels the countdown so it does not fire after the screen is gone, and destroys the
		// location client so no more fixes are delivered.
		if (counter != null) {
			counter.cancel();
		}
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
		}
		super.onDestroy();
	}
}
