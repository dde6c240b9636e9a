/*
 * Shows a teacher's roll-call history for one course and class. The list header holds a pie chart
 * of average signed and unsigned counts and the total number of calls, and below it is a paged
 * list that mixes date rows with per-session rows. SignRecord_AsyncTask fetches one page and
 * decrypts the JSON reply. It builds the request from the shared fields courseId, classId,
 * publicCourse, startTime, endTime, month and page, then flattens the reply into dataList and
 * rebuilds the adapter. The server's startTime and endTime overwrite those fields, so the date
 * picker later opens on them. Long-pressing a session row deletes it through
 * CancelSignRecord_AsyncTask, and the screen then reloads page 1; isButton keeps the date picker,
 * detail view and delete disabled until a non-empty load succeeds.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomDialog;
import com.coder.kzxt.views.NumericWheelAdapter;
import com.coder.kzxt.views.OnWheelScrollListener;
import com.coder.kzxt.views.PieChartView;
import com.coder.kzxt.views.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点名记录
 */
public class SignRecord_Activity extends Activity {
	private ImageView back_title_button; // 返回键
	private PullToRefreshListView pullListView; // 下拉刷新控件
	private ListView listView; // 真正的列表
	private SignRecordAdapter signAdapter; // 点名记录适配器
	/**
	 * Page-1 loads replace this list and load-more appends to it; the adapter reads it directly,
	 * so date rows and session rows share one index space.
	 */
	private ArrayList<HashMap<String, String>> dataList; // 点名返回时的列表数据
	private String courseId; // 课程id
	private String classId; // 班级id
	/**
	 * Passed unchanged into both the list request and the delete request.
	 */
	private String publicCourse; // 是否是公共课
	private PublicUtils pu;

	/**
	 * Captured once in onCreate, so "today" for the wheel ranges and the "all" preset is the
	 * moment the screen opened.
	 */
	private Calendar c; // 日期选择类

	private View headerView; // 点名记录添加进来的HeadView
	private TextView noSign; // 平均未出勤文字
	private TextView sign; // 平均出勤文字
	private TextView totalNum; // 总人数
	private PieChartView signPieChat; // 饼状图
	private LinearLayout signRecod_text; // 点名记录文字
	private TextView signRecod_totalNum; // 总次数
	private TextView fromTime; // 自定义联动起始时间
	private TextView toTime; // 自定义联动结束时间
	/**
	 * Set from the server's totalPage on every successful parse; pull-up paging stops once page
	 * equals it.
	 */
	private int totalpage; // 点名记录列表的总页数
	private Button load_fail_button; // 点名记录请求失败时的刷新按钮

	private WheelView fromYear; // 自定义联动起始时间选择
	private WheelView fromMonth;
	private WheelView fromDay;
	private WheelView toYear; // 自定义联动结束时间选择
	private WheelView toMonth;
	private WheelView toDay;

	private int[] COLOR = { R.color.huang4_new, R.color.lv10_new };
	private RelativeLayout signTime_lay; // 关于时间选择 布局
	/**
	 * Query filter: "1" or "6" for the presets, "all" for everything, or "" when an explicit range
	 * is used.
	 */
	private String month = "";
	/**
	 * Holds "" (server chooses), a year-month-day string picked in the dialog, or the server's
	 * numeric value after a load; the wheel helpers and initPieChat parse it with Long.valueOf.
	 */
	private String startTime = "";
	private String endTime = "";
	private LinearLayout view_load_netfail; // 数据加载

	private LinearLayout load_fail_layout; // 点名记录请求列表失败布局
	private LinearLayout no_info_layout; // 点名记录没有数据布局
	private ImageView no_info_img;
	private TextView no_info_text;
	private LinearLayout jiazai_layout; // 加载动画布局
	private RelativeLayout network_set_layout; // 网络不给力布局
	private CustomDialog dialog; // 弹出窗

