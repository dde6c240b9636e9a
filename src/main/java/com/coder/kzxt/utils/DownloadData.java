package com.coder.kzxt.utils;

import com.coder.kzxt.entity.CommitAnswer;
import com.coder.kzxt.entity.QuestionContent;

import java.util.ArrayList;

/**
 * 界面之间传递的数据
 */
public class DownloadData {

	/** 我的收藏（非公开课）里的题目 */
	public static ArrayList<QuestionContent> collectionList = new ArrayList<QuestionContent>();
	/** 我的收藏（公开课）里的题目 */
	public static ArrayList<QuestionContent> collectionPublicCourseList = new ArrayList<QuestionContent>();
	/** 考试结果里每道题的作答 */
	public static ArrayList<CommitAnswer> answerList = new ArrayList<CommitAnswer>();
}
