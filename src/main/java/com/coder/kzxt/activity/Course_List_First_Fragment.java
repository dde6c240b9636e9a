/*
 * Shows the courses for one major in a ListView, and falls back to a list of weekly picks when
 * that major returns no courses. initView reads major_id from the arguments and starts
 * MyAsyncTask, which fetches and decodes a JSON response off the UI thread and turns each course
 * into a HashMap of string fields. On success its onPostExecute swaps arrayList_all for the new
 * list and refreshes Course_Adapter. If that list is empty it starts WeekFineCourseAsyncTask,
 * which fills arrayList_all using the same keys and shows the header. Tapping a row opens
 * VideoViewPlayingActivity for that course, and the retry button reruns the first task.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Course_List_First_Fragment extends BaseFragment {
	private ListView course_listview;
	private LinearLayout jiazai_layout, load_fail_layout;
	private Button load_fail_button; // 加载失败，重新加载的button
	private RelativeLayout network_set_layout; // 链接网络
	private PublicUtils pu;
	private View v, headerView;
	private String major_id; // 职业ID
	private Course_Adapter adapter;
	private ImageLoader imageLoader;
	/**
	 * Replaced as a whole, never appended to, by whichever task finishes last; Course_Adapter and
	 * the click listener read it at call time, so they always see the current list.
	 */
	private ArrayList<HashMap<String, String>> arrayList_all; // 总显示列表

	private TextView you_like_tx;
	private View fenge_v; // 占位
	private LinearLayout head_ly; // 头包含布局

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in v, so initView and the first load run only once per
		// fragment instance, even when the view is requested again.
		if (v == null) {
			v = inflater.inflate(R.layout.view_list_notitle, container, false);
			initView();
			lazyLoad();
		}

		// Runs on every onCreateView call, setting the same listeners again on the cached views.
		initListener();
		// A View can have only one parent, so the cached view is detached from its previous
		// container before being returned; adding it again without this would throw.
		ViewGroup viewGroup = (ViewGroup) v.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(v);
		}
		return v;
	}

	private void initView() {
		// Needs an arguments Bundle on the fragment; with none, getArguments() returns null and
		// this line throws.
		major_id = this.getArguments().getString("major_id");
		arrayList_all = new ArrayList<HashMap<String, String>>();
		course_listview = (ListView) v.findViewById(R.id.listview);
		jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) v
				.findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout) v
				.findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);

		headerView = View.inflate(getActivity(),
				R.layout.view_all_course_header, null);
		head_ly = (LinearLayout) headerView.findViewById(R.id.head_ly);
		you_like_tx = (TextView) headerView.findViewById(R.id.you_like_tx);
		fenge_v = headerView.findViewById(R.id.fenge_v);
		adapter = new Course_Adapter();
		// The header is added before setAdapter, which older ListView versions require; passing
		// false for isSelectable keeps the header itself from being clicked.
		course_listview.addHeaderView(headerView, null, false);
		course_listview.setAdapter(adapter);
		
		
		if (Constants.API_LEVEL_11) { // 异步开始
			new MyAsyncTask().executeOnExecutor(Constants.exec, major_id);
		} else {
			new MyAsyncTask().execute(major_id);
		}
	}

	private void initListener() {
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the failure views before retrying; the loading layout is shown again by
				// the task's own onProgressUpdate.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);

				if (Constants.API_LEVEL_11) { // 异步开始
					new MyAsyncTask().executeOnExecutor(Constants.exec,
							major_id);
				} else {
					new MyAsyncTask().execute(major_id);
				}
			}
		});
		
		course_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Positions count the header as 0, so the first course row arrives as arg2 1 and reads
			// index 0. The keys read here are written by both loading tasks.
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 减去列表头所占的位置
				HashMap<String, String> item = arrayList_all.get(arg2 - 1);
				String treeid = item.get("treeid");
				String name = item.get("name");
				String pic = item.get("middlePicture");

				Intent intent = new Intent(getActivity(),
						VideoViewPlayingActivity.class);
				intent.putExtra("flag", "online");
				intent.putExtra("treeid", treeid);
				intent.putExtra("tree_name", name);
				intent.putExtra("pic", pic);
				// Request code 1 is not checked anywhere; onActivityResult only calls super.
				startActivityForResult(intent, 1);
			}
		});
	}

	class Course_Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList_all.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList_all.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but their child views are looked up again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_course, null);
			}
			TextView course_name_text = (TextView) convertView
					.findViewById(R.id.course_name_text);
			ImageView course_img = (ImageView) convertView
					.findViewById(R.id.course_img);
			TextView study_money = (TextView) convertView
					.findViewById(R.id.study_money); // 课程价格
			TextView study_time = (TextView) convertView
					.findViewById(R.id.study_time);

			HashMap<String, String> temp = arrayList_all.get(position);
			// Each trim needs the key to be present; both tasks always put middlePicture,
			// lessonNum, name and price.
			String pic = temp.get("middlePicture").trim();
			String lessenNum = temp.get("lessonNum").trim();
			String title = temp.get("name").trim();
			String price = temp.get("price").trim();
			
			// An empty price is shown as free in green; otherwise "99" is shown as "¥ 99" in red.
			if(PublicUtils.IsEmpty(price)){
				study_money.setText("免费");
				study_money.setTextColor(getResources().getColor(R.color.font_green));
			}else{
				study_money.setText("¥ "+price);
				study_money.setTextColor(getResources().getColor(R.color.font_red));
			}

			course_name_text.setText(title);
			study_time.setText(lessenNum + " 课时");

			imageLoader.displayImage(pic, course_img,
					ImageLoaderOptions.courseOptions);

			return convertView;
		}

	}

	/**
	 * 解析某一个职业接口
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Each task builds its own list and hands it over only in onPostExecute, so a failed load
		 * leaves the displayed list untouched.
		 */
		private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			// Runs on the worker thread; onProgressUpdate then shows the loading layout on the UI
			// thread.
			publishProgress(1);
			try {
				// 构造网络请求地址
				String url = "http://courses.example/"
						+ "Mobile/Index/getCourseListAction?&major_id="
						+ params[0] + "&deviceId=" + pu.getImeiNum();
				// The raw response is fetched here, then decoded with Decrypt_Utils before being
				// parsed as JSON.
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread(url);
				// An empty response counts as a failure and ends with result false.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// 解密以后的json字符串
					String jsonStr = Decrypt_Utils
							.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr); // json对象
					String code = jsonO.getString("code");
					// Any code other than "1000", or a missing data field, still ends as success
					// with an empty list, which makes onPostExecute load the weekly picks.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONArray jsonArray = new JSONArray(jsonDec);

						for (int w = 0; w < jsonArray.length(); w++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject jsonObject = jsonArray.getJSONObject(w);
							String id = jsonObject.getString("id"); // 课程ID
							String lessonNum = jsonObject.getString("lessonNum");
							String pic = jsonObject.getString("pic");
							String status = jsonObject.getString("status");
							String studentNum = jsonObject
									.getString("studentNum");
							Log.i("type", "------放入学生---------" + studentNum);
							String subtitle = jsonObject.getString("subtitle");
							String title = jsonObject.getString("title"); // 课程名字
							String type = jsonObject.getString("type");
							String score = jsonObject.getString("score");
							String price = jsonObject.getString("price");

							JSONArray teachers = jsonObject
									.getJSONArray("teachers");
							// Nicknames are joined with commas and the last comma is cut off, so
							// "A" and "B" give "A,B".
							if (teachers != null && teachers.length() != 0) {
								StringBuffer buffer = new StringBuffer();
								for (int i = 0; i < teachers.length(); i++) {
									JSONObject object = teachers
											.getJSONObject(i);
									Object nickname = object
											.get("nickname");
									buffer.append(nickname + ",");
								}
								String teachers1 = buffer.substring(0,
										buffer.length() - 1);
								hashMap.put("teachers", teachers1);
							} else {
								hashMap.put("teachers", "");
							}
							hashMap.put("treeid", id);
							hashMap.put("name", title);
							hashMap.put("lessonNum", lessonNum);
							// The server's pic field is stored as middlePicture, the key the
							// adapter reads for the image.
							hashMap.put("middlePicture", pic);
							hashMap.put("status", status);
							hashMap.put("studentNum", studentNum); // 课程报名人数
							hashMap.put("subtitle", subtitle);
							hashMap.put("type", type);
							hashMap.put("score", score);
							hashMap.put("price", price);

							arrayList.add(hashMap); // 新的数据加入总表中
						}
					}
					result = true;
				} else {
					result = false;
				}
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Only progress value 1 is handled; doInBackground publishes it once, before the
			// request.
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view work when the fragment is no longer attached to an activity.
			if(getActivity()!=null){
				jiazai_layout.setVisibility(View.GONE);
				if (result) { // 成功
					// Swaps in the task's list; notifyDataSetChanged makes the ListView re-read
					// getCount and getView.
					arrayList_all = arrayList;
					adapter.notifyDataSetChanged();
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);

					// With no courses for this major the weekly picks are fetched, and the loading
					// layout stays hidden while they load.
					if (arrayList_all.size() == 0) { // 没有数据就加载每周精选课程
						if (Constants.API_LEVEL_11) { // 异步开始
							new WeekFineCourseAsyncTask().executeOnExecutor(
									Constants.exec);
						} else {
							new WeekFineCourseAsyncTask().execute();
						}
					} else {
						jiazai_layout.setVisibility(View.GONE);
						// The header is only for the weekly picks, so it is hidden when the major
						// has its own courses.
						head_ly.setVisibility(View.GONE);
						course_listview.setVisibility(View.VISIBLE);
					}
				} else { // 失败
					// The list is hidden on failure but not shown again by the retry button; only
					// a later successful result makes it visible.
					load_fail_layout.setVisibility(View.VISIBLE);
					network_set_layout.setVisibility(View.VISIBLE);
					course_listview.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 解析每周精选课程接口
	 */
	private class WeekFineCourseAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Uses the same keys as MyAsyncTask so Course_Adapter and the click listener work on
		 * either list unchanged.
		 */
		private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			publishProgress(1);
			try {
				// 构造网络请求地址
				String url = "http://courses.example/"
						+ "Mobile/Index/getWeekFineCourseAction?deviceId="
						+ pu.getImeiNum();
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread(url);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// 解密以后的json字符串
					String jsonStr = Decrypt_Utils
							.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr); // json对象
					String code = jsonO.getString("code");
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");

						JSONArray jsonArray = new JSONArray(jsonDec);

						for (int w = 0; w < jsonArray.length(); w++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject jsonObject = jsonArray.getJSONObject(w);
							// This response carries the course id as treeid, unlike the id field
							// used by MyAsyncTask.
							String treeid = jsonObject.getString("treeid");
							String title = jsonObject.getString("title"); // 课程名字
							String lessonNum = jsonObject.getString("lessonNum");
							String studyNum = jsonObject
									.getString("studyNum");
							String middlePicture = jsonObject.getString("pic");
							String subtitle = jsonObject.getString("subtitle");
							String score = jsonObject.getString("score");
							String price = jsonObject.getString("price");

							JSONArray teachers = jsonObject
									.getJSONArray("teachers");
							if (teachers != null && teachers.length() != 0) {
								StringBuffer buffer = new StringBuffer();
								for (int i = 0; i < teachers.length(); i++) {
									JSONObject object = teachers
											.getJSONObject(i);
									Object nickname = object
											.get("nickname");
									buffer.append(nickname + ",");
								}
								String teachers1 = buffer.substring(0,
										buffer.length() - 1);
								hashMap.put("teachers", teachers1);
							} else {
								hashMap.put("teachers", "");
							}

							hashMap.put("treeid", treeid);
							hashMap.put("name", title);
							hashMap.put("lessonNum", lessonNum);
							hashMap.put("middlePicture", middlePicture);
							// studyNum is stored under studentNum so both lists share one key.
							hashMap.put("studentNum", studyNum);
							hashMap.put("subtitle", subtitle);
							hashMap.put("score", score);
							hashMap.put("price", price);

							arrayList.add(hashMap); // 新的数据加入总表中
						}
					}
					result = true;
				} else {
					result = false;
				}
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(getActivity() != null){
				// onProgressUpdate here does nothing, so the loading layout shown by MyAsyncTask
				// is the only indicator and is hidden here.
				jiazai_layout.setVisibility(View.GONE);
				if (result) { // 成功
					arrayList_all = arrayList;
					adapter.notifyDataSetChanged();
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// The header is shown over the picks; its label and divider follow below
					// depending on whether any picks arrived.
					head_ly.setVisibility(View.VISIBLE);
					course_listview.setVisibility(View.VISIBLE);

					if (arrayList_all.size() == 0) { // 是否已有推荐数据，没有就隐藏这个提示
						you_like_tx.setVisibility(View.GONE);
						fenge_v.setVisibility(View.GONE);
					} else {
						you_like_tx.setVisibility(View.VISIBLE);
						fenge_v.setVisibility(View.VISIBLE);
					}
				} else {
					// Only the failure layout is shown on error; the list and network views keep
					// their current state.
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume and onPause are called as a pair so the statistics library can
		// track how long this fragment is visible.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void lazyLoad() {
	}
}
