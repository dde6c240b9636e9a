/*
 * Binds each student row in a course's management list and lets the teacher open the student's
 * profile, remove the student, or move them to another class of the course. Remove and move each
 * open a dialog whose confirm button starts a background task that posts the request with the
 * current user's credentials. On success the task deletes the row from the shared data list, marks
 * the adapter as changed and redraws. The move target is kept in one adapter-wide field that the
 * dialog's spinner writes and the move task reads. The host can call getIsRefresh to learn whether
 * any row was removed or moved.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.Members_Of_ClassInfo_Activity;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.StudentBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomDialog;
import com.coder.kzxt.views.MyPublicDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 学生管理Adapter
 * 
 */
public class StudentManageAdapter extends HolderBaseAdapter<StudentBean> {
	private Activity mContext;
	private int courseId;
	private int classId;
	/**
	 * Starts false and is set true by any successful remove or move; nothing in this class resets
	 * it.
	 */
	private Boolean isRefresh;
	private List<CourseClassBean> courseClassList;
	/**
	 * Target class id for a move, shared by every row's dialog: it holds whatever the most
	 * recently used spinner last selected, and the move task reads it when it runs.
	 */
	private int toClassId;
	/**
	 * Passed unchanged to both server requests.
	 */
	private String isCenter;
	private ImageLoader imageLoader;

	public StudentManageAdapter(Activity mContext, int courseId, int classId, List<StudentBean> data,
			List<CourseClassBean> courseClassList, String isCenter) {
		this.mContext = mContext;
		this.isRefresh = false;
		this.courseId = courseId;
		this.classId = classId;
		this.data = data;
		this.courseClassList = courseClassList;
		this.isCenter = isCenter;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView,
				parent, R.layout.item_studnet_manage);
		ImageView student_image = (ImageView) mViewHolder.findViewById(R.id.student_image);
		TextView student_name = (TextView) mViewHolder.findViewById(R.id.student_name);
		TextView student_login_account = (TextView) mViewHolder
				.findViewById(R.id.student_login_account);
		TextView student_school_id = (TextView) mViewHolder
				.findViewById(R.id.student_school_id);
		TextView fired_student = (TextView) mViewHolder.findViewById(R.id.fired_student);
		TextView transfer_student = (TextView) mViewHolder
				.findViewById(R.id.transfer_student);
		View view_line = mViewHolder.findViewById(R.id.view_line);
		ImageView gender = (ImageView) mViewHolder.findViewById(R.id.gender);

		final StudentBean bean = data.get(position);
		student_name.setText(bean.getUserName());
		// Any value other than exactly "male" falls back to the female icon.
		if (bean.getGender().equals("male")) {
			gender.setImageResource(R.drawable.user_male);
		} else {
			gender.setImageResource(R.drawable.user_female);
		}

		student_school_id.setText("班级: " + bean.getClassName());
		student_login_account.setText("学号: " + bean.getStudNum());
		imageLoader.displayImage(bean.getUserFace(), student_image,
				ImageLoaderOptions.headerOptions);

		// A classId of 0 hides the remove action and its divider, leaving only move; any other id
		// shows both.
		if (classId == 0) {
			fired_student.setVisibility(View.GONE);
			view_line.setVisibility(View.GONE);
		} else {
			fired_student.setVisibility(View.VISIBLE);
			view_line.setVisibility(View.VISIBLE);
		}

