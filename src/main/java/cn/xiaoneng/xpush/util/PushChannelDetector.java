/*
 * Picks the push channel for the device, defaulting to ANDROID. A SmartBar device gets ANDROID at
 * once; otherwise the ROM's build.prop keys are scanned, and the first key containing "emui" or
 * ".miui." decides. That vendor's channel is returned only when its enable flag is stored true and
 * its id is non-blank, and the id read is also written to a static XPushClient field. Properties
 * keys come in no fixed order, so a ROM with both markers may match either. A read failure falls
 * back to ANDROID.
 */
package cn.xiaoneng.xpush.util;

import android.content.Context;
import android.os.Environment;

import cn.xiaoneng.xpush.XPushClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class PushChannelDetector {
	public static PushChannel detectChannel(Context context) {
		PushChannel channel = PushChannel.ANDROID;
		try {
			// 如果设备支持 SmartBar,直接返回android推送通道
			if (SmartBarChecker.isSmartBarPresent()) {
				return channel;
			} else {
				Properties prop = new Properties();
				InputStream input;

				// 读取手机的ROM配置信息
				input = new FileInputStream(new File(Environment.getRootDirectory(),
						"build.prop"));
				prop.load(input);
				for (Map.Entry<Object, Object> entry : prop.entrySet()) {
					if (entry.getKey() != null) {

						// 如果是华为手机,则返回华为推送
						if (String.valueOf(entry.getKey()).contains("emui")) {
							// 根据是否设置来分推送通道
							boolean enableHuaweiPush = PrefUtil.getBoolean(context,
									"enableHuaweiPush", false);

							if (!enableHuaweiPush) {
								return channel;
							}
							XPushClient.huaweiAppId = PrefUtil.getString(context,
									"huaweiappId", null);

							// 高优先级通道已经设置，返回高优先级通道相关信息
							if ((XPushClient.huaweiAppId != null)&&
									(!XPushClient.huaweiAppId.trim().equals(""))) {
								return PushChannel.THIRD_HUAWEI;
							}
							// A Huawei ROM with no usable app id stops the scan, so the method
							// returns ANDROID.
							break;
						}

						// 如果是小米手机，则返回小米推送通道
						if (String.valueOf(entry.getKey()).contains(".miui.")) {
							// 根据是否设置来分推送通道
							boolean enableXiaomiPush = PrefUtil.getBoolean(context,
									"enableXiaomiPush", false);

							if (!enableXiaomiPush) {
								return channel;
							}
							XPushClient.xiaomiAppPackageName = PrefUtil.getString(context,
									"xiaomiappPackageName", null);

							// 高优先级通道已经设置，返回高优先级通道相关信息
							if ((XPushClient.xiaomiAppPackageName != null)
									&&(!XPushClient.xiaomiAppPackageName.trim().equals(""))) {
								return PushChannel.THIRD_XIAOMI;
							}

							// Same fallback to ANDROID as the Huawei branch when the package name
							// is blank.
							break;
						}

					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return channel;
	}
}
