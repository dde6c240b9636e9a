/*
 * Shows the discovery tab: a title bar, an auto-scrolling banner carousel with one indicator dot
 * per image, and five buttons that open course, poster and news screens. When the root view is
 * first built, any cached discovery JSON is parsed so the banner list and news link can be filled
 * before the network answers. Each onCreateView then starts BoutiqueCourseTask, which downloads
 * and decrypts the discovery response, checks its code, caches its "data" object and parses it
 * again. On success, onPostExecute builds the banner from the parsed list, or hides it when the
 * list is empty. The pager adapter gets the handler taken from the host activity in onAttach.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.adapter.ImagePagerAdapter;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Cache;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.viewpageranimation.DefaultTransformer;
import com.coder.kzxt.views.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryFragment extends BaseFragment{
	/**
	 * Root view kept across onCreateView calls, so the layout is inflated and its fields are found
	 * only once.
	 */
	private View v;
	private LinearLayout viewGroup; //轮播图下面显示几个圆点，供用户体验
	/**
	 * One dot per banner entry, so its length must equal arraylist_carousel.size() whenever
	 * MyOnPageChangeListener indexes it.
	 */
	private ImageView[] imageViewpoints; //轮播图下面显示几个圆点，供用户体验
	private AutoScrollViewPager viewpager;//自动循环ViewPager
	/**
	 * Each map holds the "title", "img" and "url" of one banner; initData fills it and
	 * ImagePagerAdapter displays it.
	 */
	private ArrayList<HashMap<String, String>> arraylist_carousel;
	private RelativeLayout bannerRy;
    /**
     * Set only while the root view is first built: true when no cache entry exists. doInBackground
     * reads it to decide whether to publish progress.
     */
    private Boolean isShowLoading;// 是否显示数据加载状态
    private Cache mCache;
    private PublicUtils pu;
    /**
     * Obtained from MainBottomTabPagerActivity in onAttach and passed to every ImagePagerAdapter
     * this fragment creates.
     */
    private Handler handler;
    private boolean isPrepared;
    private boolean mHasLoadedOnce;
    private TextView goodCourse,pulicCourse,liveCourse,poster,news;
    /**
     * Filled from the "newsUrl" key of cached or downloaded data; while null or empty the news
     * button only shows a toast.
     */
    private String newsUrl;
    
    
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UILApplication.getInstance().addActivity(getActivity());    
        pu=new PublicUtils(getActivity());
        mCache=Cache.get(getActivity());//公共缓存
        arraylist_carousel=new ArrayList<HashMap<String,String>>();
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_discovery, container, false);
			 ((TextView) v.findViewById(R.id.title)).setText("发现");
			 ((ImageView)v.findViewById(R.id.leftImage)).setVisibility(View.GONE);
			viewGroup = (LinearLayout) v.findViewById(R.id.viewGroup);
			 bannerRy=(RelativeLayout) v.findViewById(R.id.bannerRy);
			 viewpager = (AutoScrollViewPager) v.findViewById(R.id.viewpager);
			 viewGroup=(LinearLayout) v.findViewById(R.id.viewGroup);
			 goodCourse=(TextView) v.findViewById(R.id.goodCourse);
			 pulicCourse=(TextView) v.findViewById(R.id.pulicCourse);
			 liveCourse=(TextView) v.findViewById(R.id.liveCourse);
			 poster=(TextView) v.findViewById(R.id.poster);
			 news=(TextView) v.findViewById(R.id.news);
			 // Uses the same key that doInBackground writes, so the last successful response is
			 // shown even before or without a new download.
			 JSONObject jsonObject=(JSONObject) mCache.getAsJSONObject("discovery_cache");
			 if(jsonObject!=null){
				 try {
					initData(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 isShowLoading=false;
			 }else{
				 isShowLoading=true;
			 }
			 isPrepared = true;
	        }
	        initListener();
	        // A view can have only one parent, so the reused root is detached from its old
	        // container before it is returned again.
	        ViewGroup parent = (ViewGroup) v.getParent();
	        if (parent != null) {
	            parent.removeView(v);
	        }
	        // With API level 11 or higher the task runs on the shared Constants.exec executor;
	        // otherwise it uses the default execute.
	        if (Constants.API_LEVEL_11) {
	    		new BoutiqueCourseTask().executeOnExecutor(Constants.exec,new String[] {});
			}else{
				new BoutiqueCourseTask().execute(new String[] {});
			}
	        
	    return v;
	}
	
	
	private void initListener() {
		//精品课
		goodCourse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),GoodCourseAct.class);
				startActivity(intent);
			}
		});
		//公共课
		pulicCourse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),CommonLesson_Activity.class);
				startActivity(intent);
			}
		});
		//直播课
		liveCourse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity().getApplicationContext(),LiveLesson_SeeMore_Activity.class);
				startActivity(intent);
			}
		});
		
		//电子海报
		poster.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),PostersMainAct.class);
				startActivity(intent);
			}
		});
		//院系新闻
		news.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// newsUrl stays null until cached or downloaded data that contains "newsUrl" has
				// been parsed.
				if(TextUtils.isEmpty(newsUrl)){
					PublicUtils.makeToast(getActivity(), "暂无院系新闻，请重新获取！");
				}else{
					Intent intent=new Intent(getActivity(),TextView_Link_Activity.class);
					intent.putExtra("web_url", newsUrl);
					intent.putExtra("title", "院系新闻");
					startActivity(intent);
				}
			}
		});
	}
	@Override
    protected void lazyLoad() {
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
	}
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity type.
        MainBottomTabPagerActivity mActivity=(MainBottomTabPagerActivity) activity;
        handler=mActivity.getHandler();
    }
	private class BoutiqueCourseTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Becomes true only when the response is non-empty, its code is "1000" and it contains
			// "data"; an empty response or any exception leaves it false.
			boolean flag=false;
			if(isShowLoading)
			publishProgress(1);
			try {
				String url = "http://school.example/Mobile/Index/getDiscoverAction?deviceId=" + pu.getImeiNum()
						+ "&bannerImgWidth=800&mid="+pu.getUid() + "&oauth_token=" + pu.getOauth_token()
						+ "&oauth_token_secret="+ pu.getOauth_token_secret();
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(url);
				if(!TextUtils.isEmpty(jsonStrDes)){
					// The response body is decrypted before it is parsed as JSON.
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					if (jsonO.getString("code").equals("1000")) {
						if (jsonO.has("data")) {
							// The data is cached before it is parsed, so the next onCreateView
							// shows it even if initData then throws.
							mCache.put("discovery_cache", jsonO.getJSONObject("data"));
							initData(jsonO.getJSONObject("data")); // 解析banner数据
							flag=true;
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
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The fragment may be detached when the task finishes; in that case no view is
			// touched.
			if (getActivity() == null) {
				return;
			}
			if(result){
				
				// The list can still hold cached entries if the new data had no "banner" key,
				// because initData clears it only when it replaces it.
				if (arraylist_carousel.size() != 0) {
					bannerRy.setVisibility(View.VISIBLE);
					judgeBannerLayoutTotal(); // 判断轮播图个数，设置布局
				} else{
					bannerRy.setVisibility(View.GONE); // 隐藏轮播图
				}
			}else{
				PublicUtils.makeToast(getActivity(), "获取数据失败！");
			}
		}
	}
	
	//解析发现页的数据
		private void initData(JSONObject jsondata) throws JSONException {
			// A missing or empty "banner" leaves the previous list unchanged. If an item lacks
			// "title", "img" or "url", getString throws and the list stays partly filled.
			if (jsondata.has("banner")) {
				String jsonBanner = jsondata.getString("banner");
				if (!TextUtils.isEmpty(jsonBanner)) {
					JSONArray jsonArray = new JSONArray(jsonBanner);
					arraylist_carousel.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String title = jsonObject.getString("title");
						String img = jsonObject.getString("img");
						String url = jsonObject.getString("url");
						hashMap.put("title", title);
						hashMap.put("img", img);
						hashMap.put("url", url);
						arraylist_carousel.add(hashMap);
					}
				}
			}
			if(jsondata.has("newsUrl")){
				newsUrl=jsondata.getString("newsUrl");
			}
		}
		private void judgeBannerLayoutTotal() {
			// Old dots are removed so that repeated successful loads do not stack extra dots.
			viewGroup.removeAllViews();
			imageViewpoints = new ImageView[arraylist_carousel.size()];
			for (int i = 0; i < imageViewpoints.length; i++) { // 添加圆点View
				imageViewpoints[i] = new ImageView(getActivity());
				LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mLayoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.woying_6_dip), 0);
				mLayoutParams.weight = 1;
				imageViewpoints[i].setLayoutParams(mLayoutParams);
				// The first dot starts dark because both the single page and the looping start
				// position map to banner index 0.
				if (i == 0) {
					imageViewpoints[i].setBackgroundResource(R.drawable.bannerblack);
				} else {
					imageViewpoints[i].setBackgroundResource(R.drawable.bannerwhite);
				}
				viewGroup.addView(imageViewpoints[i]);
			}
			// A single banner neither loops nor auto-scrolls; two or more banners loop with a 5000
			// ms interval.
			if (arraylist_carousel.size() == 1) {
				viewpager.setAdapter(new ImagePagerAdapter(getActivity(),
						arraylist_carousel, handler)
						.setInfiniteLoop(false));
			} else {
				viewpager.setAdapter(new ImagePagerAdapter(getActivity(),
						arraylist_carousel, handler)
						.setInfiniteLoop(true));
				viewpager.setInterval(5000);
				viewpager.startAutoScroll();
				// Starting far into the looping range lets the user swipe backward. With 3 banners
				// the start is 30000, and 30000 % 3 = 0, so the first banner and the first dot
				// match.
				viewpager
						.setCurrentItem(arraylist_carousel.size() * 10000);
				viewpager.setAutoScrollDurationFactor(5);
				viewpager.setPageTransformer(true, new DefaultTransformer());
			}
			viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		}
		
		public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				// Maps the looping pager position to a banner index; with 3 banners, position
				// 30004 gives 30004 % 3 = 1.
				int index = arg0 % arraylist_carousel.size();
				for (int i = 0; i < imageViewpoints.length; i++) {
					imageViewpoints[index]
							.setBackgroundResource(R.drawable.bannerblack);
					if (index != i) {
						imageViewpoints[i]
								.setBackgroundResource(R.drawable.bannerwhite);
					}
				}
			}
		}
   @Override
    public void onResume() {
        StatService.onResume(this);
        super.onResume();
    }
   @Override
    public void onPause() {
        StatService.onPause(this);
        super.onPause();
    }
   public void onDestroy() {
	   // viewpager is null if no view was ever created; otherwise auto-scrolling is stopped before
	   // the fragment is destroyed.
	   if(viewpager!=null){
		   viewpager.stopAutoScroll();
	   }
	   super.onDestroy();
   }
}
