/*
 * Builds a loopback video URL for a port, made distinct by a timestamp query.
 */
package com.belrefen.media.crypto;

/**
 * - 构建带端口号的本地视频URL
 */
public final class UrlBuilder {
	
	public static final String buildUrl(int port) {
		return "http://127.0.0.1:" + port + "/video.mp4?t=" + System.currentTimeMillis();
	}

}
