/*
 * Shows centred short toasts from any thread, dropping a repeat of the same message within 2
 * seconds. Last message, show time and Toast are static, shared by all instances; the show methods
 * store the message and post a Runnable to a main-looper Handler that builds the toast.
 */
package com.belrefen.common.stat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Description : 自定义Toast，避免多次反复提示<br>
 */

public class ToastUtil {

	/**
	 * 保存上一条提示信息内容
	 */
	private static String	messageText	= "";
	/**
	 * 保存上一条提示信息资源
	 */
	private static int	    messageResId;
	/**
	 * 保存每一条提示信息的显示时间
	 */
	private static long	    lastShowTime;	                 // System.currentTimeMillis()
	private static Toast	toast;
	private final Handler	handler;
	// 非Activity类可使用applicationContext
	private Context	        context;

	public ToastUtil(Context context) {
		this.context = context.getApplicationContext();
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 显示Toast，如果消息提示内容于上次相同并且显示时间没有超过2秒，则忽略
	 *
	 * @param msgResId 提示信息资源
	 */
	public void showToast(int msgResId) {
		// E.g. repeating the same id 1500 ms after it was shown is dropped; at 2000 ms it shows
		// again.
		if (msgResId != messageResId || System.currentTimeMillis() - lastShowTime >= 2000) {
			if (toast != null) {
				toast.cancel();
			}
			messageResId = msgResId;
			// Removing first leaves at most one pending show, so rapid calls collapse into one
			// toast.
			handler.removeCallbacks(showResRunnable);
			handler.post(showResRunnable);
		}
	}

	/**
	 * 显示Toast，如果消息提示内容于上次相同并且显示时间没有超过2秒，则忽略
	 *
	 * @param msg 提示信息内容
	 */
	public void showToast(String msg) {
		// Null or empty text is ignored, and the current toast is not cancelled here.
		if (!TextUtils.isEmpty(msg) && (!msg.equals(messageText) || System.currentTimeMillis() - lastShowTime >= 2000)) {
			messageText = msg;
			handler.removeCallbacks(showTextRunnable);
			handler.post(showTextRunnable);
		}
	}

	// 在主线程显示资源提示
	private Runnable	showResRunnable	= new Runnable() {
											@Override
											public void run() {
												toast = Toast.makeText(context, messageResId, Toast.LENGTH_SHORT);
												toast.setGravity(Gravity.CENTER, 0, 0);
												toast.show();
												// Stamped when the toast appears, not when
												// requested.
												lastShowTime = System.currentTimeMillis();
											}
										};

	// 在主线程显示文字提示
	private Runnable	showTextRunnable	= new Runnable() {
												@Override
												public void run() {
													toast = Toast.makeText(context, messageText, Toast.LENGTH_SHORT);
													toast.setGravity(Gravity.CENTER, 0, 0);
													toast.show();
													lastShowTime = System.currentTimeMillis();
												}
											};

}
