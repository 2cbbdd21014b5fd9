/*
 * Sends GET requests on the shared thread pool and reports each result through an HttpCallback.
 * fetch opens the connection with 5 s connect and 10 s read timeouts, then branches on the
 * response code and on mode. Mode 200 passes the raw response stream, and any other mode passes
 * the whole body decoded as UTF-8 text. The connection is closed in finally after the callback
 * returns.
 */
package cn.xiaoneng.net;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用 HttpURLConnection 发送 GET 数据请求
 *
 */
public class HttpClient {

    private HttpClient() {
    }

    private static class InstanceHolder {
        private static HttpClient instance = new HttpClient();
    }

    public static HttpClient getInstance() {
        return InstanceHolder.instance;
    }

   
     /**
      * Runs on a pool thread, so the callback is invoked off the caller's thread.
      */
     private void fetch(String url,int mode,HttpCallback callback) {

         HttpURLConnection connection = null;
         BufferedReader reader = null;
         StringBuilder builder = new StringBuilder();
         InputStream  streamResult = null;
         try {
             // 创建 URL 对象
             URL httpURL = new URL(url);
             connection = (HttpURLConnection) httpURL.openConnection();
             connection.setConnectTimeout(5000);
             connection.setReadTimeout(10000);
             connection.setRequestMethod("GET");
             // 建立实际的连接
             connection.connect();

             // 10 marks HTTP 200 and 20 any other code; onResponse receives both this status and
             // the raw code.
             int status = 10;

             int responseCode = connection.getResponseCode();

             // 服务器响应码
             if (responseCode == HttpURLConnection.HTTP_OK) {
                 status = 10;
                 if (mode == 200) {
                     // The stream is only usable inside onResponse, because the finally block
                     // disconnects the connection once the callback returns.
                     streamResult = connection.getInputStream();
                     callback.onResponse(status, responseCode, null, streamResult);
                     return;
                 } else {
                     // 读取 Response 数据
                     reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                     int c = 0;
                     // Reads one char at a time until -1, so the whole body is buffered in memory
                     // before the callback.
                     while (true) {
                         c = reader.read();
                         if (c == -1) {
                             break;
                         } else {
                             builder.append((char) c);
                         }
                     }
                     callback.onResponse(status, responseCode, builder.toString(),null);
                     return;
                 }    
            
            } else {
                // Non-200 responses carry neither a message nor a stream.
                status = 20;
                callback.onResponse(status, responseCode, null,null);
                return;
            }

        } catch (Exception e) {
            // Connection, timeout or URL errors are only printed, and the callback is not invoked
            // for them.
            e.printStackTrace();

         } finally {
             // 关闭 HttpURLConnection 对象
             try {
                if (reader != null) {
                    reader.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
          

         }
     }

    /**
     * 异步发送get请求
     */
    public void requestAsync(final String url, final int mode,final HttpCallback callback) {
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                fetch(url,mode, callback);
            }
        });
    }



}
