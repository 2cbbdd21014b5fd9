package com.belrefen.tiku.model;

/**
 * Plain counters. Nothing checks that correct, wrong and skipped add up to answered or
 * questionCount.
 */
public class Statistics {

	private int correct;
	private String name;
	private int answered;
	private int questionCount;
	private int wrong;
	private int skipped;
	private int score;

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public int getQuestionCount() {
		return questionCount;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}
	
	public String getName() {
		return name;
	}
	
	public void setAnswered(int answered) {
		this.answered = answered;
	}

	/**
	 * @return the answered
	 */
	public int getAnswered() {
		return answered;
	}
	
	public void setCorrect(int correct) {
		this.correct = correct;
	}

	public void setWrong(int wrong) {
		this.wrong = wrong;
	}

	public void setSkipped(int skipped) {
		this.skipped = skipped;
	}
}
