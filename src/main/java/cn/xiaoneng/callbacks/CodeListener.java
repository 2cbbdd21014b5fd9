/*
 * Callback receiving one integer status or error code.
 */
package cn.xiaoneng.callbacks;

/**
 * 状态回调接口
 */
public interface CodeListener {
    void onCode(int errCode);
}
