/*
 * Shows one course to its teacher and lists that course's classes fetched from the server, using
 * the MyCourseBean passed in the intent under "Bean". Three AsyncTask subclasses run on
 * Constants.exec: one loads the class list, one publishes an unpublished course, and one creates a
 * new class from what the teacher enters in a dialog. They share courseBean and the pu
 * credentials, and the dialog writes editTextString and status before the create task reads them.
 * The list loads again after a class is created and when a returning activity answers RequestCode
 * with ResultCode. If a load fails, the scroll view is replaced by retry and network-settings
 * panels.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.adapter.CourseDetailAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.CourseClassResult;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomDialog;
import com.coder.kzxt.views.MyListView;
import com.coder.kzxt.views.MyPublicDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CourseDetailTeacherActivity extends Activity {
	private CourseDetailAdapter adapter;
	private LinearLayout search_jiazai_layout;
	private RelativeLayout network_set_layout;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	private ImageView back_title_button;
	private TextView title;
	private TextView course_name_text;
	private ImageView course_img;
	private Dialog CommitDialog;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private MyListView myList;
	private ScrollView scrollview;
	private MyCourseBean courseBean;
	/**
	 * Set on the load task's background thread and passed to a new CourseDetailAdapter in
	 * onPostExecute, so each reload replaces the whole list.
	 */
	private List<CourseClassBean> courseClassList;
	private TextView publish;
	private TextView teaching_add_class;
	private TextView classNum;

	/**
	 * The add-class dialog, built anew on every tap of teaching_add_class; AddClassAsyncTask
	 * cancels it on success, so it must exist before that task runs.
	 */
	private CustomDialog dialog;

	/**
	 * Class state sent to the server as a string: 1 for the "started" radio button, 0 for "not
	 * started". It is reset to 1 each time the dialog opens, so an earlier choice does not carry
	 * over.
	 */
	private int status = 1;

	/**
	 * Trimmed class name saved on commit and read later by AddClassAsyncTask on its background
	 * thread.
	 */
	private String editTextString;

	private PublicUtils pu;

	/**
	 * Both constants are 1000; onActivityResult reloads only when the request code and result code
	 * both match them.
	 */
	public static final int RequestCode = 1000;
	public static final int ResultCode = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_course_detail_teacher);

		UILApplication.getInstance().addActivity(this);

		pu = new PublicUtils(this);

		// Shows my_course_def while loading, for an empty URI and on failure, and caches in memory
		// and on disk; RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.my_course_def)
				.showImageForEmptyUri(R.drawable.my_course_def)
				.showImageOnFail(R.drawable.my_course_def)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader = ImageLoader.getInstance();

		back_title_button = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		search_jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);

		teaching_add_class = (TextView) findViewById(R.id.teaching_add_class);
		course_img = (ImageView) findViewById(R.id.course_img);
		course_name_text = (TextView) findViewById(R.id.course_name_text);
		publish = (TextView) findViewById(R.id.publish);
		classNum = (TextView) findViewById(R.id.classNum);
		myList = (MyListView) findViewById(R.id.myList);
		scrollview = (ScrollView) findViewById(R.id.scrollview);

		// Every later step and every task dereferences courseBean, so the launching intent must
		// carry a MyCourseBean under "Bean".
		courseBean = (MyCourseBean) getIntent().getSerializableExtra("Bean");

		title.setText("课程详情");
		course_name_text.setText(courseBean.getTitle());
		classNum.setText("授课班 : " + courseBean.getClassNum() + " 个");
		imageLoader.displayImage(courseBean.getPic(), course_img, options);

		// The publish button appears only for a non-empty status other than "published". For
		// example, "draft" shows publish and hides the class count, while a null or empty status
		// is handled like a published course.
		if (!TextUtils.isEmpty(courseBean.getStatus())
				&& !courseBean.getStatus().equals("published")) {
			publish.setVisibility(View.VISIBLE);
			classNum.setVisibility(View.GONE);
		} else {
			publish.setVisibility(View.GONE);
			classNum.setVisibility(View.VISIBLE);
		}

		// Starts the first class-list load at once; its progress callback reveals the loading
		// layout.
		new MyAsyncTask().executeOnExecutor(Constants.exec);

		initOnclick();
	}

	private void initOnclick() {

		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When Constants.API_LEVEL_11 is set, the general settings screen opens; otherwise
				// the wireless settings screen opens.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restores the scroll view and hides the failure panels before retrying; the retry
				// uses executeOnExecutor only under API_LEVEL_11 and falls back to execute()
				// otherwise.
				setNetFailGone();
				if (Constants.API_LEVEL_11) {
					new MyAsyncTask().executeOnExecutor(Constants.exec);
				} else {
					new MyAsyncTask().execute();
				}
			}
		});

		back_title_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new issueCoursecTask().executeOnExecutor(Constants.exec);
			}
		});

		teaching_add_class.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap builds a fresh dialog, so the listeners below bind to this instance's
				// views; editText is final so the commit listener can read it.
				dialog = new CustomDialog(CourseDetailTeacherActivity.this,
						R.layout.dlg_add_class_view);

				final EditText editText = (EditText) dialog
						.findViewById(R.id.class_name_edit);
				ImageView cancle = (ImageView) dialog
						.findViewById(R.id.cancle);
				RadioGroup radioGroup = (RadioGroup) dialog
						.findViewById(R.id.radioGroup);
				final RadioButton notStart = (RadioButton) dialog
						.findViewById(R.id.notStart);
				final RadioButton start = (RadioButton) dialog
						.findViewById(R.id.start);
				TextView commit = (TextView) dialog.findViewById(R.id.commit);

				// Checked before the change listener is attached, so the listener does not fire
				// here; status is therefore set by hand to match.
				start.setChecked(true);
				status = 1;
				dialog.show();

				radioGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								if (notStart.getId() == checkedId) {// 点击未开课
									status = 0;
								} else if (start.getId() == checkedId) {// 点击已开课
									status = 1;
								}
							}
						});
				cancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.cancel();
						}

					}
				});

				commit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						editTextString = editText.getText().toString().trim();
						// Input that is empty after trimming, such as "   ", becomes "" and is
						// rejected with a toast, and no request is sent.
						if (TextUtils.isEmpty(editTextString)) {
							Toast.makeText(CourseDetailTeacherActivity.this,
									"班级名称不能为空！", Toast.LENGTH_SHORT).show();
						} else {
							// The dialog stays open while the task runs and is closed only on
							// success.
							new AddClassAsyncTask()
									.executeOnExecutor(Constants.exec);
						}
					}

				});

			}
		});
	}

	/**
	 * Shows the content, hides the failure panels, and is the opposite of setNetFailVisible.
	 */
	private void setNetFailGone() {
		scrollview.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
		network_set_layout.setVisibility(View.GONE);
	}

	private void setNetFailVisible() {
		scrollview.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
		network_set_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Any other request or result code only reaches the superclass, without a reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RequestCode == requestCode && resultCode == ResultCode) {
			new MyAsyncTask().executeOnExecutor(Constants.exec);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {
		CourseClassResult resultBean;
		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... params) {
			// Runs onProgressUpdate on the UI thread, which shows the loading layout before the
			// network call blocks.
			publishProgress(1);

			// Query built by plain concatenation of the user id, OAuth token and secret, device
			// id, course id, a page size of 1000, and the public-course flag.
			String uidUrl = "https://school.example/Mobile/Index/getCourseClassAction?&"
					+ "mid="
					+ pu.getUid()
					+ "&oauth_token="
					+ pu.getOauth_token()
					+ "&oauth_token_secret="
					+ pu.getOauth_token_secret()
					+ "&deviceId="
					+ pu.getImeiNum()
					+ "&courseId="
					+ courseBean.getCourseId()
					+ "&pageNum=1000&publicCourse="
					+ courseBean.getPublicCourse();
			String jsonStrDes = new CCM_File_down_up()
					.read_Json_NoThread(uidUrl);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// A code of 1000 means success. Any other code returns false, and beanResult keeps the
			// server message for the failure toast.
			if (beanResult.getCode() == 1000) {
				// The full message is parsed as CourseClassResult, and its data list becomes
				// courseClassList.
				resultBean = (CourseClassResult) PublicUtils.JsonToBean(
						beanResult.getAllMsg(), CourseClassResult.class);
				courseClassList = resultBean.getData();
				return true;
			} else {
				return false;
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Only action 1 has an effect; other values are ignored.
			int action = values[0];
			switch (action) {
			case 1:
				search_jiazai_layout.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view updates if the activity is already closing when the request returns.
			if (isFinishing()) {
				return;
			}
			search_jiazai_layout.setVisibility(View.GONE);
			if (result) {
				setNetFailGone();
				adapter = new CourseDetailAdapter(
						CourseDetailTeacherActivity.this, courseClassList);
				myList.setAdapter(adapter);
			} else {
				setNetFailVisible();
				// Shows the server's message when the network is up, and the net_inAvailable
				// string when it is not.
				if (NetworkUtil.isNetworkAvailable(CourseDetailTeacherActivity.this)) {
					Toast.makeText(CourseDetailTeacherActivity.this,
							beanResult.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CourseDetailTeacherActivity.this,
							getString(R.string.net_inAvailable),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 发布课程
	 */

	private class issueCoursecTask extends AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... params) {
			publishProgress(1);
			// Sends the course id, public flag, user id as a string, device id and OAuth token
			// pair to issueCourseAction.
			String jsonStrDes = new CCM_File_down_up()
					.issueCourseAction(
							"http://school.example/Mobile/Index/issueCourseAction?",
							courseBean.getCourseId(),
							courseBean.getPublicCourse(),
							pu.getUid() + "", pu.getImeiNum(),
							pu.getOauth_token(), pu.getOauth_token_secret());
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() == 1000) {
				return true;
			} else {
				return false;
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int action = values[0];
			switch (action) {
			case 1:
				search_jiazai_layout.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (isFinishing()) {
				return;
			}
			search_jiazai_layout.setVisibility(View.GONE);
			// Repeats the published branch of onCreate: hides publish and shows the class count.
			// courseBean's status is left unchanged.
			if (result) {
				Toast.makeText(CourseDetailTeacherActivity.this,
						beanResult.getMsg(), Toast.LENGTH_SHORT).show();
				publish.setVisibility(View.GONE);
				classNum.setVisibility(View.VISIBLE);
			} else {
				if (NetworkUtil.isNetworkAvailable(CourseDetailTeacherActivity.this)) {
					Toast.makeText(CourseDetailTeacherActivity.this,
							beanResult.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CourseDetailTeacherActivity.this,
							getString(R.string.net_inAvailable),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 创建班级
	 */
	private class AddClassAsyncTask extends AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... params) {
			publishProgress(1);
			CCM_File_down_up ccm = new CCM_File_down_up();
			// Passes the dialog's name and status ("0" or "1") along with the credentials, course
			// id and public flag.
			String jsonStrDes = ccm.CreateCourseClass("http://school.example/Mobile/Index/createCourseClassAction?", pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret(), editTextString, status+"", courseBean.getCourseId(), courseBean.getPublicCourse());
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() == 1000) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int action = values[0];
			switch (action) {
			case 1:
				// This task shows a modal loading dialog instead of the inline loading layout.
				CommitDialog = MyPublicDialog
						.createLoadingDialog(CourseDetailTeacherActivity.this);
				CommitDialog.show();
				break;

			default:
				break;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Dismissed before the isFinishing check, so the loading dialog closes even when the
			// activity is ending.
			if (CommitDialog != null && CommitDialog.isShowing()) {
				CommitDialog.dismiss();
			}

			if (isFinishing()) {
				return;
			}

			search_jiazai_layout.setVisibility(View.GONE);
			if (result) {
				// On success, closes the add dialog and starts a new load task so the new class
				// appears in the list.
				dialog.cancel();
				Toast.makeText(CourseDetailTeacherActivity.this, "创建成功",
						Toast.LENGTH_SHORT).show();
				new MyAsyncTask().executeOnExecutor(Constants.exec);
			} else {
				if (NetworkUtil.isNetworkAvailable(CourseDetailTeacherActivity.this)) {
					Toast.makeText(CourseDetailTeacherActivity.this,
							beanResult.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					// Unlike the other tasks, the offline message here is literal text rather than
					// the net_inAvailable resource.
					Toast.makeText(CourseDetailTeacherActivity.this, "网络不可用",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the StatService.onPause call in onPause, so each visible period of the page
		// is counted.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Closes a loading dialog that is still showing, for example when the activity ends during
		// a class-creation request.
		if (CommitDialog != null && CommitDialog.isShowing()) {
			CommitDialog.dismiss();
		}
		super.onDestroy();
	}

}
