/*
 * Loads a department and category tree from a server in a background task and shows it as an
 * expandable list: groups are departments, children are their sub-entries, and each child row can
 * open a grid of its own sub-items. The intent extra "form" decides what tapping a selectable
 * entry does: return its id and name to the caller with result code 101 or 2, or open
 * SelectClassActivity for a result. MainAsyncTask builds a fresh list and, on success, swaps it
 * into the shared arrayList field and resets the expansion map before refreshing the adapter.
 * Expansion state lives in the isgroup flags on the entities and in hashMapexgroup, so recycled
 * row views are redrawn correctly. When SelectClassActivity returns result 1, the flag
 * RefresLastActivity is set, and leaving this screen then reports result 1 to its caller.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.Department;
import com.coder.kzxt.entity.DepartmentChild;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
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

public class AllClassActivity extends Activity {
	/**
	 * Value of the "form" extra for course creation; in this mode a selection is returned with
	 * ResultCode_Classify, and a group or child row is accepted only when its isLeafNode is "1".
	 */
	protected static String fromActCreateCourse = "CreatCourseActivity";
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView leftImage;
	/**
	 * Set in onActivityResult when SelectClassActivity returns result 1; back navigation then sets
	 * result 1 so the caller learns of the change.
	 */
	private boolean RefresLastActivity = false;
	private LinearLayout jiazai_layout;
	/**
	 * Value of the "form" extra for class settings; in this mode any selectable entry is returned
	 * with result code 2.
	 */
	private String fromActClassSet = "classSettingActivity";
	private PublicUtils pu;
	private RelativeLayout network_set_layout,expand_ly;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	private ExpandableListView expandlist;
	private EventListExpandableListAdapter expandableListAdapter;
	private ArrayList<Department> arrayList;
	/**
	 * Group expansion state keyed by the group position as a decimal string ("0", "1", ...); every
	 * key is set to false after each successful load, and group clicks read and flip it.
	 */
	private HashMap<String, Boolean> hashMapexgroup;
	/**
	 * Result code sent back to the caller in course-creation mode together with the "categoryId"
	 * and "categoryName" extras.
	 */
	protected final static int ResultCode_Classify = 101;
	/**
	 * Never null after initConfiguration: a missing extra becomes "", so the equals calls in the
	 * click handlers compare against an empty string instead.
	 */
	private String form;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_course);
		// Every placeholder case (loading, empty URI, failure) shows the same default drawable;
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.note_def_head) // resource or drawable
				.showImageForEmptyUri(R.drawable.note_def_head) // resource or drawable
				.showImageOnFail(R.drawable.note_def_head) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		imageLoader = ImageLoader.getInstance();
		// Order matters: initView reads form, which initConfiguration sets, and initListener
		// starts the first load, which needs the views and pu to exist.
		initConfiguration();
		initView();
		initListener();
	}

	/*
	 * 初始化配置
	 */
	private void initConfiguration() {
		pu = new PublicUtils(this);
		UILApplication.getInstance().addActivity(this);
		arrayList = new ArrayList<Department>();
		hashMapexgroup = new HashMap<String, Boolean>();
		form =getIntent().getStringExtra("form")==null?"":getIntent().getStringExtra("form");
	}

	/*
	 * 初始化视图
	 */
	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		// Course creation and class settings both get the first title text; registration and every
		// other value get the second.
		if (!TextUtils.isEmpty(form)
				&& (TextUtils.equals(form, fromActClassSet) || TextUtils
						.equals(form, fromActCreateCourse))) {
			title.setText("选择专业");
		} else {
			title.setText("选择班级");
		}
		network_set_layout =(RelativeLayout) findViewById(R.id.network_set_layout);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout =(LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		expand_ly = (RelativeLayout) findViewById(R.id.expand_ly);
		expandlist = (ExpandableListView) findViewById(R.id.expandlist);
		// The adapter reads the outer arrayList field on every call, so replacing that field and
		// calling notifyDataSetChanged is enough to show new data.
		expandableListAdapter = new EventListExpandableListAdapter();
		expandlist.setAdapter(expandableListAdapter);
	}

	/*
	 * 初始化监听事件
	 */
	private void initListener() {
		leftImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both conditions lead to result 1; when neither holds no result is set, so the
				// caller receives the default canceled result.
				if (RefresLastActivity) {
					AllClassActivity.this.setResult(1);
				}
				if (form.equals("refisterActivity")) {
					AllClassActivity.this.setResult(1);
				}
				finish();
			}
		});
		network_set_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With the API level 11 flag the general settings screen is opened, otherwise the
				// wireless settings screen.
				if (Constants.API_LEVEL_11) {

					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		load_fail_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry hides all three content panes; the loading pane is made visible again by
				// the task's first progress update.
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				expand_ly.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11) {
					// Uses the executor from Constants when the API level 11 flag is set,
					// otherwise the plain execute call.
					new MainAsyncTask().executeOnExecutor(Constants.exec);
				} else {
					new MainAsyncTask().execute();
				}
			}
		});

		// The first load starts here, at the end of setup in onCreate.
		if (Constants.API_LEVEL_11) {
			new MainAsyncTask().executeOnExecutor(Constants.exec);
		} else {
			new MainAsyncTask().execute();
		}
	}

	/**
	 * Groups map to the Department entries of arrayList and children to each Department's
	 * getDeChilds list; each child row also holds a grid built from its own map list.
	 */
	public class EventListExpandableListAdapter extends
			BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return arrayList.get(groupPosition).getDeChilds()
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are constant; hasStableIds returns false, so the list does not rely on them.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AllClassActivity.this)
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

			DepartmentChild departmentChild = arrayList.get(groupPosition)
					.getDeChilds().get(childPosition);
			final String name = departmentChild.getChildName();
			final String id = departmentChild.getChildId();
			final String ischild = departmentChild.getIschild();
			final String isgroup = departmentChild.getIsgroup();
			final String isLeafNode =departmentChild.getIsLeafNode();

			ArrayList<HashMap<String, String>> childArrayList = departmentChild
					.getChildArrayList();
			child_tx.setText(name);

			// ischild "0" means the entry has no sub-items: the arrow is hidden and the row acts
			// as a selectable entry instead of an expander.
			if (ischild.equals("0")) {
				child_img.setVisibility(View.GONE);
			} else {
				child_img.setVisibility(View.VISIBLE);
			}

			// The grid's visibility follows isgroup stored on the entity, not the recycled view,
			// so a reused convertView is redrawn with the right state.
			if (isgroup.equals("0")) {
				child_img
						.setBackgroundResource(R.drawable.department_child_go);
				child_gridview.setVisibility(View.GONE);
			} else {
				child_img
						.setBackgroundResource(R.drawable.department_child_down);
				child_gridview.setVisibility(View.VISIBLE);
			}
			// A new grid adapter is built on every bind, from the map list of this child.
			final ChildClassAdapter childAdapter = new ChildClassAdapter(
					childArrayList);
			child_gridview.setAdapter(childAdapter);

			child_ly.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// In creation mode only leaf entries (isLeafNode "1") are returned, others
					// show a toast; class-settings mode returns any entry; any other form opens
					// SelectClassActivity with request code 1.
					if (ischild.equals("0")) { // 点击选择专用的
						if (form.equals(fromActCreateCourse)) {// 那就是 表示是从创建那里进来的
							if (isLeafNode.equals("1")) {
								Intent intent = new Intent();
								intent.putExtra("categoryId", id);
								intent.putExtra("categoryName", name);
								AllClassActivity.this.setResult(
										ResultCode_Classify, intent);
								AllClassActivity.this.finish();
							}else{
								PublicUtils.makeToast(AllClassActivity.this,"只能选择院系专业");
							}
						} else if (form.equals(fromActClassSet)) {//从修改班级进来的
							Intent intent = new Intent();
							intent.putExtra("categoryId", id);
							intent.putExtra("categoryName", name);
							AllClassActivity.this.setResult(2,intent);
							AllClassActivity.this.finish();
						}
						else{
							Intent intent = new Intent(AllClassActivity.this,SelectClassActivity.class);
							intent.putExtra("categoryId", id);
							startActivityForResult(intent, 1);
						}
					} else {
						// Flips the isgroup value captured at bind time; the following
						// notifyDataSetChanged rebinds the row so the arrow image matches the new
						// value.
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

		/**
		 * Grid adapter over maps with the keys "id", "name", "level" and "isLeafNode"; only "id"
		 * and "name" are read here. Its arrayList field hides the activity's field of the same
		 * name.
		 */
		class ChildClassAdapter extends BaseAdapter {
			private ArrayList<HashMap<String, String>> arrayList;

			public ChildClassAdapter(
					ArrayList<HashMap<String, String>> arrayList) {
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
			public View getView(int position, View convertView,
					ViewGroup parent) {

				if (convertView == null) {
					convertView = LayoutInflater.from(AllClassActivity.this)
							.inflate(R.layout.department_child_item, null);
				}
				TextView child_title_tx = (TextView) convertView
						.findViewById(R.id.child_title_tx);
				HashMap<String, String> hashMap = arrayList.get(position);
				final String id = hashMap.get("id");
				final String name = hashMap.get("name");
				child_title_tx.setText(name);
				child_title_tx.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Grid items are returned in creation mode without any isLeafNode check,
						// unlike group and child rows.
						if (form.equals(fromActCreateCourse)) {// 是从创建进来的
							Intent intent = new Intent();
							intent.putExtra("categoryId", id);
							intent.putExtra("categoryName", name);
							AllClassActivity.this.setResult(ResultCode_Classify,intent);
							AllClassActivity.this.finish();
						}else if (form.equals(fromActClassSet)) {//从修改班级进来的
							Intent intent = new Intent();
							intent.putExtra("categoryId", id);
							intent.putExtra("categoryName", name);
							AllClassActivity.this.setResult(2,intent);
							AllClassActivity.this.finish();
						} else {
							Intent intent = new Intent(AllClassActivity.this,SelectClassActivity.class);
							intent.putExtra("categoryId", id);
							startActivityForResult(intent, 1);
						}
					}
				});
				return convertView;
			}

		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AllClassActivity.this)
						.inflate(R.layout.all_course_group_item, null);
			}
			RelativeLayout group_zong_layout = (RelativeLayout) convertView
					.findViewById(R.id.group_zong_layout);
			TextView chapter_name = (TextView) convertView
					.findViewById(R.id.chapter_name);
			ImageView chapter_img = (ImageView) convertView
					.findViewById(R.id.chapter_img);
			ImageView chapter_group_img = (ImageView)convertView.findViewById(R.id.chapter_group_img);

			// Binds the Department at this position; the icon URL is loaded through the image
			// loader with the shared options.
			Department department = arrayList.get(groupPosition);
			final String name = department.getName();
			final String id = department.getId();
			final String ischild = department.getIschild();
			final String iconurl = department.getIconurl();
			final String isgroup = department.getIsgroup();
			final String isLeafNode = department.getIsLeafNode();
			
			chapter_name.setText(name);
			imageLoader.displayImage(iconurl, chapter_group_img, options);
			if (isgroup.equals("0")) {
				chapter_img
						.setBackgroundResource(R.drawable.department_go);
			} else {
				chapter_img
						.setBackgroundResource(R.drawable.department_down);
			}

			group_zong_layout.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// UiTask passes groupPosition through doInBackground unchanged and then calls
					// setSelectedGroup with it, moving the list to the clicked group.
					new Thread(new Runnable() {

						@Override
						public void run() {
								new UiTask().execute(groupPosition);
						}
					}).start();
					// Same selection rules as for child rows: creation mode needs isLeafNode "1",
					// class settings accepts any, other modes open SelectClassActivity.
					if (ischild.equals("0")) { // 点击选择专用的
						if (form.equals(fromActCreateCourse)) {// 那就是 表示是从创建那里进来的
							if (isLeafNode.equals("1")) {
								Intent intent = new Intent();
								intent.putExtra("categoryId", id);
								intent.putExtra("categoryName", name);
								AllClassActivity.this.setResult(
										ResultCode_Classify, intent);
								AllClassActivity.this.finish();
							}else{
								PublicUtils.makeToast(AllClassActivity.this,"只能选择院系专业");
							}
						} else  if (form.equals(fromActClassSet)) {//从修改班级进来的
							Intent intent = new Intent();
							intent.putExtra("categoryId", id);
							intent.putExtra("categoryName", name);
							AllClassActivity.this.setResult(2,intent);
							AllClassActivity.this.finish();
						}
						else{
							Intent intent = new Intent(AllClassActivity.this,SelectClassActivity.class);
							intent.putExtra("categoryId", id);
							startActivityForResult(intent, 1);
						}
					} else {
						// Expansion is driven by hashMapexgroup, not by isExpanded; for group 2, a
						// first click finds "2" false, expands with animation, stores true and
						// sets isgroup "1", and a second click reverses all three.
						if (!hashMapexgroup
								.get(new StringBuilder(String
										.valueOf(groupPosition)).toString())) {
							expandlist.expandGroup(groupPosition, true);
							hashMapexgroup.put(new StringBuilder(String
									.valueOf(groupPosition)).toString(), true);
							department.setIsgroup("1");
						} else {
							expandlist.collapseGroup(groupPosition);
							hashMapexgroup.put(new StringBuilder(String
									.valueOf(groupPosition)).toString(), false);
							department.setIsgroup("0");
						}
						notifyDataSetChanged();
					}

				}
			});
			return convertView;
		}

		/**
		 * Carries a group position to the UI thread, where onPostExecute moves the list selection
		 * to that group.
		 */
		private class UiTask extends AsyncTask<Integer, Void, Integer> {

			@Override
			protected Integer doInBackground(Integer... params) {
				return params[0];
			}

			@Override
			protected void onPostExecute(Integer result) {
				expandlist.setSelectedGroup(result);
			}
		}

		@Override
		public int getChildrenCount(int groupPosition) {// 这里是二级试图的个数
			// Both branches give the child list size, so an empty list yields 0.
			return arrayList.get(groupPosition).getDeChilds().size() != 0 ? arrayList
					.get(groupPosition).getDeChilds().size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return arrayList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return arrayList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {

			return false;
		}

		/**
		 * Must be true so that child rows can receive clicks.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {// /让二级试图中的控件可以操作
			return true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics resume and pause calls are paired with the activity's own lifecycle callbacks.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a key press is handled (repeat count 0), using the same
		// result rules as the left image button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (RefresLastActivity) {
				AllClassActivity.this.setResult(1);
			}
			if (form.equals("refisterActivity")) {
				AllClassActivity.this.setResult(1);
			}
			finish();
		}

		// Returns true for every key code, so default key handling never runs on this screen.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result of 1 for request code 1, the SelectClassActivity launch, marks the caller
		// for refresh.
		if (requestCode == 1 && resultCode == 1) {
			RefresLastActivity = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Parses the response into its own list off the UI thread; the activity's arrayList is
	 * replaced only in onPostExecute and only on success.
	 */
	private class MainAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private ArrayList<Department> list = new ArrayList<Department>();

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Progress value 1 makes the loading pane visible on the UI thread before the request
			// starts.
			publishProgress(1);
			try {
				// The request carries the device id from PublicUtils as a query parameter.
				String url = "http://api.example/"
						+ "Mobile/Index/getDirectionAction?deviceId="
						+ pu.getImeiNum();
				CCM_File_down_up cfdu = new CCM_File_down_up();
				// A null or empty response skips parsing and leaves flag false, so the failure
				// panes are shown.
				String jsonStr_decode = cfdu.read_Json_NoThread(url);

				if (!TextUtils.isEmpty(jsonStr_decode)) {
					// The response body is decoded with Decrypt_Utils before it is parsed as JSON.
					String jsonStr = Decrypt_Utils.decode(
							"YOUR_KEY", jsonStr_decode);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Success needs code "1000" and a "data" key; any other code or a missing
					// "data" key returns false.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONArray jsonArray = new JSONArray(jsonDec);
							for (int i = 0; i < jsonArray.length(); i++) {
								Department department = new Department();
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								// getString throws when a key is absent; the catch below then
								// turns the whole load into a failure and the partly built list is
								// never used.
								String id = jsonObject.getString("id");
								String name = jsonObject.getString("name");
								String iconUrl = jsonObject.getString("iconUrl");
								String isLeafNode = jsonObject.getString("isLeafNode");
								department.setId(id);
								department.setName(name);
								department.setIconurl(iconUrl);
								// Every department starts collapsed; hashMapexgroup is likewise
								// reset to false for each position on success.
								department.setIsgroup("0");
								department.setIsLeafNode(isLeafNode);
								if (jsonObject.has("children")) {
									// This local list hides the activity's arrayList field; it
									// becomes the department's children.
									ArrayList<DepartmentChild> arrayList = new ArrayList<DepartmentChild>();
									String children = jsonObject
											.getString("children");
									if (!TextUtils.isEmpty(children)) {
										JSONArray childArray = new JSONArray(
												children);
										if (childArray.length() > 0) {
											for (int j = 0; j < childArray
													.length(); j++) {
												DepartmentChild departmeChild = new DepartmentChild();
												JSONObject childObject = childArray
														.getJSONObject(j);
												String childId = childObject
														.getString("id");
												String childName = childObject
														.getString("name");
												String childLevel = childObject
														.getString("level");
												String isLeafNode1 = childObject
														.getString("isLeafNode");
												departmeChild
														.setChildId(childId);
												departmeChild
														.setChildName(childName);
												departmeChild
														.setChildLevel(childLevel);
												departmeChild.setIsgroup("0");
												departmeChild.setIsLeafNode(isLeafNode1);
												arrayList
														.add(departmeChild);

												// Third-level entries become maps; ischild is "1"
												// when at least one was parsed, which shows the
												// arrow and makes the child row an expander.
												if (childObject.has("children")) {
													ArrayList<HashMap<String, String>> chiArrayList = new ArrayList<HashMap<String, String>>();
													String children2 = childObject
															.getString("children");
													if (!TextUtils
															.isEmpty(children2)) {
														JSONArray childArray2 = new JSONArray(
																children2);
														for (int k = 0; k < childArray2
																.length(); k++) {
															HashMap<String, String> childMap = new HashMap<String, String>();
															JSONObject childObject2 = childArray2
																	.getJSONObject(k);
															String childId2 = childObject2
																	.getString("id");
															String childName2 = childObject2
																	.getString("name");
															String childLevel2 = childObject2
																	.getString("level");
															String isLeafNode2 = childObject2.getString("isLeafNode");
															childMap.put("id",
																	childId2);
															childMap.put(
																	"name",
																	childName2);
															childMap.put(
																	"level",
																	childLevel2);
															childMap.put("isLeafNode", isLeafNode2);
															chiArrayList
																	.add(childMap);
														}
														departmeChild
																.setChildArrayList(chiArrayList);
														// This branch runs only when the nested "children"
														// string is non-empty.
														if (chiArrayList.size() == 0) {
															departmeChild
																	.setIschild("0");
														} else {
															departmeChild
																	.setIschild("1");
														}
													}
												} else {
													// With no "children" key the list is empty, so this
													// size check always yields "0".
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
									department.setDeChilds(arrayList);
									// A department with at least one child becomes an expander
									// ("1"); one with none is selectable ("0").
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
								list.add(department);
							}

							flag = true;
						} else {
							flag = false;
						}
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
			// 1 is the only progress value published, from the start of doInBackground.
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			jiazai_layout.setVisibility(View.GONE);
			// No panes or data are updated when the activity is already finishing.
			if (!isFinishing()) {
				if (result) {
					load_fail_layout.setVisibility(View.GONE);
					expand_ly.setVisibility(View.VISIBLE);
					// After the swap each position gets a false entry; three departments give keys
					// "0", "1" and "2".
					arrayList = list;
					for (int j = 0; j < arrayList.size(); j++) {
						hashMapexgroup.put(
								new StringBuilder(String.valueOf(j)).toString(),
								false);
					}
					expandableListAdapter.notifyDataSetChanged();
				} else {
					// On failure the fail pane and the network settings entry are shown; the retry
					// button starts a new task.
					load_fail_layout.setVisibility(View.VISIBLE);
					network_set_layout.setVisibility(View.VISIBLE);
				}
			}

		}
	}
}
