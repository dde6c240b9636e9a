/*
 * Shows a two-column, paged grid of public courses with a popup category tree for filtering.
 * onCreate prepares the shared lists, and initView starts CategoryAsyncTask. That task parses a
 * three-level category tree into arrayListDepart and, on success, starts CommonLessonAsyncTask for
 * the current page and categoryId. Scrolling to the bottom increments page and fetches the next
 * batch, which is appended to the grid. Tapping a category with no sub-entries, or any third-level
 * entry, stores its id in categoryId and reloads from page 1. The background tasks read page,
 * categoryId and isResresh, and the UI thread changes them.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.Department;
import com.coder.kzxt.entity.DepartmentChild;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshGridView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity hosting the course grid; the inner adapters and tasks all read and write its fields
 * directly rather than receiving data as parameters.
 */
public class CommonLesson_Activity extends Activity {
	private ImageView leftImage;
	private ImageView rightImage;
	private LinearLayout jiazai_layout;
	private LinearLayout no_info_layout;
	private RelativeLayout network_set_layout;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	private GridView mGridView;
	private LinearLayout search_button;
	private PullToRefreshGridView commonlesson_search_myGrid;
	private PublicUtils pu;
	/**
	 * Rows shown by CommonLessonAdapter. Each map uses the keys written in
	 * CommonLessonAsyncTask.doInBackground (title, pic, treeid, price and so on).
	 */
	private ArrayList<HashMap<String, String>> dataList;
	/**
	 * Holds the page parsed by the latest course fetch; the fetch replaces it with a new list when
	 * isResresh is true. onPostExecute then makes it the grid list for page 1, or appends its rows
	 * for later pages.
	 */
	private ArrayList<HashMap<String, String>> dataListTemp;
	/**
	 * 1-based page number sent to the server; reset to 1 by reFreshCommonLess and incremented by
	 * the pull-up listener.
	 */
	private int page = 1;
	/**
	 * Page count reported by the server; compared with page to decide whether more data can be
	 * loaded.
	 */
	private int totalpage;
	/**
	 * When true, a course fetch shows the loading layout, starts a fresh temporary list and ends
	 * the footer refresh state.
	 */
	private Boolean isResresh = true;
	private CommonLessonAdapter commonLessonAdapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ArrayList<Department> arrayListDepart;
	/**
	 * Created on the first tap of the filter button and kept for later taps.
	 */
	private PopupWindows typePopupWindows;
	private View aboutus_header_layout;
	/**
	 * Expanded state of each category group, keyed by the group index as a string.
	 * CategoryAsyncTask fills in false for every index, and getGroupView unboxes the value, so the
	 * key must exist before a group is tapped.
	 */
	private HashMap<String, Boolean> hashMapexgroup;
	ExpandableListView expandlist;
	private EventListExpandableListAdapter expandableListAdapter;
	/**
	 * Sent as the category query parameter of the course request. Starts empty and is replaced by
	 * the id of a tapped category.
	 */
	private String categoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commonlesson);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(CommonLesson_Activity.this);
		// Image options used for the category icons in getGroupView.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.note_def_head)
				.showImageForEmptyUri(R.drawable.note_def_head)
				.showImageOnFail(R.drawable.note_def_head).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		imageLoader = ImageLoader.getInstance();
		hashMapexgroup = new HashMap<String, Boolean>();
		arrayListDepart = new ArrayList<Department>();
		dataList = new ArrayList<HashMap<String, String>>();
		dataListTemp = new ArrayList<HashMap<String, String>>();
		categoryId = "";
		// Created before initView so PopupWindows can attach the same instance whenever the popup
		// is built.
		expandableListAdapter = new EventListExpandableListAdapter();
		initView();
		initListener();
	}

	private void initView() {
		aboutus_header_layout = findViewById(R.id.aboutus_header_layout);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText("资源库课程");
		rightImage = (ImageView) findViewById(R.id.rightImage);
		rightImage.setImageResource(R.drawable.select_btn);
		rightImage.setVisibility(View.GONE);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		search_button = (LinearLayout) findViewById(R.id.search_button);
		commonlesson_search_myGrid = (PullToRefreshGridView) findViewById(R.id.my_listview);
		mGridView = commonlesson_search_myGrid.getRefreshableView();
		/** 设置上拉刷新和下拉加载 **/
		commonlesson_search_myGrid.setScrollLoadEnabled(true);// 是否启用滑动到底部自动加载
		commonlesson_search_myGrid.setPullRefreshEnabled(false);// 是否启用下拉刷新
		commonlesson_search_myGrid.setPullLoadEnabled(false);// 是否启用上拉加载

		/** 为GridView设置适配器 **/
		mGridView.setNumColumns(2);
		// getDimension returns pixels as a float; the cast truncates it for the spacing setters.
		mGridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.woying_6_dip));
		mGridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.woying_6_dip));
		mGridView.setSelector(R.color.transparent);
		mGridView.setVerticalScrollBarEnabled(false);
		commonLessonAdapter = new CommonLessonAdapter();
		mGridView.setAdapter(commonLessonAdapter);

		// Categories load first; the course list is requested only after the categories succeed,
		// from CategoryAsyncTask.onPostExecute.
		new CategoryAsyncTask().executeOnExecutor(Constants.exec);
	}

	/**
	 * Starts over for a new filter: page 1 makes onPostExecute replace the list instead of
	 * appending to it.
	 */
	private void reFreshCommonLess() {
		page = 1;
		isResresh = true;
		new CommonLessonAsyncTask().executeOnExecutor(Constants.exec);
	}

	/**
	 * Shares the inner task's name; it fetches with the current page and categoryId without
	 * resetting either.
	 */
	private void CommonLessonAsyncTask() {
		new CommonLessonAsyncTask().executeOnExecutor(Constants.exec);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initListener() {
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonLesson_Activity.this.finish();
			}
		});

		/*** 搜索课程 ***/
		search_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonLesson_Activity.this,
						CommonLessonSearch_Activity.class);
				startActivityForResult(intent, 1);
			}
		});

		/** **网络设置** **/
		network_set_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Constants.API_LEVEL_11 chooses between the general settings screen and the
				// wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		/** **重新加载**/
		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry reloads the categories, which in turn reloads the courses, so both lists
				// are refreshed.
				load_fail_button.setVisibility(View.GONE);
				new CategoryAsyncTask().executeOnExecutor(Constants.exec);
			}

		});

		rightImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built once; later taps only show the existing instance again.
				if (typePopupWindows == null) {
					typePopupWindows = new PopupWindows(
							CommonLesson_Activity.this,
							commonlesson_search_myGrid);
					typePopupWindows.setAnimationStyle(R.style.AnimationPopup);
					typePopupWindows.showAsDropDown(aboutus_header_layout);
					typePopupWindows.showAtLocation(commonlesson_search_myGrid,
							Gravity.TOP, 0, 0);
				} else {
					typePopupWindows.showAsDropDown(aboutus_header_layout);
					typePopupWindows.showAtLocation(commonlesson_search_myGrid,
							Gravity.TOP, 0, 0);
				}
			}
		});

		/*** 为GridView设置监听器 **/
		commonlesson_search_myGrid
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// The page is increased before the task starts, so the background request
						// asks for the next page.
						page++;
						CommonLessonAsyncTask();
					}
				});
		commonlesson_search_myGrid.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					@SuppressWarnings("unused")
					int last = mGridView.getLastVisiblePosition();
					@SuppressWarnings("unused")
					int count = mGridView.getCount();
					@SuppressWarnings("unused")
					int first = mGridView.getFirstVisiblePosition();

					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// When every loaded item already fits on screen, the list is marked as having no
				// more data, so the bottom auto-load does not fire.
				if (totalItemCount <= visibleItemCount) {
					commonlesson_search_myGrid.setHasMoreData(false);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key: back closes the activity, and any other key is consumed
		// without default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Baidu StatService page tracking, paired with onPause below.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Downloads the category tree in the background and shows the filter button once at least one
	 * category exists.
	 */
	private class CategoryAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private String msg;
		/**
		 * Filled only on the background thread and copied into arrayListDepart in onPostExecute,
		 * so the popup adapter never sees a half-built list.
		 */
		private ArrayList<Department> departs = new ArrayList<Department>();

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Progress value 1 makes onProgressUpdate show the loading layout and hide the empty
			// and failure layouts on the UI thread.
			publishProgress(1);
			try {
				CCM_File_down_up uptil = new CCM_File_down_up();
				// Blocking read on the task thread; the query carries the user id, OAuth token and
				// secret, and device id from PublicUtils.
				String res = uptil
						.read_Json_NoThread("https://courses.example"
								+ "/Mobile/Index/getCategorySelectAction?mid="
								+ pu.getUid() + "&oauth_token="
								+ pu.getOauth_token() + "&publicCourse=1"
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId="
								+ pu.getImeiNum());

				if (!TextUtils.isEmpty(res)) {
					// The response is decoded before JSON parsing. Any decode or parse exception
					// lands in the catch block, and the task reports failure.
					String dec = Decrypt_Utils.decode("YOUR_KEY", res);
					JSONObject jo = new JSONObject(dec);
					String code = jo.getString("code");
					msg = jo.getString("msg");
					// Only code "1000" with a data field sets the flag. For example, code "1000"
					// without data returns false and shows msg.
					if (code.equals("1000")) {
						if (jo.has("data")) {
							String data = jo.getString("data");
							JSONArray ja1 = new JSONArray(data);
							for (int j = 0; j < ja1.length(); j++) {
								Department department = new Department();
								JSONObject jo1 = ja1.getJSONObject(j);
								String id = jo1.getString("id");
								String name = jo1.getString("name");
								String iconUrl = jo1.getString("iconUrl");
								department.setId(id);
								department.setName(name);
								department.setIconurl(iconUrl);
								// Every group starts collapsed; "1" marks it as expanded.
								department.setIsgroup("0");
								// Second level: each child has an id, name and level, plus an
								// optional third level of id, name and level maps.
								if (jo1.has("children")) {
									ArrayList<DepartmentChild> arrayList = new ArrayList<DepartmentChild>();
									String children = jo1
											.getString("children");
									if (!TextUtils.isEmpty(children)) {
										JSONArray ja2 = new JSONArray(children);
										if (ja2.length() > 0) {
											for (int x = 0; x < ja2.length(); x++) {
												DepartmentChild departmeChild = new DepartmentChild();
												JSONObject jo2 = ja2
														.getJSONObject(x);
												String childId = jo2
														.getString("id");
												String childName = jo2
														.getString("name");
												String childLevel = jo2
														.getString("level");
												departmeChild
														.setChildId(childId);
												departmeChild
														.setChildName(childName);
												departmeChild
														.setChildLevel(childLevel);
												departmeChild.setIsgroup("0");

												arrayList.add(departmeChild);
												if (jo2.has("children")) {
													ArrayList<HashMap<String, String>> chiArrayList = new ArrayList<HashMap<String, String>>();
													String children2 = jo2
															.getString("children");
													if (!TextUtils
															.isEmpty(children2)) {
														JSONArray ja3 = new JSONArray(
																children2);
														for (int n = 0; n < ja3
																.length(); n++) {
															HashMap<String, String> childMap = new HashMap<String, String>();
															JSONObject jo3 = ja3
																	.getJSONObject(n);
															String childId2 = jo3
																	.getString("id");
															String childName2 = jo3
																	.getString("name");
															String childLevel2 = jo3
																	.getString("level");
															childMap.put("id",
																	childId2);
															childMap.put(
																	"name",
																	childName2);
															childMap.put(
																	"level",
																	childLevel2);
															chiArrayList
																	.add(childMap);
														}
													}
													departmeChild
															.setChildArrayList(chiArrayList);
													// Ischild "1" means the node has sub-entries, so a
													// tap expands it; "0" makes a tap apply the filter.
													// For example, children "[]" gives an empty list and
													// "0".
													if (chiArrayList.size() == 0) {
														departmeChild
																.setIschild("0");
													} else {
														departmeChild
																.setIschild("1");
													}
												} else {
													// Without a children field the child gets an empty
													// list, so this branch always yields "0".
													ArrayList<HashMap<String, String>> chiArrayList = new ArrayList<HashMap<String, String>>();
													departmeChild
															.setChildArrayList(chiArrayList);
													if (chiArrayList.size() == 0) {
														departmeChild
																.setIschild("0");
													} else {
														departmeChild
																.setIschild("1");
													}
												}
											}
										}
									}
									// The same rule applies one level up: a department with no
									// children becomes a leaf that filters directly.
									department.setDeChilds(arrayList);
									if (arrayList.size() == 0) {
										department.setIschild("0");
									} else {
										department.setIschild("1");
									}
								} else {
									ArrayList<DepartmentChild> arrayList = new ArrayList<DepartmentChild>();
									department.setDeChilds(arrayList);
									if (arrayList.size() == 0) {
										department.setIschild("0");
									} else {
										department.setIschild("1");
									}
								}
								departs.add(department);
							}
							flag = true;
						}
					}
				}

			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		protected void onProgressUpdate(Integer... values) {
			if (values[0] == 1) {
				no_info_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				jiazai_layout.setVisibility(View.VISIBLE);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!CommonLesson_Activity.this.isFinishing()) {
				if (result) {
					// Replaces rather than adds to the categories, so a retry does not duplicate
					// groups.
					arrayListDepart.clear();
					arrayListDepart.addAll(departs);
					// The course load starts here, after the categories are stored.
					CommonLessonAsyncTask();
					// Resets the expanded flags, one per group index, before any group view can
					// read them.
					for (int i = 0; i < arrayListDepart.size(); i++) {
						hashMapexgroup.put(i + "", false);
					}
					// The filter button is only useful when there is at least one category.
					if (arrayListDepart.size() == 0) {
						rightImage.setVisibility(View.GONE);
					} else {
						rightImage.setVisibility(View.VISIBLE);
					}

					expandableListAdapter.notifyDataSetChanged();
				} else {
					// Failure hides the grid and search, and shows the retry button.
					load_fail_layout.setVisibility(View.VISIBLE);
					commonlesson_search_myGrid.setVisibility(View.GONE);
					load_fail_button.setVisibility(View.VISIBLE);
					jiazai_layout.setVisibility(View.GONE);
					search_button.setVisibility(View.GONE);
					// msg is empty when the request failed before a message was parsed, so a
					// generic network string is shown instead.
					if (TextUtils.isEmpty(msg)) {
						Toast.makeText(
								CommonLesson_Activity.this,
								CommonLesson_Activity.this
										.getString(R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CommonLesson_Activity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Fetches one page of courses for the current page and categoryId, then merges the rows into
	 * dataList and updates the visible layouts.
	 */
	private class CommonLessonAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private String msg;

		public CommonLessonAsyncTask() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Assigned on every path below: from the result code, false for an empty response, or
			// false on an exception.
			boolean flag;
			if (isResresh) {
				publishProgress(1);
			}
			try {

				CCM_File_down_up uptil = new CCM_File_down_up();
				// preNum=20 asks for twenty courses per page; page and category are read from the
				// activity fields when the request is built.
				String res = uptil
						.read_Json_NoThread("https://courses.example"
								+ "/Mobile/Index/getPublicCourserAction?mid="
								+ pu.getUid() + "&oauth_token="
								+ pu.getOauth_token() + "&publicCourse=1"
								+ "&page=" + page + "&preNum=20"
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId="
								+ pu.getImeiNum() + "&category="
								+ categoryId);

				if (!TextUtils.isEmpty(res)) {
					String dec = Decrypt_Utils.decode("YOUR_KEY", res);
					JSONObject jo = new JSONObject(dec);
					String code = jo.getString("code");
					// totalpage changes only when the response contains totalPage; otherwise the
					// previous value is kept.
					if (jo.has("totalPage")) {
						totalpage = jo.getInt("totalPage");
					}
					// A new list is made here, on the task thread, so rows from an earlier fetch
					// are not mixed into this one.
					if (isResresh) {
						dataListTemp = new ArrayList<HashMap<String, String>>();
					}
					msg = jo.getString("msg");
					if (code.equals("1000")) {
						if (jo.has("data")) {
							String data = jo.getString("data");
							JSONArray ja = new JSONArray(data);
							for (int i = 0; i < ja.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jo2 = ja.getJSONObject(i);
								String schoolName = jo2
										.getString("schoolName");
								String subtitle = jo2.getString("subtitle");
								String title = jo2.getString("title");
								String pic = jo2.getString("pic");
								String treeid = jo2.getString("treeid");
								String studyNum = jo2.getString("studyNum");
								String lessonNum = jo2.getString("lessonNum");
								String price = jo2.getString("price");
								hashMap.put("price", price);
								hashMap.put("schoolName", schoolName);
								hashMap.put("subtitle", subtitle);
								hashMap.put("pic", pic);
								hashMap.put("treeid", treeid);
								hashMap.put("title", title);
								hashMap.put("studyNum", studyNum);
								hashMap.put("lessonNum", lessonNum);
								hashMap.put("publicCourse",
										jo2.getString("publicCourse"));
								dataListTemp.add(hashMap);
							}
						}
					}
					// Success depends only on the code. "1000" with no data succeeds with zero
					// rows, which leads to the empty-state layout when page is 1.
					flag = code.equals("1000");
				} else {
					flag = false;
				}

			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		protected void onProgressUpdate(Integer... values) {
			// Shows the loading layout; this runs only when doInBackground published progress.
			jiazai_layout.setVisibility(View.VISIBLE);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!CommonLesson_Activity.this.isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				search_button.setVisibility(View.VISIBLE);
				// Ends the footer's loading state after a fetch.
				if (isResresh) {
					commonlesson_search_myGrid.onPullUpRefreshComplete();
				}
				// More pages remain while page differs from totalpage. For example, totalPage 3
				// with page 2 gives true, and with page 3 gives false.
				commonlesson_search_myGrid.setHasMoreData(totalpage != page);
				if (result) {
					// 开始渲染数据
					if (page != 1) {
						for (int i = 0; i < dataListTemp.size(); i++) {
							dataList.add(dataListTemp.get(i));
						}
					} else {
						dataList = dataListTemp;
					}

					rightImage.setVisibility(View.VISIBLE);
					commonlesson_search_myGrid.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.GONE);
					no_info_layout.setVisibility(View.GONE);
					commonLessonAdapter.notifyDataSetChanged();
					// An empty result replaces the grid with the no-info layout and keeps search
					// available.
					if (dataList.size() == 0) {
						commonlesson_search_myGrid.setVisibility(View.GONE);
						no_info_layout.setVisibility(View.VISIBLE);
						search_button.setVisibility(View.VISIBLE);
					} else {
						no_info_layout.setVisibility(View.GONE);
						jiazai_layout.setVisibility(View.GONE);
						search_button.setVisibility(View.VISIBLE);
					}
				} else {
					// On failure the retry button reloads categories as well as courses.
					load_fail_layout.setVisibility(View.VISIBLE);
					commonlesson_search_myGrid.setVisibility(View.GONE);
					load_fail_button.setVisibility(View.VISIBLE);
					search_button.setVisibility(View.GONE);
					if (TextUtils.isEmpty(msg)) {
						Toast.makeText(
								CommonLesson_Activity.this,
								CommonLesson_Activity.this
										.getString(R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CommonLesson_Activity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/*** 课程列表适配器 **/
	class CommonLessonAdapter extends BaseAdapter {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.my_course_def)
				.showImageForEmptyUri(R.drawable.my_course_def)
				.showImageOnFail(R.drawable.my_course_def)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoader imageLoader = ImageLoader.getInstance();

		@Override
		public int getCount() {
			// Reads the dataList field on every call, so the reassignment in onPostExecute is
			// picked up by notifyDataSetChanged.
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
			// Recycled rows are rebound fully below, including a new click listener, so no value
			// from the previous row remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(CommonLesson_Activity.this)
						.inflate(R.layout.item_commonlesson_one_item, null);
			}
			ImageView my_commonlesson_img_item = (ImageView) convertView
					.findViewById(R.id.boutique_course_img);
			TextView my_commonlesson_name_item = (TextView) convertView
					.findViewById(R.id.boutique_course_name);
			TextView boutique_school_name = (TextView) convertView
					.findViewById(R.id.boutique_school_name);
			TextView view = (TextView) convertView
					.findViewById(R.id.boutique_course_person_number);
			TextView my_commonlesson_hour_item = (TextView) convertView
					.findViewById(R.id.boutique_course_hour_number);
			TextView common_lesson_price = (TextView) convertView
					.findViewById(R.id.common_lesson_price);
			// The final locals are captured by the click listener, so a tap opens the course this
			// row shows at bind time.
			final HashMap<String, String> hashMap = dataList.get(position);
			String schoolName = hashMap.get("schoolName");
			String title = hashMap.get("title");
			String subtitle = hashMap.get("subtitle");
			String studyNum = hashMap.get("studyNum");
			final String lessonNum = hashMap.get("lessonNum");
			String pic = hashMap.get("pic");
			final String treeid = hashMap.get("treeid");
			final String tree_name = hashMap.get("title");
			String price = hashMap.get("price");
			imageLoader.displayImage(pic, my_commonlesson_img_item,
					ImageLoaderOptions.courseOptions);
			my_commonlesson_name_item.setText(tree_name.trim());
			boutique_school_name.setText("  " + schoolName.trim());
			my_commonlesson_hour_item.setText(lessonNum.trim() + " 课时");
			// When PublicUtils.IsEmpty reports the price as empty, the course is labelled free in
			// green; otherwise the price is shown in red after a yuan sign.
			if (PublicUtils.IsEmpty(price)) {
				common_lesson_price.setText("免费");
				common_lesson_price.setTextColor(getResources().getColor(
						R.color.font_green));
			} else {
				common_lesson_price.setText("¥ " + price);
				common_lesson_price.setTextColor(getResources().getColor(
						R.color.font_red));
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					/** 跳转视频播放 **/
					Intent intent = new Intent(CommonLesson_Activity.this,
							VideoViewPlayingActivity.class);
					// VideoViewPlayingActivity gets the "online" mode, the course tree id, its
					// title and picture, and the publicCourse value from the list row.
					intent.putExtra("flag", "online");
					intent.putExtra("treeid", treeid);
					intent.putExtra("tree_name", tree_name);
					intent.putExtra("pic", pic);
					intent.putExtra("publicCourse", hashMap.get("publicCourse"));
					startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}

	}

	/**
	 * Full-screen, focusable popup that hosts the category ExpandableListView.
	 */
	public class PopupWindows extends PopupWindow {
		@SuppressLint("InflateParams")
		public PopupWindows(Context mContext, View parent) {

			super(mContext);

			View view = View.inflate(mContext,
					R.layout.popuwindows_all_course, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			// Stores the list in the activity field, which getGroupView's click handler uses to
			// expand and collapse groups.
			expandlist = (ExpandableListView) view
					.findViewById(R.id.expandlist);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// A background drawable is set together with focusable and outside-touchable on the
			// lines below.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			update();
			// Attaches the single shared adapter, so category data loaded earlier appears as soon
			// as the popup is built.
			expandlist.setAdapter(expandableListAdapter);
		}
	}

	/**
	 * Groups are the departments in arrayListDepart, and children are each department's
	 * DepartmentChild list. Expansion state is kept both in hashMapexgroup and in each model's
	 * isgroup string.
	 */
	public class EventListExpandableListAdapter extends
			BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return arrayListDepart.get(groupPosition).getDeChilds()
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			// Every child reports id 0; hasStableIds below returns false.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CommonLesson_Activity.this)
						.inflate(R.layout.all_course_child_item, null);
			}
			RelativeLayout child_ly = (RelativeLayout) convertView
					.findViewById(R.id.child_ly);
			TextView child_tx = (TextView) convertView
					.findViewById(R.id.child_tx);
			ImageView child_img = (ImageView) convertView
					.findViewById(R.id.child_img);
			MyGridView child_gridview = (MyGridView) convertView
					.findViewById(R.id.child_gridview);
			// The view is bound from the model, so isgroup changes made on tap persist when the
			// row is recycled.
			final DepartmentChild departmentChild = arrayListDepart.get(
					groupPosition).getDeChilds().get(childPosition);
			String name = departmentChild.getChildName();
			final String id = departmentChild.getChildId();
			final String ischild = departmentChild.getIschild();
			final String isgroup = departmentChild.getIsgroup();
			ArrayList<HashMap<String, String>> childArrayList = departmentChild
					.getChildArrayList();
			child_tx.setText(name);
			// The arrow appears only on children that have third-level entries.
			if (ischild.equals("0")) {// 没有子结点
				child_img.setVisibility(View.GONE);
			} else {
				child_img.setVisibility(View.VISIBLE);// 有子结点
			}
			// isgroup "1" means expanded: a down arrow and a visible grid of third-level entries.
			if (isgroup.equals("0")) {
				child_img.setBackgroundResource(R.drawable.department_child_go);
				child_gridview.setVisibility(View.GONE);
			} else {
				child_img
						.setBackgroundResource(R.drawable.department_child_down);
				child_gridview.setVisibility(View.VISIBLE);
			}
			// A new ChildAdapter is built on every bind, over this child's third-level list.
			final ChildAdapter childAdapter = new ChildAdapter(childArrayList);
			child_gridview.setAdapter(childAdapter);
			child_ly.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A child with no sub-entries applies its id as the filter and closes the
					// popup. Otherwise the tap toggles isgroup and the grid, and the refresh below
					// redraws the arrow.
					if (ischild.equals("0")) {// 没有子结点
						categoryId = id;
						if (typePopupWindows != null
								&& typePopupWindows.isShowing()) {
							typePopupWindows.dismiss();
						}
						reFreshCommonLess();
					} else {
						if (isgroup.equals("0")) {
							departmentChild.setIsgroup("1");
							child_gridview.setVisibility(View.VISIBLE);
						} else {
							departmentChild.setIsgroup("0");
							child_gridview.setVisibility(View.GONE);
						}
						notifyDataSetChanged();
						childAdapter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns the department's child count; departments with no children report 0 and
			// cannot expand.
			int sizeInt = 0;
			if (arrayListDepart.get(groupPosition).getDeChilds().size() != 0) {
				sizeInt = arrayListDepart.get(groupPosition).getDeChilds()
						.size();
			}
			return sizeInt;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return arrayListDepart.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return arrayListDepart.size();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CommonLesson_Activity.this)
						.inflate(R.layout.all_course_group_item, null);
			}
			final RelativeLayout group_zong_layout = (RelativeLayout) convertView
					.findViewById(R.id.group_zong_layout);
			TextView chapter_name = (TextView) convertView
					.findViewById(R.id.chapter_name);
			final ImageView chapter_img = (ImageView) convertView
					.findViewById(R.id.chapter_img);
			ImageView chapter_group_img = (ImageView) convertView
					.findViewById(R.id.chapter_group_img);
			// The click listener below captures this department, so the tap toggles the model for
			// this position.
			final Department department = arrayListDepart.get(groupPosition);
			final String name = department.getName();
			final String id = department.getId();
			final String ischild = department.getIschild();
			final String iconurl = department.getIconurl();
			final String isgroup = department.getIsgroup();
			chapter_name.setText(name);
			imageLoader.displayImage(iconurl, chapter_group_img, options);
			// The arrow icon reflects the model's isgroup string, which the click handler keeps in
			// step with the list's expanded state.
			if (isgroup.equals("0")) {
				chapter_img.setBackgroundResource(R.drawable.department_go);
			} else {
				chapter_img.setBackgroundResource(R.drawable.department_down);
			}
			group_zong_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// A department with no children filters directly, without expanding.
					if (ischild.equals("0")) {// 没有子结点
						categoryId = id;
						if (typePopupWindows != null
								&& typePopupWindows.isShowing()) {
							typePopupWindows.dismiss();
						}
						reFreshCommonLess();
					} else {
						// Expands or collapses through the expandlist field, records the new state
						// by index, and mirrors it in isgroup so the arrow redraws correctly.
						boolean b = hashMapexgroup.get(groupPosition + "");
						if (!b) {
							expandlist.expandGroup(groupPosition, true);
							hashMapexgroup.put(groupPosition + "", true);
							department.setIsgroup("1");
						} else {
							expandlist.collapseGroup(groupPosition);
							hashMapexgroup.put(groupPosition + "", false);
							department.setIsgroup("0");
						}
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Grid adapter for one child's third-level entries; each entry is an id and name map built in
	 * CategoryAsyncTask.
	 */
	public class ChildAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, String>> arrayList;

		public ChildAdapter(ArrayList<HashMap<String, String>> arrayList) {
			this.arrayList = arrayList;
		}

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
			if (convertView == null) {
				convertView = LayoutInflater.from(CommonLesson_Activity.this)
						.inflate(R.layout.department_child_item, null);
			}
			TextView child_title_tx = (TextView) convertView
					.findViewById(R.id.child_title_tx);
			HashMap<String, String> hashMap = arrayList.get(position);
			final String id = hashMap.get("id");
			String name = hashMap.get("name");
			child_title_tx.setText(name);
			child_title_tx.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Third-level entries are always leaves: a tap sets the filter, closes the
					// popup and reloads from page 1.
					categoryId = id;
					if (typePopupWindows != null
							&& typePopupWindows.isShowing()) {
						typePopupWindows.dismiss();
					}
					reFreshCommonLess();
				}
			});
			return convertView;
		}
	}

}
