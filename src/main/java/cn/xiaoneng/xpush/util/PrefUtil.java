/*
 * Wraps ConfigPreferences for int, string and boolean values, building a new instance under the
 * name "xpush" on every call, so all keys share one namespace and nothing is cached between calls.
 */
package cn.xiaoneng.xpush.util;

import android.content.Context;

import cn.xiaoneng.util.ConfigPreferences;

/**
 * 封装变量的存取工具类
 */
public class PrefUtil{

	// 保存int值
	public static void putInt(Context context,String key,int value){
        new ConfigPreferences(context,"xpush").put(key, value);
	}

	// 保存string值
	public static void putString(Context context,String key,String value){
        new ConfigPreferences(context,"xpush").put(key, value);
	}

	// 保存 boolean值
	public static void  putBoolean(Context context,String key,boolean value){
        new ConfigPreferences(context,"xpush").put(key, value);
	}

	// 获取int值
	public static int getInt(Context context,String key,int defValue){
		return new ConfigPreferences(context,"xpush").get(key, defValue);
	}

	// 获取String值
	public static String getString(Context context,String key,String defValue){
		return new ConfigPreferences(context,"xpush").get(key, defValue);
	}

	// 获取boolean值
	public static boolean getBoolean(Context context,String key,boolean defValue){
		return new ConfigPreferences(context,"xpush").get(key, defValue);
	}
}
