/*
 * Holds one audio or video source with its playback bookkeeping, shared through the controller.
 * The derived fields are computed in a chain: checkRemote sets isLocal from rawUrl, resolveForMode
 * sets encrypted from isLocal and cipherType, and resolveUrl sets resolvedUrl from encrypted.
 * playState is the state to restore: setScreenMode sets it, isActive tests it, and clearState or
 * reset clears it.
 */
package com.belrefen.media.adapter;

import com.belrefen.media.crypto.UrlBuilder;

// 音视频资源数据类
public final class MediaItem {
	// 是否为本地流
	public boolean isLocal;
	// 视频url
	public String rawUrl;
	// 播放位置
	public int position;
	// 待恢复的播放状态,0表示无
	public int playState;
	// 加密类型,1为加密
	public byte cipherType;
	// 最终视频地址
	public String resolvedUrl;
	public int keyIndex;
	// 密钥
	public String key;
	// 数据向量
	public String iv;
	// 是否使用加密地址
	public boolean encrypted;
	// 地址解析方式,传给resolveForMode
	public int mode;

	/**
	 * Cipher, key, iv and locality fields are left as they are.
	 */
	public final void reset() {
		resolvedUrl = null;
		rawUrl = null;
		position = 0;
		playState = 0;
	}

	/**
	 * Copies only source and cipher fields; position, playState, mode and the resolved values stay
	 * unchanged.
	 */
	public final void copyFrom(MediaItem ctrl) {
		rawUrl = ctrl.rawUrl;
		cipherType = ctrl.cipherType;
		isLocal = ctrl.isLocal;
		keyIndex = ctrl.keyIndex;
		key = ctrl.key;
		iv = ctrl.iv;
	}

	public final void setSource(String url, byte cipher) {
		rawUrl = url;
		cipherType = cipher;
	}

	public final void setScreenMode(short type) {
		// Type 6 maps to state 2 and any other type to 1; both count as active.
		if (type == 6) {
			playState = 2;
		} else {
			playState = 1;
		}
	}

	public final boolean resolveForMode(int mode) {
		checkRemote();
		switch (mode) {
		case 1: {
			// In mode 1 a local source is always marked encrypted, whatever cipherType holds.
			if (isLocal) {
				this.encrypted = true;
				break;
			}
			this.encrypted = cipherType == 1;
			break;
		}
		default: {
			this.encrypted = cipherType == 1;
			break;
		}
		}
		return this.encrypted;
	}

	public final boolean isActive() {
		return playState == 1 || playState == 2;
	}

	public final void clearState() {
		playState = 0;
	}

	public final void checkRemote() {
		this.isLocal = true;
		if (this.rawUrl == null || this.rawUrl.length() <= 8)
			return;

		if (this.rawUrl.startsWith("http://")
				|| this.rawUrl.startsWith("https://")) {
			this.isLocal = false;
		}
	}

	public final void resolveUrl() {
		if (encrypted) {
			resolvedUrl = UrlBuilder.buildUrl(keyIndex);
		} else {
			resolvedUrl = this.rawUrl;
		}
	}

	public final int getSourceType() {
		if (isLocal) {
			return 2;
		}
		return 0;
	}

	public final boolean usesCipher() {
		return (key != null) && (cipherType == 1);
	}
}
