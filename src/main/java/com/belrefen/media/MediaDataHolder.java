/*
 * Lazily created singleton holding the current playlist, the playing item, its list index and the
 * study-time type. One screen can set them and another can read them.
 */
package com.belrefen.media;

import java.util.List;

/**
 * 播放列表与当前播放位置，播放界面之间共用
 */
public final class MediaDataHolder {

	private static MediaDataHolder instance;

	// 播放列表
	public List<VideoItem> videoList;
	// 学习时长记录类型: 1 章节视频, 2 题目视频
	public int playType;
	// 当前播放的视频
	public VideoItem currentMedia;
	// 当前播放的列表位置
	private int index;

	public static MediaDataHolder getInstance() {
		if (instance == null) {
			instance = new MediaDataHolder();
		}
		return instance;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * The index is not checked against videoList; it is kept in step only by what the callers set.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}
}
