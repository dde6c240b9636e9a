/*
 * Collects the first page of a new course (name, open range, minimum study days, charge type,
 * price and categories), validates it and passes it on to CreateCourseTwoAct. The open-range and
 * charge-type choices live in two CustomDialog lists, and their adapters' selected positions (-1
 * for none) are what the "next" button reads. Picking a range rebuilds the charge choices and
 * resets or greys the price rows. Categories come back one at a time from AllClassActivity through
 * onActivityResult and are added to the grid without duplicates. Both the back key and the back
 * image go through a confirm-exit dialog.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.adapter.CreateCourseDepartAdapter;
import com.coder.kzxt.adapter.CreateCourseRangeAdapter;
import com.coder.kzxt.entity.BaseString;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.DepartmentBean;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomDialog;
import com.coder.kzxt.views.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class CreateCourseAct extends FragmentActivity{
	
	/**
	 * Request code for the category picker; a picked category is accepted only when that screen
	 * answers with result code RequestCode_Second.
	 */
	public final static int RequestCode_Classify = 100;
	/**
	 * Serves two roles: the request code for CreateCourseTwoAct, and the result code the category
	 * picker must return.
	 */
	public final static int RequestCode_Second =101;
	//控件
	private ImageView leftImage;
	private TextView title;
	private LinearLayout courseNameLy;
	private EditText courseName;
	/**
	 * Snapshots like this one are read from the inputs only when "next" is tapped, not as the user
	 * types.
	 */
	private String courseNameString;
	private LinearLayout courseRangeLy;
	private TextView courseRange;
	private LinearLayout courseStudyDayLy;
	private EditText courseStudyDay;
	private String courseSyudyDayString;
	private LinearLayout coursePriceTypeLy;
	private TextView coursePriceTypeTitle;
	private TextView coursePriceType;
	private String coursePriceTypeString;
	private LinearLayout coursePriceLy;
	private TextView coursePriceTitle;
	private EditText coursePrice;
	private String coursePriceString;
	private TextView symbol;
	private LinearLayout courseTypeLy;
	private TextView courseType;
	private MyGridView courseGridView;
	private TextView next;
	
	private PublicUtils pu;
	
	//dialog控件
	private CustomDialog rangDialog;
	private ListView rangDialogList;
	private CreateCourseRangeAdapter rangeDialogAdapter;
	private List<BaseString> rangDataDialog;
	
	private CustomDialog departmentDialog;
	private ListView departmentDialogList;
	private CreateCourseRangeAdapter departmentDialogAdapter;
	private List<BaseString> departmentDataDialog;
	
	//数据
	private CourseClassBean courseClassBean;
	/**
	 * Comma-joined category ids, rebuilt from departmentData on each successful "next".
	 */
	private String courseClassifyString;
	private List<DepartmentBean> departmentData;
	private CreateCourseDepartAdapter courseDepartmentAdapter;
	
	/**
	 * The selected range position as text, "0", "1" or "2", or "" when nothing is chosen; "2" is
	 * the range that does not let students join.
	 */
	private String courseRangeString;
	/**
	 * Kept as a field so the same instance can be added to and removed from departmentDataDialog
	 * when the open range changes.
	 */
	private BaseString price3;
	

	
	private Boolean isRefresh=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_course);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		courseNameLy = (LinearLayout) findViewById(R.id.courseNameLy);
		courseName = (EditText) findViewById(R.id.courseName);
		courseRangeLy = (LinearLayout) findViewById(R.id.courseRangeLy);
		courseRange = (TextView) findViewById(R.id.courseRange);
		courseStudyDayLy = (LinearLayout) findViewById(R.id.courseStudyDayLy);
		courseStudyDay = (EditText) findViewById(R.id.courseStudyDay);
		coursePriceTypeLy = (LinearLayout) findViewById(R.id.coursePriceTypeLy);
		coursePriceTypeTitle = (TextView) findViewById(R.id.coursePriceTypeTitle);
		coursePriceType = (TextView) findViewById(R.id.coursePriceType);
		coursePriceLy = (LinearLayout) findViewById(R.id.coursePriceLy);
		coursePriceTitle = (TextView) findViewById(R.id.coursePriceTitle);
		coursePrice = (EditText) findViewById(R.id.coursePrice);
		courseTypeLy = (LinearLayout) findViewById(R.id.courseTypeLy);
		courseType = (TextView) findViewById(R.id.courseType);
		courseGridView = (MyGridView) findViewById(R.id.courseGridView);
		symbol = (TextView) findViewById(R.id.symbol);
		next = (TextView) findViewById(R.id.next);
		
		title.setText("创建课程");
		
		courseClassifyString = "";
		
		// List order fixes the codes sent on: position 0 is open to all, 1 is this school only, 2
		// is no self-join. Validation and the range click handler compare against these positions.
		rangDataDialog = new ArrayList<BaseString>();
		BaseString rang1=new BaseString("对所有学员开放");
		BaseString rang2=new BaseString("只对本校学员开放");
		BaseString rang3=new BaseString("不允许学员主动加入");
		rangDataDialog.add(rang1);
		rangDataDialog.add(rang2);
		rangDataDialog.add(rang3);
		
		// Charge positions: 0 free, 1 charged, 2 charged only for outside students. The position
		// is sent on as "courseFree", and position 0 is what lets an empty price pass.
		departmentDataDialog = new ArrayList<BaseString>();
		BaseString price1=new BaseString("免费");
		BaseString price2=new BaseString("收费");
		price3=new BaseString("只对校外学员收费");
		departmentDataDialog.add(price1);
		departmentDataDialog.add(price2);
		departmentDataDialog.add(price3);
		//弹出对话框
		rangDialog = new CustomDialog(this, R.layout.dlg_custom_list);
		rangDialogList = (ListView) rangDialog.findViewById(R.id.list);
		rangeDialogAdapter = new CreateCourseRangeAdapter(
				this, rangDataDialog);
		rangDialogList.setAdapter(rangeDialogAdapter);
		
		departmentDialog = new CustomDialog(this, R.layout.dlg_custom_list);
		departmentDialogList = (ListView) departmentDialog.findViewById(R.id.list);
		departmentDialogAdapter = new CreateCourseRangeAdapter(
				this, departmentDataDialog);
		departmentDialogList.setAdapter(departmentDialogAdapter);
		
		departmentData = new ArrayList<DepartmentBean>();
		courseDepartmentAdapter = new CreateCourseDepartAdapter(this, departmentData);
		courseGridView.setAdapter(courseDepartmentAdapter);
		
		//创建点击事件
		initOnclick();
	}
	
	private void initOnclick() {
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showBackDialog();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				courseNameString = courseName.getText().toString();
				courseSyudyDayString = courseStudyDay.getText().toString();
				coursePriceString = coursePrice.getText().toString();
				// -1 means no item in the range dialog has been picked yet.
				if (rangeDialogAdapter.getSelectPosition() == -1) {
					courseRangeString = "";
				} else {
					courseRangeString = rangeDialogAdapter
							.getSelectPosition() + "";
				}
				if (departmentDialogAdapter.getSelectPosition() == -1) {
					coursePriceTypeString = "";
				} else {
					coursePriceTypeString = departmentDialogAdapter
							.getSelectPosition() + "";
				}
				// 课程名判断
				// 课程名不能为空
				if (TextUtils.isEmpty(courseNameString)) {
					pu.makeToast(CreateCourseAct.this, "课程名不能为空！");
				}
				// 课程名不能包含表情
				else if (TextUitl.containsEmoji(courseNameString)) {
					pu.makeToast(CreateCourseAct.this, "课程名不能包含表情！");
				}
				// 开放范围不能为空
				else if (TextUtils.isEmpty(courseRangeString)) {
					pu.makeToast(CreateCourseAct.this, "开放范围不能为空！");
				}
				// 开放范围允许学员加入时，是否收费不能为空
				else if ((!courseRangeString.equals("2"))
						&& coursePriceTypeString.equals("")) {
					pu.makeToast(CreateCourseAct.this, "是否收费不能为空！");
				}
				// 开放范围允许学员加入并且不免费时，课程价格不能为空
				else if ((!courseRangeString.equals("2"))
						&& (!coursePriceTypeString.equals("0"))
						&& coursePriceString.equals("")) {
					pu.makeToast(CreateCourseAct.this, "课程价格不能为空！");
				}
				// 课程分类不能为空
				else if (courseDepartmentAdapter.getCount() == 0) {
					pu.makeToast(CreateCourseAct.this, "课程分类不能为空！");
				} else {
					//分类id库获取
					courseClassifyString="";
					// Each id gets a trailing comma and the last one is cut off, so ids 3 and 7
					// give "3,7," and then "3,7".
					for(DepartmentBean bean:departmentData){
						courseClassifyString += bean.getCategoryId() +",";
					}
					
					courseClassifyString = courseClassifyString.substring(0,
							courseClassifyString.length() - 1);
					
					Intent intent = new Intent(CreateCourseAct.this,
							CreateCourseTwoAct.class);
					intent.putExtra("courseName", courseNameString);
					intent.putExtra("courseRange", courseRangeString);
					intent.putExtra("courseFree", coursePriceTypeString);
					intent.putExtra("coursePrice", coursePriceString);
					intent.putExtra("courseSyudyDay", courseSyudyDayString);
					intent.putExtra("courseClassify", courseClassifyString);
					// Started with code 101, so a result of 1001 from the next page also closes
					// this screen (see onActivityResult).
					startActivityForResult(intent, RequestCode_Second);
				}
			}
		});
		
		
		//课程名输入监听
		courseName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on every edit, so the toast appears each time the text length becomes
				// exactly 60.
				if (s.toString().length() == 60) {
					pu.makeToast(CreateCourseAct.this, "60字已满！");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//课程最低学习天数输入监听
		courseStudyDay.addTextChangedListener(new TextWatcher() { 
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) { 
				if (!TextUtils.isEmpty(s.toString())) {
					// A value of 0 empties the field and anything above 2000 becomes "2000", so
					// "2500" turns into "2000" with the cursor at the end. Setting "2000" calls
					// this watcher again, but that value needs no change, so the calls stop there.
					int num = Integer.valueOf(s.toString());
					if (num == 0) {
						courseStudyDay.setText("");
					}else{
						if (num > 2000) {
							courseStudyDay.setText("2000");
							courseStudyDay.setSelection(courseStudyDay.getText().length());
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//课程价格输入监听
		coursePrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text that will not parse is emptied and values above 99999 are clamped. For
				// example, "123456" becomes "99999", and setSelection(5) puts the cursor after its
				// five digits.
				String typeString = s.toString();
				if (!TextUtils.isEmpty(s.toString())) {
					float num;
					try {
						num = Float.valueOf(typeString);
					} catch (NumberFormatException e) {
						coursePrice.setText("");
						return;
					}
					// Any value starting with "0", such as "0" or "0.5", is cleared. Text that
					// will not parse, such as a lone ".", is cleared before this check.
					if(typeString.startsWith("0")){
						coursePrice.setText("");
					}else if(num > 99999){
						coursePrice.setText("99999");
						coursePrice.setSelection(5);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// 开放范围点击事件
		courseRangeLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rangDialog.show();
			}
		});
		// 是否免费点击事件
		coursePriceTypeLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The charge dialog opens only when the range is not position 2; with no range
				// chosen (-1) it still opens.
				if(rangeDialogAdapter.getSelectPosition() != 2){
					departmentDialog.show();
				}
			}
		});
		// 开放范围单击监听
		rangDialogList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int pos, long id) {
						// 关闭dialog
						if (rangDialog != null && rangDialog.isShowing()) {
							rangDialog.cancel();
						}
						// The position is stored before getSelectString is read, so the label
						// shows the item just tapped.
						rangeDialogAdapter.setSelectPosition(pos);
						rangeDialogAdapter.notifyDataSetChanged();
						courseRange.setText(rangeDialogAdapter
								.getSelectString());
						// 判断是否开放范围
						if (pos == 0) {
							if(!departmentDataDialog.contains(price3)){
								departmentDataDialog.add(price3);
							}
							initCoursePriceLy();
						} else if (pos == 1) {
							if(departmentDataDialog.contains(price3)){
								departmentDataDialog.remove(price3);
							}
							initCoursePriceLy();
						} else if (pos == 2) {
							closeCoursePriceLy();
						}
					}
				});
		//是否收费点击监听
		departmentDialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// 关闭dialog
				if (departmentDialog != null && departmentDialog.isShowing()) {
					departmentDialog.cancel();
				}
				departmentDialogAdapter.setSelectPosition(position);
				departmentDialogAdapter.notifyDataSetChanged();
				coursePriceType.setText(departmentDialogAdapter
						.getSelectString());
				// 判断是否免费
				if (position == 0) {
					coursePrice.setText("");
					coursePriceTitle.setTextColor(getResources().getColor(R.color.font_gray_e3));
					coursePrice.setTextColor(getResources().getColor(R.color.font_gray_e3));
					symbol.setTextColor(getResources().getColor(R.color.font_gray_e3));
					coursePrice.setEnabled(false);
				} else if(position == 1){
					coursePriceTitle.setTextColor(getResources().getColor(R.color.hei_49));
					coursePrice.setTextColor(getResources().getColor(R.color.hei_49));
					symbol.setTextColor(getResources().getColor(R.color.hei_49));
					coursePrice.setEnabled(true);
				}else if(position == 2){
					coursePriceTitle.setTextColor(getResources().getColor(R.color.hei_49));
					coursePrice.setTextColor(getResources().getColor(R.color.hei_49));
					symbol.setTextColor(getResources().getColor(R.color.hei_49));
					coursePrice.setEnabled(true);
				}
			}
		});
		//课程分类点击事件
		courseTypeLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CreateCourseAct.this,
						AllClassActivity.class);
				intent.putExtra("form",
						AllClassActivity.fromActCreateCourse);
				startActivityForResult(intent, RequestCode_Classify);
			}
		});
	}
	
	/**
	 * Resets the charge choice to none (-1) and empties the price. The charge row stays active but
	 * the price row is greyed and disabled until a charged option is picked.
	 */
	private void initCoursePriceLy() {
		coursePrice.setText("");
		coursePriceTypeString = "";
		coursePriceType.setText("未选择");
		coursePrice.setEnabled(false);
		// 清空dialog选择
		departmentDialogAdapter.setSelectPosition(-1);
		departmentDialogAdapter.notifyDataSetChanged();
		
		coursePriceTypeTitle.setTextColor(getResources().getColor(R.color.hei_49));
		coursePriceType.setTextColor(getResources().getColor(R.color.hei_49));
		coursePriceTitle.setTextColor(getResources().getColor(R.color.font_gray_e3));
		coursePrice.setTextColor(getResources().getColor(R.color.font_gray_e3));
		symbol.setTextColor(getResources().getColor(R.color.font_gray_e3));
	}
	
	/**
	 * For range position 2: empties the price and greys both the charge and price rows, matching
	 * the click guard that stops the charge dialog from opening.
	 */
	private void closeCoursePriceLy() {
		coursePrice.setText("");
		coursePriceTypeString = "";
		coursePriceType.setText("未选择");
		coursePrice.setEnabled(false);
		coursePriceTypeTitle.setTextColor(getResources().getColor(R.color.font_gray_e3));
		coursePriceType.setTextColor(getResources().getColor(R.color.font_gray_e3));
		coursePriceTitle.setTextColor(getResources().getColor(R.color.font_gray_e3));
		coursePrice.setTextColor(getResources().getColor(R.color.font_gray_e3));
		symbol.setTextColor(getResources().getColor(R.color.font_gray_e3));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A category comes back as "categoryId" and "categoryName" extras.
		if (RequestCode_Classify == requestCode && resultCode == RequestCode_Second) {
			DepartmentBean bean=new DepartmentBean(data.getStringExtra("categoryId"),
					data.getStringExtra("categoryName"));
			//判断是否已经存在该数据，避免重复添加
			if(departmentData.size()!=0){
				for(int i=0;i<departmentData.size();i++){
					DepartmentBean bean2=departmentData.get(i);
					if(bean2.getCategoryId().equals(bean.getCategoryId())){
						break;
					}else if(i==departmentData.size()-1){
						courseDepartmentAdapter.addData(bean);
						courseDepartmentAdapter.notifyDataSetChanged();
					}
				}
			}else{
				courseDepartmentAdapter.addData(bean);
				courseDepartmentAdapter.notifyDataSetChanged();
			}
			
			// Once the grid holds any category, the label invites adding another.
			if (courseDepartmentAdapter.getCount() != 0) {
				courseType.setText("添加");
			} else {
				courseType.setText("未选择");
			}
		}else if(101 == requestCode && resultCode == 1001){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The statistics library's onResume and onPause calls are made in pairs so that page time
		// is recorded.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	// 拦截back键，弹出退出确认框
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never reaches super here, so the screen closes only through the dialog's
		// right button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showBackDialog();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A new dialog is built on each call using CustomDialog's default layout, which supplies the
	 * title, message and two button views. The left button only dismisses it; the right button
	 * dismisses it and finishes the activity without keeping the entered data.
	 */
	private void showBackDialog() {
		final CustomDialog dialog = new CustomDialog(CreateCourseAct.this);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView message = (TextView) dialog.findViewById(R.id.message);
		TextView leftBtn = (TextView) dialog.findViewById(R.id.leftBtn);
		TextView rightBtn = (TextView) dialog.findViewById(R.id.rightBtn);
		title.setText("确认退出?");
		message.setText("退出不保存您当前编辑的信息");
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
				CreateCourseAct.this.finish();
			}
		});
		dialog.show();
	}
	
}
