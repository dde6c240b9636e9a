/*
 * Shows one collected exam question in review mode, using the QuestionContent at the intent's
 * questionPostion in one of two static DownloadData lists chosen by the publicCourse extra.
 * onCreate takes the question's text, choice, analysis and answer lists. onCreateView inflates one
 * of three layouts by questionType, and on first use only it runs initView, initData and
 * initLintener. Those find the shared widgets, fill the adapters and correct-answer text, and wire
 * the reveal button that shows the answer and analysis areas. On destroy, the choice flags are
 * reset to "0" if a choice adapter was made.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.adapter.CollectionChoiceListAdapter;
import com.coder.kzxt.adapter.CollectionFillListAdapter;
import com.coder.kzxt.adapter.TextImgAdapter;
import com.coder.kzxt.entity.QuestionChoicesContent;
import com.coder.kzxt.entity.QuestionContent;
import com.coder.kzxt.utils.DownloadData;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.views.ImageLoadingDialog;
import com.coder.kzxt.views.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My_CollectionInfoChange_Fragment extends BaseFragment {
    /**
     * The type values checked are essay, determine, fill, single_choice, choice and
     * uncertain_choice. Any type other than essay or determine uses the choice layout.
     */
    private String questionType;
    private MyListView selectList, questionsTitleList, analysis_lv,
            trueanswerListView;
    private LinearLayout analysis_ly;
    private RelativeLayout true_answer_Ly, view_titlepager;
    private LinearLayout view_titlelinear;
    private TextView yourAnswer;
    private TextView itemScore;
    private ArrayList<QuestionChoicesContent> choicesData;
    private ArrayList<HashMap<String, String>> questionData;
    private ArrayList<HashMap<String, String>> analysisData;
    private ArrayList<String> answerData;
    private LinearLayout answer_Ly;
    private TextView correctAnswer;
    private EditText edit;
    /**
     * 上传图片
     */
    private TextView addImageText;
    /**
     * 判断题的对错
     */
    private RadioButton detemin_correct, detemin_error;
    private TextView analysis_tx;
    /**
     * The root view is inflated once and then returned by every later onCreateView call.
     */
    private View v;
    /**
     * This index is zero-based; the number shown to the user is one higher.
     */
    private int questionPostion;
    private TextView finishTesT;
    private ImageLoadingDialog dialogLoading;
    private View view_titlepager_line;
    private QuestionContent collectionData;
    private String isCenter;
    private CollectionChoiceListAdapter collectionChoiceListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three extras come from the host activity's intent, not from fragment arguments.
        questionType = getActivity().getIntent().getStringExtra("questionType");
        questionPostion = getActivity().getIntent().getIntExtra(
                "questionPostion", 0);

        isCenter = getActivity().getIntent().getStringExtra("publicCourse");
        // "1" selects collectionPublicCourseList; any other value selects collectionList at the
        // same index.
        if (isCenter.equals("1")) {
            collectionData = DownloadData.collectionPublicCourseList
                    .get(questionPostion);
        } else {
            collectionData = DownloadData.collectionList.get(questionPostion);
        }
        questionData = collectionData.getQuestionList();
        choicesData = collectionData.getChoicesList();
        analysisData = collectionData.getAnalysisList();
        answerData = collectionData.getAnswers();
        Log.i("data", "--------------解析数据analysisData=" + analysisData.size());
        Log.i("data", "--------------解析数据answerData=" + answerData);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call builds and fills the view, so the adapters and listeners are set up
        // once per fragment instance.
        if (v == null) {
            // For essays, the upload text and the reference-answer list start hidden; initData
            // later makes the list visible.
            if (questionType.equals("essay")) {
                v = inflater.inflate(R.layout.item_essay, container, false);
                addImageText = (TextView) v.findViewById(R.id.addImageText);
                edit = (EditText) v.findViewById(R.id.edit);
                edit.setFocusable(true);
                addImageText.setVisibility(View.GONE);
                edit.setEnabled(true);

                true_answer_Ly = (RelativeLayout) v
                        .findViewById(R.id.true_answer_Ly);
                yourAnswer = (TextView) v.findViewById(R.id.yourAnswer);
                yourAnswer.setVisibility(View.GONE);
                trueanswerListView = (MyListView) v
                        .findViewById(R.id.trueanswerListView);
                trueanswerListView.setVisibility(View.GONE);

            } else if (questionType.equals("determine")) {
                // The true/false radio buttons are enabled so the user can try an answer;
                // initLintener only recolors them.
                v = inflater.inflate(R.layout.item_detemin, container, false);
                detemin_correct = (RadioButton) v
                        .findViewById(R.id.detemin_correct);
                detemin_error = (RadioButton) v
                        .findViewById(R.id.detemin_error);
                correctAnswer = (TextView) v.findViewById(R.id.correctAnswer);
                detemin_correct.setEnabled(true);
                detemin_error.setEnabled(true);
                answer_Ly = (LinearLayout) v.findViewById(R.id.answer_Ly);
                yourAnswer = (TextView) v.findViewById(R.id.yourAnswer);
                yourAnswer.setVisibility(View.GONE);
            } else {
                // Fill questions also use this layout, with selectList showing the fill answers
                // instead of choices.
                v = inflater
                        .inflate(R.layout.item_choice_single, container, false);
                selectList = (MyListView) v.findViewById(R.id.selectList);
                correctAnswer = (TextView) v.findViewById(R.id.correctAnswer);
                answer_Ly = (LinearLayout) v.findViewById(R.id.answer_Ly);
                yourAnswer = (TextView) v.findViewById(R.id.yourAnswer);
                yourAnswer.setVisibility(View.GONE);

            }
            // initView runs first because initData and initLintener use finishTesT, itemScore and
            // the analysis views it finds.
            initView();
            initData();
            initLintener();
        }

        // The cached view may still be attached to a parent from an earlier view creation. Adding
        // a view that already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    private void initLintener() {
        // Essays reveal true_answer_Ly and every other type reveals answer_Ly; the analysis block
        // is shown in both cases.
        finishTesT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (questionType.equals("essay")) {
                    true_answer_Ly.setVisibility(View.VISIBLE);
                } else {
                    answer_Ly.setVisibility(View.VISIBLE);
                }

                analysis_ly.setVisibility(View.VISIBLE);

            }
        });

        // Only true/false questions get these listeners. The tapped option turns huang3_new and
        // the other turns hui7_new, with no check against the answer.
        if (questionType.equals("determine")) {
            detemin_correct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detemin_correct.setTextColor(getActivity().getResources()
                            .getColor(R.color.huang3_new));
                    detemin_error.setTextColor(getActivity().getResources()
                            .getColor(R.color.hui7_new));
                }
            });

            detemin_error.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    detemin_correct.setTextColor(getActivity().getResources()
                            .getColor(R.color.hui7_new));
                    detemin_error.setTextColor(getActivity().getResources()
                            .getColor(R.color.huang3_new));
                }
            });
        }
    }

    private void initView() {

        view_titlepager = (RelativeLayout) v
                .findViewById(R.id.view_titlepager);
        view_titlepager_line = v.findViewById(R.id.view_titlepager_line);
        questionsTitleList = (MyListView) v.findViewById(R.id.questionsTitleList);
        view_titlelinear = (LinearLayout) v.findViewById(R.id.view_titlelinear);
        itemScore = (TextView) v.findViewById(R.id.itemScore);

        // The title pager widgets have no use in review mode, so they are hidden.
        view_titlepager.setVisibility(View.GONE);
        view_titlepager_line.setVisibility(View.GONE);
        view_titlelinear.setVisibility(View.GONE);

        analysis_ly = (LinearLayout) v.findViewById(R.id.analysis_ly);
        analysis_lv = (MyListView) v.findViewById(R.id.analysis_lv);
        analysis_tx = (TextView) v.findViewById(R.id.analysis_tx);
        analysis_tx.setVisibility(View.GONE);

        finishTesT = (TextView) v.findViewById(R.id.finishTesT);
        finishTesT.setText("查看解析");
    }

    private void initData() {

        // Java adds the two ints before it meets the string. For example, questionPostion 2 and
        // score 5 give "3.（5分）", not "21.（5分）".
        itemScore.setText(questionPostion + 1 + ".（"
                + collectionData.getScore() + "分）");
        // Fill questions get CollectionFillListAdapter built from the answers. Other choice types
        // get CollectionChoiceListAdapter only when choices exist, otherwise selectList has no
        // adapter and the field stays null.
        if (!questionType.equals("essay") && !questionType.equals("determine")) {
            if (questionType.equals("fill")) {

                CollectionFillListAdapter fillAdapter = new CollectionFillListAdapter(
                        getActivity(), answerData, questionType);
                selectList.setAdapter(fillAdapter);
            } else {
                if (choicesData.size() != 0) {
                    collectionChoiceListAdapter = new CollectionChoiceListAdapter(
                            getActivity(), choicesData, questionType);
                    selectList.setAdapter(collectionChoiceListAdapter);

                }
            }
        }

        if (!questionType.equals("essay")) {
            // If there are no answers, correctAnswer keeps its layout text. True/false and single
            // choice format only the first answer, while multi-choice and fill format the whole
            // list.
            if (answerData.size() > 0) {
                if (questionType.equals("determine")) {
                    correctAnswer.setText("正确答案："
                            + TextUitl.detemineAnswersText(answerData.get(0)));
                } else if (questionType.equals("single_choice")) {
                    correctAnswer.setText("正确答案："
                            + TextUitl
                            .singleChoiceAnswersText(answerData.get(0)));

                } else if (questionType.equals("choice")
                        || questionType.equals("uncertain_choice")) {
                    correctAnswer.setText("正确答案："
                            + TextUitl.choiceAnswersText(answerData));

                } else if (questionType.equals("fill")) {
                    correctAnswer.setText("正确答案："
                            + TextUitl.fillAnswersText(answerData));

                }

            }
        } else {
            trueanswerListView.setVisibility(View.VISIBLE);
            try {
                ArrayList<HashMap<String, String>> essayData = new ArrayList<HashMap<String, String>>();
                // The essay reference answer is a JSON array string in the first answer, with
                // "type" and "content" objects mapped to type_msg and content. If it is missing or
                // empty, an empty adapter is set. Malformed JSON skips setting the adapter.
                if (answerData.size() > 0 && !TextUtils.isEmpty(answerData.get(0))) {

                    JSONArray essayArray = new JSONArray(answerData.get(0));
                    for (int i = 0; i < essayArray.length(); i++) {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        JSONObject analysisObject = essayArray
                                .getJSONObject(i);
                        String definite_type = analysisObject.getString("type");
                        String definite_content = analysisObject.getString("content");
                        hashMap.put("type_msg", definite_type);
                        hashMap.put("content", definite_content);
                        essayData.add(hashMap);
                    }
                }

                TextImgAdapter essayAdapter = new TextImgAdapter(
                        getActivity().getApplicationContext(), essayData, "");
                trueanswerListView.setAdapter(essayAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The question text list gets an adapter only when there are text parts to show.
        if (questionData.size() != 0) {
            TextImgAdapter questionsTitleListAdapter = new TextImgAdapter(getActivity(), questionData,
                    "");
            questionsTitleList.setAdapter(questionsTitleListAdapter);
        }

        // Non-empty analysis is shown through TextImgAdapter in "result" mode. Otherwise the list
        // is hidden and the fixed no-analysis text is shown.
        if (analysisData.size() != 0) {
            analysis_tx.setVisibility(View.GONE);

            TextImgAdapter analysislistAdapter = new TextImgAdapter(
                    getActivity(), analysisData, "result");
            analysis_lv.setAdapter(analysislistAdapter);
        } else {
            analysis_lv.setVisibility(View.GONE);
            analysis_tx.setVisibility(View.VISIBLE);
            analysis_tx.setText("暂无解析");
        }
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Sets every choice's isChoices flag back to "0" on the choice objects taken from the shared
     * collection entry.
     */
    private void initChoicesData() {
        for (int i = 0; i < choicesData.size(); i++) {
            choicesData.get(i).setIsChoices("0");
        }
    }

    @Override
    public void onPause() {
        // StatService pauses and resumes with the fragment so page statistics cover only the time
        // it is visible.
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialogLoading != null && dialogLoading.isShowing()) {
            dialogLoading.dismiss();
        }
        // The reset runs only when a choice adapter was built, that is, for a choice-type question
        // with at least one choice.
        if (collectionChoiceListAdapter != null) {
            initChoicesData();
            collectionChoiceListAdapter = null;

        }
    }

}
