/*
 * Shows the classes for one major, read from the fragment's major_id argument, in a ListView.
 * initView starts MyAsyncTask, which fetches the response, lets PublicUtils turn it into a
 * BaseResult and, for code 1000, into a MyClassResult whose list is kept in classListTeacher.
 * onPostExecute then builds a new ClassListAdapter from that list, or shows the empty-state text,
 * or on failure shows the retry layout and a toast. The retry button reruns the same task.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.adapter.ClassListAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.MyClassBean;
import com.coder.kzxt.entity.MyClassResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class Course_List_Second_Fragment extends BaseFragment {
	private ListView course_listview;
	private LinearLayout no_info_layout, jiazai_layout, load_fail_layout;
	private Button load_fail_button; // 加载失败，重新加载的button
	private TextView no_info_text; // 没有结果提示
	private RelativeLayout network_set_layout; // 链接网络
	private PublicUtils pu;
	private View v;
	private DisplayImageOptions options;
	private String major_id; // 职业ID
	/**
	 * Written by the task's doInBackground and read in its onPostExecute; it is only assigned when
	 * the response code is 1000.
	 */
	private List<MyClassBean> classListTeacher;

	private ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.my_course_def)
				.showImageForEmptyUri(R.drawable.my_course_def)
				.showImageOnFail(R.drawable.my_course_def)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so the class list is requested only once per fragment
		// instance.
		if (v == null) {
			v = inflater.inflate(R.layout.view_list_notitle, container, false);
			initView();
			lazyLoad();
		}

		initListener();
		// The cached view may still belong to an earlier container, and a View can have only one
		// parent.
		ViewGroup viewGroup = (ViewGroup) v.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(v);
		}
		return v;
	}

	private void initView() {
		major_id = this.getArguments().getString("major_id");
		course_listview = (ListView) v.findViewById(R.id.listview);
		jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) v
				.findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout) v
				.findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
		no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
		no_info_text = (TextView) v.findViewById(R.id.no_info_text);
		// The empty-state text is set once here and shown later when the loaded list is empty.
		no_info_text.setText("暂无班级列表");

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
				// Shows the list and hides the failure layout before the new request, so the
				// previous list stays visible while it loads.
				setNetFailGone();

				if (Constants.API_LEVEL_11) { // 异步开始
					new MyAsyncTask().executeOnExecutor(Constants.exec,
							major_id);
				} else {
					new MyAsyncTask().execute(major_id);
				}
			}
		});
	}

	private void setNetFailGone() { // 连上网了
		jiazai_layout.setVisibility(View.GONE);
		course_listview.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
	}

	/**
	 * Hides the list so only the failure layout remains.
	 */
	private void setNetFailVisible() { // 没有连上网
		jiazai_layout.setVisibility(View.GONE);
		course_listview.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void lazyLoad() {

	}

	/**
	 * 解析班级列表数据
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;

		public MyAsyncTask() {

		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			String url = "http://courses.example/"
					+ "Mobile/Index/getClassListAction?categoryId="
					+ major_id + "&deviceId=" + pu.getImeiNum();
			String jsonStrDes = new CCM_File_down_up()
					.read_Json_NoThread(url);
			// Unlike the first fragment's tasks, there is no try/catch here, so parsing is left to
			// PublicUtils.getJsonString and PublicUtils.JsonToBean.
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() == 1000) {
				MyClassResult classResult = (MyClassResult) PublicUtils.JsonToBean(beanResult.getAllMsg(), MyClassResult.class);
				// A null or empty list is still a success; onPostExecute then shows the
				// empty-state layout.
				classListTeacher = classResult.getData();
				
				result = true;
 			} else {
				result = false;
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

			if (getActivity() != null) {
				if (result) { 
					setNetFailGone();
					if (classListTeacher != null && classListTeacher.size()!=0) {
						// A new adapter is built on each success rather than refreshing an
						// existing one.
						ClassListAdapter classListAdapter = new ClassListAdapter(
								getActivity(), classListTeacher, false);
						course_listview.setAdapter(classListAdapter);
						no_info_layout.setVisibility(View.GONE);
					} else {
						no_info_layout.setVisibility(View.VISIBLE);
					}
				} else {
				    setNetFailVisible();
					// With a connection the server's own message from beanResult is shown; without
					// one the generic network string is shown.
					if(NetworkUtil.isNetworkAvailable(getActivity())){
						Toast.makeText(getActivity(), beanResult.getMsg(),
								Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(
								getActivity(),
								getString(R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
