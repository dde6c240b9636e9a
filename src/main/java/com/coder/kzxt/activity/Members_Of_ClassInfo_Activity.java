/*
 * Loads one member's public profile for the user id passed in the "userid" extra and fills a
 * scrolling page with it: avatar, name, sex icon, joined classes, latest topic and signature. The
 * load runs in a background task that fetches a reply, decrypts it, parses the JSON into a map and
 * lists, and then updates the views on the UI thread. While it runs, a loading layout replaces the
 * page; a failed load shows a retry layout that starts a fresh task. A successful load also stores
 * the member's data in a field that the topic click reads. The class list shows at most three
 * names until an arrow expands it to the full list.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 班级成员信息
 */
public class Members_Of_ClassInfo_Activity extends Activity {

	//头像
	private ImageLoader imageLoaderUserface;
	/**
	 * Avatar options use the same placeholder for loading, empty and failed images, and round the
	 * image with a radius of 100.
	 */
	private DisplayImageOptions optionsUserface;
	//话题图片
	private ImageLoader imageLoaderImgList;
	/**
	 * Topic image options match the avatar options except that no rounded displayer is set, so
	 * pictures keep square corners.
	 */
	private DisplayImageOptions optionsImgList;
	
	private ImageView leftImage;
	private TextView title;
	//整个页面
	private ScrollView membersInfo_scroll;
	private LinearLayout membersInfo_linear;
	//加载动画父布局
	private LinearLayout jiazai_layout;
	//加载异常布局
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	//用户头像
	private ImageView membersInfo_user_img;
	//用户名字
	private TextView membersInfo_user_name;
	//用户性别
	private ImageView membersInfo_sex_img;
	//加入的班级内容
	private MyListView membersInfo_name_content;
	//单个没有加入的班级
	private TextView membersInfo_name_content_single;
	//加入班级界面的分割线
	private View membersInfo_name_content_fenge;
	//箭头
	private ImageView download_data;
	//最新的发表的话题
	private RelativeLayout membersInfo_ask_layout;
	//如果没有图片或者只显示一个标题的时候
	private TextView membersInfo_ask_content;
	//有图片的时候
	private RelativeLayout membersInfo_ask_pic_ly;
	private ImageView membersInfo_ask_img1;//图1
	private ImageView membersInfo_ask_img2;//图2
	private ImageView membersInfo_ask_img3;//图3
	private TextView membersInfo_ask_imgsize_tx;//当图片是多于三张的时候显示图片的数量
	//个人简介
	private TextView membersInfo_signature_content;
	
