/*
 * Second step of creating a course: it takes the first step's fields from the launching Intent,
 * lets the teacher pick a cover image and write an introduction, and posts everything to the
 * server. On create, a background task loads the built-in cover list and preselects its first
 * entry. Tapping the cover area opens CreateCourseSelectBackAct with that list, and its result
 * replaces the selection. The three image fields are written by the task and by onActivityResult,
 * and read by createCourse when the finish button is pressed. A successful create opens the
 * teacher's course detail screen and closes this one.
 */
package com.coder.kzxt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CourseBackgroundBean;
import com.coder.kzxt.entity.CourseBackgroundResult;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.HttpUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.SdcardUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 创建课程第二步：修改封面图片和课程简介
 */

public class CreateCourseTwoAct extends FragmentActivity {
	private ImageView leftImage;
	private TextView title;
	private LinearLayout changeBackgroundLy;
	private EditText introduction;
	private TextView finish;
	private ImageView backgroundImg;
	/**
	 * Bitmap decoded from a locally picked cover; it is held here so onDestroy can recycle it.
	 */
	private Bitmap bm;

	/**
	 * Loading dialog shown while the create request runs; it is dismissed in both the success and
	 * the failure callback.
	 */
	private Dialog dialog;
	private PublicUtils pu;
	/** 内置图片bean */
	private List<CourseBackgroundBean> departmentData;

	/**
	 * The selected cover is described by these three fields together: type "0" with a URL path and
	 * key from the built-in list, or another type with a local file path.
	 */
	private String imageTypeString;// 图片类别，网络图片为0，本地图片为1
	private String imagePathString;// 图片路径
	private String imageIdString;// 图片ID

	private String courseNameString;// 课程名字
	private String courseRangeString;
	private String courseFreeString;
	private String coursePriceString;// 课程价格
	private String courseSyudyDayString;// 课程有效天数
	private String courseClassifyString;// 课程类别
	private String courseSignatureString;// 课程介绍

