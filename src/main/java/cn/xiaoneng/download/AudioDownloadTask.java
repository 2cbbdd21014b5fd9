/*
 * Runs on a background thread. It fetches params[0] over HTTP and writes the body to params[1]
 * inside the configured audio folder. On the main thread it then calls the callback, whether or
 * not the download worked.
 */
package cn.xiaoneng.download;

import android.os.AsyncTask;

import cn.xiaoneng.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a voice message ({url, file name}) into the SDK's audio folder, then calls back.
 */
public class AudioDownloadTask extends AsyncTask<String, Void, Boolean> {

	public interface DownloadCallback {
		void onFinished();
	}

	private DownloadCallback callback;

	public AudioDownloadTask(DownloadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		HttpURLConnection connection = null;
		try {
			// The folder comes from the xn_audio_dir setting that AppConfig.init stores, and it is
			// created if missing.
			File dir = new File(AppConfig.getConfigMap().get("xn_audio_dir"));
			dir.mkdirs();
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			// Allows 5 s to connect and 30 s for each read before an exception ends the task with
			// false.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(30000);
			// Any status other than 200 returns false before a file is created.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(new File(dir, params[1]));
			byte[] buf = new byte[4096];
			// Copies 4096 bytes at a time until read returns -1 at end of stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, from a bad URL to a write error, becomes false after the stack trace
			// is printed.
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		// The result is not passed on; the callback only learns that the task ended.
		if (callback != null) {
			callback.onFinished();
		}
	}
}
