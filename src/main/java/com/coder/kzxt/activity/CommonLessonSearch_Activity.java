/*
 * Searches public courses by keyword, showing the saved search history while the box is empty and
 * the paged results in a two-column grid once a search runs. History lives in the "search_history"
 * preferences under "history" as a comma-terminated string, oldest first; it is split and reversed
 * into reversedata, which backs both the history list and the autocomplete suggestions. Each
 * search first moves its keyword to the end of that string (save or againSave), then
 * RefreshCommonLessonAsyncTask resets page to 1, while scrolling to the bottom calls
 * LoadMoreCommonLessonAsyncTask. CommonLessonAsyncTask reads the shared page, keywords and
 * isRefresh fields when it runs, fills newList in the background and merges it into dataList on
 * the UI thread.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.coder.kzxt.pullrefresh.PullToRefreshGridView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *@description 共有课搜索界面
 * */
public class CommonLessonSearch_Activity extends Activity {

	/**
	 * Loading indicator, shown only for a fresh search (via publishProgress) and hidden when the
	 * task finishes.
	 */
	private LinearLayout jiazai_layout;
	
	/**
	 * Course rows backing CommonLessonAdapter; cleared on a fresh search and appended to on each
	 * loaded page.
	 */
	private ArrayList<HashMap<String, String>> dataList;
	
	private GridView mGridView;
	private CommonLessonAdapter commonLessonAdapter;
	private PublicUtils pu;
	
	/**
	 * Page last requested; set to 1 by a refresh and incremented before a load-more, so it already
	 * holds the new page while the task runs.
	 */
	private int page;
	/**
	 * Page count from the last response's "totalPage"; left unchanged when a response omits it.
	 * Compared with page to decide whether more pages exist.
	 */
	private int totalpage;
	/**
	 * Read by the task's constructor, doInBackground and onPostExecute to tell a fresh search from
	 * a load-more; it is a shared field, not a per-task copy.
	 */
	private boolean isRefresh=false;
	
	private String keywords;
	
	/**
	 * History entries newest first, shared by SearchHistoryAdapter and the autocomplete
	 * ArrayAdapter. Splitting an empty history yields one empty string, so an empty history shows
	 * up here as [""] rather than as an empty list.
	 */
	private ArrayList<String> reversedata;
	
	private RelativeLayout searchhistory_ly;
	
	private MyListView search_listview;
	
	private SearchHistoryAdapter historyAdapter;
	
	private Button searchhistory_delete;
	
	private TextView searchhistory_note_noinfo;
	
	private AutoCompleteTextView edit_search;
	private TextView searchText;
	private ImageView backImage;
	
