/*
 * Shows a paged list of published teaching courses fetched from a remote endpoint, wrapped in
 * loading, empty and failure panels around a pull-to-refresh list. onCreateView builds the view
 * once and calls lazyLoad, which starts a Published_AsyncTask for the current page. That task
 * decrypts and parses the JSON into string maps on a background thread, then in onPostExecute
 * either replaces or extends dataList and refreshes the adapter. The shared fields page and
 * totalpage drive paging, and tapping a row opens the course detail screen with a bean built from
 * that row's map.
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

public class ResourcesTeaching_Published_Fragment extends BaseFragment {

	/**
	 * One map per course, holding the nine string keys written in doInBackground; a non-load-more
	 * result replaces this reference, while a load-more appends to it.
	 */
	private ArrayList<HashMap<String, String>> dataList;
	private PullToRefreshListView pullListView;
	private ListView listView;
    private Published_Adapter publishedAdapter;
    private RelativeLayout network_set_layout;
    private LinearLayout jiazai_layout;
    private PublicUtils pu;
	private LinearLayout view_load_netfail;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	private LinearLayout no_info_layout;
	private ImageView no_info_img;
	private TextView no_info_text;
	/**
	 * 1-based index of the last requested page; retry and pull-down both reset it to 1.
	 */
	private int page = 1;
	/**
	 * Page count from the last parsed response's totalPage; it stays 0 until a response with that
	 * key arrives.
	 */
	private int totalpage;

	//懒加载所需变量
	private View v;
	/**
	 * Set once the first load has been started, so later lazyLoad calls return early instead of
	 * starting a duplicate request.
	 */
	private boolean isPrepared;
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
		// Inflate, bind views and start loading only on the first call; later calls reuse the
		// cached root view.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_livelessondetails, container, false);

			initView();

			lazyLoad();
		}
		// Runs on every call, replacing the previous listeners on the same views.
		initListener();

		// A view can have only one parent, so the cached root is detached from its old container
		// before being returned for reattachment.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		
        return v;
	}

	@SuppressLint("InflateParams")
	private void initView() {
		pullListView = (PullToRefreshListView) v.findViewById(R.id.pullListView);
		// More pages load when the list is scrolled to its end, not by a pull-up gesture.
		pullListView.setScrollLoadEnabled(true);
        pullListView.setPullLoadEnabled(false);
		view_load_netfail = (LinearLayout)v.findViewById(R.id.view_load_netfail_lay);
		jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout)v.findViewById(R.id.network_set_layout);
		network_set_layout.setVisibility(View.GONE);

		load_fail_layout = (LinearLayout)v.findViewById(R.id.load_fail_layout);
		load_fail_button = (Button)v.findViewById(R.id.load_fail_button);

		no_info_layout = (LinearLayout)v.findViewById(R.id.no_info_layout);
		no_info_img = (ImageView) v.findViewById(R.id.no_info_img);
		no_info_img.setImageResource(R.drawable.no_info_record);
		no_info_text = (TextView) v.findViewById(R.id.no_info_text);

        listView = pullListView.getRefreshableView();
		listView.setDivider(null);
		publishedAdapter = new Published_Adapter();
		listView.setAdapter(publishedAdapter);
	}

	private void initListener() {
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);

				// Retry starts over from page 1 as a non-load-more task, so its result replaces
				// the list.
				page = 1;
				// On newer platforms the task runs on the shared Constants.exec executor;
				// otherwise it falls back to plain execute.
				if (Constants.API_LEVEL_11){
					new Published_AsyncTask(false).executeOnExecutor(Constants.exec, String.valueOf(page));
				}else{
					new Published_AsyncTask(false).execute(String.valueOf(page));
				}
			}
		});

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				page = 1;
				// Scroll loading may have been switched off after reaching the last page, so a
				// refresh turns it back on.
				pullListView.setScrollLoadEnabled(true);
				new Published_AsyncTask(false).execute(String.valueOf(page));
            }

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				// For example, with totalpage 3 and page 2, page becomes 3 and is requested; with
				// page already 3, scroll loading is disabled instead.
				if (totalpage > page){
					page++;
					new Published_AsyncTask(true).executeOnExecutor(Constants.exec, String.valueOf(page));
				}else{
					pullListView.setScrollLoadEnabled(false);
				}
			}
		});
	}

	/**
	 * 懒加载
	 */
	@Override
	protected void lazyLoad() {
		// Skips loading when a first load was already started, when the inherited isVisible flag
		// is false, or when mHasLoadedOnce is set.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}

		//获取数据操作
		if (Constants.API_LEVEL_11){
			new Published_AsyncTask(false).executeOnExecutor(Constants.exec, String.valueOf(page));
		}else{
			new Published_AsyncTask(false).execute(String.valueOf(page));
		}

		// Marked only after the task has been started, so a second visible callback does not
		// request the same page again.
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
	
	private class Published_Adapter extends BaseAdapter {

		ImageLoader imageLoader = ImageLoader.getInstance();

		public Published_Adapter() {
		}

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but their child views are looked up again on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_course, null);
			}
			
			ImageView course_img = (ImageView) convertView.findViewById(R.id.course_img);
			TextView course_name_text = (TextView) convertView.findViewById(R.id.course_name_text);
			TextView view = (TextView) convertView.findViewById(R.id.teacher_name);
			TextView study_money = (TextView)convertView.findViewById(R.id.study_money);
			TextView study_time = (TextView) convertView.findViewById(R.id.study_time);
			study_time.setVisibility(View.GONE);

			// Each map must hold every key read below, or trim throws; doInBackground puts all
			// nine keys for every row it adds.
			final HashMap<String, String> tempHash = dataList.get(position);
			final String title = tempHash.get("title").trim();
			String subtitle = tempHash.get("subtitle").trim();
			String price = tempHash.get("price").trim();
			String lessonNum = tempHash.get("lessonNum").trim();//课时数
			String studentNum = tempHash.get("studentNum").trim();//学生数
			final String publicCourse = tempHash.get("publicCourse").trim();
			final String pic = tempHash.get("pic").trim();
			final String courseId = tempHash.get("courseId").trim();
			final String classNum = tempHash.get("classNum").trim();

			imageLoader.displayImage(pic, course_img, ImageLoaderOptions.courseOptions);

			course_name_text.setText(title);
			study_money.setText("授课班: "+classNum+"个");


			//跳转到课程详情
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyCourseBean bean = new MyCourseBean();
					bean.setCourseId(courseId);
					bean.setCourseName(title);
					bean.setClassNum(classNum);
					bean.setPublicCourse(publicCourse);
					bean.setPic(pic);
					bean.setStatus("published");
					Intent intent = new Intent(getActivity(), CourseDetailTeacherActivity.class);
					intent.putExtra("Bean",bean);
					startActivity(intent);
				}
			});

			return convertView;
		}

	}
	
	
	private class Published_AsyncTask extends AsyncTask<String, Integer, Boolean>{
		/**
		 * Server message from the last parsed response, shown as a toast when the load fails.
		 */
		String msg;
		private ArrayList<HashMap<String, String>> tempData;
		private boolean isload_more = false;

		private Published_AsyncTask(boolean isload_more) {
			tempData = new ArrayList<HashMap<String, String>>();
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Progress value 1 tells onProgressUpdate, on the UI thread, to show the loading
			// panel.
			this.publishProgress(1);
			
			try {
				CCM_File_down_up cfu = new CCM_File_down_up();
				// Requests one page (params[0]) of 20 published public courses for the current
				// user and device.
				String jsonStr = cfu.read_Json_NoThread("https://api.school.example/Mobile/Index/getMyTeachingCourseAction?&mid="+pu.getUid()+"&oauth_token="+pu.getOauth_token()+"&oauth_token_secret="+pu.getOauth_token_secret()+"&deviceId="+pu.getImeiNum()+"&page="+params[0]+"&pageNum=20&status=published&publicCourse=1");
				if(!TextUtils.isEmpty(jsonStr)){
					// The response body is decoded before it is parsed as JSON.
					String jsonStr_Dec= Decrypt_Utils.decode("YOUR_KEY",jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr_Dec);
					
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");

					// Read before the code is checked, so a response with a non-success code still
					// updates totalpage; if the key is absent, the exception path returns false.
					totalpage = jsonO.getInt("totalPage");
					
					// Success requires code "1000" and a data key; an empty data string still
					// succeeds, with zero rows.
					if(code.equals("1000") && jsonO.has("data")){
						String jsonDec= jsonO.getString("data");
						
						if(!TextUtils.isEmpty(jsonDec)){
							JSONArray jsonData = new JSONArray(jsonDec);
							for(int i=0;i<jsonData.length();i++){
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonData.getJSONObject(i);
								
								// getString throws when any field is missing, which ends the loop
								// and makes the task report failure.
								String title = jsonObject.getString("title");
								String subtitle = jsonObject.getString("subtitle");
								String price = jsonObject.getString("price");
								String lessonNum = jsonObject.getString("lessonNum");//课时数
								String studentNum = jsonObject.getString("studentNum");//学生数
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
						flag = true;
					}
				}else{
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
			if (values[0] == 1) {
				// A load-more keeps the list visible and relies on the list's own footer instead
				// of the full-screen loading panel.
				if (!isload_more){
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skips all UI work when the fragment is no longer attached to an activity.
			if (getActivity() != null) {
				// Parsed rows are merged whether or not the request succeeded.
				if (isload_more) {
					for (int i = 0; i < tempData.size(); i++) {
						dataList.add(tempData.get(i));
					}
				}else{
					dataList = tempData;
				}

				// For example, page 3 of 3 marks the list as having no more data, while page 2 of
				// 3 keeps the footer active.
				if(page==totalpage){
					pullListView.setHasMoreData(false);
				}else{
					pullListView.setHasMoreData(true);
				}

				jiazai_layout.setVisibility(View.GONE);
				// Both gestures are completed because the task does not record which one started
				// it.
				pullListView.onPullDownRefreshComplete();
				pullListView.onPullUpRefreshComplete();
				publishedAdapter.notifyDataSetChanged();

				if (result){
					load_fail_layout.setVisibility(View.GONE);

					// A successful but empty result shows the no-information panel with its
					// message.
					if (dataList.size() == 0){
						no_info_layout.setVisibility(View.VISIBLE);
						no_info_text.setText("没有已发布的授课");
					}else {
						view_load_netfail.setVisibility(View.GONE);
						no_info_layout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				}else{
					// Rolls back the increment from onPullUpToRefresh, so page 2 to 3 failing
					// returns page to 2 and the next scroll asks for page 3 again.
					if (isload_more){
						page--;
					}
					load_fail_layout.setVisibility(View.VISIBLE);

					// The server's message is preferred; the generic network error text is used
					// only when none was parsed.
					if(!TextUtils.isEmpty(msg)){
						Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity().getApplicationContext(), "网络请求错误", Toast.LENGTH_SHORT).show();
					}
				}
				super.onPostExecute(result);
			}
		}
	}


}