	/**
	 * False while a fresh load runs or after a failed or empty load; true only after a load
	 * returns rows.
	 */
	private boolean isButton = false; // 默认设置按钮不可点击
	/**
	 * Page of the list request; reset to 1 by every action that restarts the list.
	 */
	private int page = 1; // 默认请求第一页

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pull_refresh_list);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(SignRecord_Activity.this);
		c = java.util.Calendar.getInstance();
		dataList = new ArrayList<HashMap<String, String>>();
		// Missing extras become "", so the query string gets empty values instead of the text
		// "null".
		courseId = getIntent().getStringExtra("courseId") != null ? getIntent()
				.getStringExtra("courseId") : "";
		classId = getIntent().getStringExtra("classId") != null ? getIntent()
				.getStringExtra("classId") : "";
		publicCourse = getIntent().getStringExtra("publicCourse") != null ? getIntent()
				.getStringExtra("publicCourse") : "";
		initView();
		initListener();
		// 请求数据
		if (Constants.API_LEVEL_11) {
			new SignRecord_AsyncTask(false, false).executeOnExecutor(Constants.exec, String.valueOf(page));
		} else {
			new SignRecord_AsyncTask(false, false).execute(String.valueOf(page));
		}
	}

	@SuppressLint("InflateParams")
	private void initView() {
		back_title_button = (ImageView) findViewById(R.id.leftImage);
		((TextView) findViewById(R.id.title)).setText("点名记录");
		// Inflated without a parent and hidden until the first load that returns rows; it is added
		// to the list here, before any adapter is attached in onPostExecute.
		headerView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.include_signpiechart, null);
		headerView.setVisibility(View.GONE);

		pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);// 上下拉刷新控件
		// Enables loading at the bottom of the list, which drives onPullUpToRefresh paging below.
		pullListView.setScrollLoadEnabled(true);
		view_load_netfail = (LinearLayout) findViewById(R.id.view_load_netfail_lay);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		network_set_layout.setVisibility(View.GONE);

		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		no_info_img = (ImageView) findViewById(R.id.no_info_img);
		no_info_img.setImageResource(R.drawable.no_info_record);
		no_info_text = (TextView) findViewById(R.id.no_info_text);

		listView = pullListView.getRefreshableView(); // 真正的列表
		signTime_lay = (RelativeLayout) headerView
				.findViewById(R.id.signTime_lay); // 关于时间选择 布局
		// The date-range row stays visible; its click is gated by isButton rather than by
		// visibility.
		signTime_lay.setVisibility(View.VISIBLE); // 默认显示该布局
		fromTime = (TextView) headerView.findViewById(R.id.fromTime);
		toTime = (TextView) headerView.findViewById(R.id.toTime);
		noSign = (TextView) headerView.findViewById(R.id.noSign); // 平均未出勤
		noSign = (TextView) headerView.findViewById(R.id.noSign); // 平均未出勤
		sign = (TextView) headerView.findViewById(R.id.sign); // 平均出勤
		totalNum = (TextView) headerView.findViewById(R.id.totalNum); // 总人数
		totalNum.setVisibility(View.GONE);
		signPieChat = (PieChartView) headerView
				.findViewById(R.id.signPieChat);// 饼状图
		signRecod_text = (LinearLayout) headerView
				.findViewById(R.id.signRecod_text); // 点名记录文字
		signRecod_text.setVisibility(View.VISIBLE);
		signRecod_totalNum = (TextView) headerView
				.findViewById(R.id.signRecod_totalNum); // 总次数
		// The list wraps the adapter so this header occupies the first row above all record rows.
		listView.addHeaderView(headerView); // 添加自定义view至listview顶端
		listView.setDivider(null);
	}

	private void initListener() {
		// 返回键监听
		back_title_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SignRecord_Activity.this.finish();
			}
		});
		// 点名记录请求失败的刷新按钮
		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry clears the dates so the server chooses the range again; month keeps its
				// last value and the fresh load restores the loading overlay.
				load_fail_layout.setVisibility(View.GONE);
				page = 1;
				startTime = "";
				endTime = "";
				if (Constants.API_LEVEL_11) {
					new SignRecord_AsyncTask(false, false).executeOnExecutor(Constants.exec,
							String.valueOf(page));
				} else {
					new SignRecord_AsyncTask(false, false)
							.execute(String.valueOf(page));
				}

			}
		});
		// 为ListView添加下拉刷新监听器
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Reloads page 1 with the current filters and replaces dataList; paging is
						// re-enabled in case an earlier pull-up disabled it.
						page = 1;
						new SignRecord_AsyncTask(false, false).execute(String
								.valueOf(page));
						pullListView.setScrollLoadEnabled(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With totalpage 3 and page 3, further scroll loading is switched off.
						// With page 2, page becomes 3 and the results are appended (isload_more
						// true), with no overlay.
						if (totalpage == page) {
							pullListView.setScrollLoadEnabled(false);
						} else {
							pullListView.setScrollLoadEnabled(true);
							page += 1;
							new SignRecord_AsyncTask(true, false).executeOnExecutor(Constants.exec, String.valueOf(page));
						}
					}
				});
		// 日期设置监听
		signTime_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored until a successful non-empty load has set isButton.
				if (isButton) {
					showPopuWindows();
				}
			}
		});

	}

	// 显示日期设置弹出窗口
	private void showPopuWindows() {
		// A new dialog is built on every open and kept in the field so the inner listeners can
		// dismiss it; initSetTime must run before show so the wheels exist and point at the
		// current range.
		dialog = new CustomDialog(SignRecord_Activity.this,
				R.layout.dialog_selecttime, R.style.DialogBlack, Gravity.BOTTOM);
		TextView cancelSelectTime = (TextView) dialog
				.findViewById(R.id.cancelSelectTime);
		TextView nearOneMouth = (TextView) dialog.findViewById(R.id.nearOneMouth);
		TextView nearSixMouth = (TextView) dialog.findViewById(R.id.nearSixMouth);
		TextView nearAllMouth = (TextView) dialog.findViewById(R.id.nearAllMouth);
		TextView dialog_ensure = (TextView) dialog.findViewById(R.id.dialog_ensure);

		initSetTime(dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		cancelSelectTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		nearOneMouth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Preset: clears the explicit range, sets month to "1" and restarts from page 1 so
				// the list is replaced.
				startTime = "";
				endTime = "";
				month = "1";
				dialog.dismiss();
				page = 1;
				new SignRecord_AsyncTask(false, false).execute(String.valueOf(page));
			}
		});
		nearSixMouth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startTime = "";
				endTime = "";
				month = "6";
				dialog.dismiss();
				page = 1;
				new SignRecord_AsyncTask(false, false).execute(String.valueOf(page));
			}
		});
		nearAllMouth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startTime = "";
				// Calendar.MONTH is zero-based, hence the +1; the month and day are not zero
				// padded, so the third month's fifth day is written as 3 and 5.
				endTime = c.get(java.util.Calendar.YEAR) + "-"
						+ (c.get(java.util.Calendar.MONTH) + 1) + "-"
						+ (c.get(java.util.Calendar.DAY_OF_MONTH));
				month = "all";
				dialog.dismiss();
				page = 1;
				new SignRecord_AsyncTask(false, false).execute(String.valueOf(page));
			}
		});
		// 确定时间选择后
		dialog_ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wheel indices map back to values: year is 1970 + index, and month and day are
				// index + 1. Both strings are turned into stamps by DateUtil.timeStamp and
				// compared as integers.
				String fromDateStamp = DateUtil
						.timeStamp(calculateSelectYear(fromYear.getCurrentItem())
								+ "-" + (fromMonth.getCurrentItem() + 1) + "-"
								+ (fromDay.getCurrentItem() + 1));
				String toDateStamp = DateUtil.timeStamp(calculateSelectYear(toYear
						.getCurrentItem())
						+ "-"
						+ (toMonth.getCurrentItem() + 1)
						+ "-"
						+ (toDay.getCurrentItem() + 1));
				Log.i("type", "--fromDateStamp=" + fromDateStamp + ",--"
						+ toDateStamp);
				// A start later than the end shows a toast and leaves the dialog open; equal dates
				// pass.
				if (Integer.valueOf(fromDateStamp) > Integer.valueOf(toDateStamp)) {
					Toast.makeText(SignRecord_Activity.this, "结束时间不可早于开始时间，请重新选择",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Stores the range as unpadded year-month-day strings for the request, but
					// writes zero-padded labels into the header.
					startTime = calculateSelectYear(fromYear.getCurrentItem())
							+ "-" + (fromMonth.getCurrentItem() + 1) + "-"
							+ (fromDay.getCurrentItem() + 1);
					endTime = calculateSelectYear(toYear.getCurrentItem()) + "-"
							+ (toMonth.getCurrentItem() + 1) + "-"
							+ (toDay.getCurrentItem() + 1);
					fromTime.setText(calculateSelectYear(fromYear.getCurrentItem())
							+ "年"
							+ calculateTempTime(fromMonth.getCurrentItem() + 1)
							+ "月"
							+ calculateTempTime(fromDay.getCurrentItem() + 1)
							+ "日");
					toTime.setText(calculateSelectYear(toYear.getCurrentItem()) + "年"
							+ calculateTempTime(toMonth.getCurrentItem() + 1) + "月"
							+ calculateTempTime(toDay.getCurrentItem() + 1) + "日");
					// Clearing month lets the explicit range drive the query; isTime true stops
					// initPieChat from overwriting the labels just set.
					month = "";
					dialog.dismiss();
					page = 1;
					new SignRecord_AsyncTask(false, true).execute(String.valueOf(page));

				}
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		// Shows the dialog only when it is not already on screen.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	// 格式化时间"dd"
	private String calculateTempTime(int tempInt) {
		// Pads to two digits: 7 becomes "07", while 12 stays "12".
		String tempTime = "";
		if (tempInt < 10) {
			tempTime = "0" + tempInt;
		} else {
			tempTime = "" + tempInt;
		}
		return tempTime;
	}

	// 初始化时间选择器
	private void initSetTime(CustomDialog dialog) {
		fromYear = (WheelView) dialog.findViewById(R.id.fromYear);
		fromMonth = (WheelView) dialog.findViewById(R.id.fromMonth);
		fromDay = (WheelView) dialog.findViewById(R.id.fromDay);
		toYear = (WheelView) dialog.findViewById(R.id.toYear);
		toMonth = (WheelView) dialog.findViewById(R.id.toMonth);
		toDay = (WheelView) dialog.findViewById(R.id.toDay);
		// Uses the Calendar captured in onCreate, not a fresh one.
		int curYear = c.get(Calendar.YEAR);// 摄取当前 年
		int curMonth = c.get(Calendar.MONTH) + 1;// 获取当前 月
		int curDate = c.get(Calendar.DAY_OF_MONTH);// 获取当前 月中的第几天
		// fromYear Item
		fromYear.setAdapter(new NumericWheelAdapter(Integer.valueOf("1970"),
				curYear));
		fromYear.setCyclic(false);
		fromYear.addScrollingListener(fromScrollListener);
		// fromMonth Item
		fromMonth.setAdapter(new NumericWheelAdapter(1, 12));
		fromMonth.setCyclic(true);
		fromMonth.addScrollingListener(fromScrollListener);

		// fromDay Item
		int gapYear = curYear - calculateGetYear(startTime);
		if (gapYear > 0) {
			initDay(fromDay, curYear - gapYear, calculateMonth(startTime) + 1);
		} else {
			initDay(fromDay, curYear, calculateMonth(startTime) + 1);
		}
		fromDay.setCyclic(true);

		// 设置时间定位
		fromYear.setCurrentItem(calculateYear(startTime));
		fromMonth.setCurrentItem(calculateMonth(startTime));
		fromDay.setCurrentItem(calculateDay(startTime));

		// toYear Item
		toYear.setAdapter(new NumericWheelAdapter(Integer.valueOf("1970"),
				curYear));
		toYear.setCyclic(false);
		toYear.addScrollingListener(toScrollListener);
		// toMonth Item
		toMonth.setAdapter(new NumericWheelAdapter(1, 12));
		toMonth.setCyclic(true);
		toMonth.addScrollingListener(toScrollListener);
		// toDay Item
		initDay(toDay, curYear, curMonth);
		toDay.setCyclic(true);
		// 设置时间定位
		toYear.setCurrentItem(calculateYear(endTime));
		toMonth.setCurrentItem(calculateMonth(endTime));
		toDay.setCurrentItem(calculateDay(endTime));
	}

	// 滚动时间监听
	OnWheelScrollListener fromScrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// When the year or month wheel stops, the day wheel is rebuilt for that month. Month
			// index 1 in a year divisible by 4 gives 29 days.
			int f_year = fromYear.getCurrentItem() + 1970;
			int f_month = fromMonth.getCurrentItem() + 1;
			initDay(fromDay, f_year, f_month);
		}
	};

	// 滚动时间监听
	OnWheelScrollListener toScrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Same recomputation for the end wheels; scrolling the day wheel itself has no
			// listener, so its length does not change.
			int t_year = toYear.getCurrentItem() + 1970;
			int t_month = toMonth.getCurrentItem() + 1;
			initDay(toDay, t_year, t_month);
		}
	};

	/**
	 * 初始化饼状图
	 */
	public void initPieChat(String averageSigned, String averageUnsigned, String callTimes,boolean isTime) {
		// startTime and endTime must be numeric here. This runs from onPostExecute after
		// doInBackground stored the server's values.
		Log.i("type", "--请求放至起始时间--"+ DateUtil.getDateStrText(Long.valueOf(startTime)));
		Log.i("type", "--请求放至结束时间--"+ DateUtil.getDateStrText(Long.valueOf(endTime)));
		// For a preset or plain load the header labels are rewritten from the server's range;
		// after an explicit pick (isTime true) the labels set in the dialog are kept.
		if (!isTime) {
			Log.i("type", "--是否走这里了-----------");
			if (!TextUtils.isEmpty(fromTime+"")) {
				fromTime.setText(DateUtil.getDateStrText(Long.valueOf(startTime))+ "至");
			} 
			if (!TextUtils.isEmpty(toTime+"")) {
				toTime.setText(DateUtil.getDateStrText(Long.valueOf(endTime)));
			} 
			
		}
		noSign.setText(" 未签到 ");
		sign.setText(" 已签到 ");
		signRecod_totalNum.setText("总次数   " + callTimes);
		// Both averages must be integer strings; Integer.valueOf throws otherwise. The pie gets
		// signed and unsigned as its two slices.
		PieChartView.PieItemBean[] items = {
				new PieChartView.PieItemBean(Integer.valueOf(averageSigned), ""),
				new PieChartView.PieItemBean(Integer.valueOf(averageUnsigned), "") };
		signPieChat.setPieItems(items);

	}

	// 日期格式转换计算
	private int calculateDay(String time) {
		// Index 2 of the "/"-split DateUtil.getDateStr text is the day; subtracting 1 turns it
		// into a day-wheel index.
		String tempDate = DateUtil.getDateStr(Long.valueOf(time)).split("/")[2];
		int calculateYear = Integer.valueOf(tempDate) - 1;
		return calculateYear;

	}

	private int calculateMonth(String time) {
		// Index 1 is the month; the result is zero-based, so the 12th month gives 11.
		String tempDate = DateUtil.getDateStr(Long.valueOf(time)).split("/")[1];
		int calculateYear = Integer.valueOf(tempDate) - 1;
		return calculateYear;

	}

	private int calculateYear(String time) {
		// Index 0 is the year; subtracting 1970 gives the year-wheel index.
		String tempDate = DateUtil.getDateStr(Long.valueOf(time)).split("/")[0];
		int calculateYear = Integer.valueOf(tempDate) - 1970;
		return calculateYear;

	}

	private int calculateGetYear(String time) {
		// Same split as calculateYear, but returns the plain year for the gapYear arithmetic in
		// initSetTime.
		String tempDate = DateUtil.getDateStr(Long.valueOf(time)).split("/")[0];
		int calculateYear = Integer.valueOf(tempDate);
		return calculateYear;

	}

	private int calculateSelectYear(int time) {
		// Inverse of calculateYear: wheel index 0 is 1970.
		int tempYear = time + 1970;
		return tempYear;

	}

	// 日期定义
	private void initDay(WheelView day, int arg1, int arg2) {
		// Day labels run from 1 to the month length and use "%02d", so they show as 01, 02 and so
		// on.
		day.setAdapter(new NumericWheelAdapter(1, getDay(arg1, arg2), "%02d"));
	}

	// 日期设置
	private int getDay(int year, int month) {
		// Months 1, 3, 5, 7, 8, 10 and 12 get 31 days. Month 2 gets 29 when year % 4 is 0 and 28
		// otherwise. Any other month value, including out-of-range ones, gets 30.
		int day = 30;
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
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	/**
	 * 点名记录适配器
	 */
	private class SignRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts date rows and session rows together, since both live in dataList.
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given; its child views are looked up again on
			// every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(SignRecord_Activity.this)
						.inflate(R.layout.item_signrecord, null);
			}
			LinearLayout signRecord_lay = (LinearLayout) convertView
					.findViewById(R.id.signRecord_lay); // 周，时间布局
			TextView signRecord_textTimeWeek = (TextView) convertView
					.findViewById(R.id.signRecord_textTimeWeek); // 周
			TextView signRecord_textTimeDay = (TextView) convertView
					.findViewById(R.id.signRecord_textTimeDay); // 年月日
			LinearLayout signRecord_numLay = (LinearLayout) convertView
					.findViewById(R.id.signRecord_numLay); // 出勤人数布局
			TextView signRecord_sign = (TextView) convertView
					.findViewById(R.id.signRecord_sign); // 出勤人数
			TextView signRecord_noSign = (TextView) convertView
					.findViewById(R.id.signRecord_noSign); // 未出勤人数
			TextView signRecord_totalNum = (TextView) convertView
					.findViewById(R.id.signRecord_totalNum); // 出勤总人数
			TextView signRecord_endTime = (TextView) convertView
					.findViewById(R.id.signRecord_endTime); // 出勤时间

			HashMap<String, String> tempData = dataList.get(position);
			// Only date rows carry a signDate key. Session maps return null, which
			// TextUtils.isEmpty treats as empty, so they take the else branch. Date rows show the
			// weekday and a dotted date from the signDate timestamp.
			if (!TextUtils.isEmpty(tempData.get("signDate"))) {
				signRecord_lay.setVisibility(View.VISIBLE);
				signRecord_numLay.setVisibility(View.GONE);
				signRecord_textTimeWeek.setText(DateUtil.getWeekSimple(Long
						.valueOf(tempData.get("signDate"))));
				signRecord_textTimeDay.setText(DateUtil.getDateStrDot(Long
						.valueOf(tempData.get("signDate"))));
			} else {
				signRecord_lay.setVisibility(View.GONE);
				signRecord_numLay.setVisibility(View.VISIBLE);
				// Copied into finals so the click listeners capture this row's values, not
				// whatever the recycled view showed before.
				final String tempCourseId = tempData.get("courseId") ; 
				final String tempClassId = tempData.get("classId") ; 
				final String tempNumber = tempData.get("number") ; 
				String tempSignInNum = tempData.get("signInNum") ; 
				String tempUnSignInNum = tempData.get("unSignInNum") ; 
				String tempTotalNum = tempData.get("totalNum") ; 
				String tempStm = tempData.get("stm") ; 
				String tempFriendStm = tempData.get("friendStm") ; 
				String tempFriendEtm = tempData.get("friendEtm") ; 
				String tempEtm = tempData.get("etm") ; 
				final String tempPublicCourse = tempData.get("publicCourse") ; 
				
				signRecord_sign.setText(tempSignInNum);
				signRecord_noSign.setText(tempUnSignInNum);
				signRecord_totalNum.setText(tempTotalNum);

				// etm is parsed as a long timestamp and shown as a time of day.
				signRecord_endTime.setText(DateUtil.getHour_Second(Long
						.valueOf(tempEtm)));
				// 跳转至点名记录详情
				signRecord_numLay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the detail screen only while isButton is set, passing the row's
						// own ids and record number.
						if (isButton) {
							Intent intent = new Intent(SignRecord_Activity.this,
									SignDetail_Activity.class);
							intent.putExtra("courseId",tempCourseId);
							intent.putExtra("classId",tempClassId);
							intent.putExtra("publicCourse",tempPublicCourse);
							intent.putExtra("number",tempNumber);
							startActivity(intent);
						}
					}
				});
				// item长按删除点名记录
				signRecord_numLay
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								// Returns true, consuming the long press, only when the confirm
								// dialog is shown; otherwise the event is not consumed.
								if (isButton) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											SignRecord_Activity.this);
									builder.setTitle("提示");
									builder.setMessage("确定要删除记录吗？");
									builder.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The loading overlay stays up until the delete's
													// follow-up reload or the failure branch hides it.
													jiazai_layout.setVisibility(View.VISIBLE);
													new CancelSignRecord_AsyncTask()
															.executeOnExecutor(Constants.exec, tempNumber);
													dialog.dismiss();
												}
											});
									builder.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									AlertDialog dlg = builder.create();
									dlg.show();
									return true;
								} else {
									return false;
								}

							}
						});
			}
			return convertView;
		}
	}

	/**
	 * 请求数据后生成UI
	 */
	private class SignRecord_AsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private String averageSigned; // 平均出勤人数
		private String averageUnsigned; // 平均未出勤人数
		private String callTimes; // 总点名次数
		private String nowMemberNum; // 班级总人数
		/**
		 * One page in display order: each date row is followed by its session rows.
		 */
		private ArrayList<HashMap<String, String>> tempData = new ArrayList<HashMap<String, String>>();
		/**
		 * isload_more appends to dataList and skips the loading overlay; isTime keeps the header's
		 * date labels.
		 */
		private boolean isload_more = false;
		private boolean isTime = false;

		/**
		 * Loads one page of records for the current filters (params[0] is the page number) and
		 * then redraws the list and pie header on the UI thread.
		 */
		private SignRecord_AsyncTask(boolean isload_more, boolean isTime) {
			this.isload_more = isload_more;
			this.isTime = isTime;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Runs off the UI thread but writes the activity's startTime, endTime and totalpage
			// fields directly.
			boolean flag = false;
			// Makes onProgressUpdate show the overlay on the UI thread before the network call.
			publishProgress(1);
			try {
				// Every filter field is concatenated as-is, so "" values are sent as empty
				// parameters; credentials come from PublicUtils.
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://api.example/Mobile/Index/getSignRecordListInTeacherAction"
								+ "&mid=" + pu.getUid() + "&oauth_token="
								+ pu.getOauth_token() + "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&page="
								+ params[0] + "&preNum="+7+"&courseId=" + courseId
								+ "&classId=" + classId + "&publicCourse="
								+ publicCourse + "&startTime=" + startTime
								+ "&endTime=" + endTime + "&month=" + month +"&deviceId="+pu.getImeiNum());
				// An empty reply leaves flag false and skips parsing.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					//解密
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Success needs code "1000" and a data key; flag becomes true even when data
					// is an empty string, which yields an empty page.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						if (!TextUtils.isEmpty(jsonDec)) {
							JSONObject jsonDecData = new JSONObject(jsonDec);
							// These server values replace the request's range and become the
							// numeric timestamps that initPieChat and the date wheels parse later.
							startTime = jsonDecData.getString("startTime");
							endTime = jsonDecData.getString("endTime");
							averageSigned = jsonDecData
									.getString("averageSigned");
							averageUnsigned = jsonDecData
									.getString("averageUnsigned");
							nowMemberNum = jsonDecData.getString("NowMemberNum");
							callTimes = jsonDecData.getString("callTimes");
							totalpage = Integer.valueOf(jsonDecData
									.getString("totalPage"));

							// 解析签到数据
							String signData = jsonDecData
									.getString("classSign");
							if (!TextUtils.isEmpty(signData)) {
								JSONArray array = new JSONArray(signData);
								for (int i = 0; i < array.length(); i++) {
									JSONObject objectArray = array
											.getJSONObject(i);
									HashMap<String, String> dataMap = new HashMap<String, String>();
									String signDate = objectArray
											.getString("signDate");
									dataMap.put("signDate", signDate);
									String signList = objectArray
											.getString("signList");
									// The date map is added before its sessions so each heading
									// precedes its rows in the list.
									tempData.add(dataMap);
									if (!TextUtils.isEmpty(signList)) {
										JSONArray arrayList = new JSONArray(
												signList);
										for (int j = 0; j < arrayList.length(); j++) {
											JSONObject objectList = arrayList
													.getJSONObject(j);
											HashMap<String, String> listMap = new HashMap<String, String>();
											// These locals shadow the activity's courseId, classId
											// and publicCourse inside the loop; the per-row values
											// go into the map for the detail and delete actions.
											String courseId = objectList
													.getString("courseId");
											String classId = objectList
													.getString("classId");
											String number = objectList
													.getString("number");
											String signInNum = objectList
													.getString("signInNum");
											String unSignInNum = objectList
													.getString("unSignInNum");
											String totalNum = objectList
													.getString("totalNum");
											String stm = objectList
													.getString("stm");
											String friendStm = objectList
													.getString("friendStm");
											String friendEtm = objectList
													.getString("friendEtm");
											String etm = objectList
													.getString("etm");
											String publicCourse = objectList
													.getString("publicCourse");
											listMap.put("courseId", courseId);
											listMap.put("classId", classId);
											listMap.put("number", number);
											listMap.put("signInNum", signInNum);
											listMap.put("unSignInNum",
													unSignInNum);
											listMap.put("totalNum", totalNum);
											listMap.put("stm", stm);
											listMap.put("friendStm", friendStm);
											listMap.put("friendEtm", friendEtm);
											listMap.put("etm", etm);
											listMap.put("publicCourse",
													publicCourse);
											tempData.add(listMap);
										}
									}

								}
							}
						}
					 
					flag = true;
				}else{
					flag = false;
				}
				}
			} catch (Exception e) {
				// Any network, decoding or JSON error, including a missing key, ends as false.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Only fresh loads disable the buttons and show the overlay; load-more leaves the list
			// usable.
			if (values[0] == 1 && !isload_more) {
				isButton = false;
				jiazai_layout.setVisibility(View.VISIBLE);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Nothing is touched once the activity is finishing.
			if (!isFinishing()) { // 页面未销毁时才更新界面
				// tempData is merged whether or not the request succeeded; a replace makes this
				// task's own list the new dataList.
				if (isload_more) {
					for (int i = 0; i < tempData.size(); i++) {
						dataList.add(tempData.get(i));
					}
				} else {
					dataList = tempData;
				}
				// A fresh adapter is attached on every load.
				signAdapter = new SignRecordAdapter();
				listView.setAdapter(signAdapter);
				signAdapter.notifyDataSetChanged();
				jiazai_layout.setVisibility(View.GONE);
				// Both pull indicators are completed, whichever gesture started the load.
				pullListView.onPullDownRefreshComplete();
				pullListView.onPullUpRefreshComplete();
				if (result) {
					load_fail_layout.setVisibility(View.GONE);
					// 没有数据时显示空布局
					if (dataList.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						pullListView.setVisibility(View.GONE);
						no_info_text.setText("没有点名记录");
					} else {
						// Only a non-empty success enables the buttons and fills the pie header.
						isButton = true; // 数据请求成功时，设置按钮可点击
						initPieChat(averageSigned, averageUnsigned, callTimes,isTime);
						no_info_layout.setVisibility(View.GONE);
						headerView.setVisibility(View.VISIBLE);
						pullListView.setVisibility(View.VISIBLE);
					}
				} else {
					// Failure shows the layout with the retry button wired in initListener.
					no_info_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				}
				super.onPostExecute(result);
			}

		}

	}

	// 删除点名记录
	public class CancelSignRecord_AsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		String msg;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				// Sends the activity's course, class and publicCourse fields, the row's record
				// number (params[0]), the device id and credentials to
				// CCM_File_down_up.cancelSignRecord.
				String jsonStrDes = new CCM_File_down_up()
						.cancelSignRecord("http://api.example/Mobile/Index/deleteSignRecodeAction?", courseId, classId,
								publicCourse, params[0], pu.getUid() + "",
								pu.getImeiNum(), pu.getOauth_token(), pu.getOauth_token_secret());
				//解密
				String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
				if (!TextUtils.isEmpty(jsonStr)) {
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Same success rule as the list request: code "1000" and a data key.
					if (code.equals("1000")&& jsonO.has("data")) {
						flag = true;
					}else{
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
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Toast.makeText(SignRecord_Activity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
				// After a delete the list restarts at page 1 with the range cleared, so the server
				// chooses it again; the new load hides the overlay when it ends.
				page = 1;
				startTime = "";
				endTime = "";
				if (Constants.API_LEVEL_11) {
					new SignRecord_AsyncTask(false, false).executeOnExecutor(Constants.exec,
							String.valueOf(page));
				} else {
					new SignRecord_AsyncTask(false, false)
							.execute(String.valueOf(page));
				}
			} else {
				// On failure only the overlay is hidden and a toast shown; the list keeps its
				// current rows.
				load_fail_layout.setVisibility(View.GONE);
				jiazai_layout.setVisibility(View.GONE);
				Toast.makeText(SignRecord_Activity.this, "操作失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume and onPause are paired so each visible period is recorded.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
