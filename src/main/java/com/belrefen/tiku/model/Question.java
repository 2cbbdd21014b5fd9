/*
 * Models one exam question and judges the user's answer against the stored one by branching on the
 * int type. Type 3 answers are "1" or "0" strings, type 5 aggregates its sub-questions, types 1, 4
 * and 6 compare whole strings, and every other type is treated as a set of option letters. The
 * option getters turn those strings into per-option arrays, where slot i stands for letter 'A'+i.
 * The nested QuestionData, QuestionOption, QuestionVideo and KnowledgePoint classes are parsed
 * from JSON, and QuestionVideo decrypts a key with the two halves of AES_KEY.
 */
package com.belrefen.tiku.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.common.stat.Base64Codec;
import com.belrefen.tiku.cache.QuestionCache;

public class Question implements Serializable {

	// first half is the key, second half the iv
	private static final String AES_KEY = "YOUR_AES_KEY_AND_IV_HERE";

	private int id;
	private int type;
	private int parentId;
	private int optionCount;
	private int result;
	private String content;
	private int subIndex;

	private String answer;
	private String userAnswer;
	private boolean answered = false;
	private boolean favorite;

	private List<KnowledgePoint> knowledgePoints;

	private int partNum;
	private int noteCount;

	private List<Question> subQuestions;
	private boolean hidden;

