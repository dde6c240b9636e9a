/*
 * Drives the personal-centre tab: it shows either a login prompt or the signed-in user's avatar,
 * name and balance, and opens a screen for each menu row. onCreateView inflates the layout once
 * and keeps it, then setUserInfo decides which rows and header parts are visible from the login
 * flag and user type held by PublicUtils. A broadcast receiver registered in initView updates the
 * balance label, and onDestroy unregisters it. Choosing a custom header background runs a gallery
 * pick (request 1), then a system crop into a fixed file (request 3), and onActivityResult shows
 * that file; request 3 also brings back results from login and other screens, which refresh the
 * header.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * @Description: 我的
 */
public class PersonCentreFragment extends BaseFragment implements
		MainBottomTabPagerActivity.OnMainUpdateListener,MainBottomTabPagerActivity.OnMainUpdatePersonListener {

	private ScrollView me_scroll_img;
	private RelativeLayout user_img_loginregistion;
	private TextView me_my_loginId;//登录/注册
	private ImageView user_img_picture_nologin;
	private RelativeLayout user_img_layout;
	private ImageView user_img_bg;
	private ImageView user_img_picture_bg;
	private ImageView slide_menu_top_head_img;
	private TextView user_img_name;//用户名
	private RelativeLayout user_balance;//余额
	private TextView user_balance_text;//余额文本
	private RelativeLayout sliding_my_teaching_layout;// 我的教学
	private View sliding_my_teaching_layout_view;//我的教学分割线
	private RelativeLayout sliding_my_course_layout;// 我的课程
	private RelativeLayout sliding_my_questions_layout;// 我的问答
	private RelativeLayout sliding_my_class_layout;// 我的班级
	private RelativeLayout sliding_my_posters_layout;// 我的帖子
	private RelativeLayout sliding_my_gambit_layout;// 我的话题
	private RelativeLayout sliding_my_order_layout;// 我的订单
	private RelativeLayout sliding_my_exam_layout;// 我的考试
	private RelativeLayout sliding_my_practice_layout;// 作业练习
	private RelativeLayout sliding_my_collection_layout;// 我的收藏
	private View my_notification_aboveview;//推送通知分割线
	private RelativeLayout sliding_my_notification_layout;//已经发布的推送通知
	private RelativeLayout sliding_my_feedback_layout;// 意见反馈
	private RelativeLayout sliding_my_about_layout;// 关于我们
	private RelativeLayout sliding_my_down_layout;// 离线下载
	private RelativeLayout sliding_my_set_layout;// 设置
	private RelativeLayout sliding_twocode_layout;//二维码
	private ImageView sliding_twocode_img;//二维码图片
	private TextView sliding_twocode_downloadTextView;//二维码图文
	/**
	 * Registered once in initView and unregistered in onDestroy; the null check there covers a
	 * fragment whose view was never built.
	 */
	private MyBalance_BroadcastReciver myBalance_BroadcastReciver;
	/**
	 * Root view cached across onCreateView calls, so inflation, view lookups and receiver
	 * registration happen only on the first call.
	 */
	private View v;
	private PublicUtils pu;
	/**
	 * showDialog matches the clicked index against these positions: 0 starts the gallery pick and
	 * 1 dismisses, so reordering the array changes behaviour.
	 */
	private String[] items = { "选择图片", "取消" };
	private static final String FILE_SAVEPATH = Constants.BG_PIC_URL;//背景保存路径
	private static final String CODE_SAVEPATH = Constants.CODE_PIC_URL;//二维码保存路径
	
	/**
	 * Target file of the crop step; onActivityResult decodes it for request 3 and skips display if
	 * it does not exist.
	 */
	private File imgBgFile;
	private File imgCodeFile;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Preferences named "balanceStart"; setUserInfo and onActivityResult read only the "isFirst"
	 * key, with true as the default when it was never written.
	 */
	private SharedPreferences sp;
	/**
	 * Stays false until lazyLoad runs; until then setUserInfo leaves the balance entry's
	 * visibility unchanged for signed-in users.
	 */
	private boolean isVisible = false;
	/**主界面传入的handler*/
	private Handler handler;
	
	//加载图片
	private BitmapUtils bitmapUtils;
	
	@SuppressLint("WorldWriteableFiles")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全局对象，用于activity管理
		UILApplication.getInstance().addActivity(getActivity());
		pu = new PublicUtils(getActivity());

		// Avatar options: the default image covers loading, empty and failed URLs, the rounded
		// displayer clips corners with radius 200, and RGB_565 uses two bytes per pixel instead of
		// four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_me_myimg)
				.showImageForEmptyUri(R.drawable.default_me_myimg)
				.showImageOnFail(R.drawable.default_me_myimg)
				.displayer(new RoundedBitmapDisplayer(200))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();

		imageLoader = ImageLoader.getInstance();
		
		
		/** 加载SharedPreferences */
		sp = this.getActivity().getSharedPreferences("balanceStart",
				Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate and look up views only on the first call; later calls reuse v with its current
		// state.
		if (v == null) {
			v = inflater.inflate(R.layout.person_centre_fragment, container, false);
			initView();
		}
		// These run on every call, so the header reflects the current login state, and each
		// listener replaces the one set on the previous call.
		setUserInfo(true);
		initListener();
		// A reused v can still be attached to the previous container; the framework throws
		// IllegalStateException when adding a view that already has a parent, so it is detached
		// first.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	private void initView() {
		//动态注册余额广播
		IntentFilter intentFilter = new IntentFilter();
		// Must match the action string sent by the balance broadcaster; onReceive compares against
		// the same literal.
		intentFilter.addAction("android.intent.action.CNCNC_MY_BALANCE");
		myBalance_BroadcastReciver = new MyBalance_BroadcastReciver();
		getActivity().registerReceiver(myBalance_BroadcastReciver, intentFilter);
		((TextView) v.findViewById(R.id.title)).setText("我");
		
		me_scroll_img = (ScrollView) v.findViewById(R.id.me_scroll_img);
		user_img_loginregistion = (RelativeLayout) v.findViewById(R.id.user_img_loginregistion);
		me_my_loginId = (TextView) v.findViewById(R.id.me_my_loginId);
		user_img_picture_nologin = (ImageView) v.findViewById(R.id.user_img_picture_nologin);
		user_img_layout = (RelativeLayout) v.findViewById(R.id.user_img_layout);
		
		user_img_bg = (ImageView) v.findViewById(R.id.user_img_bg);
		
		user_img_picture_bg = (ImageView) v.findViewById(R.id.user_img_picture_bg);
		// Alpha 200 of 255 leaves the avatar ring about 78% opaque.
		user_img_picture_bg.getBackground().setAlpha(200);
		
		slide_menu_top_head_img = (ImageView) v.findViewById(R.id.user_img_picture);
		user_img_name = (TextView) v.findViewById(R.id.user_img_name);
		user_balance = (RelativeLayout) v.findViewById(R.id.user_balance);
		user_balance_text = (TextView) v.findViewById(R.id.user_balance_text);
		
		// Assumes the label's background is a shape drawable; any other drawable type throws
		// ClassCastException here. The stroke is 1 pixel wide.
		GradientDrawable myGrad=(GradientDrawable)user_balance_text.getBackground();
		myGrad.setStroke(1,getResources().getColor(R.color.white)); 
		myGrad.setColor(getResources().getColor(R.color.black_transparent2));
		
		sliding_my_teaching_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_teaching_layout);
		sliding_my_teaching_layout_view = (View) v.findViewById(R.id.sliding_my_teaching_layout_view);
		sliding_my_course_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_course_layout);
		sliding_my_questions_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_questions_layout);
		sliding_my_class_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_class_layout);
		sliding_my_posters_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_posters_layout);
		sliding_my_gambit_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_gambit_layout);
		sliding_my_order_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_order_layout);
		sliding_my_exam_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_exam_layout);
		sliding_my_practice_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_practice_layout);
		sliding_my_collection_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_collection_layout);
		my_notification_aboveview = (View) v.findViewById(R.id.my_notification_aboveview);
		sliding_my_notification_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_notification_layout);
		sliding_my_feedback_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_feedback_layout);
		sliding_my_about_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_about_layout);
		sliding_my_down_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_down_layout);
		sliding_my_set_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_set_layout);
		
		sliding_twocode_layout = (RelativeLayout) v.findViewById(R.id.sliding_twocode_layout);
		sliding_twocode_img = (ImageView) v.findViewById(R.id.sliding_twocode_img);
		sliding_twocode_downloadTextView = (TextView) v.findViewById(R.id.sliding_twocode_downloadTextView);
		sliding_twocode_downloadTextView.setText("当前版本号："+PublicUtils.getVersion(getActivity()));
		
		// 如果选过主题背景，并且设置过自定义主题背景
		imgBgFile = new File(FILE_SAVEPATH, "yunketang_bg.jpg");
		// The saved background is shown only when the user flag is set and the file is still
		// present; otherwise the layout's default image stays.
		if (pu.getIsUserBg()&&imgBgFile.exists()) {
			Bitmap bitmap=BitmapFactory.decodeFile(Uri.fromFile(imgBgFile).getPath());
			user_img_bg.setImageBitmap(bitmap);
		}
	}
	
	private void initListener() {
		//手动登录
		me_my_loginId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("from", "mainActivity");
				// Request code 3 is shared by login, user info, balance, settings and several menu
				// screens; onActivityResult reacts to it with a background reload and, for result
				// codes 1 or 2, a header refresh.
				startActivityForResult(intent, 3);
			}
		});
		//游客登录
		user_img_picture_nologin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("from", "mainActivity");
				startActivityForResult(intent, 3);
			}
		});
		//头像
		//跳转信息
		slide_menu_top_head_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty login value means not signed in; every guarded row uses the same test
				// to choose between LoginActivity and the real screen.
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("from", "mainActivity");
					startActivityForResult(intent, 3);
				}else {
					Intent intent = new Intent(getActivity(),User_Info_Activity.class);
					startActivityForResult(intent, 3);
				}
			}
		});
		
		//充值
		user_balance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),My_Balance_Activity.class);
				intent.putExtra("from", "PersonCentre");
				startActivityForResult(intent, 3);
			}
		});
		
		//设置背景
		user_img_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		// 我的教学
		sliding_my_teaching_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								My_Teaching_Activity.class);
						startActivity(intent);
					}
				});
		
		// 我的课程
		sliding_my_course_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Baidu statistics event under the "MeCenterAction" id with a count of 1, sent
				// before the login check, so it is counted even when the user is sent to log in.
				StatService.onEvent(getActivity().getApplicationContext(),
						"MeCenterAction", "我的课程", 1);
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					// The "from" extra tells LoginActivity which destination the user was heading
					// to.
					intent.putExtra("from", "my_course_activity");
					startActivityForResult(intent, 3);
				} else {
					Intent intent = new Intent(getActivity(),
							My_Course_Activity.class);
					startActivityForResult(intent, 3);
				}
			}
		});

		// 我的问答
		sliding_my_questions_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatService.onEvent(getActivity().getApplicationContext(),
								"MeCenterAction", "我的问答", 1);
						if (TextUtils.isEmpty(pu.getIsLogin())) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("from", "my_question_activity");
							startActivityForResult(intent, 3);
						} else {
							Intent intent = new Intent(getActivity(),
									My_Question_Activity.class);
							startActivityForResult(intent, 3);
						}
					}
				});

		// 我的班级
		sliding_my_class_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatService.onEvent(getActivity().getApplicationContext(),
								"MeCenterAction", "我的班级", 1);
						if (TextUtils.isEmpty(pu.getIsLogin())) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("from", "myclassAcitvity");
							startActivityForResult(intent, 3);
						} else {
							Intent intent = new Intent(getActivity(),
									My_Class_Activity.class);
							startActivityForResult(intent, 3);
						}
					}
				});

		// 我的帖子
		sliding_my_posters_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(pu.getIsLogin())) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("from", "mypostersactivity");
							startActivityForResult(intent, 3);
						} else {
							Intent intent = new Intent(getActivity(),
									My_Posters_Activity.class);
							startActivityForResult(intent, 3);
						}
					}
				});

		// 我的话题
		sliding_my_gambit_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(pu.getIsLogin())) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("from", "mysendgambitactivity");
							startActivityForResult(intent, 3);
						} else {
							// Started with startActivity, so unlike the login branch no result
							// comes back to onActivityResult.
							Intent intent = new Intent(getActivity(), My_SendGambit_Activity.class);
							intent.putExtra("userId", "");
							intent.putExtra("userName", "");
							intent.putExtra("from", "MainFragment");
							startActivity(intent);
						}
					}
				});

		// 我的订单
		sliding_my_order_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(pu.getIsLogin())) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("from", "myorderactivity");
							startActivityForResult(intent, 3);
						} else {
							Intent intent = new Intent(getActivity(),
									My_Order_Activity.class);
							startActivity(intent);
						}
					}
				});

		// 我的考试
		sliding_my_exam_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(pu.getIsLogin())) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("from", "myExamActivity");
							startActivityForResult(intent, 3);
						} else {
							Intent intent = new Intent(getActivity(),
									My_Exam_Activity.class);
							startActivity(intent);
						}
					}
				});

		// 作业练习
		sliding_my_practice_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(pu.getIsLogin())) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("from", "myHomeWorkActivity");
							startActivityForResult(intent, 3);
						} else {
							Intent intent = new Intent(getActivity(),
									My_HomeWork_Activity.class);
							startActivity(intent);
						}
					}
				});

		// 我的收藏
		sliding_my_collection_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(pu.getIsLogin())) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("from", "mysendcollectionactivity");
							startActivityForResult(intent, 3);
						} else {
							Intent intent = new Intent(getActivity(),
									My_Collection_Activity.class);
							startActivity(intent);
						}
					}
				});

		// 我的通知
		sliding_my_notification_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(pu.getIsLogin())) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("from", "alreadysendnotificationactivity");
							startActivityForResult(intent, 3);
						} else {
							Intent intent = new Intent(getActivity(),
									AlreadySendNotificationActivity.class);
							startActivity(intent);
						}
					}
				});

		// 意见反馈
		sliding_my_feedback_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								SuggestActivity.class);
						startActivity(intent);
					}
				});

		// 关于我们
		sliding_my_about_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),AboutusActivity.class);
				startActivity(intent);
			}
		});

		// 离线下载
		sliding_my_down_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getActivity().getApplicationContext(),
						"MeCenterAction", "下载中心", 1);
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("from", "downloadManagerActvity");
					startActivityForResult(intent, 3);
				} else {
					Intent intent = new Intent(getActivity(),
							Download_Centre_Activity.class);
					startActivity(intent);
				}
			}
		});

		// 设置
		sliding_my_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getActivity().getApplicationContext(),
						"MeCenterAction", "设置", 1);
				Intent intent = new Intent(getActivity(),
						SettingActivity.class);
				startActivityForResult(intent, 3);
			}
		});
	}

	/**
	 * Keeps the balance label in step with broadcasts while the fragment lives.
	 */
	private class MyBalance_BroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("android.intent.action.CNCNC_MY_BALANCE")){
				String balanceString = (String) intent.getExtras().get("myBalance");
				// An empty value shows 0.00 without touching the stored balance; a non-empty one
				// is shown as is and saved, so setUserInfo shows it later.
				if (TextUtils.isEmpty(balanceString)) {
					user_balance_text.setText("余额 ¥ 0.00");
				}else {
					user_balance_text.setText("余额 ¥ "+balanceString);
					pu.setBalance(balanceString);
				}
			}
		}
	}
	
	@Override
	protected void lazyLoad() {
		isVisible = true;
	}
	
	
	/**
	 * Loads a QR image through xUtils BitmapUtils into sliding_twocode_img; on success the QR row
	 * is shown and a PNG copy is written under CODE_SAVEPATH, on failure the row is hidden.
	 */
	private void downImage(){
		bitmapUtils = new BitmapUtils(getActivity());
		bitmapUtils.configMemoryCacheEnabled(true);//设置是否可以缓存到内存
		bitmapUtils.configDefaultCacheExpiry(1015808L);//设置默认的缓存时间
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);//设置加载图片格式
		bitmapUtils .display(sliding_twocode_img, "http://cncnc.example/Home/Mobile/downloadQrcodeAction/code/edusoho",new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String uri,Bitmap bitmap, BitmapDisplayConfig config,BitmapLoadFrom from) {
						sliding_twocode_layout.setVisibility(View.VISIBLE);
						// Any error while writing the copy is only printed; the image stays
						// displayed.
						try {
							sliding_twocode_img.setImageBitmap(bitmap);
							if (!imgCodeFile.exists()) {
								imgCodeFile.mkdirs();
							}
							BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(CODE_SAVEPATH,"yunketang_code.jpg")));
							bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
							out.flush();
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						sliding_twocode_layout.setVisibility(View.GONE);
					}
				});
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be MainBottomTabPagerActivity or the cast throws ClassCastException; its
		// handler receives message 4 from setUserInfo and message 0 after a return with result
		// code 2.
		super.onAttach(activity);
		MainBottomTabPagerActivity mActivity=(MainBottomTabPagerActivity) activity;
		handler = mActivity.getHandler();
	}
	
	/**
	 * Applies login state to the header and menu. Teacher-only rows and their dividers appear only
	 * when signed in and getUserType() returns 2; any other type or a signed-out user hides them.
	 */
	private void setUserInfo(boolean flagNoti) {
		//用户类型
		if(!TextUtils.isEmpty(pu.getIsLogin())&&!TextUtils.isEmpty(pu.getUserType()+"")&&pu.getUserType()==2){//用户类型：2（老师）
			sliding_my_teaching_layout.setVisibility(View.VISIBLE);//我的教学
			sliding_my_teaching_layout_view.setVisibility(View.VISIBLE);//我的教学分割线
			sliding_my_notification_layout.setVisibility(View.VISIBLE);//已经发布的推送通知
			my_notification_aboveview.setVisibility(View.VISIBLE);//推送通知上面的分割线
		}else{//未登录或其他用户类型
			sliding_my_teaching_layout.setVisibility(View.GONE);
			sliding_my_teaching_layout_view.setVisibility(View.GONE);//我的教学分割线
			sliding_my_notification_layout.setVisibility(View.GONE);//已经发布的推送通知
			my_notification_aboveview.setVisibility(View.GONE);//推送通知上面的分割线
		}
		
		//登录状态
		if (TextUtils.isEmpty(pu.getIsLogin())) {//没有登录
			// Both branches load the avatar URL; for a signed-out user an empty or failing URL
			// falls back to the default image from options.
			imageLoader.displayImage(pu.getUface(), slide_menu_top_head_img,
					options);
			user_img_loginregistion.setVisibility(View.VISIBLE);
			user_img_layout.setVisibility(View.GONE);
			// INVISIBLE keeps the balance entry's space so the header layout does not shift.
			user_balance.setVisibility(View.INVISIBLE);
		} else {
			imageLoader.displayImage(pu.getUface(), slide_menu_top_head_img,
					options);
			user_img_loginregistion.setVisibility(View.GONE);
			user_img_layout.setVisibility(View.VISIBLE);
			
			// For a signed-in user once the tab is visible: while "isFirst" is true (the default),
			// message 4 goes to the main handler and the balance stays hidden; otherwise it is
			// shown. onMainUpPerson can override this later.
			if (isVisible) {
				if (sp.getBoolean("isFirst", true)) {
					handler.sendEmptyMessage(4);
					user_balance.setVisibility(View.INVISIBLE);
				} else {
					user_balance.setVisibility(View.VISIBLE);
				}
			}
			
			user_img_name.setText(pu.getUname());
			// Empty, the literal "null" and "0" all show 0.00; any other stored string is shown
			// unformatted, e.g. "12.5" gives "余额 ¥ 12.5".
			if (TextUtils.isEmpty(pu.getBalance())||pu.getBalance().equals("null")||pu.getBalance().equals("0")) {
				user_balance_text.setText("余额"+ " ¥ 0.00");
			}else {
				user_balance_text.setText("余额"+ " ¥ "+pu.getBalance());
			}
		}
	}

	/**
	 * 显示选择背景对话框
	 */
	private void showDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle("设置个人主题背景")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Storage is checked before looking at the chosen item, so with storage
						// unmounted even Cancel shows the toast and returns without dismissing.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							File savedir = new File(FILE_SAVEPATH);
							if (!savedir.exists()) {
								savedir.mkdirs();
							}
						} else {
							PublicUtils
									.showToast(
											getActivity().getApplicationContext(),
											"无法保存上传的头像，请检查SD卡是否存在", 0);
							return;
						}
						// Index 0 continues to the gallery; the crop starts only after its result
						// arrives in onActivityResult.
						if (item == 0) {
							startActionPickCrop();
						}
						if (item == 1) {
							dialog.dismiss();
						}
					}
				}).create().show();
	}

	/**
	 * 选择系统图库图片
	 */
	private void startActionPickCrop() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The picked image's URI comes back under request 1.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(getActivity(), "没有检测到SdCard卡", 1).show();
		}
	}
	
	/**
	 * Sends the picked image to the system crop action, writing the result straight to imgBgFile
	 * instead of returning it in the intent; the result arrives under request 3, the same code the
	 * login screens use.
	 */
	public void startPhotoCrop(Uri uri) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(FILE_SAVEPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// Fixed file name, so each new crop overwrites the previous background; initView reads
			// the same name on startup.
			imgBgFile = new File(dir, "yunketang_bg.jpg");
			intent.putExtra("crop", "true");
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(imgBgFile));
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
			startActivityForResult(intent, 3);
		} else {
			Toast.makeText(getActivity(), "没有检测到SdCard卡", 1).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For a signed-in user while "isFirst" is still true, the page scrolls back to the top;
		// the signed-out branch does nothing.
		if (TextUtils.isEmpty(pu.getIsLogin())) {
			
		}else {
			if (sp.getBoolean("isFirst", true)) {
				//我的里面的头像
				if (me_scroll_img!=null) {
					// ScrollView.fullScroll scrolls to the bottom only for FOCUS_DOWN; any other
					// value, including 0, scrolls to the top.
					me_scroll_img.fullScroll(0);
				}
			}
		}
		
		// The result code is not checked here: a cancelled pick arrives with null data and is
		// skipped, while every request 3 return, login included, reloads the background whenever
		// the file exists and sets the user flag.
		switch (requestCode) {
		// 调用系统图库
		case 1:
			if (data != null) {
				// 获取图片
				Uri selectedImage = data.getData();
				startPhotoCrop(selectedImage);
			}
			break;
		// 获取剪切后的图片
		case 3:
			// 显示剪切后的背景图片
			if (imgBgFile.exists()) {
				Bitmap bitmap=BitmapFactory.decodeFile(Uri.fromFile(imgBgFile).getPath());
				user_img_bg.setImageBitmap(bitmap);
				pu.setIsUserBg(true);
			}
			break;
		}
		
		//登录
		if(requestCode == 3 && resultCode == 1){
			setUserInfo(true);
		}else if(requestCode == 3 && resultCode == 2){
			setUserInfo(true);
			if (TextUtils.isEmpty(pu.getBalance())||pu.getBalance().equals("null")||pu.getBalance().equals("0")) {
				user_balance_text.setText("余额"+ " ¥ 0.00");
			}else {
				user_balance_text.setText("余额"+ " ¥ "+pu.getBalance());
			}
			handler.sendEmptyMessage(0);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(myBalance_BroadcastReciver!=null){
			// getActivity() is still attached in onDestroy, so the receiver registered in initView
			// can be removed here.
			getActivity().unregisterReceiver(myBalance_BroadcastReciver);
		}
	}
	
	@Override
	public void onResume() {
		// Baidu page-time tracking for this fragment, paired with the onPause call below.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * Called by the main activity to refresh the header after login state changes elsewhere.
	 */
	@Override
	public void onMainUpadtection() {
		setUserInfo(true);
	}

	@Override
	public void onMainUpPerson(boolean isShow) {
		if (isShow) {
			user_balance.setVisibility(View.VISIBLE);
		}else {
			user_balance.setVisibility(View.INVISIBLE);
		}
	}
}
