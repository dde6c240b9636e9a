/*
 * Shows a paged list of applications to one class with status 2 (unapproved), fetched from a
 * server and rendered through an adapter. lazyLoad, the reload button and onMainUpadtection each
 * start an Apply_NotAuditThrough_AsyncTask for page 1. Its background step downloads, decodes and
 * parses JSON into string maps. onPostExecute appends those maps to the shared dataList, switches
 * between the loading, failure, empty and list views, and sets a load-more listener that requests
 * the next page while page is below totalpage. The adapter reads dataList directly, and dataList
 * is only changed on the UI thread, in onPostExecute and onMainUpadtection.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请管理--未通过审核列表
 * 
 * 
 */
public class Apply_NotAuditThrough_Fragment extends BaseFragment implements
						ApplyListActivity.OnMainUpdateListener {

	private CustomListView my_listview;
	private LinearLayout jiazai_layout, load_fail_layout, no_info_layout;
	private Button load_fail_button;
	private RelativeLayout network_set_layout;
	/**
	 * Root view kept across onCreateView calls, so the layout is inflated once per fragment
	 * instance and reused when the view is recreated.
	 */
	private View v;
	private PublicUtils pu;
	/**
	 * Set only after a successful load in onPostExecute; lazyLoad checks it together with
	 * isPrepared and isVisible.
	 */
	private boolean mHasLoadedOnce;// 已经加载过一次。第二次就不再去请求数据了
	/**
	 * Rows read by the adapter, one map per item holding the ten string fields parsed in
	 * doInBackground; finished tasks append to it and only onMainUpadtection clears it.
	 */
	private ArrayList<Map<String, String>> dataList;
	private NotAuditThroughAdapter adapter;
	private String classid, className;
	/**
	 * Last requested page, starting at 1; incremented before each load-more request and reset by
	 * onMainUpadtection, while totalpage is overwritten by each successful response.
	 */
	private int page = 1;
	private int totalpage;
	/**
	 * Set after lazyLoad's first request, so later lazyLoad calls return early even if that
	 * request failed.
	 */
	private boolean  isPrepared ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UILApplication.getInstance().addActivity(getActivity());
		
		pu = new PublicUtils(getActivity());
		dataList = new ArrayList<Map<String, String>>();
		// The arguments must carry classid and className; getArguments() returns null for a
		// fragment created without them, and the next line then throws NullPointerException.
		Bundle bundle = getArguments();
		classid = bundle.getString("classid");
		className = bundle.getString("className");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
		// 防止重复加载UI
		if (v == null) {
			// Only the first call inflates, so initView and lazyLoad run once; later calls reuse v
			// and the views already found.
			v = inflater.inflate(R.layout.apply_notauditthrough_list, container, false);
			initView();
			lazyLoad();
		}
		// Runs on every call; setting a click listener replaces the previous one, so the listeners
		// do not pile up.
		initListener();
		// 防止重复加载UI，重复设置fragment
		ViewGroup parent = (ViewGroup) v.getParent();
		// A reused v can still be attached to the old container, and returning a view that already
		// has a parent makes Android throw IllegalStateException.
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	// 初始化Fragment控件（listview）
	private void initView() {
		jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
		network_set_layout = (RelativeLayout) v
						.findViewById(R.id.network_set_layout);
		no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
		my_listview = (CustomListView) v.findViewById(R.id.my_listview);
		// The adapter has no list of its own; it reads the fragment's dataList on every call.
		adapter = new NotAuditThroughAdapter();
		// 初始化
		my_listview.setAdapter(adapter);
	}

	private void initListener() {
		// 用户使用 “网络设置”控件
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// The flag picks which system screen opens: general settings when set, wireless
				// settings otherwise.
				if (Constants.API_LEVEL_11) {
					intent = new Intent(
									Settings.ACTION_SETTINGS);
				} else {
					intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
				}
				startActivity(intent);
			}
		});

		// 重新加载 （异步加载网络刷新）控件
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the failure views, then retries page 1 as a first load ("0"), so the
				// full-screen loading layout appears.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11) {
					// Uses the shared Constants.exec executor when the API-level flag is set,
					// otherwise the default execute().
					new Apply_NotAuditThrough_AsyncTask("0").executeOnExecutor(
									Constants.exec, String.valueOf(1));
				} else {
					new Apply_NotAuditThrough_AsyncTask("0").execute(String
									.valueOf(1));
				}
			};
		});
	}
	
	@Override
	protected void lazyLoad() {
	// Continues only on the first call made while the fragment is visible and before any
	// successful load; isVisible comes from BaseFragment.
	if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
	if (Constants.API_LEVEL_11) {
		new Apply_NotAuditThrough_AsyncTask("0").executeOnExecutor(
						Constants.exec, String.valueOf(1));
	} else {
		new Apply_NotAuditThrough_AsyncTask("0").execute(String
						.valueOf(1));
	}
	isPrepared = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports this page's resume and pause to StatService analytics.
		StatService.onResume(this);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	public void onMainUpadtection() {
		// Resets the list and paging, then reloads page 1; the adapter is not notified until the
		// task's onPostExecute.
		dataList.clear();
		page = 1;
		if (Constants.API_LEVEL_11) {
			new Apply_NotAuditThrough_AsyncTask("0").executeOnExecutor(
							Constants.exec, String.valueOf(1));
		} else {
			new Apply_NotAuditThrough_AsyncTask("0").execute(String
							.valueOf(1));
		}

	}

	/**
	 * 未通过审核列表
	 * 
	 * 
	 */
	private class Apply_NotAuditThrough_AsyncTask extends
					AsyncTask<String, Integer, Boolean> {
		/**
		 * "1" marks a load-more request; any other value is treated as a first load or refresh.
		 */
		private String isload_more;
		/**
		 * Filled on the background thread and handed to dataList only in onPostExecute, so the
		 * background step never touches the list the adapter reads.
		 */
		private ArrayList<Map<String, String>> resultList = new ArrayList<Map<String, String>>();

		public Apply_NotAuditThrough_AsyncTask(String isload_more) {
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Shows the loading state on the UI thread through onProgressUpdate before the
			// blocking network call.
			publishProgress(1);
			boolean flag = false;
			try {
				CCM_File_down_up ccf = new CCM_File_down_up();
				// The query carries the user id, OAuth token and secret, classId, the page number
				// from params[0], status=2 and the device id.
				String jsonStr = ccf.read_Json_NoThread("https://school.example/"
								+ "Mobile/Index/getClassApplyListAction" + "&mid="
								+ pu.getUid() + "&oauth_token="
								+ pu.getOauth_token() + "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&classId="
								+ classid + "&p=" + params[0]
								+ "&status=2" + "&deviceId="
								+ pu.getImeiNum());
				// An empty response leaves flag false, which leads to the failure views.
				if (!TextUtils.isEmpty(jsonStr)) {
					// The response body is encrypted and must be decoded before it can be parsed
					// as JSON.
					String jsonStrDec = Decrypt_Utils.decode(
									"YOUR_KEY", jsonStr);
					JSONObject jsonO = new JSONObject(jsonStrDec);
					String code = jsonO.getString("code");
					// 返回的json代码为：1000
					if (code.equals("1000")) {
						// totalpage is stored for any "1000" response, even when data is absent
						// and the result is false.
						totalpage = jsonO.getInt("totalPages");
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							// flag is true only when data is a non-empty string. For example, data
							// "[]" adds no rows but still returns true, which leads to the no-info
							// layout.
							if (!TextUtils.isEmpty(jsonDec)) {
								JSONArray array = new JSONArray(jsonDec);
								for (int i = 0; i < array.length(); i++) {
									// Each item must have all ten keys; a missing one makes
									// getString throw JSONException, which the catch turns into a
									// false result.
									JSONObject object = array.getJSONObject(i);
									Map<String, String> dataMap = new HashMap<String, String>();
									String id = object.getString("id");
									String applyTime = object
													.getString("applyTime");
									String userFace = object
													.getString("userFace");
									String userName = object
													.getString("userName");
									String email = object
													.getString("email");
									String mobile = object
													.getString("mobile");
									String opName = object
													.getString("opName");
									String opTime = object
													.getString("opTime");
									String status = object
													.getString("status");
									String userGender = object
													.getString("userGender");

									dataMap.put("id", id);
									dataMap.put("applyTime", applyTime);
									dataMap.put("userFace", userFace);
									dataMap.put("userName", userName);
									dataMap.put("email", email);
									dataMap.put("mobile", mobile);
									dataMap.put("opName", opName);
									dataMap.put("opTime", opTime);
									dataMap.put("status", status);
									dataMap.put("userGender", userGender);
									resultList.add(dataMap);
								}
								flag = true;
							}
						}
					} else {
						flag = false;
					}
				}
			} catch (Exception e) {
				// Network, decoding and JSON errors all end here as false.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] == 1) {
				// A load-more request relies on the list's own footer for progress, so the
				// full-screen loading layout stays hidden.
				if (isload_more.equals("1")) {
					jiazai_layout.setVisibility(View.GONE);
				} else {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A null activity means the fragment is detached; the whole result is then dropped,
			// including resultList.
			if (getActivity() != null) {
				jiazai_layout.setVisibility(View.GONE);
				my_listview.onRefreshComplete();
				// Rows are appended before result is checked, so rows parsed before a failure are
				// still shown.
				dataList.addAll(resultList);
				adapter.notifyDataSetChanged();
				
				if (result) {
					if (isload_more.equals("1")) {
						my_listview.onLoadMoreComplete();
						adapter.notifyDataSetChanged();
					}
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					
					// For example, a first load whose data is "[]" leaves dataList empty, so the
					// no-info layout is shown and load-more is turned off.
					if (dataList.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						my_listview.setVisibility(View.GONE);
						my_listview.setCanLoadMore(false);
					} else {
						no_info_layout.setVisibility(View.GONE);
						my_listview.setVisibility(View.VISIBLE);
						my_listview.setCanLoadMore(true);
						// Re-set after each successful non-empty load. With totalpage 3, later
						// load-more calls request p=2, then p=3; once page reaches 3, the list is
						// marked full instead.
						my_listview
										.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
											@Override
											public void onLoadMore() {
												if (totalpage > page) {
													page++;
													if (Constants.API_LEVEL_11) {
														new Apply_NotAuditThrough_AsyncTask("1")
																		.executeOnExecutor(
																						Constants.exec,
																						String.valueOf(page));
													} else {
														new Apply_NotAuditThrough_AsyncTask("1")
																		.execute(String
																						.valueOf(page));
													}
												} else {
													my_listview.onLoadMoreComplete_full();
												}
											}
										});
					}
					// Only reached on success, so after a failure lazyLoad's own checks still
					// depend on isPrepared.
					mHasLoadedOnce = true;
				} else {
					// On failure the list is hidden and both the network-settings view and the
					// reload view are shown.
					my_listview.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
					my_listview.setCanLoadMore(false);
				}
				super.onPostExecute(result);
			}
		}
	}

	class NotAuditThroughAdapter extends BaseAdapter {
		/**
		 * Avatars are drawn with rounded corners and use the default image while loading, for
		 * empty URIs and on failure; RGB_565 and sampled scaling reduce bitmap memory, and images
		 * are cached in memory and on disk.
		 */
		DisplayImageOptions optionsAdapter = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_me_myimg)
						.showImageForEmptyUri(R.drawable.default_me_myimg)
						.showImageOnFail(R.drawable.default_me_myimg)
						.displayer(new RoundedBitmapDisplayer(200))
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.cacheInMemory(true).cacheOnDisk(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader imageLoaderAdapter = ImageLoader.getInstance();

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
			if (convertView == null) {
				// Recycled rows are reused, but their child views are looked up again on every
				// call, because there is no holder object.
				convertView = LayoutInflater.from(getActivity()).inflate(
								R.layout.apply_auditnotthroughlist_item, null);
			}
			ImageView include_auditnotthrough_toplayout2_img = (ImageView) convertView
							.findViewById(R.id.include_auditnotthrough_toplayout2_img);
			TextView include_auditnotthrough_toplayout2_aduitprofessional = (TextView) convertView
							.findViewById(R.id.include_auditnotthrough_toplayout2_aduitprofessional);
			ImageView include_auditnotthrough_toplayout2_aduitprofessionalsex = (ImageView) convertView
							.findViewById(R.id.include_auditnotthrough_toplayout2_aduitprofessionalsex);
			TextView include_auditnotthrough_toplayout2_aduitid = (TextView) convertView
							.findViewById(R.id.include_auditnotthrough_toplayout2_aduitid);
			TextView include_auditnotthrough_toplayout2_aduittime = (TextView) convertView
							.findViewById(R.id.include_auditnotthrough_toplayout2_aduittime);
			TextView include_auditnotthrough_bottomaudittime = (TextView) convertView
							.findViewById(R.id.include_auditnotthrough_bottomaudittime);
			TextView include_auditnotthrough_bottomauditperssonal = (TextView) convertView
							.findViewById(R.id.include_auditnotthrough_bottomauditperssonal);

			Map<String, String> dataMapPosition = dataList.get(position);
			String applyTime = dataMapPosition.get("applyTime");
			String userFace = dataMapPosition.get("userFace");
			String userName = dataMapPosition.get("userName");
			String userGender = dataMapPosition.get("userGender");
			String email = dataMapPosition.get("email");
			String mobile = dataMapPosition.get("mobile");
			String opName = dataMapPosition.get("opName");
			String opTime = dataMapPosition.get("opTime");

			imageLoaderAdapter.displayImage(userFace,
							include_auditnotthrough_toplayout2_img,
							optionsAdapter);
			include_auditnotthrough_toplayout2_aduitprofessional
							.setText("申请人:" + userName);
			// Any gender other than "male", including null, shows the female icon.
			if (userGender != null && userGender.equals("male")) {
				include_auditnotthrough_toplayout2_aduitprofessionalsex
								.setImageDrawable(getResources().getDrawable(
												R.drawable.user_male));
			} else {
				include_auditnotthrough_toplayout2_aduitprofessionalsex
								.setImageDrawable(getResources().getDrawable(
												R.drawable.user_female));
			}
			// Shows the mobile number when it is present, otherwise the email.
			if (!TextUtils.isEmpty(mobile)) {
				include_auditnotthrough_toplayout2_aduitid.setText("申请账号:"
								+ mobile);
			} else {
				include_auditnotthrough_toplayout2_aduitid.setText("申请账号:"
								+ email);
			}
			// applyTime and opTime must be numeric strings; Long.valueOf throws
			// NumberFormatException on any other value, null included.
			include_auditnotthrough_toplayout2_aduittime.setText("申请时间:"
							+ DateUtil.getDateStr(Long.valueOf(applyTime)));
			include_auditnotthrough_bottomaudittime.setText("审核时间:"
							+ DateUtil.getDateStr(Long.valueOf(opTime)));
			include_auditnotthrough_bottomauditperssonal.setText("审核者:"
							+ opName);
			return convertView;
		}
	}
}
