/*
 * Lets the user pick which classes receive something. A background task fetches a JSON tree of
 * categories and their classes, decodes it and fills the groups list. An expandable list adapter
 * renders that list as checkable group rows with checkable class rows beneath them. Check states
 * live on the ReceiveGroup and ReceiveChild objects, which the adapter, the select-all button and
 * the row listeners all read and write. Confirming walks every checked child on a worker thread,
 * collects title and classId maps into selects, hands them to PublicUtils and finishes with result
 * 1 when anything was picked.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.ReceiveChild;
import com.coder.kzxt.entity.ReceiveGroup;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectReceiveActivity extends Activity {
	private ImageView leftImage;
	private TextView title;
	private ExpandableListView re_list;
	private EventListExpandableListAdapter adapter;
	private ArrayList<ReceiveGroup> groups;
	private Button selection_all;
	private Button selection_download;
	private PublicUtils pu;
	private Dialog dialog;
	/**
	 * Gets one map per checked child, with keys title (group title, a dash, then child title) and
	 * classId; nothing in this class removes entries from it.
	 */
	ArrayList<HashMap<String, String>> selects;
	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	/**
	 * Set by the confirm thread once any checked child is found; the back arrow and back key use
	 * it to decide whether to return result 1.
	 */
	private boolean hasChecked;
	/**
	 * Tracks which way the select-all button acts next; it starts false, so the first press checks
	 * everything, and single row clicks do not change it.
	 */
	private boolean selectAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_receive);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(SelectReceiveActivity.this);
		groups = new ArrayList<ReceiveGroup>();
		selects = new ArrayList<HashMap<String, String>>();
		
		leftImage = (ImageView) findViewById(R.id.leftImage);
		leftImage.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasChecked){
					// Without a confirmed selection no result is set, so the caller gets the
					// default cancelled result.
					setResult(1);
				}
				finish();
			}
		});

		title = (TextView) findViewById(R.id.title);
		title.setText("接收范围");
		re_list = (ExpandableListView) findViewById(R.id.re_list);
		adapter = new EventListExpandableListAdapter();
		selection_all = (Button) findViewById(R.id.selection_all);
		selection_download = (Button) findViewById(R.id.selection_download);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		load_fail_button.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Hides the failure panel and reruns the same fetch; onPostExecute shows the panel
				// again if the retry also fails.
				load_fail_layout.setVisibility(View.GONE);
				// When Constants.API_LEVEL_11 is set the task runs on the shared Constants.exec
				// executor; otherwise plain execute is used.
				if (Constants.API_LEVEL_11) {
					new ClassTask().executeOnExecutor(Constants.exec);
				} else {
					new ClassTask().execute();
				}
			}
		});

		re_list.setAdapter(adapter);
		selection_all.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Presses alternate between checking and clearing every group and child, switching
				// via selectAll; only the model objects change, and notifyDataSetChanged redraws
				// the checkboxes from them.
				if (selectAll == false){
					selection_all.setText("取消全选");
					for (int i = 0; i < groups.size(); i++) {
						groups.get(i).setChecked(true);
						ArrayList<ReceiveChild> childs = groups.get(i).getChilds();
						for (int j = 0; j < childs.size(); j++) {
							childs.get(j).setChecked(true);
						}
					}
					selection_download.setText("确定");
					adapter.notifyDataSetChanged();
					selectAll = true;
				} else {
					selection_all.setText("全选");
					selection_download.setText("确定");
					
					for (int i = 0; i < groups.size(); i++) {
						groups.get(i).setChecked(false);
						ArrayList<ReceiveChild> childs = groups.get(i).getChilds();
						for (int j = 0; j < childs.size(); j++) {
							childs.get(j).setChecked(false);
						}
					}
					adapter.notifyDataSetChanged();
					selectAll = false;
				}
			}
		});
		selection_download.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog stays up until the activity finishes; onDestroy dismisses it.
				dialog = MyPublicDialog.createLoadingDialog(SelectReceiveActivity.this);
				dialog.show();
				new Thread(new Runnable() {
					public void run() {
						for (int k = 0; k < groups.size(); k++) {
							ReceiveGroup group = groups.get(k);
							ArrayList<ReceiveChild> childs = group.getChilds();
							if (childs.size() > 0) {
								for (int m = 0; m < childs.size(); m++) {
									ReceiveChild receiveChild = childs.get(m);
									boolean childChecked = receiveChild.getChecked();
									if (childChecked) {
										// For each checked child the saved list is cleared and the
										// whole accumulated selects list is passed again, so the
										// last call carries every checked child so far. Example:
										// group A with children x (checked) and y, and group B
										// with z (checked), gives titles A-x then B-z.
										pu.clearReceiveList();
										hasChecked = true;
										setResult(1);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("title", group.getTitle() + "-" + receiveChild.getTitle());
										map.put("classId", receiveChild.getClassId());
										selects.add(map);
										pu.setReceiveList(selects);
									}
								}
							}
						}
						// finish runs whether or not anything was checked; with nothing checked no
						// result is set.
						finish();
					}
				}).start();
			}
		});

		// Loading starts as soon as the views and listeners are wired.
		if (Constants.API_LEVEL_11) {
			new ClassTask().executeOnExecutor(Constants.exec);
		} else {
			new ClassTask().execute();
		}
	}

	/**
	 * Every method reads the activity's groups field on each call, so the list swapped in by
	 * onPostExecute shows up after notifyDataSetChanged.
	 */
	public class EventListExpandableListAdapter extends BaseExpandableListAdapter {
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// All ids are zero and hasStableIds returns false, so rows are not tracked by id
			// across data changes.
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Both branches give the child list size, so an empty group reports 0 children.
			return groups.get(groupPosition).getChilds().size() == 0 ? 0 : groups.get(groupPosition).getChilds().size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).getChildItem(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Row views are recycled, so text, checked state and listener are set again below for
			// the current position on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectReceiveActivity.this).inflate(R.layout.receive_group_item, null);
			}
			final RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.group_ly);
			final RelativeLayout check_ly = (RelativeLayout) convertView.findViewById(R.id.check_ly);
			final TextView group_tx = (TextView) convertView.findViewById(R.id.group_tx);
			final CheckBox group_check = (CheckBox) convertView.findViewById(R.id.group_check);

			final ReceiveGroup receiveGroup = groups.get(groupPosition);
			group_tx.setText(receiveGroup.getTitle());
			group_check.setChecked(receiveGroup.getChecked());

			check_ly.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The CheckBox is toggled for instant feedback, then the model flag is flipped
					// and copied to every child, so checking a group checks all its classes and
					// unchecking clears them.
					group_check.toggle();
					if (groups.get(groupPosition).getChecked()) {
						groups.get(groupPosition).setChecked(false);
					} else {
						groups.get(groupPosition).setChecked(true);
					}
					boolean groupIsChecked = groups.get(groupPosition).getChecked();
					int childCount = groups.get(groupPosition).getChilds().size();
					for (int i = 0; i < childCount; i++) {
						groups.get(groupPosition).getChildItem(i).setChecked(groupIsChecked);
					}
					notifyDataSetChanged();
					setAllChecked();
				}
			});
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectReceiveActivity.this).inflate(R.layout.receive_child_item, null);
			}
			RelativeLayout child_ly = (RelativeLayout) convertView.findViewById(R.id.child_ly);
			TextView child_tx = (TextView) convertView.findViewById(R.id.child_tx);
			CheckBox child_check = (CheckBox) convertView.findViewById(R.id.child_check);

			final ReceiveChild child = groups.get(groupPosition).getChildItem(childPosition);
			child_tx.setText(child.getTitle());
			child_check.setChecked(child.getChecked());
			// Flipping one child recomputes its group flag: the group is checked only when every
			// child is checked. Example: with three children and two checked, checking the third
			// checks the group; unchecking any one clears it.
			child_ly.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (child.getChecked()) {
						child.setChecked(false);
					} else {
						child.setChecked(true);
					}
					int childCount = groups.get(groupPosition).getChilds().size();
					boolean isAllChecked = true;
					for (int i = 0; i < childCount; i++) {
						boolean childIsChecked = groups.get(groupPosition).getChildItem(i).getChecked();
						if (childIsChecked == false) {
							isAllChecked = false;
						}
					}
					groups.get(groupPosition).setChecked(isAllChecked);
					notifyDataSetChanged();
					setAllChecked();
				}
			});
			return convertView;
		}
	}

	/**
	 * Builds results in its own list and hands it to groups only on success, so a failed fetch
	 * leaves the shown list unchanged.
	 */
	private class ClassTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";
		private String code = "";
		private ArrayList<ReceiveGroup> list = new ArrayList<ReceiveGroup>();

		@Override
		protected Boolean doInBackground(String... param) {
			boolean flag = false;
			// Progress value 1 makes onProgressUpdate show the loading layout on the UI thread.
			this.publishProgress(1);
			try {
				// The request carries the device id, user id and OAuth token pair from PublicUtils
				// as query parameters; the response body is decoded with Decrypt_Utils before JSON
				// parsing.
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("http://server.example/Mobile/Index/getPushCategoryTreeAction?deviceId=" 
								+ pu.getImeiNum() + "&mid=" + pu.getUid() + "&oauth_token=" 
								+ pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret());
				// An empty body leaves flag false and code empty, which onPostExecute treats as a
				// general failure and answers with the retry panel.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					Log.v("tangcy", "获取班级数据:" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					// Code 1000 is the only success path; 1001 and 1002 become toasts in
					// onPostExecute, and any other code shows the retry panel.
					if (code.equals("1000")) {
						// Without a data key flag stays false even for code 1000, which also ends
						// in the retry panel.
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONArray jsonArray = new JSONArray(jsonDec);
							for (int i = 0; i < jsonArray.length(); i++) {
								ReceiveGroup group = new ReceiveGroup();
								JSONObject jsonObject = null;
								jsonObject = jsonArray.getJSONObject(i);
								String name = jsonObject.getString("name");
								String categoryId = jsonObject.getString("categoryId");
								group.setTitle(name);
								group.setCategoryId(categoryId);
								group.setChecked(false);

								if (jsonObject.has("group")) {
									ArrayList<ReceiveChild> childs = new ArrayList<ReceiveChild>();
									String mygroup = jsonObject.getString("group");
									JSONArray groupArray = new JSONArray(mygroup);
									if (groupArray.length() > 0) {
										// Each entry of the group array becomes a ReceiveChild
										// with its classId and className, always starting
										// unchecked.
										for (int j = 0; j < groupArray.length(); j++) {
											ReceiveChild child = new ReceiveChild();
											JSONObject classObject = groupArray.getJSONObject(j);
											String classId = classObject.getString("classId");
											String className = classObject.getString("className");
											child.setClassId(classId);
											child.setTitle(className);
											child.setChecked(false);
											childs.add(child);
										}
									}
									group.setChilds(childs);
								}
								list.add(group);
							}
							flag = true;
						}
					} else if (code.equals("1001")) {
						flag = false;
					} else if (code.equals("1002")) {
						flag = false;
					} else {
						flag = false;
					}
				}
			} catch (Exception e) {
				// Any network or parse exception ends as false; code keeps whatever was read
				// before the failure, so a malformed data array after code 1000 still shows the
				// retry panel.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if (progress[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			jiazai_layout.setVisibility(View.GONE);
			// UI updates are skipped once the activity is finishing, as after confirm or back.
			if (!SelectReceiveActivity.this.isFinishing()) {
				if (result) {
					load_fail_layout.setVisibility(View.GONE);
					// Replaces the whole model, so earlier check states are dropped and a
					// successful retry shows everything unchecked.
					groups = list;
					adapter.notifyDataSetChanged();
				} else {
					if (code.equals("1001")) {
						Toast.makeText(SelectReceiveActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
					} else if (code.equals("1002")) {
						Toast.makeText(SelectReceiveActivity.this, "没有权限", Toast.LENGTH_SHORT).show();
					} else {
						load_fail_layout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	private void setAllChecked() {
		for (int i = 0; i < groups.size(); i++) {
			if (!groups.get(i).getChecked()) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Baidu mobile statistics page tracking is paired here and in onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the loading dialog if it is still showing when the activity is destroyed, as
		// after the confirm thread calls finish.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled and repeats fall through; it mirrors the back
		// arrow, and returning false for other keys leaves them unconsumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (hasChecked){
				setResult(1);
			}
			finish();
			return true;
		} else {
			return false;
		}
	}
}
