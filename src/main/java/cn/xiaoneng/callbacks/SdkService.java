package cn.xiaoneng.callbacks;

import android.content.Context;

import cn.xiaoneng.chat.ChatOptions;

/**
 * Interface returned by ServiceLocator.getService. Per the parameter notes, pass an application
 * context. Each call reports its outcome as an int.
 */
public interface SdkService {
	/**
	 * 初始化SDK
	 * 
	 * @param context
	 *            传入Activity实例activity.getApplicationContext()或者Application的实例
	 * @param appKey
	 *            appkey
	 * @param uid
	 *            用户id
	 */
	public int initialize(Context context, String appKey, String uid);

	/**
	 * 带配置项的初始化
	 * 
	 * @param context
	 *            传入Activity实例activity.getApplicationContext()或者Application的实例
	 * @param appKey
	 *            appkey
	 * @param uid
	 *            用户id
	 * @param chatOptions
	 *            ChatOptions参数
	 */
	public int initializeWithOptions(Context context, String appKey,
									 String uid, ChatOptions chatOptions);

	/**
	 * @param eventType
	 * @param errMessage
	 * @param errCode
	 * @return
	 */
	public int onResult(String eventType, String errMessage, int errCode);

	/**
	 * @return 版本号
	 */
	int getVersion();
}
