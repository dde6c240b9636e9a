/*
 * An AsyncTask whose default background step only returns a new BaseResult; after any run, a
 * result code of 2001 or 2004 shows the result's message and starts LoginActivity.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.entity.BaseResult;

public class BaseAsynTask extends AsyncTask<String, Integer, BaseResult>{
	
	private Context context;

	public BaseAsynTask(Context context) {
		super();
		
		this.context = context;
	}

	@Override
	protected BaseResult doInBackground(String... params) {
		
		BaseResult flag = new BaseResult();
		
		return flag;
	}


	@Override
	protected void onProgressUpdate(Integer... values) {
		
		super.onProgressUpdate(values);
	
	}


	@Override
	protected void onPostExecute(BaseResult r) {
		// onPostExecute reads r without a null check, so an override of doInBackground must return
		// a non-null BaseResult.
		if(r.getCode()==2001||r.getCode()==2004){
			Toast.makeText(context, r.getMsg(), Toast.LENGTH_SHORT).show();
			context.startActivity(new Intent(context,LoginActivity.class));
		}
		
		super.onPostExecute(r);
	}

}
