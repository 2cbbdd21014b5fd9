/*
 * Reads and writes home page data and the subject list as text files named "home" and "subjects"
 * in the "request" cache directory from FileUtils.getAnyCacheDir. A null or empty home cache loads
 * as null. The subject list falls back to one built from the subject_names and subject_ids
 * resource arrays when there is no cached text or parsing returns null.
 */
package com.belrefen.util.cache;

import android.content.Context;
import android.text.TextUtils;

import com.belrefen.account.model.Subject;
import com.belrefen.common.stat.FileUtils;
import com.belrefen.home.model.HomeData;
import com.ixberix.tiku.yhzp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页缓存数据存在工场
 * 
 * 调用方法为：
 * 	读取首页数据:HomeDataFactory.loadHomeData(Context)
 * 	保存首页数据:HomeDataFactory.saveHomeData(Context,String)
 * 	读取科目列表数据:HomeDataFactory.loadSubjects(Context)
 * 	保存科目列表数据:HomeDataFactory.saveSubjects(Context,String)
 */
public final class HomeDataFactory {
	/**
	 * 读取缓存的首页数据
	 * 
	 * @param context
	 *            上下文
	 * @return 首页数据
	 */
	public static final HomeData loadHomeData(Context context) {
		String content = FileUtils.readFile(new File(getCacheDir(context), "home"));
		// Null or empty content returns null without calling HomeData.parse.
		return TextUtils.isEmpty(content) ? null
				: HomeData.parse(content);
	}

	/**
	 * 将首页数据保存到缓存中
	 * 
	 * @param context
	 *            上下文
	 * @param content
	 *            要缓存的内容
	 * @return 缓存成功返回 true
	 */
	public static final boolean saveHomeData(Context context, String content) {
		// The text is stored as given and the result of FileUtils.writeFile is returned, so the
		// next loadHomeData parses exactly this string.
		return FileUtils.writeFile(new File(getCacheDir(context), "home"), content);
	}

	/**
	 * 加载科目信息
	 * 
	 * @param context
	 *            上下文
	 * @return 科目列表
	 */
	public static final List<Subject> loadSubjects(Context context) {
		String content = FileUtils.readFile(new File(getCacheDir(context), "subjects"));
		List<Subject> subs = null;
		if (!TextUtils.isEmpty(content)) {
			subs = Subject.parseList(content);
		}
		// Only a null list triggers the fallback; an empty list that parsed successfully is
		// returned as it is.
		if (null == subs) {
			subs = new ArrayList<Subject>();
			final String[] names = context.getResources()
					.getStringArray(R.array.subject_names); // 科目名称
			final int[] types = context.getResources().getIntArray(R.array.subject_ids); // 科目代号
			Subject sub = null;
			for (int i = 0; i < names.length; i++) {
				// Names and ids are paired by index, so subject_ids needs at least as many entries
				// as subject_names, or an ArrayIndexOutOfBoundsException is thrown.
				sub = new Subject(types[i], names[i]);
				subs.add(sub);
			}
		}
		return subs;
	}

	public static final boolean saveSubjects(Context context, String content) {
		return FileUtils.writeFile(new File(getCacheDir(context), "subjects"), content);
	}

	/**
	 * Both cache files share this single directory.
	 */
	private static final File getCacheDir(Context context) {
		return FileUtils.getAnyCacheDir(context, "request");
	}
}
