/*
 * Shows a test paper's intro screen: on creation a background task fetches the paper's details,
 * fills a list of question-type counts and picks which action button to show from the paper's type
 * and status. The task parses the decoded JSON into its own fields and a new list, then
 * onPostExecute swaps that list into the adapter's backing field and updates the views on the UI
 * thread. The start, continue and again buttons open the answering screen with the result id the
 * task stored, and when that screen returns code 2 this activity passes 2 on and closes. The
 * result button opens the result screen instead.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.coder.kzxt.entity.QuestionType;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestpaperFirstActivity extends Activity{
	
	private ImageView leftImage;
	private TextView title;
	private RelativeLayout test_pager_info_ly;
	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	private String name;
	private String testId;
	private String isCenter;
	
	private TextView paper_name;
	private TextView explain_name;
	private TextView synopsis_time_tx;
	private ListView pager_list;
	
	private TextView start_pager_bt;
	private TextView continue_pager_bt;
	private TextView result_pager_bt;
	private TextView again_pager_bt;
	
	private PublicUtils pu;
	private ArrayList<QuestionType> questionTypes;
	private Pager_Adapter adapter;
	
	/**
	 * Set by the background task and read by every button handler; stays empty until a load gets
	 * far enough to parse it.
	 */
	private String testpaperResultId = "";
	/**
	 * Seconds, written straight from the background task; multiplied by 1000 before formatting,
	 * and 0 is shown as no time limit.
	 */
	private long limitedTime = 0;
	/**
	 * Only assigned when the response has a "limit" key; left null otherwise, which the display
	 * treats the same as "0".
	 */
	private String limit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_paper_first);
		
		UILApplication.getInstance().addActivity(this);
		
		pu=new PublicUtils(this);
		
		leftImage=(ImageView)findViewById(R.id.leftImage);
		title=(TextView)findViewById(R.id.title);
		
		name = getIntent().getStringExtra("name");
		testId = this.getIntent().getStringExtra("testId");
		// Defaults to "0" when the extra is absent; the value is sent with the request and
		// forwarded to every screen opened from here.
		isCenter = getIntent().getStringExtra("publicCourse")==null?"0":getIntent().getStringExtra("publicCourse");
		
		title.setText(name);
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		test_pager_info_ly = (RelativeLayout) findViewById(R.id.test_pager_info_ly);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		
		paper_name = (TextView) findViewById(R.id.paper_name);
		explain_name = (TextView) findViewById(R.id.explain_name);
		synopsis_time_tx = (TextView) findViewById(R.id.synopsis_time_tx);
		pager_list = (ListView) findViewById(R.id.pager_list);
		
		questionTypes = new ArrayList<QuestionType>();
		adapter = new Pager_Adapter();
		// The adapter reads the questionTypes field on each call, so onPostExecute can replace the
		// field and notify to show new rows.
		pager_list.setAdapter(adapter);
		
		start_pager_bt = (TextView) findViewById(R.id.start_pager_bt);
		continue_pager_bt = (TextView) findViewById(R.id.continue_pager_bt);
		result_pager_bt = (TextView) findViewById(R.id.result_pager_bt);
		again_pager_bt = (TextView) findViewById(R.id.again_pager_bt);
		
		load_fail_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hiding the failure panel is enough here; the new task shows the loading panel
				// itself through publishProgress.
				load_fail_layout.setVisibility(View.GONE);
				new TestpaperFirstAsyncTask().executeOnExecutor(Constants.exec);
			}
		});
		
		start_pager_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TestpaperFirstActivity.this, TestPageActivity.class);
				intent.putExtra("resultId", testpaperResultId);
				intent.putExtra("showType","test");
				intent.putExtra("publicCourse", isCenter);
				// The commit type comes from the label onPostExecute gave the button, e.g. "前往练习"
				// contains "练习" so that value is sent; if no keyword matches, no commitType extra
				// is added.
				String commit = start_pager_bt.getText().toString();
				if (commit.contains("考试")) {
					intent.putExtra("commitType","考试");
				} else if (commit.contains("练习")) {
					intent.putExtra("commitType","练习");
				} else if (commit.contains("作业")) {
					intent.putExtra("commitType","作业");
				}
				// Request code 1 is what onActivityResult checks for.
				startActivityForResult(intent, 1);
			}
		});
		
		continue_pager_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TestpaperFirstActivity.this, TestPageActivity.class);
				intent.putExtra("resultId", testpaperResultId);
				intent.putExtra("showType","test");
				intent.putExtra("publicCourse", isCenter);
				// Same label-to-type mapping as the start button, using the "继续…" labels set in
				// onPostExecute.
				String commit = continue_pager_bt.getText().toString();
				if (commit.contains("考试")) {
					intent.putExtra("commitType","考试");
				} else if (commit.contains("练习")) {
					intent.putExtra("commitType","练习");
				} else if (commit.contains("作业")) {
					intent.putExtra("commitType","作业");
				}
				startActivityForResult(intent, 1);
			}
		});
		
		result_pager_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started without a request code, so nothing this screen returns is handled.
				Intent intent = new Intent(TestpaperFirstActivity.this, TestResultActivity.class);
				intent.putExtra("resultId", testpaperResultId);
				intent.putExtra("publicCourse", isCenter);
				startActivity(intent);
			}
		});
		
		again_pager_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TestpaperFirstActivity.this, TestPageActivity.class);
				intent.putExtra("resultId", testpaperResultId);
				intent.putExtra("showType","test");
				intent.putExtra("publicCourse", isCenter);
				// onPostExecute never sets this button's label, so the commit type depends on
				// whatever text it already carries.
				String commit = again_pager_bt.getText().toString();
				if (commit.contains("考试")) {
					intent.putExtra("commitType","考试");
				} else if (commit.contains("练习")) {
					intent.putExtra("commitType","练习");
				} else if (commit.contains("作业")) {
					intent.putExtra("commitType","作业");
				}
				startActivityForResult(intent, 1);
			}
		});
		
		new TestpaperFirstAsyncTask().executeOnExecutor(Constants.exec);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		// Paired with the onPause call so the statistics library can time the visit to this page.
		StatService.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 from a screen opened with request 1 closes this one, passing 2 on to
		// its own caller; any other result leaves the screen as is and does not reload it.
		if (requestCode == 1 && resultCode == 2) {
			setResult(2);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds one row per QuestionType showing its display title and question count.
	 */
	class Pager_Adapter extends BaseAdapter{
		@Override
		public int getCount() {
			return questionTypes.size();
		}
		@Override
		public Object getItem(int position) {
			return questionTypes.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView = null;
			if (convertView == null) {
				// Rows are reused through convertView, but the child views are looked up again on
				// every call.
				mView = LayoutInflater.from(TestpaperFirstActivity.this).inflate(R.layout.pager_first_item, null);
			} else {
				mView = convertView;
			}
			
			TextView question_type = (TextView) mView.findViewById(R.id.question_type);
			TextView question_num = (TextView) mView.findViewById(R.id.question_num);
			
			QuestionType questionType = questionTypes.get(position);
			String title = questionType.getQuestionTitle();
			String number = questionType.getQuestionNumber();
			
			// E.g. title "单选题" and number "5" show as "单选题 /" and "5".
			question_type.setText(title + " /");
			question_num.setText(number);
			
			return mView;
		}
	}
	
	/**
	 * Collects name, status, type, description and rows in its own fields so views change only in
	 * onPostExecute, while limitedTime, limit and testpaperResultId go straight into the
	 * activity's fields.
	 */
	private class TestpaperFirstAsyncTask extends AsyncTask<String, Integer, Boolean>{
		
		private ArrayList<QuestionType> list = new ArrayList<QuestionType>();
		private String msg = "";
		private String name = "";
		private String testStatus = "";
		private String testpaperType = "";
		private String descrip_content = "";
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// onProgressUpdate runs on the UI thread and shows the loading panel for value 1.
			publishProgress(1);
			try {
				String url = "http://api.example/Mobile/Index/getTestpaperInfoAction?&mid="+ pu.getUid() +"&oauth_token="
						+ pu.getOauth_token() +"&oauth_token_secret="+pu.getOauth_token_secret() 
						+ "&deviceId=" + pu.getImeiNum() +"&testId=" + testId + "&publicCourse=" + isCenter;
				CCM_File_down_up ccm_utils=new CCM_File_down_up();
				String jsonStrDes=ccm_utils.read_Json_NoThread(url);
				// An empty response skips parsing and leaves flag false, so the failure toast
				// shows with an empty msg.
				if(!TextUtils.isEmpty(jsonStrDes)){
					// The body is decoded before it can be parsed as JSON.
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					Log.v("TestpaperFirst", "获取试卷详情:"+jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success needs code "1000" and a "data" key; otherwise flag is false and the
					// server's msg is shown in the toast.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONObject jsonObject = new JSONObject(jsonDec);
						
						//试卷说明
						String description = jsonObject.getString("description");
						// The description is a JSON array of blocks; only blocks with type "text"
						// are used, and each later text block overwrites the earlier one, so the
						// last wins.
						if (!TextUtils.isEmpty(description)) {
							JSONArray descripArray = new JSONArray(description);
							if (descripArray.length()>0) {
								for (int j = 0; j < descripArray.length(); j++) {
									JSONObject descripObject = descripArray.getJSONObject(j);
									if (descripObject.has("type")) {
										String descrip_type = descripObject.getString("type");
										if (descrip_type.equals("text")) {
											descrip_content = descripObject.getString("content");
										}
									}
								}
							}
						}
						
						// getLong and the getString calls below throw when a key is missing; the
						// catch turns that into a failed load.
						limitedTime = jsonObject.getLong("limitedTime");//0表示无限时
						
						if (jsonObject.has("limit")) {
							limit = jsonObject.getString("limit");
						}
						name = jsonObject.getString("name");
						testStatus = jsonObject.getString("testStatus");//状态testStatus  0 未做 1 已做 2 进行中
						testpaperType = jsonObject.getString("testpaperType");//试卷类型。0考试，1作业，2练习
						testpaperResultId = jsonObject.getString("testpaperResultId");
						
						// Each entry of the optional "total" array becomes one row, so a paper
						// without it shows an empty list.
						if (jsonObject.has("total")) {
							String total = jsonObject.getString("total");
							JSONArray totalArray = new JSONArray(total);
							if (totalArray.length()>0) {
								for (int i = 0; i < totalArray.length(); i++) {
									QuestionType questionTypeEntity = new QuestionType();
									JSONObject totalObject = totalArray.getJSONObject(i);
									String questionType = totalObject.getString("questionType");
									String score = totalObject.getString("score");
									String number = totalObject.getString("number");
									
									// Maps the type code to a display title; an unrecognised code
									// gets no title but is still added with its type, score and
									// number.
									if (questionType.equals("single_choice")) {
										questionTypeEntity.setQuestionTitle("单选题");
									} else if (questionType.equals("choice")) {
										questionTypeEntity.setQuestionTitle("多选题");
									} else if (questionType.equals("uncertain_choice")) {
										questionTypeEntity.setQuestionTitle("不定项选择题");
									} else if (questionType.equals("fill")) {
										questionTypeEntity.setQuestionTitle("填空题");
									} else if (questionType.equals("determine")) {
										questionTypeEntity.setQuestionTitle("判断题");
									} else if (questionType.equals("essay")) {
										questionTypeEntity.setQuestionTitle("问答题");
									} else if (questionType.equals("material")) {
										questionTypeEntity.setQuestionTitle("材料题");
									}
									
									questionTypeEntity.setQuestionType(questionType);
									questionTypeEntity.setQuestionScore(score);
									questionTypeEntity.setQuestionNumber(number);
									
									list.add(questionTypeEntity);
								}
							}
						}
						flag = true;
					} else {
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
			if(values[0]==1){
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// Views are left alone if the activity is already finishing when the task ends.
			if(!TestpaperFirstActivity.this.isFinishing()){
				jiazai_layout.setVisibility(View.GONE);
				if(result){
					load_fail_layout.setVisibility(View.GONE);
					test_pager_info_ly.setVisibility(View.VISIBLE);
					
					// Hands the task's list to the adapter's backing field before notifying it.
					questionTypes = list;
					adapter.notifyDataSetChanged();
					
					// Type "0", "1", "2" pick the wording; status "0" shows the start button, "1"
					// the result button (plus again for practice) and hides the time line, "2" the
					// continue button, and any other value shows none.
					if (testpaperType.equals("0")) {
						// 考试:0未考1已考2进行中
						if (testStatus.equals("0")) {
							start_pager_bt.setVisibility(View.VISIBLE);
							start_pager_bt.setText("前往考试");
						} else if (testStatus.equals("1")) {
							result_pager_bt.setVisibility(View.VISIBLE);
							synopsis_time_tx.setVisibility(View.GONE);
						} else if (testStatus.equals("2")){
							continue_pager_bt.setVisibility(View.VISIBLE);
							continue_pager_bt.setText("继续考试");
						}
					} else if(testpaperType.equals("1")){
						// 作业
						if (testStatus.equals("0")) {
							start_pager_bt.setVisibility(View.VISIBLE);
							start_pager_bt.setText("前往作业");
						} else if(testStatus.equals("1")){
							result_pager_bt.setVisibility(View.VISIBLE);
							synopsis_time_tx.setVisibility(View.GONE);
						} else if (testStatus.equals("2")){
							continue_pager_bt.setVisibility(View.VISIBLE);
							continue_pager_bt.setText("继续作业");
						}
					} else if(testpaperType.equals("2")){
						// 练习:0未做1已做2进行中
						if (testStatus.equals("0")) {
							start_pager_bt.setVisibility(View.VISIBLE);
							start_pager_bt.setText("前往练习");
						} else if(testStatus.equals("1")){
							result_pager_bt.setVisibility(View.VISIBLE);
							again_pager_bt.setVisibility(View.VISIBLE);
							synopsis_time_tx.setVisibility(View.GONE);
						} else if (testStatus.equals("2")){
							continue_pager_bt.setVisibility(View.VISIBLE);
							continue_pager_bt.setText("继续练习");
						}
					}
					
					paper_name.setText(name);
					explain_name.setText(descrip_content);
					
					// No limit is shown when limit is absent, empty or "0", or when limitedTime is
					// 0; otherwise e.g. 3600 seconds becomes 3600000 ms for DateUtil.formatDuring.
					if (TextUtils.isEmpty(limit) || limit.equals("0")) {
						synopsis_time_tx.setText("无限时");
					} else {
						if (limitedTime == 0) {
							synopsis_time_tx.setText("无限时");
						} else {
							String cal_time = DateUtil.formatDuring(limitedTime*1000);
							synopsis_time_tx.setText(cal_time);
						}
					}
				}else{
					// On failure the info panel is hidden and the retry panel shown, whose button
					// starts a new task.
					Toast.makeText(getApplicationContext(), "请求失败：" + msg, Toast.LENGTH_SHORT).show();
					
					load_fail_layout.setVisibility(View.VISIBLE);
					test_pager_info_ly.setVisibility(View.GONE);
				}
			}
		}
	}
}
