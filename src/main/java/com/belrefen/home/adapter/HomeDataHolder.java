/*
 * Keeps one lazily created, process-wide holder for home screen data, plus a pushed message and a
 * live configuration that other code reads and writes directly.
 */
package com.belrefen.home.adapter;

import android.content.Context;

import com.belrefen.glive.model.LiveInfo;
import com.belrefen.home.model.HomeData;
import com.belrefen.util.cache.HomeDataFactory;
import com.umeng.message.entity.UMessage;

public class HomeDataHolder {
	private static HomeDataHolder instance;
	private HomeData homeData;
	public UMessage message;
	public LiveInfo liveConfig;
	public static final HomeDataHolder getInstance() {
		if (instance == null) {
			instance = new HomeDataHolder();
		}
		return instance;
	}

	public HomeData getHomeData(Context context) {
		if (homeData == null) {
			// The data is loaded from HomeDataFactory on first use; calling setHomeData with null
			// makes the next call load it again.
			homeData = HomeDataFactory.loadHomeData(context);
		}
		return homeData;
	}

	public void setHomeData(HomeData homeData) {
		this.homeData = homeData;
	}
}