	/**
	 * Starts unhidden with an empty user answer, so a new question counts as unanswered in
	 * hasUserAnswer and hasContent.
	 */
	public Question() {
		hidden = false;
		userAnswer = "";
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the answer
	 */
	public String getAnswer(Context cttx) {
		// For type 3 the stored code is passed through QuestionCache.getJudgeOptionText with the
		// context; every other type returns the raw answer.
		return type == 3 ? QuestionCache.getJudgeOptionText(cttx, answer)
				: answer;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param knowledgePoint
	 *            the knowledgePoint to add
	 */
	public void addKnowledgePoint(KnowledgePoint knowledgePoint) {
		// The list is created on the first add, so getKnowledgePoints and getKnowledgePointNames
		// see null until then.
		if (knowledgePoints == null) {
			knowledgePoints = new ArrayList<KnowledgePoint>();
		}
		knowledgePoints.add(knowledgePoint);
	}

	public void addSubQuestion(Question q) {
		// getSubQuestions returns null until the first add, which is why hasUserAnswer, hasContent
		// and isCorrect test for null first.
		if (subQuestions == null) {
			subQuestions = new ArrayList<Question>();
		}
		subQuestions.add(q);
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @param knowledgePoints
	 *            the knowledgePoints to set
	 */
	public void setKnowledgePoints(List<KnowledgePoint> knowledgePoints) {
		this.knowledgePoints = knowledgePoints;
	}

	/**
	 * A null or empty array leaves knowledgePoints unchanged. An entry that is not an object gives
	 * null from optJSONObject, fromJson turns that into null, and the entry is skipped.
	 */
	public void parseKnowledgePoints(JSONArray arr) {
		if (arr == null || arr.length() <= 0) {
			return;
		}
		int size = arr.length();
		KnowledgePoint kp = null;
		JSONObject obj = null;
		for (int i = 0; i < size; i++) {
			obj = arr.optJSONObject(i);
			kp = KnowledgePoint.fromJson(obj);
			if (kp != null) {
				this.addKnowledgePoint(kp);
			}
		}
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}


	/**
	 * @return the userAnswer
	 */
	public String getLocalizedUserAnswer(Context cttx) {
		return type == 3 ? QuestionCache.getJudgeOptionText(cttx,
				userAnswer) : userAnswer;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

	/**
	 * @return the parentId
	 */
	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public int getOptionCount() {
		return optionCount;
	}

	public void setOptionCount(int optionCount) {
		this.optionCount = optionCount;
	}

	/**
	 * @return the userAnswer
	 */
	public String getUserAnswer() {
		return userAnswer;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getContent() {
		return content;
	}

	public void setPartNum(int partNum) {
		this.partNum = partNum;
	}

	/**
	 * @return the result
	 */
	public int getResult() {
		return result;
	}

	public void setNoteCount(int noteCount) {
		this.noteCount = noteCount;
	}

	public void setSubIndex(int subIndex) {
		this.subIndex = subIndex;
	}

	public boolean isFavorite() {
		return favorite;
	}

	/**
	 * @return the answered
	 */
	public boolean isAnswered() {
		return answered;
	}

	/**
	 * 是否有用户答案
	 * 
	 * @return
	 */
	public boolean hasUserAnswer() {
		// For type 5, an answer counts only if some sub-question that is not hidden has a
		// non-empty user answer; with no sub-questions the result is false. Other types test their
		// own userAnswer.
		boolean expr = false;
		if (type == 5) {
			if (subQuestions == null || subQuestions.size() <= 0) {
				return expr;
			}
			for (Question subq : subQuestions) {
				if (!(TextUtils.isEmpty(subq.getUserAnswer()) || subq
						.isHidden())) {
					return true;
				}
			}
		} else {
			expr = !TextUtils.isEmpty(userAnswer);
		}
		return expr;
	}

	/**
	 * 主观题是否填写
	 * 
	 * @return
	 */
	public boolean hasContent() {
		// Works like hasUserAnswer, except that hidden sub-questions also count. A type 5 question
		// whose only filled sub-question is hidden therefore gives true here but false in
		// hasUserAnswer.
		boolean expr = false;
		if (type == 5) {
			if (subQuestions == null || subQuestions.size() <= 0) {
				return expr;
			}
			for (Question subq : subQuestions) {
				if (!(TextUtils.isEmpty(subq.getUserAnswer()))) {
					return true;
				}
			}
		} else {
			expr = !TextUtils.isEmpty(userAnswer);
		}
		return expr;
	}

	/**
	 * 是否正确
	 * 
	 * @return
	 */
	public boolean isCorrect() {
		// Starts as true, so a type 5 question with no sub-questions is judged correct; every
		// other branch sets its own value.
		boolean expr = true;
		// For type 3, an empty user answer is wrong. When the stored answer is neither empty nor
		// the text "null", the two strings must be equal; otherwise only a user answer of "0" is
		// correct.
		if (type == 3) {
			if (TextUtils.isEmpty(userAnswer)) {
				expr = false;
			} else if (!TextUtils.isEmpty(answer) && !"null".equals(answer)) {
				expr = answer.equals(userAnswer);
			} else {
				expr = "0".equals(userAnswer);
			}
		} else if (type == 1) {
			expr = answer.equals(userAnswer);
		} else if (type == 5) {
			if (subQuestions == null || subQuestions.size() == 0) {
				return expr;
			}
			// Every sub-question must be correct. The loop does not stop early, so isCorrect runs
			// on each sub-question.
			for (Question subq : subQuestions) {
				expr &= subq.isCorrect();
			}
		} else if (type == 4 || type == 6) {
			// Types 4 and 6 trim both strings before comparing, so " abc " matches "abc"; a null
			// user answer is wrong.
			if (userAnswer != null && userAnswer.trim().equals(answer.trim())) {
				expr = true;
			} else {
				expr = false;
			}
		} else {
			// Other types drop commas and spaces, then require equal lengths and each user letter
			// to occur in the stored answer. For example, "A, C" against "CA" becomes "AC" and
			// "CA", which have equal length and share both letters, so it is correct; "AB" against
			// "AC" fails on B.
			if (TextUtils.isEmpty(userAnswer) || TextUtils.isEmpty(answer)) {
				expr = false;
			} else {
				expr = true;
				String ua = userAnswer.replace(",", "").replace(" ", "");
				String sa = answer.replace(",", "").replace(" ", "");
				if (ua.length() == sa.length()) {
					for (int i = 0; i < ua.length(); i++) {
						if (sa.indexOf(ua.charAt(i)) < 0) {
							expr = false;
							break;
						}
					}
				} else {
					expr = false;
				}
			}
		}
		return expr;
	}

	/**
	 * Type 3 always gives two slots, index 0 set for "1" and index 1 set for "0". Other types give
	 * optionCount slots, with slot i set when the user answer contains the i-th letter; for
	 * example, optionCount 4 and "BD" give {false, true, false, true}. A non-type-3 question with
	 * no options returns null.
	 */
	public boolean[] getOptionChecks() {
		boolean[] checks = null;
		if (type == 3) {
			checks = new boolean[2];
			checks[0] = "1".equals(userAnswer);
			checks[1] = "0".equals(userAnswer);
		} else {
			if (optionCount <= 0) {
				return null;
			}
			checks = new boolean[optionCount];
			// optionCount must be at most 26, the length of this letter table, or charAt throws.
			String option = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			for (int i = 0; i < optionCount; i++) {
				if (TextUtils.isEmpty(userAnswer)) {
					checks[i] = false;
				} else {
					checks[i] = userAnswer.contains("" + option.charAt(i));
				}
			}
		}
		return checks;
	}

	/**
	 * -1: option checked, 0: option not checked
	 */
	public int[] getOptionStates() {
		// Built from getOptionChecks, so it has the same slot order and returns null in the same
		// cases.
		int[] states = null;
		boolean[] checks = getOptionChecks();
		if (checks == null || checks.length == 0) {
			return null;
		} else {
			states = new int[checks.length];
			for (int i = 0; i < checks.length; i++) {
				states[i] = checks[i] ? -1 : 0;
			}
		}
		return states;
	}

	/**
	 * 0: neither chosen nor the answer, 1: the answer but not chosen,
	 * 2: chosen but not the answer, 3: chosen and the answer
	 */
	public int[] getOptionResults() {
		int[] modes = null;
		String opt = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String ans = userAnswer;
		// For type 3 with no user answer, only the correct slot is marked 1. When the stored
		// answer is "1", a user "1" gives {3,0} and anything else gives {1,2}; otherwise, a user
		// "1" gives {2,1} and anything else gives {0,3}.
		if (type == 3) {
			modes = new int[2];
			if (TextUtils.isEmpty(ans)) {
				modes[0] = "1".equals(answer) ? 1 : 0;
				modes[1] = "0".equals(answer) ? 1 : 0;
			} else {
				if ("1".equals(answer)) {
					if ("1".equals(ans)) {
						modes[0] = 3;
						modes[1] = 0;
					} else {
						modes[0] = 1;
						modes[1] = 2;
					}
				} else {
					if ("1".equals(ans)) {
						modes[0] = 2;
						modes[1] = 1;
					} else {
						modes[0] = 0;
						modes[1] = 3;
					}
				}
			}
		} else {
			if (optionCount <= 0) {
				return null;
			}
			modes = new int[optionCount];
			char ch;
			// Each letter adds 1 when it appears in the stored answer and 2 when the user chose
			// it. For example, answer "AC" and user "AB" over four options give {3, 2, 1, 0}.
			for (int i = 0; i < optionCount; i++) {
				ch = opt.charAt(i);
				if (TextUtils.isEmpty(ans) || ans.indexOf(ch) < 0) {
					if (answer.indexOf(ch) >= 0) {
						modes[i] = 1;
					} else {
						modes[i] = 0;
					}
				} else {
					if (answer.indexOf(ch) >= 0) {
						modes[i] = 3;
					} else {
						modes[i] = 2;
					}
				}

			}
		}
		return modes;
	}

	public int getPartNum() {
		return partNum;
	}

	public boolean isHidden() {
		return hidden;
	}

	public List<Question> getSubQuestions() {
		return subQuestions;
	}

	public int getNoteCount() {
		return noteCount;
	}

	public int getSubIndex() {
		return subIndex;
	}

	/**
	 * @return the knowledgePoints
	 */
	public List<KnowledgePoint> getKnowledgePoints() {
		return knowledgePoints;
	}

	public String[] getKnowledgePointNames() {
		if (knowledgePoints == null || knowledgePoints.size() <= 0) {
			return null;
		}
		String[] items = new String[knowledgePoints.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = knowledgePoints.get(i).getTitle();
		}
		return items;
	}

	/*
	 * 题目的解析
	 */
	static public class QuestionData {
		private String title;
		private String option;
		private List<QuestionOption> selects;
		private String analysis;
		private boolean video;
		private QuestionVideo videoInfo;
		private String translation;
		private int partNum;

		/**
		 * A JSONException, including one from text that is not a JSON object, is swallowed, and
		 * the partly filled object is still returned. Fields parsed before the failure keep their
		 * values; the rest stay null, false or 0. Video info is parsed only when "isvideo" equals
		 * 1.
		 */
		public static QuestionData parse(String dataStr) {
			QuestionData d = new QuestionData();
			try {
				JSONObject json = new JSONObject(dataStr);
				d.title = json.optString("title");
				d.option = json.optString("option");
				d.selects = QuestionOption.fromJsonArray(json
						.optJSONArray("select"));
				d.analysis = json.optString("analysis");
				json.optInt("isvideo");
				d.video = json.optInt("isvideo") == 1;
				d.translation = json.optString("translate");
				d.partNum = json.optInt("partnum");
				if (d.video) {
					d.videoInfo = QuestionVideo.fromJson(json
							.optJSONObject("app_video"));
				}
			} catch (JSONException e) {
			}
			return d;
		}

		public boolean isVideo() {
			return video;
		}

		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * @return the option
		 */
		public String getOption() {
			return option;
		}

		/**
		 * 得到视频信息
		 * 
		 * @return
		 */
		public QuestionVideo getVideoInfo() {
			return videoInfo;
		}

		/**
		 * Returns the item_option text of each option in order, or null when selects is null or
		 * empty.
		 */
		public List<String> getSelectTexts() {
			if (selects == null || selects.size() <= 0) {
				return null;
			}
			int size = selects.size();
			List<String> texts = new ArrayList<String>(size);
			for (int i = 0; i < size; i++) {
				texts.add(selects.get(i).itemOption);
			}
			return texts;
		}

		/**
		 * @return the selects
		 */
		public List<QuestionOption> getSelects() {
			return selects;
		}

		/**
		 * @return the analysis
		 */
		public String getAnalysis() {
			return analysis;
		}

		public int getPartNum() {
			return partNum;
		}

		@Override
		public String toString() {
			return "Data [title=" + title + ", option=" + option
					+ ", selects=" + selects + ", analysis=" + analysis
					+ ", video=" + videoInfo + ", translation=" + translation
					+ "]";
		}
	}

	static public class QuestionOption {
		private String option;
		private String itemOption;
		private int itemId;

		public static QuestionOption fromJson(JSONObject json) {
			QuestionOption qo = new QuestionOption();
			qo.itemId = json.optInt("item_id");
			qo.itemOption = json.optString("item_option");
			qo.option = json.optString("option");
			return qo;
		}

		/**
		 * Returns an empty list, never null, for a null or empty array; the capacity of 5 is only
		 * the initial size.
		 */
		public static List<QuestionOption> fromJsonArray(JSONArray arr) {
			List<QuestionOption> questionOptions = new ArrayList<QuestionOption>(
					5);
			if (arr == null || arr.length() <= 0) {
				return questionOptions;
			}
			int len = arr.length();
			for (int i = 0; i < len; i++) {
				JSONObject json = arr.optJSONObject(i);
				questionOptions.add(QuestionOption.fromJson(json));
			}
			return questionOptions;
		}

		@Override
		public String toString() {
			return "";
		}
	}

	static final public class QuestionVideo {
		private int id;
		private String videoId;
		private String title = "题目解析";
		private String sourceId;
		private int encType;
		private boolean encrypted;
		private String key;

		/**
		 * A non-empty "vid" marks the video as not encrypted. Otherwise encrypted becomes true. If
		 * a "sewise" object exists, its sourceid becomes the video id, and the outer object's
		 * "key_iv" is decrypted using the first half of AES_KEY as key and the second half as iv.
		 * Without "sewise", videoId stays empty and key stays null.
		 */
		public static QuestionVideo fromJson(JSONObject json) {
			QuestionVideo vi = new QuestionVideo();
			vi.videoId = json.optString("vid");
			if (TextUtils.isEmpty(vi.videoId)) {
				JSONObject sw = json.optJSONObject("sewise");
				if (sw != null) {
					vi.sourceId = sw.optString("sourceid");
					vi.encType = sw.optInt("enctype");
					vi.videoId = vi.sourceId;
					vi.key = Base64Codec
							.decryptAes(
									Base64Codec.decode(json
											.optString("key_iv")),
									AES_KEY.substring(0,
											AES_KEY.length() / 2),
									AES_KEY.substring(AES_KEY
											.length() / 2));
				}
				vi.encrypted = true;
			} else {
				vi.encrypted = false;
			}
			return vi;
		}

		/**
		 * @return the id
		 */
		public int getId() {
			return id;
		}

		/**
		 * @return the videoId
		 */
		public String getVideoId() {
			return videoId;
		}

		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * @return the sourceId
		 */
		public String getSourceId() {
			return sourceId;
		}

		/**
		 * @return the encType
		 */
		public int getEncType() {
			return encType;
		}

		/**
		 * @return the encrypted
		 */
		public boolean isEncrypted() {
			return encrypted;
		}

		/**
		 * @return the key
		 */
		public String getKey() {
			return key;
		}

		@Override
		public String toString() {
			return "";
		}

	}

	static public class KnowledgePoint implements Serializable {
		private int id;
		private String title;
		private String definition;

		/**
		 * @return the id
		 */
		public int getId() {
			return id;
		}

		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * @return the definition
		 */
		public String getDefinition() {
			return definition;
		}

		/**
		 * Returns null for a null object, which parseKnowledgePoints relies on to skip entries.
		 * The title is trimmed, while the definition is kept as given.
		 */
		public static final KnowledgePoint fromJson(JSONObject obj) {
			if (obj != null) {
				KnowledgePoint kp = new KnowledgePoint();
				kp.id = obj.optInt("knowledge_id");
				kp.title = obj.optString("title").trim();
				kp.definition = obj.optString("definition");
				return kp;
			} else {
				return null;
			}
		}

	}

	@Override
	public String toString() {
		return "";
	}

}
