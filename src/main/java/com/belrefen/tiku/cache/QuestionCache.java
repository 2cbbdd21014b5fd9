/*
 * Keeps per-id cache files on disk and maps question-type and judge codes to display text. Exam
 * and analysis pages are stored as html/<dir>/<id>.html and info text as html/infos/<id>.txt, all
 * under the directory FileUtils.getAnyCacheDir returns. A cached file counts as fresh only if it
 * exists and was modified less than three days ago. The judge-option arrays are read from
 * resources on first use and kept in static fields.
 */
package com.belrefen.tiku.cache;

import android.content.Context;
import android.content.res.Resources;

import com.belrefen.common.stat.FileUtils;
import com.belrefen.tiku.R;

import java.io.File;

public class QuestionCache {

	/**
	 * 有效性（三天内修改过）
	 * 
	 * @param d
	 *            目录
	 */
	private static final boolean isHtmlFresh(Context context, int id, String d) {
		// Worked path: id 42 with d "exam" resolves to html/exam/42.html under the cache dir.
		File file = new File(FileUtils.getAnyCacheDir(context, "html/" + d),
				id + ".html");
		if (file.exists()) {
			long lastAlter = file.lastModified();
			// The window is 3*24*60*60 = 259200, times 1000L = 259,200,000 ms. The long factor
			// makes the comparison long. A file stamped later than the current time gives a
			// negative difference and also counts as fresh.
			return System.currentTimeMillis() - lastAlter < 3 * 24 * 60 * 60
					* 1000L;
		}
		return false;
	}

	/**
	 * 写入文件
	 * 
	 * @param d
	 *            目录
	 */
	private static final boolean writeHtml(Context context, String content,
			int id, String d) {
		File file = new File(FileUtils.getAnyCacheDir(context, "html/" + d),
				id + ".html");
		// Whatever FileUtils.writeFile reports is passed straight back to the caller.
		boolean right = FileUtils.writeFile(file, content);
		return right;
	}

	/**
	 * 读取文件
	 * 
	 * @param d
	 *            目录
	 */
	private static final String readHtml(Context context, int id, String d) {
		File file = new File(FileUtils.getAnyCacheDir(context, "html/" + d),
				id + ".html");
		return FileUtils.readFile(file);
	}

	/**
	 * The exam and analysis methods differ only in the subdirectory, so the same id can hold one
	 * page of each kind without clashing.
	 */
	public static final String getExamHtml(Context context, int id) {
		return readHtml(context, id, "exam");
	}

	public static final boolean isExamHtmlFresh(Context context, int id) {
		return isHtmlFresh(context, id, "exam");
	}

	public static final boolean saveExamHtml(Context context, String content,
			int id) {
		return writeHtml(context, content, id, "exam");
	}

	public static final String getAnalysisHtml(Context context, int id) {
		return readHtml(context, id, "analysis");
	}

	public static final boolean isAnalysisHtmlFresh(Context context, int id) {
		return isHtmlFresh(context, id, "analysis");
	}

	public static final boolean saveAnalysisHtml(Context context,
			String content, int id) {
		return writeHtml(context, content, id, "analysis");
	}

	private static final boolean writeInfo(Context context, String content,
			int id) {
		File file = new File(
				FileUtils.getAnyCacheDir(context, "html/infos"), id + ".txt");
		return FileUtils.writeFile(file, content);
	}

	/**
	 * Uses the same three-day rule as isHtmlFresh, applied to the .txt file that saveInfo writes.
	 */
	public static final boolean isInfoFresh(Context context, int id) {
		File file = new File(
				FileUtils.getAnyCacheDir(context, "html/infos"), id + ".txt");
		if (file.exists()) {
			long lastAlter = file.lastModified();
			return System.currentTimeMillis() - lastAlter < 3 * 24 * 60 * 60
					* 1000L;
		}
		return false;
	}

	public static final boolean saveInfo(Context context, String content,
			int id) {
		return writeInfo(context, content, id);
	}

	public static final String getInfo(Context context, int id) {
		File file = new File(
				FileUtils.getAnyCacheDir(context, "html/infos"), id + ".txt");
		return FileUtils.readFile(file);
	}

	/**
	 * The two arrays are parallel: the text at index i is shown for the value at index i. Both are
	 * filled together on the first getJudgeOptionText call.
	 */
	private static String[] judgeOptionTexts;
	private static String[] judgeOptionValues;

	/**
	 * 是否为支持的题型
	 */
	public static boolean isValidQuestionType(int type) {
		boolean supported = false;
		// Only codes 1 to 7 are accepted, the same set getQuestionTypeName names.
		int[] types = new int[] { 1, 2, 3, 4, 5, 6, 7 };
		for (int t : types) {
			if (type == t) {
				supported = true;
				break;
			}
		}
		return supported;
	}

	public static String getQuestionTypeName(int type) {
		// Any code outside 1 to 7 falls to default and yields an empty string.
		String texts = "";
		switch (type) {
		case 1:
			texts = "单选题";
			break;
		case 2:
			texts = "多选题";
			break;
		case 3:
			texts = "判断题";
			break;
		case 4:
			texts = "填空题";
			break;
		case 5:
			texts = "综合题";
			break;
		case 6:
			texts = "简答题";
			break;
		case 7:
			texts = "不定项选择题";
			break;
		default:
			break;
		}
		return texts;
	}

	/**
	 * 获取判断值对应的显示文字
	 * 
	 * @param judgeValue
	 */
	public static String getJudgeOptionText(Context context, String judgeValue) {
		Resources res = context.getResources();
		// Reloads only while the text array is null or empty. The lookup below indexes the texts
		// by value positions, so both resource arrays must list entries in the same order.
		if (judgeOptionTexts == null || judgeOptionTexts.length == 0) {
			judgeOptionTexts = res.getStringArray(R.array.tk_judge_option_text);
			judgeOptionValues = res
					.getStringArray(R.array.tk_judge_option_value);
		}

		for (int i = 0; i < judgeOptionValues.length; i++) {
			// The first equal value wins. A null judgeValue matches nothing, because
			// String.equals(null) is false, so the method returns "".
			if (judgeOptionValues[i].equals(judgeValue)) {
				return judgeOptionTexts[i];
			}
		}
		return "";
	}

}
