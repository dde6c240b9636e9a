/*
 * Shows one class's profile, member grid and latest topics, and lets the viewer apply to join or,
 * as the creator, open the application list and class settings. onCreate binds the views and
 * starts ClassInfoTask, which fetches and decrypts the class JSON off the UI thread. Its
 * onPostExecute then fills the header, swaps in the member list that MemberAdapter reads, and
 * chooses which controls to show from the returned status and creator id. JoinClassTask sends the
 * join request and, on success, reruns ClassInfoTask so the button reflects the new status.
 * refreshLast records any such change so back() can report it to the calling screen.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.adapter.MyClassAskImagePagerAdapter;
import com.coder.kzxt.entity.Gambit;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级详情：班级资料、最新话题、成员；班主任可进入申请列表和班级设置，未加入的用户可申请加入
 */
public class Class_Particulars_Activity extends Activity {

	private PublicUtils pu;
	/**
	 * Read once from the "classId" extra, sent with every request and passed on to each child
	 * screen; nothing reassigns it afterwards.
	 */
	private String classId;
	/**
	 * Holds the name from the last successful load and is forwarded to the application list
	 * screen.
	 */
	private String className = "";
	/**
	 * Creator's user id from the last load; MemberAdapter compares each member's userId with it to
	 * show the owner badge, and since it starts empty no member is marked before the first load.
	 */
	private String createUid = "";
	private RelativeLayout network_set_layout;
	private LinearLayout jiazai_layout, load_fail_layout, class_topics_layout;
	private ScrollView activity_class_scrollView;
	private ImageView class_img;
	private TextView class_name_text, class_create_tx, class_numm_tx, notice_particulars;
	private TextView class_apply_tx, class_setting_tx;
	private ViewPager class_topics_pager;
	private Button add_class_button;
	/**
	 * Backing list for both the grid adapter and the grid click handler; ClassInfoTask replaces
	 * the reference instead of mutating it, so both see the new data once notifyDataSetChanged
	 * runs.
	 */
	private ArrayList<HashMap<String, String>> members = new ArrayList<HashMap<String, String>>();
	private MemberAdapter adapter;
	/**
	 * Kept as a field so onDestroy can dismiss the join dialog if the screen closes while the
	 * request is still running.
	 */
	private Dialog joinDialog;
	// 加入状态有变化时通知上一页刷新
	private boolean refreshLast = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_particulars);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		classId = getIntent().getStringExtra("classId");

		((TextView) findViewById(R.id.title)).setText("班级详情");
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		activity_class_scrollView = (ScrollView) findViewById(R.id.activity_class_scrollView);
		class_img = (ImageView) findViewById(R.id.class_img);
		class_name_text = (TextView) findViewById(R.id.class_name_text);
		class_create_tx = (TextView) findViewById(R.id.class_create_tx);
		class_numm_tx = (TextView) findViewById(R.id.class_numm_tx);
		notice_particulars = (TextView) findViewById(R.id.notice_particulars);
		class_topics_layout = (LinearLayout) findViewById(R.id.class_topics_layout);
		class_topics_pager = (ViewPager) findViewById(R.id.class_topics_pager);
		class_apply_tx = (TextView) findViewById(R.id.class_apply_tx);
		class_setting_tx = (TextView) findViewById(R.id.class_setting_tx);
		add_class_button = (Button) findViewById(R.id.add_class_button);
		GridView class_member_grid = (GridView) findViewById(R.id.class_member_grid);
		adapter = new MemberAdapter();
		class_member_grid.setAdapter(adapter);

		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_SETTINGS));
			}
		});
		findViewById(R.id.load_fail_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry hides the error views before reloading; ClassInfoTask's onPreExecute shows
				// the loading layer again.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				new ClassInfoTask().executeOnExecutor(Constants.exec);
			}
		});
		// 班级话题
		findViewById(R.id.class_topics_tx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Class_Particulars_Activity.this, Class_Gambit_Activity.class);
				intent.putExtra("classId", classId);
				intent.putExtra("from", "MainFragment");
				intent.putExtra("myClass", "myClass");
				startActivity(intent);
			}
		});
		// 申请列表
		class_apply_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Class_Particulars_Activity.this, ApplyListActivity.class);
				intent.putExtra("classid", classId);
				intent.putExtra("className", className);
				// Request code 2 is shared with the settings screen, and onActivityResult reloads
				// only when both the request and the result code are 2.
				startActivityForResult(intent, 2);
			}
		});
		// 班级设置
		class_setting_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Class_Particulars_Activity.this, Class_Setting_Activity.class);
				intent.putExtra("classid", classId);
				startActivityForResult(intent, 2);
			}
		});
		// 成员资料
		class_member_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Class_Particulars_Activity.this, Members_Of_ClassInfo_Activity.class);
				// The grid has no header rows, so the click position indexes members directly.
				intent.putExtra("userid", members.get(position).get("userId"));
				startActivity(intent);
			}
		});
		add_class_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap starts a new request each time; onPostExecute of ClassInfoTask leaves
				// the button enabled only for status "3".
				new JoinClassTask().executeOnExecutor(Constants.exec);
			}
		});

		// First load; the content, the join button and the owner controls are set only after this
		// returns.
		new ClassInfoTask().executeOnExecutor(Constants.exec);
	}

	/**
	 * Sets result 1 only when refreshLast is true; otherwise no result is set and the caller
	 * receives the default RESULT_CANCELED.
	 */
	private void back() {
		if (refreshLast) {
			setResult(1);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 设置已保存、或审核了申请：重新读取班级信息
		if (requestCode == 2 && resultCode == 2) {
			// Marks the change for the caller before reloading, so back() reports it even if this
			// reload fails.
			refreshLast = true;
			new ClassInfoTask().executeOnExecutor(Constants.exec);
		}
		super.onActivityResult(requestCode, resultCode, data);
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

	@Override
	protected void onDestroy() {
		// Dismissing here avoids a leaked window when the activity is destroyed while the join
		// dialog is showing.
		if (joinDialog != null && joinDialog.isShowing()) {
			joinDialog.dismiss();
		}
		super.onDestroy();
	}

	/** 读取班级信息（资料、我的加入状态、成员、最新话题） */
	private class ClassInfoTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * The response's "data" object, kept for onPostExecute; it stays null whenever
		 * doInBackground returns false before reaching it.
		 */
		private JSONObject data;
		/**
		 * Members and topics are collected off the UI thread and handed to the views only in
		 * onPostExecute.
		 */
		private ArrayList<HashMap<String, String>> memberList = new ArrayList<HashMap<String, String>>();
		private ArrayList<Gambit> gambits = new ArrayList<Gambit>();
		/**
		 * Server "msg" text; ClassInfoTask shows it only on failure.
		 */
		private String msg;

		@Override
		protected void onPreExecute() {
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(
						"https://api.classroom.example/Mobile/Index/getClassInfoAction?mid=" + pu.getUid()
								+ "&oauth_token=" + pu.getOauth_token()
								+ "&oauth_token_secret=" + pu.getOauth_token_secret()
								+ "&deviceId=" + pu.getImeiNum() + "&classId=" + classId);
				if (TextUtils.isEmpty(jsonStrDes)) {
					return false;
				}
				// The response body is decrypted before it is parsed as JSON.
				JSONObject jsonO = new JSONObject(Decrypt_Utils.decode("YOUR_KEY", jsonStrDes));
				msg = jsonO.optString("msg");
				// The code is compared as the string "1000", so a numeric 1000 in the JSON also
				// matches via getString.
				if (!jsonO.getString("code").equals("1000") || !jsonO.has("data")) {
					return false;
				}
				data = jsonO.getJSONObject("data");
				JSONArray array = data.getJSONArray("members");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("userId", object.getString("userId"));
					hashMap.put("userName", object.getString("userName"));
					hashMap.put("userFace", object.getString("userFace"));
					memberList.add(hashMap);
				}
				array = data.getJSONArray("thread");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Gambit gambit = new Gambit();
					gambit.setGid(object.getString("id"));
					gambit.setGtitle(object.getString("title"));
					gambit.setGhitNum(object.getString("hitNum"));
					gambit.setGpostNum(object.getString("postNum"));
					gambit.setGcreatedTime(object.getString("createdTime"));
					gambit.setGuserId(object.getString("userId"));
					gambit.setGuserName(object.getString("userName"));
					gambit.setGuserFace(object.getString("userFace"));
					gambit.setGuserGender(object.getString("userGender"));
					gambit.setGclassName(object.getString("className"));
					gambits.add(gambit);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Stops once the user has left, so a late response never touches views of a finishing
			// screen.
			if (isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			if (!result) {
				// On failure the content and join button are hidden and the retry and
				// network-settings views are shown instead.
				activity_class_scrollView.setVisibility(View.GONE);
				add_class_button.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.VISIBLE);
				network_set_layout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(Class_Particulars_Activity.this, msg, Toast.LENGTH_SHORT).show();
				}
				return;
			}
			activity_class_scrollView.setVisibility(View.VISIBLE);
			className = data.optString("className");
			class_name_text.setText(className);
			class_create_tx.setText("创建者：" + data.optString("createName"));
			class_numm_tx.setText(data.optString("memberNum") + "人");
			notice_particulars.setText(TextUtils.isEmpty(data.optString("about")) ? "暂无班级简介" : data.optString("about"));
			ImageLoader.getInstance().displayImage(data.optString("logo"), class_img, ImageLoaderOptions.classRoundOptions);
			// Replacing the reference is enough because MemberAdapter reads the outer field on
			// every call.
			members = memberList;
			adapter.notifyDataSetChanged();

			// status：1已加入 2待审核 3未加入 4禁止加入；创建者管理班级
			String status = data.optString("status");
			createUid = data.optString("createUid");
			// Compares as strings, so a uid of 42 matches a createUid of "42".
			boolean isOwner = createUid.equals(String.valueOf(pu.getUid()));
			// The creator counts as joined whatever status the server returns, so topics are
			// visible and the join button is hidden for them.
			boolean joined = isOwner || status.equals("1");
			class_topics_layout.setVisibility(joined ? View.VISIBLE : View.GONE);
			class_apply_tx.setVisibility(isOwner ? View.VISIBLE : View.GONE);
			class_setting_tx.setVisibility(isOwner ? View.VISIBLE : View.GONE);
			// The topic pager is shown only when at least one topic came back; otherwise it is
			// hidden so no empty pager appears.
			if (gambits.size() > 0) {
				class_topics_pager.setVisibility(View.VISIBLE);
				class_topics_pager.setAdapter(new MyClassAskImagePagerAdapter(Class_Particulars_Activity.this,
						gambits, "SCROLL_DETAIL_LIST_STYLE"));
			} else {
				class_topics_pager.setVisibility(View.GONE);
			}
			if (joined) {
				add_class_button.setVisibility(View.GONE);
			} else {
				add_class_button.setVisibility(View.VISIBLE);
				// Only status "3" can tap the button. "2" shows the waiting text and "4" the
				// forbidden text, both disabled. Any other value, such as an unknown "5", shows
				// the apply text but stays disabled.
				add_class_button.setEnabled(status.equals("3"));
				if (status.equals("2")) {
					add_class_button.setText("等待审核");
				} else if (status.equals("4")) {
					add_class_button.setText("禁止加入");
				} else {
					add_class_button.setText("申请加入");
				}
			}
		}
	}

	/** 申请加入班级 */
	private class JoinClassTask extends AsyncTask<String, Integer, Boolean> {
		private String msg;

		@Override
		protected void onPreExecute() {
			// A new loading dialog is created for each join attempt and stored in joinDialog.
			joinDialog = MyPublicDialog.createLoadingDialog(Class_Particulars_Activity.this);
			joinDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(
						"https://api.example/Mobile/Index/addClassAction?mid=" + pu.getUid()
								+ "&oauth_token=" + pu.getOauth_token()
								+ "&oauth_token_secret=" + pu.getOauth_token_secret()
								+ "&deviceId=" + pu.getImeiNum() + "&classId=" + classId);
				if (TextUtils.isEmpty(jsonStrDes)) {
					return false;
				}
				JSONObject jsonO = new JSONObject(Decrypt_Utils.decode("YOUR_KEY", jsonStrDes));
				msg = jsonO.optString("msg");
				// Succeeds only when code is "1000"; msg is captured first so both outcomes can
				// show the server's text.
				return jsonO.getString("code").equals("1000");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isFinishing()) {
				return;
			}
			// The dialog is dismissed before the toast, for both success and failure.
			if (joinDialog != null && joinDialog.isShowing()) {
				joinDialog.dismiss();
			}
			if (result) {
				// Sets refreshLast so back() returns result 1, then reloads so the button shows
				// the new status, for example the waiting text.
				refreshLast = true;
				Toast.makeText(Class_Particulars_Activity.this, TextUtils.isEmpty(msg) ? "申请成功" : msg, Toast.LENGTH_SHORT).show();
				new ClassInfoTask().executeOnExecutor(Constants.exec);
			} else {
				Toast.makeText(Class_Particulars_Activity.this, TextUtils.isEmpty(msg) ? "申请失败" : msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reads the outer members and createUid on every call, so a reload only needs
	 * notifyDataSetChanged.
	 */
	class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; a layout is inflated only when the grid has none to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(Class_Particulars_Activity.this).inflate(R.layout.class_particular_item, parent, false);
			}
			// Face, name and owner badge are all set on every call, so a recycled row never keeps
			// the previous member's values.
			HashMap<String, String> hashMap = members.get(position);
			ImageLoader.getInstance().displayImage(hashMap.get("userFace"),
					(ImageView) convertView.findViewById(R.id.menumber_head_img), ImageLoaderOptions.headerOptions);
			((TextView) convertView.findViewById(R.id.menumber_name)).setText(hashMap.get("userName"));
			// 班主任（创建者）带标记
			convertView.findViewById(R.id.menumber_stauts_img).setVisibility(
					createUid.equals(hashMap.get("userId")) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
