/*
 * Shows the signed-in user's push notifications as a paged list. lazyLoad starts the first
 * request. Pull-to-refresh, the retry button and the load-more listener start later requests, each
 * tagged "0" for a first load, "1" for the next page or "2" for a refresh. NotificatAsyncTask
 * fetches a page on a background thread, decrypts it, parses the JSON into notiList, then hands
 * that list to arrayList, which NotifiAdapter reads. The task also switches the loading, empty and
 * failure layouts and updates page and totalpage, which the load-more listener reads.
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
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificatChildFragment extends BaseFragment {

	/**
	 * Root view kept across onCreateView calls, so the layout, lookups and adapter are built only
	 * once.
	 */
	private View v;
	private CustomListView noti_listview;

	private PublicUtils pu;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	private ArrayList<HashMap<String, String>> arrayList;
	private ArrayList<HashMap<String, String>> notiList;
	private NotifiAdapter notifiAdapter;

	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	private LinearLayout no_info_layout;

	/**
	 * page is the last page requested, counting from 1; totalpage holds the server's totalPage and
	 * limits load-more.
	 */
	private int page = 1;
	private int totalpage;

	/**
	 * Holds the server's isAllowPush flag as text: "0" hides the right image in
	 * My_MessageInfo_Activity, any other value shows it.
	 */
	private String isAllnowPush = "0";

	/**
	 * Set once lazyLoad has started its request; lazyLoad returns early while it is true.
	 */
	private boolean isPrepared;
	/** 是否已被加载过一次，第二次就不再去请求数据了 */
	private boolean mHasLoadedOnce;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		pu = new PublicUtils(getActivity());

		// Avatar options: the same default image while loading, for an empty URI and on failure, a
		// RoundedBitmapDisplayer with 100 passed as its corner radius, memory and disk caching,
		// and RGB_565, which uses 2 bytes per pixel against 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_me_myimg)
				.showImageForEmptyUri(R.drawable.default_me_myimg)
				.showImageOnFail(R.drawable.default_me_myimg)
				.displayer(new RoundedBitmapDisplayer(100)).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		imageLoader = ImageLoader.getInstance();

		arrayList = new ArrayList<HashMap<String, String>>();
		notiList = new ArrayList<HashMap<String, String>>();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated only on the first call; later calls return the same view with its list and
		// state intact.
		if (v == null) {
			v = inflater.inflate(R.layout.mynotification_framgment, container, false);
			initView();
		}

		// Runs on every call, but each setter replaces the earlier listener, so listeners do not
		// pile up.
		initListener();

		// A view that still has a parent from an earlier creation cannot be added to a new
		// container, so it is detached first.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	private void initView() {
		noti_listview = (CustomListView) v.findViewById(R.id.noti_listview);

		jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);

		load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
		network_set_layout = (RelativeLayout) v
				.findViewById(R.id.network_set_layout);
		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);

		no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);

		notifiAdapter = new NotifiAdapter();
		noti_listview.setAdapter(notifiAdapter);
	}

	private void initListener() {

		noti_listview
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Refresh goes back to page 1 and sets totalpage to 0, so load-more cannot
						// go further until the reply brings a new totalPage.
						page = 1;
						totalpage = 0;

						new NotificatAsyncTask("2").executeOnExecutor(
								Constants.exec, String.valueOf(page));
					}
				});

		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 设置网络

				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重新加载

				load_fail_layout.setVisibility(View.GONE);
				// Retry starts again from page 1 in mode "0", so the full-screen loading layout
				// shows.
				page = 1;
				new NotificatAsyncTask("0").executeOnExecutor(
						Constants.exec, String.valueOf(1));
			}
		});
	}

	/**
	 * Reads arrayList on every call, so swapping that reference and calling notifyDataSetChanged
	 * is enough to redraw.
	 */
	class NotifiAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {

			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses a recycled row when one is given; the child views are still looked up on each
			// call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.notifi_list_item, null);

			}

			TextView notifi_title = (TextView) convertView
					.findViewById(R.id.notifi_title);
			TextView notifi_publisher = (TextView) convertView
					.findViewById(R.id.notifi_publisher);
			TextView notifi_tx = (TextView) convertView
					.findViewById(R.id.notifi_tx);
			TextView notifi_tm_tx = (TextView) convertView
					.findViewById(R.id.notifi_tm_tx);
			ImageView notifi_head_img = (ImageView) convertView
					.findViewById(R.id.notifi_head_img);

			HashMap<String, String> hashMap = arrayList.get(position);

			String description = hashMap.get("description");
			String id = hashMap.get("id");
			String title = hashMap.get("title");// 通知标题
			String send_time = hashMap.get("send_time");
			String sendName = hashMap.get("sendName");// 通知人
			String userFaceUrl = hashMap.get("userFaceUrl");// 头像

			imageLoader.displayImage(userFaceUrl, notifi_head_img, options);

			notifi_publisher.setText(sendName.trim());
			notifi_title.setText(title.trim());
			notifi_tx.setText(description.trim());
			// send_time is parsed as a long and passed to DateUtil.getDateString; only the first
			// 10 characters of the result are shown.
			notifi_tm_tx.setText(DateUtil.getDateString(
					Long.parseLong(send_time)).substring(0, 10));

			return convertView;
		}

	}

	@Override
	public void onPause() {

		StatService.onPause(this);

		super.onPause();
	}

	@Override
	public void onResume() {

		StatService.onResume(this);

		super.onResume();
	}

	/**
	 * Returns true once a non-empty reply has been decrypted and its code and msg read, whatever
	 * the code is. It returns false on an empty reply or on any exception, including a missing
	 * JSON key.
	 */
	private class NotificatAsyncTask extends
			AsyncTask<String, Integer, Boolean> {

		private String msg;
		private String isload_more;

		public NotificatAsyncTask(String isload_more) {

			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			boolean result = false;

			// Runs on the UI thread before the network call: modes "1" and "2" hide the loading
			// layout, and mode "0" shows it.
			publishProgress(1);

			try {

				// Asks for 20 items per page, with the page number from params[0] plus the user
				// id, tokens and device id.
				String serStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://api.example/"
								+ "Mobile/Index/getPushLogAction"
								+ "?mid="
								+ pu.getUid()
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&preNum=20"
								+ "&page="
								+ params[0]
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId="
								+ pu.getImeiNum()
								+ "&platform="
								+ "android");

				if (!TextUtils.isEmpty(serStrDes)) {

					String jsonStr = Decrypt_Utils.decode(
							"YOUR_KEY", serStrDes);

					JSONObject jsonO = new JSONObject(jsonStr);

					String code = jsonO.getString("code");

					// Both keys are optional; when a key is absent, the value from the last reply
					// is kept.
					if (jsonO.has("totalPage")) {
						totalpage = jsonO.getInt("totalPage");
					}

					if (jsonO.has("isAllowPush")) {
						isAllnowPush = jsonO.getString("isAllowPush");
					}

					// Mode "1" copies the current list so the new page is appended; any other mode
					// starts empty so the reply replaces the list. Example: page 1 gives 20 rows
					// and load-more page 2 adds 20 more, making 40; a refresh then leaves 20.
					if (isload_more.equals("1")) {
						notiList = new ArrayList<HashMap<String, String>>(notiList);
					} else {
						notiList = new ArrayList<HashMap<String, String>>();
					}

					msg = jsonO.getString("msg");

					// Only code "1000" adds rows. Codes "2004" and "2001" publish progress 2 or 3,
					// which clear the stored user info and show a toast.
					if (code.equals("1000")) {

						if (jsonO.has("data")) {

							String data = jsonO.getString("data");
							JSONArray array = new JSONArray(data);

							// Each element becomes a map of seven string fields, with the same
							// keys getView reads.
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();

								JSONObject jsonObject = array.getJSONObject(i);

								String description = jsonObject
										.getString("description");
								String id = jsonObject.getString("id");
								String platform = jsonObject
										.getString("platform");
								String send_time = jsonObject
										.getString("send_time");
								String title = jsonObject.getString("title");// 通知标题

								String sendName = jsonObject
										.getString("sendName");// 通知人
								String userFaceUrl = jsonObject
										.getString("userFaceUrl");// 头像

								hashMap.put("id", id);
								hashMap.put("description", description);
								hashMap.put("platform", platform);
								hashMap.put("send_time", send_time);
								hashMap.put("title", title);

								hashMap.put("sendName", sendName);
								hashMap.put("userFaceUrl", userFaceUrl);

								notiList.add(hashMap);
							}

						}

					} else if (code.equals("2004")) {

						publishProgress(2);
					} else if (code.equals("2001")) {

						publishProgress(3);

					}

					// Reached for any code, so a logout reply still counts as success and shows an
					// emptied list in modes "0" and "2".
					result = true;

				}

			} catch (Exception e) {

				e.printStackTrace();

			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// --- 加载之前**
			if (values[0] == 1) {

				if (isload_more.equals("1") || isload_more.equals("2")) {

					jiazai_layout.setVisibility(View.GONE);

				} else {

					jiazai_layout.setVisibility(View.VISIBLE);

				}

			} else if (values[0] == 2) {

				// 检测您的账号已经在其他设备登录，请重新登录。
				pu.clearUserInfo();
				Toast.makeText(getActivity(),
						"检测您的账号已经在其他设备登录，请重新登录。",
						Toast.LENGTH_LONG).show();

			} else if (values[0] == 3) {

				pu.clearUserInfo();
				Toast.makeText(getActivity(), "请登录您的账号。",
						Toast.LENGTH_LONG).show();

			}

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			// The task can finish after the fragment has left its activity; then every view update
			// is skipped.
			if (getActivity() != null) {

			jiazai_layout.setVisibility(View.GONE);

			// The list is handed over here on the UI thread, because the adapter reads it from
			// there.
			arrayList = notiList;
			notifiAdapter.notifyDataSetChanged();

			if (result) {

				// Resets the stored notification count to "0" after a successful fetch.
				pu.setNoticeNum("0");

				noti_listview.setVisibility(View.VISIBLE);
				load_fail_layout.setVisibility(View.GONE);

				if (isAllnowPush.equals("0")) {

					My_MessageInfo_Activity.HideRightImage();
				} else {
					My_MessageInfo_Activity.VisbleRightImage();
				}

				// Mode "1" closes the load-more footer; mode "2" closes the refresh header and
				// sets page back to 1.
				if (isload_more.equals("1")) {

					noti_listview.onLoadMoreComplete();
					notifiAdapter.notifyDataSetChanged();
				}
				if (isload_more.equals("2")) {

					page = 1;
					noti_listview.onRefreshComplete();
					notifiAdapter.notifyDataSetChanged();
				}

				// An empty result shows the no-info layout and turns load-more off.
				if (notiList.size() == 0) {
					no_info_layout.setVisibility(View.VISIBLE);
					noti_listview.setCanLoadMore(false);
				} else {
					no_info_layout.setVisibility(View.GONE);
					noti_listview.setCanLoadMore(true);

					// Installed again after each success. Example: with totalpage 3 and page 1,
					// the first load-more requests page 2 and the next requests page 3. After that
					// page equals totalpage, so onLoadMoreComplete_full is called.
					noti_listview
							.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

								@Override
								public void onLoadMore() {

									if (totalpage > page) {
										page++;
										new NotificatAsyncTask("1")
												.executeOnExecutor(
														Constants.exec,
														String.valueOf(page));
									} else {
										noti_listview.onLoadMoreComplete_full();
									}
								}
							});

				}

				mHasLoadedOnce = true;

			} else {

				// On failure the list is hidden behind the retry layout, and any refresh or
				// load-more indicator is closed.
				load_fail_layout.setVisibility(View.VISIBLE);
				noti_listview.setVisibility(View.GONE);
				noti_listview.setCanLoadMore(false);
				if (isload_more.equals("1")) {
					noti_listview.onLoadMoreComplete();
				}
				if (isload_more.equals("2")) {
					noti_listview.onRefreshComplete();
				}
			}

			super.onPostExecute(result);
			}
		}
	}

	@Override
	protected void lazyLoad() {
		// Returns without a request if one has already been started, if isVisible is false, or if
		// a load has already succeeded.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}

		// Uses executeOnExecutor with Constants.exec when API_LEVEL_11 is true, and plain execute
		// otherwise.
		if (Constants.API_LEVEL_11) {
			new NotificatAsyncTask("0").executeOnExecutor(Constants.exec,
					String.valueOf(1));

		} else {

			new NotificatAsyncTask("0").execute(String.valueOf(1));
		}

		isPrepared = true;

	}

}
