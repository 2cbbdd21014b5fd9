package com.belrefen.util.net;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * <li>it can only used to http protocol client
 * 
 */
public class HttpClient {

	/**
	 * Client that holds one connection at a time; cancel and closeAsync act on whichever
	 * connection is current.
	 */
	private String charset = "UTF-8";
	private HttpURLConnection connection;
	private int responseCode;
	private boolean cancelled = false;
	private OutputStream outputStream;
	private int connectTimeout = 10000, readTimeout = 10000;
	private String boundary, userAgent;
	private FormCallback formCallback;
	private Map<String, String> params;

	public HttpClient() {
		super();
		userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.80 Safari/537.36";
	}

	/**
	 * Params are always appended; with an empty url no separator is added.
	 */
	private String appendQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer(url);
		if (!TextUtils.isEmpty(url)) {
			if (url.contains("?")) {
				sb.append("&");
			} else {
				sb.append("?");
			}
		}
		sb.append(buildQueryString(params));
		return sb.toString();
	}

	/**
	 * read the bytes from the stream
	 * 
	 * @param input
	 * @return null if the stream is null
	 * @throws java.io.IOException
	 */
	private byte[] readStream(InputStream input) throws IOException {
		if (input == null) {
			return null;
		}

		byte[] b;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		int bufferSize = 8192;
		b = new byte[bufferSize];

		int len;
		// A cancel stops reading and returns the bytes read so far as if complete.
		while (!cancelled) {
			len = input.read(b, 0, bufferSize);
			if (len > 0) {
				bout.write(b, 0, len);
			} else {
				break;
			}
		}
		b = bout.toByteArray();

		bout.close();
		return b;
	}

	/**
	 * Keys that are empty are skipped; null values are sent as empty, others are trimmed and
	 * URL-encoded, e.g. {a:" x y "} gives "a=x+y".
	 */
	private String buildQueryString(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		if (params == null) {
			return "";
		}

		String value, t;
		for (String key : params.keySet()) {
			if (TextUtils.isEmpty(key)) {
				continue;
			}

			value = params.get(key);
			if (value == null) {
				t = "";
			} else {
				t = URLEncoder.encode(value.trim(), charset);
			}
			sb.append(key).append("=").append(t).append("&");
		}

		value = sb.toString();
		if (value.endsWith("&")) {
			value = value.substring(0, value.length() - 1);
		}

		return value;
	}

	/**
	 * Closes on a separate thread so cancel can be called from the main thread without blocking on
	 * network close; it takes the fields at call time, so it only closes the connection current then.
	 */
	private void closeAsync() {
		final OutputStream os = outputStream;
		final HttpURLConnection conn = connection;
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (os != null) {
					try {
						os.flush();
						os.close();
					} catch (IOException e) {
					}
				}

				if (conn != null) {
					conn.disconnect();
				}
			}
		}).start();
	}

	public final HttpClient setConnectTimeout(int connectTimeout) {
		// Values under 3000 ms are raised to 3000.
		this.connectTimeout = connectTimeout < 3000 ? 3000 : connectTimeout;
		return this;
	}

	public final HttpClient setFormCallback(FormCallback formCallback) {
		this.formCallback = formCallback;
		return this;
	}

	public final HttpClient setParams(Map<String, String> params) {
		this.params = params;
		return this;
	}

	/**
	 * get the page use {@linkplain java.net.HttpURLConnection}
	 * 
	 * @param url
	 * @return empty string if nothing was read
	 * @throws java.io.IOException
	 */
	public final String getText(String url) throws IOException {
		byte[] bytes = getBytes2(url);
		return bytes == null ? "" : new String(bytes, charset);
	}

	public final void cancel() {
		cancelled = true;
		closeAsync();
	}

	/**
	 * Only valid while postBytes is writing a multipart body, since boundary and outputStream are
	 * set there.
	 */
	public final void writeFormField(String key, String value) throws IOException {
		value = TextUtils.isEmpty(value) ? "" : value;
		StringBuilder sb = new StringBuilder();
		sb.append("\r\n").append("--").append(boundary).append("\r\n");
		sb.append("Content-Disposition: form-data;name=\"").append(key).append("\"").append("\r\n").append("\r\n").append(value);
		outputStream.write(sb.toString().getBytes());
	}

	public final void writeFormFile(String name, final byte[] bytes) throws IOException {
		if (bytes == null) {
			throw new IllegalArgumentException("byte can not be null");
		}
		StringBuilder sb = new StringBuilder();
		sb.append("\r\n").append("--").append(boundary).append("\r\n");
		sb.append("Content-Disposition: form-data;name=\"").append(name).append("\";filename=\"").append(name).append("\"").append("\r\n");
		sb.append("Content-Type: application/octet-stream").append("\r\n").append("\r\n");
		outputStream.write(sb.toString().getBytes());
		outputStream.write(bytes);
	}

	/**
	 * download file to local
	 * 
	 * @param downloadURL
	 * @param targetFile
	 * @param l
	 *            listener
	 * @return true unless cancelled or an exception was thrown
	 */
	public boolean download(String downloadURL, File targetFile, DownloadListener l) {
		// Resets any earlier cancel, so a cancel before this call has no effect.
		cancelled = false;
		boolean b;
		if (null != l) {
			l.onStart();
		}

		try {
			URL url = new URL(downloadURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept-Encoding", "identity");

			connection.setDefaultUseCaches(true);

			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.connect();

			responseCode = connection.getResponseCode();

			// -1 when the length is unknown
			long total = connection.getContentLength();
			if (responseCode == 200) {
				if (targetFile.exists()) {
					targetFile.delete();
				}

				// read bytes from net
				byte[] buf = new byte[8192];
				FileOutputStream fos = new FileOutputStream(targetFile);
				InputStream is = connection.getInputStream();
				long currentBytes = 0;

				int len;
				while (!cancelled) {
					len = is.read(buf, 0, 8192);
					// A read of zero or end of stream ends the loop.
					if (len <= 0) {
						break;
					}
					fos.write(buf, 0, len);
					currentBytes += len;
					if (null != l) {
						l.onProgress(currentBytes, total);
					}
				}

				fos.flush();
				fos.close();
				is.close();
			} else {
				if (null != l) {
					l.onError(new Exception("Network response code error" + " and response code is " + responseCode));
				}
			}

			// Every finished attempt reports onCancelled or onFinished, including after a non-200
			// error and after a full download.
			if (cancelled) {
				if (null != l) {
					l.onCancelled();
				}
			} else {
				if (null != l) {
					l.onFinished();
				}
			}

			// Returns true also for a non-200 response that was not cancelled.
			b = !cancelled;
		} catch (Exception e) {
			if (null != l) {
				l.onError(e);
			}
			b = false;
		}

		return b;
	}

	public final HttpClient setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout < 3000 ? 3000 : readTimeout;
		return this;
	}

	/**
	 * reading the bytes from url
	 */
	public final byte[] getBytes2(String url) throws IOException {
		// Resets cancelled, so a cancel made before the call does not abort it.
		cancelled = false;

		// Params from setParams go into the query string for GET.
		url = appendQuery(url, params);

		URL getUrl = new URL(url);

		connection = (HttpURLConnection) getUrl.openConnection();
		connection.setRequestMethod("GET");
		connection.setDefaultUseCaches(true);
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);

		connection.setRequestProperty("Content-type", "text/html");
		connection.setRequestProperty("Accept-Charset", charset);
		connection.setRequestProperty("Charset", charset);
		connection.setRequestProperty("User-Agent", userAgent);
		connection.connect();

		responseCode = connection.getResponseCode();

		byte[] b = null;
		// Non-200 responses return null without throwing; getText turns that into an empty string.
		if (responseCode == 200) {
			InputStream is = connection.getInputStream();
			b = readStream(is);
			is.close();
		}

		closeAsync();

		return b;
	}

	/**
	 * post the url and get text form it
	 * 
	 * @return empty string if nothing was read
	 * @throws java.io.IOException
	 */
	public final String postString(String url) throws IOException {
		byte[] bytes = postBytes(url);
		return bytes == null ? "" : new String(bytes, charset);
	}

	public final byte[] postBytes(String url) throws IOException {
		cancelled = false;

		// A fresh boundary per POST; writeFormField and writeFormFile read it, so they must be
		// called inside writeFormParts.
		boundary = UUID.randomUUID().toString();

		URL postUrl = new URL(url);

		connection = (HttpURLConnection) postUrl.openConnection();
		connection.setRequestMethod("POST");
		connection.setDefaultUseCaches(false);
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		connection.setDoOutput(true);

		// write the post header
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Accept-Charset", charset);
		connection.setRequestProperty("Charset", charset);
		connection.setRequestProperty("User-Agent", userAgent);

		if (null == formCallback) {
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			outputStream = connection.getOutputStream();

			String post = buildQueryString(params);
			if (!TextUtils.isEmpty(post)) {
				outputStream.write(post.getBytes());
			}
		} else {
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			outputStream = connection.getOutputStream();
			if (null != params) {

				for (String key : params.keySet()) {
					// Stops writing fields once cancelled, but the closing boundary is still
					// written.
					if (cancelled) {
						break;
					}
					if (TextUtils.isEmpty(key)) {
						continue;
					}
					writeFormField(key, params.get(key));
				}

			}

			if (!cancelled) {
				formCallback.writeFormParts();
			}

			// close all stream normally
			outputStream.write(("\r\n--" + boundary + "--" + "\r\n").getBytes());
			outputStream.flush();
			outputStream.close();
		}

		// read the response data from net
		responseCode = connection.getResponseCode();

		byte[] b = null;
		if (responseCode == 200) {
			InputStream is = connection.getInputStream();
			b = readStream(is);
			is.close();
		}

		closeAsync();

		return b;
	}

	/**
	 * Supplies extra multipart parts after the form fields from buildParams.
	 */
	public static interface FormCallback {

		/**
		 * <li>writes the extra multipart parts after the form fields built from
		 * the params of {@linkplain AsyncRequest#buildParams()}
		 * 
		 * @throws IOException
		 * @see HttpClient#writeFormField(String, String)
		 * @see HttpClient#writeFormFile(String, byte[])
		 */
		public void writeFormParts() throws IOException;
	}

	/**
	 * Events of HttpClient.download, called on the downloading thread.
	 */
	public static interface DownloadListener {

		/**
		 * being called after each block written to the file
		 * @param cur   current size had been downloaded
		 * @param total total size, -1 if unknown
		 */
		public void onProgress(long cur, long total);

		/**
		 * the server response is an error or the client threw an exception
		 * @param e the error
		 */
		public void onError(Exception e);

		/**
		 * <li>the download ended without being cancelled
		 */
		public void onFinished();

		/**
		 * the download was cancelled
		 */
		public void onCancelled();

		/**
		 * at the moment to start downloading
		 */
		public void onStart();
	}
}
