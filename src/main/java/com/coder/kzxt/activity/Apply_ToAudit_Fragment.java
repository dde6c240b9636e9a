/*
 * Shows a paged list of class applications, fetched with status 3 for the class in the arguments,
 * and lets the user approve or refuse each one. lazyLoad or the retry button starts
 * Apply_ToAudit_Task for page 1, which parses the decoded JSON off the main thread into maps and
 * appends them to the shared dataList that ToAuditAdapter renders. Scrolling to the end asks for
 * the next page until totalpage is reached. Approve or refuse runs OptionClassAsyncTask; on
 * success it clears dataList, resets page to 1, reloads, and sends messages to the host
 * ApplyListActivity's handler.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
 * Keeps its root view across view re-creation, and uses the inherited lazyLoad/isVisible hooks so
 * the first request waits until the fragment is visible.
 */
public class Apply_ToAudit_Fragment extends BaseFragment {

	/**
	 * Inflated once and reused, so rows already loaded survive onCreateView being called again.
	 */
	private View v;

	private CustomListView my_listview;

	/**
	 * Shared by the loading task, the adapter and the approve/refuse task, each map holding one
	 * application's fields under their JSON names; load-more appends to it and a successful
	 * approve or refuse clears it.
	 */
	private ArrayList<Map<String, String>> dataList;

	private String classid;
	private String className;

	/**
	 * totalpage comes from the last successful response; page is the last page requested, starting
	 * at 1 and incremented before each load-more request.
	 */
	private int totalpage;
	private int page = 1;

	private PublicUtils pu;
	private Dialog optionDialog;
	/**
	 * Taken from the host activity in onAttach and only used after an approve or refuse completes.
	 */
	private Handler handler;

	private Button load_fail_button;
	private RelativeLayout network_set_layout;
	private LinearLayout jiazai_layout;
	private LinearLayout no_info_layout;
	private LinearLayout load_fail_layout;

	private ToAuditAdapter adapter;

	/**
	 * isPrepared is set once the first load has been started and mHasLoadedOnce after a successful
	 * load; either one stops lazyLoad from requesting again.
	 */
	private boolean isPrepared;
	private boolean mHasLoadedOnce;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UILApplication.getInstance().addActivity(getActivity());
		pu = new PublicUtils(getActivity());
		dataList = new ArrayList<Map<String, String>>();
		// getArguments() must be non-null; classid is sent as classId in the list request.
		classid = getArguments().getString("classid");
		className = getArguments().getString("className");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation, view lookup and the first load happen only when no root view has been created
		// yet.
		if (v == null) {
			v = inflater.inflate(R.layout.apply_toaudit_list, container, false);
			initView();
			lazyLoad();
		}

