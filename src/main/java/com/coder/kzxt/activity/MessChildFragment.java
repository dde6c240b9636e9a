/*
 * Fragment that shows the user's site messages as a paged list, fetched from the server in pages
 * of 20. onCreateView inflates and caches the layout once, and lazyLoad starts the first fetch
 * when the fragment becomes visible. MessAsyncTask downloads and decodes the JSON off the main
 * thread and builds messList; onPostExecute then swaps it into arrayList, which MessAdapter reads.
 * The mode string passed to the task is "0" for the first load or a retry, "1" for load-more and
 * "2" for pull-to-refresh, and it decides how the list is rebuilt and which loading indicator is
 * shown or closed.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessChildFragment extends BaseFragment{


	private CustomListView noti_listview;//listview


	private View v;

	private LinearLayout jiazai_layout,load_fail_layout,no_info_layout;

	private RelativeLayout network_set_layout;

	private Button load_fail_button;

	/**
	 * Rows the adapter renders; the whole reference is replaced by messList after each task rather
	 * than edited in place.
	 */
	private ArrayList<HashMap<String, String>> arrayList;

	/**
	 * Last page requested: 1 after a reset, and raised by one before each load-more request.
	 */
	private int page=1;

	/**
	 * Page count from the server's "totalPages"; load-more continues only while it is greater than
	 * page.
	 */
	private int totalpage;

	private MessAdapter adapter;

	private PublicUtils pu;

	/**
	 * List built by the background task; each run assigns a new list, so the one the adapter is
	 * reading is never changed from the worker thread.
	 */
	private ArrayList<HashMap<String, String>> messList;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Lists are created here so getCount returns 0 before any data arrives.
		pu=new PublicUtils(getActivity());
		arrayList=new ArrayList<HashMap<String,String>>();
		messList=new ArrayList<HashMap<String,String>>();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached across calls, so initView and its findViewById lookups run only once
		// per fragment instance.
		if (null == v) {
			v = inflater.inflate(R.layout.mynotification_framgment, container, false);
		initView();
		}
		initListener();
		// A cached view may still be attached to the previous container, and adding it again while
		// it has a parent would throw.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	private void initView() {
		noti_listview=(CustomListView)v.findViewById(R.id.noti_listview);
		
		jiazai_layout=(LinearLayout)v.findViewById(R.id.jiazai_layout);
		load_fail_layout=(LinearLayout)v.findViewById(R.id.load_fail_layout);
		
		network_set_layout=(RelativeLayout)v.findViewById(R.id.network_set_layout);
		load_fail_button=(Button)v.findViewById(R.id.load_fail_button);
		
		no_info_layout=(LinearLayout)v.findViewById(R.id.no_info_layout);
		
		adapter=new MessAdapter();
		noti_listview.setAdapter(adapter);
	}
	
	private void initListener() {
		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry hides the failure layout, resets paging and reloads page 1 in mode "0",
				// which shows the full loading layout.
				load_fail_layout.setVisibility(View.GONE);
				page=1;
				totalpage=0;
				new MessAsyncTask("0").executeOnExecutor(Constants.exec, String.valueOf(1));
			}
		});

		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Constants.API_LEVEL_11){
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				}else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					
				}
			}
		});


		/************
		 * 下来刷新，对数据进行重新获取************* *
		 **************************************/
		noti_listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts from page 1; mode "2" keeps the loading layout hidden
				// and ends with onRefreshComplete.
				page=1;
				totalpage=0;
				new MessAsyncTask("2").executeOnExecutor(Constants.exec, String.valueOf(1));
			}
		});
	}
	
	private boolean isPrepared;
	
	private boolean mHasLoadedOnce;
	
	@Override
	protected void lazyLoad() {
		// Starts the first load only once: isPrepared is set as soon as a task is launched, so
		// becoming visible again does not fetch twice.
		if(!isPrepared&&isVisible&&!mHasLoadedOnce){
			if(Constants.API_LEVEL_11){
				new MessAsyncTask("0").executeOnExecutor(Constants.exec, String.valueOf(1));
			}else {
				new MessAsyncTask("0").execute(String.valueOf(1));
			}
			isPrepared=true;
		}

	}
	
	class MessAdapter extends BaseAdapter{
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
			if(convertView==null){
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.mess_list_item, null);
			}
			TextView mess_tx=(TextView)convertView.findViewById(R.id.mess_tx);
			TextView mess_tm_tx=(TextView)convertView.findViewById(R.id.mess_tm_tx);
			
			HashMap<String, String> hashMap=arrayList.get(position);
			String id=hashMap.get("id");
			String userId=hashMap.get("userId");
			String type=hashMap.get("type");
			String content=hashMap.get("content");

			String createdTime=hashMap.get("createdTime");
			String isRead=hashMap.get("isRead");


			mess_tx.setText("\t"+content.trim());
			mess_tm_tx.setText(DateUtil.getDateString(Long.parseLong(createdTime)).substring(0,10));
			
			return convertView;

		}

	}
	
	/**
	 * params[0] is the page number to request; isload_more holds the mode string.
	 */
	private class MessAsyncTask extends AsyncTask<String, Integer, Boolean>{
		private String isload_more;
		private String msg;
		
		
		public MessAsyncTask(String isload_more) {
			super();
			this.isload_more=isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean is_goon=false;
			// Sent first so the main thread can choose the loading display before the network
			// call.
			publishProgress(1);
			try{
				String jsonStrDes=null;
				CCM_File_down_up file_down=new CCM_File_down_up();
				//获取到服务器返回的json数据
				jsonStrDes=file_down.read_Json_NoThread("https://school.example/Mobile/Index/getSiteMessageAction?mid="
						+String.valueOf(pu.getUid())+
						"&oauth_token="+pu.getOauth_token()+
						"&preNum=20"+
						"&page="+params[0]+
						"&oauth_token_secret="+pu.getOauth_token_secret()+
						"&deviceId="+pu.getImeiNum());
				// Any non-empty response that parses without an exception makes the result true,
				// even when code is not "1000"; only an exception resets it to false.
				if(!TextUtils.isEmpty(jsonStrDes)){
					//对数据进行解密
					is_goon=true;
					jsonStrDes=Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					//获取到完整的json，之后对json数据进行逐层解析

					JSONObject jsonO=new JSONObject(jsonStrDes);
					String code=jsonO.getString("code");
					// Load-more copies the earlier rows into a new list so the new page is
					// appended after them, e.g. 20 rows plus a second page of 20 gives 40; the
					// other modes start from an empty list.
					if(!isload_more.equals("1")){
						messList=new ArrayList<HashMap<String,String>>();
					}else{
						messList=new ArrayList<HashMap<String,String>>(messList);
					}
					// If "totalPages" is absent, the previous count is kept.
					if(jsonO.has("totalPages")){
						totalpage=jsonO.getInt("totalPages");
					}
					msg=jsonO.getString("msg");

					if(code.equals("1000")){
                        if(jsonO.has("data")) {
                            String data = jsonO.getString("data");


                            JSONArray array = new JSONArray(data);
                            // getString throws if any of the six fields is missing, which sends
                            // the whole load to the catch and makes it count as failed.
                            for (int i = 0; i < array.length(); i++) {
                                HashMap<String, String> hashMap = new HashMap<String, String>();

                                JSONObject jsonObject = array.getJSONObject(i);
                                String id = jsonObject.getString("id");
                                String userId = jsonObject.getString("userId");
                                String type = jsonObject.getString("type");
                                String content = jsonObject.getString("content");

                                String createdTime = jsonObject.getString("createdTime");
                                String isRead = jsonObject.getString("isRead");


                                hashMap.put("id", id);
                                hashMap.put("userId", userId);
                                hashMap.put("type", type);
                                hashMap.put("content", content);
                                hashMap.put("createdTime", createdTime);
                                hashMap.put("isRead", isRead);


                                messList.add(hashMap);

                            }


                        }

                    }else if(code.equals("2004")){
						// Session errors go through publishProgress because clearing user info and
						// showing a toast must happen on the main thread.
						publishProgress(2);
					}else if(code.equals("2001")){
						publishProgress(3);
					}
				}
			}catch(Exception e){
				is_goon=false;
				e.printStackTrace();
			}
			return is_goon;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if(values[0]==1){
				if(isload_more.equals("1")||isload_more.equals("2")){
					jiazai_layout.setVisibility(View.GONE);
				}else{
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}else if(values[0]==2){
				pu.clearUserInfo();
				Toast.makeText(getActivity(),"检测您的账号已经在其他设备登录，请重新登录。",Toast.LENGTH_LONG).show();
			}else if(values[0]==3){
				pu.clearUserInfo();
				Toast.makeText(getActivity(), "请登录您的账号。", Toast.LENGTH_LONG).show();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The fragment is detached, so its views must not be touched.
			if(getActivity()==null){
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			// The list is swapped before the result is checked, so the adapter always shows what
			// this task left in messList.
			arrayList=messList;
			adapter.notifyDataSetChanged();
			if(result){
					pu.setMailNum(false);
					new My_MessageInfo_Activity().judgeNoRead();
					noti_listview.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.GONE);
					if(isload_more.equals("1")){
						noti_listview.onLoadMoreComplete();
						adapter.notifyDataSetChanged();
					}
					if(isload_more.equals("2")){
						page=1;
						noti_listview.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}
					// An empty result shows the no-info layout and turns off load-more.
					if(messList.size()==0){
						no_info_layout.setVisibility(View.VISIBLE);
						noti_listview.setCanLoadMore(false);
					}else{
						no_info_layout.setVisibility(View.GONE);
						noti_listview.setCanLoadMore(true);
						// The listener is installed again after each success; ++page raises page
						// before the request, e.g. with totalpage 3 it asks for page 2, then 3,
						// and then reports the list full.
						noti_listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

							@Override
							public void onLoadMore() {
								if(totalpage>page){
									new MessAsyncTask("1").executeOnExecutor(Constants.exec, String.valueOf(++page));
								}else{
									noti_listview.onLoadMoreComplete_full();
								}
							}
						});
					}

					// Set only after a successful result.
					mHasLoadedOnce = true;
				
			
			}else{
				// Failure hides the list and shows the retry layout that load_fail_button handles.
				load_fail_layout.setVisibility(View.VISIBLE);
				noti_listview.setCanLoadMore(false);
				noti_listview.setVisibility(View.GONE);
			}
			
			super.onPostExecute(result);
		}
		

	}
	
	@Override
	public void onPause() {
		// Called in pairs with StatService.onResume, so each visible period of the fragment is
		// measured.
		StatService.onPause(this);  //统计时长
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);  //统计时长
		super.onResume();
	}
}
