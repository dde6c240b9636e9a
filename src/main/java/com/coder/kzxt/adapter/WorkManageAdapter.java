/*
 * Binds each WorkBean to an item_work_manage row in a list of homework (type 0) or exam papers
 * (any other type), and wires up the row's buttons. Unreleased items show a publish bar. Released
 * items show a three-button bar, whose answer-publishing row is hidden once answers are shown.
 * Publishing and answer publishing each run an AsyncTask on Constants.exec: it builds a GET URL
 * from the PublicUtils credentials, shows a loading dialog via publishProgress and reports the
 * server result in a toast. Preview opens TestPageActivity, while the grading and score buttons
 * open LookingForwardActivity with a tip text.
 */
package com.coder.kzxt.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.LookingForwardActivity;
import com.coder.kzxt.activity.TestPageActivity;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.WorkBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomDialog;
import com.coder.kzxt.views.MyPublicDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkManageAdapter extends HolderBaseAdapter<WorkBean> {

	private Context mContext;
	/**
	 * Supplies the user id, OAuth token and secret, and device IMEI that both tasks put into their
	 * URLs, plus the tip texts for the grading and score buttons.
	 */
	private PublicUtils pu;
	private int type;// 0代表作业，其他代表试卷

	public WorkManageAdapter(Context _Context, List<WorkBean> workBeanList,
			int type) {
		this.mContext = _Context;
		// The caller's list is assigned as is, not copied, so position indexes straight into it.
		this.data = workBeanList;
		this.type = type;
		pu = new PublicUtils(mContext);
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.item_work_manage);
		TextView work_name = (TextView) mViewHolder.findViewById(R.id.work_name);
		TextView work_score = (TextView) mViewHolder.findViewById(R.id.work_score);
		TextView work_time = (TextView) mViewHolder.findViewById(R.id.work_time);
		TextView start_time = (TextView) mViewHolder.findViewById(R.id.start_time);
		TextView finish_time = (TextView) mViewHolder.findViewById(R.id.finish_time);
		TextView public_item_text = (TextView) mViewHolder
				.findViewById(R.id.public_item_text);
		LinearLayout preview_work = (LinearLayout) mViewHolder
				.findViewById(R.id.preview_work);
		TextView modify_work = (TextView) mViewHolder.findViewById(R.id.modify_work);
		TextView look_scores = (TextView) mViewHolder.findViewById(R.id.look_scores);
		TextView public_answer = (TextView) mViewHolder.findViewById(R.id.public_answer);
		RelativeLayout public_answer_ry = (RelativeLayout) mViewHolder
				.findViewById(R.id.public_answer_ry);
		LinearLayout three_bottom_ly = (LinearLayout) mViewHolder
				.findViewById(R.id.three_bottom_ly);
		RelativeLayout public_item = (RelativeLayout) mViewHolder
				.findViewById(R.id.public_item);
		// Final so the anonymous listeners below can capture it; every bind sets fresh listeners
		// bound to the item at this position.
		final WorkBean bean = data.get(position);
		work_name.setText(bean.getTitle());
		// With itemCount "5" and score "100.0" this reads "5 题目 100.0 分" (questions, points); the
		// limited time is shown with 小时 (hours).
		work_score.setText(bean.getItemCount() + " 题目 " + bean.getScore() + " 分");
		work_time.setText(bean.getLimitedTime() + " 小时");
		// Start and end times arrive as strings and are parsed with Long.valueOf before DateUtil
		// formats them.
		start_time.setText("开始: "
				+ DateUtil.getDateSecond(Long.valueOf(bean.getStartTime())));
		finish_time.setText("结束: "
				+ DateUtil.getDateSecond(Long.valueOf(bean.getEndTime())));
		// Release "0" means not yet published, so only the publish bar shows. Both branches set
		// the visibility of both views, so a reused row view does not keep the previous item's
		// layout.
		if (bean.getRelease().equals("0")) {
			public_item.setVisibility(View.VISIBLE);
			three_bottom_ly.setVisibility(View.GONE);
		} else {
			three_bottom_ly.setVisibility(View.VISIBLE);
			public_item.setVisibility(View.GONE);
			// The value is trimmed first, so " 1" also counts as answers already public and hides
			// the public-answer row.
			if (bean.getShow().trim().equals("1")) {
				public_answer_ry.setVisibility(View.GONE);
			} else {
				public_answer_ry.setVisibility(View.VISIBLE);
			}
		}
		if (type == 0) {
			// Perfect "1" adds 完善中 ("being completed") to the label; the same flag blocks
			// publishing in the click handler below.
			if (bean.getPerfect().equals("1")) {
				public_item_text.setText("发布作业(完善中)");
			} else {
				public_item_text.setText("发布作业");
			}
			modify_work.setText("批改作业");

		} else {
			if (bean.getPerfect().equals("1")) {
				public_item_text.setText("发布试卷(完善中)");
			} else {
				public_item_text.setText("发布试卷");
			}
			modify_work.setText("批改试卷");

		}
		preview_work.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Compares text, not numbers: itemCount "0" or a score of exactly "0.0" blocks
				// preview with a toast, but a score of "0" or "0.00" still opens the preview.
				if (bean.getItemCount().equals("0") || bean.getScore().equals("0.0")) {
					PublicUtils.makeToast(mContext, "未完善！");
				} else {
					Intent intent = new Intent(mContext,
							TestPageActivity.class);
					// The test id travels as resultId, and showType "preview" selects preview mode
					// in TestPageActivity.
					intent.putExtra("resultId", bean.getTestId());
					intent.putExtra("showType", "preview");
					intent.putExtra("limitedTime", bean.getLimitedTime());
					intent.putExtra("publicCourse", bean.getPublicCourse());
					mContext.startActivity(intent);
				}
			}
		});
		public_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An incomplete item only gets a dialog asking the user to complete it on a
				// computer first; both buttons just cancel it, and no request is sent.
				if (bean.getPerfect().equals("1")) {
					final CustomDialog customDialog = new CustomDialog(mContext);
					TextView mes = (TextView) customDialog
							.findViewById(R.id.message);
					TextView rightBtn = (TextView) customDialog
							.findViewById(R.id.rightBtn);
					TextView leftBtn = (TextView) customDialog
							.findViewById(R.id.leftBtn);
					mes.setText("试卷完善后方可发布,请去电脑端进行完善！");
					customDialog.show();
					rightBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							customDialog.cancel();
						}
					});
					leftBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							customDialog.cancel();
						}
					});
				} else {
					// Runs on the shared Constants.exec executor rather than AsyncTask's default
					// serial one.
					new PublishClassTestAction(bean.getId(), bean.getTestId(),
							bean.getPublicCourse()).executeOnExecutor(
							Constants.exec);
				}
			}
		});
		public_answer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Publishing answers sends only the item id and publicCourse, not the test id.
				new PublicAnswerAsyncTask(bean.getId(), bean.getPublicCourse())
						.executeOnExecutor(Constants.exec);
			}
		});
		// Neither this nor the score button uses the row's bean; each opens LookingForwardActivity
		// with a tip string from PublicUtils.
		modify_work.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						LookingForwardActivity.class);
				intent.putExtra("Looking_forward_string",
						pu.getProcessWorkExoectTip());
				mContext.startActivity(intent);
			}
		});
		look_scores.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						LookingForwardActivity.class);
				intent.putExtra("Looking_forward_string",
						pu.getLookScoreExoectTip());
				mContext.startActivity(intent);
			}
		});
		return mViewHolder;
	}

	/**
	 * 发布作业/试卷
	 * */
	private class PublishClassTestAction extends
			AsyncTask<String, Integer, Boolean> {
		private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		private String id;
		private String testId;
		Dialog asydialog;
		BaseResult beanResult;
		/**
		 * Holds the publicCourse value and is sent as the publicCourse query parameter.
		 */
		private String isCenter;

		public PublishClassTestAction(String id, String testId,
				String publicCourse) {
			this.id = id;
			this.testId = testId;
			this.isCenter = publicCourse;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Triggers onProgressUpdate on the UI thread so the loading dialog appears before the
			// network call blocks; the value 1 itself is ignored.
			publishProgress(1);
			String urlStr1 = "http://edu-server.example/Mobile/Index/publishClassTestAction?&mid="
					+ pu.getUid() + "&oauth_token=" + pu.getOauth_token()
					+ "&oauth_token_secret=" + pu.getOauth_token_secret()
					+ "&id=" + id + "&testId=" + testId + "&deviceId="
					+ pu.getImeiNum() + "&publicCourse=" + isCenter;
			// The request runs synchronously here, which is acceptable only because doInBackground
			// is already off the main thread.
			String jsonStrDes = new CCM_File_down_up()
					.read_Json_NoThread(urlStr1);
			// Kept in a field so onPostExecute can show its msg on failure; only code 1000 counts
			// as success.
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() == 1000) {
				return true;
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			asydialog = MyPublicDialog.createLoadingDialog(mContext);
			asydialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The null check covers the case where the dialog was never created.
			if (asydialog != null && asydialog.isShowing()) {
				asydialog.cancel();
			}

			if (result) {
				Toast.makeText(mContext, "发布成功！", Toast.LENGTH_SHORT).show();
			} else {
				// On failure the toast shows the server's own message instead of a fixed text.
				Toast.makeText(mContext, beanResult.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 公布答案
	 * */
	private class PublicAnswerAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		private String id;
		/**
		 * Holds the publicCourse value and is sent as the publicCourse query parameter.
		 */
		private String isCenter;
		Dialog asydialog;
		BaseResult beanResult;

		public PublicAnswerAsyncTask(String id, String publicCourse) {
			this.id = id;
			this.isCenter = publicCourse;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Shows the loading dialog through onProgressUpdate before the blocking request
			// starts.
			publishProgress(1);
			String urlStr = "http://edu-server.example/Mobile/Index/courseTestShowAction?&mid="
					+ pu.getUid() + "&oauth_token=" + pu.getOauth_token()
					+ "&oauth_token_secret=" + pu.getOauth_token_secret()
					+ "&id=" + id + "&deviceId=" + pu.getImeiNum()
					+ "&publicCourse=" + isCenter;
			String jsonStrDes = new CCM_File_down_up()
					.read_Json_NoThread(urlStr);
			// Parsed the same way as in publishing: code 1000 means success, and any other code is
			// reported with the server's msg.
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() == 1000) {
				return true;
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			asydialog = MyPublicDialog.createLoadingDialog(mContext);
			asydialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Closes the loading dialog before either toast is shown.
			if (asydialog != null && asydialog.isShowing()) {
				asydialog.cancel();
			}

			if (result) {
				Toast.makeText(mContext, "公布答案成功！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, beanResult.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
