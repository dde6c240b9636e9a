/*
 * Lists one course's lessons from the local download database, grouped by chapter in the order
 * chapters first appear, and lets the user delete a lesson or resume a paused one from a dialog.
 * loadList rebuilds the two parallel lists, groupList and childList, that DownloadAdapter reads,
 * and each change made from the dialog reloads them from the database. The deleted flag records
 * any deletion, so both the title arrow and the back key finish with result 1 after one.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.download.DownloadService;
import com.coder.kzxt.utils.FileUtil;
import com.coder.kzxt.utils.UILApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一门课程的离线下载：按章节列出下载列表中的课时及其状态，点击课时可删除，已暂停的可继续下载
 * 删除过课时返回1，下载中心据此刷新
 */
public class Download_ExpandableList_Activity extends Activity {
	private String treeid;
	/**
	 * Chapter names; entry i here belongs with entry i of childList.
	 */
	private ArrayList<String> groupList = new ArrayList<String>();
	/**
	 * Lessons per chapter, each a database row map read through keys such as id, tid, name, path,
	 * downloadedSize and downloadStatus.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> childList = new ArrayList<ArrayList<HashMap<String, String>>>();
	private DownloadAdapter adapter;
	private ExpandableListView download_list;
	private TextView no_info_text;
	/**
	 * Set by a delete and never cleared, so back reports the change even if the list later ends up
	 * empty.
	 */
	private boolean deleted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_expandablelist);
		UILApplication.getInstance().addActivity(this);
		treeid = getIntent().getStringExtra("treeid");
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("treename"));
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		no_info_text = (TextView) findViewById(R.id.no_info_text);
		download_list = (ExpandableListView) findViewById(R.id.download_list);
		adapter = new DownloadAdapter();
		download_list.setAdapter(adapter);
		download_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Any tap on a lesson opens the dialog; returning true marks the click as handled.
				confirmDelete(childList.get(groupPosition).get(childPosition));
				return true;
			}
		});
		loadList();
	}

	/** 从下载列表读出本课程的课时，按章节分组 */
	private void loadList() {
		// Both lists are cleared first, so reloading after a delete or resume does not duplicate
		// groups.
		groupList.clear();
		childList.clear();
		// Rows for this treeid only, in the order the database returns them.
		ArrayList<HashMap<String, String>> lessons = DataBaseDao.getInstance(this).query_All_videoId(treeid);
		ArrayList<String> tids = new ArrayList<String>();
		for (HashMap<String, String> lesson : lessons) {
			// tids mirrors groupList by index and finds a lesson's chapter; rows with tid A, B, A
			// give groups A and B, with two lessons under A.
			int index = tids.indexOf(lesson.get("tid"));
			if (index < 0) {
				tids.add(lesson.get("tid"));
				groupList.add(lesson.get("taskname"));
				childList.add(new ArrayList<HashMap<String, String>>());
				// A new chapter is always appended last, so its index is size minus one.
				index = tids.size() - 1;
			}
			childList.get(index).add(lesson);
		}
		adapter.notifyDataSetChanged();
		// Every group is expanded after each reload, so all lessons are visible without tapping
		// chapters.
		for (int i = 0; i < groupList.size(); i++) {
			download_list.expandGroup(i);
		}
		// Zero rows means zero groups, so the empty notice shows exactly when the list is blank.
		no_info_text.setVisibility(lessons.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private void confirmDelete(final HashMap<String, String> lesson) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示").setMessage("删除课时“" + lesson.get("name") + "”？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The database row is removed first, and the file only when a path is
						// recorded.
						DataBaseDao.getInstance(Download_ExpandableList_Activity.this).delete_DownLoad(lesson.get("id"));
						if (!TextUtils.isEmpty(lesson.get("path"))) {
							FileUtil.deleteFile(lesson.get("path"));
						}
						deleted = true;
						// Reloading from the database drops the lesson, and a chapter left with no
						// lessons disappears too.
						loadList();
					}
				}).setNegativeButton("取消", null);
		// Statuses are stored as strings, so constants are compared through String.valueOf; only
		// paused lessons get the resume button.
		if (String.valueOf(DataBaseDao.STATUS_PAUSE).equals(lesson.get("downloadStatus"))) {
			builder.setNeutralButton("继续下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The lesson is set back to waiting before the download service is started.
					DataBaseDao.getInstance(Download_ExpandableList_Activity.this).updata_DownStatus(lesson.get("id"),
							DataBaseDao.STATUS_WAIT);
					DownloadService.startService(Download_ExpandableList_Activity.this);
					loadList();
				}
			});
		}
		builder.create().show();
	}

	/**
	 * Any value other than finished, downloading or paused, including null, reads as waiting.
	 */
	private static String statusText(String status) {
		if (String.valueOf(DataBaseDao.STATUS_FINISH).equals(status)) {
			return "已下载";
		} else if (String.valueOf(DataBaseDao.STATUS_DOWNLOADING).equals(status)) {
			return "下载中";
		} else if (String.valueOf(DataBaseDao.STATUS_PAUSE).equals(status)) {
			return "已暂停";
		}
		return "等待下载";
	}

	class DownloadAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(Download_ExpandableList_Activity.this)
						.inflate(R.layout.download_expandable_list_group_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.download_group_name)).setText(groupList.get(groupPosition));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(Download_ExpandableList_Activity.this)
						.inflate(R.layout.download_expandable_list_child_item, parent, false);
			}
			// downloadedSize must hold a whole number, since Long.parseLong throws on null or
			// non-numeric text.
			HashMap<String, String> lesson = childList.get(groupPosition).get(childPosition);
			((TextView) convertView.findViewById(R.id.download_child_name)).setText(lesson.get("name"));
			((TextView) convertView.findViewById(R.id.download_child_size)).setText(
					FileUtil.FormetFileSize(Long.parseLong(lesson.get("downloadedSize"))));
			((TextView) convertView.findViewById(R.id.download_child_status)).setText(statusText(lesson.get("downloadStatus")));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	private void back() {
		if (deleted) {
			// Without a deletion the caller receives the default RESULT_CANCELED.
			setResult(1);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the title arrow, so the result is set before
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
