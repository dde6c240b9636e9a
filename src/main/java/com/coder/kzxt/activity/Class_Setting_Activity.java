/*
 * Android screen for viewing and editing a class's settings: logo, join permission, enrollment
 * year, name, major and description. On create it fills the views from values cached in
 * PublicUtils. It then runs ClassSettingAsyncTask, which fetches the server copy, decodes it and
 * keeps it in datas, then overwrites both the views and the cache. Saving validates the fields in
 * judgeIsSave, then saveSubmit posts them with the optional cropped logo file. On a 1000 code it
 * writes them back to the cache and sets refresLastActivity, so leaving returns result code 2. The
 * logo flow chains camera or gallery to system crop through request codes 0, 1 and 3 in
 * onActivityResult; the major picker uses request code 2.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.SettingData;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.FileUtil;
import com.coder.kzxt.utils.HttpUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

//班级设置页面
public class Class_Setting_Activity extends Activity {
	private TextView rightText;
	private ImageView leftImage;
	private TextView title;
	private ImageView class_setting_classimg;
	private EditText class_setting_classnametext;
	private EditText class_setting_classintroducetext;
	private Dialog imgDialog;
	/**
	 * The order matters: showDialog treats index 0 as the gallery pick and index 1 as the camera.
	 */
	private String[] items = new String[] { "从手机相册选择", "拍一张" };
	private ScrollView activity_classsetting_scrollView;
	private LinearLayout jiazai_layout;
	/**
	 * Gets one SettingData from the background task when the fetch succeeds; both onPostExecute
	 * and the save success path read element 0.
	 */
	private List<SettingData> datas;
	private PublicUtils pu;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String classid;
	private RadioGroup class_settinglimit;// 加入班级权限
	private RadioButton settinglimitneed;
	private RadioButton settinglimitallow;
	private RadioButton settinglimitban;
	/**
	 * Holds the join permission code sent as joinStatus: "0" for the need button, "1" for allow,
	 * "2" for ban. It is kept in step by the radio listener, initPublic and onPostExecute.
	 */
	private String status;
	private TextView class_setting_classprofessionaltext;
	/**
	 * Comes from the server data or from the AllClassActivity result, and is sent as categoryId on
	 * save.
	 */
	private String categoryIdString;
	private TextView class_setting_classlentranceyeartext;
	private String categoryNameString;
	/**
	 * Set only after a save returns code 1000; when true, both the back arrow and the back key set
	 * result 2 before finishing.
	 */
	private boolean refresLastActivity=false;
	private RelativeLayout class_setting_layout1;
	/**
	 * These three hold today's date from initOnListener and form the fallback enrollment text
	 * "year-month-day". Month and day are not zero padded, so a single-digit month shows as one
	 * digit.
	 */
	private int yearString;
	private int monthOfYearString;
	private int dayOfMonthString;
	private Spinner spYear;
	private ArrayAdapter<String> adapterSpYear;
	/**
	 * Holds 40 year strings built in initView; the spinner position indexes into it, and
	 * saveSubmit sends the string at that position.
	 */
	private ArrayList<String> dataYear = new ArrayList<String>();
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
			yearString = year;
			// DatePicker months are zero-based, so 1 is added to match the one-based month kept
			// elsewhere.
			monthOfYearString = month + 1;
			dayOfMonthString = dayOfMonth;
			updateDate();
		}

		private void updateDate() {
			class_setting_classlentranceyeartext.setText(new StringBuilder().append(yearString).append("-").append(monthOfYearString).append("-").append(dayOfMonthString));
		}
	};
	/**
	 * The order of calls matters. pu is created before initView, which reads the saved spinner
	 * position. initOnListener sets today's date fields before initPublic uses them as fallback
	 * text.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_setting);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(Class_Setting_Activity.this);
		// This id goes into both the fetch and the save request.
		classid = getIntent().getStringExtra("classid");
		// The default_class drawable shows while loading, for an empty URI and on failure; images
		// get rounded corners and are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_class)
				.showImageForEmptyUri(R.drawable.default_class)
				.showImageOnFail(R.drawable.default_class)
				.displayer(new RoundedBitmapDisplayer(200)).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
		initView();
		initOnListener();
		initPublic();
	}

	private void initPublic() {
		// Clearing both caches makes the logo reload from its source, because a replaced logo can
		// keep the same URL or local path.
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
		// An empty cached logo shows the note_def_head background instead of loading anything.
		if (pu.getClassImg().length() > 0) {
			imageLoader.displayImage(pu.getClassImg(), class_setting_classimg, options);
		} else {
			class_setting_classimg.setBackgroundResource(R.drawable.note_def_head);
		}
		status=pu.getStatusLimit();
		// An empty code or "0" checks the need button, "1" checks allow, and any other value
		// checks ban.
		if (pu.getStatusLimit().length() > 0) {
			if (pu.getStatusLimit().equals("0")) {
				settinglimitneed.setChecked(true);
			} else if (pu.getStatusLimit().equals("1")) {
				settinglimitallow.setChecked(true);
			} else {
				settinglimitban.setChecked(true);
			}
		} else {
			settinglimitneed.setChecked(true);
		}
		if (pu.getJoinClassYear().length() > 0) {
			class_setting_classlentranceyeartext.setText(pu.getJoinClassYear());
		} else {
			// Relies on yearString and its siblings already being set by initOnListener.
			class_setting_classlentranceyeartext.setText(new StringBuilder().append(yearString).append("-").append(monthOfYearString).append("-").append(dayOfMonthString));
		}
		if (pu.getProfessionalName().length() > 0) {
			// Names longer than 15 characters are shown cut to their first 15.
			if (pu.getProfessionalName().length() > 15) {
				class_setting_classprofessionaltext.setText(pu.getProfessionalName().subSequence(0, 15));
			} else {
				class_setting_classprofessionaltext.setText(pu.getProfessionalName());
			}
		}
		if (pu.getAboutText().length() > 0) {
			class_setting_classintroducetext.setText(pu.getAboutText());
		}
		// Cached values show at once; when this fetch completes, onPostExecute replaces them with
		// the server's.
		new ClassSettingAsyncTask().executeOnExecutor(Constants.exec);
	}

	private void initView() {
		activity_classsetting_scrollView = (ScrollView) findViewById(R.id.activity_classsetting_scrollView);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText("保存");
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		title.setText("班级设置");
		class_setting_layout1=(RelativeLayout)findViewById(R.id.class_setting_layout1);
		class_setting_classimg = (ImageView) findViewById(R.id.class_setting_classimg);
		
		// 年份下拉控件
		//初始化下拉数据源
		spYear = (Spinner) findViewById(R.id.sp_year);
		Calendar cal = Calendar.getInstance();
		// Builds years from 20 before the current year to 19 after it. If the current year is Y,
		// position 0 is Y-20, position 20 is Y and position 39 is Y+19.
		for (int i = 0; i < 40; i++) {
			dataYear.add(""+(cal.get(Calendar.YEAR) - 20+i));
		}
		adapterSpYear = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dataYear);
		adapterSpYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spYear.setAdapter(adapterSpYear);
		int selectYearPosition = pu.getSelectYearPosition();
		// A stored position of 0 is read as "nothing saved" and falls back to position 20, the
		// current year.
		if (selectYearPosition == 0) {
			spYear.setSelection(20);
		} else {
			spYear.setSelection(selectYearPosition);
		}

		class_settinglimit = (RadioGroup) findViewById(R.id.class_settinglimit);
		settinglimitneed = (RadioButton) findViewById(R.id.settinglimitneed);
		settinglimitallow = (RadioButton) findViewById(R.id.settinglimitallow);
		settinglimitban = (RadioButton) findViewById(R.id.settinglimitban);
		class_setting_classlentranceyeartext = (TextView) findViewById(R.id.class_setting_classlentranceyeartext);
		class_setting_classnametext = (EditText) findViewById(R.id.class_setting_classnametext);
		class_setting_classprofessionaltext = (TextView) findViewById(R.id.class_setting_classprofessionaltext);

		class_setting_classintroducetext = (EditText) findViewById(R.id.class_setting_classintroducetext);
		// Created here so the list exists before the background task adds to it.
		datas = new LinkedList<SettingData>();
	}

	private void initOnListener() {
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result 2 tells the calling screen that a save succeeded.
				if(refresLastActivity){
					Class_Setting_Activity.this.setResult(2);
				}
				Class_Setting_Activity.this.finish();
			}
		});
		
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				judgeIsSave();
			}
		});

		class_setting_layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		class_settinglimit
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Reads the group's checked id rather than the checkedId argument; an
						// unknown id falls back to "0".
						switch (group.getCheckedRadioButtonId()) {
						case R.id.settinglimitneed:
							status="0";
							break;
						case R.id.settinglimitallow:
							status="1";
							break;
						case R.id.settinglimitban:
							status="2";
							break;
						default:
							status="0";
							break;
						}
					}

				});
		// Today's date taken here fills the fallback enrollment text in initPublic and
		// onPostExecute.
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);// 获取当前年月日
		yearString = mycalendar.get(Calendar.YEAR);
		monthOfYearString = mycalendar.get(Calendar.MONTH) + 1;
		dayOfMonthString = mycalendar.get(Calendar.DAY_OF_MONTH);
		// 加入时间
		class_setting_classlentranceyeartext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// 专业选择
		class_setting_classprofessionaltext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen major returns through onActivityResult with request code 2 and result
				// code 2, carrying categoryId and categoryName.
				Intent intent = new Intent(Class_Setting_Activity.this,AllClassActivity.class);
				intent.putExtra("form", "classSettingActivity");
				startActivityForResult(intent, 2);
			}
		});
	}
	//判断班级设置信息是否完善
	private void judgeIsSave(){
		String classlentranceyeartext = class_setting_classlentranceyeartext.getText().toString().trim();
		String classnametext = class_setting_classnametext.getText().toString().trim();
		String classprofessionaltext = class_setting_classprofessionaltext.getText().toString().trim();
		String classintroducetext = class_setting_classintroducetext.getText().toString().trim();
		if (TextUtils.isEmpty(classlentranceyeartext)) {
			class_setting_classlentranceyeartext.setError("请选择入学年份");
			class_setting_classlentranceyeartext.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else if (TextUtils.isEmpty(classnametext)) {
			class_setting_classnametext.setError("请输入班级名称");
			class_setting_classnametext.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else if (classnametext.length() > 10) {
			class_setting_classnametext.setError("可输入班级名称最多为10字");
			class_setting_classnametext.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else if (TextUtils.isEmpty(classprofessionaltext)) {
			class_setting_classprofessionaltext.setError("请选择班级所选专业");
			class_setting_classprofessionaltext.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else if (classintroducetext.length() > 150) {
			class_setting_classintroducetext.setError("班级描述最多为150字");
			class_setting_classintroducetext.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else {
			// The form stays hidden while the request runs; both response callbacks make it
			// visible again.
			activity_classsetting_scrollView.setVisibility(View.GONE);
			// jpgFile is null unless the camera or crop flow has run, so no image is attached in
			// that case.
			saveSubmit(jpgFile);
		}
	}

	private void saveSubmit(File file) {
		imgDialog = MyPublicDialog.createLoadingDialog(Class_Setting_Activity.this);
		imgDialog.show();
		// The position is captured before the request so that the same index is cached when it
		// succeeds.
		int selectedItemPosition = spYear.getSelectedItemPosition();
		Log.i("info", "点击保存设置数据file=" + file + "----joinStatus="+ status + "--classid=" + classid+ "categoryIdString=" + categoryIdString);
		RequestParams params = new RequestParams();
		try {
			params.put("mid", pu.getUid() + "");
			params.put("classId", classid);
			params.put("joinStatus", status);
			params.put("categoryId", categoryIdString);
			// The year sent comes from the spinner, not from the enrollment date text.
			String selectYear = dataYear.get(selectedItemPosition);
			params.put("year", selectYear);
			params.put("className",class_setting_classnametext.getText().toString().trim());
			params.put("about",class_setting_classintroducetext.getText().toString().trim());
			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());
			// The img part is added only when a logo file exists.
			if (file != null) {
				params.put("img", file);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Only deviceId goes in the query string; every other field goes in the POST body.
		String url ="http://api.classroom.example/Mobile/Index/setClassInfoAction?deviceId="+pu.getImeiNum();
		HttpUtil.post(url, params,new AsyncHttpResponseHandler() {
			// 请求返回
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				activity_classsetting_scrollView.setVisibility(View.VISIBLE);
				try {
					// The response body is decoded with Decrypt_Utils before it is parsed as JSON.
					String jsonStr_deco = Decrypt_Utils.decode("YOUR_KEY", content);
					Log.v("info", "保存班级设置信息" + jsonStr_deco);
					JSONObject jsonObject = new JSONObject(jsonStr_deco);
					int code = jsonObject.getInt("code");
					String msg = jsonObject.getString("msg");
					// Code 1000 means success; for any other code the server's msg is appended to
					// the failure toast.
					if (code == 1000) {
						refresLastActivity=true;
						Toast.makeText(getApplicationContext(), "操作成功", 0).show();
						// The cached logo is the URL fetched at load time from datas, not the file
						// just uploaded.
						pu.setClassImg(datas.get(0).getLogo());
						pu.setClassName(class_setting_classnametext.getText().toString().trim());
						pu.setStatusLimit(status);
						// These cached values are what initPublic shows the next time the screen
						// opens.
						pu.setJoinClassYear(class_setting_classlentranceyeartext.getText().toString().trim());
						pu.setSelectYearPosition(selectedItemPosition);
						pu.setProfessionalName(class_setting_classprofessionaltext.getText().toString().trim());
						pu.setAboutText(class_setting_classintroducetext.getText().toString().trim());
						if (imgDialog != null && imgDialog.isShowing())imgDialog.dismiss();
					} else {
						if (imgDialog != null && imgDialog.isShowing())imgDialog.dismiss();
						Toast.makeText(Class_Setting_Activity.this, "保存失败"+ msg, 0).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (imgDialog != null && imgDialog.isShowing())imgDialog.dismiss();
					Toast.makeText(Class_Setting_Activity.this, "保存失败", 0).show();
				}
			}

			// 保存失败
			@Override
			public void onFailure(Throwable error, String content) {
				// A network failure also restores the form and dismisses the loading dialog.
				super.onFailure(error, content);
				if (imgDialog != null && imgDialog.isShowing())imgDialog.dismiss();
				activity_classsetting_scrollView.setVisibility(View.VISIBLE);
				Toast.makeText(Class_Setting_Activity.this, "设置信息保存失败",0).show();
			}
		});
	}
	/**
	 * Offers gallery or camera, but only when external storage is mounted; the logo directory is
	 * created first if needed.
	 */
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置班级logo")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							File saveClassdir = new File(FILE_SAVEPATH);
							if (!saveClassdir.exists()) {
								saveClassdir.mkdirs();
							}
							if (item == 0) {
								startActionPickCrop();// 从相册中去获取
							} else if (item == 1) {
								startActionCamera();// 拍照
							}
						} else {
							PublicUtils.showToast(getApplicationContext(), "无法保存上传的班级logo，请检查SD卡是否存在", 0);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * 拍照获取
	 */
	private void startActionCamera() {
		// The camera writes its photo to jpgFile under a fixed name. onActivityResult then sends
		// that file to crop under request code 0.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(FILE_SAVEPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			jpgFile = new File(dir, "yunketang_classimg.jpg");
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(jpgFile));
			// The camera is launched only if pu reports an activity able to handle the capture
			// intent.
			boolean isCamera = pu.isIntentAvailable(this, cameraIntent);
			if (isCamera) {
				startActivityForResult(cameraIntent, 0);
			} else {
				Toast.makeText(getApplicationContext(), "检测到您的android相机出现问题。", 0).show();
			}
		} else {
			Toast.makeText(this, "没有检测到SdCard卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 从本地相册选择
	 */
	private void startActionPickCrop() {
		// The picked image's URI returns in onActivityResult under request code 1 and is passed to
		// startPhotoCrop.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(this, "没有检测到SdCard卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This one file is shared by the camera and the crop steps, under the same name. The crop
	 * output overwrites the photo, and judgeIsSave uploads this file.
	 */
	private File jpgFile;
	private static final String FILE_SAVEPATH = Constants.CLASS_PIC_URL;

	/**
	 * 调用系统裁剪图片
	 */
	public void startPhotoCrop(Uri uri) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(FILE_SAVEPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			jpgFile = new File(dir, "yunketang_classimg.jpg");
			intent.putExtra("crop", "true");
			intent.putExtra("scale", true);// 黑边
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(jpgFile));
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);// no face detection
			startActivityForResult(intent, 3);
		} else {
			Toast.makeText(this, "没有检测到SdCard卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The major picker reply is handled only when both the request code and the result code
		// are 2.
		if (requestCode == 2 && resultCode == 2) {
			categoryIdString = String.valueOf(data.getExtras().get("categoryId"));
			categoryNameString = String.valueOf(data.getExtras().get("categoryName"));
			class_setting_classprofessionaltext.setText(categoryNameString);
		} else {
			if (requestCode == 0) {// 拍照之后
				this.startPhotoCrop(Uri.fromFile(jpgFile));
			}
			if (requestCode == 1) {// 从相册中选择
				// data is null when the picker returns nothing, and then no crop starts.
				if (data != null) {
					Uri selectedImage = data.getData();
					this.startPhotoCrop(selectedImage);
				}
			}
			if (requestCode == 3) { // 裁剪完成、保存之后
				// The caches are cleared because each crop reuses the same file path, which would
				// otherwise show the older image.
				imageLoader.clearDiscCache();
				imageLoader.clearMemoryCache();
				imageLoader.displayImage("file://" + Uri.fromFile(jpgFile).getPath(), class_setting_classimg, options);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also deletes the temporary logo file before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(refresLastActivity){
				Class_Setting_Activity.this.setResult(2);
			}
			FileUtil.deleteFile(Constants.CLASS_PIC_URL + "yunketang_classimg.jpg");
			Class_Setting_Activity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取班级设置信息
	 */
	private class ClassSettingAsyncTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				String serviceUrl = "https://api.classroom.example/Mobile/Index/getClassInfoAction?mid="
						+ pu.getUid() + "&oauth_token=" + pu.getOauth_token()
						+ "&oauth_token_secret="
						+ pu.getOauth_token_secret() + "&deviceId="
						+ pu.getImeiNum() + "&classId=" + classid;
				// This call blocks, which is why it runs in doInBackground.
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(serviceUrl);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					Log.e("ClassSetting", "班级设置具体信息获得:" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Any other code, or a missing data field, leaves flag false, so onPostExecute
					// shows nothing new.
					if (code.equals("1000")&& jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						if(!TextUtils.isEmpty(jsonDec)){
							SettingData dataInfo = new SettingData();
							JSONObject object = new JSONObject(jsonDec);
							String about = object.getString("about");
							String categoryId = object.getString("categoryId");
							String categoryName = object
									.getString("categoryName");
							String classId = object.getString("classId");
							String className = object.getString("className");
							String joinStatus = object.getString("joinStatus");
							String logo = object.getString("logo");
							String year = object.getString("year");
							dataInfo.setAbout(about);
							dataInfo.setCategoryId(categoryId);
							dataInfo.setCategoryName(categoryName);
							dataInfo.setClassId(classId);
							dataInfo.setClassName(className);
							dataInfo.setJoinStatus(joinStatus);
							dataInfo.setLogo(logo);
							dataInfo.setYear(year);
							datas.add(dataInfo);
							flag = true;
						}
					} else {
						flag = false;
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
			int vlaue = values[0];
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The isFinishing check keeps the task from updating views after the user has left the
			// screen.
			if (!isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					// result is true only after doInBackground added an element, so index 0 is
					// present.
					SettingData dataPosition = datas.get(0);
					categoryIdString = dataPosition.getCategoryId();
					categoryNameString = dataPosition.getCategoryName();
					activity_classsetting_scrollView.setVisibility(View.VISIBLE);
					pu.setClassImg(dataPosition.getLogo());
					pu.setClassName(dataPosition.getClassName());

					imageLoader.displayImage(dataPosition.getLogo(),
							class_setting_classimg, options);
					String limitString = dataPosition.getJoinStatus();
					pu.setStatusLimit(limitString);
					pu.setProfessionalName(dataPosition.getCategoryName());
					pu.setAboutText(dataPosition.getAbout());


					// Keeping status in sync means a save without touching the radios sends the
					// server's value.
					status=limitString;
					if (limitString.equals("0")) {
						settinglimitneed.setChecked(true);
					} else if (limitString.equals("1")) {
						settinglimitallow.setChecked(true);
					} else {
						settinglimitban.setChecked(true);
					}

					// A server year of "0" shows today's date; otherwise the cached enrollment
					// text is shown, or today's date if that cache is empty.
					if (dataPosition.getYear().equals("0")) {
						class_setting_classlentranceyeartext.setText(new StringBuilder().append(yearString).append("-").append(monthOfYearString).append("-").append(dayOfMonthString));
					} else {
						if (pu.getJoinClassYear().length() > 0) {
							class_setting_classlentranceyeartext.setText(pu.getJoinClassYear());
						} else {
							class_setting_classlentranceyeartext.setText(new StringBuilder().append(yearString).append("-").append(monthOfYearString).append("-").append(dayOfMonthString));
						}
					}

					// The cached enrollment text combines the server's year with the current month
					// and day.
					pu.setJoinClassYear(dataPosition.getYear()
							+ "-"
							+ monthOfYearString
							+ "-"
							+ dayOfMonthString);
					// indexOf returns -1 for a year outside the 40-year range, and the spinner
					// selection is then left as it is.
					int yearPosition = dataYear.indexOf(dataPosition.getYear());
					if (yearPosition >= 0) {
						spYear.setSelection(yearPosition);
					}
					class_setting_classnametext.setText(dataPosition.getClassName());
					class_setting_classprofessionaltext.setText(dataPosition.getCategoryName());
					class_setting_classintroducetext.setText(dataPosition.getAbout());
				}
			}
		}
	}
}
