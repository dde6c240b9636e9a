/*
 * Shows the signed-in user's courses of one kind, chosen by the "type" intent extra, in a list
 * with a retry view on failure. onCreate sets up the views, picks the title from type and starts a
 * background task on Constants.exec. The task builds the request from type and the PublicUtils
 * credentials, decrypts and parses the response into per-course maps, and keeps them in its own
 * buffer. onPostExecute then appends that buffer to arrayList and sets a new ComCourseAdapter. The
 * retry button starts a fresh task.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.adapter.ComCourseAdapter;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部的分类
 * 
 */
public class AllClassifyCourseActivity extends Activity {
	/**
	 * Used only as a plain list holder; pull, scroll and refresh loading are all switched off in
	 * onCreate.
	 */
	private PullToRefreshListView pullToRefreshView;
	private ListView my_listview;
	private ComCourseAdapter adapter;// 多功能适配器
	/**
	 * Backing list for the adapter, changed only on the UI thread in onPostExecute, so rows from
	 * every finished task accumulate here.
	 */
	private ArrayList<HashMap<String, String>> arrayList;// 课程列表的总集合
	private ImageLoader imageLoader;
	/**
	 * Chooses both the title and the request: 1, 2 or 3. Any other value keeps the layout's title
	 * and makes no request, so the task ends with false and the failure view.
	 */
	private int type = 0;
	private LinearLayout jiazai_layout, load_fail_layout;
	private ImageView leftImage;
	private TextView title;
	private Button load_fail_button;
	private PublicUtils pu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_classify_course);
		// Supplies the uid, OAuth token, token secret and device id that the background task puts
		// into the request.
		pu = new PublicUtils(AllClassifyCourseActivity.this);
		imageLoader = ImageLoader.getInstance();
		arrayList = new ArrayList<HashMap<String, String>>();
		title = (TextView) findViewById(R.id.title);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pullToRefreshView);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);

		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setPullLoadEnabled(false);
		pullToRefreshView.setScrollLoadEnabled(false);
		pullToRefreshView.setPullRefreshEnabled(false);
		my_listview = pullToRefreshView.getRefreshableView();
		my_listview.setDivider(getResources().getDrawable(R.color.hui_fenge));
		my_listview.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		my_listview.setSelector(R.color.transparent);
		my_listview.setDividerHeight(1);
		type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			title.setText("授课课程");
		} else if (type == 2) {
			title.setText("付费课程");
		} else if (type == 3) {
			title.setText("免费课程");
		}

		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The failure views are hidden first; the new task shows the loading layout itself through
		// its progress update.
		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				load_fail_button.setVisibility(View.GONE);
				// A new task object is needed each time because an AsyncTask instance can be
				// executed only once.
				new All_Classify_Course_AsyncTask().executeOnExecutor(
						Constants.exec);
			}
		});

		new All_Classify_Course_AsyncTask().executeOnExecutor(Constants.exec);
	}

	/**
	 * 异步任务连接网络读取课程列表的内容
	 * 
	 * 
	 */
	private class All_Classify_Course_AsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Filled on the background thread and read only in onPostExecute, so arrayList is never
		 * changed off the UI thread.
		 */
		private ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(String... values) {
			boolean flag = false;
			// Value 1 makes onProgressUpdate show the loading layout on the UI thread before the
			// request starts.
			publishProgress(1);
			try {
				// 连接网络
				String jsonStrDes = null;

				if (type == 1) {
					// 授课课程接口
					jsonStrDes = new CCM_File_down_up()
							.read_Json_NoThread("https://course-api.example/Mobile/Index/getMyCourseListAction?"
									+ "&mid=" + pu.getUid() + "&oauth_token="
									+ pu.getOauth_token()
									+ "&oauth_token_secret="
									+ pu.getOauth_token_secret() + "&deviceId="
									+ pu.getImeiNum());

				} else if (type == 2) {
					// 已付费课程
					jsonStrDes = new CCM_File_down_up()
							.read_Json_NoThread("https://course-api.example/Mobile/Index/getMyPayCourseAction?"
									+ "&mid=" + pu.getUid() + "&oauth_token="
									+ pu.getOauth_token()
									+ "&oauth_token_secret="
									+ pu.getOauth_token_secret() + "&deviceId="
									+ pu.getImeiNum());
				} else if (type == 3) {
					// 已购免费课程
					jsonStrDes = new CCM_File_down_up()
							.read_Json_NoThread("https://course-api.example/Mobile/Index/getMyFreeCourseAction?"
									+ "&mid=" + pu.getUid() + "&oauth_token="
									+ pu.getOauth_token()
									+ "&oauth_token_secret="
									+ pu.getOauth_token_secret() + "&deviceId="
									+ pu.getImeiNum());
				}

				// A null or empty response skips parsing and leaves flag false.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is encrypted and must be decoded before it can be parsed
					// as JSON.
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Only code "1000" with a "data" key counts as success; an empty data array
					// still sets flag true and gives an empty list without the failure view.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonData = jsonO.getString("data");
							JSONArray josnArray = new JSONArray(jsonData);
							if (josnArray.length() > 0) {
								for (int i = 0; i < josnArray.length(); i++) {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									// 循环遍历每个课程信息存入哈希图对象
									JSONObject jsonObject = josnArray
											.getJSONObject(i);
									// Any missing field throws. The catch then sets flag false,
									// but maps already added to loaded stay and are still shown.
									String subtitle = jsonObject
											.getString("subtitle");
									String title = jsonObject.getString("title");
									String pic = jsonObject.getString("pic");
									String courseId = jsonObject.getString("courseId");
									String studyNum = jsonObject.getString("studyNum");
									String lessonNum = jsonObject.getString("lessonNum");
									// Price is read as an int and stored as its decimal text, for
									// example 30 becomes "30".
									int price = jsonObject.getInt("price");
									hashMap.put("subtitle", subtitle);
									hashMap.put("pic", pic);
									hashMap.put("courseId", courseId);
									hashMap.put("title", title);
									hashMap.put("studyNum", studyNum);
									hashMap.put("lessonNum", lessonNum);
									hashMap.put("price", price + "");
									hashMap.put("publicCourse",
											jsonObject.getString("publicCourse"));
									loaded.add(hashMap);
								}
							}
							flag = true;
						}

					}
				}

			} catch (Exception e) {
				// Network, decoding and JSON errors all end as a false result.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// 1 is the only progress value published.
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (AllClassifyCourseActivity.this != null) {
				// 给listView设置适配器
				jiazai_layout.setVisibility(View.GONE);
				// The adapter is rebuilt over the whole of arrayList, so after a failed load and a
				// retry it holds the rows of both tasks.
				arrayList.addAll(loaded);
				adapter = new ComCourseAdapter(AllClassifyCourseActivity.this,
						arrayList, imageLoader, type);
				my_listview.setAdapter(adapter);
				// Success only hides the failure view; failure shows it with its retry button.
				if (result) {
					load_fail_layout.setVisibility(View.GONE);
				} else {
					load_fail_layout.setVisibility(View.VISIBLE);
					load_fail_button.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	@Override
	protected void onResume() {
		// The statistics calls are paired in onResume and onPause so each visit to this screen is
		// recorded.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

}
