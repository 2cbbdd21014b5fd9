/*
 * Receives timer ticks and GET results; HttpClient sends status 10 for HTTP 200, otherwise 20.
 */
package cn.xiaoneng.net;

import java.io.InputStream;

/**
 * 网络请求及定时器回调接口
 */
public interface HttpCallback {
    /**
     * 定时器任务触发时的回调
     * @param fireCount
     */
    void onTick(int fireCount);
    void onResponse(int status, int code, String message,InputStream inputStream);
}
