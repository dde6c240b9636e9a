/*
 * Loads a test paper and shows it one question per page in a ViewPager, in three modes chosen by
 * showType: answering ("test"), preview and result. Questions come from the network through
 * PaperAsynTask and parsePaper, or from serializable extras in result mode; both paths fill
 * questionTypes and typeLists. showPaper flattens these into the parallel lists questions,
 * pageTypes and stateList, all indexed by page. Each page's widgets write straight into that
 * page's CommitAnswer result list, and CommitTestAnswer sends one answer when a page is left or
 * the screen is exited, and sends all answers on hand-in or when Counter runs out. handler is
 * given to the full submit, and when it receives a message it opens TestResultActivity.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.adapter.TextImgAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CommitAnswer;
import com.coder.kzxt.entity.QuestionChoicesContent;
import com.coder.kzxt.entity.QuestionContent;
import com.coder.kzxt.entity.QuestionType;
import com.coder.kzxt.utils.BaseAsynTask;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.CommitTestAnswer;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Counter;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题页，一题一页。showType：test 学生按 resultId 作答（限时的倒计时，翻页和退出时暂存，交卷后看结果）；
 * preview 教师按试卷 id（放在 resultId 里）预览题目和答案；result 显示 TestResultActivity 传来的题目、我的答案和解析
 */
public class TestPageActivity extends Activity {

	private TextView title, rightText;
	private LinearLayout jiazai_layout, load_fail_layout;
	private ViewPager pager;
	private PublicUtils pu;
	/**
	 * commitType labels the hand-in buttons and dialog and falls back to a fixed label; isCenter
	 * is sent as publicCourse and falls back to "0".
	 */
	private String showType, resultId, isCenter, commitType;
	/** 作答时剩余的秒数，0 为不限时 */
	private long limitedTime;
	/**
	 * Type order from the server or the extras; showPaper lays out the pages in this order.
	 */
	private ArrayList<QuestionType> questionTypes = new ArrayList<QuestionType>();
	/** 各题型的题目，键为题型 */
	private HashMap<String, ArrayList<QuestionContent>> typeLists = new HashMap<String, ArrayList<QuestionContent>>();
	/** 按页排好的题目、题型与作答 */
	private ArrayList<QuestionContent> questions = new ArrayList<QuestionContent>();
	/**
	 * Entry i of pageTypes and stateList belongs to questions.get(i); showPaper rebuilds all three
	 * together.
	 */
	private ArrayList<String> pageTypes = new ArrayList<String>();
	private ArrayList<CommitAnswer> stateList = new ArrayList<CommitAnswer>();
	/**
	 * Built page views cached by position, so a question's widgets and typed text survive when the
	 * pager detaches and re-adds them.
	 */
	private View[] pages;
	/**
	 * The page shown before the current selection, so the page listener can save the page being
	 * left.
	 */
	private int lastPage;
	private CommitTestAnswer commitTestAnswer;
	private Counter counter;

