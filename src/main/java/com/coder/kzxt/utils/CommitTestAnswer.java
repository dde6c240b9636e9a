/*
 * Posts test answers built from CommitAnswer entries. commit_Answer sends the one entry at vpIndex
 * to the suspend endpoint. commit_All_Answer groups every entry by question type, shows a loading
 * dialog, and reports the result through toasts and the caller's Handler. Both methods send the
 * uid and OAuth token pair from PublicUtils, put the JSON answer map in "data", and add getImeiNum
 * as deviceId. The dialog field is shared between them.
 */
package com.coder.kzxt.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.coder.kzxt.entity.CommitAnswer;
import com.coder.kzxt.views.MyPublicDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提交答案
 * 
 **/
public class CommitTestAnswer {

	private Dialog dialog;
	private Context context;
	private PublicUtils pu;

	public CommitTestAnswer(Context context) {
		this.context = context;
		pu = new PublicUtils(context);
	}

	/**
	 * 提交部分答案
	 */
	public void commit_Answer(ArrayList<CommitAnswer> stateList, int vpIndex,
			String isCenter) {
		// An exception while building params is only printed; the request below is still sent with
		// whatever fields were set before it.
		RequestParams params = new RequestParams();
		try {
			params.put("mid", "" + pu.getUid());
			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());
			params.put("publicCourse", isCenter);

			JSONObject GroupData = new JSONObject();
			JSONObject childData = new JSONObject();
			JSONArray groupArray = new JSONArray();
			JSONArray childArray = new JSONArray();

			// vpIndex must be a valid index into stateList; otherwise the exception is caught, and
			// data and resultId are never added.
			CommitAnswer ca = stateList.get(vpIndex);
			for (int j = 0; j < ca.getResultList().size(); j++) {
				childArray.put(ca.getResultList().get(j));
			}
			childData.put("answer", childArray);
			childData.put("questionId", ca.getQuestionId());
			groupArray.put(childData);

			// For an entry with results A and C and questionId 5, this gives
			// {"<questionType>":[{"answer":["A","C"],"questionId":5}]}.
			GroupData.put(ca.getQuestionType(), groupArray);

			params.put("resultId", ca.getResultId());

			L.v("tangcy", "提交的答案数据：" + GroupData.toString());
			params.put("data", GroupData.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.post("http://api.example/Mobile/Index/testSuspendAction?deviceId="
				+ pu.getImeiNum(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					String res_deco = Decrypt_Utils.decode("YOUR_KEY", response);
					L.v("tangcy", "提交返回：" + res_deco);
					JSONObject jsonObject = new JSONObject(res_deco);
					jsonObject.getString("msg");
					jsonObject.getInt("code");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Only commit_All_Answer creates dialog, so this dismisses that loading dialog if
				// it is still showing.
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}

				error.printStackTrace();

			}
		});
	}

	/**
	 * 提交全部答案
	 */
	public void commit_All_Answer(ArrayList<CommitAnswer> stateList,final Handler h,
			String isCenter) {
		// The dialog is shown before the request and dismissed in both response handlers.
		dialog = MyPublicDialog.createLoadingDialog(context);
		dialog.show();
		RequestParams params = new RequestParams();
		try {
			params.put("mid", "" + pu.getUid());
			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());

			params.put("publicCourse", isCenter);

			JSONObject GroupData = new JSONObject();
			for (int i = 0; i < stateList.size(); i++) {
				JSONObject childData = new JSONObject();
				JSONArray groupArray = new JSONArray();
				JSONArray childArray = new JSONArray();

				CommitAnswer ca = stateList.get(i);
				for (int j = 0; j < ca.getResultList().size(); j++) {
					childArray.put(ca.getResultList().get(j));
				}
				childData.put("answer", childArray);
				childData.put("questionId", ca.getQuestionId());
				groupArray.put(childData);

				// The first entry of a type stores its own one-element array, and later entries of
				// that type append to it: entries a, b, c with types x, y, x give
				// {"x":[a,c],"y":[b]}.
				if (GroupData.has(ca.getQuestionType())) {
					GroupData.getJSONArray(ca.getQuestionType()).put(childData);
				} else {
					GroupData.put(ca.getQuestionType(), groupArray);
				}

				// This is overwritten on each pass, so the request carries the resultId of the
				// last entry in stateList.
				params.put("resultId", ca.getResultId());
			}

			L.v("tangcy", "提交的全部答案数据：" + GroupData.toString());
			params.put("data", GroupData.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.post("http://api.example/Mobile/Index/finishTestAction?deviceId="
				+ pu.getImeiNum(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					String res_deco = Decrypt_Utils.decode("YOUR_KEY", response);
					Log.v("tangcy", "提交返回：" + res_deco);
					JSONObject jsonObject = new JSONObject(res_deco);
					String msg = jsonObject.getString("msg");
					int code = jsonObject.getInt("code");
					// Only code 1000 notifies the caller, through an empty message with what 0.
					// Any other code shows the server's msg.
					if(code == 1000){
						Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
						h.sendEmptyMessage(0);
					}else{
						Toast.makeText(context, "提交失败"+msg, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// Failures while decoding or parsing the JSON end here and show a generic
					// failure toast.
					Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}

				error.printStackTrace();
				Toast.makeText(context, "提交问题失败", Toast.LENGTH_LONG).show();

			}
		});
	}

}
