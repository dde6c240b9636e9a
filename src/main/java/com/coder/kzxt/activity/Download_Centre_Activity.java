/*
 * Shows the courses whose videos were downloaded, one row per tree, along with how much of the
 * chosen storage is used and free. setDownloadTreeInfo reads the storage figures, queries the
 * local database for each tree and its videos, and builds a summary map per tree in arrayList,
 * which MyAdapter renders. Tapping a row opens Download_ExpandableList_Activity with request code
 * 1; when it returns result code 1, the list is cleared, rebuilt and redrawn.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.utils.FileUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.SdcardUtils;
import com.coder.kzxt.utils.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class Download_Centre_Activity extends Activity{
	private ImageView leftImage;
	private ListView downlod_listview;
	private PublicUtils pu;     //工具类
	/**
	 * Each map holds treeid, treename, treepicture, coursenumber (the video count), allFileSize
	 * (formatted) and centre_red ("1" or "0").
	 */
	private ArrayList<HashMap<String, String>> arrayList;   /** 装配课程的list */
    private MyAdapter adapter;    
    private ImageLoader imageLoader; 
	private DisplayImageOptions options;		//ImageLoader的配置参数
	private LinearLayout no_info_layout;
	private TextView space_text;
	private TextView space_fill_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_centre);
		UILApplication.getInstance().addActivity(this);
		// Placeholder on loading, empty URI or failure; memory and disk caching; corners rounded
		// with radius 10; RGB_565 decoding to halve memory per pixel compared with ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.my_course_def) 
		.showImageForEmptyUri(R.drawable.my_course_def) 
		.showImageOnFail(R.drawable.my_course_def) 
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)  //设置图片以如何的编码方式显示
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)  //设置图片的解码类型
		.cacheInMemory(true)     //设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)      //设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(10)) //是否设置为圆角，弧度为多少
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		imageLoader=ImageLoader.getInstance(); 
		pu=new PublicUtils(this);
		arrayList=new ArrayList<HashMap<String,String>>();
		leftImage=(ImageView) findViewById(R.id.leftImage);
		TextView title=(TextView) findViewById(R.id.title);
		title.setText("下载中心");
		leftImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter=new MyAdapter();
		downlod_listview=(ListView) findViewById(R.id.downlod_listview);
		no_info_layout=(LinearLayout) findViewById(R.id.no_info_layout);
		space_text=(TextView) findViewById(R.id.space_text);
		space_fill_text=(TextView) findViewById(R.id.space_fill_text);
		// The list is filled before the adapter is attached, so the first layout already shows
		// every tree.
		setDownloadTreeInfo();
		downlod_listview.setAdapter(adapter);
	}
	//获取手机内存的信息，计算使用了多少空间，剩余多少可以填充
	private void getSdUserParticulars(String sdcardPath)
	{
		long allSDCardSize = SdcardUtils.getSDAllSize(sdcardPath);
		long newSDCardSize = SdcardUtils.getSDFreeSize(sdcardPath);
		long useSDCardSize = allSDCardSize-newSDCardSize;
		// Used bytes are total minus free; for example, 32 GB total with 12 GB free shows 20 GB
		// after "已用" and 12 GB after the slash.
		long allSDCardByte = SdcardUtils.getSDAllSizeByte(sdcardPath);
		long newSDCardByte = SdcardUtils.getSDFreeSizeByte(sdcardPath);
		long useSDCardByte= allSDCardByte-newSDCardByte;
		String allSDCardByteText = FileUtil.FormetFileSize(useSDCardByte);
		String newSDCardByteText = FileUtil.FormetFileSize(newSDCardByte);
		space_text.setText("已用"+allSDCardByteText);
		space_fill_text.setText("/"+newSDCardByteText); 
	}	
	private void setDownloadTreeInfo()
	{
		// Flag 0 measures the primary external storage if present. Flag 1 measures the second
		// card's app-specific directory only if it is writable. Otherwise the space labels keep
		// their layout text.
		if (pu.getSelectFlag() == 0) {
			boolean isSdCardExit = SdcardUtils.isExistSdcard();
			if (isSdCardExit) {
				String sdcardPath = Environment.getExternalStorageDirectory().getPath();
				getSdUserParticulars(sdcardPath);			
			}
		}else if (pu.getSelectFlag() == 1) {
			String sdCardPath = pu.getSecondSdcard();
			boolean isEnable = SdcardUtils.checkFsWritable(sdCardPath+ "/Android/data/"+ getPackageName());
			if (isEnable) {
				sdCardPath = sdCardPath+ "/Android/data/"+ getPackageName();
				getSdUserParticulars(sdCardPath);
			}
		}
		ArrayList<HashMap<String, String>> list=DataBaseDao.getInstance(this).query_All_DownLoad();
		//判断是否有数据
		if(list.size()==0){
			no_info_layout.setVisibility(View.VISIBLE);
		}else{
			no_info_layout.setVisibility(View.GONE);
			for (int i = 0; i < list.size(); i++) {
				// The size total and status list restart for each tree, so each row sums only its
				// own videos.
				long allsize=0l;
				ArrayList<String> centre_redList=new ArrayList<String>();
				HashMap<String,String> courseMap=new HashMap<String,String>();
				HashMap<String,String> hashMap=list.get(i);
				String treeid=hashMap.get("treeid");
				String treename=hashMap.get("treename");
				String treepicture=hashMap.get("treepicture");
				courseMap.put("treeid", treeid);
				courseMap.put("treename", treename);
				courseMap.put("treepicture", treepicture);
				ArrayList<HashMap<String,String>> videoIdList=DataBaseDao.getInstance(this).query_All_videoId(treeid);
				// The count is the number of video rows for the tree, whatever their download
				// status.
				courseMap.put("coursenumber", String.valueOf(videoIdList.size()));
				// Each downloadedSize must parse as a long, or Long.parseLong throws
				// NumberFormatException.
				for (int j = 0; j < videoIdList.size(); j++) {
					//下载文件的总大小
					allsize=allsize+Long.parseLong(videoIdList.get(j).get("downloadedSize"));
					//某一课程的下载状态
					String downloadStatus=videoIdList.get(j).get("downloadStatus");
					centre_redList.add(downloadStatus);
				}
				String allFileSize=FileUtil.FormetFileSize(allsize);
				courseMap.put("allFileSize", allFileSize);
				// A tree is marked with "1" when any of its videos has download status "1"; for
				// example, statuses 2, 1 and 2 give "1".
				if(centre_redList.contains("1")){
					courseMap.put("centre_red", "1");
				}else{
					courseMap.put("centre_red", "0");
				}
				arrayList.add(courseMap);
			}
		}
	}
	@Override
    public void onPause() {
        StatService.onPause(this);
        super.onPause();
    }
	
	@Override
    public void onResume() {
        StatService.onResume(this);
        super.onResume();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1){
			if(resultCode==1){
				// The list is cleared before rebuilding, because setDownloadTreeInfo only appends.
				arrayList.clear();
				setDownloadTreeInfo();
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	class MyAdapter extends BaseAdapter{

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
			// Recycled rows are reused, but their child views are looked up again on every call.
			if(convertView==null){
				convertView=LayoutInflater.from(Download_Centre_Activity.this).inflate(R.layout.download_centre_item, null);
			}
			RelativeLayout download_centre_zong_layout=(RelativeLayout) convertView.findViewById(R.id.download_centre_zong_layout);
			ImageView download_centre_course_img=(ImageView) convertView.findViewById(R.id.download_centre_course_img);
			ImageView download_centre_img=(ImageView) convertView.findViewById(R.id.download_centre_img);
			ImageView download_centre_red_img=(ImageView) convertView.findViewById(R.id.download_centre_red_img);
			TextView download_centre_course_name=(TextView) convertView.findViewById(R.id.download_centre_course_name);
			TextView download_centre_number_text=(TextView) convertView.findViewById(R.id.download_centre_number_text);
			TextView download_centre_mb_text=(TextView) convertView.findViewById(R.id.download_centre_mb_text);
			HashMap<String, String> map=arrayList.get(position);
			final String treeid = map.get("treeid");
			final String treename = map.get("treename");
			String treepicture = map.get("treepicture");
			String coursenumber=map.get("coursenumber");
			String allFileSize=map.get("allFileSize");
			String centre_red=map.get("centre_red");
			
			imageLoader.displayImage(treepicture, download_centre_course_img, options);
			//课程名字
			if(!TextUtils.isEmpty(treename)){
				// Names longer than 27 characters are cut to their first 26 plus "..."; a
				// 30-character name shows 26 characters, while one of exactly 27 is kept whole.
				if (treename.length()>27) {
					download_centre_course_name.setText(treename.substring(0,26)+"...");
				}else{
					download_centre_course_name.setText(treename);
				}
			}
			// centre_red is always "0" or "1" as set by setDownloadTreeInfo, so equals is never
			// called on null.
			if(centre_red.equals("1")){
				download_centre_red_img.setVisibility(View.VISIBLE);
				download_centre_img.setImageDrawable(getResources().getDrawable(R.drawable.disk_downloadingimg));
				download_centre_number_text.setTextColor(getResources().getColor(R.color.huang3_new));
			}else{
				download_centre_red_img.setVisibility(View.GONE);
				download_centre_img.setImageDrawable(getResources().getDrawable(R.drawable.disk_downloadimg));
				download_centre_number_text.setTextColor(getResources().getColor(R.color.hui14_new));
			}
			download_centre_number_text.setText(coursenumber);
			download_centre_mb_text.setText(allFileSize);
			// The listener is set on every bind, so a recycled row opens the tree it currently
			// shows.
			download_centre_zong_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(Download_Centre_Activity.this, Download_ExpandableList_Activity.class);
					intent.putExtra("treeid", treeid);
					intent.putExtra("treename", treename);
					// Request code 1 is the one onActivityResult checks before rebuilding the
					// list.
					startActivityForResult(intent,1);
				}
			});
			return convertView;
		}
	}
	
}
