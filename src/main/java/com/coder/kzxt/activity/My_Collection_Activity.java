/*
 * Shows the signed-in user's favorited questions as a paged list, supports removing a favorite
 * with a long press, and opens a detail screen on tap. MyCollection_Task fetches one page,
 * decrypts it and parses each question into a QuestionContent (stem, choices, answers, analysis),
 * then on the UI thread appends it to collectionData. collectionData is shared by both tasks and
 * MyCollectionAdapter, and it is also published through DownloadData.collectionList.
 * CancelFavorites_AsynTask removes an entry by its list index after the server confirms. The
 * loading, empty, failure and network-settings layouts are toggled after each request so that only
 * the matching state is visible.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.QuestionChoicesContent;
import com.coder.kzxt.entity.QuestionContent;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DownloadData;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that owns the favorites list; every task and adapter below is an inner class reading and
 * writing this activity's fields on the UI thread, except the network parts of doInBackground.
 */
public class My_Collection_Activity extends Activity {

	private ImageView leftImage;
	private TextView rightText;
	// 无数据、加载中、加载失败控件
	private LinearLayout no_info_layout, jiazai_layout, load_fail_layout;
	// 网络访问失败控件
	private RelativeLayout network_set_layout;
	// 刷新网络按钮
	private Button load_fail_button;
	/**
	 * List view with a load-more footer; load-more is enabled only after a successful page that
	 * leaves the list non-empty.
	 */
	private CustomListView mycollection_listview;
	// 所有试题
	private ArrayList<QuestionContent> collectionData = new ArrayList<QuestionContent>();

	/**
	 * Renders collectionData directly, so any change to that list must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	private MyCollectionAdapter myAdapter;
	/**
	 * Source of the user id, oauth token pair and device id sent with every request.
	 */
	private PublicUtils pu;
	// 总页数，及页数起始
	private int totalpage, page = 1;

	// 是否为公开课程标志:0:表示为个人课程；1：公开课
	private String isCenter = "0";

