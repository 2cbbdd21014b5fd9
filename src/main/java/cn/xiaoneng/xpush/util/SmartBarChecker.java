/*
 * Reports SmartBar support by looking up Build.hasSmartBar through reflection; getMethod throws
 * when the method is absent, so the catch returns false.
 */
package cn.xiaoneng.xpush.util;

import android.os.Build;

/**
 * 判断设备是否支持 SmartBar
 */

public final class SmartBarChecker {

	/***
	 * 判断设备是否支持 SmartBar
	 * 
	 * @return true 有SmartBarPresent，返回TRUE；否则返回FALSE
	 */
	public static boolean isSmartBarPresent() {
		boolean isPresent = false;
		try {
			if (Build.class.getMethod("hasSmartBar") != null) {
				isPresent = true;
			}
		} catch (Exception ex) {
			isPresent = false;
		}
		return isPresent;
	}

}
