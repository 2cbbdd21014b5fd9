package com.belrefen.glive.presenter;

import com.belrefen.glive.model.LiveInfo;

import java.util.List;

/**
 * 直播列表展示接口
 */
public interface LiveListView {

	/**
	 * 显示错误信息
	 *
	 * @param msg 错误信息
	 */
	void showError(String msg);

	/**
	 * 显示直播列表
	 *
	 * @param list 直播列表
	 */
	void showLiveList(List<LiveInfo> list);

	/**
	 * 显示空
	 */
	void showEmpty();

	/**
	 * 显示网络错误
	 */
	void showNetworkError();

	/**
	 * 显示加载框
	 */
	void showLoading();

	/**
	 * 隐藏加载框
	 */
	void hideLoading();

	/**
	 * 显示重试
	 */
	void showRetry();
}
