/*
 * Searches classes or courses by keyword and shows either the search history or a paged result
 * list in one screen. A history of past keywords is kept in SharedPreferences as a
 * comma-terminated string, oldest first; it is reversed for display, feeds the auto-complete
 * suggestions, and is rewritten on every search, reorder, delete and clear. A search stores the
 * keyword, then starts AllCourseAsyncTask, which reads the search type, keyword and page fields to
 * call the class or course endpoint, decodes the JSON into maps, and hands them to
 * AllCourseAdapter on the UI thread. Pull-down restarts at page 1 and scroll-to-bottom appends the
 * next page until totalpage is reached.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点击不同类型搜索弹出搜索界面
 * */
public class AllCourseSearch_Activity extends Activity {
	
	
	private ImageView backImage;
	
	/**
	 * selectType is the type label the user taps; searchType is true for class search and false
	 * for course search, starts as class, and is read by AllCourseAsyncTask when it builds the
	 * request.
	 */
	private TextView selectType;private boolean searchType=true;
	private ImageView selectTypeimg;
	private AutoCompleteTextView edit_search;//搜索输入框
	private TextView searchText;
	private String keywords;//搜索关键字
	private LinearLayout jiazai_layout;//加载中ui
	
	
	//选择搜索类型
	private LinearLayout typeLay;
	private TextView typeLay_class;
	private TextView typeLay_course;
	
	
	//搜索历史
	private RelativeLayout searchhistory_ly;
	private MyListView search_listview;
	private Button searchhistory_delete;
	private LinearLayout searchhistory_note_noinfo;
	private TextView searchhistory_noinfo;
	
	
	//搜索结果条目
	private PullToRefreshListView pullRefresh;
	private ListView mlistView;
	
	//历史搜索数据
	private ArrayList<String> reversedata;
	
	/**
	 * Result rows shown by AllCourseAdapter; each map carries a "type" of "class" or "course" plus
	 * that kind's fields, and a fresh search replaces the whole list reference.
	 */
	private ArrayList<HashMap<String, String>> dataList;
	
	private AllCourseAdapter allCourseAdapter;
	private SearchHistoryAdapter historyAdapter;
	
