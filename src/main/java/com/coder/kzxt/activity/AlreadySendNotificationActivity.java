/*
 * Shows the notifications the user has already sent, fetched page by page from a server and listed
 * with their recipient summary. NotificatAsyncTask downloads and decodes one page on a background
 * thread and builds MyNotification objects into arrayList. Its onPostExecute then hands that list
 * to arrayListAll, which NotificationAdapter renders. The mode string given to each task decides
 * whether the page replaces or extends the list and which loading UI is shown, while the shared
 * page and totalpage fields drive load-more. The add button opens the publish screen, and a result
 * of 1 from it reloads everything from page 1.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.coder.kzxt.entity.MyNotification;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomListView;
import com.coder.kzxt.views.CustomListView.OnLoadMoreListener;
import com.coder.kzxt.views.CustomListView.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlreadySendNotificationActivity extends Activity {
	/**
	 * Page count reported by the last response that carried totalPage; load-more stops once page
	 * reaches it.
	 */
	private int totalpage;
	/**
	 * Last page requested, 1-based; load-more increments it before sending, and a full reload or
	 * refresh resets it to 1.
	 */
	private int page = 1;
	private ImageView leftImage, rightImage;
	/**
	 * List being built by the running task; a load-more task copies it and appends, while other
	 * modes start it empty.
	 */
	private ArrayList<MyNotification> arrayList;
	private CustomListView noti_listview;
	private LinearLayout jiazai_layout;
	private LinearLayout no_info_layout;
	private NotificationAdapter adapter;
	/**
	 * List the adapter reads; onPostExecute points it at arrayList, so after a load both fields
	 * refer to the same list.
	 */
	private ArrayList<MyNotification> arrayListAll;
	private PublicUtils pu;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	/**
	 * Server flag isAllowPush; "0" hides the add button after each successful load, any other
	 * value shows it.
	 */
	private String isAllnowPush = "0";//默认不可以添加通知
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_already_notification);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		arrayListAll = new ArrayList<MyNotification>();
		arrayList = new ArrayList<MyNotification>();
		initView();
		initListener();
	}

	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("已发通知");
		rightImage = (ImageView) findViewById(R.id.rightImage);
		rightImage.setBackgroundResource(R.drawable.add_button);
		noti_listview = (CustomListView) findViewById(R.id.noti_listview);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		adapter = new NotificationAdapter();
		noti_listview.setAdapter(adapter);
	}

	private void initListener() {
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				// Retry starts over from the first page in mode "0", which also shows the
				// full-screen loading layout again.
				page = 1;
				if (Constants.API_LEVEL_11) {
					new NotificatAsyncTask("0").executeOnExecutor(
							Constants.exec, String.valueOf(1));
				} else {
					new NotificatAsyncTask("0").execute(String.valueOf(1));
				}
			}
		});
		rightImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//清除所有的选择的好友
				pu.clearReceiveList();
				// 跳转到发布通知
				Intent intent = new Intent(AlreadySendNotificationActivity.this,
						Publish_Notification_Activity.class);
				// Request code 1 is what onActivityResult checks to decide whether to reload after
				// publishing.
				startActivityForResult(intent, 1);
			}
		});
		noti_listview.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Mode "2" marks a pull-to-refresh: no loading layout, a fresh list from page 1,
				// and onRefreshComplete when done.
				new NotificatAsyncTask("2").executeOnExecutor(
						Constants.exec, String.valueOf(1));
			}
		});
		// First load of page 1 in mode "0"; executeOnExecutor is used only when the API-level flag
		// allows it, otherwise plain execute.
		if (Constants.API_LEVEL_11) {
			new NotificatAsyncTask("0").executeOnExecutor(Constants.exec,
					String.valueOf(1));
		} else {
			new NotificatAsyncTask("0").execute(String.valueOf(1));
		}
	}
	
	/**
	 * Binds each entry of arrayListAll to a row showing title, content, status, send time and a
	 * recipient summary that can open the detail screen.
	 */
	class NotificationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return arrayListAll.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayListAll.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they come, so every branch below must reset the text,
			// arrow and click listener it depends on.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						AlreadySendNotificationActivity.this).inflate(
						R.layout.already_send_notifi_item, null);
			}
			TextView already_ti_tx = (TextView) convertView
					.findViewById(R.id.already_ti_tx);
			TextView already_co_tx = (TextView) convertView
					.findViewById(R.id.already_co_tx);
			TextView send_sta_tx = (TextView) convertView
					.findViewById(R.id.send_sta_tx);
			TextView send_time_tx = (TextView) convertView
					.findViewById(R.id.send_time_tx);
			RelativeLayout send_obj_ly = (RelativeLayout) convertView
					.findViewById(R.id.send_obj_ly);
			TextView all_class_tx = (TextView) convertView
					.findViewById(R.id.all_class_tx);
			ImageView all_class_jiantou = (ImageView) convertView
					.findViewById(R.id.all_class_jiantou);
			final MyNotification myNotification = arrayListAll.get(position);
			String title = myNotification.getTitle();
			String content = myNotification.getContent();
			String ctime = myNotification.getCtime();
			String status = myNotification.getStatus();
			ArrayList<String> list = myNotification.getList();
			String type = myNotification.getType();
			String rangeType = myNotification.getRangeType();
			String classNumber = myNotification.getClassNumber();
			String studentNum = myNotification.getStudentNum();
			String teacherNum = myNotification.getTeacherNum();
			already_ti_tx.setText(title);
			already_co_tx.setText(content);
			send_sta_tx.setText(status);
			// ctime is read as epoch time by Long.parseLong; a non-numeric value throws here while
			// the row is drawn.
			send_time_tx.setText(DateUtil.getDateString(Long.parseLong(ctime)));
			// Type "all" means the whole school received it, so there is no breakdown to open.
			if(type.equals("all")){
				all_class_tx.setText("全校全体师生");
				all_class_jiantou.setVisibility(View.GONE);
				// Clearing the listener matters because a recycled row may still carry the detail
				// listener from another notification.
				send_obj_ly.setOnClickListener(null);
			}else{
				all_class_jiantou.setVisibility(View.VISIBLE);
				// rangeType picks the summary: "0" classes, students and teachers, "1" teachers
				// only, "2" students only, "-1" shows an error toast.
				if(rangeType.equals("-1")){
					Toast.makeText(AlreadySendNotificationActivity.this, "接受范围数据异常", Toast.LENGTH_SHORT).show();
				}else if(rangeType.equals("0")){
					// Each count is wrapped in a font tag coloured with the resource colour, for
					// example "已选择 3 个班级 40 名学员 2 名老师" with the numbers highlighted.
					all_class_tx.setText(Html.fromHtml
							("已选择"+"<font color="+getResources().getColor(R.color.huang3_new)+">"+
									classNumber+
									"</font>个班级"+"<font color="+getResources().getColor(R.color.huang3_new)+">"+
									studentNum+
									"</font>名学员"+"<font color="+getResources().getColor(R.color.huang3_new)+">"+
									teacherNum+
									"</font>名老师"));
				}else if(rangeType.equals("1")){
					all_class_tx.setText(Html.fromHtml
							("已发送给"+"<font color="+getResources().getColor(R.color.huang3_new)+">"+
									teacherNum+
									"</font>名老师"));
				}else if(rangeType.equals("2")){
					all_class_tx.setText(Html.fromHtml
							("已发送给"+"<font color="+getResources().getColor(R.color.huang3_new)+">"+
									studentNum+
									"</font>名学生"));
				}

				// Tapping the summary passes the whole MyNotification as a Serializable extra
				// under "dataNotifacation" to the detail screen.
				send_obj_ly.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AlreadySendNotificationActivity.this,
								AlreadySendNotificationActivity_Info.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("dataNotifacation", myNotification);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Loads one page; the constructor's mode is "0" for a full load, "1" for load-more and "2" for
	 * pull-to-refresh, and params[0] is the page number.
	 */
	private class NotificatAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private String msg;
		private String isload_more;

		public NotificatAsyncTask(String isload_more) {
			this.isload_more = isload_more;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// Progress value 1 lets onProgressUpdate switch the loading layout on the UI thread
			// before the request starts.
			publishProgress(1);
			boolean flag = false;
			CCM_File_down_up m_File_down_up;
			m_File_down_up = new CCM_File_down_up();
			try {
				String jsonStrDes = m_File_down_up
						.read_Json_NoThread("https://mobile.example/Mobile/Index/getPushMsgListAction?"
								+"mid="+String.valueOf(pu.getUid())
								+"&oauth_token="+pu.getOauth_token()
								+"&preNum=15"//每页显示的条数
								+"&page="+params[0]
								+"&oauth_token_secret="+pu.getOauth_token_secret()
								+"&deviceId="+pu.getImeiNum());
				// An empty response leaves flag false, so onPostExecute shows the load-failure
				// layout.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					Log.v("notify","我的通知"+jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// totalPage is optional; when absent the previous value stays in use for
					// load-more.
					if (jsonO.has("totalPage")) {
						totalpage = jsonO.getInt("totalPage");
					}
					// Mode "1" copies the current list so the new page is appended after the rows
					// already shown.
					if (isload_more.equals("1")) {
						arrayList = new ArrayList<MyNotification>(arrayList);
					} else {
						arrayList = new ArrayList<MyNotification>();
					}
					if (jsonO.has("isAllowPush")) {
						isAllnowPush = jsonO.getString("isAllowPush");
					}
					msg = jsonO.getString("msg");
					// Only code "1000" adds rows; any other code still ends with flag true, so the
					// UI shows an empty or unchanged list instead of the failure layout.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String data = jsonO.getString("data");
							JSONArray array = new JSONArray(data);
							for (int i = 0; i < array.length(); i++) {
								MyNotification notification = new MyNotification();
								JSONObject jsonObject = array.getJSONObject(i);
								String title = jsonObject
										.getString("title");
								String content = jsonObject
										.getString("content");
								String ctime = jsonObject
										.getString("ctime");
								String status = jsonObject
										.getString("status");
								String classNum = jsonObject
										.getString("classNum");
								String studentNum = jsonObject
										.getString("studentNum");
								String teacherNum = jsonObject
										.getString("teacherNum");
								String type = jsonObject
										.getString("type");
								String rangeType = jsonObject
										.getString("rangeType");
								notification.setTitle(title);
								notification.setCtime(ctime);
								notification.setStatus(status);
								notification.setContent(content);
								notification.setClassNumber(classNum);
								notification.setStudentNum(studentNum);
								notification.setTeacherNum(teacherNum);
								notification.setType(type);
								notification.setRangeType(rangeType);
								// receiveRange, when present, is a JSON array of recipient groups,
								// each stored as "categoryName-className", for example two entries
								// give two strings.
								if(jsonObject.has("receiveRange")){
									ArrayList<String> list = new ArrayList<String>();
									String receiveRange = jsonObject.getString("receiveRange");
									JSONArray receiveArray = new JSONArray(receiveRange);
									if(receiveArray.length()>0){
										for (int j = 0; j < receiveArray.length(); j++) {
											JSONObject jsonReceive = receiveArray.getJSONObject(j);
											String categoryName = jsonReceive.getString("categoryName");//专业名称
											String className = jsonReceive.getString("className");//班级名称
											if(receiveArray.length()==1){
												list.add(categoryName+"-"+className);
											}else{
												if(j==array.length()-1){
													list.add(categoryName+"-"+className);
												}else{
													list.add(categoryName+"-"+className);
												}
											}
										}
									}
									notification.setList(list);
								}
								// A missing required field in any item throws, which skips the
								// rest of the page and returns false.
								arrayList.add(notification);
							}
						}
					}
					// Reached only after the whole response parsed; any exception above skips this
					// and the method returns false.
					flag = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Load-more and refresh have their own list indicators, so only a full load shows
			// jiazai_layout.
			if (values[0] == 1) {
				if (isload_more.equals("1") || isload_more.equals("2")) {
					jiazai_layout.setVisibility(View.GONE);
				} else {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skips UI updates when the activity is already closing, since the views may no longer
			// be shown.
			if (!isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				// The adapter is refreshed even on failure, so a failed full load shows the list
				// that was built before the error.
				arrayListAll = arrayList;
				adapter.notifyDataSetChanged();
				if (result) {
					
					// Whether the user may publish follows the latest response's isAllowPush
					// value.
					if(isAllnowPush.equals("0")){
						//不能发布通知
						rightImage.setVisibility(View.GONE);
					}else{
						rightImage.setVisibility(View.VISIBLE);
					}
					
					// Ends the footer spinner of the list after a load-more.
					if (isload_more.equals("1")) {
						noti_listview.onLoadMoreComplete();
						adapter.notifyDataSetChanged();
					}
					// Resets page so the next load-more asks for page 2 after a refresh.
					if (isload_more.equals("2")) {
						page = 1;
						noti_listview.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}
					// An empty result swaps in the no-information layout and turns off load-more.
					if (arrayListAll.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						noti_listview.setVisibility(View.GONE);
						noti_listview.setCanLoadMore(false);
					} else {
						no_info_layout.setVisibility(View.GONE);
						noti_listview.setVisibility(View.VISIBLE);
						noti_listview.setCanLoadMore(true);
						noti_listview
								.setOnLoadListener(new OnLoadMoreListener() {

									@Override
									public void onLoadMore() {
										// Asks for the next page only while totalpage exceeds
										// page; for example with totalpage 3, pages 2 and 3 load,
										// then the list is marked full.
										if (totalpage > page) {
											new NotificatAsyncTask("1")
													.executeOnExecutor(
															Constants.exec,
															String.valueOf(++page));
										} else {
											noti_listview
													.onLoadMoreComplete_full();
										}
									}
								});
					}

				} else {
					// On failure the list and add button are hidden and the retry layout is shown.
					rightImage.setVisibility(View.GONE);
					noti_listview.setVisibility(View.GONE);
					noti_listview.setCanLoadMore(false);
					load_fail_layout.setVisibility(View.VISIBLE);
				}
				super.onPostExecute(result);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so all key events are treated as handled; only Back acts, by
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Baidu statistics tracking of this page, paired with the onPause call below.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from the publish screen means a notification was sent, so the list is
		// rebuilt from page 1.
		if (requestCode == 1 && resultCode == 1) {//通知已经发布了
			// Both lists are cleared, which also covers the case where they are the same list
			// object.
			arrayListAll.clear();
			arrayList.clear();
			noti_listview.setVisibility(View.GONE);
			page = 1;
			if (Constants.API_LEVEL_11) {
				new NotificatAsyncTask("0").executeOnExecutor(Constants.exec,
						String.valueOf(1));
			} else {
				new NotificatAsyncTask("0").execute(String.valueOf(1));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
