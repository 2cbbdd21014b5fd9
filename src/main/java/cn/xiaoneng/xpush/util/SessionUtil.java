/*
 * Stores per-user push permission in preferences under keys prefixed with XPushClient.userId;
 * every method does nothing or returns a default while XPushClient.enabled is false.
 */
package cn.xiaoneng.xpush.util;

import android.content.Context;

import cn.xiaoneng.util.Logger;
import cn.xiaoneng.xpush.XPushClient;

public class SessionUtil {
	
	
	/**
	 * 保存过期时间
	 */
	public static void saveExpirationTime(Context context) {

		if (XPushClient.enabled) {
			String key = XPushClient.userId + "_expirationTime";
            // The value saved is the current time in milliseconds as a string, taken at the moment
            // permission is granted.
            PrefUtil.putString(context, key,String.valueOf(System.currentTimeMillis()));
		}
	}


	/**
	 * 保存权限状态
	 * 
	 * @param flag
	 *            true=有权限
	 */
	public static void saveRightStatus(Context context, boolean flag) {
		if (XPushClient.enabled) {
			String key = XPushClient.userId + "_rightStatus";
			Logger.log("XPush", "changeUserRight 1=" + key + ",giveRight=" + flag);
			PrefUtil.putBoolean(context, key, flag);
			if (flag) {
				//如果给予权限,还要另外保存过期时间
				saveExpirationTime(context);
			}
		}
	}
	
	/**
	 * 获取过期时间
	 * 获取到的数据为毫秒时间
	 */
	public static String getExpirationTime(Context context) {
		// "0" is returned when disabled or when nothing was saved for this user.
		String str= "0";
		if (!XPushClient.enabled) {
			return str;
		}
		String key = XPushClient.userId + "_expirationTime";
		str = PrefUtil.getString(context, key,"0");
		return str;
	}

	/**
	 * 判断当前用户是否有权限连接xpush服务器
	 */
	public static boolean hasUserRight(Context context) {
		boolean result = false;
		try {
			if (!XPushClient.enabled) {
				return result;
			}
			result = checkUserRight(context);
			
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception that reaches here yields true, whereas a disabled client yields false.
			result = true;
		}
		return result;
	}

	/**
	 * 判断当前用户的权限
	 * 
	 * @return 权限判断结果
	 */
	private static boolean checkUserRight(Context context) {
		boolean result = false;
		try {
			if (!XPushClient.enabled) {
				return result;
			}

			String key = XPushClient.userId + "_rightStatus";
			Logger.log("XPush", "checkUserRight 1=" + key);
            // A user with no saved status reads as false.
            result = PrefUtil.getBoolean(context, key, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

}
