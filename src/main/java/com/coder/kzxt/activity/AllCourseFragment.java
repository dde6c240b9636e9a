/*
 * Shows a department tree from the server in a pull-to-refresh expandable list: departments as
 * groups, their children as child rows, and each child's own children in a grid inside the row.
 * lazyLoad runs once, paints any cached JSON at once, then starts MainAsyncTask. The task fetches
 * and decodes the data, caches it, parses it with initData into a new list, and onPostExecute
 * swaps that list into arrayList for the adapters. Open and closed state lives in hashMapexgroup
 * and in the isgroup strings on the entities. Tapping a leaf at any level opens
 * Course_List_Activity with a major_id, and some of those results are passed on to the host
 * activity's handler.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.Department;
import com.coder.kzxt.entity.DepartmentChild;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshExpandableListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Cache;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCourseFragment extends BaseFragment{

	/**
	 * Root view kept across onCreateView calls, so the layout is inflated and initView runs only
	 * once per fragment instance.
	 */
	private View v;//缓存页面
	
	private PullToRefreshExpandableListView PullToExpandableRfreshView;
	private ExpandableListView my_ExpandableListView;
	private View headerView;
	private EventListExpandableListAdapter expandableListAdapter;
	/**
	 * Keys are group indexes as strings ("0", "1", …), and the values say whether that group is
	 * expanded. Entries are reset to false each time a data set is shown.
	 */
	private HashMap<String, Boolean> hashMapexgroup;//用来存放当前分组的展开状态
	private LinearLayout search_ly;
	
	/**
	 * Departments currently shown; both adapters read from it. onPostExecute replaces it with the
	 * task's freshly parsed list.
	 */
	private ArrayList<Department> arrayList;
	private RelativeLayout network_set_layout;
	private LinearLayout load_fail_layout;
	private LinearLayout load_fail_view;
	private LinearLayout no_info_layout;
	private Button load_fail_button;
	private LinearLayout jiazai_layout;

	private PublicUtils pu;
	/**
	 * Set at the end of lazyLoad, so any later lazyLoad call returns at once.
	 */
	private boolean isPrepared;
	/**
	 * True only when no cached data was found. It makes the first load show the full-screen
	 * loading layout.
	 */
	private boolean isShowLoading=false;
	/**
	 * Set after the first successful fetch; lazyLoad also checks it.
	 */
	private boolean mHasLoadedOnce;
	private Cache mCache;
	// 图片异步加载 
	private DisplayImageOptions options; 
	private ImageLoader imageLoader;
	/**
	 * Taken from the host activity in onAttach; onActivityResult sends message 0 through it.
	 */
	private Handler handler;
	
	public void onCreate(Bundle savedInstanceState) {
		pu=new PublicUtils(getActivity());
		UILApplication.getInstance().addActivity(getActivity());
		
		// Department icons show note_def_head while loading, for an empty URI and on failure. They
		// are cached in memory and on disk and decoded as RGB_565 with in-sample scaling to save
		// memory.
		options=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.note_def_head)
				.showImageForEmptyUri(R.drawable.note_def_head).showImageOnFail(R.drawable.note_def_head)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		
		imageLoader = ImageLoader.getInstance();
		hashMapexgroup = new HashMap<String, Boolean>();
		arrayList=new ArrayList<Department>();
		
		mCache=Cache.get(getActivity());
		
	  	// The fields above are set before super.onCreate, so they already exist if the base class
	  	// triggers lazyLoad during creation.
	  	super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// A fragment in a pager can have its view destroyed and recreated; reusing v keeps the
		// list, adapter and loaded data.
		if( v ==null){
			v = inflater.inflate(R.layout.all_course_fragment, container, false);
			initView();
		}
		// Listeners are set on every call, replacing the previous ones on the same views.
		initListener();
		// A reused v may still be attached to the old container; adding a view that has a parent
		// throws IllegalStateException, so it is detached first.
		ViewGroup p = (ViewGroup) v.getParent();  
		  if (p != null) {  
		    p.removeView(v);  
		  }  
		return v;
	}
	
	private void initView(){

		((TextView) v.findViewById(R.id.title)).setText("院系");
		((ImageView) v.findViewById(R.id.leftImage)).setVisibility(View.GONE);
		
		network_set_layout = (RelativeLayout) v.findViewById(R.id.network_set_layout);
		jiazai_layout =(LinearLayout) v.findViewById(R.id.jiazai_layout);
		load_fail_layout =(LinearLayout) v.findViewById(R.id.load_fail_layout);
		load_fail_view =(LinearLayout) v.findViewById(R.id.load_fail_view);
		load_fail_button =(Button) v.findViewById(R.id.load_fail_button);
		no_info_layout =(LinearLayout) v.findViewById(R.id.no_info_layout);
		
		
		PullToExpandableRfreshView=(PullToRefreshExpandableListView) v.findViewById(R.id.pullToExpandableRfreshView);
		// Only pull-down refresh is enabled; there is no paging, since the whole tree comes in one
		// response.
		PullToExpandableRfreshView.setPullLoadEnabled(false);  
		PullToExpandableRfreshView.setScrollLoadEnabled(false);
		PullToExpandableRfreshView.setPullRefreshEnabled(true);
		
		my_ExpandableListView=(ExpandableListView) PullToExpandableRfreshView.getRefreshableView();
		my_ExpandableListView.setDivider(getResources().getDrawable(R.color.hui_fenge));
		my_ExpandableListView.setChildDivider(getResources().getDrawable(R.color.transparent));
		my_ExpandableListView.setDividerHeight(1);
		
		my_ExpandableListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		my_ExpandableListView.setSelector(R.color.transparent);
		// With no group indicator, the arrow comes from chapter_img, drawn in getGroupView from
		// the isgroup state.
		my_ExpandableListView.setGroupIndicator(null);
		
		headerView=getActivity().getLayoutInflater().inflate(R.layout.seach_header, null);
		search_ly=(LinearLayout) headerView.findViewById(R.id.search_ly);
		
		// The header is not selectable; only its search_ly row reacts, by opening
		// AllCourseSearch_Activity.
		my_ExpandableListView.addHeaderView(headerView,null,false);
		expandableListAdapter=new EventListExpandableListAdapter();
		my_ExpandableListView.setAdapter(expandableListAdapter);
		
	}
	
	private void initListener(){
		
		

		search_ly.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),AllCourseSearch_Activity.class));
			}
		});
		
		PullToExpandableRfreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 这里在下拉的时候会被调到
				new MainAsyncTask("1").executeOnExecutor(Constants.exec);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
		});
		
		// Returning false leaves the list's default group handling in place. The clickable
		// group_zong_layout inside each row does the real expand and collapse work in
		// getGroupView.
		my_ExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {  
	      public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,long id) {  
	    	return false;  
	      }  
	    });
		
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens general settings when Constants.API_LEVEL_11 is set, otherwise wireless
				// settings.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		
		// Retry hides the failure views and reruns the load as type "0", so the loading layout can
		// appear again if isShowLoading is still true.
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				new MainAsyncTask("0").executeOnExecutor(Constants.exec);
			}
		});
		
	}
	
	
	@Override
	protected void lazyLoad(){
		// Runs at most once per fragment: it stops if a load was already started, if the inherited
		// isVisible flag is false, or if data already arrived.
		if (isPrepared|| !isVisible || mHasLoadedOnce) {
			return ;
		}
		
		/** 首先判断缓存中是否有数据，如果有则显示数据，如果没有则延迟显示loading */
		JSONArray testJsonArray = mCache.getAsJSONArray("course_cache");
		// Cached data is shown immediately, with every group closed, while the network request
		// still runs and later replaces it.
		if(testJsonArray!=null){
			initData(arrayList,((JSONArray)testJsonArray).toString());
			for(int j=0;j<arrayList.size();j++){
				hashMapexgroup.put(j+"", false);
			}
			expandableListAdapter.notifyDataSetChanged();
			isShowLoading = false;
		}else{
			isShowLoading = true;
		}
		
		// 得到数据
		new MainAsyncTask("0").executeOnExecutor(Constants.exec);

		isPrepared = true;
	}
	
	//数据解析
	private void initData(ArrayList<Department> list,String jsonDec){
		try {
			JSONArray jsonArray = new JSONArray(jsonDec);
			
			// id, name and iconUrl are required on each department; a missing key throws
			// JSONException, which ends the whole parse with the earlier entries already added.
			for(int i=0;i<jsonArray.length();i++){
				Department department=new Department();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String id = jsonObject.getString("id");
				String name = jsonObject.getString("name");
				String iconUrl = jsonObject.getString("iconUrl");
				
				department.setId(id);
				department.setName(name);
				department.setIconurl(iconUrl);
				// Every department starts closed ("0"); getGroupView uses this to pick the arrow
				// icon.
				department.setIsgroup("0");
				
				if(jsonObject.has("children")){
					ArrayList<DepartmentChild> arrayList=new ArrayList<DepartmentChild>();
					// children is read as a string and parsed again, so an empty string gives an
					// empty child list instead of an error.
					String children = jsonObject.getString("children");
					if(!TextUtils.isEmpty(children)){
						JSONArray childArray = new JSONArray(children);
						if(childArray.length()>0){
							for(int j=0;j<childArray.length();j++){
								DepartmentChild departmeChild=new DepartmentChild();
								JSONObject childObject = childArray.getJSONObject(j);
								String childId =childObject.getString("id");
								String childName =childObject.getString("name");
								String childLevel =childObject.getString("level");
								
								departmeChild.setChildId(childId);
								departmeChild.setChildName(childName);
								departmeChild.setChildLevel(childLevel);
								departmeChild.setIsgroup("0");
								
								arrayList.add(departmeChild);
						
								// Third-level entries are stored as plain maps with id, name and
								// level keys, which ChildAdapter reads by key.
								if(childObject.has("children")){
									ArrayList<HashMap<String, String>> chiArrayList=new ArrayList<HashMap<String, String>>();
									String children2 = childObject.getString("children");
									if(!TextUtils.isEmpty(children2)){
										JSONArray childArray2 = new JSONArray(children2);
										for(int k=0;k<childArray2.length();k++){
											HashMap<String, String> childMap=new HashMap<String, String>();
											JSONObject childObject2 = childArray2.getJSONObject(k);
											String childId2 =childObject2.getString("id");
											String childName2 =childObject2.getString("name");
											String childLevel2 =childObject2.getString("level");
											
											childMap.put("id", childId2);
											childMap.put("name", childName2);
											childMap.put("level", childLevel2);
											
											chiArrayList.add(childMap);
										}
									}
									departmeChild.setChildArrayList(chiArrayList);
									if(chiArrayList.size()==0){
										departmeChild.setIschild("0");//0：没有孩子
									}else{
										departmeChild.setIschild("1");//1：有孩子
									}
								}else{
									ArrayList<HashMap<String, String>> chiArrayList=new ArrayList<HashMap<String, String>>();
									departmeChild.setChildArrayList(chiArrayList);
									if(chiArrayList.size()==0){
										departmeChild.setIschild("0");//0：没有孩子
									}else{
										departmeChild.setIschild("1");//1：有孩子
									}
								}
							}
						}
					}
					
					department.setDeChilds(arrayList);
					// ischild "1" makes a tap on the row expand it; "0" makes the tap open the
					// course list instead.
					if(arrayList.size()==0){
						department.setIschild("0");//0：没有孩子
					}else{
						department.setIschild("1");//1：有孩子
					}
				
				}else{
					
					ArrayList<DepartmentChild> arrayList=new ArrayList<DepartmentChild>();
					department.setDeChilds(arrayList);
					if(arrayList.size()==0){
						department.setIschild("0");//0：没有孩子
					}else{
						department.setIschild("1");//1：有孩子
					}
					
				}
				list.add(department);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Its argument is "0" for the first load or a retry, and "1" for pull-down. Results go into a
	 * private list, so arrayList is only swapped on the UI thread in onPostExecute.
	 */
	private class MainAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private ArrayList<Department> list = new ArrayList<Department>();
		private String type;
		
		public MainAsyncTask(String type) {
			this.type=type;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag=false;
			// publishProgress hands the value to onProgressUpdate on the UI thread, where the
			// loading layout is shown.
			if(isShowLoading){
				publishProgress(1);
			}
			
			try {
				CCM_File_down_up f_u = new CCM_File_down_up();
				// The device id from PublicUtils is sent as a query parameter.
				String url = "http://courses.example/Mobile/Index/getDirectionAction?deviceId="+pu.getImeiNum();
				String jsonStrDes = f_u.read_Json_NoThread(url);
				// An empty response leaves flag false, so onPostExecute shows the failure views.
				if(!TextUtils.isEmpty(jsonStrDes)){
					// The body is decoded with Decrypt_Utils before it can be parsed as JSON.
					String jsonStr=Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					// Only code "1000" with a data field counts as success. Any other code, a
					// missing field or an exception during the request or parse returns false.
					if (jsonO.getString("code").equals("1000")) {
		    			if(jsonO.has("data")){
	    					String jsonDec=jsonO.getString("data");
							// The raw array is cached before parsing, so lazyLoad on the next
							// launch can show it without waiting for the network.
							mCache.put("course_cache", jsonO.getJSONArray("data"));
							
	    					initData(list, jsonDec);
	    					flag=true;
		    			}else{
	    					flag=false;
		    			}
					}else{
						flag=false;
					}
				}
			} catch (Exception e) {
				flag=false;
				e.printStackTrace();
			}
			
			return flag;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The loading layout appears only for type "0"; during pull-down, the refresh header
			// shows progress instead.
			if (values[0] == 1 && type.equals("0")) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// The loading layout is hidden and the pull header finished for every result, before
			// the check below.
			jiazai_layout.setVisibility(View.GONE);
			PullToExpandableRfreshView.onPullDownRefreshComplete();
			
			// Once the fragment has no activity, the remaining view and state updates are skipped.
			if (AllCourseFragment.this.getActivity() == null) {
				return;
			}
			
			if(result){
				PullToExpandableRfreshView.setVisibility(View.VISIBLE);
				load_fail_layout.setVisibility(View.GONE);
				
				mHasLoadedOnce=true;
				// The task's list replaces the cached one, so an earlier initData append from the
				// cache is not doubled.
				arrayList = list;
				
				if(arrayList.size()!=0){
					no_info_layout.setVisibility(View.GONE);
					my_ExpandableListView.setVisibility(View.VISIBLE);
					// Every group is marked closed in hashMapexgroup, matching the isgroup "0" set
					// during parsing.
					for(int j=0;j<arrayList.size();j++){
						hashMapexgroup.put(j+"", false);
					}
					expandableListAdapter.notifyDataSetChanged();
				}else{
					
					no_info_layout.setVisibility(View.VISIBLE);
					my_ExpandableListView.setVisibility(View.GONE);
					
				}

			}else{
				
				// A failed first load hides the list and shows the full failure view. A failed
				// refresh keeps the list and shows only the failure bar and the network-settings
				// link.
				if(type.equals("0")){
					PullToExpandableRfreshView.setVisibility(View.GONE);
					load_fail_view.setVisibility(View.VISIBLE);
				}else{
					load_fail_view.setVisibility(View.GONE);
				}
				load_fail_layout.setVisibility(View.VISIBLE);
				network_set_layout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	
	public class EventListExpandableListAdapter extends BaseExpandableListAdapter {
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Indexes straight into arrayList; positions come from the list view, so they are
			// valid only for the current data set.
			return arrayList.get(groupPosition).getDeChilds().get(childPosition);
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are not used: both id methods return 0 and hasStableIds is false.
			return 0;
		}
		
		@SuppressLint("InflateParams") @Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			// Rows are recycled. Every view property is set below on each call, so a reused row
			// shows nothing from its last item.
			if (convertView == null) {  
			    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.all_course_child_item, null);  
			}  
			
			final RelativeLayout child_ly = (RelativeLayout) convertView.findViewById(R.id.child_ly);
			TextView child_tx = (TextView) convertView.findViewById(R.id.child_tx);
			final ImageView child_img = (ImageView) convertView.findViewById(R.id.child_img);
			final MyGridView child_gridview=(MyGridView) convertView.findViewById(R.id.child_gridview);
			
			final DepartmentChild departmentChild = arrayList.get(groupPosition).getDeChilds().get(childPosition);
			String name = departmentChild.getChildName();
			final String id = departmentChild.getChildId();
			final String ischild = departmentChild.getIschild();
			final String isgroup = departmentChild.getIsgroup();
			final ArrayList<HashMap<String, String>> childArrayList=departmentChild.getChildArrayList();
			
			child_tx.setText(name);
			// The arrow shows only when the child has grid entries.
			if(ischild.equals("0")){
				child_img.setVisibility(View.GONE);
			}else{
				child_img.setVisibility(View.VISIBLE);
			}
			// The grid's visibility follows the entity's isgroup, not the view, so the open state
			// stays correct when the row is recycled.
			if(isgroup.equals("0")){//0:当前子项没有展开
				child_img.setBackgroundResource(R.drawable.department_child_go);
				child_gridview.setVisibility(View.GONE);
			}else{
				child_img.setBackgroundResource(R.drawable.department_child_down);
				child_gridview.setVisibility(View.VISIBLE);
			}
			// A new ChildAdapter is created on every bind over this child's map list.
			final ChildAdapter childAdapter=new ChildAdapter(childArrayList);
			child_gridview.setAdapter(childAdapter);
			
			child_ly.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A child without entries opens its courses directly; this uses startActivity,
					// so no result comes back here.
					if(ischild.equals("0")){
						Intent intent=new Intent(getActivity(),Course_List_Activity.class);
						intent.putExtra("major_id", id);
						startActivity(intent);
					}else{
						
						if(isgroup.equals("0")){
							// Toggling the entity and then notifying the outer adapter rebinds the
							// row, so the arrow icon changes too.
							departmentChild.setIsgroup("1");
							child_gridview.setVisibility(View.VISIBLE);
							
						}else{
							departmentChild.setIsgroup("0");
							child_gridview.setVisibility(View.GONE);
						}
						
						notifyDataSetChanged();
						childAdapter.notifyDataSetChanged();
						
					}
					
				}
			});
			
			return convertView;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			// Same as the size; an empty child list gives 0.
			return arrayList.get(groupPosition).getDeChilds().size()!=0?arrayList.get(groupPosition).getDeChilds().size():0;
		}
		
		@Override
		public Object getGroup(int groupPosition) {
			return arrayList.get(groupPosition);
		}
		@Override
		public int getGroupCount() {
			return arrayList.size();
		}
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}
		@SuppressLint("InflateParams") @Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			
			if (convertView == null) {  
			    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.all_course_group_item, null);  
			}  
			RelativeLayout group_zong_layout=(RelativeLayout) convertView.findViewById(R.id.group_zong_layout);
			TextView chapter_name = (TextView) convertView.findViewById(R.id.chapter_name);
			ImageView chapter_img = (ImageView) convertView.findViewById(R.id.chapter_img);
			ImageView chapter_group_img = (ImageView) convertView.findViewById(R.id.chapter_group_img);
			
			// The cast is redundant; arrayList already holds Department objects.
			final Department department=(Department) arrayList.get(groupPosition);
			String name = department.getName();
			final String id = department.getId();
			final String ischild=department.getIschild();
			String iconurl = department.getIconurl();
			String isgroup=department.getIsgroup();
			
			
			chapter_name.setText(name);
			imageLoader.displayImage(iconurl,chapter_group_img,options);//图片缓存
			
			// The arrow reflects department.isgroup, which the click handler keeps in step with
			// hashMapexgroup.
			if(isgroup.equals("0")){
				chapter_img.setBackgroundResource(R.drawable.department_go);
			}else{
				chapter_img.setBackgroundResource(R.drawable.department_down);
			}
			
			group_zong_layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(ischild.equals("0")){
						Intent intent=new Intent(getActivity(),Course_List_Activity.class);
						intent.putExtra("major_id", id);
						// Request code 1 is matched in onActivityResult.
						startActivityForResult(intent, 1);
					}else{
						// Assumes an entry exists for this index; entries are filled for every
						// group whenever data is shown.
						if(!hashMapexgroup.get(groupPosition+"")){
							my_ExpandableListView.expandGroup(groupPosition,true);  
							hashMapexgroup.put(groupPosition+"", true);  
							// hashMapexgroup and isgroup are updated together, and
							// notifyDataSetChanged redraws the arrow with the new state.
							department.setIsgroup("1");
						}else{
							my_ExpandableListView.collapseGroup(groupPosition);  
							hashMapexgroup.put(groupPosition+"", false);  
							department.setIsgroup("0");
						}
						notifyDataSetChanged();
					}
				}
			});
			
			return convertView;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
    
  
   
	public class ChildAdapter extends BaseAdapter{

		/**
		 * This field shadows the fragment's arrayList; inside this adapter it means the grid's map
		 * list.
		 */
		private  ArrayList<HashMap<String, String>> arrayList;
		
		public ChildAdapter(ArrayList<HashMap<String, String>> arrayList) {
			this.arrayList = arrayList;
		}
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
			// The position serves as the id.
			return position;
		}
		
		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {  
			    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.department_child_item, null);  
			}
			
			TextView child_title_tx = (TextView) convertView.findViewById(R.id.child_title_tx);
			
			HashMap<String, String> hashMap = arrayList.get(position);
			final String id = hashMap.get("id");
			String name  = hashMap.get("name");
			
			child_title_tx.setText(name);
			child_title_tx.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),Course_List_Activity.class);
					intent.putExtra("major_id", id);
					// Same request code 1 as for leaf departments, so these results also reach
					// onActivityResult.
					startActivityForResult(intent, 1);
				}
			});
			
			return convertView;
		}
		
	}
	
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the fragment is hosted by
		// MainBottomTabPagerActivity.
		MainBottomTabPagerActivity mActivity=(MainBottomTabPagerActivity)activity;
		handler =mActivity.getHandler();
	}

	@Override
	public void onPause() {
		// Baidu Mobstat page tracking, paired with onResume below.
		StatService.onPause(this);
		super.onPause();
	}
	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 for request 1, from course lists opened for a leaf department or a
		// grid entry, sends empty message 0 to the host's handler.
		if(requestCode==1&&resultCode==2){
			handler.sendEmptyMessage(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onDestroy() {
		super.onDestroy();
	}
	
}
