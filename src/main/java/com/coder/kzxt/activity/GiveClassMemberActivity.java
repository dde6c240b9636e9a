/*
 * Shows a paged list of the members of one teaching class of a course. onCreate reads courseId,
 * classId and publicCourse from the intent, wires the views and starts GiveClassMemAsyncTask for
 * page 1. The task fetches and decodes one JSON page in the background and parses each member into
 * a string map. On the UI thread it appends those maps to list, which arrayList then aliases so
 * MemberAdapter renders them. After a successful non-empty load the task installs a load-more
 * listener that requests the next page while page is below totalpage; page, totalpage and both
 * lists are shared by the task and the listeners.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.L;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiveClassMemberActivity extends Activity{
	private ImageView leftImage;
	private TextView title;
	private CustomListView member_listview;
	private LinearLayout load_fail_layout;
	private LinearLayout jiazai_layout;
	private MemberAdapter adapter;
	private Button load_fail_button;
	private LinearLayout no_info_layout;
	/**
	 * Last page requested; it starts at 1 and the load-more listener advances it before each
	 * further request.
	 */
	private int page=1;
	/**
	 * Page count from the server's totalPage field; while it stays 0, load-more marks the list as
	 * full at once.
	 */
	private int totalpage;
	private PublicUtils pu;
	/**
	 * Data the adapter reads; after the first finished task it refers to the same object as list,
	 * so appends to list show up in the adapter.
	 */
	private ArrayList<HashMap<String, String>> arrayList;
	/**
	 * Accumulates members across pages; each finished task appends its fetched rows here.
	 */
	private ArrayList<HashMap<String, String>> list;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private String courseId;
	private String classId;
	private String isCenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_give_class_member);
		
		 pu=new PublicUtils(GiveClassMemberActivity.this);
		 // Avatars show the default image while loading, for empty URLs and on failure, and are
		 // drawn rounded and cached in memory and on disk.
		 options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_me_myimg)
			.showImageForEmptyUri(R.drawable.default_me_myimg)
			.showImageOnFail(R.drawable.default_me_myimg)
			.displayer(new RoundedBitmapDisplayer(100))
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
		 imageLoader = ImageLoader.getInstance();
		 arrayList = new ArrayList<HashMap<String,String>>();
		 list = new ArrayList<HashMap<String,String>>();
		
			courseId = getIntent().getStringExtra("courseId");
			classId = getIntent().getStringExtra("classId");
			// Sent as publicCourse on every request; it is "0" when the intent has no such extra.
			isCenter = getIntent().getStringExtra("publicCourse")==null?"0":getIntent().getStringExtra("publicCourse");
		leftImage=(ImageView) findViewById(R.id.leftImage);
		title=(TextView) findViewById(R.id.title);
		title.setText("授课班成员");
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		member_listview=(CustomListView) findViewById(R.id.member_listview);
		load_fail_layout=(LinearLayout) findViewById(R.id.load_fail_layout);
		jiazai_layout=(LinearLayout) findViewById(R.id.jiazai_layout);
		no_info_layout=(LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_button=(Button) findViewById(R.id.load_fail_button);
		adapter=new MemberAdapter();
		member_listview.setAdapter(adapter);
		member_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
			}
		});
		
		
		
		//重新加载
		load_fail_button.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				// Restarts from page 1 as an initial load, so the loading layout shows again; list
				// is emptied first so the retried page is not appended after stale rows.
				new GiveClassMemAsyncTask("0").executeOnExecutor(Constants.exec, new String[]{String.valueOf(1),courseId,classId});
			}
		});
		
		new GiveClassMemAsyncTask("0").executeOnExecutor(Constants.exec, new String[]{String.valueOf(1),courseId,classId});
		
	}
	private class GiveClassMemAsyncTask extends AsyncTask<String, Integer, Boolean>{
		/**
		 * "0" marks the first load and "1" a load-more; the value picks the loading indicator and
		 * which list callback runs when the task is done.
		 */
		private String isload_more;
		private String msg;
		/**
		 * Holds the rows parsed by this task only, so the background thread never touches list,
		 * which is changed only in onPostExecute.
		 */
		private ArrayList<HashMap<String, String>> fetched = new ArrayList<HashMap<String, String>>();
		public GiveClassMemAsyncTask(String isload_more) {
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {
		
			boolean flag = false;

			// Progress 1 makes the UI thread show or hide the loading layout before the network
			// call starts.
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up(

				).read_Json_NoThread(
						"https://server.example/Mobile/Index/getCourseClassMemberAction"
								+ "?mid="
								+ pu.getUid()
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&preNum=10&page="
								+ params[0]
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId="
								+ pu.getImeiNum()
								+ "&courseId="
								+ params[1]
								+ "&classId="
								+ params[2]
										+"&publicCourse="
										+ isCenter);
				
				// An empty response leaves flag false, so the failure layout is shown.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					L.v("tangcy", "授课班成员"+jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// totalPage is optional; when it is absent, the previous value is kept.
					if (jsonO.has("totalPage")) {
						totalpage = jsonO.getInt("totalPage");
					}

					msg = jsonO.getString("msg");

					// Only code 1000 yields rows; 2004 and 2001 clear the stored user info through
					// progress codes 2 and 3, and any other code yields no rows, yet every parsed
					// response counts as success for the UI.
					if (code.equals("1000")) {// 获取列表成功
						if (jsonO.has("data")) {
							String data = jsonO.getString("data");
							JSONArray array = new JSONArray(data);
							if (array.length()>0) {
								for (int i = 0; i < array.length(); i++) {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									JSONObject jsonObject = array.getJSONObject(i);
									String userId = jsonObject.getString("userId");
									String className = jsonObject.getString("className");
									String userName = jsonObject.getString("userName");
									String userFace = jsonObject.getString("userFace");
									String gender = jsonObject.getString("gender");
									hashMap.put("userId", userId);
									hashMap.put("className", className);
									hashMap.put("userName", userName);
									hashMap.put("userFace", userFace);
									hashMap.put("gender", gender);
									fetched.add(hashMap);
								}
							}
						}

					} else if (code.equals("2004")) {
						publishProgress(2);
					}
					else if (code.equals("2001")){
						publishProgress(3);
					}
				
					flag = true;

				}

			} catch (Exception e) {
				// Any network or parse exception marks the task failed; rows added to fetched
				// before the exception are still appended in onPostExecute.
				flag = false;
				e.printStackTrace();
			}

			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] == 1) {
				if (isload_more.equals("1") || isload_more.equals("2")) {
					jiazai_layout.setVisibility(View.GONE);
				} else {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
			else if(values[0] == 2){
				pu.clearUserInfo();
				Toast.makeText(GiveClassMemberActivity.this, "检测您的账号已经在其他设备登录，请重新登录。", Toast.LENGTH_LONG).show();
			}
			else if(values[0] == 3){
				pu.clearUserInfo();
				Toast.makeText(GiveClassMemberActivity.this, "请登录您的账号。", Toast.LENGTH_LONG).show();
			}
	
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skips all view updates once the activity is finishing, so a late response does not
			// touch a closing screen.
			if (!GiveClassMemberActivity.this.isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				// Rows are appended whatever the result, then arrayList is pointed at list so the
				// adapter sees the whole accumulated set.
				list.addAll(fetched);
				arrayList = list;
				adapter.notifyDataSetChanged();
				if (result) {
					load_fail_layout.setVisibility(View.GONE);
					if (isload_more.equals("1")) {
						member_listview.onLoadMoreComplete();
						adapter.notifyDataSetChanged();
					}

					if (isload_more.equals("2")) {
						page = 1;
						member_listview.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}

					// An empty list shows the no-info layout and turns load-more off; otherwise
					// the load-more listener is installed again after each load.
					if (arrayList.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						member_listview.setCanLoadMore(false);
					} else {
						no_info_layout.setVisibility(View.GONE);
						member_listview.setCanLoadMore(true);
						member_listview
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									@Override
									public void onLoadMore() {
										// Without a network connection nothing is requested and
										// page stays unchanged.
										if (NetworkUtil
												.isNetworkAvailable(GiveClassMemberActivity.this)) {
											// With totalPage 3 and page 1, for example, page
											// becomes 2 and page 2 is requested; once page reaches
											// 3, the list is marked as fully loaded instead.
											if (totalpage > page) {
												page++;
												new GiveClassMemAsyncTask(
														"1")
														.executeOnExecutor(
																Constants.exec,
																new String[] {
																		String.valueOf(page),courseId,classId });
											} else {
												member_listview
														.onLoadMoreComplete_full();
											}
										}
									}

								});
					}

				} else {
					// A failure shows the retry layout and turns load-more off until
					// load_fail_button starts again from page 1.
					load_fail_layout.setVisibility(View.VISIBLE);
					member_listview.setCanLoadMore(false);
				}

				super.onPostExecute(result);
			}
		}

	}

	/**
	 * Renders each arrayList row as the member name, class name, gender icon and a rounded avatar
	 * loaded through imageLoader.
	 */
	class MemberAdapter extends BaseAdapter{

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is given; every field is set below so a
			// recycled row shows the current member.
			if (convertView==null) {
				convertView=LayoutInflater.from(GiveClassMemberActivity.this).inflate(R.layout.give_class_member_item, null);
			}
			TextView member_tx=(TextView) convertView.findViewById(R.id.member_tx);
			TextView class_tx=(TextView) convertView.findViewById(R.id.class_tx);
			ImageView member_img=(ImageView) convertView.findViewById(R.id.member_img);
			ImageView sex_img=(ImageView) convertView.findViewById(R.id.sex_img);
			
			HashMap<String, String> hashMap=arrayList.get(position);
			String userId = hashMap.get("userId");
			String className = hashMap.get("className");
			String userName = hashMap.get("userName");
			String userFace = hashMap.get("userFace");
			// Any gender value other than "male" gets the female icon.
			if (hashMap.get("gender").equals("male")) {
				sex_img.setBackgroundResource(R.drawable.user_male);
			}
			else {
				sex_img.setBackgroundResource(R.drawable.user_female);
			}
			member_tx.setText(userName);
			class_tx.setText(className);
			imageLoader.displayImage(userFace, member_img, options);
			
			return convertView;
		}
		
	}
}
