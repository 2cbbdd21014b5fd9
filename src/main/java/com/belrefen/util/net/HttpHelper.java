/*
 * Builds Apache HttpClient instances that reach only http URLs, through a hand-written plain
 * socket factory, and route through the system ProxySelector. On top of this it offers two
 * helpers: a 2xx status check, and a HEAD request that reads Content-Length. getContentLength
 * creates its own client and always shuts down its connection manager, so each call opens and
 * closes its own connection.
 */
package com.belrefen.util.net;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SchemeSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.Socket;

/**
 * Apache HttpClient 的辅助方法
 */
public class HttpHelper {

    /**
     * 新建一个HttpClient，使用系统的代理设置。只注册http，连接由自己的套接字工厂建立：
     * Android系统自带的旧版org.apache.http.conn.ssl.SSLSocketFactory与HttpConnectionParams
     * 缺少4.x的PlainSocketFactory与SSL工厂所调用的方法
     */
    public static DefaultHttpClient createClient() {
        SchemeRegistry registry = new SchemeRegistry();
        // Only the http scheme on port 80 is registered. An https URL therefore has no scheme and
        // execute throws, which getContentLength turns into 0.
        registry.register(new Scheme("http", 80, new SchemeSocketFactory() {

            @Override
            public Socket createSocket(HttpParams params) {
                // Returns an unconnected socket; connectSocket performs the actual connect.
                return new Socket();
            }

            @Override
            public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local,
                                        HttpParams params) throws IOException {
                // Applies only the connection timeout from params and ignores local. Per
                // java.net.Socket, a timeout of 0 waits without limit.
                socket.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
                return socket;
            }

            @Override
            public boolean isSecure(Socket socket) {
                // Always false, matching the plain http scheme.
                return false;
            }
        }));
        // BasicClientConnectionManager holds a single connection, so each client serves one
        // request at a time.
        DefaultHttpClient client = new DefaultHttpClient(new BasicClientConnectionManager(registry));
        // Routes use ProxySelector.getDefault(), so the system proxy settings apply.
        client.setRoutePlanner(new ProxySelectorRoutePlanner(registry, ProxySelector.getDefault()));
        return client;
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
                // For example, a header value of "1048576 " gives 1048576 after trim. A
                // non-numeric value throws NumberFormatException, which is caught below and gives
                // 0.
                return Long.parseLong(header.getValue().trim());
            }
        } catch (Exception e) {
        } finally {
            // Runs on every path, releasing the connection whether execute succeeded or threw.
            client.getConnectionManager().shutdown();
        }
        return 0;
    }
}