		initListener();
		// A view can have only one parent, so the kept view is detached from its old container
		// before being returned for a new one.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	private void initView() {
		jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
		network_set_layout = (RelativeLayout) v
				.findViewById(R.id.network_set_layout);
		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);

		my_listview = (CustomListView) v.findViewById(R.id.my_listview);
		adapter = new ToAuditAdapter();
		my_listview.setAdapter(adapter);

	}

	private void initListener() {
		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Constants.API_LEVEL_11 chooses between the general settings screen and the
				// wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}

			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the error panels, then requests page 1 again in non-load-more mode so the
				// full-page spinner is shown.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11) {
					new Apply_ToAudit_Task("0").executeOnExecutor(
							Constants.exec, String.valueOf(1));
				} else {
					new Apply_ToAudit_Task("0").execute(String.valueOf(1));
				}

			}
		});
	}

	/**
	 * Starts the page 1 request only when the fragment is visible and no request has been started
	 * or completed yet.
	 */
	@Override
	protected void lazyLoad() {
		// isPrepared marks that the first load has already been started
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// On API level 11 and above the task runs on the shared Constants.exec executor; otherwise
		// plain execute is used.
		if (Constants.API_LEVEL_11) {
			new Apply_ToAudit_Task("0").executeOnExecutor(Constants.exec,
					String.valueOf(1));
		} else {
			new Apply_ToAudit_Task("0").execute(String.valueOf(1));
		}
		isPrepared = true;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an ApplyListActivity; any other activity makes this cast throw
		// ClassCastException.
		ApplyListActivity mActivity = (ApplyListActivity) activity;
		handler = mActivity.getHandler();
	}

	@Override
	public void onDestroy() {
		if (optionDialog != null && optionDialog.isShowing()) {
			optionDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// StatService page tracking is paired here and in onResume.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Takes the page number as a string. isload_more is "1" for a load-more request and "0" for a
	 * first load or reload. The result is true only when the response has code 1000, a data key
	 * and a non-empty data string.
	 */
	private class Apply_ToAudit_Task extends AsyncTask<String, Integer, Boolean> {

		private String isload_more;
		/**
		 * Filled on the background thread and merged into dataList only in onPostExecute on the UI
		 * thread, so the adapter never reads a list that is being filled.
		 */
		private ArrayList<Map<String, String>> newList = new ArrayList<Map<String, String>>();

		public Apply_ToAudit_Task(String isload_more) {
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			boolean flag = false;
			// Triggers onProgressUpdate on the UI thread so the spinner state is set before the
			// blocking network read.
			publishProgress(1);
			try {
				// Builds a GET query from the user id, OAuth token and secret, class id, page,
				// status 3 and device id, then reads it synchronously, which is allowed here
				// because this runs off the main thread.
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("https://api.example/Mobile/Index/getClassApplyListAction?&mid="
						+ pu.getUid()
						+ "&oauth_token="
						+ pu.getOauth_token()
						+ "&oauth_token_secret="
						+ pu.getOauth_token_secret()
						+ "&classId="
						+ classid + "&p=" + params[0] + "&status=3" + "&deviceId="+pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is encoded and must pass through Decrypt_Utils.decode
					// before it can be parsed as JSON.
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// getInt throws if totalPages is missing; the catch below then turns that into
					// a failed load.
					if (code.equals("1000") && jsonO.has("data")) {
						totalpage = jsonO.getInt("totalPages");
						String jsonDec = jsonO.getString("data");
						// An empty data string leaves flag false, so that page is reported as a
						// failure rather than as an empty list.
						if (!TextUtils.isEmpty(jsonDec)) {
							JSONArray array = new JSONArray(jsonDec);
							for (int i = 0; i < array.length(); i++) {
								// Every field is read with getString, so a row missing any key
								// throws and the whole request is reported as failed.
								JSONObject object = array.getJSONObject(i);
								Map<String, String> dataMap = new HashMap<String, String>();
								String id = object.getString("id");
								String applyTime = object
										.getString("applyTime");
								String userFace = object.getString("userFace");
								String userName = object.getString("userName");
								String email = object.getString("email");
								String mobile = object.getString("mobile");
								String opName = object.getString("opName");
								String opTime = object.getString("opTime");
								String status = object.getString("status");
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
								newList.add(dataMap);
							}
							flag = true;
						}
					}
				} else {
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
			super.onProgressUpdate(values);
			// A load-more request keeps the full-page spinner hidden; only first loads and reloads
			// show it.
			if (values[0] == 1) {
				if (isload_more.equals("1")) {
					jiazai_layout.setVisibility(View.GONE);
				} else {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The task can finish after the fragment has been detached; in that case no views are
			// touched.
			if (getActivity() != null) {
				jiazai_layout.setVisibility(View.GONE);
				// Rows gathered before any failure are appended whether or not the request
				// succeeded.
				dataList.addAll(newList);
				my_listview.onRefreshComplete();
				adapter.notifyDataSetChanged();
				if (result) {
					if (isload_more.equals("1")) {
						my_listview.onLoadMoreComplete();
						adapter.notifyDataSetChanged();
					}

					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// An empty result shows the no-info panel, hides the list and turns off
					// load-more.
					if (dataList.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						my_listview.setVisibility(View.GONE);
						my_listview.setCanLoadMore(false);
					} else {
						no_info_layout.setVisibility(View.GONE);
						my_listview.setVisibility(View.VISIBLE);
						my_listview.setCanLoadMore(true);
						// The listener is installed after each successful load. For example, with
						// totalpage 3 and page 1, two load-more calls request pages 2 and 3. At
						// page 3 the next call reports the list as full instead of requesting.
						my_listview
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

									@Override
									public void onLoadMore() {
										if (totalpage > page) {
											int movepage = ++page;
											if (Constants.API_LEVEL_11) {
												new Apply_ToAudit_Task("1")
														.executeOnExecutor(
																Constants.exec,
																String.valueOf(movepage));
											} else {
												new Apply_ToAudit_Task("1")
														.execute(String
																.valueOf(movepage));
											}
										} else {
											my_listview
													.onLoadMoreComplete_full();
										}

									}

								});
					}
					// Set only on success, so after a failure lazyLoad can still start a load.
					mHasLoadedOnce = true;
				} else {
					// On failure the list is hidden and the network-settings and retry panels are
					// shown.
					my_listview.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
					my_listview.setCanLoadMore(false);
				}
			}
		}

	}

	/**
	 * Sends the user's decision on one application: the agree button passes status "1" and the
	 * refuse dialog passes "2", with the application id as the single parameter.
	 */
	private class OptionClassAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private String status;

		public OptionClassAsyncTask(String status) {
			this.status = status;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			boolean flag = false;
			publishProgress(1);
			try {
				// Sends the id and status, together with the OAuth token and secret, to the check
				// action; the uid and device id go in the query string.
				String jsonStrDes = new CCM_File_down_up().Apply_Audit_AgreeAndRefuse
						(
						"http://api.example/Mobile/Index/checkClassApplyAction?&mid="
								+ pu.getUid() + "&deviceId="+pu.getImeiNum(), pu.getOauth_token(),
								pu.getOauth_token_secret(), params[0], status
						);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// As with the list request, success needs code "1000" and a data key in the
					// decoded JSON.
					if (code.equals("1000") && jsonO.has("data")) {
						flag = true;
					} else {
						flag = false;
					}
				} else {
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
			super.onProgressUpdate(values);
			if (values[0] == 1) {

			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (getActivity() != null) {
				if (result) {
					// On success the list is rebuilt from page 1, so the current rows reflect the
					// server after the change.
					dataList.clear();
					page = 1;
					new Apply_ToAudit_Task("0").execute(String.valueOf(1));
					Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT)
							.show();
					// Message 0 is always sent; then 3 is sent for status "1" and 2 for any other
					// status.
					handler.sendEmptyMessage(0);
					if (status.equals("1")) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(2);
					}

				} else {
					Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT)
							.show();
					// The list was hidden when the button was pressed; on failure it is shown
					// again with its old rows.
					my_listview.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Reads dataList directly, so it must be notified after every change to that list; item ids
	 * are just positions.
	 */
	class ToAuditAdapter extends BaseAdapter {

		DisplayImageOptions optionsAdapter;

		ImageLoader imageLoaderAdapter;

		public ToAuditAdapter() {
            // Shows rounded avatars with the same placeholder while loading, for an empty URI and
            // on failure. IN_SAMPLE_INT scaling and RGB_565 reduce bitmap memory, and images are
            // cached in memory and on disk.
            optionsAdapter  =
                    new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.default_me_myimg)
                            .showImageForEmptyUri(R.drawable.default_me_myimg)
                            .showImageOnFail(R.drawable.default_me_myimg)
                            .displayer(new RoundedBitmapDisplayer(200))
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
			imageLoaderAdapter = ImageLoader.getInstance();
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

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but their child views are looked up again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.apply_toauditlist_item, null);
			}
			ImageView include_toaudit_toplayout2_img = (ImageView) convertView
					.findViewById(R.id.include_toaudit_toplayout2_img);
			TextView include_toaudit_toplayout2_aduitprofessional = (TextView) convertView
					.findViewById(R.id.include_toaudit_toplayout2_aduitprofessional);
			ImageView include_toaudit_toplayout2_aduitprofessionalsex = (ImageView) convertView
					.findViewById(R.id.include_toaudit_toplayout2_aduitprofessionalsex);
			TextView include_toaudit_toplayout2_aduitid = (TextView) convertView
					.findViewById(R.id.include_toaudit_toplayout2_aduitid);
			TextView include_toaudit_toplayout2_aduittime = (TextView) convertView
					.findViewById(R.id.include_toaudit_toplayout2_aduittime);
			Button include_toaudit_buttonrefused = (Button) convertView
					.findViewById(R.id.include_toaudit_buttonrefused);
			Button include_toaudit_buttonagree = (Button) convertView
					.findViewById(R.id.include_toaudit_buttonagree);

			// id is captured by the button listeners, so each button acts on the row bound in this
			// call; rebinding a recycled row replaces the listeners.
			final Map<String, String> dataPosition = dataList.get(position);
			final String id = dataPosition.get("id");
			String applyTime = dataPosition.get("applyTime");
			String userFace = dataPosition.get("userFace");
			String userName = dataPosition.get("userName");
			String userGender = dataPosition.get("userGender");
			String email = dataPosition.get("email");
			String mobile = dataPosition.get("mobile");

			imageLoaderAdapter.displayImage(userFace,
					include_toaudit_toplayout2_img, optionsAdapter);
			include_toaudit_toplayout2_aduitprofessional.setText("申请人:"
					+ userName);
			// Only the exact value "male" selects the male icon; any other value, including null,
			// shows the female icon.
			if (userGender != null && userGender.equals("male")) {
				include_toaudit_toplayout2_aduitprofessionalsex
						.setImageDrawable(getResources().getDrawable(
								R.drawable.user_male));
			} else {
				include_toaudit_toplayout2_aduitprofessionalsex
						.setImageDrawable(getResources().getDrawable(
								R.drawable.user_female));
			}
			// The mobile number is preferred; the email is shown only when the mobile is null or
			// empty.
			if (!TextUtils.isEmpty(mobile)) {
				include_toaudit_toplayout2_aduitid.setText("申请账号:" + mobile);
			} else {
				include_toaudit_toplayout2_aduitid.setText("申请账号:" + email);
			}
			include_toaudit_toplayout2_aduittime.setText("申请时间:"
					+ DateUtil.getDateStr(Long.valueOf(applyTime)));
			// Refusing asks for confirmation first, while agreeing sends the request immediately.
			include_toaudit_buttonrefused
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setTitle("提示");
							builder.setMessage("您确定要拒绝吗？");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The list stays hidden until the task finishes: a
											// success reloads it, and a failure shows it again.
											new OptionClassAsyncTask("2").execute(id);
											my_listview.setVisibility(View.GONE);
											dialog.dismiss();
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});

							AlertDialog dlg = builder.create();
							dlg.show();
						}
					});
			include_toaudit_buttonagree
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new OptionClassAsyncTask("1").execute(id);
							my_listview.setVisibility(View.GONE);
						}
					});
			return convertView;
		}

	}

}
