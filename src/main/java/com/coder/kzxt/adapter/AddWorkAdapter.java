/*
 * Lists test papers and lets the user publish any of them as a new exam or homework for a course
 * and class. Tapping a row's publish link opens a form dialog whose start and end times come from
 * a wheel date picker built in getDataPick. On commit, the form values are sent in a background
 * task, and on success that paper is removed from the list and isRefresh is set for the caller to
 * read. The correct and show flags and the five wheel views are adapter fields shared by whichever
 * dialog is open.
 */
package com.coder.kzxt.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.TestPageActivity;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.TestPageBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomDialog;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.kzxt.views.NumericWheelAdapter;
import com.coder.kzxt.views.OnWheelScrollListener;
import com.coder.kzxt.views.WheelView;

import java.util.Calendar;
import java.util.List;

public class AddWorkAdapter extends HolderBaseAdapter<TestPageBean>{
	/** 上下文 */
	private Context mContext;
	/** 课程id */
	private int courseId;
	/** 班级id */
	private int classId;
	/** type 0考试，1作业*/
	private int type;
	/** 判断考试是否有新增 */
	private Boolean isRefresh;
	/** 判断是不是单位公共课程 */
	private String isCenter;
	/**
	 * Read once when the adapter is built, so the picker's year range and initial positions follow
	 * the moment of construction, not the moment the picker opens.
	 */
	Calendar c = Calendar.getInstance();
	final int curYear = c.get(Calendar.YEAR);
	int curMonth = c.get(Calendar.MONTH)+1 ;
	int curDate = c.get(Calendar.DAY_OF_MONTH);
	int curHour= c.get(Calendar.HOUR_OF_DAY);
	int curMinute= c.get(Calendar.MINUTE);
	
	/** 自己定义的，选择了正确答案显示否 */
	private int correct;
	/** 自己定义的，提交后是否显示答案 */
	private int show;

	/**
	 * Reassigned each time getDataPick runs; scrollListener and the set button read whatever
	 * picker was opened last.
	 */
	private WheelView year = null;
	private WheelView month = null;
	private WheelView day = null;
	private WheelView hour = null;
	private WheelView mins = null;
	
	/**
	 * type is kept as given and drives both the dialog's labels and default flags and the type
	 * value sent to the server; isRefresh starts false so getIsRefresh never unboxes null.
	 */
	public AddWorkAdapter(Context context, List<TestPageBean> testPageBeanList, int classId, int courseId, int type, String isCenter) {
		mContext = context;
		data = testPageBeanList;
		this.classId = classId;
		this.courseId = courseId;
		this.type = type;
		this.isRefresh = false;
		this.isCenter = isCenter;
	}
	