	/** 交卷成功：看答题结果 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(TestPageActivity.this, TestResultActivity.class);
			intent.putExtra("resultId", resultId);
			intent.putExtra("publicCourse", isCenter);
			startActivity(intent);
			// Result 2 tells the opener that a hand-in took place.
			setResult(2);
			finish();
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_test_page);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		commitTestAnswer = new CommitTestAnswer(this);

		Intent data = getIntent();
		showType = data.getStringExtra("showType");
		resultId = data.getStringExtra("resultId");
		commitType = data.getStringExtra("commitType") == null ? "试卷" : data.getStringExtra("commitType");
		isCenter = data.getStringExtra("publicCourse") == null ? "0" : data.getStringExtra("publicCourse");

		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		pager = (ViewPager) findViewById(R.id.pager);

		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAnswerCard();
			}
		});
		findViewById(R.id.load_fail_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PaperAsynTask().executeOnExecutor(Constants.exec);
			}
		});

		// Result mode takes questions from extras and makes no request; each type has its own
		// extra name, and a type whose extra is missing gets no entry in typeLists.
		if ("result".equals(showType)) {
			title.setText("查看解析");
			questionTypes = (ArrayList<QuestionType>) data.getSerializableExtra("questionTypes");
			String[] types = {"single_choice", "choice", "uncertain_choice", "determine", "fill", "essay"};
			String[] extras = {"single_choiceList", "choiceList", "uncertain_choiceList", "determine_choiceList",
					"fill_choiceList", "essay_choiceList"};
			for (int i = 0; i < types.length; i++) {
				ArrayList<QuestionContent> list = (ArrayList<QuestionContent>) data.getSerializableExtra(extras[i]);
				if (list != null) {
					typeLists.put(types[i], list);
				}
			}
			showPaper();
		} else {
			String limit = data.getStringExtra("limitedTime");
			// Preview puts the limit, in hours, in the title only when it is set and not "0";
			// answering mode shows the commit label.
			if ("preview".equals(showType) && !TextUtils.isEmpty(limit) && !limit.equals("0")) {
				title.setText("预览（限时" + limit + "小时）");
			} else {
				title.setText("preview".equals(showType) ? "预览" : commitType);
			}
			// Both preview and answering fetch the paper; the failure button runs the same task
			// again.
			new PaperAsynTask().executeOnExecutor(Constants.exec);
		}
	}

	/** 取试卷：作答时按答题记录 resultId，预览时按试卷 id */
	private class PaperAsynTask extends BaseAsynTask {

		PaperAsynTask() {
			super(TestPageActivity.this);
		}

		@Override
		protected void onPreExecute() {
			// Shown again on every retry, with the failure view hidden.
			jiazai_layout.setVisibility(View.VISIBLE);
			load_fail_layout.setVisibility(View.GONE);
		}

