/*
 * Loads pages of past live sessions through HistoryLiveListRequest and routes the outcome to a
 * LiveListView; setView must come first, as loadHistory calls the view at once.
 */
package com.belrefen.glive.presenter;

import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.glive.model.LiveInfo;
import com.belrefen.glive.request.HistoryLiveListRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.List;

/**
 * 历史直播列表控制器
 */
public class HistoryLiveController implements ResultCallback {

	/**
	 * 直播列表接口
	 */
	private LiveListView view;
	/**
	 * 请求
	 */
	private HistoryLiveListRequest request;
	/**
	 * 第N页数据
	 */
	private int pageNum = 1;

	public void loadHistory() {
		// Only one request is held; an earlier one is cancelled before being replaced.
		if (request != null) {
			request.cancel();
		}
		if (pageNum == 1) {
			view.showLoading();
		}
		request = new HistoryLiveListRequest(this, (short) 121,
				pageNum);
		request.start();
	}

	public void setView(LiveListView view) {
		this.view = view;
	}

	@Override
	public void onResult(short kind) {
		short code = JsonApiRequest.getCode(kind);
		short type = JsonApiRequest.getCategory(kind);
		// Category 0 is a parsed reply, where a null list means no entries. Category 8192 shows
		// the network error and then, like any other category, continues to the status check: 101
		// counts as no data, anything else shows the server message.
		switch (code) {
			case 121:
				if (request != null && view != null) {
					view.hideLoading();
					switch (type) {
						case 0: {
							List<LiveInfo> list = request.getHistoryList();
							if (list != null) {
								if (pageNum == 1) {
									view.showEmpty();
								}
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
