package com.belrefen.util.net;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;

/**
 * Apache HttpClient 的辅助方法
 */
public class HttpHelper {

    /**
     * 新建一个HttpClient，使用系统的代理设置
     */
    public static DefaultHttpClient createClient() {
        return new SystemDefaultHttpClient();
    }

    /**
     * 响应码为2xx（含分段下载的206）时为成功
     */
    public static boolean isSuccess(HttpResponse response) {
        int code = response.getStatusLine().getStatusCode();
        return code >= 200 && code < 300;
    }

    /**
     * 用HEAD请求读取文件长度；读取失败时返回0
     */
    public static long getContentLength(String url) {
        DefaultHttpClient client = createClient();
        try {
            HttpResponse response = client.execute(new HttpHead(url));
            Header header = response.getFirstHeader("Content-Length");
            if (isSuccess(response) && header != null) {
                return Long.parseLong(header.getValue().trim());
            }
        } catch (Exception e) {
        } finally {
            client.getConnectionManager().shutdown();
        }
        return 0;
    }
}