	/**
	 * Starts loading page 1 before the adapter is attached; this is safe because onPostExecute,
	 * the only place that touches myAdapter, runs on the UI thread after onCreate has returned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mycollection);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(My_Collection_Activity.this);

		initView();
		initListener();

		new MyCollection_Task().execute(1 + "");
		myAdapter = new MyCollectionAdapter();
		mycollection_listview.setAdapter(myAdapter);
	}

	private void initView() {
		// 找到控件

		leftImage = (ImageView) findViewById(R.id.leftImage);
		rightText = (TextView) findViewById(R.id.rightText);

		rightText.setText("资源库");
		((TextView) findViewById(R.id.title)).setText("我的收藏");

		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		mycollection_listview = (CustomListView) findViewById(R.id.mycollection_listview);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
	}

	/**
	 * Wires the title bar, the network-settings shortcut and the retry button; it must run after
	 * initView because it uses the views found there.
	 */
	private void initListener() {
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 转到题库界面
				startActivity(new Intent(My_Collection_Activity.this,
						My_Collection_Public_Activity.class));
			}
		});

		// 点击设置网络
		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Chooses the general settings screen or the wireless settings screen based on the
				// Constants.API_LEVEL_11 flag.
				if (Constants.API_LEVEL_11) {
					// 直接跳入手机中的设置界面
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		// Retry hides both failure layouts and requests page 1 again; the page counter is not
		// reset here.
		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 立刻刷新
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				new MyCollection_Task().execute(1 + "");
			}
		});
	}

	/**
	 * Returns true for every key, so all key events are reported as handled; only back does
	 * anything, and it closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 返回
			finish();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Hides the loading indicator if it is still visible when the activity is destroyed, for
	 * example while a request is still in flight.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (jiazai_layout.isShown()) {
			jiazai_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads one page of favorites; params[0] is the page number as a string, and the result is
	 * true only when a "1000" response with a non-empty questions array was parsed.
	 */
	private class MyCollection_Task extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Per-task buffer filled off the UI thread and merged into collectionData only in
		 * onPostExecute, so the adapter's list is never modified from the background thread.
		 */
		private ArrayList<QuestionContent> loaded = new ArrayList<QuestionContent>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Routes the loading indicator through onProgressUpdate, which shows jiazai_layout for
			// every page request, including load-more pages.
			publishProgress(1);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String jsonStr = null, jsonStrDes = null;

				// Builds a GET query from the page number, user id, token pair, device id and the
				// public-course flag; all values are concatenated without URL encoding.
				jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://school.example"
								+ "/Mobile/Index/showFavoriteQuestionAction?"
								+ "&page="
								+ params[0]
								+ "&mid="
								+ pu.getUid()
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId="
								+ pu.getImeiNum()
								+ "&publicCourse="
								+ isCenter);
				// A null or empty body skips parsing and leads to the false return, which shows
				// the failure layouts.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is encrypted and must be decoded before it can be read as
					// JSON.
					jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);

					// 返回数据的状态
					String code = jsonO.getString("code");
					// Any code other than "1000" falls through to false, so the screen shows the
					// network failure state rather than an empty list.
					if (code.equals("1000")) {
						// 数据转化正确
						if (jsonO.has("data")) {
							// 我的收藏信息
							String jsonDec = jsonO.getString("data");

							if (!TextUtils.isEmpty(jsonDec)) {
								JSONObject dataObject = new JSONObject(
										jsonDec);
								// Stored for load-more; with totalPage 3 the footer keeps
								// requesting until page reaches 3.
								totalpage = dataObject.getInt("totalPage");

								// 每页的数据
								String array = dataObject
										.getString("questions");
								if (!TextUtils.isEmpty(array)) {
									JSONArray arrayData = new JSONArray(array);
									// Every getString below throws JSONException when a key is
									// missing; the catch then makes the whole page fail, not just
									// this question.
									for (int i = 0; i < arrayData.length(); i++) {
										// 逐条获取
										QuestionContent collectionContent = new QuestionContent();
										JSONObject collectionObject = arrayData
												.getJSONObject(i);
										// 题目类型
										String collectionType = collectionObject
												.getString("type");
										// 试卷ID
										String collectionTestId = collectionObject
												.getString("testId");
										// 题目ID
										String collectionId = collectionObject
												.getString("id");
										// 题目分值
										String collectionScore = collectionObject
												.getString("score");
										// 题目来源
										String collectionTestpaper = collectionObject
												.getString("testpaper");
										// 创建时间
										String collectionCreatedTime = collectionObject
												.getString("createdTime");
										// 设置相关信息
										collectionContent
												.setType(collectionType);
										collectionContent
												.setTestId(collectionTestId);
										collectionContent
												.setQuestionId(collectionId);
										collectionContent
												.setScore(collectionScore);
										collectionContent
												.setTestpaper(collectionTestpaper);
										collectionContent
												.setCreatedTime(collectionCreatedTime);

										// 题干
										String collectionStem = collectionObject
												.getString("stem");

										// The stem is a JSON array of {type, content} parts; each
										// part becomes a map with keys "type_msg" and "content",
										// and the adapter shows only the first part's content.
										if (!TextUtils
												.isEmpty(collectionStem)) {
											JSONArray stemArray = new JSONArray(
													collectionStem);
											ArrayList<HashMap<String, String>> stemList = new ArrayList<HashMap<String, String>>();

											for (int j = 0; j < stemArray
													.length(); j++) {
												HashMap<String, String> hashMap = new HashMap<String, String>();
												JSONObject stemObject = stemArray
														.getJSONObject(j);

												String definite_type = stemObject
														.getString("type");
												String definite_content = stemObject
														.getString("content");

												hashMap.put("type_msg",
														definite_type);
												hashMap.put("content",
														definite_content);
												stemList.add(hashMap);
											}

											collectionContent
													.setQuestionList(stemList);
										} else {
											// An empty stem still gets an empty list, so
											// getQuestionList() never returns null for items built
											// here, which the adapter's isEmpty check relies on.
											ArrayList<HashMap<String, String>> stemList = new ArrayList<HashMap<String, String>>();
											collectionContent
													.setQuestionList(stemList);
										}

										// 题目复杂信息
										String collectionMetas = collectionObject
												.getString("metas");
										// metas must be a JSON object whose "choices" array holds
										// {key, content} entries, and each content is itself an
										// array of typed parts.
										if (!TextUtils
												.isEmpty(collectionMetas)) {
											ArrayList<QuestionChoicesContent> choicesList = new ArrayList<QuestionChoicesContent>();
											JSONObject metasObject = new JSONObject(
													collectionMetas);
											String choices = metasObject
													.getString("choices");
											JSONArray choicesArray = new JSONArray(
													choices);

											// Each choice keeps its key (the option label)
											// together with its own list of typed content parts,
											// in server order.
											for (int m = 0; m < choicesArray
													.length(); m++) {
												QuestionChoicesContent choicesContent = new QuestionChoicesContent();
												ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
												JSONObject choicesObject = choicesArray
														.getJSONObject(m);

												// 选项序号
												String key = choicesObject
														.getString("key");
												choicesContent
														.setKey(key);

												String content = choicesObject
														.getString("content");
												// The choice content arrives as a JSON string and is
												// parsed a second time as an array.
												JSONArray contentArray = new JSONArray(
														content);
												for (int h = 0; h < contentArray
														.length(); h++) {
													HashMap<String, String> hashMap = new HashMap<String, String>();

													JSONObject contentObject = contentArray
															.getJSONObject(h);

													String definite_type = contentObject
															.getString("type");
													String definite_content = contentObject
															.getString("content");

													hashMap.put("type_msg",
															definite_type);
													hashMap.put("content",
															definite_content);

													list.add(hashMap);
												}

												choicesContent.setArrayList(list);
												choicesList.add(choicesContent);
											}

											collectionContent
													.setChoicesList(choicesList);
										} else {
											ArrayList<QuestionChoicesContent> choicesList = new ArrayList<QuestionChoicesContent>();
											collectionContent
													.setChoicesList(choicesList);
										}
										// 题目答案
										String collectionAnswer = collectionObject
												.getString("answer");

										// Answers are kept as plain strings in server order; an
										// empty or missing value gives an empty list.
										if (!TextUtils
												.isEmpty(collectionAnswer)) {
											ArrayList<String> answerList = new ArrayList<String>();
											JSONArray answerArray = new JSONArray(
													collectionAnswer);
											if (answerArray.length() > 0) {
												for (int d = 0; d < answerArray
														.length(); d++) {
													String answerString = answerArray
															.getString(d);
													answerList
															.add(answerString
																	);

												}
											}

											collectionContent
													.setAnswers(answerList);
										} else {
											ArrayList<String> answerList = new ArrayList<String>();
											collectionContent
													.setAnswers(answerList);
										}

										// 答案解析
										String collectionAnalysis = collectionObject
												.getString("analysis");

										// Analysis uses the same {type, content} part format as
										// the stem and is stored with the same map keys.
										if (!TextUtils
												.isEmpty(collectionAnalysis)) {
											ArrayList<HashMap<String, String>> analysisList = new ArrayList<HashMap<String, String>>();
											JSONArray analysisArray = new JSONArray(
													collectionAnalysis);
											if (analysisArray.length() > 0) {
												for (int d = 0; d < analysisArray
														.length(); d++) {
													HashMap<String, String> hashMap = new HashMap<String, String>();
													JSONObject analysisObject = analysisArray
															.getJSONObject(d);

													String definite_type = analysisObject
															.getString("type");
													String definite_content = analysisObject
															.getString("content");

													hashMap.put("type_msg",
															definite_type);
													hashMap.put("content",
															definite_content);
													analysisList
															.add(hashMap
																	);

												}
											}

											collectionContent
													.setAnalysisList(analysisList);
										} else {
											ArrayList<HashMap<String, String>> analysisList = new ArrayList<HashMap<String, String>>();
											collectionContent
													.setAnalysisList(analysisList);
										}
										// 将收藏信息加入总集合中
										loaded.add(collectionContent);

									}

									// 用于变成浏览模式
									DownloadData.collectionList = collectionData;
									// Publishes the shared list reference before the new items are
									// merged; because it is the same object, the later addAll in
									// onPostExecute is visible through DownloadData as well.
									return true;
								}
							}
						}
					}

				}

			} catch (Exception e) {
				// Any parse or network exception is only logged, and the method falls through to
				// false.
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// Value 1 is the only progress code sent, by onPreExecute.
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// If the activity is finishing, the result is dropped and no view is touched.
			if (isFinishing()) {
			} else {
				jiazai_layout.setVisibility(View.GONE);

				// On success, the new page is appended to the data already loaded, so page 2 items
				// follow page 1 items.
				if (result) {
					collectionData.addAll(loaded);
					myAdapter.notifyDataSetChanged();
					// 链接网络成功
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);

					// Checks the whole accumulated list, not just this page, so an empty later
					// page does not hide earlier items.
					if (collectionData.size() == 0) {
						// 没有数据
						no_info_layout.setVisibility(View.VISIBLE);
						mycollection_listview.setVisibility(View.GONE);
						mycollection_listview.setCanLoadMore(false);
					} else {
						no_info_layout.setVisibility(View.GONE);
						mycollection_listview.setVisibility(View.VISIBLE);
						mycollection_listview.setCanLoadMore(true);
						// The listener is set again after every successful load; each call
						// replaces the previous one.
						mycollection_listview
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

									@Override
									public void onLoadMore() {
										// Example: totalpage 3 and page 1 means page becomes 2 and
										// page "2" is requested; once page equals totalpage, the
										// footer is marked full and no request is sent.
										if (totalpage > page) {
											int movepage = ++page;
											// On newer platforms the task runs on the shared
											// Constants.exec executor; otherwise the default
											// execute is used.
											if (Constants.API_LEVEL_11) {
												new MyCollection_Task()
														.executeOnExecutor(
																Constants.exec,
																movepage + "");
											} else {
												new MyCollection_Task()
														.execute(movepage + "");
											}
										} else {
											mycollection_listview
													.onLoadMoreComplete_full();
										}
									}
								});
					}
				} else {
					// 网络出现问题
					network_set_layout.setVisibility(View.VISIBLE);
					// A failed request hides the list even when earlier pages loaded, and disables
					// load-more until a later success.
					load_fail_layout.setVisibility(View.VISIBLE);
					mycollection_listview.setVisibility(View.GONE);
					mycollection_listview.setCanLoadMore(false);
				}
			}
		}

	}

	/**
	 * Maps each collectionData entry to an item_mycollection row, with tap to open details and
	 * long press to unfavorite.
	 */
	private class MyCollectionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return collectionData.size();
		}

		@Override
		public Object getItem(int position) {
			return collectionData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Recycles convertView, but still looks up the child views and replaces both click
			// listeners on every call so they match the current position.
			if (convertView == null)
				convertView = LayoutInflater.from(My_Collection_Activity.this)
						.inflate(R.layout.item_mycollection, null);

			RelativeLayout mycollection_layout = (RelativeLayout) convertView
					.findViewById(R.id.mycollection_layout);
			TextView mycollection_content = (TextView) convertView
					.findViewById(R.id.mycollection_content);

			TextView mycollection_root = (TextView) convertView
					.findViewById(R.id.mycollection_root);

			TextView mycollection_date = (TextView) convertView
					.findViewById(R.id.mycollection_date);

			QuestionContent collectionDataPosition = collectionData
					.get(position);
			// Builds "index.（score分）first stem part"; for example position 0, score "5" and stem
			// content " Q " give "1.（5分）Q", and an empty stem list leaves only the prefix.
			mycollection_content.setText((position + 1) + ".（"
					+ collectionDataPosition.getScore() + "分）"
					+ (collectionDataPosition.getQuestionList().isEmpty() ? ""
							: collectionDataPosition.getQuestionList().get(0)
									.get("content").trim()));

			// 来源ID
			if (TextUtils.isEmpty(collectionDataPosition.getTestpaper().trim())) {
				// A blank testpaper means the question came from the question bank rather than a
				// paper.
				mycollection_root.setText("来自：题库");
			} else {
				mycollection_root.setText("来自："
						+ collectionDataPosition.getTestpaper().trim());
			}

			// 收藏日期
			mycollection_date.setText(DateUtil
					.getDateStr(Long.valueOf(collectionDataPosition
							.getCreatedTime())));

			// 试题类型
			final String questionType = collectionDataPosition.getType();

			// 信息详情界面
			mycollection_layout.setOnClickListener(new View.OnClickListener() {

				// Passes the list position rather than the question, so the detail screen has to
				// read it from shared data at that index.
				@Override
				public void onClick(View v) {
					// 打开我的收藏信息界面
					Intent intent = new Intent(My_Collection_Activity.this,
							My_Collection_Activity_Info.class);
					// questionType is captured per row, so it matches the item bound when this
					// listener was set.
					intent.putExtra("questionType", questionType);
					// The extra key is spelled "questionPostion" and must match the receiving
					// screen exactly.
					intent.putExtra("questionPostion", position);
					// Sends the same public-course flag that was used to load the list.
					intent.putExtra("publicCourse", isCenter);
					startActivity(intent);
				}
			});

			// 长按取消收藏
			mycollection_layout
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// The dialog has only a negative button labelled for removing the
							// favorite; dismissing it cancels nothing.
							AlertDialog alertDialog = new AlertDialog.Builder(
									My_Collection_Activity.this)
									.setNegativeButton(
											"取消收藏",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// 取消收藏
													new CancelFavorites_AsynTask(
															position)
															.executeOnExecutor(
																	Constants.exec);

												}
											}).create();
							alertDialog.show();
							// Returning true consumes the long press so the tap listener does not
							// also fire.
							return true;
						}
					});

			return convertView;
		}
	}

	/**
	 * 取消收藏
	 * **/
	private class CancelFavorites_AsynTask extends
			AsyncTask<String, Integer, Boolean> {

		/**
		 * Index into collectionData captured when the row was long-pressed; both the request and
		 * the removal use it.
		 */
		private int position;

		// 提示语
		private String msg;

		/**
		 * Holds the index until both doInBackground and onPostExecute use it; the string params
		 * passed to execute are not used.
		 */
		public CancelFavorites_AsynTask(int position) {
			this.position = position;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				String jsonStr, jsonStrDes;
				// Identifies the favorite by its paper id and question id read from collectionData
				// at the stored index.
				jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("http://school.example"
								+ "/Mobile/Index/unFavoriteQuestionAction?"
								+ "&testId="
								+ collectionData.get(position).getTestId()
								+ "&publicCourse="
								+ isCenter
								+ "&id="
								+ collectionData.get(position).getQuestionId()
								+ "&mid="
								+ pu.getUid()
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId=" + pu.getImeiNum());

				// An empty body leaves msg null, which onPostExecute reports as a network failure.
				if (!TextUtils.isEmpty(jsonStrDes)) {

					jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);

					// 返回数据的状态
					String code = jsonO.getString("code");
					// 提示信息
					msg = jsonO.getString("msg");
					// Success requires both code "1000" and a data field; msg is read before this
					// check, so a server message is available on failure.
					if (code.equals("1000") && jsonO.has("data")) {
						return true;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Skips the UI update when the activity is closing, so the list is left unchanged.
			if (isFinishing()) {
			} else {

				if (result) {
					// 取消成功
					collectionData.remove(position);
					myAdapter.notifyDataSetChanged();
					if (collectionData.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						mycollection_listview.setVisibility(View.GONE);
						mycollection_listview.setCanLoadMore(false);
					}

					Toast.makeText(My_Collection_Activity.this, "取消成功",
							Toast.LENGTH_SHORT).show();
				} else {

					// Shows the server's message when one was parsed; otherwise it assumes the
					// request itself failed.
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(My_Collection_Activity.this,
								"操作失败" + msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(My_Collection_Activity.this, "请求网络失败",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		}
	}

	/**
	 * Reports the resume to Baidu statistics; it pairs with the onPause call below.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 百度统计
		StatService.onResume(this);
	}

	/**
	 * Ends the Baidu statistics session for this screen; it pairs with the StatService.onResume
	 * call above.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 百度统计
		StatService.onPause(this);
	}
}
