/*
 * Builds a home screen that shows either a list of course sections or a teacher's expandable list
 * of their own courses and classes, depending on login state and user type. MainTask fetches the
 * home data on Constants.exec, decodes the body, and passes the "data" object to analysisData,
 * which fills the staging lists temList and temTeaCourses; showMainData then copies them into
 * arrayList and teaCourses, which MainAdapter and MainExpandableAdapter read. The same object is
 * cached under "main_cache", so setCacheData can render it straight away when the view is first
 * built and then start a pull refresh. One header view is attached to both lists, and only one
 * list is made visible at a time. The flags runCreate, runCreateView, setCache, isPrepared and
 * mHasLoadedOnce stop setup and the first load from running twice.
 */
package com.coder.kzxt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.adapter.ComCourseAdapter;
import com.coder.kzxt.adapter.ComLiveLessonAdapter;
import com.coder.kzxt.adapter.CreateCourseRangeAdapter;
import com.coder.kzxt.entity.BaseString;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.MainEntity;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.entity.TeaCourse;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshExpandableListView;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Cache;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomDialog;
import com.coder.kzxt.views.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 角色切换发现界面
 **/
public class RoleFragment extends BaseFragment {
	/**
	 * Helper read for login state, user type, device id, uid and tokens; analysisData writes the
	 * notice count into it, and the re-login dialog clears the user info through it.
	 */
	private PublicUtils pu;
	/**
	 * Root view inflated once and kept across onCreateView calls; it is detached from its old
	 * parent before each return so it can be attached again.
	 */
	private View v;
	private TextView title;
	private ImageView leftImage, rightImage, rightImage2;
	private PullToRefreshListView pullToRefreshView;
	private ListView my_listview;
	/**
	 * Adapter for the section list; it reads arrayList on every call, so replacing that field and
	 * notifying is enough to refresh it.
	 */
	private MainAdapter adapter;
	/**
	 * Rows of the section list, one MainEntity per section; showMainData replaces it with a fresh
	 * copy of temList rather than changing it in place.
	 */
	private ArrayList<MainEntity> arrayList;
	/**
	 * Disk cache holding the last good "data" object under "main_cache", read by setCacheData and
	 * lazyLoad and written after each successful MainTask.
	 */
	private Cache mCache;
	private RelativeLayout network_set_layout;
	/**
	 * jiazai_layout is the loading overlay shown only for type "0" tasks; load_fail_layout and
	 * load_fail_view make up the failure screen.
	 */
	private LinearLayout jiazai_layout, load_fail_layout, load_fail_view;
	private Button load_fail_button;
	private View headerView;
	/**
	 * no_reader_iv is the unread badge on the notification icon; it is hidden when the messages
	 * screen opens and reset after each successful load.
	 */
	private ImageView notification_iv, class_iv, no_reader_iv;
	private TextView tea_tx, stu_tx, create_tx;
	private LinearLayout role_ly;
	private ImageLoader imageLoader;
	private MyBroadcastReciver myBroadcast;
	/**
	 * tea_course_no_info_ly is shown to teachers who have no courses; my_tea_course_ly holds the
	 * teacher header section.
	 */
	private RelativeLayout tea_course_no_info_ly, my_tea_course_ly;

	/**
	 * Groups of the teacher list; showMainData replaces it with a copy of temTeaCourses for user
	 * type 2.
	 */
	private ArrayList<TeaCourse> teaCourses;
	/**
	 * Teacher list, shown in place of pullToRefreshView when the user type is 2.
	 */
	private PullToRefreshExpandableListView PullToExpandableRfreshView;
	private ExpandableListView my_ExpandableListView;
	private MainExpandableAdapter expandableAdapter;

	/**
	 * Dialog built once in onCreateView and reused for every long press on a class row.
	 */
	private CustomDialog customDialog;
	private ListView rangDialogList;
	/**
	 * The three dialog entries; their order fixes positions 0, 1 and 2 handled in the item click
	 * switch in getChildView.
	 */
	private List<BaseString> rangDataList;// 范围数据列表对象
	private CreateCourseRangeAdapter rangeDialogAdapter;

	/**
	 * Staging lists filled by analysisData on the MainTask background thread or from the cache;
	 * they are cleared before each parse and copied, not shared, when shown.
	 */
	private ArrayList<MainEntity> temList;
	private ArrayList<TeaCourse> temTeaCourses;
	/**
	 * Set at the end of the first onCreate and onCreateView setup, so a repeated lifecycle call on
	 * the same instance does not rebuild views, lists or the receiver.
	 */
	private boolean runCreate, runCreateView;
	/**
	 * Becomes true once cached data has been shown; after that setCacheData does nothing and
	 * lazyLoad fetches from the network even though a cache exists.
	 */
	private boolean setCache;
	/**
	 * isPrepared is set when lazyLoad starts its fetch; mHasLoadedOnce is set when any MainTask
	 * finishes while attached; either one makes lazyLoad return at once.
	 */
	private boolean isPrepared, mHasLoadedOnce;