		student_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Members_Of_ClassInfo_Activity.class);
				intent.putExtra("userid", bean.getUserId());
				mContext.startActivity(intent);
			}
		});
		// 确定踢出
		fired_student.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CustomDialog dialog = new CustomDialog(mContext);
				TextView message = (TextView) dialog.findViewById(R.id.message);
				TextView leftBtn = (TextView) dialog.findViewById(R.id.leftBtn);
				TextView rightBtn = (TextView) dialog
						.findViewById(R.id.rightBtn);
				message.setText("确认踢出" + bean.getUserName() + "吗？");
				dialog.show();
				leftBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				// Confirm leaves the dialog open; the task closes it only on success, so after a
				// failed request it stays up for another try.
				rightBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new RemoveAsyncTask(bean, dialog, isCenter)
								.executeOnExecutor(Constants.exec);
					}
				});

			}
		});
		// 确定转班
		transfer_student.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CustomDialog dialog = new CustomDialog(mContext,R.layout.dlg_move_student_class);
				TextView name = (TextView) dialog.findViewById(R.id.name);
				Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
				TextView cancle = (TextView) dialog.findViewById(R.id.cancle);
				TextView commit = (TextView) dialog.findViewById(R.id.commit);
				name.setText(PublicUtils.getHeiHuiString("姓名：",bean.getUserName()));
				// Spinner options come from courseClassList, so a spinner position indexes the
				// same list.
				spinner.setAdapter(new SpinnerAdapter(mContext,courseClassList));
				dialog.show();
				cancle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				// Each selection overwrites the shared toClassId with the class at the chosen
				// position; for example, picking position 2 stores courseClassList.get(2).getId().
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						toClassId = courseClassList.get(arg2).getId();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
					
				});
				commit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The task sends toClassId as it stands when the task runs, not when this
						// dialog opened.
						new MoveStudentAsyncTask(bean,dialog,isCenter).executeOnExecutor(Constants.exec);
					}
				});
				
			}
		});
		return mViewHolder;
	}
	
	/**
	 * Moves one student to toClassId on a background thread; the bean and confirm dialog belong to
	 * the row that started it.
	 */
	private class MoveStudentAsyncTask extends AsyncTask<String, Integer, Boolean> {
		PublicUtils pu = new PublicUtils(mContext);
		StudentBean bean;
		CustomDialog dialog;
		String isCenter;
		Dialog asyDialog;
		BaseResult beanResult;
		public MoveStudentAsyncTask(StudentBean bean,CustomDialog dialog,String isCenter) {
			this.bean = bean;
			this.dialog = dialog;
			this.isCenter = isCenter;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Posting progress 1 makes the loading dialog appear on the UI thread before the
			// network call. onPostExecute later cancels that same dialog, and AsyncTask delivers
			// the progress callback before the result.
			publishProgress(1);
			// Sends the course, target class, student id and isCenter along with the device id,
			// user id and OAuth token pair held by PublicUtils.
			String jsonStrDes = new CCM_File_down_up().MoveStudentClass(
					"https://cncnc.example/Mobile/Index/moveUserCourseClassAction?",
					pu.getImeiNum(), pu.getUid() + "",
					pu.getOauth_token(), pu.getOauth_token_secret(),
					courseId+"",toClassId+"",bean.getUserId()+"",isCenter);

			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Only a result code of 1000 counts as success; anything else returns false, and the
			// stored beanResult supplies the message shown to the user.
			if (beanResult.getCode() == 1000) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				asyDialog = MyPublicDialog
						.createLoadingDialog(mContext);
				asyDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			asyDialog.cancel();
			if (result) {
				dialog.cancel();
				// Drops the row from the adapter's list and flags isRefresh before redrawing, so
				// the host can see the change.
				data.remove(bean);
				isRefresh = true;
				notifyDataSetChanged();
				Toast.makeText(mContext, "移动成功！", 0).show();
			} else {
				Toast.makeText(mContext, beanResult.getMsg(), 0).show();
			}
		}
	}
	
	/**
	 * Follows the same flow as the move task but sends no target class, removing the student from
	 * the course class.
	 */
	private class RemoveAsyncTask extends AsyncTask<String, Integer, Boolean> {
		PublicUtils pu = new PublicUtils(mContext);
		StudentBean bean;
		CustomDialog dialog;
		String isCenter;
		Dialog asyDialog;
		BaseResult beanResult;
		public RemoveAsyncTask(StudentBean bean,CustomDialog dialog,String isCenter) {
			this.bean = bean;
			this.dialog = dialog;
			this.isCenter = isCenter;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			publishProgress(1);
			String jsonStrDes = new CCM_File_down_up().RemoveUserClass(
					"https://cncnc.example/Mobile/Index/removeUserCourseClassAction?",
					pu.getImeiNum(), pu.getUid() + "",
					pu.getOauth_token(), pu.getOauth_token_secret(),
					courseId+"",bean.getUserId()+"",isCenter);

			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() == 1000) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] == 1) {
				asyDialog = MyPublicDialog
						.createLoadingDialog(mContext);
				asyDialog.show();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The loading dialog closes on both outcomes; the confirm dialog closes only on
			// success.
			asyDialog.cancel();
			if (result) {
				dialog.cancel();
				data.remove(bean);
				isRefresh = true;
				notifyDataSetChanged();
				Toast.makeText(mContext, "踢出成功！", 0).show();
			} else {
				Toast.makeText(mContext, beanResult.getMsg(), 0).show();
			}
		}
	}
	
	/**
	 * True once any remove or move has succeeded during this adapter's lifetime.
	 */
	public boolean getIsRefresh(){
		return isRefresh;
	}

	
}
