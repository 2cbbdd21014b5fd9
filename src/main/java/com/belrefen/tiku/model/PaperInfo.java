/*
 * Public-field record of a paper, filled from a JSON object by the second constructor or left at
 * field defaults by the empty one.
 */
package com.belrefen.tiku.model;

import org.json.JSONObject;

public final class PaperInfo {
	public String passScore;
	public String title;
	public String score;
	public String source;
	public String average;
	public int paperId;
	public int pdid;
	public int answerTime;
	public int studentScore;
	public int highestScore;
	public int num;
	public int type;
	/**
	 * 999：初始化未知
	 */
	public int isExam = 999;

	public PaperInfo() {
	}

	public PaperInfo(JSONObject json) {
		paperId = json.optInt("paper_id");
		title = json.optString("title");
		pdid = json.optInt("pdid");
		answerTime = json.optInt("answer_time");
		source = json.optString("source");
		studentScore = json.optInt("student_score");
		score = json.optString("score");
		passScore = json.optString("passscore");
		average = json.optString("average");
		highestScore = json.optInt("highest_score");
		num = json.optInt("num");
		// Replaces the 999 default. A missing "isexam" key yields 0 from optInt, so 999 remains
		// only after the empty constructor.
		isExam = json.optInt("isexam");
	}

	@Override
	public String toString() {
		return null;
	}
}