	/**
	 * Number of row layouts MainAdapter declares; it must cover every value getItemViewType can
	 * return, which is 0 to 4 for the types analysisData assigns.
	 */
	final int VIEW_TYPE = 5;
	final int TYPE_0 = 0;
	final int TYPE_1 = 1;
	final int TYPE_2 = 2;
	final int TYPE_3 = 3;
	final int TYPE_4 = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One-time initialisation of helpers and lists; the lists must exist before onCreateView,
		// because setCacheData there already parses into them.
		if (!runCreate) {
			// Registers the host activity with the application object.
			UILApplication.getInstance().addActivity(getActivity());
			pu = new PublicUtils(getActivity());
			imageLoader = ImageLoader.getInstance();
			mCache = Cache.get(getActivity());
			arrayList = new ArrayList<MainEntity>();
			teaCourses = new ArrayList<TeaCourse>();

			temList = new ArrayList<MainEntity>();
			temTeaCourses = new ArrayList<TeaCourse>();
			rangDataList = new ArrayList<BaseString>();

			runCreate = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views, adapters, dialog and receiver are built only on the first call; the listeners
		// further down are set again on every call against the same views.
		if (v == null && !runCreateView) {
			v = inflater.inflate(R.layout.role_frament, container, false);

			title = (TextView) v.findViewById(R.id.title);
			title.setText(getResources().getString(R.string.app_name));
			leftImage = (ImageView) v.findViewById(R.id.leftImage);
			leftImage.setVisibility(View.GONE);
			rightImage = (ImageView) v.findViewById(R.id.rightImage);
			rightImage.setBackgroundResource(R.drawable.main_search);
			rightImage2 = (ImageView) v.findViewById(R.id.rightImage2);
			rightImage2.setBackgroundResource(R.drawable.main_down);

			network_set_layout = (RelativeLayout) v
					.findViewById(R.id.network_set_layout);
			jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
			load_fail_layout = (LinearLayout) v
					.findViewById(R.id.load_fail_layout);
			load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
			load_fail_view = (LinearLayout) v.findViewById(R.id.load_fail_view);
			// 获取到listview并设置相应属性
			pullToRefreshView = (PullToRefreshListView) v
					.findViewById(R.id.pullToRefreshView);
			// Only pull-down refresh is enabled; pull-up and scroll loading are off, so the empty
			// onPullUpToRefresh handlers are never needed.
			pullToRefreshView.setPullLoadEnabled(false);
			pullToRefreshView.setScrollLoadEnabled(false);
			pullToRefreshView.setPullRefreshEnabled(true);
			my_listview = pullToRefreshView.getRefreshableView();
			my_listview.setDivider(getResources()
					.getDrawable(R.color.hui_fenge));
			my_listview.setCacheColorHint(getResources().getColor(
					R.color.transparent));
			my_listview.setSelector(R.color.transparent);

			PullToExpandableRfreshView = (PullToRefreshExpandableListView) v
					.findViewById(R.id.pullToExpandableRfreshView);
			PullToExpandableRfreshView.setPullLoadEnabled(false);
			PullToExpandableRfreshView.setScrollLoadEnabled(false);
			PullToExpandableRfreshView.setPullRefreshEnabled(true);
			my_ExpandableListView = (ExpandableListView) PullToExpandableRfreshView
					.getRefreshableView();
			my_ExpandableListView.setDivider(null);
			my_ExpandableListView.setChildDivider(null);
			my_ExpandableListView.setCacheColorHint(getResources().getColor(
					R.color.transparent));
			my_ExpandableListView.setSelector(R.color.transparent);
			my_ExpandableListView.setGroupIndicator(null); // 去掉默认带的箭头

			// Header inflated without a parent; the same instance is added to both lists below.
			headerView = getActivity().getLayoutInflater().inflate(
					R.layout.main_header, null);
			notification_iv = (ImageView) headerView
					.findViewById(R.id.notification_iv);
			class_iv = (ImageView) headerView.findViewById(R.id.class_iv);
			no_reader_iv = (ImageView) headerView
					.findViewById(R.id.no_reader_iv);
			tea_course_no_info_ly = (RelativeLayout) headerView
					.findViewById(R.id.tea_course_no_info_ly);
			role_ly = (LinearLayout) headerView.findViewById(R.id.role_ly);
			tea_tx = (TextView) headerView.findViewById(R.id.tea_tx);
			stu_tx = (TextView) headerView.findViewById(R.id.stu_tx);
			my_tea_course_ly = (RelativeLayout) headerView
					.findViewById(R.id.my_tea_course_ly);
			create_tx = (TextView) headerView.findViewById(R.id.create_tx);
			// The tea_tx and stu_tx backgrounds are cast to GradientDrawable, so both must be
			// shape drawables in the layout or the cast throws; they get a 1 px stroke and a 20 px
			// corner radius.
			GradientDrawable stuGrad = (GradientDrawable) stu_tx.getBackground();
			stuGrad.setStroke(1, getActivity().getResources().getColor(
					R.color.huang3_new));
			stuGrad.setCornerRadius(20);
			GradientDrawable teaGrad = (GradientDrawable) tea_tx.getBackground();
			teaGrad.setStroke(1, getActivity().getResources().getColor(
					R.color.huang3_new));
			teaGrad.setCornerRadius(20);
			
			// Header added with no data and not selectable, and before setAdapter, which older
			// ListView versions require.
			my_listview.addHeaderView(headerView, null, false);
			adapter = new MainAdapter();
			my_listview.setAdapter(adapter);

			// The same header view goes into the teacher list too; showMainData keeps only one of
			// the two lists visible.
			my_ExpandableListView.addHeaderView(headerView, null, false);
			expandableAdapter = new MainExpandableAdapter();
			my_ExpandableListView.setAdapter(expandableAdapter);

			// Cached data is shown only after both adapters and the header views exist, because
			// showMainData touches all of them.
			setCacheData();

			BaseString rang1 = new BaseString("作业");
			BaseString rang2 = new BaseString("考试");
			BaseString rang3 = new BaseString("学员");
			rangDataList.add(rang1);
			rangDataList.add(rang2);
			rangDataList.add(rang3);

			// The dialog's list view is found by id inside the custom layout and given the range
			// adapter over the three entries.
			customDialog = new CustomDialog(getActivity(),
					R.layout.dlg_custom_list);
			rangDialogList = (ListView) customDialog.findViewById(R.id.list);
			rangeDialogAdapter = new CreateCourseRangeAdapter(getActivity(),
					rangDataList);
			rangDialogList.setAdapter(rangeDialogAdapter);

			// Receiver for the refresh action; it is registered on the activity here and
			// unregistered in onDestroy, and each broadcast runs a silent type "2" reload.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.coder.CNCNC.activity.refreshdata");
			myBroadcast = new MyBroadcastReciver();
			getActivity().registerReceiver(myBroadcast, intentFilter);

			runCreateView = true;
		}

		// Search opens without a login check, unlike the download, teacher, notification and class
		// entries below.
		rightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						AllCourseSearch_Activity.class));
			}
		});

		rightImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 启动下载中心界面
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("from", "mainfragment_down");
					startActivity(intent);
				} else {
					startActivity(new Intent(getActivity(),
							Download_Centre_Activity.class));
				}
			}
		});

		tea_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-out users are sent to login, while signed-in users go straight to course
				// creation.
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("from", "mainfragment_tea");
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							CreateCourseAct.class);
					startActivity(intent);
				}
			}
		});

		// The student role button opens the login screen in every case.
		stu_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("from", "mainfragment_stu");
				startActivity(intent);
			}
		});

		notification_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("from", "mainfragment_noti");
					startActivity(intent);
				} else {
					// Hides the unread badge before the messages screen opens; the next successful
					// load sets it again from the stored counts.
					no_reader_iv.setVisibility(View.GONE);
					startActivity(new Intent(getActivity(),
							My_MessageInfo_Activity.class));
				}
			}
		});

		class_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same login gate as above, leading to the class screen.
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("from", "mainfragment_class");
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							My_Class_Activity.class);
					startActivity(intent);
				}
			}
		});

		create_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CreateCourseAct.class);
				startActivity(intent);
			}
		});

		// 网络设置监听，跳转到系统网络设置
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
				// Retry hides the failure layout and reruns as type "0", so the loading overlay
				// shows again and a second failure hides both lists.
				load_fail_layout.setVisibility(View.GONE);
				new MainTask("0").executeOnExecutor(Constants.exec);
			}
		});

		// Pull-down on either list runs MainTask with type "1", which skips the loading overlay
		// and keeps the lists visible if the request fails.
		pullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						new MainTask("1").executeOnExecutor(Constants.exec);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});

		// The teacher list's pull-down uses the same type "1" reload as the section list.
		PullToExpandableRfreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new MainTask("1").executeOnExecutor(Constants.exec);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});

		// Group clicks are consumed here, so groups open and close only through the ex_ly and
		// up_ly rows.
		my_ExpandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// 拦截分组点击，分组不随点击展开或收起
						return true;
					}
				});

		// v is reused across calls, and a view that still has a parent cannot be added to a new
		// container, so it is detached first.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	@Override
	protected void lazyLoad() {
		// Returns when a fetch has already been started, the fragment is not visible, or a load
		// has finished.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		JSONObject jsonObject = mCache.getAsJSONObject("main_cache");
		// Example: with no cache, jsonObject is null and the fetch runs; with a cache already
		// shown by setCacheData, setCache is true and the fetch also runs; a cache present while
		// setCache is still false starts nothing.
		if (setCache || (jsonObject == null)) {
			new MainTask("0").executeOnExecutor(Constants.exec);
			isPrepared = true;
		}
	}

	/**
	 * Background fetch of the home data. Type "0" is the first load or a retry, with an overlay
	 * and a full failure screen; "1" is a pull refresh; "2" is a silent reload after logout or a
	 * broadcast, handled like "1".
	 */
	private class MainTask extends AsyncTask<String, Integer, Boolean> {
		private String type;
		/**
		 * Starts empty so the code checks in onPostExecute work even when the request fails before
		 * any code is parsed.
		 */
		private String code = "";
		/**
		 * The response's "data" object, kept so onPostExecute can cache it after a success.
		 */
		private JSONObject jsonObject;

		public MainTask(String type) {
			this.type = type;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Stays false when the response is empty, so an empty body is treated as a failure.
			boolean flag = false;
			// Posts to the UI thread so the loading overlay can appear before the blocking request
			// starts.
			publishProgress(1);
			try {
				// The request carries the device id, the uid as mid, and the oauth token pair from
				// pu; read_Json_NoThread runs on this background thread.
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://api.example/Mobile/Index/getHomeAction?"
								+ "deviceId="
								+ pu.getImeiNum()
								+ "&useRule=1"
								+ "&type=1"
								+ "&mid="
								+ String.valueOf(pu.getUid())
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The staging lists are cleared only when a non-empty body arrives, so an
					// empty response leaves the previously staged entries as they were.
					temList.clear();
					temTeaCourses.clear();
					// The body is decoded before JSON parsing, and the decoded text is logged.
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					Log.i("devtag", "首页数据---------" + jsonStr);
					code = jsonO.getString("code");
					// Only code "1000" together with a "data" key counts as success; any other
					// code stays in the code field for onPostExecute to act on.
					if (code.equals("1000") && jsonO.has("data")) {
						jsonObject = jsonO.getJSONObject("data");
						analysisData(jsonObject);
						flag = true;
					} else {
						flag = false;
					}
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
			// Only type "0" shows the loading overlay; refresh and silent reloads rely on the pull
			// header or show nothing.
			if (values[0] == 1 && type.equals("0")) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all UI work if the fragment has been detached by the time the task ends;
			// mHasLoadedOnce then stays unchanged.
			if (RoleFragment.this.getActivity() != null) {
				jiazai_layout.setVisibility(View.GONE);
				// Both refresh indicators are stopped, whichever list started the refresh.
				pullToRefreshView.onPullDownRefreshComplete();
				PullToExpandableRfreshView.onPullDownRefreshComplete();

				if (result) {
					pullToRefreshView.setVisibility(View.VISIBLE);
					PullToExpandableRfreshView.setVisibility(View.VISIBLE);
					// The cache is written only after a success, so a failed load keeps the last
					// good data for setCacheData.
					mCache.put("main_cache", jsonObject);
					load_fail_layout.setVisibility(View.GONE);
					// showMainData copies the staged lists and picks which list to show for the
					// current login state and user type.
					showMainData(temList, temTeaCourses);
					// The badge is hidden only when the notice count is 0 and the mail flag is
					// false; analysisData stores an empty noticeNum as "0" during the same parse.
					if (Integer.parseInt(pu.getNoticeNum()) == 0
							&& !pu.getMailNum()) {
						no_reader_iv.setVisibility(View.GONE);
					} else {
						no_reader_iv.setVisibility(View.VISIBLE);
					}
				} else {
					// 提示用户重新登录
					if (code.equals("2001") || code.equals("2004")) {
						// Codes 2001 and 2004 open a dialog that cannot be cancelled; the right
						// button clears the user info, reloads as type "2" and opens login only
						// when the network is available, and otherwise shows a toast and just
						// closes; the left button clears and reloads without opening login.
						final CustomDialog dialog = new CustomDialog(getActivity());
						TextView message = (TextView) dialog
								.findViewById(R.id.message);
						TextView rightBtn = (TextView) dialog
								.findViewById(R.id.rightBtn);
						TextView leftBtn = (TextView) dialog
								.findViewById(R.id.leftBtn);

						message.setText("您需要重新登录账号");
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.show();
						rightBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (NetworkUtil
										.isNetworkAvailable(getActivity())) {
									pu.clearUserInfo();
									new MainTask("2")
											.executeOnExecutor(Constants.exec);
									startActivity(new Intent(getActivity(),
											LoginActivity.class));
								} else {
									Toast.makeText(getActivity(), "网络未连接",
											Toast.LENGTH_SHORT).show();
								}
								dialog.dismiss();
							}
						});
						leftBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								pu.clearUserInfo();
								new MainTask("2")
										.executeOnExecutor(Constants.exec);
								dialog.dismiss();
							}
						});
					} else {
						// For other failures, type "0" hides both lists and shows the full failure
						// view, while refresh types keep the current lists and show only the
						// failure bar and the network settings row.
						if (type.equals("0")) {
							pullToRefreshView.setVisibility(View.GONE);
							PullToExpandableRfreshView.setVisibility(View.GONE);
							load_fail_view.setVisibility(View.VISIBLE);
						} else {
							load_fail_view.setVisibility(View.GONE);
						}
						load_fail_layout.setVisibility(View.VISIBLE);
						network_set_layout.setVisibility(View.VISIBLE);
					}
				}
				// Set after success and after failure alike, so lazyLoad never starts a second
				// first-load.
				mHasLoadedOnce = true;
			}
		}
	}

	/**
	 * 解析数据
	 **/
	private void analysisData(JSONObject jsonObject) {
		// Each key is optional, and each non-empty array adds one MainEntity to temList in a fixed
		// order: live 0, quality 1, offline 2, pay 3, free 4, which becomes the row order. One try
		// covers everything, so an exception stops the keys after it while keeping the entries
		// already added.
		try {
			if (jsonObject.has("noticeNum")) {
				String noticeNum = jsonObject.getString("noticeNum");
				// An empty notice count is stored as "0", so the numeric parse in onPostExecute
				// always gets digits from this path.
				if (TextUtils.isEmpty(noticeNum)) {
					pu.setNoticeNum("0");
				} else {
					pu.setNoticeNum(noticeNum);
				}
			}

			String courseLive;
			if (jsonObject.has("courseLive")) {
				// getString on an array value returns its JSON text, so the field parses the same
				// whether the server sends an array or its string form.
				courseLive = jsonObject.getString("courseLive");
				if (!TextUtils.isEmpty(courseLive)) {
					JSONArray LiveArray = new JSONArray(courseLive);
					if (LiveArray.length() > 0) {
						// Type 0 entity holds one map per live lesson; any missing field makes
						// getString throw, which aborts the rest of analysisData.
						MainEntity mainEntity = new MainEntity();
						mainEntity.setType(0);
						ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < LiveArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject liveObject = LiveArray.getJSONObject(i);
							String liveLessonId = liveObject.getString("id");
							String liveTitle = liveObject.getString("liveTitle");
							String courseId = liveObject.getString("courseId");
							String publicCourse = liveObject
									.getString("publicCourse");
							String createUid = liveObject
									.getString("createUid");
							String liveUrl = liveObject.getString("liveUrl");
							String liveStatus = liveObject
									.getString("liveStatus");
							String aboutBegin = liveObject
									.getString("aboutBegin");
							String chatRoomStatus = liveObject
									.getString("chatRoomStatus");
							hashMap.put("liveLessonId", liveLessonId);
							hashMap.put("liveTitle", liveTitle);
							hashMap.put("courseId", courseId);
							hashMap.put("publicCourse", publicCourse);
							hashMap.put("createUid", createUid);
							hashMap.put("liveUrl", liveUrl);
							hashMap.put("liveStatus", liveStatus);
							hashMap.put("aboutBegin", aboutBegin);
							hashMap.put("chatRoomStatus", chatRoomStatus);
							arrayList.add(hashMap);
						}
						mainEntity.setArrayList(arrayList);
						temList.add(mainEntity);
					}
				}
			}

			String qualitys;
			if (jsonObject.has("qualityCourse")) {
				// The four course sections share analysisComData and differ only in the type set
				// on the entity.
				qualitys = jsonObject.getString("qualityCourse");
				if (!TextUtils.isEmpty(qualitys)) {
					JSONArray qualitysArray = new JSONArray(qualitys);
					if (qualitysArray.length() > 0) {
						MainEntity mainEntity = new MainEntity();
						mainEntity.setType(1);
						analysisComData(qualitysArray, mainEntity);
					}
				}
			}

			String offLines;
			if (jsonObject.has("offLineCourse")) {
				offLines = jsonObject.getString("offLineCourse");
				if (!TextUtils.isEmpty(offLines)) {
					JSONArray offLinesArray = new JSONArray(offLines);
					if (offLinesArray.length() > 0) {
						MainEntity mainEntity = new MainEntity();
						mainEntity.setType(2);
						analysisComData(offLinesArray, mainEntity);
					}
				}
			}

			String pays;
			if (jsonObject.has("payCourse")) {
				pays = jsonObject.getString("payCourse");
				if (!TextUtils.isEmpty(pays)) {
					JSONArray paysArray = new JSONArray(pays);
					if (paysArray.length() > 0) {
						MainEntity mainEntity = new MainEntity();
						mainEntity.setType(3);
						analysisComData(paysArray, mainEntity);
					}
				}
			}

			String frees;
			if (jsonObject.has("freeCourse")) {
				frees = jsonObject.getString("freeCourse");
				if (!TextUtils.isEmpty(frees)) {
					JSONArray freesArray = new JSONArray(frees);
					if (freesArray.length() > 0) {
						MainEntity mainEntity = new MainEntity();
						mainEntity.setType(4);
						analysisComData(freesArray, mainEntity);
					}
				}
			}

			// myCourse fills temTeaCourses for the teacher list, one TeaCourse per course.
			String myCourses;
			if (jsonObject.has("myCourse")) {
				myCourses = jsonObject.getString("myCourse");
				if (!TextUtils.isEmpty(myCourses)) {
					JSONArray myCoursesArray = new JSONArray(myCourses);
					if (myCoursesArray.length() > 0) {
						for (int i = 0; i < myCoursesArray.length(); i++) {
							TeaCourse teaCourse = new TeaCourse();
							JSONObject myCoursesObject = myCoursesArray
									.getJSONObject(i);
							String title = myCoursesObject.getString("title");
							String pic = myCoursesObject.getString("pic");
							String publicCourse = myCoursesObject
									.getString("publicCourse");
							String classNum = myCoursesObject
									.getString("classNum");
							String courseId = myCoursesObject
									.getString("courseId");
							teaCourse.setCourseName(title);
							teaCourse.setCoursePic(pic);
							teaCourse.setPublicCourse(publicCourse);
							teaCourse.setCourseClassNum(classNum);
							teaCourse.setCourseId(courseId);

							// Only the first course starts marked "1", the expanded state;
							// showMainData expands group 0 and getGroupView shows the expand row
							// only for "0". Example: three courses get "1", "0", "0".
							if (i == 0) {
								teaCourse.setIsgroup("1");
							} else {
								teaCourse.setIsgroup("0");
							}

							// classDetail is optional; when it is missing or empty, setClassList
							// is not called for that course.
							if (myCoursesObject.has("classDetail")) {
								String classDetail = myCoursesObject
										.getString("classDetail");
								if (!TextUtils.isEmpty(classDetail)) {
									JSONArray classDetailArray = new JSONArray(
											classDetail);
									if (classDetailArray.length() > 0) {
										ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
										for (int j = 0; j < classDetailArray
												.length(); j++) {
											// Each class becomes a map of id, className and
											// signInNumber, read back by getChildView and the
											// dialog handlers.
											HashMap<String, String> hashMap = new HashMap<String, String>();
											JSONObject classDetailObject = classDetailArray
													.getJSONObject(j);
											String id = classDetailObject
													.getString("id");
											String className = classDetailObject
													.getString("className");
											String signInNumber = classDetailObject
													.getString("signInNumber");
											hashMap.put("id", id);
											hashMap.put("className", className);
											hashMap.put("signInNumber",
													signInNumber);
											arrayList.add(hashMap);
										}
										teaCourse.setClassList(arrayList);
									}
								}
							}
							// The course is added even when it has no classes.
							temTeaCourses.add(teaCourse);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析 "qualityCourse":精品, "offLineCourse":授课, "payCourse":付费, "freeCourse":免费数据的方法
	 * */
	private void analysisComData(JSONArray jsonArray, MainEntity mainEntity) {
		// Builds one map per course with every value as a string, price included. The entity is
		// added to temList only after every item parses, so one bad item drops the whole section
		// while analysisData carries on with the next key.
		try {
			ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				JSONObject qualitysObject = jsonArray.getJSONObject(i);
				String subtitle = qualitysObject.getString("subtitle");
				String title = qualitysObject.getString("title");
				String pic = qualitysObject.getString("pic");
				String courseId = qualitysObject.getString("courseId");
				String studyNum = qualitysObject.getString("studyNum");
				String lessonNum = qualitysObject.getString("lessonNum");
				// Price is read as an int and stored as its decimal string.
				int price = qualitysObject.getInt("price");
				hashMap.put("subtitle", subtitle);
				hashMap.put("pic", pic);
				hashMap.put("courseId", courseId);
				hashMap.put("title", title);
				hashMap.put("studyNum", studyNum);
				hashMap.put("lessonNum", lessonNum);
				hashMap.put("price", price + "");
				// publicCourse is read directly into the map; a missing key throws and drops the
				// section like the fields above.
				hashMap.put("publicCourse",
						qualitysObject.getString("publicCourse"));
				arrayList.add(hashMap);
			}
			mainEntity.setArrayList(arrayList);
			temList.add(mainEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示数据
	 * */
	private void showMainData(ArrayList<MainEntity> temList,
			ArrayList<TeaCourse> temTeaCourses) {
		// 判断用户是否登录
		if (TextUtils.isEmpty(pu.getIsLogin())) {
			// 显示学生界面
			arrayList = new ArrayList<MainEntity>(temList);
			// arrayList is a new copy of temList, so the next parse clearing temList on the
			// background thread does not change the rows this adapter shows.
			adapter.notifyDataSetChanged();
			pullToRefreshView.setVisibility(View.VISIBLE);
			PullToExpandableRfreshView.setVisibility(View.GONE);
			role_ly.setVisibility(View.VISIBLE);
			my_tea_course_ly.setVisibility(View.GONE);
			tea_course_no_info_ly.setVisibility(View.GONE);
		} else {
			// 获取用户类型
			int userType = pu.getUserType();
			// Signed-in users never see the role chooser unless they fall through to the last
			// branch below.
			role_ly.setVisibility(View.GONE);
			// Type 1 gets the section list with the teacher header hidden.
			if (userType == 1) { // 学生
				// 显示学生界面
				arrayList = new ArrayList<MainEntity>(temList);
				adapter.notifyDataSetChanged();
				role_ly.setVisibility(View.GONE);
				pullToRefreshView.setVisibility(View.VISIBLE);
				PullToExpandableRfreshView.setVisibility(View.GONE);
				my_tea_course_ly.setVisibility(View.GONE);
				tea_course_no_info_ly.setVisibility(View.GONE);
			} else if (userType == 2) { // 讲师
				// 显示讲师界面
				teaCourses = new ArrayList<TeaCourse>(temTeaCourses);
				my_tea_course_ly.setVisibility(View.VISIBLE);
				if (teaCourses.size() > 0) {
					tea_course_no_info_ly.setVisibility(View.GONE);
					// Group 0 is expanded only when a first course exists; with no courses the
					// empty-state layout shows instead.
					my_ExpandableListView.expandGroup(0, true);
				} else {
					tea_course_no_info_ly.setVisibility(View.VISIBLE);
				}
				// Notified after the visibility changes so the group rows redraw against the new
				// list.
				expandableAdapter.notifyDataSetChanged();
				pullToRefreshView.setVisibility(View.GONE);
				PullToExpandableRfreshView.setVisibility(View.VISIBLE);
			} else {
				// 显示学生界面
				arrayList = new ArrayList<MainEntity>(temList);
				adapter.notifyDataSetChanged();
				role_ly.setVisibility(View.GONE);
				pullToRefreshView.setVisibility(View.VISIBLE);
				PullToExpandableRfreshView.setVisibility(View.GONE);
				// Types other than 1 and 2 get the section list, and role_ly ends up visible after
				// being hidden just above.
				role_ly.setVisibility(View.VISIBLE);
				my_tea_course_ly.setVisibility(View.GONE);
				tea_course_no_info_ly.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Adapter for the section list: each row is one MainEntity whose items are shown by a nested
	 * MyListView with its own adapter.
	 */
	class MainAdapter extends BaseAdapter {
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

		@Override
		public int getItemViewType(int position) {
			// Entity types 0 to 4 map to the view types one to one; any other value is returned
			// unchanged and would fall outside the VIEW_TYPE range.
			int type = arrayList.get(position).getType();
			if (type == 0) {
				type = TYPE_0;
			} else if (type == 1) {
				type = TYPE_1;
			} else if (type == 2) {
				type = TYPE_2;
			} else if (type == 3) {
				type = TYPE_3;
			} else if (type == 4) {
				type = TYPE_4;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the holder matching this row's type is set; the others stay null and are never
			// read on this call.
			ViewHolder0 holder0 = null;
			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			ViewHolder3 holder3 = null;
			ViewHolder4 holder4 = null;
			int type = getItemViewType(position);
			// Rows are inflated without a parent; ListView recycles views per view type, so a
			// reused convertView always carries the holder class of its own type.
			if (convertView == null) {
				switch (type) {
				case TYPE_0:
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_livelesson, null);
					holder0 = new ViewHolder0();
					// 初始化直播课程的相关控件以及变量
					holder0.more_live_ly = (RelativeLayout) convertView
							.findViewById(R.id.more_live_ly);
					holder0.mylistview_livelesson = (MyListView) convertView
							.findViewById(R.id.mylistview_livelesson);
					convertView.setTag(holder0);
					break;
				case TYPE_1:
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_boutique_course, null);
					holder1 = new ViewHolder1();
					// 初始化更多精品课的相关控件以及变量
					holder1.more_boutique_ly = (RelativeLayout) convertView
							.findViewById(R.id.more_boutique_ly);
					holder1.mylistview_boutique = (MyListView) convertView
							.findViewById(R.id.mylistview_boutique);
					holder1.type_iv = (ImageView) convertView
							.findViewById(R.id.type_iv);
					holder1.type_text = (TextView) convertView
							.findViewById(R.id.type_text);
					holder1.more_tx = (TextView) convertView
							.findViewById(R.id.more_tx);
					convertView.setTag(holder1);
					break;
				case TYPE_2:
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_boutique_course, null);
					holder2 = new ViewHolder2();
					// 初始化授课课程的相关控件以及变量
					holder2.more_boutique_ly = (RelativeLayout) convertView
							.findViewById(R.id.more_boutique_ly);
					holder2.mylistview_boutique = (MyListView) convertView
							.findViewById(R.id.mylistview_boutique);
					holder2.type_iv = (ImageView) convertView
							.findViewById(R.id.type_iv);
					holder2.type_text = (TextView) convertView
							.findViewById(R.id.type_text);
					convertView.setTag(holder2);
					break;
				case TYPE_3:
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_boutique_course, null);
					holder3 = new ViewHolder3();
					// 初始化付费课程的相关控件以及变量
					holder3.more_boutique_ly = (RelativeLayout) convertView
							.findViewById(R.id.more_boutique_ly);
					holder3.mylistview_boutique = (MyListView) convertView
							.findViewById(R.id.mylistview_boutique);
					holder3.type_iv = (ImageView) convertView
							.findViewById(R.id.type_iv);
					holder3.type_text = (TextView) convertView
							.findViewById(R.id.type_text);
					convertView.setTag(holder3);
					break;
				case TYPE_4:
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_boutique_course, null);
					holder4 = new ViewHolder4();
					// 初始化免费课程的相关控件以及变量
					holder4.more_boutique_ly = (RelativeLayout) convertView
							.findViewById(R.id.more_boutique_ly);
					holder4.mylistview_boutique = (MyListView) convertView
							.findViewById(R.id.mylistview_boutique);
					holder4.type_iv = (ImageView) convertView
							.findViewById(R.id.type_iv);
					holder4.type_text = (TextView) convertView
							.findViewById(R.id.type_text);
					convertView.setTag(holder4);
					break;
				}
			} else {
				switch (type) {
				case TYPE_0:
					holder0 = (ViewHolder0) convertView.getTag();
					break;
				case TYPE_1:
					holder1 = (ViewHolder1) convertView.getTag();
					break;
				case TYPE_2:
					holder2 = (ViewHolder2) convertView.getTag();
					break;
				case TYPE_3:
					holder3 = (ViewHolder3) convertView.getTag();
					break;
				case TYPE_4:
					holder4 = (ViewHolder4) convertView.getTag();
					break;
				}
			}
			// Binding runs on every call and gives the inner list a new adapter over the entity's
			// maps.
			switch (type) {
			case TYPE_0: // 直播课程
				ArrayList<HashMap<String, String>> lessonHashMaps = arrayList
						.get(position).getArrayList();
				holder0.mylistview_livelesson
						.setAdapter(new ComLiveLessonAdapter(getActivity(),
								lessonHashMaps));
				// The live section's "more" row opens the live lesson list using the application
				// context.
				holder0.more_live_ly.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity()
								.getApplicationContext(),
								LiveLesson_SeeMore_Activity.class);
						startActivity(intent);
					}
				});
				break;
			case TYPE_1: // 精品课程
				// The quality section hides more_tx and sets no "more" listener; the last
				// ComCourseAdapter argument runs 0 to 3 across the four course sections.
				holder1.type_iv.setBackgroundResource(R.drawable.main_boutique);
				holder1.type_text.setText("精品课程");
				holder1.more_tx.setVisibility(View.GONE);
				ArrayList<HashMap<String, String>> courseHashMaps1 = arrayList
						.get(position).getArrayList();
				holder1.mylistview_boutique.setAdapter(new ComCourseAdapter(
						getActivity(), courseHashMaps1, imageLoader, 0));
				break;
			case TYPE_2: // 授课课程
				holder2.type_iv.setBackgroundResource(R.drawable.main_boutique);
				holder2.type_text.setText("授课课程");
				ArrayList<HashMap<String, String>> courseHashMaps2 = arrayList
						.get(position).getArrayList();
				holder2.mylistview_boutique.setAdapter(new ComCourseAdapter(
						getActivity(), courseHashMaps2, imageLoader, 1));
				// "More" opens the classified course list with type 1 for offline courses, 2 for
				// paid and 3 for free.
				holder2.more_boutique_ly.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								AllClassifyCourseActivity.class);
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				});
				break;
			case TYPE_3: // 付费课程
				holder3.type_iv.setBackgroundResource(R.drawable.main_pay);
				holder3.type_text.setText("付费课程");
				ArrayList<HashMap<String, String>> courseHashMaps3 = arrayList
						.get(position).getArrayList();
				holder3.mylistview_boutique.setAdapter(new ComCourseAdapter(
						getActivity(), courseHashMaps3, imageLoader, 2));
				holder3.more_boutique_ly.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								AllClassifyCourseActivity.class);
						intent.putExtra("type", 2);
						startActivity(intent);
					}
				});
				break;
			case TYPE_4: // 免费课程
				holder4.type_iv.setBackgroundResource(R.drawable.main_free);
				holder4.type_text.setText("免费课程");
				ArrayList<HashMap<String, String>> courseHashMaps4 = arrayList
						.get(position).getArrayList();
				holder4.mylistview_boutique.setAdapter(new ComCourseAdapter(
						getActivity(), courseHashMaps4, imageLoader, 3));
				holder4.more_boutique_ly.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								AllClassifyCourseActivity.class);
						intent.putExtra("type", 3);
						startActivity(intent);
					}
				});
				break;
			}
			return convertView;
		}
	}

	/** 设置从本地读取数据 **/
	private void setCacheData() {
		// Runs once, when a cache exists and has not yet been shown. It parses the cache into the
		// staging lists, shows it, then starts a programmatic pull refresh on the list that
		// showMainData made visible.
		JSONObject jsonObject = mCache.getAsJSONObject("main_cache");
		if (!setCache && (jsonObject != null)) {
			temList.clear();
			temTeaCourses.clear();
			analysisData(jsonObject);
			showMainData(temList, temTeaCourses);
			// Logged-out users and type 1 refresh the section list, type 2 refreshes the teacher
			// list, and other signed-in types get no automatic refresh.
			if (!TextUtils.isEmpty(pu.getIsLogin())) {
				if (pu.getUserType() == 1) {
					pullToRefreshView.doPullRefreshing(true, 1000);
				} else if (pu.getUserType() == 2) {
					PullToExpandableRfreshView.doPullRefreshing(true, 1000);
				}
			} else {
				pullToRefreshView.doPullRefreshing(true, 1000);
			}
			// Marks the cache as shown, so lazyLoad will fetch from the network and this method
			// will not run its body again.
			setCache = true;
		}
	}

	/**
	 * Adapter for the teacher list: groups are teaCourses and children are each course's classList
	 * maps; ids are all 0 and not stable.
	 */
	class MainExpandableAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return teaCourses.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return teaCourses.get(groupPosition).getClassList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return teaCourses.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return teaCourses.get(groupPosition).getClassList()
					.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, final ViewGroup parent) {
			ViewHolderGroup holderGroup = null;
			if (convertView == null) {
				holderGroup = new ViewHolderGroup();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_main_group, null);
				holderGroup.course_ly = (LinearLayout) convertView
						.findViewById(R.id.course_ly);
				holderGroup.course_img = (ImageView) convertView
						.findViewById(R.id.course_img);
				holderGroup.course_name_text = (TextView) convertView
						.findViewById(R.id.course_name_text);
				holderGroup.study_money = (TextView) convertView
						.findViewById(R.id.study_money);
				holderGroup.study_time = (TextView) convertView
						.findViewById(R.id.study_time);
				holderGroup.ex_ly = (RelativeLayout) convertView
						.findViewById(R.id.ex_ly);
				convertView.setTag(holderGroup);
			} else {
				holderGroup = (ViewHolderGroup) convertView.getTag();
			}

			// The study time line is not used for teacher course rows.
			holderGroup.study_time.setVisibility(View.GONE);
			final TeaCourse teaCourse = teaCourses.get(groupPosition);
			final String courseName = teaCourse.getCourseName();
			final String coursePic = teaCourse.getCoursePic();
			final String publicCourse = teaCourse.getPublicCourse();
			final String courseClassNum = teaCourse.getCourseClassNum();
			final String courseId = teaCourse.getCourseId();
			final String isgroup = teaCourse.getIsgroup();
			holderGroup.course_name_text.setText(courseName);
			imageLoader.displayImage(coursePic, holderGroup.course_img,
					ImageLoaderOptions.courseOptions);
			// Shows the course's class count as sent by the server.
			holderGroup.study_money.setText("授课班：" + courseClassNum + "个");
			// ex_ly shows only when the class count is non-empty, not "0", and the group is marked
			// collapsed. Example: classNum "2" with isgroup "0" shows it; after ex_ly is tapped,
			// isgroup becomes "1" and it hides.
			if (!TextUtils.isEmpty(courseClassNum)
					&& !courseClassNum.equals("0")) {
				if (isgroup.equals("0")) {
					holderGroup.ex_ly.setVisibility(View.VISIBLE);
				} else {
					holderGroup.ex_ly.setVisibility(View.GONE);
				}
			} else {
				holderGroup.ex_ly.setVisibility(View.GONE);
			}

			// Tapping the course area opens the teacher course detail with a MyCourseBean under
			// the key "Bean".
			holderGroup.course_ly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyCourseBean bean = new MyCourseBean();
					bean.setCourseId(courseId);
					bean.setCourseName(courseName);
					bean.setClassNum(courseClassNum);
					bean.setPublicCourse(publicCourse);
					bean.setPic(coursePic);

					Intent intent = new Intent(getActivity(),
							CourseDetailTeacherActivity.class);
					intent.putExtra("Bean", bean);
					startActivity(intent);
				}
			});

			// Expands this group, marks it "1" and redraws so ex_ly hides; teaCourse is the object
			// captured at bind time.
			holderGroup.ex_ly.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					my_ExpandableListView.expandGroup(groupPosition, true);
					teaCourse.setIsgroup("1");
					expandableAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			ViewHolderChild holderChild = null;
			if (convertView == null) {
				holderChild = new ViewHolderChild();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_main_child, null);
				holderChild.class_iv = (ImageView) convertView
						.findViewById(R.id.class_iv);
				holderChild.child_zong_ly = (RelativeLayout) convertView
						.findViewById(R.id.child_zong_ly);
				holderChild.class_tx = (TextView) convertView
						.findViewById(R.id.class_tx);
				holderChild.click_tx = (TextView) convertView
						.findViewById(R.id.click_tx);
				holderChild.up_ly = (RelativeLayout) convertView
						.findViewById(R.id.up_ly);
				holderChild.fenge_v = (View) convertView
						.findViewById(R.id.fenge_v);
				convertView.setTag(holderChild);
			} else {
				holderChild = (ViewHolderChild) convertView.getTag();
			}

			// Class data is looked up from the group's list at each bind, so recycled child views
			// always show the current data.
			final TeaCourse teaCourse = teaCourses.get(groupPosition);
			final String courseId = teaCourse.getCourseId();
			final String publicCourse = teaCourse.getPublicCourse();
			final ArrayList<HashMap<String, String>> classList = teaCourse
					.getClassList();

			HashMap<String, String> hashMap = classList.get(childPosition);
			final String classId = hashMap.get("id");
			final String className = hashMap.get("className");
			final String signInNumber = hashMap.get("signInNumber");

			holderChild.class_tx.setText(className);
			// classId must be numeric; Integer.parseInt throws on anything else, here and in the
			// click handlers below.
			PublicUtils.SetClassImage(holderChild.class_iv,
					Integer.parseInt(classId));

			// Only the last child shows the collapse row, and the divider is dropped there.
			if (isLastChild) {
				holderChild.up_ly.setVisibility(View.VISIBLE);
				holderChild.fenge_v.setVisibility(View.GONE);
			} else {
				holderChild.up_ly.setVisibility(View.GONE);
				holderChild.fenge_v.setVisibility(View.VISIBLE);
			}

			// A long press shows the shared dialog and replaces its item listener, so a choice
			// acts on this row's course and class; returning false reports the long click as not
			// consumed.
			holderChild.child_zong_ly
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							customDialog.show();
							rangDialogList
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// Positions follow rangDataList's order: 0 opens
											// homework management, 1 exam management, 2 student
											// management.
											switch (position) {
											case 0:
												// 作业管理
												Intent intent0 = new Intent(
														getActivity(),
														WorkManageActivity.class);
												intent0.putExtra("courseId",
														Integer.parseInt(courseId));
												intent0.putExtra("classId",
														Integer.parseInt(classId));
												intent0.putExtra(
														"publicCourse",
														publicCourse);
												startActivity(intent0);
												customDialog.dismiss();
												break;
											case 1:
												// 考试管理
												Intent intent1 = new Intent(
														getActivity(),
														TestManageActivity.class);
												intent1.putExtra("courseId",
														Integer.parseInt(courseId));
												intent1.putExtra("classId",
														Integer.parseInt(classId));
												intent1.putExtra(
														"publicCourse",
														publicCourse);
												startActivity(intent1);
												customDialog.dismiss();
												break;
											case 2:
												// 学员管理
												List<CourseClassBean> courseClassList = new ArrayList<CourseClassBean>();
												for (int i = 0; i < classList
														.size(); i++) {
													CourseClassBean classBean = new CourseClassBean();
													HashMap<String, String> hashMap = classList
															.get(i);
													String className = hashMap
															.get("className");
													int beanId = Integer.parseInt(hashMap
															.get("id"));
													classBean
															.setClassName(className);
													classBean.setId(beanId);
													courseClassList
															.add(classBean);
												}

												Intent intent2 = new Intent(
														getActivity(),
														StudentManageActivity.class);
												intent2.putExtra("courseId",
														Integer.parseInt(courseId));
												intent2.putExtra("classId",
														Integer.parseInt(classId));
												intent2.putExtra("arrayList",
														(Serializable) courseClassList);
												intent2.putExtra(
														"publicCourse",
														publicCourse);
												startActivity(intent2);

												customDialog.dismiss();
												break;
											}
										}
									});
							return false;
						}
					});

			// Opens sign-in management with request code 1; onActivityResult reloads the teacher
			// list when it returns result code 1000.
			holderChild.click_tx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CourseClassBean bean = new CourseClassBean();
					bean.setCourseId(Integer.parseInt(courseId));
					bean.setPublicCourse(publicCourse);
					bean.setId(Integer.parseInt(classId));
					bean.setSignInNumber(signInNumber);
					Intent intent = new Intent(getActivity(),
							SignManageActivity.class);
					intent.putExtra("bean", bean);
					startActivityForResult(intent, 1);
				}
			});
			
			// Collapses the group and marks it "0", so its group row shows ex_ly again.
			holderChild.up_ly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					my_ExpandableListView.collapseGroup(groupPosition);
					teaCourses.get(groupPosition).setIsgroup("0");
					expandableAdapter.notifyDataSetChanged();
				}
			});
			
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows are not selectable; all interaction runs through the listeners set in
			// getChildView.
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only sign-in management's result code 1000 starts an immediate refresh of the teacher
		// list.
		if (requestCode == 1 && resultCode == 1000) {
			PullToExpandableRfreshView.doPullRefreshing(true, 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		// Reports page pause and resume to the StatService analytics.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	/**
	 * Any broadcast with the refresh action runs a silent type "2" reload, with no overlay and no
	 * full failure screen.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.coder.CNCNC.activity.refreshdata")) {
				new MainTask("2").executeOnExecutor(Constants.exec);
			}
		}
	}

	@Override
	public void onDestroy() {
		// The receiver exists only if onCreateView ran its setup, and it was registered on the
		// same activity this call uses.
		if (myBroadcast != null) {
			getActivity().unregisterReceiver(myBroadcast);
		}
		super.onDestroy();
	}

	/**
	 * One holder class per MainAdapter view type; holder 1 also has more_tx, which the quality
	 * section hides.
	 */
	public class ViewHolder0 {
		RelativeLayout more_live_ly; // 课程更多Layout
		MyListView mylistview_livelesson; // 课程Listview
	}

	public class ViewHolder1 {
		RelativeLayout more_boutique_ly; // 课程更多Layout
		MyListView mylistview_boutique; // 课程Listview
		ImageView type_iv; // 课程类型logo
		TextView type_text, more_tx; // 课程类型、课程更多字样
	}

	public class ViewHolder2 {
		RelativeLayout more_boutique_ly; // 课程更多Layout
		MyListView mylistview_boutique; // 课程Listview
		ImageView type_iv; // 课程类型logo
		TextView type_text; // 课程类型
	}

	public class ViewHolder3 {
		RelativeLayout more_boutique_ly; // 课程更多Layout
		MyListView mylistview_boutique; // 课程Listview
		ImageView type_iv; // 课程类型logo
		TextView type_text; // 课程类型
	}

	public class ViewHolder4 {
		RelativeLayout more_boutique_ly; // 课程更多Layout
		MyListView mylistview_boutique; // 课程Listview
		ImageView type_iv; // 课程类型logo
		TextView type_text; // 课程类型
	}

	/**
	 * Holder for a class row: the long-press area, the class icon and name, the sign-in button,
	 * and either the collapse row or the divider.
	 */
	public class ViewHolderChild {
		RelativeLayout child_zong_ly;
		ImageView class_iv;
		TextView class_tx;
		TextView click_tx;
		RelativeLayout up_ly;
		View fenge_v;
	}

	/**
	 * Holder for a course group row: the clickable course area, image, name, class count, the
	 * unused study time and the expand row.
	 */
	public class ViewHolderGroup {
		LinearLayout course_ly;
		ImageView course_img;
		TextView course_name_text;
		TextView study_money;
		TextView study_time;
		RelativeLayout ex_ly;
	}
}
