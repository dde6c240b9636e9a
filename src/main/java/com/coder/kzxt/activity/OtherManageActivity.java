/*
 * Shows an edit screen for one teaching class, prefilled from the CourseClassBean passed in the
 * intent under "bean": its name, head count and status, where each of 0, 1 and 2 maps to one radio
 * button. The radio group keeps the type field in step with the chosen status. The submit action
 * takes the name from the text box. If neither name nor status differs from the bean, only a toast
 * is shown; otherwise UpdateCourseAsyncTask sends the change on Constants.exec and shows a loading
 * dialog while it runs. On success the activity returns result code 1000 and closes; otherwise it
 * shows the server's message.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.L;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;

import org.json.JSONObject;

/**
 * 修改授课班信息
 */
public class OtherManageActivity extends Activity {

	private TextView title;
	private ImageView leftImage;
	private TextView commit_tx;
	private TextView person_num_tx;// 授课班人数
	private EditText et_suggest_content;
	private RadioGroup radioGroup;
	private RadioButton radioImg;
	private RadioButton radioStart;
	private RadioButton radioFinish;
	private PublicUtils pu;
	private CourseClassBean bean;
	private Dialog dialog;
	/**
	 * Kept as the string "0", "1" or "2" so it can be compared directly with bean.getStatus() to
	 * detect an unchanged status.
	 */
	private String type;// 修改授课班信息和确定选择后的授课班状态
	private String className;// 修改后的授课班的名字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_manage);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		bean = (CourseClassBean) getIntent().getSerializableExtra("bean");

		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		et_suggest_content = (EditText) findViewById(R.id.et_suggest_content);
		person_num_tx = (TextView) findViewById(R.id.person_num_tx);
		commit_tx = (TextView) findViewById(R.id.rightText);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioStart = (RadioButton) findViewById(R.id.radioStart);
		radioImg = (RadioButton) findViewById(R.id.radioImg);
		radioFinish = (RadioButton) findViewById(R.id.radioFinish);
		title.setText("编辑授课班信息");
		commit_tx.setText("提交");
		et_suggest_content.setText(bean.getClassName());
		person_num_tx.setText("授课班人数： "+bean.getClassNum()+"人");
		// 按当前状态选中对应的单选按钮
		switch (Integer.valueOf(bean.getStatus().trim())) {
		case 0:
			// Starting type at the stored status lets an untouched form count as "no change" on
			// submit.
			type = "0";
			radioStart.setChecked(true);
			break;
		case 1:
			type = "1";
			radioImg.setChecked(true);
			break;
		case 2:
			type = "2";
			radioFinish.setChecked(true);
			break;
		}
		initOnclick();

	}

	private void initOnclick() {

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commit_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank box falls back to the current name, so clearing the name alone is
				// treated as no change rather than sending an empty name.
				if (et_suggest_content.getText().toString().trim()
						.equals("")) {
					className = bean.getClassName();
				} else {
					className = et_suggest_content.getText().toString().trim();
				}
				// Example: the name is left as is and status 1 stays checked, so type is "1" and
				// matches the bean; only the toast appears and no request is made.
				if(className.equals(bean.getClassName())&&type.equals(bean.getStatus())){
					Toast.makeText(OtherManageActivity.this, "您没有进行任何修改！", 0).show();
				}else{
					new UpdateCourseAsyncTask().executeOnExecutor(Constants.exec);
				}
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (radioStart.getId() == checkedId) {
					type = "0";
				} else if (radioImg.getId() == checkedId) {
					type = "1";
				} else if (radioFinish.getId() == checkedId) {
					type = "2";
				} 
			}
		});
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
		// Dismissed here so a loading dialog still showing when the activity is destroyed does not
		// outlive its window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	private class UpdateCourseAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private String msg = "";

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// The dialog is built in onProgressUpdate, which runs on the UI thread, because it
			// cannot be created from this background thread.
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up().updateCourseInfo("http://course.example/Mobile/Index/updateCourseClassAction?deviceId="
						+ pu.getImeiNum(), bean.getCourseId()+"",bean.getId()+"",className,type, pu.getUid()+"", pu.getOauth_token(),pu.getOauth_token_secret(),bean.getPublicCourse());
				// An empty reply skips parsing, leaving flag false and msg as "".
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",jsonStrDes);
					L.v("devlog", "修改授课班信息:"+jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success needs both code "1000" and a "data" key; msg is read first, so it is
					// available for the failure toast either way.
					if (code.equals("1000") && jsonO.has("data")) {
						flag = true;
					} else {
						flag = false;
					}
				} 
			} catch (Exception e) {
				// Any exception, including a reply without "code" or "msg", or a decode or network
				// error, is reported as failure.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				dialog = MyPublicDialog.createLoadingDialog(OtherManageActivity.this);
				dialog.show();
			} 
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// No result or toast is given once the activity is already finishing.
			if (!OtherManageActivity.this.isFinishing()) {
				if (result) {
					// Result code 1000 tells the caller that the class was changed.
					setResult(1000);
					finish();
					// The toast uses the application context because this activity has just been
					// finished.
					Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
