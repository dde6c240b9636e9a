/*
 * Shows a live-lesson detail page inside VideoLiveLessonPlayingActivity: a teacher header above a
 * list that mixes live sessions and recorded courses. A LiveLessonDetails_AsyncTask fetches one
 * page of encrypted JSON and decrypts it. It parses the result into LiveLesson_bean rows off the
 * UI thread. On the UI thread it then either replaces dataList (first load, retry, pull-down) or
 * appends only the course rows (pull-up). LiveLessonAdapter renders dataList with two row layouts,
 * chosen by each bean's courseStyle. Playback and share data go back to the host activity as
 * messages 3 and 4 on the Handler taken in onAttach.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.coder.kzxt.entity.LiveLesson_bean;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BaseFragment, whose lazyLoad hook and inherited isVisible flag control when the first
 * fetch starts.
 */
public class LiveLessonDetails_Fragment extends BaseFragment{
	private View v;
	/**
	 * Set once lazyLoad has started the first fetch, so it blocks any further lazy loads.
	 */
	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	private PublicUtils pu;
	/**
	 * Page number sent to the server, starting at 1; reset to 1 on refresh or retry and
	 * incremented on pull-up.
	 */
	private int page = 1;
	private int totalpage;
	private PullToRefreshListView pullListView; // 加载更多的ListView
	private ListView listView;
	/**
	 * The host activity's Handler, taken in onAttach; it receives play (what 3) and share (what 4)
	 * messages.
	 */
	private Handler handler;
	/**
	 * Filled from each successful response's data object and sent with both handler messages.
	 */
	private String shareUrl; // 分享链接
	private LinearLayout jiazai_layout; // 加载中layout
	private LinearLayout view_load_netfail; // 加载失败view
	private Button load_fail_button; // 加载失败重试按钮
	private LinearLayout load_fail_layout;
	private LinearLayout no_info_layout;
	private TextView no_info_text;
	private ImageView no_info_img;
	private LiveLessonAdapter liveLessonAdapter;
	private RelativeLayout network_set_layout; // 显示网络设置
	/**
	 * Backing list for the adapter; a refresh replaces it as a whole and load-more appends to it.
	 */
	private ArrayList<LiveLesson_bean> dataList;
	/**
	 * createUid, liveLessonId and publicCourse come from the fragment arguments and are sent as
	 * the teacherUid, liveId and publicCourse query parameters.
	 */
	private String createUid;
	private String liveLessonId;
	private String publicCourse;
	private View headerView;
	private ImageView liveLessonDetails_teacherImg;
	private TextView liveLessonDetails_teacherName;
	private TextView liveLessonDetails_teacherPresentation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UILApplication.getInstance().addActivity(getActivity());
		pu = new PublicUtils(getActivity());
		dataList = new ArrayList<LiveLesson_bean>();
		// Missing arguments become empty strings, so the request URL gets an empty value rather
		// than the text "null" from string concatenation; getArguments() itself must not be null.
		createUid = getArguments().getString("createUid") == null ? ""
				: getArguments().getString("createUid");
		liveLessonId = getArguments().getString("liveLessonId") == null ? ""
				: getArguments().getString("liveLessonId");
		publicCourse = getArguments().getString("publicCourse") == null ? ""
				: getArguments().getString("publicCourse");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in v, so inflation, view lookup and the first load happen
		// only the first time the view is created.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_livelessondetails,
					container, false);
			initView();
			lazyLoad();
		}
		// Listeners are set again on every call; each setter replaces the previous listener, so
		// none are stacked.
		initListener();
		// A cached view may still be attached to the container from an earlier creation, and
		// Android allows a view only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	@SuppressLint("InflateParams")
	private void initView() {
		// Inflated without a parent and kept hidden; onPostExecute shows it once a successful load
		// returns at least one row.
		headerView = LayoutInflater
				.from(getActivity().getApplicationContext()).inflate(
						R.layout.livelessondetail_head, null);
		headerView.setVisibility(View.GONE);
		pullListView = (PullToRefreshListView) v
				.findViewById(R.id.pullListView);
		pullListView.setScrollLoadEnabled(true);
		view_load_netfail = (LinearLayout) v
				.findViewById(R.id.view_load_netfail_lay);
		jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
		// 网络设置
		network_set_layout = (RelativeLayout) v
				.findViewById(R.id.network_set_layout);
		network_set_layout.setVisibility(View.GONE);
		load_fail_layout = (LinearLayout) v
				.findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
		no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
		no_info_img = (ImageView) v.findViewById(R.id.no_info_img);
		no_info_img.setImageResource(R.drawable.no_info_videolesson);
		no_info_text = (TextView) v.findViewById(R.id.no_info_text);
		listView = pullListView.getRefreshableView();
		liveLessonDetails_teacherImg = (ImageView) headerView
				.findViewById(R.id.liveLessonDetails_teacherImg);
		liveLessonDetails_teacherName = (TextView) headerView
				.findViewById(R.id.liveLessonDetails_teacherName);
		liveLessonDetails_teacherPresentation = (TextView) headerView
				.findViewById(R.id.liveLessonDetails_teacherPresentation);

		// The header is added before setAdapter, which older ListView versions require; it sits
		// above the adapter rows without shifting the positions passed to getView.
		listView.addHeaderView(headerView);
		listView.setDivider(null);
		liveLessonAdapter = new LiveLessonAdapter();
		listView.setAdapter(liveLessonAdapter);
	} 
	private void initListener() {
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry hides the failure layout and reloads page 1 as a full replacement
				// (isload_more false).
				load_fail_layout.setVisibility(View.GONE);
				page = 1;
				// executeOnExecutor exists only from API 11, so older devices fall back to
				// execute().
				if (Constants.API_LEVEL_11) {
					new LiveLessonDetails_AsyncTask(false).executeOnExecutor(
							Constants.exec, String.valueOf(page));
				} else {
					new LiveLessonDetails_AsyncTask(false).execute(String
							.valueOf(page));
				}
			}
		});

		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					// 当用户下拉的时候触发该方法
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down reloads page 1, and dataList is replaced when the task
						// finishes.
						page = 1;
						new LiveLessonDetails_AsyncTask(false)
								.execute(String.valueOf(page));
					}

					// 当用户上拉的时候触发该方法
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// When page already equals totalpage, no request is sent and scroll
						// loading stays enabled. Otherwise the next page is fetched in load-more
						// mode, which appends only course rows.
						if (totalpage == page) {
							pullListView.setScrollLoadEnabled(true);
						} else {
							page += 1;
							new LiveLessonDetails_AsyncTask(true)
									.executeOnExecutor(Constants.exec,
											String.valueOf(page));
						}
					}
				});
	}


	@Override
	protected void lazyLoad() {
		// Returns early if a load was already started, if the fragment is not visible, or if
		// mHasLoadedOnce is set; onCreateView calls this right after the first inflation.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		if (Constants.API_LEVEL_11) {
			new LiveLessonDetails_AsyncTask(false).executeOnExecutor(
					Constants.exec, String.valueOf(page));
		} else {
			new LiveLessonDetails_AsyncTask(false).execute(String
					.valueOf(page));
		}
		// Set only after the task is launched, so later calls do not start a second first load.
		isPrepared = true;
	}

	/** 直播 */
	private class LiveLessonAdapter extends BaseAdapter {
		/**
		 * View-type ids must lie in 0..getViewTypeCount()-1 for ListView's view recycler.
		 */
		private final int TYPE_1 = 0; //直播课程
		private final int TYPE_2 = 1; //录播课程
		private LayoutInflater inflater;
        private ImageLoader imageLoader;

		private LiveLessonAdapter() {
			imageLoader = ImageLoader.getInstance();
		}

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
			// Beans tagged "live" by the task use the live row and all others use the course row;
			// for example, a list [live, live, course] gives types 0, 0, 1.
			return dataList.get(position).getCourseStyle().equals("live") ? TYPE_1 : TYPE_2;
		}

		@Override
		public int getViewTypeCount() {
			// Two types, so ListView only passes getView a recycled view that was inflated for the
			// same row type.
			return 2;
		}
		@Override
		public View getView(int position, View _convertView, ViewGroup parent) {
			final LiveLesson_bean data = dataList.get(position);
			int type = getItemViewType(position);
			View convertView = _convertView;
			// A row is inflated only when no view is recycled; thanks to the view types, a
			// recycled convertView already has the layout for this type.
			if (convertView == null){
				inflater = LayoutInflater.from(getActivity());
				switch (type) {
				case TYPE_1:
					convertView = inflater.inflate(R.layout.item_livelessondetails, parent, false);
					break;
				case TYPE_2:
					convertView = inflater.inflate(R.layout.item_course, parent, false);
					break;
				}
			}
			switch (type) {
			case TYPE_1:
				TextView liveLessonDetails_timeLayout_day = (TextView) convertView.findViewById(R.id.liveLessonDetails_timeLayout_day); 
				TextView liveLessonDetails_timeLayout_year = (TextView) convertView.findViewById(R.id.liveLessonDetails_timeLayout_year); 
				ImageView liveLessonDetails_typeImg = (ImageView) convertView.findViewById(R.id.liveLessonDetails_typeImg); 
				TextView liveLessonDetails_title = (TextView) convertView.findViewById(R.id.liveLessonDetails_title); 
				TextView liveLessonDetails_time = (TextView) convertView.findViewById(R.id.liveLessonDetails_time); 
				ImageView liveLessonDetails_img = (ImageView) convertView.findViewById(R.id.liveLessonDetails_img); 
				TextView liveLessonDetails_videoType = (TextView) convertView.findViewById(R.id.liveLessonDetails_videoType);
				final String liveId = data.getId();
				final String liveTitle = data.getLiveTitle();
				final String liveUrl = data.getLiveUrl();
				final String courseId = data.getCourseId();
				final String createUid = data.getCreateUid();
				final String isJoinCourse = data.getIsJoinCourse();
				final String viewRange = data.getViewRange();
				final String liveStatus = data.getLiveStatus();
				final String aboutBegin = data.getAboutBegin();
				final String readyStartTime = data.getReadyStartTime();
				final String readyEndTime = data.getReadyEndTime();
				if (!TextUtils.isEmpty(liveTitle)) {
					liveLessonDetails_title.setText(liveTitle.toString().trim());
				}
				// Date texts are set only when both times are present, and each must be a numeric
				// string or Long.valueOf throws. The start time feeds the day, the year and the
				// start of the range; the end time feeds only the end of the range.
				if(!TextUtils.isEmpty(readyStartTime)&&!TextUtils.isEmpty(readyEndTime)){
					liveLessonDetails_timeLayout_day.setText(DateUtil.getDateMouthOrDay(Long.valueOf(readyStartTime.trim())));
					liveLessonDetails_timeLayout_year.setText(DateUtil.getDateYear(Long.valueOf(readyStartTime.trim())));
					liveLessonDetails_time.setText(DateUtil.getDateTime(Long.valueOf(readyStartTime.trim()))+"—"+DateUtil.getDateTime(Long.valueOf(readyEndTime.trim())));
				}
				// Colours, icon, click listener and dot are reset to the not-live state on every
				// bind, because a recycled row may still carry an earlier live item's styling or
				// listener.
				liveLessonDetails_timeLayout_day.setTextColor(getResources().getColor(R.color.hui7_new));
				liveLessonDetails_timeLayout_year.setTextColor(getResources().getColor(R.color.hui7_new));
				liveLessonDetails_typeImg.setImageResource(R.drawable.livelesson_no);
				convertView.setOnClickListener(null);
				liveLessonDetails_img.setVisibility(View.GONE);
				// Without both liveStatus and aboutBegin, the badge and the dot are hidden.
				if(!TextUtils.isEmpty(liveStatus)&&!TextUtils.isEmpty(aboutBegin)){
					// aboutBegin "1" takes priority over liveStatus and shows the blue "即将开始"
					// badge; any other value shows a badge chosen by liveStatus.
					if(!TextUtils.equals(aboutBegin, "1")){
						liveLessonDetails_videoType.setVisibility(View.VISIBLE);
						// The dot's background must be a GradientDrawable for this cast; its
						// colour is changed in place.
						GradientDrawable myGrad=(GradientDrawable) liveLessonDetails_img.getBackground();
						liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.textcolor));
						// liveStatus must parse as an integer; a value outside 0 to 4 leaves the
						// badge visible with the default textcolor and its existing text
						// unchanged.
						switch (Integer.valueOf(liveStatus.trim())) {
						case 0:
							liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.hei_a1));
							liveLessonDetails_videoType.setText("未开始");
							break;
						// Only status 1 (live now) makes the row clickable. It also turns the dot
						// and badge red, turns the date blue and swaps in the live icon.
						case 1:
							liveLessonDetails_img.setVisibility(View.VISIBLE);
							myGrad.setColor(getResources().getColor(R.color.hong_new));
							liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.hong_new));
							liveLessonDetails_timeLayout_day.setTextColor(getResources().getColor(R.color.font_blue));
							liveLessonDetails_timeLayout_year.setTextColor(getResources().getColor(R.color.font_blue));
							liveLessonDetails_typeImg.setImageResource(R.drawable.livelesson_ing);
							liveLessonDetails_videoType.setText("正在直播");
							convertView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Members (isJoinCourse present and not "0") play directly.
									// Non-members play only when viewRange is "1"; otherwise a
									// toast says the course is open to members only.
									if (!TextUtils.isEmpty(isJoinCourse)&& !isJoinCourse.equals("0")) {
										videoPlay(liveUrl,liveTitle);
									} else {
										if (!TextUtils.isEmpty(viewRange) && TextUtils.equals(viewRange,"1")) {
											videoPlay(liveUrl,liveTitle);
										} else {
											Toast.makeText(
													getActivity(),
													"该课程只对加入本课程的成员开放",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
							break;
						case 2:
							liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.hei_a1));
							liveLessonDetails_videoType.setText("已结束");
							break;
						case 3:
							liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.hei_a1));
							liveLessonDetails_videoType.setText("已关闭");
							break;
						case 4:
							liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.hei_a1));
							liveLessonDetails_videoType.setText("临时关闭");
							break;
						}
					}else{
						// The upcoming state shows the dot and badge in blue and leaves the row
						// without a click listener.
						liveLessonDetails_img.setVisibility(View.VISIBLE);
						liveLessonDetails_videoType.setVisibility(View.VISIBLE);
						GradientDrawable myGrad=(GradientDrawable) liveLessonDetails_img.getBackground();
						myGrad.setColor(getResources().getColor(R.color.lan_new));
						liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.lan_new));
						liveLessonDetails_videoType.setText("即将开始");
					}
				}else{
					liveLessonDetails_img.setVisibility(View.GONE);
					liveLessonDetails_videoType.setVisibility(View.GONE);
				}
				break;
			case TYPE_2:
				RelativeLayout liveLesson_Recommended_Layout = (RelativeLayout) convertView.findViewById(R.id.liveLesson_Recommended_Layout);
				ImageView course_img = (ImageView) convertView.findViewById(R.id.course_img);
				TextView course_name_text = (TextView) convertView.findViewById(R.id.course_name_text);
				TextView view = (TextView) convertView.findViewById(R.id.teacher_name);
				TextView study_money = (TextView) convertView.findViewById(R.id.study_money);
				TextView study_time = (TextView) convertView.findViewById(R.id.study_time);
				convertView.setBackgroundResource(R.color.white);
				final String pic = data.getPic();
				final String lessonNum = data.getLessonNum();
				final String name =data.getTitle();
				final String treeid = data.getCourseId();
				final String publicCourse =data.getPublicCourse();
				final String price = data.getPrice();
				final String index = data.getIndex();
				// index is "1" only for the first course of a non-load-more page, so the
				// recommended banner marks that course alone.
				if(index.equals("1")){
					liveLesson_Recommended_Layout.setVisibility(View.VISIBLE);
				}else{
					liveLesson_Recommended_Layout.setVisibility(View.GONE);
				}
				imageLoader.displayImage(pic, course_img, ImageLoaderOptions.courseOptions);
				course_name_text.setText(name);
				 // A price judged empty by PublicUtils.IsEmpty shows "免费" in green; any other
				 // price shows in red after a yen sign, so "25" becomes "¥ 25".
				 if(PublicUtils.IsEmpty(price)){
					 study_money.setText("免费");
					 study_money.setTextColor(getResources().getColor(R.color.font_green));
			        }else{
			        	 study_money.setText("¥ "+price);
			        	 study_money.setTextColor(getResources().getColor(R.color.font_red));
			        }
				study_time.setText(lessonNum+" 课时");
				imageLoader.displayImage(pic, course_img, ImageLoaderOptions.courseOptions);
				// Opens VideoViewPlayingActivity in "online" mode for this course, passing its
				// courseId as treeid plus the title, picture and publicCourse, with request code
				// 1.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(), VideoViewPlayingActivity.class);
						intent.putExtra("flag", "online");
						intent.putExtra("treeid", treeid);
						intent.putExtra("tree_name", name);
						intent.putExtra("pic", pic);
						intent.putExtra("publicCourse", publicCourse);
						startActivityForResult(intent, 1);
					}
				});
				break;
			}

			return convertView;
		}
	}

	/**
	 * Loads one page (params[0]) and parses it off the UI thread; the constructor flag chooses
	 * between replacing dataList and appending course rows.
	 */
	private class LiveLessonDetails_AsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * tempData holds every parsed row, live rows before course rows; courseDataMore holds only
		 * the course rows, which are the part appended on load-more.
		 */
		private ArrayList<LiveLesson_bean> tempData = new ArrayList<LiveLesson_bean>();
		private ArrayList<LiveLesson_bean> courseDataMore = new ArrayList<LiveLesson_bean>();
		/**
		 * Teacher fields and the header liveTitle are filled from the response and applied in
		 * onPostExecute.
		 */
		private String teacherUid ="";
		private String userName ="";
		private String about ="";
		private String userFace ="";
		private String liveTitle = "";
		private boolean isload_more = false;
		
		private LiveLessonDetails_AsyncTask(boolean isload_more) {
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Progress value 1 asks the UI thread to show the loading layout; onProgressUpdate
			// ignores it in load-more mode.
			publishProgress(1);
			try {
				// The query carries the user id, the OAuth token pair, the page, a fixed page size
				// of 10, the teacher, live lesson and publicCourse values from the arguments, and
				// the device IMEI.
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("http://api.example/Mobile/"
								+ "Index/getLiveDetailtAction&mid="
								+ String.valueOf(pu.getUid())
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&page="
								+ params[0]
								+ "&pageNum=10"
								+ "&teacherUid="
								+ createUid
								+ "&liveId="
								+liveLessonId
								+ "&publicCourse="
								+publicCourse
								+ "&deviceId="+pu.getImeiNum());
				// An empty response body leaves flag false.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The body is decrypted with Decrypt_Utils before JSON parsing; a decode or
					// parse failure lands in the catch and yields false.
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Only code "1000" counts as success; any other code falls through with flag
					// still false.
					if (code.equals("1000")) {
						if(jsonO.has("data")){
							String jsonDec = jsonO.getString("data");
							if(!TextUtils.isEmpty(jsonDec)){
								JSONObject jsonDecData = new JSONObject(jsonDec);
								// getString throws if any of these six keys is missing, which
								// fails the whole load. shareUrl is written straight into the
								// fragment field, which is later read by videoPlay and
								// requstShare.
								teacherUid = jsonDecData.getString("teacherUid");
								userName = jsonDecData.getString("userName");
								about = jsonDecData.getString("about");
								userFace = jsonDecData.getString("userFace");
								shareUrl =  jsonDecData.getString("shareUrl");
								liveTitle  =  jsonDecData.getString("liveTitle");
								// liveList and courseList are each optional; a missing or empty
								// one simply adds no rows.
								if(jsonDecData.has("liveList")){
									String liveData = jsonDecData.getString("liveList");
									if(!TextUtils.isEmpty(liveData)){
										JSONArray liveArray = new JSONArray(liveData);
										for (int i = 0; i < liveArray.length(); i++) {
											LiveLesson_bean dataBean = new LiveLesson_bean();	
											JSONObject liveObject = liveArray.getJSONObject(i);
											String id = liveObject.getString("id");
											// This local liveTitle shadows the task field, so
											// per-session titles do not replace the header title
											// later sent with requstShare.
											String liveTitle = liveObject.getString("liveTitle");
											String liveUrl = liveObject.getString("liveUrl");
											String courseId = liveObject.getString("courseId");
											String createUid =  liveObject.getString("createUid");
											String isJoinCourse =  liveObject.getString("isJoinCourse");
											String editUid =  liveObject.getString("editUid");
											String viewRange =  liveObject.getString("viewRange");
											String readyStartTime =  liveObject.getString("readyStartTime");
											String readyEndTime =  liveObject.getString("readyEndTime");
											String realStartTime =  liveObject.getString("realStartTime");
											String realEndTime =  liveObject.getString("realEndTime");
											String liveStatus =  liveObject.getString("liveStatus");
											String aboutBegin =  liveObject.getString("aboutBegin");
											dataBean.setId(id);
											dataBean.setLiveTitle(liveTitle);
											dataBean.setLiveUrl(liveUrl);
											dataBean.setCourseId(courseId);
											dataBean.setCreateUid(createUid);
											dataBean.setIsJoinCourse(isJoinCourse);
											dataBean.setEditUid(editUid);
											dataBean.setViewRange(viewRange);
											dataBean.setReadyStartTime(readyStartTime);
											dataBean.setReadyEndTime(readyEndTime);
											dataBean.setRealStartTime(realStartTime);
											dataBean.setRealEndTime(realEndTime);
											dataBean.setLiveStatus(liveStatus);
											dataBean.setAboutBegin(aboutBegin);
											// The "live" tag is what getItemViewType checks to
											// pick the live row layout.
											dataBean.setCourseStyle("live");//直播课程
											tempData.add(dataBean);
										}
									}
								}
								if(jsonDecData.has("courseList")){
									String courseData = jsonDecData.getString("courseList");
									if(!TextUtils.isEmpty(courseData)){
										JSONArray courseArray = new JSONArray(courseData);
										for (int i = 0; i < courseArray.length(); i++) {
											LiveLesson_bean dataBean = new LiveLesson_bean();	
											JSONObject courseObject = courseArray.getJSONObject(i);
											String title = courseObject.getString("title");
											String price = courseObject.getString("price");
											String courseId = courseObject.getString("courseId");
											String pic = courseObject.getString("pic");
											String lessonNum = courseObject.getString("lessonNum");
											String studentNum = courseObject.getString("studentNum");
											String publicCourse = courseObject.getString("publicCourse");
											// Only the first course of a non-load-more page gets
											// index "1", which the adapter shows as the
											// recommended banner; appended pages never get it.
											if(!isload_more){
												if(i == 0){
													dataBean.setIndex("1");
												}else{
													dataBean.setIndex("0");
												}
											}else{
												dataBean.setIndex("0");
											}
											dataBean.setTitle(title);
											dataBean.setPrice(price);
											dataBean.setCourseId(courseId);
											dataBean.setPic(pic);
											dataBean.setLessonNum(lessonNum);
											dataBean.setStudentNum(studentNum);
											dataBean.setPublicCourse(publicCourse);
											dataBean.setCourseStyle("course");//录播课程
											tempData.add(dataBean);
											// Each course is also collected separately, because
											// load-more appends only courseDataMore.
											courseDataMore.add(dataBean);
										}
									}
								}
							}
							// flag becomes true once a data key exists, even when its value is
							// empty or lists no rows; such a result then shows the no-info layout.
							flag = true;
						}
					}
				} else {
					flag = false;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The full-screen loading layout is shown only for first loads, retries and
			// pull-downs, not for load-more.
			if (values[0] == 1 && !isload_more) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skips all UI work once the fragment is detached from its activity.
			if (getActivity() != null) {
				if(isload_more){
					// Load-more appends only course rows, so live sessions on later pages are not
					// added. A refresh swaps in tempData, which after a failure holds whatever
					// rows were parsed before the error.
					for (int i = 0; i < courseDataMore.size(); i++) {
						dataList.add(courseDataMore.get(i));
					}
				}else{
					dataList = tempData;
				}
				liveLessonAdapter.notifyDataSetChanged();
				jiazai_layout.setVisibility(View.GONE);
				// Both refresh indicators are completed, whichever gesture started the task.
				pullListView.onPullDownRefreshComplete();
				pullListView.onPullUpRefreshComplete();
				if (result) {
					load_fail_layout.setVisibility(View.GONE);
					// A successful but empty result shows only the no-info message; the header and
					// teacher info are not updated.
					if (dataList.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						no_info_text.setText("没有直播数据");
					} else {
						view_load_netfail.setVisibility(View.GONE);
						no_info_layout.setVisibility(View.GONE);
						headerView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.VISIBLE);
						initSetRecommend(teacherUid,userName,about,userFace);
					}
					// Share data is sent on every successful load, including an empty one.
					requstShare(liveTitle);
				} else {
					// Any failure shows the retry layout, whose button reloads page 1.
					load_fail_layout.setVisibility(View.VISIBLE);
				}
				super.onPostExecute(result);
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be VideoLiveLessonPlayingActivity, or this cast throws ClassCastException;
		// its Handler is kept for the play and share messages.
		VideoLiveLessonPlayingActivity mActivity = (VideoLiveLessonPlayingActivity) activity;
		handler = mActivity.getHandler();
	}
	
	 /**设置讲师头像、名字和简介*/
	public void initSetRecommend(String teacherUid,String userName,String about,String userFace){
	      /***头像*/
	        DisplayImageOptions optionsUserface =new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_me_myimg) // resource or drawable
			.showImageForEmptyUri(R.drawable.default_me_myimg) // resource or drawable
			.showImageOnFail(R.drawable.default_me_myimg) // resource or drawable
			.displayer(new RoundedBitmapDisplayer(100))
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	       // The avatar is loaded through the shared ImageLoader and uses a default image while
	       // loading, for an empty URL and on failure. It is rounded with a 100-pixel corner
	       // radius and cached in memory and on disk.
	       ImageLoader imageLoaderUserface = ImageLoader.getInstance();
	       imageLoaderUserface.displayImage(userFace, liveLessonDetails_teacherImg,optionsUserface);
	     // Empty names and descriptions fall back to fixed placeholder texts instead of leaving
	     // the header blank.
	     if(TextUtils.isEmpty(userName)){
	    	 liveLessonDetails_teacherName.setText("名字请求有误");
	     }else{
	    	 liveLessonDetails_teacherName.setText(userName.toString().trim());
	     }
	     if(TextUtils.isEmpty(about)){
	    	 liveLessonDetails_teacherPresentation.setText("暂无简介");
	     }else{
	    	 liveLessonDetails_teacherPresentation.setText(about.toString().trim());
	     }
    }
	private void videoPlay(String videoUrl,String liveTitle){
		// Any still-queued play message is removed first, so only the latest request reaches the
		// host.
		if(handler.hasMessages(3)){
			handler.removeMessages(3);
		}
		// Message what 3 carries liveUrl, the current shareUrl and the session title.
		Message msg = new Message();
		msg.what = 3;
		Bundle bundle = new Bundle();
		bundle.putString("liveUrl", videoUrl);
		bundle.putString("shareUrl", shareUrl);
		bundle.putString("liveTitle", liveTitle);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	private void requstShare(String liveTitle){
			// Same pattern as videoPlay but with what 4, carrying only the share link and the
			// header title.
			if(handler.hasMessages(4)){
				handler.removeMessages(4);
			}
			Message msg = new Message();
			msg.what = 4;
			Bundle bundle = new Bundle();
			bundle.putString("shareUrl", shareUrl);
			bundle.putString("liveTitle", liveTitle);
			msg.setData(bundle);
			handler.sendMessage(msg);
	}
	
	/** 百度统计页面埋点 */
	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause, so page time is reported for this fragment.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