	/**
	 * page is the page the next or current request asks for; totalpage is written from the last
	 * response's "totalPage" and bounds load-more.
	 */
	private int page=1,totalpage;
	/**
	 * Supplies the user id, tokens and device id sent with every search request.
	 */
	private PublicUtils pu;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allcoursesearch);
		
		UILApplication.getInstance().addActivity(this); 
		pu=new PublicUtils(AllCourseSearch_Activity.this);
		
		// Both lists must exist before initView attaches the result adapter and initData fills the
		// history, since the adapters read these fields directly.
		reversedata=new ArrayList<String>();
		dataList = new ArrayList<HashMap<String, String>>();
		initView();
		initListener();
		initData();
	}

	private void initView() {
		backImage=(ImageView) findViewById(R.id.backImage);
		
		selectType=(TextView) findViewById(R.id.selectType);
		 selectTypeimg=(ImageView) findViewById(R.id.selectTypeimg);
		edit_search=(AutoCompleteTextView) findViewById(R.id.edit_search);
		searchText=(TextView) findViewById(R.id.searchText);
		jiazai_layout=(LinearLayout) findViewById(R.id.jiazai_layout);
		
		
		typeLay=(LinearLayout) findViewById(R.id.typeLay);
		typeLay_class=(TextView) findViewById(R.id.typeLay_class);
		typeLay_course=(TextView) findViewById(R.id.typeLay_course);
		
		
		searchhistory_ly=(RelativeLayout) findViewById(R.id.searchhistory_ly);
		search_listview=(MyListView) findViewById(R.id.search_listview);
		searchhistory_delete=(Button) findViewById(R.id.searchhistory_delete);
		searchhistory_note_noinfo=(LinearLayout) findViewById(R.id.searchhistory_note_noinfo);
		searchhistory_noinfo=(TextView) findViewById(R.id.searchhistory_noinfo);
		
		pullRefresh=(PullToRefreshListView) findViewById(R.id.pullRefresh);		
		// 获取ListView对象
		mlistView = pullRefresh.getRefreshableView();
		// Loading more is driven by scrolling to the end of the list rather than by a pull-up
		// gesture.
		pullRefresh.setScrollLoadEnabled(true);
		pullRefresh.setPullLoadEnabled(false);
		mlistView.setVerticalScrollBarEnabled(false);
		mlistView.setDivider(null);
		mlistView.setSelector(R.color.hui_back);

		allCourseAdapter = new AllCourseAdapter();
		mlistView.setAdapter(allCourseAdapter);
	}

	private void initListener() {
		//	返回
		backImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		//点击选择搜索类型
		selectType.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				JudgeTypeView();
			}
		});
		//点击搜索类型
		typeLay_class.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Picking a type only changes the flag and label; it takes effect on the next
				// search, since the request reads searchType at run time.
				searchType=true;
				selectType.setText("班级");
				SetTypeViewGone();
				
			}
		});
		typeLay_course.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				searchType=false;
				selectType.setText("课程");
				SetTypeViewGone();
				
			}
		});
		
		//点击搜索
		searchText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Trimmed so whitespace-only input counts as empty and starts no search.
				keywords=edit_search.getText().toString().trim();
				if (!TextUtils.isEmpty(keywords)) {
					
                    //保存搜索关键字
                    save();
                    // The keyword is stored before the request, so it stays in history even if the
                    // search fails.
                    RefreshCommonLessonAsyncTask();

				}
			}
		});
		
		// 注册事件
		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Only a truly empty box shows history; text of spaces only has nonzero length and
				// goes to the else branch, which hides history without searching.
				if (TextUtils.isEmpty(s.toString().trim())&&s.length() == 0) {
					selectType.setTextColor(getResources().getColor(R.color.hei_new));
					selectTypeimg.setBackgroundResource(R.drawable.triangle_dark);
					setSearchViewVisibility();//显示搜索历史
				}else{
                    String editStr=edit_search.getText().toString();
                    // Re-setting the filtered text fires this listener again, but the second pass
                    // finds no change, so it does not loop.
                    String font_string=stringFilter(editStr);
                    if (!editStr.equals(font_string)) {
                    	edit_search.setText(font_string);
					}
                    
					selectType.setTextColor(getResources().getColor(R.color.hei_a1));
					selectTypeimg.setBackgroundResource(R.drawable.triangle_shallow);
					setSearchViewGone();//显示搜索结果

					// The result area stays hidden while typing until a search finishes and
					// onPostExecute shows it.
					pullRefresh.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		//自动提示选择监听
		edit_search.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				//点击后保存重新排列
				String item=(String) arg0.getItemAtPosition(position);
				// A chosen suggestion is moved to the newest end of the history before searching
				// with it.
				againSave(item);
				keywords=item;
				//刷新数据
				RefreshCommonLessonAsyncTask();
			}
		});
		
		//删除历史记录
		searchhistory_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//删除数据
				cleanHistory();
				
				
			}
		});
		//下拉刷新，加载更多
		pullRefresh.setOnRefreshListener(new OnRefreshListener<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always starts over from the first page and re-enables scroll loading
				// in case the last page had switched it off.
				page=1;
				pullRefresh.setScrollLoadEnabled(true);
				new AllCourseAsyncTask(false).execute(String.valueOf(page));
				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// For example with totalpage 3 and page 1, page becomes 2 and that page is
				// appended; once page reaches 3, the next scroll only turns loading off.
				if (totalpage>page) {
					page++;
					 // The page string passed here is not read; doInBackground uses the page
					 // field, which was just incremented.
					 new AllCourseAsyncTask(true).executeOnExecutor(Constants.exec,String.valueOf(page));

				}else {
						pullRefresh.setScrollLoadEnabled(false);
				}
				
				
			}
		});
	}
	
	 /* 自动过滤特殊符号
	 * @throws PatternSyntaxException
	 */
	public String stringFilter(String str) throws PatternSyntaxException{  
	     // Strips path-like symbols, quotes, tabs, newlines and both ASCII and full-width commas;
	     // removing commas keeps a keyword from splitting into two history entries.
	     String   regEx  =  "[/\\:*?<>|,，\"\n\t]";   
	     Pattern   p   =   Pattern.compile(regEx);    
	     Matcher   m   =   p.matcher(str);    
	     return   m.replaceAll("");
	}  
	
	
	//判断typeView是否显示
		private void JudgeTypeView(){
			// Toggles the type picker, sliding it in when hidden and out when shown.
			if (typeLay.getVisibility()==View.VISIBLE) {				
					SetTypeViewGone();			
			}else {
				Animation top_inan_imation = AnimationUtils.loadAnimation(this,
						R.anim.enter_dropdown);
				typeLay.startAnimation(top_inan_imation);
				typeLay.setVisibility(View.VISIBLE);		
			}
	         
		}
	//	设置typeView消失
		private void SetTypeViewGone(){
			if (typeLay.getVisibility()==View.VISIBLE) {				
					Animation top_out_animation = AnimationUtils.loadAnimation(
							this, R.anim.exit_dropup);
					typeLay.startAnimation(top_out_animation);
					typeLay.setVisibility(View.GONE);
			}
		}
	 //刷新自动搜索提示
		private void notifiAuto() {
			// Rebuilds reversedata from the stored history, newest first, and attaches it as the
			// auto-complete suggestion list.
			SharedPreferences mySharePes = getSharedPreferences(
					"search_allcoursehistory", Context.MODE_PRIVATE);
			String his_text = mySharePes.getString("coursehistory", "");
			// An empty stored string splits into one empty element, not zero elements; split drops
			// the trailing empty piece after the final comma, so "b,a," yields two entries.
			String[] hisText = his_text.split(",");
			reverseHistory(hisText);
			reversedata.clear();
			for (int i = 0; i < hisText.length; i++) {
				reversedata.add(hisText[i]);
			}
			ArrayAdapter<String> autoAdapter = new ArrayAdapter<String>(this,
					R.layout.single_textview, reversedata);
			edit_search.setAdapter(autoAdapter);
		}
		
		
		
		public void collapseSoftInputMethod() {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit_search.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	//设置searchView消失
		private void setSearchViewGone(){
			pullRefresh.setVisibility(View.VISIBLE);
			searchhistory_ly.setVisibility(View.GONE);
		}

	//设置searchView显示  无数据
		private void setSearchViewVisibility(){
			// Reloads history newest first and chooses between the no-history note and the history
			// list; the result list is hidden in every branch.
			SharedPreferences mySharePes = getSharedPreferences("search_allcoursehistory",Context.MODE_PRIVATE);
			String his_text = mySharePes.getString("coursehistory", "");
			String[] hisText = his_text.split(",");
			reverseHistory(hisText);
			reversedata.clear();
			for (int i = 0; i < hisText.length; i++) {
				reversedata.add(hisText[i]);
			}
			notifiAuto();
			// The empty-first-element check below is the case that actually fires for an empty
			// store, because splitting "" leaves one blank entry.
			if (reversedata.size() ==0) {
				searchhistory_note_noinfo.setVisibility(View.VISIBLE);
				searchhistory_ly.setVisibility(View.INVISIBLE);
				pullRefresh.setVisibility(View.INVISIBLE);
			}else if (TextUtils.isEmpty(reversedata.get(0))) {
				searchhistory_note_noinfo.setVisibility(View.VISIBLE);
				searchhistory_ly.setVisibility(View.INVISIBLE);
				pullRefresh.setVisibility(View.INVISIBLE);
			}else {
				// The adapter reads reversedata on each call, so an existing one only needs a
				// refresh after the list is refilled.
				if (historyAdapter!=null) {
					historyAdapter.notifyDataSetChanged();
				}else {
					historyAdapter=new SearchHistoryAdapter();
					search_listview.setAdapter(historyAdapter);
				}
				searchhistory_note_noinfo.setVisibility(View.GONE);
				searchhistory_ly.setVisibility(View.VISIBLE);
				pullRefresh.setVisibility(View.INVISIBLE);
			}
			
		}
		
		private void RefreshCommonLessonAsyncTask(){
			// A new search always starts from page 1 and hides the keyboard before the request.
			page=1;
			collapseSoftInputMethod();
			 // No page argument is given; the task reads the page field.
			 new AllCourseAsyncTask(false).executeOnExecutor(Constants.exec);
		}
	//初始化数据
		private void initData() {

			//获取编辑器偏好设置对象
			SharedPreferences mySharePes = getSharedPreferences("search_allcoursehistory",Context.MODE_PRIVATE);
			String his_text = mySharePes.getString("coursehistory", "");

			// Runs at start and after a delete or clear, so it also resets the history views to
			// the stored state.
			if (!TextUtils.isEmpty(his_text)) {
				searchhistory_ly.setVisibility(View.VISIBLE);
				searchhistory_note_noinfo.setVisibility(View.GONE);
				String[] hisText = his_text.split(",");
				reverseHistory(hisText);
				// reversedata is appended to without clearing here, but notifiAuto then clears and
				// refills it, so it ends up matching the store.
				for (int i = 0; i < hisText.length; i++) {
					reversedata.add(hisText[i]);
				}
				
				notifiAuto();
				//新建一个适配器
				historyAdapter=new SearchHistoryAdapter();
				search_listview.setAdapter(historyAdapter);
			}else {
				searchhistory_ly.setVisibility(View.GONE);
				searchhistory_note_noinfo.setVisibility(View.VISIBLE);
				searchhistory_noinfo.setText("没有搜索的历史记录");
				notifiAuto();
			}
			
		}
		
		// 反转数组顺序
		private void reverseHistory(String[] data) {
			// Swaps from both ends inward in place; for ["a","b","c"] it swaps 0 and 2 and stops
			// when the indexes meet, giving ["c","b","a"].
			for (int i = 0, j = data.length - 1; i < j; i++, j--) {
				String temp = data[i];
				data[i] = data[j];
				data[j] = temp;
			}
		}
	//保存历史搜索
		public void save() {
			String text = edit_search.getText().toString().trim();

			SharedPreferences mySharePes = getSharedPreferences(
					"search_allcoursehistory", Context.MODE_PRIVATE);
			String old_text = mySharePes.getString("coursehistory", "");
			// A leading comma lets the first entry match too; with "b,a," and "b", ",b,a," becomes
			// ",a," and then "a,", and "b," is appended to give "a,b,", so the newest entry is
			// last.
			if (("," + old_text).contains("," + text + ",")) {
				old_text = ("," + old_text).replace("," + text + ",", ",").substring(1);
			}
			StringBuilder builder = new StringBuilder(old_text);
			builder.append(text + ",");

			// 获取编辑器
			SharedPreferences.Editor myeditor = mySharePes.edit();
			// Each entry ends with a comma, which the dedupe match and the split in the readers
			// both rely on.
			myeditor.putString("coursehistory", builder.toString().trim());
			// 提交数据存入到xml文件中
			myeditor.commit();
		}
		/**
		 * 重新排序存储
		 */
		private void againSave(String againString) {

			SharedPreferences mySharePes = getSharedPreferences(
					"search_allcoursehistory", Context.MODE_PRIVATE);
			String old_text = mySharePes.getString("coursehistory", "");
			// Same removal and re-append as save, but the string comes from a list tap instead of
			// the box; an entry not found is simply appended.
			old_text = ("," + old_text).replace("," + againString + ",", ",").substring(1);
			StringBuilder builder = new StringBuilder(old_text);
			builder.append(againString + ",");
			// 获取编辑器
			SharedPreferences.Editor myeditor = mySharePes.edit();
			myeditor.putString("coursehistory", builder.toString().trim());
			// 提交数据存入到xml文件中
			myeditor.commit();
		}
		/**
		 * 删除当前搜索
		 */
		public void delete(String deleteString) {

			SharedPreferences mySharePes = getSharedPreferences(
					"search_allcoursehistory", Context.MODE_PRIVATE);
			String old_text = mySharePes.getString("coursehistory", "");
			// For "a,b," deleting "a" gives ",a,b," then ",b," then "b,"; nothing is appended.
			old_text = ("," + old_text).replace("," + deleteString + ",", ",").substring(1);
			StringBuilder builder = new StringBuilder(old_text);
			// 获取编辑器
			SharedPreferences.Editor myeditor = mySharePes.edit();
			myeditor.putString("coursehistory", builder.toString().trim());
			// 提交数据存入到xml文件中
			myeditor.commit();
			reversedata.clear();
			// initData rebuilds the list and views from the updated store.
			initData();
		}
		/**
		 * 清除历史
		 */
		public void cleanHistory() {
			SharedPreferences sp = getSharedPreferences("search_allcoursehistory", Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			// Removes every key in this preferences file, so initData then finds no history and
			// shows the empty note.
			editor.clear();
			editor.commit();
			Toast.makeText(this, "清除成功", Toast.LENGTH_SHORT).show();
			initData();
		}
		
		
		/**
		 * listview的适配器
		 * */
		class SearchHistoryAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				// Reads reversedata, newest keyword first, which notifiAuto and
				// setSearchViewVisibility keep in step with the store.
				return reversedata.size();
			}

			@Override
			public Object getItem(int position) {
				return reversedata.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@SuppressLint("InflateParams") @Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(AllCourseSearch_Activity.this).inflate(
							R.layout.item_searchhistory, null);
				}
				TextView searchhistory_text=(TextView) convertView.findViewById(R.id.searchhistory_text);//历史搜索字条
				ImageView searchhistory_img=(ImageView) convertView.findViewById(R.id.searchhistory_img);//删除图标
				
				// The click handlers capture this position and read reversedata when tapped, so
				// they act on whatever keyword holds that slot then.
				searchhistory_text.setText(reversedata.get(position));
				//点击搜索事件
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						//点击后保存重新排列
						againSave(reversedata.get(position));
						keywords=reversedata.get(position);
						
						//刷新数据
						RefreshCommonLessonAsyncTask();						
					}
				});
				//删除搜索内容
				searchhistory_img.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// delete rewrites the store and calls initData, which rebuilds this list.
						delete(reversedata.get(position));
						
					}
				});
				
				return convertView;
			}
			
		}
		
		/**
		 * Adapter of listview
		 */
		class AllCourseAdapter extends BaseAdapter {
			
			private LayoutInflater inflater;// 转化器
			/**
			 * Two row layouts; getViewTypeCount returning 2 keeps a recycled row from being reused
			 * for the other kind.
			 */
			private final int TYPE_1 = 0; 
			private final int TYPE_2 = 1; 
			private ImageLoader imageLoader = ImageLoader.getInstance();
			
			
			@Override
			public int getCount() {
				return dataList.size();
			}

			@Override
			public Object getItem(int position) {
				return dataList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public int getItemViewType(int position) {  
				// Rows built from a course response carry "course", so anything other than "class"
				// uses the course layout.
				return dataList.get(position).get("type").equals("class") ? TYPE_1 : TYPE_2;
			}  
			
	
			@Override
			public int getViewTypeCount() {  
				return 2;
			}  

			@SuppressLint("InflateParams") @Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final HashMap<String, String> tempHash = dataList.get(position);
				final int type = getItemViewType(position);
				// A recycled convertView already has the layout for this type, so inflating only
				// happens when none is passed.
				if (convertView == null) {
					inflater = LayoutInflater.from(AllCourseSearch_Activity.this);
					switch (type) {
				     case TYPE_1:
						convertView = inflater.inflate(R.layout.class_item_layout, parent, false);
						break;
				     case TYPE_2:
				    	 convertView = inflater.inflate(R.layout.item_course, parent, false);
				    	break;
					}	
				}			
				switch (type) {
				case TYPE_1://班级
					ImageView class_img = (ImageView) convertView.findViewById(R.id.class_img);// 班级头像
					TextView class_name_text = (TextView) convertView.findViewById(R.id.class_name_text);// 班级名字
					TextView class_create_tx = (TextView) convertView.findViewById(R.id.class_create_tx);// 班主任
					TextView class_numm_tx = (TextView) convertView.findViewById(R.id.class_numm_tx);// 学生人数
					ImageView exit_class_bt=(ImageView) convertView.findViewById(R.id.exit_class_bt);//退出按钮
					exit_class_bt.setVisibility(View.GONE);
					
					// Each trim needs the key present; AllCourseAsyncTask always puts every class
					// field, so these gets find values.
					final String classId = tempHash.get("classId").trim();//班级ID
					String logo = tempHash.get("logo").trim();//班级头像
					String className = tempHash.get("className").trim();//班级名称
					String ownerId = tempHash.get("ownerId").trim();
					String memberNum = tempHash.get("memberNum").trim();//班级人数
					String createName=tempHash.get("createName").trim();//班主任
					
					imageLoader.displayImage(logo, class_img,  ImageLoaderOptions.classRoundOptions);
					class_name_text.setText(className);
					// A JSON null arrives through org.json getString as the text "null", so that
					// counts as no teacher too.
					if (TextUtils.isEmpty(createName)||TextUtils.equals(createName, "null")) {
						class_create_tx.setText("暂无班主任");
					}else {
						class_create_tx.setText("班主任: "+createName);
					}
					class_numm_tx.setText(memberNum);

					//点击查看班级详细信息
					convertView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent=new Intent(AllCourseSearch_Activity.this,Class_Particulars_Activity.class);
							intent.putExtra("classId", classId);
							// The class id and a fixed state of "1" are passed to the class detail
							// screen.
							intent.putExtra("myClassState", "1");
							startActivity(intent);
						}
					});
					
					break;
				case TYPE_2:
					ImageView course_img=(ImageView) convertView.findViewById(R.id.course_img);//课程图片
					TextView course_name_text=(TextView) convertView.findViewById(R.id.course_name_text);///课程名字
					TextView view=(TextView) convertView.findViewById(R.id.teacher_name);//老师名字
					TextView study_money=(TextView) convertView.findViewById(R.id.study_money);//学习所需开销
					
					TextView study_time=(TextView) convertView.findViewById(R.id.study_time);//课程时间
						String lessonNum=tempHash.get("lessonNum").trim();
						String subtitle=tempHash.get("subtitle").trim();
						final String title = tempHash.get("title").trim();
						final String treeid = tempHash.get("treeid").trim();
						String courseId = tempHash.get("courseId").trim();
					     final String publicCourse = tempHash.get("publicCourse").trim();
					   final   String pic = tempHash.get("pic").trim();
						String shareurl = tempHash.get("shareurl").trim();
						String studyNum = tempHash.get("studyNum").trim();
						String timeLength = tempHash.get("timeLength").trim();
						String price = tempHash.get("price").trim();
					
					imageLoader.displayImage(pic,course_img,ImageLoaderOptions.courseOptions);
					course_name_text.setText(title);
					
					// When PublicUtils.IsEmpty reports no price, the row shows free in green;
					// otherwise it shows the price with a ¥ prefix in red.
					if (PublicUtils.IsEmpty(price)) {
						study_money.setText("免费");
						study_money.setTextColor(getResources().getColor(R.color.font_green));
					}else {
						study_money.setText("¥ "+price);
						study_money.setTextColor(getResources().getColor(R.color.font_red));
					}
					study_time.setText(lessonNum+" 课时");


					//点击查看课程
					convertView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens the course player with the tree id, title, picture and public
							// flag read from this row.
							Intent intent=new Intent(AllCourseSearch_Activity.this,VideoViewPlayingActivity.class);
							intent.putExtra("flag", "online");
							intent.putExtra("treeid", treeid);
							intent.putExtra("tree_name", title);
							intent.putExtra("pic", pic);
							intent.putExtra("publicCourse", publicCourse);
							startActivity(intent);//开启新的Activity
						}
					});
					break;
				default:
					break;
				}
				
				return convertView;
			}
		}
		
		/**
		 * 加载数据
		 */
		private class AllCourseAsyncTask extends AsyncTask<String, Integer, Boolean>{
			/**
			 * Server message from the response; left empty when no response arrives, which
			 * onPostExecute treats as no network.
			 */
			private String msg="";
			/**
			 * Rows parsed by this run only; onPostExecute appends them or makes them the new list.
			 */
			private ArrayList<HashMap<String, String>> tempData=new ArrayList<HashMap<String, String>>();
			/**
			 * True for scroll-loaded pages, which append and skip the full loading overlay.
			 */
			private boolean isload_more=false;
			private AllCourseAsyncTask(boolean isload_more) {
				this.isload_more=isload_more;
				
			}
			@Override
			protected Boolean doInBackground(String... params) {
				CCM_File_down_up ccm=new CCM_File_down_up();
				String get_json=null;
				// Sends 1 to the UI thread so onProgressUpdate can show the loading layout before
				// the request.
				publishProgress(1);
				boolean isLoadSucess=false;
				try {
					// searchType picks the class or course endpoint; both ask for 20 items on the
					// current page and URL-encode the keyword as UTF-8.
					if (searchType) {
						 get_json=ccm.read_Json_NoThread("https://service.example/Mobile/Index/searchClassAction?mid="
									+ pu.getUid() + "&oauth_token=" + pu.getOauth_token() +"&page="+page+"&preNum=20&oauth_token_secret="
									+ pu.getOauth_token_secret()+ "&deviceId=" + pu.getImeiNum()+"&keywords="+URLEncoder.encode(String.valueOf(keywords), "UTF-8"));
					}else {
						 get_json=ccm.read_Json_NoThread("https://service.example/Mobile/Index/searchCourserAction?mid="
									+ pu.getUid() + "&oauth_token=" + pu.getOauth_token() +"&publicCourse=0&page="+page+"&preNum=20&oauth_token_secret="
									+ pu.getOauth_token_secret()+ "&deviceId=" + pu.getImeiNum()+"&keywords="+URLEncoder.encode(String.valueOf(keywords), "UTF-8"));
					}

						if (!TextUtils.isEmpty(get_json)) {
								// The response body is decoded with a fixed key before JSON
								// parsing.
								String jsonStr = Decrypt_Utils.decode("YOUR_KEY", get_json);
							    Log.v("devlog", "课程搜索数据"+jsonStr);
								JSONObject json = new JSONObject(jsonStr);
								String code=json.getString("code");
								// totalPage and msg are read before the code check, so they are
								// updated even when the server reports a failure code.
								totalpage=json.getInt("totalPage");
								msg=json.getString("msg");
								// Rows are built only for code "1000" with a non-empty data array;
								// any other code leaves tempData empty but still counts as loaded.
								if (code.equals("1000")) {
									if (json.has("data")) {
										String data=json.getString("data");
										if (!TextUtils.isEmpty(data)) {
											 JSONArray array=new JSONArray(data);
											if (searchType) {//班级搜索
												for (int i = 0; i < array.length(); i++) {
													HashMap<String, String> hashMap=new HashMap<String, String>();
													JSONObject jsonObject=array.getJSONObject(i);
													String classId=jsonObject.getString("classId");
													String className=jsonObject.getString("className");
													String logo=jsonObject.getString("logo");
													String ownerId=jsonObject.getString("ownerId");
													String memberNum=jsonObject.getString("memberNum");
													String createName=jsonObject.getString("createName");
													
													hashMap.put("type", "class");
													hashMap.put("classId", classId);
													hashMap.put("className", className);
													hashMap.put("logo", logo);
													hashMap.put("ownerId", ownerId);
													hashMap.put("memberNum", memberNum);
													hashMap.put("createName", createName);
													tempData.add(hashMap);
												}
											}else {//课程搜索
												for (int i = 0; i < array.length(); i++) {
													HashMap<String, String> hashMap=new HashMap<String, String>();
													JSONObject jsonObject=array.getJSONObject(i);
													String lessonNum=jsonObject.getString("lessonNum");
													String subtitle=jsonObject.getString("subtitle");
													String title=jsonObject.getString("title");
													String treeid=jsonObject.getString("treeid");
													String courseId=jsonObject.getString("courseId");
													String publicCourse=jsonObject.getString("publicCourse");
													String pic=jsonObject.getString("pic");
													String shareurl=jsonObject.getString("shareurl");
													String studyNum=jsonObject.getString("studyNum");
													String timeLength=jsonObject.getString("timeLength");
													String price=jsonObject.getString("price");
													
													hashMap.put("type", "course");
													hashMap.put("lessonNum", lessonNum);
													hashMap.put("subtitle", subtitle);
													hashMap.put("title", title);
													hashMap.put("treeid", treeid);
													hashMap.put("courseId", courseId);
													hashMap.put("publicCourse", publicCourse);
													hashMap.put("pic", pic);
													hashMap.put("shareurl", shareurl);
													hashMap.put("studyNum", studyNum);
													hashMap.put("timeLength", timeLength);
													hashMap.put("price", price);
													tempData.add(hashMap);
												}	
											}
										
										}
									}
								}
								// Set only when a response was decoded and parsed; an empty
								// response or any exception leaves it false.
								isLoadSucess = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				return isLoadSucess;
			}
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				// A load-more keeps the list visible and relies on the list's own footer instead
				// of the overlay.
				if (values[0] == 1) {// 加载数据
					if (!isload_more) {
						jiazai_layout.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Skips view work once the screen is finishing, since the task can outlive it.
				if (!isFinishing()) {//判断Activity是否被销毁了
					if (isload_more) {
						for (int i = 0; i <tempData.size(); i++) {
							dataList.add(tempData.get(i));
						}
					}else {
						// The adapter reads the dataList field on each call, so swapping the
						// reference is enough for notifyDataSetChanged to show the new rows.
						dataList = tempData;
						
					}
					// With totalpage 2, loading page 2 marks the end of the list; any other page
					// keeps more data allowed.
					if (page==totalpage) {
						pullRefresh.setHasMoreData(false);
					} else {
						pullRefresh.setHasMoreData(true);
					}
					jiazai_layout.setVisibility(View.GONE);
					pullRefresh.onPullDownRefreshComplete();
					pullRefresh.onPullUpRefreshComplete();
					// A successful call with zero rows shows the no-results note in place of the
					// list.
					if (result) {
						setSearchViewGone();//更新UI
						allCourseAdapter.notifyDataSetChanged();
						if (dataList.size()==0) {//没有条目
							pullRefresh.setVisibility(View.INVISIBLE);
							searchhistory_note_noinfo.setVisibility(View.VISIBLE);
							searchhistory_noinfo.setText("没有搜索结果");
						}else {							
							pullRefresh.setVisibility(View.VISIBLE);
							searchhistory_note_noinfo.setVisibility(View.GONE);
						}
						
					} else {
						// On failure the history view returns, and the toast shows the server
						// message or, when none came back, the network-unavailable text.
						setSearchViewVisibility();
						//判断是否有没有网络
						if (TextUtils.isEmpty(msg)) {
							Toast.makeText(AllCourseSearch_Activity.this,getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();					
						}else {
							Toast.makeText(AllCourseSearch_Activity.this,msg, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
		
		
		//// 返回键监听
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back finishes the screen; true is returned for every key, so all key events are
			// reported as handled here.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return true;
		}
		
		@Override
		public void onPause() {
			// Each pause and resume of the screen is reported to the Baidu statistics service.
			StatService.onPause(this);
			super.onPause();
		}
		@Override
		public void onResume() {
			StatService.onResume(this);
			super.onResume();
		}
}