		@Override
		protected BaseResult doInBackground(String... params) {
			// Preview sends the id as testId and the other modes send it as resultId, together
			// with the session values from PublicUtils.
			String url = "http://api.example/Mobile/Index/showTestpaperAction?&mid=" + pu.getUid()
					+ "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret()
					+ "&deviceId=" + pu.getImeiNum()
					+ ("preview".equals(showType) ? "&testId=" : "&resultId=") + resultId
					+ "&publicCourse=" + isCenter;
			// Code 1000 means success. Parsing runs here on the background thread, and a JSON
			// error is turned into code 0 so onPostExecute shows the failure view.
			BaseResult result = PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread(url));
			if (result.getCode() == 1000) {
				try {
					parsePaper(new JSONObject(result.getAllMsg()).getJSONObject("data"));
				} catch (JSONException e) {
					e.printStackTrace();
					result.setCode(0);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(BaseResult r) {
			super.onPostExecute(r);
			// The screen may have closed during the request; its views are then left alone.
			if (isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			if (r.getCode() == 1000) {
				showPaper();
			} else {
				load_fail_layout.setVisibility(View.VISIBLE);
				Toast.makeText(TestPageActivity.this, "请求失败：" + (r.getMsg() == null ? "" : r.getMsg()),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 试卷：limitedTime 剩余秒数；total 各题型及其 testValue 题目（同 testResult 的格式） */
	private void parsePaper(JSONObject paper) throws JSONException {
		// A missing limitedTime reads as 0, which means no countdown.
		limitedTime = paper.optLong("limitedTime");
		// Both collections are reset so that a retry does not add to an earlier load.
		questionTypes = new ArrayList<QuestionType>();
		typeLists.clear();
		JSONArray total = paper.getJSONArray("total");
		for (int i = 0; i < total.length(); i++) {
			JSONObject typeObject = total.getJSONObject(i);
			QuestionType questionType = new QuestionType();
			String type = typeObject.getString("questionType");
			questionType.setQuestionType(type);
			questionType.setQuestionTitle(typeTitle(type));
			questionType.setQuestionScore(typeObject.getString("score"));
			questionType.setQuestionNumber(typeObject.getString("number"));
			questionTypes.add(questionType);
			ArrayList<QuestionContent> list = new ArrayList<QuestionContent>();
			JSONArray testValue = typeObject.getJSONArray("testValue");
			for (int j = 0; j < testValue.length(); j++) {
				JSONObject item = testValue.getJSONObject(j);
				JSONObject question = item.getJSONObject("question");
				QuestionContent content = new QuestionContent();
				content.setQuestionId(item.getString("questionId"));
				content.setTestId(item.getString("testId"));
				content.setScore(question.getString("score"));
				// stem, analysis, answer and choices are optional; a missing array becomes an
				// empty list through contents and strings.
				content.setQuestionList(contents(question.optJSONArray("stem")));
				content.setAnalysisList(contents(question.optJSONArray("analysis")));
				content.setAnswers(strings(question.optJSONArray("answer")));
				JSONObject testResult = question.optJSONObject("testResult");
				// The saved answer under testResult.answer seeds the page, so a resumed test shows
				// earlier input.
				content.setMyAnswers(strings(testResult == null ? null : testResult.optJSONArray("answer")));
				ArrayList<QuestionChoicesContent> choices = new ArrayList<QuestionChoicesContent>();
				JSONObject metas = question.optJSONObject("metas");
				JSONArray choiceArray = metas == null ? null : metas.optJSONArray("choices");
				for (int k = 0; choiceArray != null && k < choiceArray.length(); k++) {
					QuestionChoicesContent choice = new QuestionChoicesContent();
					choice.setKey(choiceArray.getJSONObject(k).getString("key"));
					choice.setIsChoices("0");
					choice.setArrayList(contents(choiceArray.getJSONObject(k).optJSONArray("content")));
					choices.add(choice);
				}
				content.setChoicesList(choices);
				list.add(content);
			}
			// If the same type occurs twice in total, the later list replaces the first, but
			// questionTypes keeps both entries, so showPaper lays out that list twice.
			typeLists.put(type, list);
		}
	}

	/**
	 * Turns an array of objects with type and content into maps keyed type_msg and content, the
	 * shape ChoiceAdapter reads; a null array gives an empty list.
	 */
	private static ArrayList<HashMap<String, String>> contents(JSONArray array) throws JSONException {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; array != null && i < array.length(); i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("type_msg", array.getJSONObject(i).getString("type"));
			hashMap.put("content", array.getJSONObject(i).getString("content"));
			list.add(hashMap);
		}
		return list;
	}

	/**
	 * A null array gives an empty list.
	 */
	private static ArrayList<String> strings(JSONArray array) throws JSONException {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	/**
	 * Any type not matched below falls back to the last title.
	 */
	private static String typeTitle(String type) {
		if (type.equals("single_choice")) {
			return "单选题";
		} else if (type.equals("choice")) {
			return "多选题";
		} else if (type.equals("uncertain_choice")) {
			return "不定项选择题";
		} else if (type.equals("fill")) {
			return "填空题";
		} else if (type.equals("determine")) {
			return "判断题";
		} else if (type.equals("essay")) {
			return "问答题";
		}
		return "材料题";
	}

	/** 按题型顺序排成一题一页；作答从已暂存（或结果里）的我的答案开始 */
	private void showPaper() {
		// Clearing first lets a retry rebuild the pages without duplicates.
		questions.clear();
		pageTypes.clear();
		stateList.clear();
		for (QuestionType questionType : questionTypes) {
			// A type with no list in typeLists adds no pages.
			ArrayList<QuestionContent> list = typeLists.get(questionType.getQuestionType());
			for (int i = 0; list != null && i < list.size(); i++) {
				QuestionContent content = list.get(i);
				CommitAnswer answer = new CommitAnswer();
				answer.setQuestionType(questionType.getQuestionType());
				answer.setQuestionId(content.getQuestionId());
				answer.setTestId(content.getTestId());
				answer.setResultId(resultId);
				// A copy, so answering changes stateList but not the parsed QuestionContent.
				answer.setResultList(content.getMyAnswers() == null ? new ArrayList<String>()
						: new ArrayList<String>(content.getMyAnswers()));
				questions.add(content);
				pageTypes.add(questionType.getQuestionType());
				stateList.add(answer);
			}
		}
		// With no questions the pager, the answer-card button and the timer are never set up.
		if (questions.isEmpty()) {
			Toast.makeText(this, "试卷中没有题目", Toast.LENGTH_SHORT).show();
			return;
		}
		pages = new View[questions.size()];
		lastPage = 0;
		pager.setAdapter(new QuestionPagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 离开一题时暂存它的作答
				if ("test".equals(showType)) {
					// Saves the page being left, lastPage, before it is updated. The newly shown
					// page is saved only when it is left in turn or on exit.
					commitTestAnswer.commit_Answer(stateList, lastPage, isCenter);
				}
				lastPage = position;
			}
		});
		rightText.setVisibility(View.VISIBLE);
		if ("test".equals(showType) && limitedTime > 0) {
			// limitedTime is in seconds and is converted to milliseconds with a one-second tick;
			// for example 1800 becomes 1800000.
			counter = new Counter(this, title, limitedTime * 1000, 1000) {
				@Override
				public void onFinish() {
					super.onFinish();
					Toast.makeText(TestPageActivity.this, "答题时间到，自动交卷", Toast.LENGTH_LONG).show();
					// Submits whatever stateList holds when time runs out, with no confirmation.
					commitTestAnswer.commit_All_Answer(stateList, handler, isCenter);
				}
			};
			counter.start();
		}
	}

	private class QuestionPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reusing the cached view keeps typed text and listeners when the pager rebuilds a
			// page; destroyItem only detaches it.
			if (pages[position] == null) {
				pages[position] = createPage(position);
			}
			container.addView(pages[position]);
			return pages[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private View createPage(final int position) {
		final String type = pageTypes.get(position);
		final QuestionContent question = questions.get(position);
		// The live result list of this page's CommitAnswer; every widget below writes into it
		// directly.
		final ArrayList<String> myAnswer = stateList.get(position).getResultList();
		final boolean answering = "test".equals(showType);
		// Essay and determine have their own layouts; every other type, fill included, uses the
		// choice layout and its selectList.
		int layout = type.equals("essay") ? R.layout.item_essay
				: type.equals("determine") ? R.layout.item_detemin : R.layout.item_choice_single;
		View v = LayoutInflater.from(this).inflate(layout, pager, false);

		// The type header shows only on the first question of each type, that is, when the
		// previous page has a different type.
		if (position == 0 || !type.equals(pageTypes.get(position - 1))) {
			for (QuestionType questionType : questionTypes) {
				if (questionType.getQuestionType().equals(type)) {
					v.findViewById(R.id.view_titlepager).setVisibility(View.VISIBLE);
					v.findViewById(R.id.view_titlepager_line).setVisibility(View.VISIBLE);
					((TextView) v.findViewById(R.id.question_type_tx)).setText(questionType.getQuestionTitle());
					((TextView) v.findViewById(R.id.allScore)).setText("共" + questionType.getQuestionScore() + "分");
					((TextView) v.findViewById(R.id.questionNum)).setText("共" + questionType.getQuestionNumber() + "题");
				}
			}
		}
		((TextView) v.findViewById(R.id.itemScore)).setText((position + 1) + ".（" + question.getScore() + "分）");
		((ListView) v.findViewById(R.id.questionsTitleList)).setAdapter(new TextImgAdapter(this,
				question.getQuestionList(), ""));

		if (type.equals("essay")) {
			v.findViewById(R.id.addImageText).setVisibility(View.GONE);
			EditText edit = (EditText) v.findViewById(R.id.edit);
			// An essay answer uses only element 0.
			edit.setText(myAnswer.isEmpty() ? "" : myAnswer.get(0));
			edit.setEnabled(answering);
			edit.addTextChangedListener(new AnswerWatcher(myAnswer, 0));
		} else if (type.equals("determine")) {
			final RadioButton correct = (RadioButton) v.findViewById(R.id.detemin_correct);
			final RadioButton error = (RadioButton) v.findViewById(R.id.detemin_error);
			// Determine answers are "1" for correct and "0" for wrong; a click replaces the whole
			// list with one of them.
			correct.setChecked(myAnswer.contains("1"));
			error.setChecked(myAnswer.contains("0"));
			correct.setEnabled(answering);
			error.setEnabled(answering);
			View.OnClickListener choose = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					myAnswer.clear();
					myAnswer.add(view == correct ? "1" : "0");
				}
			};
			correct.setOnClickListener(choose);
			error.setOnClickListener(choose);
		} else if (type.equals("fill")) {
			((ListView) v.findViewById(R.id.selectList)).setAdapter(new FillAdapter(question, myAnswer, answering));
		} else {
			((ListView) v.findViewById(R.id.selectList)).setAdapter(new ChoiceAdapter(question, type, myAnswer,
					answering));
		}

		// Preview and result pages add the correct answer and analysis; answering pages do not.
		if (!answering) {
			showAnswers(v, type, question, myAnswer);
		}

		TextView next = (TextView) v.findViewById(R.id.finishTesT);
		// Every page except the last gets a next button. The last page submits while answering and
		// hides the button otherwise.
		if (position < pages.length - 1) {
			next.setText("下一题");
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pager.setCurrentItem(position + 1);
				}
			});
		} else if (answering) {
			next.setText("提交" + commitType);
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmHandIn();
				}
			});
		} else {
			next.setVisibility(View.GONE);
		}
		return v;
	}

	/** 预览和看结果：正确答案（看结果时还有我的答案）与解析 */
	private void showAnswers(View v, String type, QuestionContent question, ArrayList<String> myAnswer) {
		// Null answers are treated as none.
		ArrayList<String> answers = question.getAnswers() == null ? new ArrayList<String>() : question.getAnswers();
		TextView yourAnswer = (TextView) v.findViewById(R.id.yourAnswer);
		if (type.equals("essay")) {
			v.findViewById(R.id.true_answer_Ly).setVisibility(View.VISIBLE);
			yourAnswer.setText("参考答案：");
			ArrayList<HashMap<String, String>> essay = new ArrayList<HashMap<String, String>>();
			if (!answers.isEmpty()) {
				try {
					// A reference answer may be a JSON array of parts; if it does not parse, the
					// whole string is shown as one text part.
					essay = contents(new JSONArray(answers.get(0)));
				} catch (JSONException e) {
					HashMap<String, String> text = new HashMap<String, String>();
					text.put("type_msg", "text");
					text.put("content", answers.get(0));
					essay.add(text);
				}
			}
			((ListView) v.findViewById(R.id.trueanswerListView)).setAdapter(new TextImgAdapter(this, essay, ""));
		} else {
			v.findViewById(R.id.answer_Ly).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.correctAnswer)).setText("正确答案：" + answerText(type, answers));
			// Only result mode shows my answer, and an empty one reads as unanswered; preview
			// hides this line.
			if ("result".equals(showType)) {
				yourAnswer.setText("你的答案：" + (myAnswer.isEmpty() ? "未作答" : answerText(type, myAnswer)));
			} else {
				yourAnswer.setVisibility(View.GONE);
			}
		}
		v.findViewById(R.id.analysis_ly).setVisibility(View.VISIBLE);
		TextView analysis_tx = (TextView) v.findViewById(R.id.analysis_tx);
		ListView analysis_lv = (ListView) v.findViewById(R.id.analysis_lv);
		// Without analysis parts, the list is hidden and a placeholder text is shown.
		if (question.getAnalysisList() != null && question.getAnalysisList().size() != 0) {
			analysis_tx.setVisibility(View.GONE);
			analysis_lv.setAdapter(new TextImgAdapter(this, question.getAnalysisList(), "result"));
		} else {
			analysis_lv.setVisibility(View.GONE);
			analysis_tx.setText("暂无解析");
		}
	}

	private static String answerText(String type, List<String> answers) {
		// Formatting goes to TextUitl by type: determine and single choice use only the first
		// entry, fill and the other choice types use every entry.
		if (answers.isEmpty()) {
			return "";
		} else if (type.equals("determine")) {
			return TextUitl.detemineAnswersText(answers.get(0));
		} else if (type.equals("single_choice")) {
			return TextUitl.singleChoiceAnswersText(answers.get(0));
		} else if (type.equals("fill")) {
			return TextUitl.fillAnswersText(answers);
		}
		return TextUitl.choiceAnswersText(answers);
	}

	/** 选择题的选项：作答时点选（单选只留一个），答案记为选项序号 0、1、2… */
	private class ChoiceAdapter extends BaseAdapter {
		private final List<QuestionChoicesContent> choices;
		private final String type;
		private final ArrayList<String> myAnswer;
		private final boolean answering;

		ChoiceAdapter(QuestionContent question, String type, ArrayList<String> myAnswer, boolean answering) {
			this.choices = question.getChoicesList() == null ? new ArrayList<QuestionChoicesContent>()
					: question.getChoicesList();
			this.type = type;
			this.myAnswer = myAnswer;
			this.answering = answering;
		}

		@Override
		public int getCount() {
			return choices.size();
		}

		@Override
		public Object getItem(int position) {
			return choices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(TestPageActivity.this).inflate(R.layout.choice_item, parent, false);
			}
			// The answer stores the option position as a string, not its key, so "2" means the
			// third option.
			final String index = String.valueOf(position);
			// Selected options are drawn in orange, the others in dark grey, for both key and
			// text.
			int color = myAnswer.contains(index) ? Color.parseColor("#FF9900") : Color.parseColor("#333333");
			TextView key = (TextView) convertView.findViewById(R.id.option_tx);
			key.setText(choices.get(position).getKey() + ".");
			key.setTextColor(color);
			LinearLayout content = (LinearLayout) convertView.findViewById(R.id.option_content_ly);
			// The row may be recycled, so old parts are removed before this option's parts are
			// added.
			content.removeAllViews();
			for (HashMap<String, String> part : choices.get(position).getArrayList()) {
				// Any part whose type is not text is loaded as an image from its content.
				if ("text".equals(part.get("type_msg"))) {
					TextView text = new TextView(TestPageActivity.this);
					text.setText(part.get("content"));
					text.setTextColor(color);
					content.addView(text);
				} else {
					ImageView img = new ImageView(TestPageActivity.this);
					img.setAdjustViewBounds(true);
					content.addView(img);
					ImageLoader.getInstance().displayImage(part.get("content"), img);
				}
			}
			// Only answering rows get a click listener, so preview and result choices cannot
			// change answers.
			if (answering) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Single choice replaces the selection. Other types toggle: remove returns
						// false when the index was absent, and then it is added. For example [0],
						// tapping 2 gives [0, 2]; tapping 0 then gives [2].
						if (type.equals("single_choice")) {
							myAnswer.clear();
							myAnswer.add(index);
						} else if (!myAnswer.remove(index)) {
							myAnswer.add(index);
						}
						// Redraw so the colours follow the new selection.
						notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}
	}

	/** 填空题：每个空一个输入框，空数为答案的个数 */
	private class FillAdapter extends BaseAdapter {
		private final View[] rows;
		private final ArrayList<String> myAnswer;
		private final boolean answering;

		FillAdapter(QuestionContent question, ArrayList<String> myAnswer, boolean answering) {
			int count = question.getAnswers() == null ? 0 : question.getAnswers().size();
			// The number of blanks is the largest of the correct-answer count and the saved-answer
			// count, and at least 1; for example, 3 correct answers and nothing saved give 3
			// blanks.
			this.rows = new View[Math.max(count, Math.max(myAnswer.size(), 1))];
			this.myAnswer = myAnswer;
			this.answering = answering;
			// Pads myAnswer with empty strings so every blank has a slot; this also changes the
			// page's stateList entry.
			while (myAnswer.size() < rows.length) {
				myAnswer.add("");
			}
		}

		@Override
		public int getCount() {
			return rows.length;
		}

		@Override
		public Object getItem(int position) {
			return myAnswer.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 输入框各管一个空，不复用
			if (rows[position] == null) {
				rows[position] = LayoutInflater.from(TestPageActivity.this).inflate(R.layout.fill_list_item, parent,
						false);
				((TextView) rows[position].findViewById(R.id.fill_number)).setText("第" + (position + 1) + "空：");
				EditText edit = (EditText) rows[position].findViewById(R.id.fill_edit);
				edit.setText(myAnswer.get(position));
				edit.setEnabled(answering);
				edit.addTextChangedListener(new AnswerWatcher(myAnswer, position));
			}
			return rows[position];
		}
	}

	/** 输入即记入作答的第 index 项 */
	private static class AnswerWatcher implements TextWatcher {
		private final ArrayList<String> myAnswer;
		private final int index;

		AnswerWatcher(ArrayList<String> myAnswer, int index) {
			this.myAnswer = myAnswer;
			this.index = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Pads up to index so that set cannot go past the end of a shorter list.
			while (myAnswer.size() <= index) {
				myAnswer.add("");
			}
			myAnswer.set(index, s.toString());
		}
	}

	/** 答题卡：已答的题号高亮，点题号跳过去；作答时可交卷 */
	private void showAnswerCard() {
		final CustomDialog card = new CustomDialog(this, R.layout.act_answer_card);
		GridView grid = (GridView) card.findViewById(R.id.mainList);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return stateList.size();
			}

			@Override
			public Object getItem(int position) {
				return stateList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Cells are plain TextViews, reused when the grid passes one back.
				TextView number = convertView == null ? new TextView(TestPageActivity.this) : (TextView) convertView;
				number.setGravity(Gravity.CENTER);
				number.setPadding(0, 12, 0, 12);
				number.setText(String.valueOf(position + 1));
				boolean answered = false;
				// A question counts as answered if any entry is non-empty, so a fill question with
				// one of several blanks filled is highlighted.
				for (String answer : stateList.get(position).getResultList()) {
					answered |= !TextUtils.isEmpty(answer);
				}
				number.setBackgroundColor(answered ? Color.parseColor("#2f9ae3") : Color.parseColor("#eeeeee"));
				number.setTextColor(answered ? Color.WHITE : Color.parseColor("#333333"));
				return number;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The card closes before the jump so the chosen page is visible.
				card.cancel();
				pager.setCurrentItem(position);
			}
		});
		TextView commit = (TextView) card.findViewById(R.id.commitTest);
		// Only answering mode can hand in from the card; in other modes the button is hidden.
		if ("test".equals(showType)) {
			commit.setText("提交" + commitType);
			commit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					card.cancel();
					confirmHandIn();
				}
			});
		} else {
			commit.setVisibility(View.GONE);
		}
		card.show();
	}

	private void confirmHandIn() {
		final CustomDialog dialog = new CustomDialog(this);
		((TextView) dialog.findViewById(R.id.message)).setText("确定提交" + commitType + "吗？");
		((TextView) dialog.findViewById(R.id.leftBtn)).setText("取消");
		((TextView) dialog.findViewById(R.id.rightBtn)).setText("提交");
		dialog.findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.findViewById(R.id.rightBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// After confirmation, all answers are sent, with handler for the follow-up.
				commitTestAnswer.commit_All_Answer(stateList, handler, isCenter);
			}
		});
		dialog.show();
	}

	/** 作答中退出：暂存当前这题，下次继续 */
	private void leave() {
		// Only answering mode saves, and only the page on screen; the empty check covers a paper
		// that failed to load or had no questions.
		if ("test".equals(showType) && !stateList.isEmpty()) {
			commitTestAnswer.commit_Answer(stateList, pager.getCurrentItem(), isCenter);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a Back press goes through leave().
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			leave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The countdown exists only in answering mode with a time limit; it is cancelled so that
		// its onFinish cannot submit after the screen is gone.
		if (counter != null) {
			counter.cancel();
		}
		super.onDestroy();
	}
}
