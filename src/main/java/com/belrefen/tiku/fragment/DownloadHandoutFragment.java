/*
 * Downloads the file of the handout stored in ExamState.chapter into the app's handout/pdf folder
 * and shows its name, size and a progress bar. When the download finishes, it opens the file in
 * PDFReaderActivity and closes itself. The back and stop buttons both just finish the activity.
 * onRelease then cancels a download that is not yet cancelled and deletes the local file.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.stat.FileUtils;
import com.belrefen.media.pdf.PDFReaderActivity;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.util.net.DownloadTask;
import com.belrefen.util.net.HttpClient;
import com.belrefen.util.ui.view.RoundRectButton;

import java.io.File;

public class DownloadHandoutFragment extends BaseFragment implements
		View.OnClickListener {

	private TextView titleText;
	private TextView downloadTitleText;
	private TextView downloadSizeText;

	private ProgressBar progressBar;
	private RoundRectButton stopButton;

	private CatalogNode handout;
	private CatalogNode.VideoResource handoutFile;

	private DownloadTask downloader;
	private File localFile; // 讲义文件在本地路径

	/**
	 * Progress is scaled against the maximum of 100 set in onInit. onFinished also opens the reader
	 * on the local file.
	 */
	class DownloadListener implements HttpClient.DownloadListener {

		/**
		 * The start, error and cancel callbacks do nothing; only progress and finish touch the UI.
		 */
		@Override
		public void onStart() {

		}

		@Override
		public void onProgress(long cur, long total) {
			progressBar.setProgress((int) cur);
		}

		@Override
		public void onError(Exception e) {

		}

		@Override
		public void onFinished() {
			// With no attached activity, the reader is not opened and the fragment is not
			// finished.
			if (null != activity) {
				PDFReaderActivity.open(activity, localFile.getAbsolutePath(),
						handoutFile.getTitle());
				finishActivity();
			}
		}

		@Override
		public void onCancelled() {
		}
	}

	@Override
	public void onInit() {

		contentView.findViewById(R.id.ll_chapter_doc_download_title_bg).setPadding(0, getStatusBarHeight(), 0, 0);
		handout = ExamState.getInstance().chapter;
		// A missing chapter or file resource closes the screen before any view or download is set
		// up.
		if (null == handout || null == handout.getVideo()) {
			finishActivity();
			return;
		}
		handoutFile = handout.getVideo();

		titleText = (TextView) contentView.findViewById(R.id.title_text);
		downloadTitleText = (TextView) contentView
				.findViewById(R.id.tk_download_title_text);
		downloadSizeText = (TextView) contentView
				.findViewById(R.id.tk_download_size_text);

		progressBar = (ProgressBar) contentView
				.findViewById(R.id.tk_download_progress);
		progressBar.setMax(100);
		stopButton = (RoundRectButton) contentView
				.findViewById(R.id.tk_download_stop_btn);
		stopButton.setColors(0xffffb457, 0xfffcaf50, 0xffffb457);
		stopButton.setOnClickListener(this);
		contentView.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);

		titleText.setText(handout.getName());

		downloadTitleText.setText(handout.getName());
		downloadSizeText
				.setText(FileUtils.formatFileSize(handoutFile.getFileSize()));

		// The local file name comes from handout.getId(), so the same handout always maps to the
		// same file.
		localFile = new File(FileUtils.getAnyFilesDir(activity, "handout/pdf"), handout.getId() + ".pdf");

		// The download starts as soon as onInit runs, with no user action needed.
		downloader = new DownloadTask(handoutFile.getUrl(), localFile);
		downloader.setListener(new DownloadListener());
		downloader.start();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_chapter_doc_download;
	}

	@Override
	public void onRelease() {
		if (null != downloader && !downloader.isCancelled()) {
			downloader.cancel();
			if (null != localFile && localFile.exists()) {
				// 下载未完成，删除已下载部分
				localFile.delete();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			finishActivity();
		} else if (id == R.id.tk_download_stop_btn) {
			// Stopping relies on finishing: the download is cancelled in onRelease, not here.
			finishActivity();
		}
	}
}
