/*
 * Receives short playback event codes from a VideoPlayer, which gets the listener through prepare.
 */
package com.belrefen.media.adapter;

// 播放事件监听
public interface PlayEventListener {
	void onPlayEvent(short eventId);
}
