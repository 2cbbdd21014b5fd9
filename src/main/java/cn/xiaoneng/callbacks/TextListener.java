/*
 * Callback receiving a single string of text content.
 */
package cn.xiaoneng.callbacks;

/**
 * 文本回调接口
 */
public interface TextListener {
    void onText(String content);
}
