/*
 * Shows a paged, pull-to-refresh list of the signed-in teacher's unpublished courses, and opens
 * the teacher course-detail screen when a row is tapped. Published_AsyncTask fetches one page of
 * 20 items, decodes and parses it off the UI thread into string maps, then on the UI thread either
 * replaces dataList or appends to it. Published_Adapter reads dataList directly, so rows change
 * only once notifyDataSetChanged runs. The listeners set page before starting a task, and each
 * response sets totalpage, so both fields drive when more pages are requested.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Teaching_UnPublished_Fragment extends BaseFragment {

	/**
	 * Root view kept across onCreateView calls, so the layout is inflated and initialised only
	 * once and later calls reuse it.
	 */
	private View v;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private Published_Adapter publishedAdapter;
	private ArrayList<HashMap<String, String>> dataList;
	private PublicUtils pu;
	/**
	 * One-based number of the page last requested; load-more raises it before the request and a
	 * failed load-more lowers it again.
	 */
	private int page = 1;
	/**
	 * Page count from the last parsed response; compared with page to decide whether scrolling may
	 * fetch more.
	 */
	private int totalpage;
	private LinearLayout view_load_netfail; // 加载失败整体布局框

	// -------------------加载类-------------------
	private LinearLayout no_info_layout; // 无数据时显示的布局框
	private ImageView no_info_img; // 无数据图片
	private TextView no_info_text; // 无数据文本
	private LinearLayout load_fail_layout; // 加载失败时显示的布局框
	private Button load_fail_button; // 重新加载button
	private LinearLayout jiazai_layout; // 加载中布局框
	private RelativeLayout network_set_layout; // 网络设置布局

	/**
	 * Set once lazyLoad has started its first request, so later lazyLoad calls return without
	 * fetching again.
	 */
	private boolean isPrepared; // 标志位，标志已经初始化完成。
	/**
	 * 是否已被加载过一次，第二次就不再去请求数据了
	 */
	private boolean mHasLoadedOnce;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UILApplication.getInstance().addActivity(getActivity());
		pu = new PublicUtils(getActivity());
		dataList = new ArrayList<HashMap<String, String>>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_livelessondetails, container,
					false);
			initView();
			lazyLoad();
		}
		// Runs on every call, so the same widgets get fresh listener objects each time the view is
		// reused.
		initListener();
		// The cached view may still be attached to the previous container; detaching it lets the
		// framework add it again instead of failing on a child that already has a parent.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	// 初始化控件ID
	@SuppressLint("InflateParams")
	private void initView() {
		pullListView = (PullToRefreshListView) v
				.findViewById(R.id.pullListView);
		// Reaching the bottom of the list triggers onPullUpToRefresh to load the next page; manual
		// pull-up dragging stays off.
		pullListView.setScrollLoadEnabled(true);
		pullListView.setPullLoadEnabled(false);
		view_load_netfail = (LinearLayout) v
				.findViewById(R.id.view_load_netfail_lay);
		jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) v
				.findViewById(R.id.network_set_layout);
		network_set_layout.setVisibility(View.GONE);
		load_fail_layout = (LinearLayout) v
				.findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
		no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
		no_info_img = (ImageView) v.findViewById(R.id.no_info_img);
		no_info_img.setImageResource(R.drawable.no_info_record);
		no_info_text = (TextView) v.findViewById(R.id.no_info_text);
		listView = pullListView.getRefreshableView();
		listView.setDivider(null);
		publishedAdapter = new Published_Adapter();
		listView.setAdapter(publishedAdapter);
	}
	/** 设置监听器 */
	private void initListener() {
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				// Retry starts again from the first page, so the task replaces the list rather
				// than appending.
				page = 1;
				// When Constants.API_LEVEL_11 is set the task runs on the shared executor
				// Constants.exec; otherwise it uses plain execute.
				if (Constants.API_LEVEL_11) {
					new Published_AsyncTask(false).executeOnExecutor(Constants.exec, String.valueOf(page));
				} else {
					new Published_AsyncTask(false).execute(String.valueOf(page));
				}
			}
		});

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				// Scroll loading may have been switched off after the last page was reached, so a
				// full reload turns it back on.
				pullListView.setScrollLoadEnabled(true);
				new Published_AsyncTask(false).execute(String.valueOf(page));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Fetches another page only while pages remain: with totalpage 3, page 2 becomes 3
				// and is requested; at page 3 scroll loading is turned off instead.
				if (totalpage > page) {
					page = page + 1;
					new Published_AsyncTask(true).executeOnExecutor(Constants.exec, String.valueOf(page));
				} else {
					pullListView.setScrollLoadEnabled(false);
				}
			}
		});
	}

	@Override
	protected void lazyLoad() {
		// Fetches only when the fragment is visible and no first load has been started or
		// completed yet.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		if (Constants.API_LEVEL_11) {
			new Published_AsyncTask(false).executeOnExecutor(Constants.exec, String.valueOf(page));
		} else {
			new Published_AsyncTask(false).execute(String.valueOf(page));
		}
		isPrepared = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private class Published_AsyncTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Rows from this response only; they are merged into dataList in onPostExecute on the UI
		 * thread, so the background thread never touches the adapter's list.
		 */
		private ArrayList<HashMap<String, String>> tempData = new ArrayList<HashMap<String, String>>();
		private String msg;
		private boolean isload_more = false;

		private Published_AsyncTask(boolean isload_more) {
			super();
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Lets onProgressUpdate show the loading layout on the UI thread before the network
			// call blocks.
			publishProgress(1);
			boolean isOk;
			try {
				// Requests one page of 20 unpublished courses for the current user, sending the
				// stored oauth tokens and device id.
				String jsonString = new CCM_File_down_up().read_Json_NoThread("https://api.example"
						+ "/Mobile/Index/getMyTeachingCourseAction?&mid="
						+ pu.getUid() + "&oauth_token=" + pu.getOauth_token()
						+ "&oauth_token_secret=" + pu.getOauth_token_secret()
						+ "&deviceId=" + pu.getImeiNum()
						+ "&page=" + params[0] + "&pageNum="
						+ 20 + "&status=unpublished");

				if (!TextUtils.isEmpty(jsonString)) {
					// The response body is decoded with Decrypt_Utils before it can be parsed as
					// JSON.
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonString);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// totalPage is read before the code is checked, so an error response that
					// carries it still updates totalpage; if it is missing, getInt throws and the
					// load counts as failed.
					totalpage = jsonO.getInt("totalPage");
					// Success needs code "1000" and a data field; an empty data string still
					// succeeds with zero rows.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						if (!TextUtils.isEmpty(jsonDec)) {
							JSONArray jsonData = new JSONArray(jsonDec);
							for (int i = 0; i < jsonData.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonData.getJSONObject(i);
								// getString throws when any of these keys is absent, which ends
								// the loop and makes the task return false.
								String title = jsonObject.getString("title");
								String subtitle = jsonObject.getString("subtitle");
								String price = jsonObject.getString("price");
								String lessonNum = jsonObject.getString("lessonNum");
								String studentNum = jsonObject.getString("studentNum");
								String publicCourse = jsonObject.getString("publicCourse");
								String pic = jsonObject.getString("pic");
								String courseId = jsonObject.getString("courseId");
								String classNum = jsonObject.getString("classNum");
								hashMap.put("title", title);
								hashMap.put("subtitle", subtitle);
								hashMap.put("price", price);
								hashMap.put("lessonNum", lessonNum);
								hashMap.put("studentNum", studentNum);
								hashMap.put("publicCourse", publicCourse);
								hashMap.put("pic", pic);
								hashMap.put("courseId", courseId);
								hashMap.put("classNum", classNum);
								tempData.add(hashMap);
							}
						}
						isOk = true;
					} else {
						isOk = false;
					}
				} else {
					isOk = false;
				}
			} catch (Exception e) {
				isOk = false;
				e.printStackTrace();
			}
			return isOk;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// 非加载更多时显示加载框
			if (values[0].intValue() == 1) {
				// A load-more keeps the current rows on screen and does not show the full loading
				// layout.
				if (!isload_more)
					jiazai_layout.setVisibility(View.VISIBLE);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// getActivity() is null once the fragment is detached; then the result is dropped and
			// no view is touched.
			if (getActivity() != null) {
				if (isload_more) {
					for (int i = 0; i < tempData.size(); i++) {
						dataList.add(tempData.get(i));
					}
				} else {
					// A refresh makes dataList this task's own list, so only the newly fetched
					// page remains.
					dataList = tempData;
				}
				// page equal to totalpage means the last page is shown, e.g. page 2 of 2 sets no
				// more data.
				if (page == totalpage) {
					pullListView.setHasMoreData(false);
				} else {
					pullListView.setHasMoreData(true);
				}
				jiazai_layout.setVisibility(View.GONE);
				// Both completion calls run so whichever gesture started the load is ended.
				pullListView.onPullDownRefreshComplete();
				pullListView.onPullUpRefreshComplete();
				publishedAdapter.notifyDataSetChanged();
				if (result) {
					load_fail_layout.setVisibility(View.GONE);
					// An empty successful result shows the no-data layout with its message instead
					// of the list.
					if (dataList.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						no_info_text.setText("没有未发布的授课");
					} else {
						view_load_netfail.setVisibility(View.GONE);
						no_info_layout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				} else {
					if (isload_more) {
						// A failed load-more steps page back so the next scroll asks for the same
						// page again, e.g. page 3 fails, page returns to 2, and the next scroll
						// requests 3.
						page = page - 1;
					}
					load_fail_layout.setVisibility(View.VISIBLE);
					// msg stays null when the request or decoding failed before it was read, so a
					// generic network-error toast is shown instead.
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity().getApplicationContext(), "网络请求错误", Toast.LENGTH_SHORT).show();
					}
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Binds each map in dataList to a course row showing the image and title; tapping a row opens
	 * the course as unpublished.
	 */
	private class Published_Adapter extends BaseAdapter {
		private ImageLoader imageLoader = ImageLoader.getInstance();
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
			// Recycles convertView when given, but looks up the child views again on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_course, null);
			}
			ImageView course_img = (ImageView) convertView.findViewById(R.id.course_img);
			TextView course_name_text = (TextView) convertView.findViewById(R.id.course_name_text);
			TextView view = (TextView) convertView.findViewById(R.id.teacher_name);
			TextView study_time = (TextView)convertView.findViewById(R.id.study_time);
			TextView study_money = (TextView)convertView.findViewById(R.id.study_money);
			// Time and price fields are hidden for these rows.
			study_money.setVisibility(View.GONE);
			study_time.setVisibility(View.GONE);
			// 1、标题 2、副标题 3、价格 4、总课时数 5、学生数
			final HashMap<String, String> tempHash = dataList.get(position);
			final String title = tempHash.get("title").trim();
			String subtitle = tempHash.get("subtitle").trim();
			String price = tempHash.get("price").trim();
			String lessonNum = tempHash.get("lessonNum").trim();
			String studentNum = tempHash.get("studentNum").trim();
			final String publicCourse = tempHash.get("publicCourse").trim();
			final String pic = tempHash.get("pic").trim();
			final String courseId = tempHash.get("courseId").trim();
			final String classNum = tempHash.get("classNum").trim();
			imageLoader.displayImage(pic, course_img, ImageLoaderOptions.courseOptions);
			course_name_text.setText(title);
			// A new listener per bind captures this row's values, so a recycled view always opens
			// the course it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyCourseBean bean = new MyCourseBean();
					bean.setCourseId(courseId);
					bean.setCourseName(title);
					bean.setClassNum(classNum);
					bean.setPublicCourse(publicCourse);
					bean.setPic(pic);
					// Marks the bean as unpublished for the detail screen.
					bean.setStatus("unPublished");
					Intent intent = new Intent(getActivity(), CourseDetailTeacherActivity.class);
					intent.putExtra("Bean", bean);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