	//程序工具
	private PublicUtils pu;
	/**
	 * Starts as an empty map and is replaced by the task's map only when a load succeeds. Until
	 * then, the topic click passes a null nickname.
	 */
	private Map<String,String> mapDataInfo;//用来存储成员信息的
	/**
	 * Sent to the server as the profile to load, and passed on to the topic screen under the
	 * "userId" extra.
	 */
	private String userId;//成员id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The call order matters: init must set pu and userId, and initView must find the views,
		// before initListener starts the first load.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_members_of_classinfo);
		UILApplication.getInstance().addActivity(Members_Of_ClassInfo_Activity.this);
		init();
		initView();
		initListener();
	}
	
	/**
	 * Both loader fields are set from ImageLoader.getInstance(), so they hold the same singleton;
	 * the two option sets are the only difference between avatar and topic image loading.
	 */
	private void init() {
		pu = new PublicUtils(this);
		userId =this.getIntent().getStringExtra("userid");
		mapDataInfo = new HashMap<String, String>();
		optionsUserface = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_me_myimg) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_me_myimg)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_me_myimg) // 设置图片加载或解码过程中发生错误显示的图片
		.displayer(new RoundedBitmapDisplayer(100)) // 设置成圆角图片,不设置就为直角
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.build();
		imageLoaderUserface = ImageLoader.getInstance();
		
		optionsImgList = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.imageloader_imglist_default) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.imageloader_imglist_default)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.imageloader_imglist_default) // 设置图片加载或解码过程中发生错误显示的图片
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.build();
		imageLoaderImgList = ImageLoader.getInstance();
		
	}
	
	/**
	 * Binds every view field. All later code assumes these lookups have already run.
	 */
	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		
		membersInfo_scroll = (ScrollView) findViewById(R.id.membersInfo_scroll);
		membersInfo_linear = (LinearLayout) findViewById(R.id.membersInfo_linear);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		
		membersInfo_user_img = (ImageView) findViewById(R.id.membersInfo_user_img);
		membersInfo_user_name = (TextView) findViewById(R.id.membersInfo_user_name);
		membersInfo_sex_img = (ImageView) findViewById(R.id.membersInfo_sex_img);
		membersInfo_name_content = (MyListView) findViewById(R.id.membersInfo_name_content);
		membersInfo_name_content_single = (TextView) findViewById(R.id.membersInfo_name_content_single);
		membersInfo_name_content_fenge = (View) findViewById(R.id.membersInfo_name_content_fenge);
		download_data = (ImageView) findViewById(R.id.download_data);
		
		membersInfo_ask_layout = (RelativeLayout) findViewById(R.id.membersInfo_ask_layout);
		membersInfo_ask_content = (TextView) findViewById(R.id.membersInfo_ask_content);
		membersInfo_ask_pic_ly = (RelativeLayout) findViewById(R.id.membersInfo_ask_pic_ly);
		membersInfo_ask_img1 = (ImageView) findViewById(R.id.membersInfo_ask_img1);
		membersInfo_ask_img2 = (ImageView) findViewById(R.id.membersInfo_ask_img2);
		membersInfo_ask_img3 = (ImageView) findViewById(R.id.membersInfo_ask_img3);
		membersInfo_ask_imgsize_tx = (TextView) findViewById(R.id.membersInfo_ask_imgsize_tx);
		
		membersInfo_signature_content = (TextView) findViewById(R.id.membersInfo_signature_content);
	}

	private void initListener() {
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Members_Of_ClassInfo_Activity.this.finish();
			}
		});
		
		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the failure layout before the new task starts. The task's first progress
				// update then shows the loading layout.
				load_fail_layout.setVisibility(View.GONE);
				// An AsyncTask instance can run only once, so each retry builds a new task. On the
				// API-level-11 path it runs on Constants.exec instead of the default execute.
				if (Constants.API_LEVEL_11) {
					new MembersOfClassInfoTask().executeOnExecutor(Constants.exec, new String[] {});
				} else {
					new MembersOfClassInfoTask().execute(new String[] {});
				}
			}
		});
		
		membersInfo_ask_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty login value sends the user to the login screen. Otherwise the topic
				// screen opens with this member's id, the loaded nickname and the source tag
				// "MemberClassInfo".
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(Members_Of_ClassInfo_Activity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(Members_Of_ClassInfo_Activity.this, My_SendGambit_Activity.class);
					intent.putExtra("userId", userId);
					intent.putExtra("userName", mapDataInfo.get("nickname"));
					intent.putExtra("from", "MemberClassInfo");
					startActivity(intent);
				}
			}
		});
		
		// The first load starts as soon as the listeners are attached.
		if (Constants.API_LEVEL_11) {
			new MembersOfClassInfoTask().executeOnExecutor(Constants.exec, new String[] {});
		} else {
			new MembersOfClassInfoTask().execute(new String[] {});
		}
		
	}

	/**
	 * The fields below are filled on the background thread and read in onPostExecute. Each retry
	 * uses a new instance, so the lists always start empty.
	 */
	private class MembersOfClassInfoTask extends AsyncTask<String, Integer, Boolean> {
		Map<String,String> mapData = new HashMap<String, String>();
		ArrayList<String> joinClassName = new ArrayList<String>();
		ArrayList<String> imgList = new ArrayList<String>();
		/**
		 * Set only when a "thread" key exists but its value is empty; it selects the no-topic
		 * placeholder text.
		 */
		private Boolean infoBoolean = false;
		/**
		 * Set when "classes" is an empty string or an empty array; it selects the
		 * not-joined-any-class text.
		 */
		private Boolean jionClassBoolean = false;
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Switches the screen to the loading layout before any network work begins.
			publishProgress(1);
			try {
				CCM_File_down_up cdu = new CCM_File_down_up();
				// Success needs the server's "1000" code and a "data" section; any other reply
				// leaves flag false, so the failure layout is shown.
				String jsonStrDes = cdu.read_Json_NoThread("http://api.example/Mobile/Index/getUserProfileAction?deviceId="+URLEncoder.encode(String.valueOf(pu.getImeiNum()), "UTF-8")+"&userId="+URLEncoder.encode(String.valueOf(userId), "UTF-8"));
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The reply body is decrypted before it is parsed as JSON; a decode or parse
					// failure lands in the catch below.
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					JSONObject  jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONObject jsondata = new JSONObject(jsonDec);
							//拿到用户的信息
							String userNickname = jsondata.getString("nickname");
							String userSex = jsondata.getString("sex");
							String userSignature = jsondata.getString("signature");
							String userLargeUserface = jsondata.getString("largeUserface");
							
							mapData.put("nickname", userNickname);//用户名字
							mapData.put("sex", userSex);//性别
							mapData.put("signature", userSignature);//签名
							mapData.put("largeUserface", userLargeUserface);//用户头像地址
							
							//拿到成员所在的班级
							if (jsondata.has("classes")) {
								String jsonClass = jsondata.getString("classes");
								if (TextUtils.isEmpty(jsonClass)) {
									// An empty "classes" value means the member has joined no class.
									jionClassBoolean = true;
								} else {
									JSONArray array = new JSONArray(jsonClass);
									if (array.length() != 0) {
										// Class names are appended in server order, for example
										// [{"className":"A"},{"className":"B"}] gives [A, B].
										for (int i = 0; i < array.length(); i++) {
											JSONObject jsonObject = array.getJSONObject(i);
											String userClassName = jsonObject.getString("className");
											joinClassName.add(userClassName);
										}
									} else {
										//用户未加入班级
										jionClassBoolean = true;
									}
								}
								
							}
							
							//拿到最新的话题或问题
							if (jsondata.has("thread")) {
								String jsonThread = jsondata.getString("thread");
								if (!TextUtils.isEmpty(jsonThread)) {
									JSONObject jsonObject = new JSONObject(jsonThread);
									String titleThread = jsonObject.getString("title");
									String img = jsonObject.getString("img");
									// Each array entry is an HTML snippet. Jsoup's Elements.attr
									// returns the src of the first img element that has one, or an
									// empty string if none does, so every entry adds exactly one
									// list item.
									if (!TextUtils.isEmpty(img)) {
										JSONArray imgArray = new JSONArray(img);
										for (int j = 0; j < imgArray.length(); j++) {
											Document document = Jsoup.parse((String) imgArray.get(j));
											Elements imgElements = document.getElementsByTag("img");
											String urlString = imgElements.attr("src"); // <img>src属性
											imgList.add(urlString);
										}
									}
									// The title is stored even when images exist, but it is
									// displayed only when the image list is empty.
									mapData.put("titleThread", titleThread);
								} else {
									infoBoolean = true;
								}
								
							}
							// Reached only after every parse step succeeds. Any exception
							// (network, decrypt or JSON) skips it and the catch returns false.
							flag = true;
						}
					}
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}
		
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Value 1 is the only progress value the task publishes.
			if (values[0]==1) {
				membersInfo_scroll.setVisibility(View.GONE);
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Returns early when the activity is finishing, so no views are touched after the user
			// has left the page.
			if (Members_Of_ClassInfo_Activity.this.isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			membersInfo_scroll.setVisibility(View.VISIBLE);
			if (result) {
				// Publishes the loaded data to the activity so the topic click can read the
				// nickname.
				mapDataInfo = mapData;
				title.setText(mapData.get("nickname"));
				//用户头像
				imageLoaderUserface.displayImage(mapData.get("largeUserface"), membersInfo_user_img,optionsUserface);
				//用户名
				membersInfo_user_name.setText(mapData.get("nickname"));
				//判断性别
				if (!TextUtils.isEmpty(mapData.get("sex"))) {
					// Only the exact value "male" selects the male icon; any other value,
					// including empty, selects the female icon.
					if (mapData.get("sex").equals("male")) {
						membersInfo_sex_img.setBackgroundResource(R.drawable.user_male);
					} else {
						membersInfo_sex_img.setBackgroundResource(R.drawable.user_female);
					}
				} else {
					membersInfo_sex_img.setBackgroundResource(R.drawable.user_female);
				}
				//判断是否加入班级
				judgeJionClassState(jionClassBoolean,joinClassName);
				//话题
				if (infoBoolean) {
					membersInfo_ask_content.setVisibility(View.VISIBLE);
					membersInfo_ask_pic_ly.setVisibility(View.GONE);
					membersInfo_ask_content.setTextColor(getResources().getColor(R.color.hei_a1));
					membersInfo_ask_content.setText("这个家伙什么话题都没有发布!");
				} else {
					if (!(imgList.size()==0)) {
						membersInfo_ask_content.setVisibility(View.GONE);
						membersInfo_ask_pic_ly.setVisibility(View.VISIBLE);
						imgDealWith(imgList);
					} else {
						membersInfo_ask_content.setText(mapData.get("titleThread"));
					}
				}
				//个性签名
				if (!TextUtils.isEmpty(mapData.get("signature"))) {
					membersInfo_signature_content.setText(mapData.get("signature"));
				} else {
					membersInfo_signature_content.setTextColor(getResources().getColor(R.color.hei_a1));
					membersInfo_signature_content.setText("这家伙很懒什么都没有写！");
				}
				
			} else {
				membersInfo_scroll.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	
	/**
	 * With the not-joined flag set, the list, divider and arrow are hidden and a single message is
	 * shown. Otherwise, more than three names shows the first three plus the divider and arrow,
	 * and three or fewer shows all of them with no arrow.
	 */
	public void judgeJionClassState(Boolean jionClassBoolean,final ArrayList<String> data) {
		ArrayList<String> threeData = new ArrayList<String>();
		if (jionClassBoolean) {
			membersInfo_name_content.setVisibility(View.GONE);
			membersInfo_name_content_single.setVisibility(View.VISIBLE);
			membersInfo_name_content_fenge.setVisibility(View.GONE);
			download_data.setVisibility(View.GONE);
			membersInfo_name_content_single.setTextColor(getResources().getColor(R.color.hei_a1));
			membersInfo_name_content_single.setText("这个家伙还没有加入班级！");
		} else {
			membersInfo_name_content.setVisibility(View.VISIBLE);
			membersInfo_name_content_single.setVisibility(View.GONE);
			if (data.size()>3) {
				membersInfo_name_content_fenge.setVisibility(View.VISIBLE);
				download_data.setVisibility(View.VISIBLE);
				// Copies indexes 0 to 2 and breaks at i == 2; for example, five classes give [c0,
				// c1, c2].
				for (int i = 0; i < data.size(); i++) {
					threeData.add(data.get(i));
					if (i==2) {
						break;
					}
				}
			} else {
				membersInfo_name_content_fenge.setVisibility(View.GONE);
				download_data.setVisibility(View.GONE);
				// With three or fewer names the short list is the full list itself, not a copy.
				threeData = data;
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_single_textview, threeData);
			membersInfo_name_content.setAdapter(adapter);
			// The tag keeps the short list so the arrow listener can restore it when collapsing.
			membersInfo_name_content.setTag(threeData);
		}
		// Each call attaches a new listener whose toggle starts at true. The first click shows the
		// full list and disables the list view; the next click restores the tagged short list and
		// enables it again. The listener is attached even when the arrow is hidden.
		download_data.setOnClickListener(new OnClickListener() {
			boolean flag = true;
			@Override
			public void onClick(View v) {
				ArrayList<String> tempData = (ArrayList<String>) membersInfo_name_content.getTag();
				if (flag) {
					flag = false;
					membersInfo_name_content.setEnabled(false);
					ArrayAdapter<String> adapterData = new ArrayAdapter<String>(Members_Of_ClassInfo_Activity.this, R.layout.item_single_textview, data);
					membersInfo_name_content.setAdapter(adapterData);
				} else {
					flag = true;
					membersInfo_name_content.setEnabled(true);
					ArrayAdapter<String> adapterData = new ArrayAdapter<String>(Members_Of_ClassInfo_Activity.this, R.layout.item_single_textview, tempData);
					membersInfo_name_content.setAdapter(adapterData);
				}
				
			}
		});
	}
	
	/**
	 * The caller invokes this only with a non-empty list, so index 0 always exists. A single image
	 * leaves the second and third views at their layout visibility. Four or more images still show
	 * three, plus a count; for example, five gives "共5张".
	 */
	public void imgDealWith(ArrayList<String> imgList) {
		imageLoaderImgList.displayImage(imgList.get(0), membersInfo_ask_img1, optionsImgList);
		if (imgList.size() == 2) {
			membersInfo_ask_img2.setVisibility(View.VISIBLE);
			imageLoaderImgList.displayImage(imgList.get(1), membersInfo_ask_img2, optionsImgList);
		} else if (imgList.size() >= 3) {
			if (imgList.size() > 3) {
				membersInfo_ask_imgsize_tx.setVisibility(View.VISIBLE);
				membersInfo_ask_imgsize_tx.setText("共"+imgList.size()+"张");
			}
			membersInfo_ask_img2.setVisibility(View.VISIBLE);
			membersInfo_ask_img3.setVisibility(View.VISIBLE);
			imageLoaderImgList.displayImage(imgList.get(1), membersInfo_ask_img2, optionsImgList);
			imageLoaderImgList.displayImage(imgList.get(2), membersInfo_ask_img3, optionsImgList);
		}
	}
	
	/**
	 * Reports the page resume to StatService before the superclass call, mirroring onPause.
	 */
	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, and the event still goes to the superclass handler
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
