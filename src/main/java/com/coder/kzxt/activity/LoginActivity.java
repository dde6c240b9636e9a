/*
 * Shows a login screen where the user picks a student or teacher role, enters an account and
 * password, and sends them to a remote login endpoint on a background task. onCreate reads the
 * caller's "from" tag, then calls initView, initType and initListenner in that order, because each
 * later step uses views and drawables the earlier one set. On a successful reply LoginAsyncTask
 * saves the returned profile and tokens through PublicUtils, sends a refresh broadcast and calls
 * jumpIntent, which uses "from" to choose the result code and the next screen. A failed reply goes
 * to showDialog, which opens a dialog or a toast depending on the code.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;

import org.json.JSONObject;

public class LoginActivity extends Activity {
	private ImageView leftImage;
	private TextView title;
	private EditText et_login_email, et_login_password;
	private TextView rightText;
	/**
	 * Selected role: 1 for student, 2 for teacher. It starts as student until initType or a role
	 * click changes it, and it is both sent to the server and stored as the user type after login.
	 */
	private int identity = 1;
	private String email;
	private String password;
	/**
	 * Caller tag from the launching intent. It may be null, and it drives both the initial role in
	 * initType and the navigation in jumpIntent.
	 */
	private String from;
	private PublicUtils pu;
	private Button btn_login_submit;
	private TextView forget_password;
	/**
	 * onDestroy dismisses either dialog if it is still showing, so no window stays attached to the
	 * finished activity.
	 */
	private Dialog dialog, dialog_other;
	/**
	 * These live-lesson values start as empty strings. They are overwritten from the intent only
	 * when "from" is "mainLiveLessonActivity", and jumpIntent forwards them to the playback
	 * screen.
	 */
	private String liveLessonId = "";
	private String createUid = "";
	private String publicCourse = "";
	private String courseId = "";
	private TextView my_student, my_teacher;
	private TextView dynamic_password;
	/**
	 * Each role has a plain icon and an "Option" icon. The Option icon together with the
	 * loginimg_new color marks the selected role, and the plain icon with hei_new marks the other
	 * one.
	 */
	private Drawable imgStudent, imgStudentOption, imgTeacher, imgTeacherOption;
	private boolean isLive;
	/**
	 * When true, jumpIntent for the live-lesson caller only returns result 2 and does not open the
	 * playback screen.
	 */
	private boolean isCourse = false;
	private String viewRange = "";

	private TextView login_announcements;

	private String chatRoomStatus = "";

	/**
	 * Runs after a successful login, either from this screen's task or when the dynamic-password
	 * screen returns result 3. It starts the push service, then closes this screen and may open
	 * the screen the caller asked for. Most branches set result 2, so the caller's
	 * onActivityResult can tell that a login happened. finish() placed before startActivity still
	 * works, because finish only schedules destruction and the context stays valid for the start.
	 */
	private void jumpIntent() {
		// 启动百度推送服务
		PushManager.startWork(getApplicationContext(),
				0,
				PublicUtils.getMetaValue(this, "api_key"));
		// A null or empty tag closes the screen without setting a result, so a caller waiting for
		// one receives the platform's default RESULT_CANCELED.
		if (TextUtils.isEmpty(from)) {
			finish();
		} else if (from.equals("mainActivity")) {
			setResult(2);
			finish();
		} else if (from.equals("mainLiveLessonActivity")) {
			setResult(2);
			finish();
			if (!isCourse) {
				Intent intent = new Intent(LoginActivity.this,
						VideoLiveLessonPlayingActivity.class);
				intent.putExtra("liveLessonId", liveLessonId);
				intent.putExtra("createUid", createUid);
				intent.putExtra("publicCourse", publicCourse);
				intent.putExtra("courseId", courseId);
				intent.putExtra("isLive", isLive);
				intent.putExtra("chatRoomStatus", chatRoomStatus);
				startActivity(intent);
			}
		} else if (from.equals("SettingActivity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,
					User_Info_Activity.class);
			startActivity(intent);
		} else if (from.equals("my_course_activity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,
					My_Course_Activity.class);
			startActivity(intent);
		} else if (from.equals("my_question_activity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,
					My_Question_Activity.class);
			startActivity(intent);
		} else if (from.equals("myclassAcitvity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,
					My_Class_Activity.class);
			startActivity(intent);
		} else if (from.equals("downloadManagerActvity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,
					Download_Centre_Activity.class);
			startActivity(intent);
		} else if (from.equals("mysendgambitactivity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,
					My_SendGambit_Activity.class);
			// The sent-gambit screen is opened with empty userId and userName and a fixed
			// "MainFragment" tag instead of values from this screen.
			intent.putExtra("userId", "");
			intent.putExtra("userName", "");
			intent.putExtra("from", "MainFragment");
			startActivity(intent);
		} else if (from.equals("myorderactivity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,
					My_Order_Activity.class);
			startActivity(intent);
		} else if (from.equals("myExamActivity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,
					My_Exam_Activity.class);
			startActivity(intent);
		} else if (from.equals("myHomeWorkActivity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,
					My_HomeWork_Activity.class);
			startActivity(intent);
		} else if (from.equals("mysendcollectionactivity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,
					My_Collection_Activity.class);
			startActivity(intent);
		} else if (from.equals("alreadysendnotificationactivity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,
					AlreadySendNotificationActivity.class);
			startActivity(intent);
		} else if (from.equals("mypostersactivity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,
					My_Posters_Activity.class);
			startActivity(intent);
		} else if (from.equals("mainfragment_stu")) {
			finish();
			Intent intent = new Intent(LoginActivity.this,
					AllClassActivity.class);
			startActivity(intent);
		} else if (from.equals("mainfragment_tea")) {
			finish();
			// On the password path, onPostExecute has just stored identity as the user type, so
			// this test reflects the role chosen at login. For example, identity 2 opens course
			// creation, while identity 1 only shows the toast.
			if (pu.getUserType() == 2) {
				Intent intent = new Intent(LoginActivity.this,
						CreateCourseAct.class);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), "只有老师身份才能创建课程", 0)
						.show();
			}
		} else if (from.equals("mainfragment_noti")) {
			finish();
			startActivity(new Intent(LoginActivity.this,
					My_MessageInfo_Activity.class));
		} else if (from.equals("mainfragment_class")) {
			finish();
			Intent intent = new Intent(LoginActivity.this,
					My_Class_Activity.class);
			startActivity(intent);
		} else if (from.equals("mainfragment_down")) {
			finish();
			startActivity(new Intent(LoginActivity.this,
					Download_Centre_Activity.class));
		} else if (from.equals("close_login")) {
			setResult(2);
			finish();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		UILApplication.getInstance().addActivity(LoginActivity.this);
		pu = new PublicUtils(LoginActivity.this);
		// Read before initView and initType, because initType uses it to choose the preselected
		// role.
		from = getIntent().getStringExtra("from");
		// TextUtils.isEmpty guards against a null tag before equals is called on it.
		if (!TextUtils.isEmpty(from)
				&& from.equals("mainLiveLessonActivity")) {
			liveLessonId = getIntent().getStringExtra("liveLessonId");
			createUid = getIntent().getStringExtra("createUid");
			publicCourse = getIntent().getStringExtra("publicCourse");
			courseId = getIntent().getStringExtra("courseId");
			isLive = getIntent().getBooleanExtra("isLive", false);
			isCourse = getIntent().getBooleanExtra("isCourse", false);
			viewRange = getIntent().getStringExtra("viewRange");
			chatRoomStatus = getIntent().getStringExtra("chatRoomStatus");
		}
		initView();
		initType();
		initListenner();
	}

	private void initView() {
		btn_login_submit = (Button) findViewById(R.id.btn_login_submit);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		title.setText("登录");
		// 学生
		my_student = (TextView) findViewById(R.id.my_student);
		// 老师
		my_teacher = (TextView) findViewById(R.id.my_teacher);
		// 用户名
		et_login_email = (EditText) findViewById(R.id.et_login_email);
		// 密码
		et_login_password = (EditText) findViewById(R.id.et_login_password);

		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText("注册");
		// 忘记密码
		forget_password = (TextView) findViewById(R.id.forget_password);
		// 动态密码登录
		dynamic_password = (TextView) findViewById(R.id.dynamic_password);
		// 登录消息提示
		login_announcements = (TextView) findViewById(R.id.login_announcements);
		// The stored tip replaces the layout text only when it is non-empty.
		if (!TextUtils.isEmpty(pu.getLoginTip())) {
			login_announcements.setText(pu.getLoginTip());
		}

		imgStudent = getResources().getDrawable(R.drawable.login_student);
		// 这一步必须要做,否则不会显示.
		imgStudent.setBounds(0, 0, imgStudent.getMinimumWidth(),
				imgStudent.getMinimumHeight());

		imgStudentOption = getResources().getDrawable(R.drawable.login_student_option);
		// 这一步必须要做,否则不会显示.
		imgStudentOption.setBounds(0, 0, imgStudentOption.getMinimumWidth(),
				imgStudentOption.getMinimumHeight());

		imgTeacher = getResources().getDrawable(R.drawable.login_teacher);
		// 这一步必须要做,否则不会显示.
		imgTeacher.setBounds(0, 0, imgTeacher.getMinimumWidth(),
				imgTeacher.getMinimumHeight());

		imgTeacherOption = getResources().getDrawable(R.drawable.login_teacher_option);
		// 这一步必须要做,否则不会显示.
		imgTeacherOption.setBounds(0, 0, imgTeacherOption.getMinimumWidth(),
				imgTeacherOption.getMinimumHeight());
	}

	/**
	 * Prefills the account saved by the last successful login and chooses which role is
	 * highlighted. identity is only ever raised to 2 here; the student case relies on the field's
	 * initial value of 1.
	 */
	private void initType() {
		String account = pu.getAccount();
		if (!TextUtils.isEmpty(account)) {
			et_login_email.setText(account);
		}
		// Priority runs as follows: "mainfragment_stu" forces student and "mainfragment_tea"
		// forces teacher; any other tag falls back to the stored user type. For example,
		// "SettingActivity" with a stored type of 2 highlights teacher and sets identity to 2.
		if (from != null) {
			if (from.equals("mainfragment_stu")) {
				my_student.setTextColor(getResources().getColor(
						R.color.loginimg_new));
				my_student.setCompoundDrawables(null, imgStudentOption, null,
						null);
				my_teacher.setTextColor(getResources().getColor(
						R.color.hei_new));
				my_teacher.setCompoundDrawables(null, imgTeacher, null, null);
			} else if (from.equals("mainfragment_tea")) {
				my_student
						.setTextColor(getResources().getColor(R.color.hei_new));
				my_student.setCompoundDrawables(null, imgStudent, null, null);
				my_teacher.setTextColor(getResources().getColor(
						R.color.loginimg_new));
				my_teacher.setCompoundDrawables(null, imgTeacherOption, null,
						null);
				identity = 2;
			} else {
				my_student.setTextColor(getResources().getColor(R.color.loginimg_new));
				my_student.setCompoundDrawables(null, imgStudentOption, null,
						null);
				my_teacher.setTextColor(getResources().getColor(R.color.hei_new));
				my_teacher.setCompoundDrawables(null, imgTeacher, null, null);
				// Student is drawn first as the default, and then repainted as teacher when the
				// stored type is 2.
				if (pu.getUserType() == 2) {
					my_student
							.setTextColor(getResources().getColor(R.color.hei_new));
					my_student.setCompoundDrawables(null, imgStudent, null, null);
					my_teacher.setTextColor(getResources().getColor(
							R.color.loginimg_new));
					my_teacher.setCompoundDrawables(null, imgTeacherOption, null,
							null);
					identity = 2;
				}
			}
		} else {
			my_student.setTextColor(getResources().getColor(R.color.loginimg_new));
			my_student.setCompoundDrawables(null, imgStudentOption, null, null);
			my_teacher.setTextColor(getResources().getColor(R.color.hei_new));
			my_teacher.setCompoundDrawables(null, imgTeacher, null, null);
			if (pu.getUserType() == 2) {
				my_student.setTextColor(getResources().getColor(R.color.hei_new));
				my_student.setCompoundDrawables(null, imgStudent, null, null);
				my_teacher.setTextColor(getResources().getColor(
						R.color.loginimg_new));
				my_teacher.setCompoundDrawables(null, imgTeacherOption, null,
						null);
				identity = 2;
			}
		}
	}

	private void initListenner() {
		// 返回
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 我是学生
		my_student.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				my_student.setTextColor(getResources().getColor(
						R.color.loginimg_new));
				my_student.setCompoundDrawables(null, imgStudentOption, null,
						null);
				my_teacher.setTextColor(getResources().getColor(R.color.hei_new));
				my_teacher.setCompoundDrawables(null, imgTeacher, null, null);
				identity = 1;
			}
		});
		// 我是老师
		my_teacher.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				my_student.setTextColor(getResources().getColor(R.color.hei_new));
				my_student.setCompoundDrawables(null, imgStudent, null, null);
				my_teacher.setTextColor(getResources().getColor(
						R.color.loginimg_new));
				my_teacher.setCompoundDrawables(null, imgTeacherOption, null,
						null);
				identity = 2;
			}
		});
		// 登录
		btn_login_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The statistics event is counted before the network and field checks, so every
				// tap is counted, even ones that go no further.
				StatService.onEvent(getApplicationContext(), "UserLogin",
						"登录", 1);
				if (NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
					email = et_login_email.getText().toString();
					password = et_login_password.getText().toString();
					// The checks use untrimmed text, while the task sends trimmed text, so an
					// entry made only of spaces passes here and is sent empty.
					if (TextUtils.isEmpty(email)) {
						et_login_email.setError("请输入电话号码或邮箱");
						et_login_email.setHintTextColor(getResources().getColor(
								R.color.hong_new));
					} else if (TextUtils.isEmpty(password)) {
						et_login_password.setError("请输入密码");
						et_login_password.setHintTextColor(getResources()
								.getColor(R.color.hong_new));
					} else {
						// When the Constants.API_LEVEL_11 flag is set, the task runs on the shared
						// Constants.exec executor; otherwise it uses AsyncTask's default execute.
						if (Constants.API_LEVEL_11) {
							new LoginAsyncTask()
									.executeOnExecutor(Constants.exec);
						} else {
							new LoginAsyncTask().execute();
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络未连接", 0).show();
				}
			}
		});
		// 注册
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterPhoneActivity.class);
				// Request code 1; onActivityResult turns register results 1 and 2 into this
				// screen's own result and closes it.
				startActivityForResult(intent, 1);
			}
		});
		// 忘记密码
		forget_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						NewForgotPassword_Activity.class);
				startActivity(intent);
			}
		});
		// 动态密码登录
		dynamic_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						LoginDynamicActivity.class);
				// Request code 3; a result of 3 from the dynamic-password screen is treated as a
				// completed login and goes to jumpIntent.
				startActivityForResult(intent, 3);
			}
		});
	}

	@SuppressLint("InflateParams")
	private void showDialog(String codeString, String msgString) {
		View inflate;
		if (codeString.equals("1003")) {
			inflate = LayoutInflater.from(LoginActivity.this).inflate(
					R.layout.dialog_password_error, null);
		} else if (codeString.equals("1005")) {
			inflate = LayoutInflater.from(LoginActivity.this).inflate(
					R.layout.dialog_account_no, null);
		} else {
			if (!TextUtils.isEmpty(msgString)) {
				Toast.makeText(getApplicationContext(),
						"登录失败：" + msgString, 0).show();
			} else {
				Toast.makeText(getApplicationContext(), "登录失败", 0).show();
			}
			return;
		}

		final Dialog dialogNotification = new Dialog(LoginActivity.this,
				R.style.DialogBlack);
		dialogNotification.getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogNotification.getWindow().getAttributes();
		dialogNotification.getWindow().setAttributes(lp);
		dialogNotification.getWindow().setContentView(inflate);
		dialogNotification.show();

		// In the 1003 layout, the underlined link opens password recovery and the confirm button
		// only closes the dialog.
		if (codeString.equals("1003")) {
			TextView password_error_getpassword = (TextView) inflate
					.findViewById(R.id.password_error_getpassword);
			TextView password_error_ensurebtn = (TextView) inflate
					.findViewById(R.id.password_error_ensurebtn);

			password_error_getpassword.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);

			password_error_getpassword.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LoginActivity.this,
							NewForgotPassword_Activity.class);
					startActivity(intent);
				}
			});
			password_error_ensurebtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogNotification.dismiss();
				}
			});
		}
		if (codeString.equals("1005")) {
			TextView account_no_rigester = (TextView) inflate
					.findViewById(R.id.account_no_rigester);
			account_no_rigester.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

			// 联系电话
			TextView account_no_phone = (TextView) inflate
					.findViewById(R.id.account_no_phone);
			// The contact-phone line is hidden for the student role. For a teacher it shows the
			// stored admin mobile after account_no_text4, or a fixed fallback line when none is
			// stored.
			if (identity == 1) {
				account_no_phone.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(pu.getAdminMobile())) {
				account_no_phone.setText("4、请联系本校管理员");
			} else {
				account_no_phone.setText(getResources().getString(
						R.string.account_no_text4)
						+ pu.getAdminMobile());
			}

			TextView account_no_ensurebtn = (TextView) inflate
					.findViewById(R.id.account_no_ensurebtn);

			// This link reuses request code 1, so a registration finished from the dialog closes
			// the login screen the same way the header link does.
			account_no_rigester.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LoginActivity.this,
							RegisterPhoneActivity.class);
					startActivityForResult(intent, 1);
				}
			});
			account_no_ensurebtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogNotification.dismiss();
				}
			});
		}
		// 关闭
		ImageView dialog_finish = (ImageView) inflate
				.findViewById(R.id.dialog_finish);
		dialog_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogNotification.dismiss();
			}
		});
	}

	/**
	 * The result fields are written in doInBackground and read in onPostExecute, which AsyncTask
	 * runs on the UI thread after the background work. code and msg stay null if no reply arrives
	 * or parsing fails before they are set.
	 */
	private class LoginAsyncTask extends AsyncTask<String, Integer, Boolean> {
		String uid, oauth_token, oauth_token_secret, 
				uname, signature, uface, phoneNumber, emailNumber, cash,
				userSex;
		private String code;
		private String msg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Requests the loading dialog; onProgressUpdate shows it on the UI thread, because
			// doInBackground cannot touch views.
			publishProgress(1);
			boolean flag = false;
			try {
				CCM_File_down_up file = new CCM_File_down_up();
				// Sends the trimmed account, the trimmed password and the role as a string, plus
				// two fixed arguments. The device id from pu.getImeiNum is appended as a query
				// parameter.
				String jsonStrDes = file.read_Json_Post_login(
						"https://school.example/Mobile/Index/loginAction"
								+ "?deviceId=" + pu.getImeiNum(),
						et_login_email.getText().toString().trim(),
						et_login_password.getText().toString().trim(),
						String.valueOf(identity), "0", "1");

				// 数据解密
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					// getString throws when a key is missing, and the catch below turns that into
					// a failure. Because code is set first, a "1000" reply missing "sex" still
					// gives flag false with code "1000", and onPostExecute passes it to
					// showDialog, which shows a toast.
					code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success requires both code "1000" and a "data" object; any other code leaves
					// flag false so the code can be shown.
					if (code.equals("1000") && jsonO.has("data")) {
						JSONObject jsonObject = jsonO.getJSONObject("data");
						uid = jsonObject.getString("uid");
						oauth_token = jsonObject.getString("oauth_token");
						oauth_token_secret = jsonObject
								.getString("oauth_token_secret");
						uname = jsonObject.getString("nickname");
						phoneNumber = jsonObject.getString("mobile");
						emailNumber = jsonObject.getString("email");
						userSex = jsonObject.getString("sex");
						cash = jsonObject.getString("cash");
						uface = jsonObject.getString("userface");
						signature = jsonObject.getString("signature");
						flag = true;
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
			// The loading dialog is only created while the activity is not finishing, to avoid
			// attaching a window to a closing screen.
			if (values[0] == 1) {
				if (!isFinishing()) {
					dialog = MyPublicDialog.createLoadingDialog(LoginActivity.this);
					dialog.show();
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// If the screen is already finishing when the reply arrives, nothing is saved and no
			// navigation happens; onDestroy still dismisses the loading dialog.
			if (!isFinishing()) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result) {
					// uid must be a decimal integer string. Integer.parseInt runs on the UI
					// thread, outside doInBackground's catch.
					pu.setUid(Integer.parseInt(uid));
					pu.setUname(uname);
					pu.setMotto(signature);
					pu.setUface(uface);
					// The trimmed account saved here is what initType prefills the next time.
					pu.setAccount(et_login_email.getText().toString().trim());
					pu.setSex(userSex);
					pu.setBalance(cash);
					pu.setPhone(phoneNumber);
					pu.setEmail(emailNumber);
					// The stored type is the role chosen on screen, not a value from the reply.
					pu.setUserType(identity);
					pu.setOauth_token(oauth_token);
					pu.setOauth_token_secret(oauth_token_secret);
					// The login marker is the Base64 of the IMEI followed by the oauth token,
					// encoded with the platform default charset. Base64.DEFAULT ends the output
					// with a newline, and it is stored with that newline.
					String devicesId = PublicUtils.getIMEI(LoginActivity.this);
					devicesId = devicesId + oauth_token;
					// Base64编码
					String encodeStr = android.util.Base64.encodeToString(
							devicesId.getBytes(),
							android.util.Base64.DEFAULT);
					pu.setIsLogin(encodeStr);
					pu.setTeachingRefresh(true);
					Intent intent = new Intent();
					// Other components are told to reload before jumpIntent closes this screen.
					intent.setAction("com.coder.CNCNC.activity.refreshdata");
					sendBroadcast(intent);
					jumpIntent();
				} else {
					// A non-empty code means the server answered with a failure code, which
					// showDialog maps to a dialog or toast; without a code only a generic toast is
					// shown.
					if (!TextUtils.isEmpty(code)) {
						showDialog(code, msg);
					} else {
						Toast.makeText(getApplicationContext(), "登录失败", 0).show();
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);// 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);// 统计时长
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only these three request and result pairs are handled; any other result leaves the login
		// screen open.
		if ((requestCode == 1) && (resultCode == 1)) {
			setResult(1);
			finish();
		} else if ((requestCode == 1) && (resultCode == 2)) {
			setResult(2);
			finish();
		} else if ((requestCode == 3) && (resultCode == 3)) {
			jumpIntent();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = false;
		// Key code 4 is KEYCODE_BACK. The repeat-count check means a held key closes the screen
		// once, on the first event.
		if (keyCode == 4 && event.getRepeatCount() == 0) {
			finish();
			isReturn = true;
		}
		return isReturn;
	}

	@Override
	protected void onDestroy() {
		if (dialog_other != null && dialog_other.isShowing()) {
			dialog_other.dismiss();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
