/*
 * Callback whose one method takes no arguments and returns no result.
 */
package cn.xiaoneng.callbacks;

public interface CompletionCallback {
    void onComplete();
}
