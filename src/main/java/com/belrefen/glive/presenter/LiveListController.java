/*
 * Loads the live sessions of one date through LiveListRequest and routes the result to a
 * LiveListView; setView and setDate come before loadLiveList, which shows the loading state at
 * once.
 */
package com.belrefen.glive.presenter;

import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.glive.model.LiveInfo;
import com.belrefen.glive.request.LiveListRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.List;

/**
 * 直播列表控制器
 */
public class LiveListController implements ResultCallback {

	/**
	 * 直播列表视图接口
	 */
	private LiveListView view;
	/**
	 * 请求
	 */
	private LiveListRequest request;
	/**
	 * 当前日期
	 */
	private String date;

	/**
	 * 加载直播列表
	 */
	public void loadLiveList() {
		// Any earlier request is cancelled, so only the latest one is held.
		if (request != null) {
			request.cancel();
		}
		view.showLoading();
		request = new LiveListRequest(this, (short) 121, date);
		request.start();
	}

	/**
	 * 设置视图接口
	 *
	 * @param view 视图接口
	 */
	public void setView(LiveListView view) {
		this.view = view;
	}

	/**
	 * 设置日期
	 *
	 * @param date 日期
	 */
	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public void onResult(short kind) {
		short code = JsonApiRequest.getCode(kind);
		short type = JsonApiRequest.getCategory(kind);
		// Category 0 shows the parsed list, or empty plus retry when the reply had no entries;
		// category 8192 shows a network error and, like other categories, continues to the status
		// check, where 101 means no data and any other status shows the server message.
		switch (code) {
			case 121:
				if (request != null && view != null) {
					view.hideLoading();
					switch (type) {
						case 0: {
							List<LiveInfo> list = request.getLiveList();
							if (list != null) {
								view.showLiveList(list);
								return;
							}
							view.showEmpty();
							view.showRetry();
							return;
						}
						case 8192:
							view.showNetworkError();
							break;
						default:
							break;
					}
					// 状态101按无数据处理
					if (request.status == 101) {
						view.showEmpty();
						view.showRetry();
						break;
					}
					view.showError(request.message);
				}
				break;
			default:
				break;
		}
	}

}
