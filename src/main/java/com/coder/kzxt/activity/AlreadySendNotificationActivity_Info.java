/*
 * Shows who received an already-sent notification. It reads a serialized MyNotification from the
 * intent extras, writes a summary line with highlighted counts chosen by the notification's range
 * type, and lists the notification's strings in a ListView. initConfiuration must run before
 * initView, because initView reads rangeType and the adapter reads list. The back key and the left
 * image both close the screen.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.MyNotification;
import com.coder.kzxt.utils.UILApplication;

import java.util.ArrayList;

public class AlreadySendNotificationActivity_Info extends Activity {
	private ImageView leftImage;
	private ListView already_send_notifi_info_listview;
	private TextView already_send_notifi_info;
	/**
	 * Rows for the list view, taken from the notification. The adapter reads it directly, so it
	 * must be set before the adapter is attached.
	 */
	private ArrayList<String> list;
	private String rangeType;
	private String classNumber ;
	private String studentNum ;
	private String teacherNum ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_already_notification_info);
		initConfiuration();
		initView();
		initListener();
	}
	/**
	 * Expects the extras to hold a MyNotification under the key "dataNotifacation". The range type
	 * and the three counts are copied into fields for initView.
	 */
	private void initConfiuration() {
		UILApplication.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		MyNotification data = (MyNotification) bundle.getSerializable("dataNotifacation");
		rangeType = data.getRangeType();//0  1  2 可见范围
	    classNumber =data.getClassNumber();
	    studentNum =data.getStudentNum();
	    teacherNum =data.getTeacherNum();
		list = data.getList();
	}
	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("接收范围详情");
		already_send_notifi_info = (TextView) findViewById(R.id.already_send_notifi_info);
		already_send_notifi_info_listview = (ListView) findViewById(R.id.already_send_notifi_info_listview);
		// Range "0" shows class, student and teacher counts. "1" shows only the teacher count and
		// "2" only the student count. Any other value leaves the summary TextView with its layout
		// text. Each count is wrapped in a font tag carrying the huang3_new color value.
		if(rangeType.equals("0")){
			already_send_notifi_info.setText(Html.fromHtml
					("已选择"+"<font color="+getResources().getColor(R.color.huang3_new)+">"+
							classNumber+
							"</font>个班级"+"<font color="+getResources().getColor(R.color.huang3_new)+">"+
							studentNum+
							"</font>名学员"+"<font color="+getResources().getColor(R.color.huang3_new)+">"+
							teacherNum+
							"</font>名老师"));
		}else if(rangeType.equals("1")){
			already_send_notifi_info.setText(Html.fromHtml
					("已发送给"+"<font color="+getResources().getColor(R.color.huang3_new)+">"+
							teacherNum+
							"</font>名老师"));
		}else if(rangeType.equals("2")){
			already_send_notifi_info.setText(Html.fromHtml
					("已发送给"+"<font color="+getResources().getColor(R.color.huang3_new)+">"+
							studentNum+
							"</font>名学生"));
		}
		NotificationAdapterInfo adapter = new NotificationAdapterInfo();
		already_send_notifi_info_listview.setAdapter(adapter);
	}
	private void initListener() {
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so all key-down events count as handled here. Only back has
		// an action, which is closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause in onPause so the statistics library sees when this page
		// is shown and left.
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * One row per string in list, using the position as the item id.
	 */
	class NotificationAdapterInfo extends BaseAdapter{
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is passed in. Otherwise it inflates a new row without
			// a parent.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						AlreadySendNotificationActivity_Info.this).inflate(
								R.layout.already_send_notifi_info_item, null);
			}
			TextView already_co_info_tx = (TextView) convertView
					.findViewById(R.id.already_co_info_tx);
			already_co_info_tx.setText(list.get(position));
			return convertView;
		}
	}
}