	private PullToRefreshGridView pullRefresh;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_commonlessonsearch);
		UILApplication.getInstance().addActivity(this);
		pu=new PublicUtils(this);
		reversedata=new ArrayList<String>();
		dataList=new ArrayList<HashMap<String,String>>();
		page=1;
		
		initView();
		initListener();
		initData();
		// historyAdapter exists only if initData found stored history, so the history view is
		// rebuilt only in that case.
		if(historyAdapter!=null&&historyAdapter.getCount()!=0)
		{
			setSearchViewVisibility();
		}
		
	}


	private void initView() 
	{
		backImage=(ImageView) findViewById(R.id.backImage);
		edit_search=(AutoCompleteTextView) findViewById(R.id.edit_search);
		searchText=(TextView) findViewById(R.id.searchText);
		
		jiazai_layout=(LinearLayout) findViewById(R.id.jiazai_layout);
		
		searchhistory_ly=(RelativeLayout) findViewById(R.id.searchhistory_ly);
		search_listview=(MyListView) findViewById(R.id.search_listview);
		searchhistory_delete=(Button) findViewById(R.id.searchhistory_delete);
		searchhistory_note_noinfo=(TextView) findViewById(R.id.searchhistory_note_noinfo);
		
		
		//搜索结果的课程列表
		pullRefresh=(PullToRefreshGridView) findViewById(R.id.pullRefresh);

		// Automatic loading on scroll to the bottom is the only paging mechanism; pull-down and
		// pull-up gestures are switched off.
		mGridView=pullRefresh.getRefreshableView();
		pullRefresh.setScrollLoadEnabled(true);
		pullRefresh.setPullRefreshEnabled(false);
		pullRefresh.setPullLoadEnabled(false);

		mGridView.setNumColumns(2);
		mGridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.woying_6_dip));
		mGridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.woying_6_dip));
		mGridView.setVerticalScrollBarEnabled(false);
		mGridView.setSelector(R.color.hui_back);
		commonLessonAdapter=new CommonLessonAdapter();
		mGridView.setAdapter(commonLessonAdapter);
	}
	
	private void initListener() 
	{
		backImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		//搜索框事件处理
		searchText.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Blank or whitespace-only input is ignored; otherwise the keyword is recorded in
				// history before the search starts.
				keywords=edit_search.getText().toString().trim();
				if(!TextUtils.isEmpty(keywords))
				{
					save();
					RefreshCommonLessonAsyncTask();
				}
			}
		});
		//搜索框内容变化监听
		edit_search.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// Only a truly empty box brings history back; whitespace-only text counts as
				// typing.
				if(TextUtils.isEmpty(s.toString().trim())&&s.length()==0)
				{//为空
					setSearchViewVisibility();
				}
				else
				{
					// setSearchViewGone makes the grid visible, so it is hidden again here; while
					// typing, neither the history nor stale results are shown.
					setSearchViewGone();
					pullRefresh.setVisibility(View.INVISIBLE);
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
		
		edit_search.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				// position refers to the filtered suggestion list
				String selected=(String) parent.getItemAtPosition(position);
				// Moves the chosen suggestion to the newest end of the stored history before
				// searching with it.
				againSave(selected);
				
				keywords=selected;
				
				RefreshCommonLessonAsyncTask();
			}
		});
		
		searchhistory_delete.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				cleanHistory();
			}
		});
		
		pullRefresh.setOnRefreshListener(new OnRefreshListener<GridView>() 
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) 
			{
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) 
			{
				// Example: with totalpage 3 and page 3, no further request is made.
				if (page != totalpage) {
					LoadMoreCommonLessonAsyncTask();
				}
			}
		});
	}

	/**
	 * Rebuilds the autocomplete suggestions from stored history, newest first. A new ArrayAdapter
	 * is set each time because reversedata has just been refilled.
	 */
	private void notifiAuto() 
	{
		SharedPreferences	mysp = getSharedPreferences("search_history", 0);
		String history= mysp.getString("history", "");
		String[] history_data=history.split(",");
		reverseHistory(history_data);
		reversedata.clear();
		for (int i = 0; i < history_data.length; i++) 
		{
			reversedata.add(history_data[i]);
		}
		ArrayAdapter<String> autoAdapter=new ArrayAdapter<String>(this, 
				R.layout.single_textview, reversedata);
		edit_search.setAdapter(autoAdapter);
	}
	
	/**
	 * 收回软键盘
	 */
	public void collapseSoftInputMethod() 
	{
		// collapse keyboard
		InputMethodManager inputMgr = (InputMethodManager) 
				getSystemService(INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard unless the user explicitly forced it open.
		inputMgr.hideSoftInputFromWindow(edit_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 隐藏搜索列表，显示课程列表
	 */
	private void setSearchViewGone()
	{
		// Shows the result grid and removes the history panel from the layout.
		pullRefresh.setVisibility(View.VISIBLE);
		searchhistory_ly.setVisibility(View.GONE);
	}
	/**
	 * 显示搜索列表，隐藏课程列表
	 * */
	private void setSearchViewVisibility() 
	{
		// Refreshes reversedata from preferences so the history list matches the stored string
		// before it is shown.
		SharedPreferences	mysp = getSharedPreferences("search_history", 0);
		String history= mysp.getString("history", "");
		String[] history_data=history.split(",");
		reverseHistory(history_data);
		reversedata.clear();
		for (int i = 0; i < history_data.length; i++) 
		{
			reversedata.add(history_data[i]);
		}
		// notifiAuto reloads reversedata again with the same content and also refreshes the
		// suggestions.
		notifiAuto();
		if (reversedata.size()==0) 
		{
			searchhistory_note_noinfo.setVisibility(View.VISIBLE);
			searchhistory_ly.setVisibility(View.INVISIBLE);
			pullRefresh.setVisibility(View.INVISIBLE);
		}
		else 
		{
			// An empty first entry means the stored history is empty, because "".split(",") yields
			// [""].
			if(TextUtils.isEmpty(reversedata.get(0)))//为空
			{
				searchhistory_note_noinfo.setVisibility(View.VISIBLE);
				searchhistory_ly.setVisibility(View.INVISIBLE);
				pullRefresh.setVisibility(View.INVISIBLE);
			}
			else//不为空
			{
				// The adapter is created on first use; after that it is only notified, because it
				// reads reversedata directly.
				if(historyAdapter!=null)
				{
					historyAdapter.notifyDataSetChanged();
				}
				else
				{
					historyAdapter=new SearchHistoryAdapter();
					search_listview.setAdapter(historyAdapter);
				}
				searchhistory_note_noinfo.setVisibility(View.GONE);
				searchhistory_ly.setVisibility(View.VISIBLE);
				pullRefresh.setVisibility(View.INVISIBLE);
			}
			
		}
	}
	/**
	 * 刷新数据
	 * */
	private void RefreshCommonLessonAsyncTask()
	{
		// A fresh search always starts at page 1; the constructor of the task created below clears
		// the previous results.
		isRefresh=true;
		page=1;
		collapseSoftInputMethod();
		new CommonLessonAsyncTask().executeOnExecutor(Constants.exec);
	}
	/**
	 * 加载更多
	 * */
	private void LoadMoreCommonLessonAsyncTask()
	{
		isRefresh=false;
		// Incremented before the task starts, so the request asks for the next page. A failed
		// request does not decrement it.
		page++;
		new CommonLessonAsyncTask().executeOnExecutor(Constants.exec);
	}
	/**
	 * 刷新的通用异步任务
	 */
	private class CommonLessonAsyncTask extends AsyncTask<String, Integer, Boolean> 
	{
		private String msg="";
		private ArrayList<HashMap<String, String>> newList=new ArrayList<HashMap<String,String>>();
		/**
		 * Runs on the UI thread when the task is built, so old results disappear before the
		 * network call on a fresh search.
		 */
		public CommonLessonAsyncTask() 
		{
			if (isRefresh && dataList.size() != 0) 
			{
				dataList.clear();
				commonLessonAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) 
		{
			boolean flag = false;
			if(isRefresh)
			{
				// Delivered to onProgressUpdate on the UI thread to show the loading layout;
				// load-more relies on the grid's footer instead.
				publishProgress(1);
			}
			try
			{
				// Requests 20 courses per page; the keyword is URL-encoded as UTF-8 so spaces and
				// non-ASCII text survive the query string.
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://courses.example/Mobile/Index/searchCourserAction?mid="+pu.getUid()
								+"&oauth_token="+pu.getOauth_token()+"&publicCourse=1&page="+page
								+"&preNum=20&oauth_token_secret="+pu.getOauth_token_secret()
								+"&deviceId="+pu.getImeiNum()
								+"&keywords="+URLEncoder.encode(keywords, "UTF-8"));
				// An empty response counts as failure. A non-empty response is decoded with
				// Decrypt_Utils before it is parsed as JSON.
				if (!TextUtils.isEmpty(jsonStrDes)) 
				{
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					JSONObject json = new JSONObject(jsonStr);
					String code = json.getString("code");
					if (json.has("totalPage")) {
						totalpage = json.getInt("totalPage");
					}
					// A missing "msg" throws and is handled as a failure; otherwise msg is later
					// shown in the failure toast.
					msg=json.getString("msg");
					// Rows are added only for code "1000"; any other code still returns true, but
					// with an empty newList.
					if (code.equals("1000") && json.has("data")) 
					{
						String data = json.getString("data");
						JSONArray array=new JSONArray(data);
						for (int i = 0; i < array.length(); i++) {
							// Each course becomes a string map keyed by the same names that
							// getView reads; getString throws if any field is absent, which aborts
							// the whole page.
							HashMap<String, String> hashMap=new HashMap<String, String>();
							JSONObject jsonObject=array.getJSONObject(i);
							String schoolName=jsonObject.getString("schoolName");		//学校名称
							String subtitle=jsonObject.getString("subtitle");
							String title=jsonObject.getString("title");
							String pic=jsonObject.getString("pic"); 					//图片
							String treeid=jsonObject.getString("treeid");				//treeid
							String studyNum=jsonObject.getString("studyNum");			//共有课程人数
							String lessonNum=jsonObject.getString("lessonNum");			//共有课程小时
							
							hashMap.put("schoolName", schoolName);
							hashMap.put("subtitle", subtitle);
							hashMap.put("pic", pic);
							hashMap.put("treeid", treeid);
							hashMap.put("title", title);
							hashMap.put("studyNum", studyNum);
							hashMap.put("lessonNum", lessonNum);
							newList.add(hashMap);
						}
					}
					flag = true;
					}
					else
					{
						flag=false;
					}
				}
			catch (Exception e) 
			{
				// Any network, decoding or JSON error ends up here; rows already parsed into
				// newList are then discarded because onPostExecute merges only on success.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			jiazai_layout.setVisibility(View.VISIBLE);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			// Skips all view updates if the activity is closing.
			if (isFinishing()) 
			{
				return;
			} 
			else 
			{
				jiazai_layout.setVisibility(View.GONE);
				if(!isRefresh)
				{
					// Only a load-more started the grid's footer loading state, so only that case
					// needs completing.
					pullRefresh.onPullUpRefreshComplete();
				}
				// Example: page 2 of totalpage 5 leaves loading on; page 5 of 5 turns it off.
				pullRefresh.setHasMoreData(totalpage != page);
				if (result) 
				{
					setSearchViewGone();
					dataList.addAll(newList);
					commonLessonAdapter.notifyDataSetChanged();
					// A successful search with no rows hides the grid and reuses the history
					// notice text to report "not found".
					if (dataList.size()==0) {
						pullRefresh.setVisibility(View.INVISIBLE);
						
						searchhistory_note_noinfo.setVisibility(View.VISIBLE);
						searchhistory_note_noinfo.setText("没有找到搜索的内容");
					}
					else {
						pullRefresh.setVisibility(View.VISIBLE);
						
						searchhistory_note_noinfo.setVisibility(View.GONE);
					}
				}
				else
				{
					// On failure the history is shown again, with the server's message if one was
					// parsed, else the generic network string.
					setSearchViewVisibility();
					if (TextUtils.isEmpty(msg)) {
						Toast.makeText(CommonLessonSearch_Activity.this, getString(R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(CommonLessonSearch_Activity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
					
				}
			}

		}

	}
	
	
	
	/**
	 * 搜索结果课程列表的视图渲染类
	 * */
	class CommonLessonAdapter extends BaseAdapter
	{
		// 初始化Universal Image loader组件
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.my_course_def)
				.showImageForEmptyUri(R.drawable.my_course_def)
				.showImageOnFail(R.drawable.my_course_def).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// 获取图片加载实例
		ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * Renders one course card per dataList row.
		 */
		@Override
		public int getCount() 
		{
			return dataList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// Recycles convertView, but looks the child views up again on every call.
			if (convertView == null) 
			{		
				convertView = LayoutInflater.from(CommonLessonSearch_Activity.this).
						inflate(R.layout.item_commonlesson_one_item, null);
			}

			//课程图片
			ImageView my_commonlesson_img_item=(ImageView) convertView.findViewById(R.id.boutique_course_img);
			//课程名称
			TextView my_commonlesson_name_item=(TextView) convertView.findViewById(R.id.boutique_course_name);
			//学校名称
			TextView boutique_school_name=(TextView) convertView.findViewById(R.id.boutique_school_name);
			//课程人数
			TextView my_commonlesson_number_item=(TextView) convertView.findViewById(R.id.boutique_course_person_number);
			//课时数
			TextView my_commonlesson_hour_item=(TextView) convertView.findViewById(R.id.boutique_course_hour_number);
		
			HashMap<String, String> hashMap=dataList.get(position);
			
			final String schoolName=hashMap.get("schoolName");			//学校名称
			final String title=hashMap.get("title");						//课程名称
			final String studyNum=hashMap.get("studyNum");				//课程人数
			final String lessonNum=hashMap.get("lessonNum");			//课程小时
			final String pic=hashMap.get("pic"); 						//图片
			final String treeid=hashMap.get("treeid");					//treeid
			
			// Same value as title; sent as the video's name.
			final String tree_name=hashMap.get("title");		//视频资料名字
			
			// Uses the options above, so loading, empty URLs and failures all show the default
			// course image; RGB_565 uses half the memory of ARGB_8888.
			imageLoader.displayImage(pic, my_commonlesson_img_item, options);
			my_commonlesson_name_item.setText(title.trim());
			boutique_school_name.setText("  "+schoolName.trim());
			my_commonlesson_number_item.setText(studyNum.trim());
			my_commonlesson_hour_item.setText(lessonNum.trim()+"课时");
			
			// Opens the course player for this row, passing its treeid, name, image and the
			// public-course flag; request code 1.
			convertView.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(CommonLessonSearch_Activity.this,VideoViewPlayingActivity.class); 
					intent.putExtra("flag", "online");
					intent.putExtra("treeid", treeid);
					intent.putExtra("tree_name", tree_name);
					intent.putExtra("pic", pic);
					intent.putExtra("publicCourse", "1");
					startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Lists reversedata, newest search first, each with a delete icon.
	 */
	class SearchHistoryAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return reversedata.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return reversedata.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{		
				convertView = LayoutInflater.from(CommonLessonSearch_Activity.this).inflate(R.layout.item_searchhistory, null);
			}
			TextView searchhistory_text=(TextView)convertView.findViewById(R.id.searchhistory_text);
			ImageView searchhistory_img=(ImageView) convertView.findViewById(R.id.searchhistory_img);
			
			searchhistory_text.setText(reversedata.get(position));
			convertView.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// Tapping a row re-searches it and moves it to the newest end of history;
					// position is captured when the view is bound.
					againSave(reversedata.get(position));
					keywords=reversedata.get(position);
					RefreshCommonLessonAsyncTask();
				}
			});
			searchhistory_img.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Deletes this entry from preferences; delete then rebuilds the list through
					// initData.
					delete(reversedata.get(position));
				}
			});
			return convertView;
		}
	}
	/**
	 * Loads stored history into reversedata and picks the panel to show. It appends without
	 * clearing, so callers must clear reversedata first, as delete does.
	 */
	private void initData()
	{
		SharedPreferences	mysp = getSharedPreferences("search_history", 0);
		String history= mysp.getString("history", "");
		// With no history the panel is hidden and the "no history" notice appears; notifiAuto
		// still runs so the suggestions reset.
		if (!TextUtils.isEmpty(history)) 
		{
			searchhistory_ly.setVisibility(View.VISIBLE);
			searchhistory_note_noinfo.setVisibility(View.GONE);
			String[] history_data=history.split(",");
			reverseHistory(history_data);
			for (int i = 0; i < history_data.length; i++) 
			{
				reversedata.add(history_data[i]);
			}
			notifiAuto();
			historyAdapter=new SearchHistoryAdapter();
			search_listview.setAdapter(historyAdapter);
		}
		else
		{
			searchhistory_ly.setVisibility(View.GONE);
			searchhistory_note_noinfo.setVisibility(View.VISIBLE);
			searchhistory_note_noinfo.setText("没有搜索的历史记录");
			notifiAuto();
		}
	}
	
	/**
	 * Reverses in place by swapping from both ends. Example: ["a","b","c"] becomes ["c","b","a"];
	 * arrays of length 0 or 1 are unchanged.
	 */
	private void reverseHistory(String[] data)
	{
		for(int i = 0, j = data.length - 1; i < j; i++, j--)
		{
			String temp = data[i];
			data[i] = data[j];
			data[j] = temp;
		}
	}
	/**
	 * Appends the current box text as the newest entry, removing any earlier copy first. Example:
	 * old "java,math," and text "java" give ",java,math," → ",math," → "math," → "math,java,".
	 */
	public void save() 
	{
		String text = edit_search.getText().toString().trim();
		SharedPreferences mysp = getSharedPreferences("search_history", 0);
		String old_text = mysp.getString("history", "");
		// The leading comma lets the first entry match too, so "java" does not match inside
		// "advjava,".
		if ((","+old_text).contains(","+text+",")) 
		{
			old_text=(","+old_text).replace(","+text+",", ",").substring(1);
		}
		StringBuilder builder = new StringBuilder(old_text);
		builder.append(text+",");
		SharedPreferences.Editor myeditor = mysp.edit();
		myeditor.putString("history", builder.toString().trim());
		myeditor.commit();
		
	}
	/**
	 * Same move-to-newest as save, but for a given string, and without the contains check; replace
	 * leaves the string unchanged when the entry is absent.
	 */
	private void againSave(String againString)
	{
		SharedPreferences mysp = getSharedPreferences("search_history", 0);
		String old_text = mysp.getString("history", "");
		old_text=(","+old_text).replace(","+againString+",", ",").substring(1);
		StringBuilder builder = new StringBuilder(old_text);
		builder.append(againString+",");
		SharedPreferences.Editor myeditor = mysp.edit();
		myeditor.putString("history", builder.toString().trim());
		myeditor.commit();
	}
	
	//删除指定的历史记录
	public void delete(String deleteString) 
	{
		// Removes one entry with the same leading-comma match as save; example: "a,b,c," minus "b"
		// becomes "a,c,".
		SharedPreferences mysp = getSharedPreferences("search_history", 0);
		String old_text = mysp.getString("history", "");
		old_text=(","+old_text).replace(","+deleteString+",", ",").substring(1);
		StringBuilder builder = new StringBuilder(old_text);
		SharedPreferences.Editor myeditor = mysp.edit();
		myeditor.putString("history", builder.toString().trim());
		myeditor.commit();
		reversedata.clear();
		initData();
	}
	//清空历史记录
	public void cleanHistory()
	{
		// Clears the whole "search_history" file, not just the history key.
		SharedPreferences sp = getSharedPreferences("search_history", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
		Toast.makeText(this,
				"清除成功",
				Toast.LENGTH_SHORT).show();
		initData();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns true for every key, so all key events are consumed here; only Back acts, by
		// finishing the activity.
		if(keyCode==event.KEYCODE_BACK)
		{
			finish();
		}
		
		return true;
	}
	
	@Override
	public void onPause()
	{
		// Reports page pauses and resumes to the Baidu statistics service.
		StatService.onPause(this);
		super.onPause();
	}
	
	@Override
	public void onResume() 
	{
		StatService.onResume(this);
		super.onResume();
	}
}
