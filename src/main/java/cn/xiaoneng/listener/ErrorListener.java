/*
 * One callback that receives an SDK error as a bare int code.
 */
package cn.xiaoneng.listener;

/**
 * Receives the SDK's error codes (201..203 setup, 401..404 user, 602/604 chat window).
 */
public interface ErrorListener {
	void onError(int errorCode);
}
