/*
 * Builds a GET URL from a base and encoded parameters, fetches it with fixed timeouts and turns a
 * top-level JSON object into a map of strings. Every failure, whether a non-200 status, an I/O
 * error or text that is not a JSON object, is logged and yields null, and the connection is closed
 * in finally.
 */
package cn.xiaoneng.util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Blocking GET requests of the chat SDK whose answer is a flat JSON object, read into a key/value
 * map (call it off the main thread).
 */
public class HttpUtil {

	/**
	 * @param tag    name of the request, for the log
	 * @param url    full request URL
	 * @param params extra query parameters appended to the URL, or null
	 * @return the answer's keys and values as text, or null when the request fails
	 */
	public static Map<String, String> requestMap(String tag, String url, Map<String, String> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder full = new StringBuilder(url);
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// The first parameter is joined with "?" unless the URL already has one, later
					// ones with "&"; names and values are form-encoded and a null value is sent
					// empty, so {"k": "a b"} appends "?k=a+b".
					full.append(full.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			}
			connection = (HttpURLConnection) new URL(full.toString()).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("GET");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.warn(tag + " http " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			Map<String, String> map = new HashMap<String, String>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString returns each value as text, nested objects and arrays included; the
				// HashMap does not keep the answer's key order.
				map.put(key, json.optString(key));
			}
			Logger.debug(tag, map.toString());
			return map;
		} catch (Exception e) {
			Logger.warn(tag + " " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