	/**
	 * Request code used when opening the cover picker; onActivityResult only handles results that
	 * carry it.
	 */
	public static final int RequestCode = 1000;
	/**
	 * Result passed back to the activity that started this one after the course is created.
	 */
	public static final int ResultCodeSuccess = 1001;

	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_course_two);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(CreateCourseTwoAct.this);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		changeBackgroundLy = (LinearLayout) findViewById(R.id.changeBackgroundLy);
		introduction = (EditText) findViewById(R.id.introduction);
		finish = (TextView) findViewById(R.id.finish);
		backgroundImg = (ImageView) findViewById(R.id.backgroundImg);

		// Each of these is sent unchanged as a form field in createCourse; a missing extra stays
		// null.
		courseNameString = this.getIntent().getStringExtra("courseName");
		courseRangeString = this.getIntent().getStringExtra("courseRange");
		courseFreeString = this.getIntent().getStringExtra("courseFree");
		coursePriceString = this.getIntent().getStringExtra("coursePrice");
		courseSyudyDayString = this.getIntent().getStringExtra("courseSyudyDay");
		courseClassifyString = this.getIntent().getStringExtra("courseClassify");

		title.setText("创建课程");
		imageLoader = ImageLoader.getInstance();
		departmentData = new ArrayList<CourseBackgroundBean>();
		initOnclick();

		// The built-in cover list loads as soon as the screen opens, so the server's first cover
		// is already selected before the user picks one.
		if (Constants.API_LEVEL_11) {
			new BoutiqueCourseTask().executeOnExecutor(Constants.exec);
		} else {
			new BoutiqueCourseTask().execute();
		}
	}

	private void initOnclick() {
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The introduction is read only at submit time, so edits up to the tap are
				// included.
				courseSignatureString = introduction.getText().toString();
				createCourse();
			}
		});

		introduction.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The toast fires only when the length is exactly 60, for example on the edit that
				// goes from 59 to 60 characters; reaching 61 or deleting back below 60 shows
				// nothing.
				if (s.toString().length() == 60) {
					PublicUtils.makeToast(CreateCourseTwoAct.this, "60字已满！");
				}
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			public void afterTextChanged(Editable arg0) {
			}
		});

		changeBackgroundLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CreateCourseTwoAct.this, CreateCourseSelectBackAct.class);
				Bundle bundle = new Bundle();
				// The picker gets the list that BoutiqueCourseTask filled; if the task has not
				// finished or failed, this list is empty.
				bundle.putSerializable("BgList", (Serializable) departmentData);
				intent.putExtras(bundle);
				startActivityForResult(intent, RequestCode);
			}
		});
	}

	public void createCourse() {
		dialog = MyPublicDialog.createLoadingDialog(CreateCourseTwoAct.this);
		dialog.show();

		// A null path becomes an empty File, which does not exist, so no cover file is attached in
		// that case.
		File courseTitlePage = new File(imagePathString == null ? "" : imagePathString);
		RequestParams pp = new RequestParams();

		try {
			pp.put("mid", pu.getUid() + "");
			pp.put("oauth_token", pu.getOauth_token());
			pp.put("oauth_token_secret", pu.getOauth_token_secret());
			pp.put("type", "image");
			pp.put("mid", pu.getUid() + "");
			pp.put("deviceId", pu.getImeiNum());
			pp.put("oauth_token", pu.getOauth_token());
			pp.put("oauth_token_secret", pu.getOauth_token_secret());
			pp.put("courseName", courseNameString);
			pp.put("courseRange", courseRangeString);
			pp.put("courseFree", courseFreeString);
			pp.put("coursePrice", coursePriceString);
			pp.put("courseSyudyDay", courseSyudyDayString);
			pp.put("courseClassify", courseClassifyString);
			pp.put("courseSignatrue", courseSignatureString);
			pp.put("imageType", imageTypeString);
			// The file part is added only when the path names an existing file; otherwise the
			// server gets just imageType and imageId.
			if (courseTitlePage.exists()) {
				pp.put("courseTitlePage", courseTitlePage);
			}
			pp.put("imageId", imageIdString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.post("http://cncnc.example/Mobile/Index/createCourseAction?", pp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String jsonStr) {
				super.onSuccess(jsonStr);

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				try {
					// The response body is decoded before it is parsed, so a decode or JSON error
					// lands in the catch below and shows the generic failure toast.
					String jsonStr_deco = Decrypt_Utils.decode("YOUR_KEY", jsonStr);
					Log.v("tangcy", "创建课程返回：" + jsonStr_deco);

					JSONObject jsonObject = new JSONObject(jsonStr_deco);
					String msg = jsonObject.getString("msg");
					// Code 1000 means success; the data object is mapped to a MyCourseBean and
					// handed to the course detail screen.
					if (jsonObject.getInt("code") == 1000) {
						PublicUtils.makeToast(CreateCourseTwoAct.this, "创建课程成功");
						MyCourseBean bean = (MyCourseBean) PublicUtils.JsonToBean(jsonObject.getString("data"), MyCourseBean.class);
						Intent intent = new Intent(CreateCourseTwoAct.this,CourseDetailTeacherActivity.class);
						intent.putExtra("Bean", bean);
						startActivity(intent);
						// Setting ResultCodeSuccess before finish lets the caller tell that a
						// course was created.
						CreateCourseTwoAct.this.setResult(ResultCodeSuccess);
						finish();
					} else {
						PublicUtils.makeToast(CreateCourseTwoAct.this, "创建课程失败" + " : " + msg);
					}
					// 通知课程列表刷新数据
					Intent intent = new Intent();
					// This broadcast is sent after both the success and the non-1000 branch, so
					// listening course lists reload either way.
					intent.setAction("com.coder.CNCNC.activity.refreshdata");
					sendBroadcast(intent);

				} catch (Exception e) {
					PublicUtils.makeToast(CreateCourseTwoAct.this, "创建课程失败");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				error.printStackTrace();
				Toast.makeText(getApplicationContext(), "创建课程失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Only results from the cover picker that carry result code 10001 change the
			// selection; other results leave the current cover in place.
			if (RequestCode == requestCode && resultCode == 10001) {
				imageTypeString = data.getStringExtra("imageType");
				imageIdString = data.getStringExtra("imageId");
				imagePathString = data.getStringExtra("path");
				// Type "0" paths are loaded through ImageLoader; any other type is read as a local
				// file by showPic.
				if (imageTypeString.equals("0")) {
					imageLoader.displayImage(imagePathString, backgroundImg);
				} else {
					showPic();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showPic() {
		if (!TextUtils.isEmpty(imagePathString)) {
			try {
				FileInputStream inputStream = new FileInputStream(imagePathString);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// A sample size of 2 halves each side, so a 1200x800 photo decodes to 600x400 and
				// uses a quarter of the memory.
				options.inSampleSize = 2;
				bm = BitmapFactory.decodeStream(new BufferedInputStream(inputStream), null, options);
				backgroundImg.setImageBitmap(bm);
				// Takes the text between the last slash and the last dot, for example
				// "/sdcard/pics/cover.jpg" gives "cover", and saves the decoded bitmap under that
				// name.
				String newStr = imagePathString.substring(imagePathString.lastIndexOf("/") + 1, imagePathString.lastIndexOf("."));
				SdcardUtils.saveBitmap(bm, "" + newStr);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取内置课程背景图片列表的异步任务
	 */
	private class BoutiqueCourseTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Filled on the worker thread and read in onPostExecute; it stays null when the request
		 * fails or returns a non-1000 code.
		 */
		List<CourseBackgroundBean> dataList;
		private BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... params) {
			// onProgressUpdate only calls through to the superclass, so this update changes
			// nothing on screen.
			publishProgress(1);
			boolean flag;
			try {
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("https://cncnc.example/Mobile/Index/getCourseBgImageAction?"
						+ "deviceId=" + pu.getImeiNum() + "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
						+ "&oauth_token_secret=" + pu.getOauth_token_secret());
				beanResult = PublicUtils.getJsonString(jsonStrDes);
				// On code 1000 the whole message is mapped to CourseBackgroundResult and its data
				// list is kept; any other code or exception yields false.
				if (beanResult.getCode() == 1000) {

					CourseBackgroundResult resultBean = (CourseBackgroundResult) PublicUtils.JsonToBean(beanResult.getAllMsg(), CourseBackgroundResult.class);
					dataList = resultBean.getData();
					flag = true;
				} else {
					flag = false;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The list is applied only if the activity is still open and the request returned a
			// non-empty list; otherwise the current selection and the picker list stay as they
			// are.
			if (!isFinishing() && result && dataList != null && !dataList.isEmpty()) {
				departmentData.clear();
				departmentData.addAll(dataList);
				// The first built-in cover becomes the default, so a course created without
				// opening the picker still sends a type "0" cover with its key.
				imageTypeString = "0";
				imageIdString = departmentData.get(0).getImgKey();
				imagePathString = departmentData.get(0).getImageUrl();
				imageLoader.displayImage(imagePathString, backgroundImg);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a bitmap decoded by showPic is recycled here; covers loaded through ImageLoader are
		// never assigned to this field.
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
	}

}
