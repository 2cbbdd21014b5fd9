/*
 * Callback receiving an integer error code together with a message string.
 */
package cn.xiaoneng.callbacks;

public interface ErrorListener {
    void onError(int errorCode, String errorMessage);
}
