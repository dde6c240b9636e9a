/*
 * Loads the weekly fine-course list in GoodCourseTask, turns each course into a string map, and
 * shows it through ComCourseAdapter. One text view serves as the empty notice, the failure notice
 * and, when tapped, a retry that reruns the task.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.adapter.ComCourseAdapter;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 精品课程：发现页打开，列出每周精品课程，点击进入课程页
 */
public class GoodCourseAct extends Activity {
	private PublicUtils pu;
	private ListView good_course_list;
	private View jiazai_layout;
	private TextView no_info_text;
	/**
	 * Replaced by each successful load; a failed load keeps the previous list and adapter.
	 */
	private ArrayList<HashMap<String, String>> courseList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_good_course);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		((TextView) findViewById(R.id.title)).setText("精品课程");
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		good_course_list = (ListView) findViewById(R.id.good_course_list);
		jiazai_layout = findViewById(R.id.jiazai_layout);
		no_info_text = (TextView) findViewById(R.id.no_info_text);
		// A tap retries whether the notice shows the empty message or the failure message.
		no_info_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GoodCourseTask().executeOnExecutor(Constants.exec);
			}
		});
		new GoodCourseTask().executeOnExecutor(Constants.exec);
	}

	private class GoodCourseTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Built on the background thread and published only in onPostExecute.
		 */
		private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			jiazai_layout.setVisibility(View.VISIBLE);
			// Hidden at the start of each attempt, so a retry clears the old notice.
			no_info_text.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(
						"http://courses.example/Mobile/Index/getWeekFineCourseAction?deviceId="
								+ pu.getImeiNum());
				if (TextUtils.isEmpty(jsonStrDes)) {
					return false;
				}
				JSONObject jsonO = new JSONObject(Decrypt_Utils.decode("YOUR_KEY", jsonStrDes));
				// A response without data fails just like a bad code.
				if (!jsonO.getString("code").equals("1000") || !jsonO.has("data")) {
					return false;
				}
				// data is read as text and parsed again, which works whether the server sends an
				// array or an array encoded as a string.
				JSONArray jsonArray = new JSONArray(jsonO.getString("data"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// 键名与ComCourseAdapter读取的一致
					HashMap<String, String> hashMap = new HashMap<String, String>();
					// The server's treeid is stored under courseId; any missing field throws, and
					// the whole load fails.
					hashMap.put("courseId", jsonObject.getString("treeid"));
					hashMap.put("title", jsonObject.getString("title"));
					hashMap.put("lessonNum", jsonObject.getString("lessonNum"));
					hashMap.put("pic", jsonObject.getString("pic"));
					hashMap.put("price", jsonObject.getString("price"));
					hashMap.put("publicCourse", jsonObject.getString("publicCourse"));
					list.add(hashMap);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Views are left alone once the activity is finishing.
			if (isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				courseList = list;
				// A new adapter is set on every success, so the list always matches the latest
				// load.
				good_course_list.setAdapter(new ComCourseAdapter(GoodCourseAct.this,
						courseList, ImageLoader.getInstance(), 0));
				// A valid but empty list shows the no-courses message.
				if (courseList.size() == 0) {
					no_info_text.setText("暂无精品课程");
					no_info_text.setVisibility(View.VISIBLE);
				}
			} else {
				// Empty responses, bad codes and exceptions all return false and end here with the
				// retry prompt.
				no_info_text.setText("获取数据失败，点击重试");
				no_info_text.setVisibility(View.VISIBLE);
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
}
