/*
 * Runs a screen where the user writes a notification title and body, picks receiving classes on
 * another screen, confirms in a dialog, and posts the notification to the server. The selected
 * classes live in receiveList, which is loaded from PublicUtils on creation and again when
 * SelectReceiveActivity returns result 1. PublishAdapter and VerifyDialog both read that field
 * directly. Confirming the dialog gathers each entry's classId and calls sumbit_Notification. A
 * successful send clears the text and sets refLastActivity, so leaving the screen reports result 1
 * to the caller.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.HttpUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Publish_Notification_Activity extends Activity {
	private ImageView leftImage;
	private TextView rightText;
	private TextView title;
	private Dialog dialog;
	private PublicUtils pu;
	private TextView cu_number_ti;
	private TextView cu_number_con;
	private EditText title_et;
	private EditText content_et;
	private RelativeLayout receive_ly;
	private TextView select_tx;
	private TextView class_number;
	private TextView class_tx;
	private TextView hint_tx;
	private ListView hint_list;
	/**
	 * Each map is one selected class: the adapter shows its "title" value and VerifyDialog sends
	 * its "classId" value. The field is reassigned rather than refilled, so readers must use the
	 * field, not a kept reference.
	 */
	private ArrayList<HashMap<String, String>> receiveList;
	private PublishAdapter adapter;
	private VerifyDialog verifyDialog;
	/**
	 * Becomes true only after a send the server accepts; both exit paths then call setResult(1) so
	 * the calling screen knows to refresh.
	 */
	private boolean refLastActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_notification);
		UILApplication.getInstance().addActivity(this);
		// This empty list is replaced at once by pu.getReceiveList() below; it keeps the field
		// non-null before that assignment.
		receiveList = new ArrayList<HashMap<String, String>>();
		title = (TextView) findViewById(R.id.title);
		title.setText("发布通知");
		pu = new PublicUtils(this);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (refLastActivity) {
					setResult(1);
				}
				finish();
			}
		});
		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText("发布");
		cu_number_ti = (TextView) findViewById(R.id.cu_number_ti);
		cu_number_con = (TextView) findViewById(R.id.cu_number_con);
		title_et = (EditText) findViewById(R.id.title_et);
		content_et = (EditText) findViewById(R.id.content_et);
		receive_ly = (RelativeLayout) findViewById(R.id.receive_ly);
		select_tx = (TextView) findViewById(R.id.select_tx);
		class_number = (TextView) findViewById(R.id.class_number);
		class_tx = (TextView) findViewById(R.id.class_tx);
		hint_tx = (TextView) findViewById(R.id.hint_tx);
		hint_list = (ListView) findViewById(R.id.hint_list);
		adapter = new PublishAdapter();
		receiveList = pu.getReceiveList();
		// With no classes selected, the list and the count are hidden and the prompt asks the user
		// to choose receivers; otherwise the count shows the number of entries.
		if (receiveList.size() != 0) {
			hint_list.setVisibility(View.VISIBLE);
			class_number.setVisibility(View.VISIBLE);
			class_tx.setVisibility(View.VISIBLE);
			select_tx.setText("已选择");
			class_number.setText(receiveList.size() + "");
		} else {
			hint_list.setVisibility(View.GONE);
			class_number.setVisibility(View.GONE);
			class_tx.setVisibility(View.GONE);
			select_tx.setText("请选择通知接收对象");
		}
		// The adapter reads receiveList each time, so the reassignment in onActivityResult shows
		// up once notifyDataSetChanged is called.
		hint_list.setAdapter(adapter);
		receive_ly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Publish_Notification_Activity.this,
						SelectReceiveActivity.class);
				// Request code 1 is the one onActivityResult checks before reloading the
				// selection.
				startActivityForResult(intent, 1);
			}
		});
		title_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int number = 0;
				// The counter only changes color; input is neither cut nor blocked. For example,
				// 29 characters show in hui7_new and 30 or more switch to hong_new.
				if (s.length() < 30) {
					number = s.length();
					cu_number_ti.setText(String.valueOf(number));
					cu_number_ti.setTextColor(getResources().getColor(
							R.color.hui7_new));
				} else {
					number = s.length();
					cu_number_ti.setText(String.valueOf(number));
					cu_number_ti.setTextColor(getResources().getColor(
							R.color.hong_new));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		content_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int number = 0;
				// Same counter rule as the title, with 100 as the threshold: 99 characters stay
				// hui7_new and 100 turn hong_new.
				if (s.length() < 100) {
					number = s.length();
					cu_number_con.setText(String.valueOf(number));
					cu_number_con.setTextColor(getResources().getColor(
							R.color.hui7_new));
				} else {
					number = s.length();
					cu_number_con.setText(String.valueOf(number));
					cu_number_con.setTextColor(getResources().getColor(
							R.color.hong_new));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		rightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The emoji check runs before the empty checks, and the return stops any further
				// validation.
				if(TextUitl.containsEmoji(title_et.getText().toString().trim().toString()) || TextUitl.containsEmoji(content_et.getText().toString().trim().toString())){
					Toast.makeText(Publish_Notification_Activity.this, "不支持输入Emoji表情符号", 0).show();
					return;
				}
				// Checks run in order (title, content, receivers), and only the first failure is
				// reported; the confirmation dialog opens only when all three pass.
				if (TextUtils.isEmpty(title_et.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "请填写通知标题", 0)
							.show();
				} else if (TextUtils.isEmpty(content_et.getText().toString()
						.trim())) {
					Toast.makeText(getApplicationContext(), "请填写通知内容", 0)
							.show();
				} else if (receiveList.size() == 0) {
					Toast.makeText(getApplicationContext(), "请选择接收对象", 0)
							.show();
				} else {
					// A new dialog is built on each tap and kept in the field so that onKeyDown
					// can cancel it.
					verifyDialog = new VerifyDialog(
							Publish_Notification_Activity.this);
					verifyDialog.show();
				}
			}
		});
	}

	/**
	 * Shows a loading dialog, stored in the field so both callbacks and onKeyDown can close it,
	 * then posts the form asynchronously. The result is reported only through toasts and
	 * refLastActivity.
	 */
	private void sumbit_Notification(String title, String content,
			ArrayList<String> classIdList) {
		dialog = MyPublicDialog
				.createLoadingDialog(Publish_Notification_Activity.this);
		dialog.show();
		RequestParams params = new RequestParams();
		try {
			params.put("mid", pu.getUid() + "");
			params.put("title", title);
			params.put("content", content);
			// Class ids are sent as indexed keys; two classes give class_id[0] and class_id[1].
			if (classIdList.size() > 0) {
				for (int i = 0; i < classIdList.size(); i++) {
					String classid = classIdList.get(i);
					params.put("class_id[" + i + "]", classid);
				}
			}
			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The device id travels in the query string, while the user id and OAuth pair go in the
		// form body.
		HttpUtil.post("http://api.example/Mobile/Index/sendPushMsgAction?deviceId=" + pu.getImeiNum(),
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String jsonStr) {
						super.onSuccess(jsonStr);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						try {
							// The response body is decoded with Decrypt_Utils before it is parsed
							// as JSON.
							String jsonStr_deco = Decrypt_Utils.decode("YOUR_KEY", jsonStr);
							Log.v("notice_debug", "发送返回" + jsonStr_deco);
							JSONObject jsonObject = new JSONObject(jsonStr_deco);
							String msg = jsonObject.getString("msg");
							int code = jsonObject.getInt("code");
							// Success needs both code 1000 and a "data" key. Any other reply shows
							// the server's msg, and a reply missing msg or code throws, so it
							// falls into the generic failure toast.
							if (code == 1000 && jsonObject.has("data")) {
								Toast.makeText(getApplicationContext(), "发送成功", 0)
										.show();
								title_et.setText("");
								content_et.setText("");
								// Only the text fields are cleared; the selected classes stay for
								// another send.
								refLastActivity = true;
							} else {
								Toast.makeText(getApplicationContext(),
										"发送失败:" + msg, 1).show();
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "发送失败", 1)
									.show();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						arg0.printStackTrace();
						Toast.makeText(getApplicationContext(), "发送失败", 1)
								.show();
					}
				});
	}

	protected void onResume() {
		super.onResume();
		StatService.onResume(Publish_Notification_Activity.this);
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(Publish_Notification_Activity.this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from request 1 reloads the selection; a cancelled picker leaves the
		// current list as it is.
		if (requestCode == 1 && resultCode == 1) {
			receiveList.clear();
			receiveList = pu.getReceiveList();
			if (receiveList.size() != 0) {
				hint_list.setVisibility(View.VISIBLE);
				class_number.setVisibility(View.VISIBLE);
				class_tx.setVisibility(View.VISIBLE);
				select_tx.setText("已选择");
				class_number.setText(receiveList.size() + "");
			} else {
				hint_list.setVisibility(View.GONE);
				class_number.setVisibility(View.GONE);
				class_tx.setVisibility(View.GONE);
				select_tx.setText("请选择通知接收对象");
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Confirmation step that shows the trimmed title, content and class count. Confirm turns the
	 * selection into class ids and submits, and cancel just closes the dialog.
	 */
	class VerifyDialog extends Dialog {

		public VerifyDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.verify_notification);
			setTitle("信息确认");
			TextView verify_ti_tx = (TextView) findViewById(R.id.verify_ti_tx);
			TextView verify_ti_co = (TextView) findViewById(R.id.verify_ti_co);
			TextView verify_obj_tx = (TextView) findViewById(R.id.verify_obj_tx);
			RelativeLayout cancel_bt_ly = (RelativeLayout) findViewById(R.id.cancel_bt_ly);
			RelativeLayout verify_bt_ly = (RelativeLayout) findViewById(R.id.verify_bt_ly);
			verify_ti_tx.setText("标题："
					+ title_et.getText().toString().trim());
			verify_ti_co.setText("内容："
					+ content_et.getText().toString().trim());
			// The count is the number of selected entries, so three selected classes read as
			// three.
			verify_obj_tx.setText("范围：您选择了" + receiveList.size() + "个班级");
			cancel_bt_ly.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			verify_bt_ly.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Ids are copied in list order, so index i in the request matches entry i of
					// receiveList.
					ArrayList<String> classIdList = new ArrayList<String>();
					for (int i = 0; i < receiveList.size(); i++) {
						String classId = receiveList.get(i).get("classId");
						classIdList.add(classId);
					}
					sumbit_Notification(title_et.getText().toString().trim(),
							content_et.getText().toString().trim(), classIdList);
					// The dialog closes after the request starts; from then on the loading dialog
					// from sumbit_Notification shows progress.
					dismiss();
				}
			});
		}
	}

	/**
	 * Lists the selected classes by their "title" value, with the position used as the item id.
	 */
	class PublishAdapter extends BaseAdapter {

		public int getCount() {
			return receiveList.size();
		}

		public Object getItem(int position) {
			return receiveList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// An inflated row is reused when the list passes one back; only the text is reset for
			// the new position.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						Publish_Notification_Activity.this).inflate(
						R.layout.publish_notification_item, null);
			}
			TextView receive_tx = (TextView) convertView
					.findViewById(R.id.receive_tx);
			receive_tx.setText(receiveList.get(position).get("title"));
			return convertView;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back press event, not auto-repeat. It closes any open dialog,
		// reports result 1 if a send succeeded (the same rule as the left image), and finishes.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (verifyDialog != null && verifyDialog.isShowing()) {
				verifyDialog.cancel();
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			if(refLastActivity){
				setResult(1);
			}
			finish();
			return true;
		}
		// Other keys return false without calling the Activity's own onKeyDown.
		return false;
	}
}
