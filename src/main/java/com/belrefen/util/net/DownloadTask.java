/*
 * Downloads a url to a file on its own thread and relays each download event to a listener on the
 * main thread. run passes this task to HttpClient.download as its listener, and each callback
 * becomes a message code that DownloadHandler turns back into a call on the user listener. The
 * cancelled flag, set by cancel or by the first terminal event, stops all further delivery.
 */
package com.belrefen.util.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belrefen.util.net.HttpClient.DownloadListener;

import java.io.File;

public class DownloadTask extends Thread implements DownloadListener {

	private HttpClient client;
	private Handler handler;
	private String url;
	private File targetFile;
	private boolean cancelled;
	private int lastProgress = 0;
	private DownloadListener listener;

	public DownloadTask(String url, File targetFile) {
		super();
		this.url = url;
		this.targetFile = targetFile;
		client = new HttpClient();
		// Both timeouts are 7,200,000 ms, which is two hours.
		client.setConnectTimeout(7200000).setReadTimeout(7200000);
		handler = new DownloadHandler();
		cancelled = false;
	}

	/**
	 * Because the handler drops everything once cancelled is set, the listener never receives
	 * onCancelled for a download stopped this way.
	 */
	public void cancel() {
		cancelled = true;
		listener = null;
		client.cancel();
	}

	@Override
	public void onProgress(long written, long total) {
		Message msg = handler.obtainMessage();
		// Progress is a whole percent sent only when it rises, e.g. 5000 of 20000 bytes gives 25.
		// With an unknown total of -1 the value is negative, so no progress is sent.
		int p = (int) (written * 100 / total);
		if (p > lastProgress) {
			lastProgress = p;
			msg.arg1 = p; // download percent
			msg.what = 2;
			msg.sendToTarget();
		}
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onError(Exception e) {
		Message msg = handler.obtainMessage();
		msg.obj = e;
		msg.what = 16;
		msg.sendToTarget();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void onFinished() {
		handler.sendEmptyMessage(4);
	}

	@Override
	public void onCancelled() {
		if (targetFile != null && targetFile.exists()) {
			// Runs on the download thread and removes the partial file before the event is posted.
			targetFile.delete();
		}
		handler.sendEmptyMessage(8);
	}

	@Override
	public void onStart() {
		handler.sendEmptyMessage(1);
	}

	@Override
	public void run() {
		client.download(url, targetFile, this);
	}

	/**
	 * forwards the download events to the listener on the main thread
	 */
	@SuppressLint("HandlerLeak")
	class DownloadHandler extends Handler {

		public DownloadHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// After cancel, error, finished or cancelled the listener gets nothing more, so only
			// the first terminal event is delivered.
			if (listener == null || cancelled) {
				return;
			}

			switch (msg.what) {
			case 2: {
				// The listener gets a percent out of 100, not byte counts.
				listener.onProgress(msg.arg1, 100);
			}
				break;
			case 16: {
				cancelled = true;
				Exception e = (Exception) msg.obj;
				listener.onError(e);
			}
				break;
			case 4: {
				cancelled = true;
				listener.onFinished();
			}
				break;
			case 8:
				cancelled = true;
				listener.onCancelled();
				break;
			case 1:
				listener.onStart();
				break;
			default:
				break;
			}
		}
	}
}
