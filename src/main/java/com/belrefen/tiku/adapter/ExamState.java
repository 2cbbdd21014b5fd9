/*
 * Holds the state of the current exam session in mutable public fields, shared through static,
 * lazily created instances: a primary one from getInstance and a second one from
 * getSecondaryInstance. Callers fill in questions, indexes and flags, then ask a fragment to open
 * the exam page. backupInstance and restoreInstance let the primary state be set aside while
 * another session works on a fresh one, then brought back.
 */
package com.belrefen.tiku.adapter;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.tiku.model.AdInfo;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.tiku.model.Chapter2;
import com.belrefen.tiku.model.ModuleInfo;
import com.belrefen.tiku.model.Paper;
import com.belrefen.tiku.model.PaperInfo;
import com.belrefen.tiku.model.Question;

import java.util.List;

/**
 * single instance pattern
 */
public final class ExamState {

	public String userCode;
	private static ExamState extraInstance;
	private static ExamState secondaryInstance;
	public Question currentQuestion;
	private static ExamState savedInstance;
	private static ExamState instance;

	public List<Chapter> questionTypes;

	public ModuleInfo[] sections;

	public List<Chapter2> points;

	public CatalogNode chapter;

	public Chapter currentChapter;

	public List<Question> favorites;

	public Paper vipInfo;

	public Chapter2 currentPoint;

	public String pageTitle;

	/**
	 * -1 means no question is selected yet.
	 */
	public int selectedIndex = -1;// 当前所在题数

	public int pdid;
	public int paperLogId;
	public int paperId;
	public int answeredCount;
	public boolean hasAnswer;

	public List<Question> questions;
	public short state = -1;
	public short action;
	public short mode;
	public boolean loaded = false;
	public String shareImage;
	public String shareText;
	public String paperType;
	public int itemCount;
	public String paperName;
	public boolean finished;
	public int totalScore;
	public boolean submitted;
	public Question.QuestionVideo reportKind;
	public List<Question> wrongQuestions;
	public String subject;
	public int index;
	public boolean hidden = false;
	public boolean visible = false;
	public int usedTime;
	public String chapterTitle;
	public String subjectId;
	public int duration;
	public String title;
	public AdInfo examDetail;
	public boolean dirty;
	public PaperInfo paperInfo;
	public static boolean locked = false;
	public String staticDartApId;
	// share title and link of the last result
	public String shareTitle;
	public String shareUrl;
	public static short pendingAction = 0;

	private ExamState() {
	}

	/**
	 * Created on the first call and kept until backupInstance or reset clears it; the next call
	 * after that builds an empty state.
	 */
	public static final ExamState getInstance() {

		if (null == instance) {
			instance = new ExamState();
		}

		return instance;
	}

	public static final ExamState getSecondaryInstance() {
		if (null == secondaryInstance) {
			secondaryInstance = new ExamState();
		}

		return secondaryInstance;
	}

	public boolean ready;

	/**
	 * set the questions and ask the fragment to open the exam page
	 * 
	 * @param questions
	 * @param context
	 */
	public void dispatchQuestions(List<Question> questions, BaseFragment context) {
		// Writes to the primary instance, not to this one, so calling it on the secondary instance
		// still changes the primary state. The fields are set before notifyActivity so the handler
		// sees the new questions.
		ExamState.getInstance().questions = questions;
		ExamState.getInstance().state = 132;
		ExamState.pendingAction = 103;
		context.notifyActivity((short) 5);
	}

	/**
	 * backup
	 */
	public final void backupInstance() {
		// After this, getInstance returns a new empty state; calling it twice without a restore in
		// between overwrites the first saved state.
		savedInstance = instance;
		instance = null;
	}

	/**
	 * restore
	 */
	public final void restoreInstance() {
		// Any instance created since the backup is dropped and replaced by the saved one.
		instance = savedInstance;
		savedInstance = null;
	}

	/**
	 * reset the state
	 */
	public void reset() {
		// savedInstance is left alone, so a restoreInstance after reset still brings back a
		// backed-up state.
		instance = null;
		extraInstance = null;
		secondaryInstance = null;
	}

}
