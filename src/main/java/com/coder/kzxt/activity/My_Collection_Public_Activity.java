/*
 * Shows the user's favorited public-course questions as a paged list. A background task fetches
 * each page, decodes the JSON into QuestionContent objects and appends them to collectionData,
 * which the adapter renders. onCreate requests page 1. After a successful non-empty load, the
 * list's load-more callback requests the next page while page is below totalpage. Tapping a row
 * opens a detail screen. Long-pressing offers to unfavorite the question through a second task,
 * which removes the row from collectionData on success. collectionData is changed only in the
 * tasks' onPostExecute, on the main thread, where the loading, empty and failure layouts are also
 * toggled.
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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

public class My_Collection_Public_Activity extends Activity {
	private ImageView leftImage;
	private PublicUtils pu;
	/**
	 * Backs the adapter. It grows by one page on each successful load and shrinks on each
	 * successful unfavorite, and getView's positions index straight into it.
	 */
	private ArrayList<QuestionContent> collectionData = new ArrayList<QuestionContent>();//收藏内容
	private CustomListView mycollection_listview;
	private MyCollectionAdapter myAdapter;
	private LinearLayout no_info_layout;
	 /**
	  * Taken from the "totalPage" field of each successful response and written on the background
	  * thread. Load-more compares it with page to decide whether to fetch again.
	  */
	 private int totalpage;// 总页数 
	 /**
	  * Last page requested. It starts at 1 to match the onCreate request and is incremented before
	  * each load-more request; with totalpage 3 it goes 1, 2, 3, and then the list is told it is
	  * full.
	  */
	 private int page = 1;
	 
	 private LinearLayout jiazai_layout;// 加载提示
	 
	 // 网络设置
	 private RelativeLayout network_set_layout;
	 private LinearLayout load_fail_layout ;
	 private Button load_fail_button ;
	 
	 /**
	  * Sent as the publicCourse parameter to both endpoints and passed to the detail screen; no
	  * code here changes it from "1".
	  */
	 private String isCenter = "1";;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollection);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		initView();
		initListener();
		// The task starts before the adapter is attached. Its results are applied in onPostExecute
		// on the main thread, which cannot run until onCreate has returned.
		new MyCollection_Task().execute(String.valueOf(1));
		myAdapter = new MyCollectionAdapter();  
		mycollection_listview.setAdapter(myAdapter);
	}
	   /***
		 * 初始化控件
		 */
		private void initView() {
			leftImage = (ImageView) findViewById(R.id.leftImage);
			TextView title = (TextView) findViewById(R.id.title);
			title.setText("我的收藏");
			no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
			load_fail_layout =  (LinearLayout) findViewById(R.id.load_fail_layout);
			network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
			load_fail_button =  (Button) findViewById(R.id.load_fail_button);
			
			mycollection_listview = (CustomListView) findViewById(R.id.mycollection_listview);
			jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		}

		/*
		 * 初始化监听事件
		 */
		private void initListener() {
			leftImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			// 设置网络
			network_set_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the general settings screen when Constants.API_LEVEL_11 is set,
					// otherwise the wireless settings screen.
					if (Constants.API_LEVEL_11) {
						startActivity(new Intent(Settings.ACTION_SETTINGS));
					} else {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}
			});
			// 重新加载
			load_fail_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the failure views before retrying page 1; the task's onPreExecute
					// shows the loading view again.
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					new MyCollection_Task().execute(String.valueOf(1));
				}
			});
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back finishes the activity, and returning true for every key marks all key events as
			// consumed here.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return true;
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Hides the loading indicator if it is still visible when the activity is destroyed.
			if (jiazai_layout.isShown()) {
				jiazai_layout.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// Reports the resume to StatService analytics, paired with StatService.onPause in
			// onPause.
			StatService.onResume(this);
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			StatService.onPause(this);
		} 
		
	/**
	 * Loads one page of favorites, with params[0] as the page number in string form. Parsed items
	 * go into this task's own list and are merged into collectionData only in onPostExecute, so
	 * the background thread never changes the adapter's list.
	 */
	private class MyCollection_Task extends AsyncTask<String, Integer, Boolean> {
		private ArrayList<QuestionContent> loaded = new ArrayList<QuestionContent>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Called from onPreExecute; 1 is the only value onProgressUpdate acts on, and it shows
			// the loading layout.
			publishProgress(1);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The request carries the page, user id, OAuth token pair, device id and
				// publicCourse flag. The body comes back encrypted and is decoded with
				// Decrypt_Utils before parsing.
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://api.example/Mobile/Index/showFavoriteQuestionAction?"
								+"&page="+params[0]
								+"&mid="+pu.getUid()
								+"&oauth_token="+pu.getOauth_token() 
								+ "&oauth_token_secret="+pu.getOauth_token_secret() 
								+ "&deviceId="+pu.getImeiNum()
								+ "&publicCourse="+isCenter);
				// 数据不为空时
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils
							.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					// Success needs code "1000" and a data field. Any other code, an empty body,
					// empty data or empty questions returns false, and onPostExecute then shows
					// the failure views.
					String code = jsonO.getString("code");
					// 请求成功后的数据解析
					if (code.equals("1000")  && jsonO.has("data")) {
						// 获取data数据方法
						String jsonDec = jsonO.getString("data");
						if (!TextUtils.isEmpty(jsonDec)) {
							JSONObject dataObject = new JSONObject(jsonDec);
							// getInt throws if totalPage is missing or not numeric, and the catch
							// turns that into a failed load.
							totalpage = dataObject.getInt("totalPage");
							String array = dataObject.getString("questions");
							if (!TextUtils.isEmpty(array)) {
								JSONArray arrayData= new JSONArray(array);
								// Each question must carry type, testId, id, score, testpaper,
								// createdTime, stem, metas, answer and analysis. getString throws
								// on any missing field, which fails the whole page rather than
								// skipping the item.
								for (int i = 0; i < arrayData.length(); i++) {
									QuestionContent collectionContent = new QuestionContent();
									JSONObject collectionObject = arrayData
											.getJSONObject(i);
									String collectionType = collectionObject
											.getString("type");
									String collectionTestId = collectionObject
											.getString("testId");
									String collectionId = collectionObject
											.getString("id");
									String collectionScore = collectionObject
											.getString("score");
									String collectionTestpaper = collectionObject
											.getString("testpaper");
									String collectionCreatedTime = collectionObject
											.getString("createdTime");
									collectionContent.setType(collectionType);// 试题类型
									collectionContent.setTestId(collectionTestId);// 试题Id
									collectionContent.setQuestionId(collectionId);// 试题单独id
									collectionContent.setScore(collectionScore);// 分数
									collectionContent
											.setTestpaper(collectionTestpaper);// 所属试卷
									collectionContent
											.setCreatedTime(collectionCreatedTime);
									String collectionStem = collectionObject
											.getString("stem");
									// 试题题干
									if (!TextUtils.isEmpty(collectionStem)) {
										JSONArray stemArray = new JSONArray(
												collectionStem);
										ArrayList<HashMap<String, String>> stemList = new ArrayList<HashMap<String, String>>();
										for (int j = 0; j < stemArray.length(); j++) {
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
										ArrayList<HashMap<String, String>> stemList = new ArrayList<HashMap<String, String>>();
										collectionContent
												.setQuestionList(stemList);
									}
									String collectionMetas = collectionObject
											.getString("metas");
									// 试题选项
									if (!TextUtils.isEmpty(collectionMetas)) {
										ArrayList<QuestionChoicesContent> choicesList = new ArrayList<QuestionChoicesContent>();
										// metas is a JSON object string whose "choices" array
										// holds objects with a key and a content array of parts,
										// parsed the same way as the stem.
										JSONObject metasObject = new JSONObject(
												collectionMetas);
										String choices = metasObject
												.getString("choices");
										JSONArray choicesArray = new JSONArray(
												choices);
										for (int m = 0; m < choicesArray
												.length(); m++) {
											QuestionChoicesContent choicesContent = new QuestionChoicesContent();
											ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
											JSONObject choicesObject = choicesArray
													.getJSONObject(m);
											String key = choicesObject
													.getString("key");
											choicesContent.setKey(key);
											String content = choicesObject
													.getString("content");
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
									// 正确答案
									String collectionAnswer = collectionObject
											.getString("answer");
									if (!TextUtils.isEmpty(collectionAnswer)) {
										ArrayList<String> answerList = new ArrayList<String>();
										// answer is a JSON array string of plain strings, copied
										// in order into answerList.
										JSONArray answerArray = new JSONArray(
												collectionAnswer);
										if (answerArray.length() > 0) {
											for (int d = 0; d < answerArray
													.length(); d++) {
												String answerString = answerArray
														.getString(d);
												answerList.add(answerString);
											}
										}
										collectionContent
												.setAnswers(answerList);
									} else {
										ArrayList<String> answerList = new ArrayList<String>();
										collectionContent
												.setAnswers(answerList);
									}

									String collectionAnalysis = collectionObject
											.getString("analysis");
									// 解析
									if (!TextUtils.isEmpty(collectionAnalysis)) {
										ArrayList<HashMap<String, String>> analysisList = new ArrayList<HashMap<String, String>>();
										// analysis is a JSON array string of type/content parts,
										// parsed into "type_msg"/"content" maps like the stem.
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
												analysisList.add(hashMap);
											}
										}
										collectionContent
												.setAnalysisList(analysisList);
									} else {
										ArrayList<HashMap<String, String>> analysisList = new ArrayList<HashMap<String, String>>();
										collectionContent
												.setAnalysisList(analysisList);
									}
									loaded.add(collectionContent);
								}
								// Stores a reference to collectionData, not to loaded, in
								// DownloadData. This page's items reach that list only when
								// onPostExecute appends them.
								DownloadData.collectionPublicCourseList = collectionData;
							}else {
								return false;
							}		
						}else {
							return false;
						}
						
					} else {
						return false;
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view updates once the activity is finishing.
			if (!isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					// Appends rather than replaces. For example, 10 existing items plus a page of
					// 10 gives 20, and getView numbers the new rows 11 to 20.
					collectionData.addAll(loaded);
					myAdapter.notifyDataSetChanged();
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// The empty state depends on the whole list, so it appears only when nothing
					// has loaded at all, such as an empty first page.
					if (collectionData.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						mycollection_listview.setVisibility(View.GONE);
						mycollection_listview.setCanLoadMore(false);
					} else {
						no_info_layout.setVisibility(View.GONE);
						mycollection_listview.setVisibility(View.VISIBLE);
						mycollection_listview.setCanLoadMore(true);
						
						// Replaced on every successful non-empty load. The callback reads page and
						// totalpage when it fires, not when it is set.
						mycollection_listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								if (totalpage > page) {
									page++;
									// On API 11+ the next page runs on Constants.exec through
									// executeOnExecutor; otherwise plain execute is used.
									if (Constants.API_LEVEL_11) {
										new MyCollection_Task().executeOnExecutor(
										        Constants.exec, String.valueOf(page));
									}else {
										new MyCollection_Task().execute(String.valueOf(page));
									}
									
								}else {
									// No pages remain, so the list is marked full and stops
									// offering more.
									mycollection_listview.onLoadMoreComplete_full();
								}

							}
						});
					}
				}else {
					// On failure the list is hidden and load-more is disabled, even if earlier
					// pages had loaded into collectionData.
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
					mycollection_listview.setVisibility(View.GONE);
					mycollection_listview.setCanLoadMore(false);
				}
			}
		}
	}
	/**
	 * Reads collectionData directly, and each row's id is its position.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given; the child views are still looked up on
			// every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(My_Collection_Public_Activity.this).inflate(
						R.layout.item_mycollection, null);
			}
			RelativeLayout mycollection_layout = (RelativeLayout) convertView
					.findViewById(R.id.mycollection_layout);
			TextView mycollection_content = (TextView) convertView
					.findViewById(R.id.mycollection_content);
			TextView mycollection_root = (TextView) convertView
					.findViewById(R.id.mycollection_root);
			TextView mycollection_date = (TextView) convertView
					.findViewById(R.id.mycollection_date);
			final QuestionContent collectionDataPosition = collectionData
					.get(position);
			// Shows the number, score and first stem part only. For example, position 0, score "5"
			// and first part "Define X" give "1.（5分）Define X".
			mycollection_content.setText((position+1)+".（"+collectionDataPosition.getScore()+ "分）"
					+ (collectionDataPosition.getQuestionList().isEmpty() ? ""
							: collectionDataPosition.getQuestionList().get(0).get(
							"content").trim()));
			mycollection_root.setText("来自：" + collectionDataPosition.getTestpaper().trim());
			// createdTime is parsed as epoch milliseconds; Long.valueOf throws
			// NumberFormatException if it is not numeric.
			mycollection_date.setText(DateUtil.getDateStr(Long
					.valueOf(collectionDataPosition.getCreatedTime()).longValue()));
			final String questionType = collectionDataPosition.getType();

			mycollection_layout
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									My_Collection_Public_Activity.this,
									My_Collection_Activity_Info.class);
							intent.putExtra("questionType", questionType);
							// Passes the row's index along with the question type and the
							// publicCourse flag, not the question object.
							intent.putExtra("questionPostion", position);
							intent.putExtra("publicCourse", isCenter);
							startActivity(intent);
						}
					});
			mycollection_layout.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							My_Collection_Public_Activity.this)
							.setNegativeButton("取消收藏",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											// Runs on Constants.exec with the position captured
											// when this row was bound.
											new CancelFavorites_AsynTask(position)
											.executeOnExecutor(Constants.exec);
										}
									}).create();
					alertDialog.show();
					return true;
				}
			});
			return convertView;
		}
	}
	
	/***
	 * 取消收藏
	 */
	private class CancelFavorites_AsynTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Index into collectionData captured at long-press time. It picks which ids the request
		 * sends and which row is removed on success.
		 */
		private int position;
		public CancelFavorites_AsynTask(int position){
			this.position = position;
		}
		/**
		 * Server message from the response. It stays null if the request fails before parsing,
		 * which selects the network-failure toast.
		 */
		private String msg;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Sends the testId and question id of the item at position, plus the same user and
				// device parameters as the list request.
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("http://api.example/Mobile/Index/unFavoriteQuestionAction?" 
								+ "&testId="+collectionData.get(position).getTestId()
								+"&publicCourse="+isCenter
								+ "&id="+collectionData.get(position).getQuestionId()
								+ "&mid=" + pu.getUid()
								+ "&oauth_token=" + pu.getOauth_token() 
								+ "&oauth_token_secret=" + pu.getOauth_token_secret()
								+ "&deviceId=" + pu.getImeiNum());
				// 数据不为空时
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils
							.decode("YOUR_KEY", jsonStrDes);// 解码
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Read before the code check, so a server message is available on failure; if
					// the field is missing, getString throws and the task returns false with msg
					// still null.
					msg = jsonO.getString("msg");
					// 请求成功后的数据解析
					if (code.equals("1000")
							&& jsonO.has("data")) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (result) {// 已取消
					// Removes by index, so later rows shift up by one and their numbers in getView
					// drop by one.
					collectionData.remove(position);
					myAdapter.notifyDataSetChanged();
					if (collectionData.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						mycollection_listview.setVisibility(View.GONE);
						mycollection_listview.setCanLoadMore(false);
					}
					Toast.makeText(My_Collection_Public_Activity.this,
							"取消成功", Toast.LENGTH_SHORT).show();
				} else {
					// A server message means the server rejected the request; no message means the
					// request or parsing failed.
					if (!TextUtils.isEmpty(msg)) {

						Toast.makeText(My_Collection_Public_Activity.this,
								"操作失败" + msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(My_Collection_Public_Activity.this,
								"请求网络失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
