/*
 * Shows the result of one submitted test. On create, it reads a result id and a course flag from
 * the intent and runs a background task that fetches an encrypted JSON report, decrypts it and
 * parses it. The parse fills three things: activity-level lists of question types and per-type
 * questions, a per-type score summary, and the shared DownloadData.answerList. The summary feeds
 * the list adapter, and the per-type lists are handed to TestPageActivity when the user asks to
 * view the analysis. Leaving by the back key or the left image clears the shared answer list and
 * returns result code 2.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.CommitAnswer;
import com.coder.kzxt.entity.QuestionChoicesContent;
import com.coder.kzxt.entity.QuestionContent;
import com.coder.kzxt.entity.QuestionType;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DownloadData;
import com.coder.kzxt.utils.L;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestResultActivity extends FragmentActivity {
	private TextView title;
	private ImageView leftImage;
	private TextView rightText;
	private ListView mainList;
	private MainAdapter mainAdapter;
	private TextView noExamines;
	/**
	 * Comes from the "resultId" intent extra; it is sent in the request and also stamped onto
	 * every CommitAnswer built during parsing.
	 */
	private String resultId;
	/**
	 * Copy of the "publicCourse" extra, or "0" when the extra is absent; it goes both into the
	 * request URL and into the intent for TestPageActivity.
	 */
	private String isCenter;
	private TextView score_tx;
	private LinearLayout scoreLy;
	private TextView result_tx;
	private LinearLayout jiazai_layout;
	private LinearLayout resultLy;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	private PublicUtils pu;
	/**
	 * One entry per element of the server's "total" array, in server order, including material
	 * entries that have no parsed questions.
	 */
	private ArrayList<QuestionType> questionTypes = new ArrayList<QuestionType>();
	/**
	 * The background task appends parsed questions to these per-type lists, and they are only read
	 * when the analysis button is clicked, so a click before parsing ends sees partial lists.
	 */
	private ArrayList<QuestionContent> single_choiceList = new ArrayList<QuestionContent>();
	private ArrayList<QuestionContent> choiceList = new ArrayList<QuestionContent>();
	private ArrayList<QuestionContent> uncertain_choiceList = new ArrayList<QuestionContent>();
	private ArrayList<QuestionContent> determine_choiceList = new ArrayList<QuestionContent>();
	private ArrayList<QuestionContent> fill_choiceList = new ArrayList<QuestionContent>();
	private ArrayList<QuestionContent> essay_choiceList = new ArrayList<QuestionContent>();
	/**
	 * Backing list of MainAdapter; it starts empty, so the list shows no rows until a successful
	 * load replaces it.
	 */
	private ArrayList<HashMap<String, String>> resultMaps = new ArrayList<HashMap<String, String>>();
	Boolean t=false;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.act_test_result);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		Intent getData = getIntent();
		resultId = getData.getStringExtra("resultId");
		String isCenter1=getData.getStringExtra("publicCourse");
		// A missing extra becomes "0" so the URL never carries the text "null" for this parameter.
		if (isCenter1 == null) {
			isCenter = "0";
		} else {
			isCenter = getData.getStringExtra("publicCourse");
		}
		title = (TextView) findViewById(R.id.title);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText("查看解析");
		mainList = (ListView) findViewById(R.id.mainList);
		noExamines = (TextView) findViewById(R.id.noExamines);
		score_tx = (TextView) findViewById(R.id.score_tx);
		scoreLy = (LinearLayout) findViewById(R.id.scoreLy);
		result_tx = (TextView) findViewById(R.id.result_tx);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		resultLy = (LinearLayout) findViewById(R.id.resultLy);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		mainAdapter = new MainAdapter();
		mainList.setAdapter(mainAdapter);
		title.setText("答题结果");
		// Listeners are wired before the first load so the retry button works if that load fails.
		InintEvent();
		ExecuteAsyncTask();
	}

	private void InintEvent() {
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the shared answer list that analysisChoices filled, so the next screen
				// that uses it does not see this test's entries.
				DownloadData.answerList.clear();
				setResult(2);
				TestResultActivity.this.finish();
			}
		});
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the question pages in "result" mode with an empty time limit; the lists
				// are passed as Serializable extras, so their element types must be serializable
				// for the intent to be delivered.
				Intent showAnswer = new Intent(TestResultActivity.this,
						TestPageActivity.class);
				showAnswer.putExtra("showType", "result");
				showAnswer.putExtra("limitedTime", "");
				showAnswer.putExtra("questionTypes", questionTypes);
				showAnswer.putExtra("single_choiceList", single_choiceList);
				showAnswer.putExtra("choiceList",choiceList);
				showAnswer.putExtra("uncertain_choiceList",uncertain_choiceList);
				showAnswer.putExtra("determine_choiceList",determine_choiceList);
				showAnswer.putExtra("fill_choiceList",fill_choiceList);
				showAnswer.putExtra("essay_choiceList",essay_choiceList);
				showAnswer.putExtra("publicCourse", isCenter);
				startActivity(showAnswer);
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the failure view and runs a new task; the new task appends to the same
				// activity-level lists rather than starting from empty ones.
				load_fail_layout.setVisibility(View.GONE);
				ExecuteAsyncTask();
			}
		});
	}

	private void ExecuteAsyncTask() {
		 // Runs on the shared Constants.exec executor instead of AsyncTask's default serial
		 // executor.
		 new TestResultAsyncTask().executeOnExecutor(Constants.exec);
	}

	/**
	 * Fetches and parses the result report on a worker thread, then updates the views on the UI
	 * thread in onPostExecute.
	 */
	private class TestResultAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Set from the report's paperResult and data.show and read in onPostExecute; they stay ""
		 * when the report lacks those fields.
		 */
		private String status = "";
		private String score = "";
		private String show = "";
		/**
		 * Summary rows built in the background; onPostExecute hands this list to the adapter as
		 * is.
		 */
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Progress value 1 is the only value sent, and onProgressUpdate uses it to show the
			// loading layout.
			publishProgress(1);
			try {
				// The request carries the user id, both OAuth tokens, the device id, the result id
				// and the course flag as query parameters.
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://school.example/Mobile/Index/"
								+ "testResultAction?&mid=" + pu.getUid()
								+ "&oauth_token=" + pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&deviceId="
								+ pu.getImeiNum() + "&resultId=" + resultId
								+"&publicCourse="+isCenter);
				// An empty response leaves flag false, which leads to the failure view.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is encrypted, so it must be decoded before it can be
					// parsed as JSON.
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					L.v("tangcy","查看结果数据:"+jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Only code "1000" with a "data" member counts as success; any other code
					// returns false without an exception.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONObject jsonObject = new JSONObject(jsonDec);
							// 查看答案权限
							if (jsonObject.has("show")) {
								show = jsonObject.getString("show");
							}
							// 题目属性
							if (jsonObject.has("total")) {
								String total = jsonObject.getString("total");
								JSONArray totalArray = new JSONArray(total);
								// Each element gives a type key, its score and its question count;
								// known keys also get a display title, and their questions are
								// parsed from the same element.
								for (int i = 0; i < totalArray.length(); i++) {
									QuestionType questionTypeEntity = new QuestionType();
									JSONObject totalObject = totalArray
											.getJSONObject(i);
									String questionType = totalObject
											.getString("questionType");
									String score = totalObject.getString("score");
									String number = totalObject
											.getString("number");
									if (questionType.equals("single_choice")) {
										questionTypeEntity
												.setQuestionTitle("单选题");
										// Fills single_choiceList and adds one CommitAnswer per
										// question to the shared answer list.
										analysisChoices(totalObject,
												"single_choice", flag);
									} else if (questionType.equals("choice")) {
										questionTypeEntity
												.setQuestionTitle("多选题");
										analysisChoices(totalObject,
												"choice", flag);
									} else if (questionType
											.equals("uncertain_choice")) {
										questionTypeEntity
												.setQuestionTitle("不定项选择题");
										analysisChoices(totalObject,
												"uncertain_choice", flag);
									} else if (questionType.equals("fill")) {
										questionTypeEntity
												.setQuestionTitle("填空题");
										analysisChoices(totalObject,
												"fill", flag);
									} else if (questionType.equals("determine")) {
										questionTypeEntity
												.setQuestionTitle("判断题");
										analysisChoices(totalObject,
												"determine", flag);
									} else if (questionType.equals("essay")) {
										questionTypeEntity
												.setQuestionTitle("问答题");
										analysisChoices(totalObject,
												"essay", flag);
									} else if (questionType.equals("material")) {
										questionTypeEntity
												.setQuestionTitle("材料题");
									}
									questionTypeEntity
											.setQuestionType(questionType);
									questionTypeEntity.setQuestionScore(score);
									questionTypeEntity.setQuestionNumber(number);
									questionTypes.add(questionTypeEntity);
								}
							}
							// 分析结果
							if (jsonObject.has("accuracy")) {
								String accuracy = jsonObject
										.getString("accuracy");
								JSONArray accuracyArray = new JSONArray(accuracy);
								
								// Each accuracy element becomes one summary row for the adapter.
								for (int j = 0; j < accuracyArray.length(); j++) {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									JSONObject accuracyObject = accuracyArray
											.getJSONObject(j);
									String score = accuracyObject
											.getString("score");
									String totalScore = accuracyObject
											.getString("totalScore");
									String right = accuracyObject
											.getString("right");
									String all = accuracyObject.getString("all");
									String questionType = accuracyObject
											.getString("questionType");
									// A type with "all" equal to "0" gets no row, so types with no
									// questions stay off the list.
									if (!all.equals("0")) {
										hashMap.put("questionType", questionType);
										if (questionType
												.equals("single_choice")) {
											hashMap.put("questionTitle",
													"单选题");

										} else if (questionType
												.equals("choice")) {
											hashMap.put("questionTitle",
													"多选题");
										} else if (questionType
												.equals("uncertain_choice")) {
											hashMap.put("questionTitle",
													"不定向选择题");
										} else if (questionType
												.equals("determine")) {
											hashMap.put("questionTitle",
													"判断题");
										} else if (questionType
												.equals("fill")) {
											hashMap.put("questionTitle",
													"填空题");
										} else if (questionType
												.equals("essay")) {
											hashMap.put("questionTitle",
													"问答题");
										}
										// Values stay as strings; for example right "3", all "5",
										// score "6" and totalScore "10" are shown as 3 /5 and 6
										// /10.
										hashMap.put("score", score);
										hashMap.put("totalScore", totalScore);
										hashMap.put("right", right);
										hashMap.put("all", all);
										arrayList.add(hashMap);
									}
								}
								// 查看试卷属性
								if (jsonObject.has("paperResult")) {
									String paperResult = jsonObject
											.getString("paperResult");
									JSONObject paperResultObject = new JSONObject(
											paperResult);
									status = paperResultObject
											.getString("status");
									score = paperResultObject.getString("score");
								}
							}
							// Success is set once data has been parsed, even if "total" or
							// "accuracy" were missing.
							flag=true;
						}
					}
				}
			} catch (Exception e) {
				flag=false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Shows the loading layout while the request runs; onPostExecute hides it in both
			// outcomes.
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			jiazai_layout.setVisibility(View.GONE);
			if (TestResultActivity.this != null) {
				if (result) {
					mainList.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.GONE);
					// The adapter reads resultMaps, so this assignment has to happen before
					// notifyDataSetChanged below.
					resultMaps = arrayList;
					// A "finished" paper shows the reviewed label, its score and the analysis
					// button; any other status hides the score and shows the not-reviewed view.
					if (status.equals("finished")) {
						result_tx.setText("已批阅");
						result_tx.setTextColor(getResources().getColor(
								R.color.hong4_new));
						scoreLy.setVisibility(View.VISIBLE);
						noExamines.setVisibility(View.GONE);
						// An empty score leaves whatever score_tx already held.
						if (!TextUtils.isEmpty(score)) {
							score_tx.setText(score);
						}
						rightText.setVisibility(View.VISIBLE);
					} else {
						result_tx.setText("待审核");
						result_tx.setTextColor(getResources().getColor(
								R.color.lv7_new));
						scoreLy.setVisibility(View.GONE);
						noExamines.setVisibility(View.VISIBLE);
						rightText.setVisibility(View.INVISIBLE);
					}
					resultLy.setVisibility(View.VISIBLE);
					mainAdapter.notifyDataSetChanged();
					// The show flag is checked last and overrides the status branch; for example a
					// finished paper with show "0" still hides the analysis button.
					if (show.equals("0")) {
						rightText.setVisibility(View.INVISIBLE);
					} else {
						rightText.setVisibility(View.VISIBLE);
					}
				} else {
					// The failure view holds the retry button wired in InintEvent.
					mainList.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	// 解析各类题目
	private void analysisChoices(JSONObject itemsObject, String mark,
			boolean flag) {
		// Parses one type entry's testValue array into QuestionContent objects and appends them to
		// the list chosen by mark; it also appends a CommitAnswer per question to
		// DownloadData.answerList. It runs on the worker thread, and one exception stops the rest
		// of this type's questions while the others are kept.
		try {
			String single_choice = itemsObject.getString("testValue");
			JSONArray singleChoiceArray = new JSONArray(single_choice);
			for (int i = 0; i < singleChoiceArray.length(); i++) {
				QuestionContent questionContent = new QuestionContent();
				JSONObject singleChoiceObject = singleChoiceArray
						.getJSONObject(i);
				String questionType = singleChoiceObject
						.getString("questionType");
				String questionId = singleChoiceObject.getString("questionId");
				String testId = singleChoiceObject.getString("testId");
				String favorites = singleChoiceObject.getString("favorites");
				questionContent.setQuestionId(questionId);
				questionContent.setTestId(testId);
				questionContent.setFavorites(favorites);
				// The CommitAnswer carries type, question id, test id and the activity's resultId,
				// and gets the user's answers later if the report has them.
				CommitAnswer commitAnswer = new CommitAnswer();
				commitAnswer.setQuestionType(questionType);
				commitAnswer.setQuestionId(questionId);
				commitAnswer.setResultId(resultId);
				commitAnswer.setTestId(testId);
				String question = singleChoiceObject.getString("question");
				JSONObject questionObject = new JSONObject(question);
				String score = questionObject.getString("score");
				questionContent.setScore(score);
				// 获取问题
				String stem = questionObject.getString("stem");
				// An empty stem still gets an empty list, so later readers of questionList never
				// see it unset.
				if (!TextUtils.isEmpty(stem)) {
					JSONArray stemArray = new JSONArray(stem);
					ArrayList<HashMap<String, String>> questionList = new ArrayList<HashMap<String, String>>();
					if (stemArray.length() > 0) {
						for (int j = 0; j < stemArray.length(); j++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject stemObject = stemArray.getJSONObject(j);
							String definite_type = stemObject.getString("type");
							String definite_content = stemObject
									.getString("content");
							hashMap.put("type_msg", definite_type);
							hashMap.put("content", definite_content);
							questionList.add(hashMap);
						}
					}
					questionContent.setQuestionList(questionList);
				}else{
					 ArrayList<HashMap<String, String>> questionList =new ArrayList<HashMap<String, String>>();
					 questionContent.setQuestionList(questionList);
				}
				// 选项内容
				if(!mark.equals("fill")&&!mark.equals("essay")){
				String metas = questionObject.getString("metas");
				if (!TextUtils.isEmpty(metas)) {
					ArrayList<QuestionChoicesContent> choicesList = new ArrayList<QuestionChoicesContent>();
					JSONObject metasObject = new JSONObject(metas);
					String choices = metasObject.getString("choices");
					JSONArray choicesArray = new JSONArray(choices);
					for (int m = 0; m < choicesArray.length(); m++) {
						QuestionChoicesContent choicesContent = new QuestionChoicesContent();
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						JSONObject choicesObject = choicesArray
								.getJSONObject(m);
						String key = choicesObject.getString("key");
						choicesContent.setKey(key);
						// Every choice starts unselected with "0".
						choicesContent.setIsChoices("0");
						String content = choicesObject.getString("content");
						JSONArray contentArray = new JSONArray(content);
						for (int h = 0; h < contentArray.length(); h++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject contentObject = contentArray
									.getJSONObject(h);
							String definite_type = contentObject
									.getString("type");
							String definite_content = contentObject
									.getString("content");
							hashMap.put("type_msg", definite_type);
							hashMap.put("content", definite_content);
							list.add(hashMap);
						}
						choicesContent.setArrayList(list);
						choicesList.add(choicesContent);
					}
					questionContent.setChoicesList(choicesList);
				}else{
					// When metas is empty, two fixed text choices are built, keyed "对" and "错" in
					// that order, so a question without metas still shows two options.
					ArrayList<QuestionChoicesContent> choicesList = new ArrayList<QuestionChoicesContent>();
					QuestionChoicesContent choicesContent_right = new QuestionChoicesContent();
					ArrayList<HashMap<String, String>> list_right = new ArrayList<HashMap<String, String>>();
					choicesContent_right.setKey("对");
					HashMap<String, String> hashMap_right = new HashMap<String, String>();
					hashMap_right.put("type_msg", "text");
					hashMap_right.put("content", "对");
					list_right.add(hashMap_right);
					choicesContent_right.setArrayList(list_right);
					choicesList.add(choicesContent_right);
					QuestionChoicesContent choicesContent_error = new QuestionChoicesContent();
					ArrayList<HashMap<String, String>> list_error = new ArrayList<HashMap<String, String>>();
					choicesContent_error.setKey("错");
					HashMap<String, String> hashMap_error = new HashMap<String, String>();
					hashMap_error.put("type_msg", "text");
					hashMap_error.put("content", "错");
					list_error.add(hashMap_error);
					choicesContent_error.setArrayList(list_error);
					choicesList.add(choicesContent_error);
					questionContent.setChoicesList(choicesList);
				}
				}
				// 答案
				String answer = questionObject.getString("answer");
				ArrayList<String> list;
				// An empty answer field leaves answers unset on the QuestionContent instead of
				// setting an empty list.
				if (!TextUtils.isEmpty(answer)) {
					list = new ArrayList<String>();
					JSONArray answerArray = new JSONArray(answer);
					if (answerArray.length() > 0) {
						for (int k = 0; k < answerArray.length(); k++) {
							String string_answer = answerArray.getString(k);
							list.add(string_answer);
						}
					}
					questionContent.setAnswers(list);
				}
				// The CommitAnswer is added before the user's answers are read; because the same
				// object is held in the list, setResultList below still reaches the listed entry.
				DownloadData.answerList.add(commitAnswer);
				// With no testResult, myAnswers becomes an empty list; a testResult without
				// "answer" leaves myAnswers unset.
				if(questionObject.has("testResult")){
					// 我的答案
					String testResult = questionObject.getString("testResult");
					JSONObject jsonTestResult = new JSONObject(testResult);
					if(jsonTestResult.has("answer")){
						list = new ArrayList<String>();
						String myanswer = jsonTestResult.getString("answer");
						JSONArray myanswerArray = new JSONArray(myanswer);
						if (myanswerArray.length() > 0) {
							for (int c = 0; c < myanswerArray.length(); c++) {
								String string_answer = myanswerArray.getString(c);
								list.add(string_answer);
							}
						}
						questionContent.setMyAnswers(list);
						commitAnswer.setResultList(list);
					}
				}else{
					list = new ArrayList<String>();
					questionContent.setMyAnswers(list);
				}
				
				// 解析内容
				String analysis = questionObject.getString("analysis");
				// Analysis gets the same type/content parsing as the stem, and an empty value
				// gives an empty list.
				if (!TextUtils.isEmpty(analysis)) {
					ArrayList<HashMap<String, String>> analysisList = new ArrayList<HashMap<String, String>>();
					JSONArray analysisArray = new JSONArray(analysis);
					if (analysisArray.length() > 0) {
						for (int d = 0; d < analysisArray.length(); d++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject analysisObject = analysisArray
									.getJSONObject(d);
							String definite_type = analysisObject
									.getString("type");
							String definite_content = analysisObject
									.getString("content");
							hashMap.put("type_msg", definite_type);
							hashMap.put("content", definite_content);
							analysisList.add(hashMap);
						}
					}
					questionContent.setAnalysisList(analysisList);
				}else{
					ArrayList<HashMap<String, String>> analysisList =new ArrayList<HashMap<String, String>>();
					 questionContent.setAnalysisList(analysisList);
				}
				// Routing depends on the mark passed in by the caller, not on the question's own
				// questionType field.
				if (mark.equals("single_choice")) {
					single_choiceList.add(questionContent);
				}
				if (mark.equals("choice")) {
					choiceList.add(questionContent);
				}
				if (mark.equals("uncertain_choice")) {
					uncertain_choiceList.add(questionContent);
				}
				if (mark.equals("determine")) {
					determine_choiceList.add(questionContent);
				}
				if (mark.equals("fill")) {
					fill_choiceList.add(questionContent);
				}
				if (mark.equals("essay")) {
					essay_choiceList.add(questionContent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 分析结果
		private void analysisResult(JSONObject accuracyObject, String mark,
				boolean flag, HashMap<String, String> hashMap,
				ArrayList<HashMap<String, String>> arrayList) {
			try {
				String markString = accuracyObject.getString(mark);
				JSONObject makObject = new JSONObject(markString);
				String score = makObject.getString("score");
				String totalScore = makObject.getString("totalScore");
				String right = makObject.getString("right");
				String all = makObject.getString("all");
				hashMap.put("questionType", mark);
				if (mark.equals("single_choice")) {
					hashMap.put("questionTitle", "单选题");

				} else if (mark.equals("choice")) {
					hashMap.put("questionTitle", "多选题");
				} else if (mark.equals("uncertain_choice")) {
					hashMap.put("questionTitle", "不定向选择题");
				} else if (mark.equals("determine")) {
					hashMap.put("questionTitle", "判断题");
				} else if (mark.equals("fill")) {
					hashMap.put("questionTitle", "填空题");
				} else if (mark.equals("essay")) {
					hashMap.put("questionTitle", "问答题");
				}
				hashMap.put("score", score);
				hashMap.put("totalScore", totalScore);
				hashMap.put("right", right);
				hashMap.put("all", all);
				arrayList.add(hashMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	@Override
	protected void onResume() {
		super.onResume();
		// Passes resume and pause to the statistics service so it can record time on this page.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back-key event, ignoring auto-repeat, the same way as the left
		// image click: it clears the shared answers, sets result 2 and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			DownloadData.answerList.clear();
			setResult(2);
			TestResultActivity.this.finish();
			return true;
		}
		return false;
	}

	private class MainAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Row count is the number of summary rows, one for each type whose "all" is not "0".
			return resultMaps.size();
		}

		@Override
		public Object getItem(int position) {
			return resultMaps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused, and all five text fields are set again on every call
			// so no old values remain.
			if (convertView == null) {
				convertView = LayoutInflater.from(TestResultActivity.this)
						.inflate(R.layout.item_test_result, null);
			}
			TextView question_tx = (TextView) convertView
					.findViewById(R.id.question_tx);
			TextView right_num_tx = (TextView) convertView
					.findViewById(R.id.right_num_tx);
			TextView all_num_tx = (TextView) convertView
					.findViewById(R.id.all_num_tx);
			TextView right_score_tx = (TextView) convertView
					.findViewById(R.id.right_score_tx);
			TextView all_score_tx = (TextView) convertView
					.findViewById(R.id.all_score_tx);
			HashMap<String, String> hashMap = resultMaps.get(position);
			String questionTitle = hashMap.get("questionTitle");
			String score = hashMap.get("score");
			String totalScore = hashMap.get("totalScore");
			String right = hashMap.get("right");
			String all = hashMap.get("all");
			question_tx.setText(questionTitle);
			right_num_tx.setText(right);
			// The totals get a leading slash so the two views read as a fraction, for example 3
			// and /5.
			all_num_tx.setText("/" + all);
			right_score_tx.setText(score);
			all_score_tx.setText("/" + totalScore);
			return convertView;
		}

	}
}
