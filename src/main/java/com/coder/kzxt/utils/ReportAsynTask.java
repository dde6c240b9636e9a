/*
 * Reports one object on a background thread and shows the result as a toast. doInBackground posts
 * type, id and the device, user and token values from PublicUtils and decrypts the reply;
 * onPostExecute shows the result.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * 举报（如海报）：type 举报对象的类型，id 对象id
 */
public class ReportAsynTask extends AsyncTask<String, Integer, Boolean> {

	private Context context;
	private PublicUtils pu;
	private String type, id;
	private String msg = "";

	public ReportAsynTask(Context context, String type, String id) {
		this.context = context;
		this.type = type;
		this.id = id;
		pu = new PublicUtils(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			String jsonStrDes = new CCM_File_down_up().report(
					"http://posters.example/Mobile/Index/reportAction?",
					pu.getImeiNum(), String.valueOf(pu.getUid()), pu.getOauth_token(),
					pu.getOauth_token_secret(), type, id);
			if (!TextUtils.isEmpty(jsonStrDes)) {
				// The reply is decrypted and then parsed as JSON; code "1000" means success, and
				// msg is kept for the failure toast.
				JSONObject jsonO = new JSONObject(Decrypt_Utils.decode("YOUR_KEY", jsonStrDes));
				msg = jsonO.getString("msg");
				return jsonO.getString("code").equals("1000");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty reply or any exception, including a missing key in the JSON, ends here as
		// failure.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "举报失败" + msg, Toast.LENGTH_SHORT).show();
		}
	}
}