	/**
	 * Becomes true after at least one successful publish, so a caller can decide whether to
	 * reload.
	 */
	public boolean getIsRefresh() {
		return isRefresh;
	}
	
	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.item_add_work);
		TextView work_name = (TextView) mViewHolder.findViewById(R.id.work_name);
		TextView work_time = (TextView) mViewHolder.findViewById(R.id.work_time);
		TextView public_work = (TextView) mViewHolder.findViewById(R.id.public_work);
		// Final so the click listeners and the background task below all refer to this row's
		// paper.
		final TestPageBean bean = data.get(position);
		work_name.setText(bean.getName());
		work_time.setText(DateUtil.getDateSecond(Long.valueOf(bean.getCreatedTime())));
		public_work.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomDialog customDialog = new CustomDialog(mContext,R.layout.dlg_add_work_view);
                customDialog.show();
                
                TextView title = (TextView) customDialog.findViewById(R.id.title);
                final EditText name = (EditText) customDialog.findViewById(R.id.name);
                final EditText remark = (EditText) customDialog.findViewById(R.id.remark);
                final TextView start_time = (TextView) customDialog.findViewById(R.id.start_time);
                final TextView end_time = (TextView) customDialog.findViewById(R.id.end_time);
                final TextView text_left = (TextView) customDialog.findViewById(R.id.text_left);
                final TextView text_right = (TextView) customDialog.findViewById(R.id.text_right);
                final ImageView cancle = (ImageView) customDialog.findViewById(R.id.cancle);
                TextView commit = (TextView) customDialog.findViewById(R.id.commit);
                // Each time the dialog opens, the shared correct and show flags are reset: an exam
                // starts with correct on and show off, anything else starts the other way round,
                // and the two icons are set to match.
                if (type == 0) {
                	title.setText("添加考试");
                	name.setHint("请输入考试名称");
					remark.setHint("请输入考试简介");
					correct = 1;
					show = 0;
					
					text_left.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_radio_button_checkon, 0, 0, 0);
					text_right.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_radio_button_checkoff, 0, 0, 0);
				} else {
					title.setText("添加作业");
					name.setHint("请输入作业名称");
					remark.setHint("请输入作业简介");
					correct = 0;
					show = 1;
					
					text_left.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_radio_button_checkoff, 0, 0, 0);
					text_right.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_radio_button_checkon, 0, 0, 0);
				}
                // Each label is a checkbox toggled between 0 and 1, with its icon swapped to
                // mirror the flag.
                text_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (correct == 0) {
							correct = 1;
							text_left.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_radio_button_checkon, 0, 0, 0);
						} else {
							correct = 0;
							text_left.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_radio_button_checkoff, 0, 0, 0);
						}
					}
				});
                
                text_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (show == 0) {
							show = 1;
							text_right.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_radio_button_checkon, 0, 0, 0);
						} else {
							show = 0;
							text_right.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_radio_button_checkoff, 0, 0, 0);
						}
					}
				});
                // Both time fields are filled only through the picker, which writes the chosen
                // text straight into the tapped TextView.
                start_time.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getDataPick(start_time);
					}
                });
                end_time.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getDataPick(end_time);
					}
                });
                
                cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.cancel();
					}
				});
                
                commit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String nameString = name.getText().toString().trim();
						String startTimeString = start_time.getText().toString();
						String endTimeString = end_time.getText().toString();
						// Checks run in order and only the first failure is shown: trimmed name,
						// start time, end time, then end after start as judged by PublicUtils.
						if (nameString.equals("")) {
							Toast.makeText(mContext, "输入名称不能为空", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(startTimeString)) {
							Toast.makeText(mContext, "开始时间不能为空", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(endTimeString)) {
							Toast.makeText(mContext, "结束时间不能为空", Toast.LENGTH_SHORT).show();
						} else if (!PublicUtils.EndTimeGreaterStartTime(startTimeString, endTimeString)) {
							Toast.makeText(mContext, "结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
						} else {
							// The flags are sent as the strings "0" or "1"; the remark is trimmed
							// but may be empty.
							new AddWorkTestAsyncTask(customDialog, bean, nameString, remark.getText().toString().trim(), String.valueOf(correct), String.valueOf(show), startTimeString, endTimeString, isCenter).executeOnExecutor(Constants.exec);
						}
					}
				});
			}
		});
		
		// Tapping the row itself opens the paper in preview mode instead of publishing it.
		mViewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TestPageActivity.class);
				intent.putExtra("resultId", bean.getTestId());
				intent.putExtra("showType", "preview");
		        intent.putExtra("limitedTime", bean.getLimitedTime());
				intent.putExtra("publicCourse", isCenter);
		        mContext.startActivity(intent);
			}
		});
		return mViewHolder;
	}
	
	/**
	 * Builds the picker dialog: year spans only curYear and curYear+1, month and day wheels start
	 * on today, and day is sized from the current month until year or month scrolling changes it.
	 */
	private void getDataPick(final TextView textView){
        final CustomDialog view = new CustomDialog(mContext,R.layout.view_time_picker);
        view.show();
		year = (WheelView) view.findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(curYear, curYear+1);
		year.setAdapter(numericWheelAdapter1);
		year.setLabel("年");
		year.setCyclic(false);
		year.addScrollingListener(scrollListener);

		month = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
		month.setAdapter(numericWheelAdapter2);
		month.setLabel("月");
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		day = (WheelView) view.findViewById(R.id.day);
		// Must run after day is found and before setCurrentItem on day, since it installs the day
		// adapter.
		initDay(curYear,curMonth);
		day.setLabel("日");
		day.setCyclic(true);

		hour = (WheelView) view.findViewById(R.id.hour);
		NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(0, 23);
		hour.setAdapter(numericWheelAdapter3);
		hour.setLabel("时");
		hour.setCyclic(true);

		mins = (WheelView) view.findViewById(R.id.mins);
		NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(0, 59);
		mins.setAdapter(numericWheelAdapter4);
		mins.setLabel("分");
		mins.setCyclic(true);

		// Wheel items are zero-based, so month and day are shifted down by one while hour and
		// minute match their values directly.
		year.setCurrentItem(0);
		month.setCurrentItem(curMonth-1);
		day.setCurrentItem(curDate-1);
		hour.setCurrentItem(curHour);
		mins.setCurrentItem(curMinute);
		
        Button bt = (Button) view.findViewById(R.id.set);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Items map back by adding curYear, 1, 1, 0 and 0, with no zero padding; year item
				// 1, month item 2, day item 4, hour 9, minute 5 gives "(curYear+1)-3-5  9:5:00",
				// with two spaces before the time.
				StringBuffer sb = new StringBuffer();
				sb.append((year.getCurrentItem()+curYear)).append("-").append((month.getCurrentItem() + 1)).append("-")
				.append((day.getCurrentItem() + 1)).append("  ").append(hour.getCurrentItem()).append(":")
				.append(mins.getCurrentItem()).append(":00");
				textView.setText(sb.toString());
				view.cancel();
			}
		});
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				view.cancel();
			}
		});
	}
	
	/**
	 * Attached only to the year and month wheels; when either stops scrolling, the day wheel is
	 * rebuilt for the newly chosen month.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		// Reads the wheel positions, not the values passed in, so the result is the same whichever
		// of the two wheels stopped.
		public void onScrollingFinished(WheelView wheel) {
			int n_year = year.getCurrentItem() + curYear;
			int n_month = month.getCurrentItem() + 1;
			initDay(n_year,n_month);
		}
	};

	/**
	 * Replacing the adapter leaves the day wheel's current index untouched; "%02d" affects only
	 * how days are displayed, not the text the set button builds.
	 */
	private void initDay(int selectedYear,int selectedMonth) {
		day.setAdapter(new NumericWheelAdapter(1, getDay(selectedYear,selectedMonth),
				"%02d"));
	}
	
	/**
	 * 根据当前年月获取这个月有几天
	 */
	private int getDay(int year,int month) {
		// February gets 29 days whenever year % 4 is 0 and 28 otherwise; 1, 3, 5, 7, 8, 10 and 12
		// get 31, and every other month gets 30, e.g. getDay(y, 4) returns 30.
		int i = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			i = 31;
			break;
		case 2:
			i = flag ? 29 : 28;
			break;
		default:
			i = 30;
			break;
		}
		return i;
	}
	
	/**
	 * Sends one publish request off the UI thread and updates the list and dialogs with the
	 * outcome.
	 */
	private class AddWorkTestAsyncTask extends AsyncTask<String, Integer, Boolean> {
		
		Dialog asydialog;
		BaseResult beanResult;
		TestPageBean bean;
		String title;
		String remark;
		String correct;
		String show;
		String startTime;
		String endTime;
		CustomDialog dialog;
		/** 判断是不是单位公共课程 */
		private String isCenter;

		public AddWorkTestAsyncTask(CustomDialog customDialog, TestPageBean bean, String title, String remark, String correct, String show,
				String startTime, String endTime, String isCenter) {
			this.bean = bean;
			this.title = title;
			this.remark = remark;
			this.correct = correct;
			this.show = show;
			this.startTime = startTime;
			this.endTime = endTime;
			this.dialog = customDialog;
			this.isCenter = isCenter;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Triggers onProgressUpdate, which runs on the UI thread and shows the loading dialog
			// while the request runs.
			publishProgress(1);
			PublicUtils pu = new PublicUtils(mContext);
			beanResult = PublicUtils.getJsonString(new CCM_File_down_up().AddWorkTest("https://api.example/Mobile/Index/addCourseTestAction?", pu.getImeiNum(), String.valueOf(pu.getUid()), pu.getOauth_token(), pu.getOauth_token_secret(), String.valueOf(classId), String.valueOf(courseId), bean.getTestId(), String.valueOf(type), title, remark, correct, show, startTime, endTime, isCenter));
			// A response code of 1000 counts as success; any other code is treated as failure,
			// with the server message shown.
			return beanResult.getCode() == 1000 ? true : false;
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
			// Only a loading dialog that was actually created and is still showing gets cancelled.
			if (asydialog != null && asydialog.isShowing()) {
				asydialog.cancel();
			}
			// On success, the paper is removed from the list so it cannot be published twice, and
			// the form dialog is closed; on failure the form stays open so the user can retry.
			if (result) {
				isRefresh = true;
				dialog.cancel();
				data.remove(bean);
				AddWorkAdapter.this.notifyDataSetChanged();
				Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
			} else {
				// Shows the message carried in the parsed result.
				Toast.makeText(mContext, beanResult.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}
