/*
 * Screen for typing feedback and posting it to the server. The Send button checks that the text is
 * not blank and has no emoji, then starts SuggestAsyncTask. The task shows a loading dialog, posts
 * the text with the device id and user id, decodes the reply and treats code "1000" as success.
 * The dialog field is shared: the task creates it, and onPostExecute or onDestroy dismisses it.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled") 
public class SuggestActivity extends Activity {

	private String content;
	/**
	 * Loading dialog created in onProgressUpdate on the UI thread; it stays null until the first
	 * send.
	 */
	private Dialog dialog;
	private PublicUtils pu;
	private EditText et_suggest_content;
	private TextView rightText;
	private ImageView leftImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);

		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("意见反馈");

		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText("发送");

		et_suggest_content = (EditText) findViewById(R.id.et_suggest_content);

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				content = et_suggest_content.getText().toString();
				// Trimming makes whitespace-only input count as empty, but the untrimmed text is
				// what gets posted.
				if (TextUtils.isEmpty(content.trim())) {
					Toast.makeText(getApplicationContext(), "请填写您的宝贝建议,谢谢！", Toast.LENGTH_SHORT).show();
				} else if(TextUitl.containsEmoji(et_suggest_content.getText().toString().trim())){
					Toast.makeText(SuggestActivity.this, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
				}else{
					// When Constants.API_LEVEL_11 is set, the task runs on the shared executor
					// Constants.exec; otherwise plain execute() is used.
					if(Constants.API_LEVEL_11){
						new SuggestAsyncTask().executeOnExecutor(Constants.exec);
					}else{
						new SuggestAsyncTask().execute();
					}
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	private class SuggestAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Server message, assigned only when the reply parses; onPostExecute shows it only on
		 * success.
		 */
		private String msg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean b = false;
			// Publishing progress value 1 makes onProgressUpdate build and show the dialog on the
			// UI thread before the request starts.
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up().read_Json_Post_suggest(
						"http://api.example/Mobile" + "/Index/doFeedBackAction?"
								+ "deviceId=" + pu.getImeiNum()
								,String.valueOf(pu.getUid()), "1","",et_suggest_content.getText().toString(), "", "" , "1");
				// An empty reply skips parsing, so b stays false and the user sees the
				// network-error toast.
				if(!TextUtils.isEmpty(jsonStrDes)){
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					Log.v("devlog", "suggest:" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Only "1000" is success; any other code, a missing key or a decode or JSON
					// failure in the catch all yield false.
					if (code.equals("1000")) {
						b = true;
					} else {
						b = false;
					}
				}
			} catch (Exception e) {
				b = false;
				e.printStackTrace();
			}
			return b;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				dialog = MyPublicDialog.createLoadingDialog(SuggestActivity.this);
				dialog.show();
			}
		}


		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Nothing is shown once the activity is finishing; onDestroy handles dismissing the
			// dialog in that case.
			if (isFinishing()) {
				return;
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result) {
				// The field is cleared only after a confirmed success, so failed text stays for a
				// retry.
				et_suggest_content.setText("");
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "网络异常,请重试！", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService.onResume here and StatService.onPause below are paired so the stats library
		// can track time spent on this screen.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
