/*
 * Sends a like request for one appraisal id through CCM_File_down_up.praise, using the device and
 * OAuth credentials, then decodes the reply with Decrypt_Utils and reads code and msg from it as
 * JSON. Only a failed like is reported, as a toast with the server message; success is silent.
 */
package com.coder.kzxt.asyntask.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;

import org.json.JSONObject;

/** 
 * @description 点赞
 *
 */
public class PraiseAsynTask extends AsyncTask<String, Integer, Boolean>{

	private Context context;
	private PublicUtils pu;
	private String msg;
	/**
	 * Passed to praise as its last two arguments, praise_form first.
	 */
	private String appraiseid,praise_form;
	public PraiseAsynTask(Context context,String appraiseid,String praise_form){
		this.context=context;
		this.appraiseid=appraiseid;
		this.praise_form=praise_form;
		pu=new PublicUtils(context);
	}
	@Override
	protected Boolean doInBackground(String... params) {
		boolean flag=false;
		publishProgress(1);
		try {
			String jsonStrDes = new CCM_File_down_up()
					.praise("http://edu-server.example/Mobile/Index/appraiseAction?",
							pu.getImeiNum(),
							String.valueOf(pu.getUid()),
							pu.getOauth_token(),
							pu.getOauth_token_secret(),
							praise_form,
							appraiseid);
			String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
			// An empty decoded reply skips parsing and leaves flag false.
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject  jsonO= new JSONObject(jsonStr);
				String code=jsonO.getString("code");
				msg=jsonO.getString("msg");
				// The code is compared as a string, and success also needs a data key: code "1000"
				// without data still fails.
				if(code.equals("1000")&&jsonO.has("data")){
					flag=true;
				}else{
					flag=false;	
				}
			}

		} catch (Exception e) {
			// Any parse or network exception counts as failure.
			flag=false;
			e.printStackTrace();
		}
		return flag;
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		int result = values[0];
		super.onProgressUpdate(values);
	}
	@Override
	protected void onPostExecute(Boolean result) {
		// Only failures reach the user; the toast prefixes 点赞失败 ("like failed") to the server
		// message.
		if(!result)
			Toast.makeText(context, "点赞失败"+msg, Toast.LENGTH_SHORT).show();
		super.onPostExecute(result);
	}
}
