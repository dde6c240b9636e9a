/*
 * Lets the user add members to a course class, either by typing into first_edit or by picking
 * groups in SelectReceiveActivity. The picked groups come back in onActivityResult, which reads
 * them from PublicUtils into receiveList. PublishAdapter shows that list capped at three rows, and
 * the down_load toggle expands or collapses it. Submit checks the input, joins the picked classIds
 * into groupIds, and runs AddStudentAsyncTask to post everything with the user's credentials. On
 * server code 1000 the screen returns result 1004 and closes.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomDialog;
import com.coder.kzxt.views.MyListView;
import com.coder.kzxt.views.MyPublicDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class AddStudentActivity extends Activity {
	private ImageView leftImage;
	private TextView title, rightText;
	private PublicUtils pu;
	private PublishAdapter adapter;
	private EditText first_edit;

	// 抄送
	private RelativeLayout select_ry;
	private TextView select_number;
	/**
	 * Picked groups, each a map read by the keys "classId" (for submit) and "title" (for display).
	 * The submit handler, the adapter and onActivityResult all share this one list, which is
	 * refilled in place with clear and addAll.
	 */
	private ArrayList<HashMap<String, String>> receiveList;
	private MyListView list;

	// 方法提示文字
	private TextView methodTitle, methods_third;
	private LinearLayout receive_ly, down_load; // 显示隐藏控制

	/**
	 * Rebuilt on every submit as a comma-joined list of classIds, and left empty when no group is
	 * picked.
	 */
	private String groupIds = "";
	// 是否为公开课
	private String isCenter = "0";
	private int courseId, classId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_student);
		UILApplication.getInstance().addActivity(this);

		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		first_edit = (EditText) findViewById(R.id.first_edit);
		select_ry = (RelativeLayout) findViewById(R.id.select_ry);
		select_number = (TextView) findViewById(R.id.select_number);

		// 方法三
		methodTitle = (TextView) findViewById(R.id.methodTitle);
		methods_third = (TextView) findViewById(R.id.methods_third);
		list = (MyListView) findViewById(R.id.hint_list);
		receive_ly = (LinearLayout) findViewById(R.id.receive_ly);
		down_load = (LinearLayout) findViewById(R.id.down_load);

		courseId = getIntent().getIntExtra("courseId", 0);
		classId = getIntent().getIntExtra("classId", 0);
		isCenter = getIntent().getStringExtra("publicCourse");

		title.setText("添加学员");
		rightText.setText("提交");

		// For a public course ("1") the group-picking section is hidden and the tip is relabelled;
		// setVisibility(8) is View.GONE and setVisibility(0) is View.VISIBLE.
		if (isCenter.equals("1")) {
			methodTitle.setText("方法2");
			receive_ly.setVisibility(8);
		} else {
			receive_ly.setVisibility(0);
		}

		// 抄送
		receiveList = new ArrayList<HashMap<String, String>>();

		pu = new PublicUtils(this);

		methods_third.setText(pu.getCourseClassImportMemberTip());

		list.setVisibility(View.VISIBLE);
		adapter = new PublishAdapter();
		list.setAdapter(adapter);

		onClick();
	}

	private void onClick() {
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: empty text with no groups is refused, then text containing
				// the user's own phone or email is refused. The isEmpty guards matter because any
				// string contains an empty string, so a blank phone or email would otherwise block
				// every submit.
				if (first_edit.getText().toString().equals("")
						&& receiveList.size() == 0) {
					Toast.makeText(AddStudentActivity.this, "您没有添加任何成员！",
							Toast.LENGTH_SHORT).show();
				} else if (first_edit.getText().toString()
						.contains(pu.getPhone())
						&& !TextUtils.isEmpty(pu.getPhone())) {
					Toast.makeText(AddStudentActivity.this, "您不能添加自己！",
							Toast.LENGTH_SHORT).show();
				} else if (first_edit.getText().toString()
						.contains(pu.getEmail())
						&& !TextUtils.isEmpty(pu.getEmail())) {
					Toast.makeText(AddStudentActivity.this, "您不能添加自己！",
							Toast.LENGTH_SHORT).show();
				} else {
					groupIds = "";
					if (receiveList.size() != 0) {
						StringBuffer groups = new StringBuffer();
						for (HashMap<String, String> hasp : receiveList) {
							groups.append(hasp.get("classId") + ",");
						}
						// Drops the trailing comma, so classIds 12 and 15 give "12,15," and then
						// "12,15".
						groupIds = groups.substring(0, groups.length() - 1);
					}
					new AddStudentAsyncTask().executeOnExecutor(Constants.exec);
				}
			}
		});
		select_ry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddStudentActivity.this,
						SelectReceiveActivity.class);
				// Request code 1; onActivityResult reacts only when the result code is also 1.
				startActivityForResult(intent, 1);
			}
		});

		down_load.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between collapsed and expanded. With 5 picks, 3 rows shown becomes 5,
				// and a second click brings it back to 3.
				if (receiveList == null) {
					adapter.setCount(0);
					down_load.setVisibility(View.GONE);
				} else if (adapter.getCount() == receiveList.size()) {
					adapter.setCount(3);
				} else {
					adapter.setCount(receiveList.size());
				}
			}
		});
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picks are read from PublicUtils, not from the returned Intent.
		if (requestCode == 1 && resultCode == 1) {
			receiveList.clear();
			receiveList.addAll(pu.getReceiveList());

			if (receiveList.size() != 0) {
				list.setVisibility(View.VISIBLE);
				select_number.setText(receiveList.size() + "个已选");
				// More than three picks shows the toggle and starts collapsed at three rows. Three
				// or fewer fit under any cap, so the toggle is hidden.
				if (receiveList.size() > 3) {
					down_load.setVisibility(View.VISIBLE);
					adapter.setCount(3);
				} else {
					down_load.setVisibility(View.GONE);
				}
			} else {
				list.setVisibility(View.GONE);
				down_load.setVisibility(View.GONE);
				select_number.setText("0个已选");
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created in onProgressUpdate and cancelled in onPostExecute of the task.
	 */
	private Dialog asyDialog;

	private class AddStudentAsyncTask extends AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... params) {
			// Sends progress 1 so that the loading dialog is built on the UI thread in
			// onProgressUpdate.
			this.publishProgress(1);
			String jsonStrDes = new CCM_File_down_up()
					.AddStudentClass("https://server.example/Mobile/Index/addClassMemberAction?",
							pu.getImeiNum(), pu.getUid() + "",
							pu.getOauth_token(), pu.getOauth_token_secret(),
							courseId + "", classId + "", first_edit.getText()
									.toString().trim(), groupIds, isCenter);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Only code 1000 counts as success. On failure, beanResult keeps the server message
			// for the toast.
			if (beanResult.getCode() == 1000) {
				return true;
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				asyDialog = MyPublicDialog.createLoadingDialog(AddStudentActivity.this);
				asyDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean data) {
			super.onPostExecute(data);
			if (asyDialog != null && asyDialog.isShowing()) {
				asyDialog.cancel();
			}
			if (data) {
				// Result code 1004 tells the calling screen that members were added.
				setResult(1004);
				finish();
				Toast.makeText(AddStudentActivity.this, "添加成功！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(AddStudentActivity.this, beanResult.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	class PublishAdapter extends BaseAdapter {
		/**
		 * -1 means no cap. Any other value limits the row count to at most that many, and setCount
		 * refreshes the list right away.
		 */
		private int count = -1;

		public void setCount(int value) {
			this.count = value;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			int getCount;
			if (receiveList == null) {
				getCount = 0;
			} else {
				getCount = receiveList.size();
				if (count != -1) {
					// For example, 5 picks with count 3 show 3 rows, and 2 picks with count 3 show
					// 2.
					getCount = Math.min(getCount, count);
				}
			}
			return getCount;
		}

		@Override
		public Object getItem(int position) {
			return receiveList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AddStudentActivity.this)
						.inflate(R.layout.publish_notification_item, null);
			}
			TextView receive_tx = (TextView) convertView
					.findViewById(R.id.receive_tx);
			// This entry is captured so the long-press delete removes exactly this map from
			// receiveList.
			final HashMap<String, String> hashMap = receiveList.get(position);
			receive_tx.setText(hashMap.get("title"));
			receive_tx.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					final CustomDialog customDialog = new CustomDialog(
							AddStudentActivity.this);
					TextView message = (TextView) customDialog
							.findViewById(R.id.message);
					TextView leftBtn = (TextView) customDialog
							.findViewById(R.id.leftBtn);
					TextView rightBtn = (TextView) customDialog
							.findViewById(R.id.rightBtn);
					message.setText("您确定删除该班级?");
					customDialog.show();
					leftBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							customDialog.cancel();
						}
					});
					rightBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							customDialog.cancel();

							// After removing the entry, the counter is updated. At three or fewer
							// entries the toggle is hidden, since every row already fits under the
							// three-row cap.
							receiveList.remove(hashMap);
							select_number.setText(receiveList.size() + "个已选");
							if (receiveList.size() < 4) {
								down_load.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						}
					});
					// Returning false leaves the long click unconsumed.
					return false;
				}
			});
			return convertView;
		}
	}
}
