/*
 * Downloads and installs an app update inside a dialog activity opened by show(). The four state
 * constants double as ViewFlipper child indexes, so setting the state also picks the page: prompt,
 * progress, error or install. A dialog button reaches onEvent, which starts a worker thread in the
 * prompt or error state or launches the installer in the install state. The worker runs
 * startDownload, which streams the file from an HttpSource into this DataSink; onData writes bytes
 * and onError -3 ends the transfer. The worker callbacks never touch views; they post codes 11 to
 * 14 to the handler, which switches pages or updates progress.
 */
package com.belrefen.home.drawer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.stat.FileUtils;
import com.belrefen.media.crypto.DataSink;
import com.belrefen.media.crypto.HttpSource;
import com.belrefen.util.AppState;
import com.belrefen.util.ui.listener.CalendarListener;
import com.belrefen.home.view.UpdateVersionView;
import com.ixberix.tiku.yhzp.CustomDialogActivity;
import com.ixberix.tiku.yhzp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UpdateFragment extends BaseFragment implements View.OnClickListener,
        DataSink, CalendarListener, Runnable {

    /**
     * to show the update version dialog
     *
     * @param activity
     */
    public final static void show(Activity activity) {
        if (activity != null) {
            CustomDialogActivity.start(activity, (short) 18);
        }
    }

    // 准备更新
    private static final short PARPARE_UPDATE = 0;
    // 下载过程中
    private static final short DOWNLOADING = 1;
    // 错误
    private static final short ERROR = 2;
    // 安装
    private static final short INSTALL_APK = 3;

    /**
     * Child order in the layout must match the state values 0 to 3, because the state is passed
     * straight to setDisplayedChild.
     */
    private ViewFlipper flipper;
    // 当前的状态
    private int state = PARPARE_UPDATE;
    // 下载过的字节数
    private long downloadedBytes;
    // 安装包总大小
    public long totalSize;

    // 下载指示器
    private ProgressBar progressBar;
    private TextView progressText;

    // handler
    private Handler handler;
    private HttpSource downloader;
    private Thread downloadThread;

    private String apkPath;
    private final String APK_FILE_NAME = "/kuaiJi.apk";
    private FileOutputStream outputStream = null;

    public UpdateFragment() {
        super();
        // A Handler built without arguments runs on the looper of the thread that constructs the
        // fragment, which is where page changes and progress updates happen.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 11:
                        // 失败
                        showError();
                        break;
                    case 12:
                        // 下载中..
                        showDownloading();
                        break;
                    case 13:
                        // 刷新
                        if (totalSize > 0 && progressBar != null) {
                            // The product is computed in long before the int cast, e.g. 2,500,000
                            // of 10,000,000 bytes gives 25 percent; the totalSize check avoids
                            // dividing by zero before the size is known.
                            progressBar.setProgress((int) (downloadedBytes * 100 / totalSize));
                            StringBuffer sb = new StringBuffer();
                            sb.append(FileUtils.formatFileSize(downloadedBytes))
                                    .append("/")
                                    .append(FileUtils.formatFileSize(totalSize));
                            progressText.setText(sb.toString());
                        }
                        break;
                    case 14:
                        // 下载成功
                        showInstallPage();
                        break;
                    default:
                        break;
                }
            }

        };
    }

    /**
     * 开始下载
     */
    private final void startDownload() {

        // Builds the target as the "apk" cache directory plus APK_FILE_NAME, creating the
        // directory first if it is missing.
        File updateDir = FileUtils.getAnyCacheDir(activity, "apk");

        StringBuffer sb = new StringBuffer();
        sb.append(updateDir.getPath());
        File f = new File(sb.toString());
        if (!f.exists()) {
            f.mkdirs();
        }
        sb.append(APK_FILE_NAME);
        apkPath = sb.toString();

        File apkFile = new File(apkPath);
        // A leftover file from an earlier attempt is replaced by an empty one; if the recreate
        // fails the download is abandoned and the error page shown.
        if (apkFile.exists()) {
            apkFile.delete();
            try {
                apkFile.createNewFile();
            } catch (IOException e2) {
                onDownloadFailed();
                return;
            }
        }
        downloader = new HttpSource(AppState.getInstance().extra);
        downloader.open();
        totalSize = downloader.available();
        // A size of 0 is treated as failure, since there is nothing to fetch and progress could
        // not be computed.
        if (totalSize == 0) {
            onDownloadFailed();
            return;
        } else {
            try {
                outputStream = new FileOutputStream(apkFile);
            } catch (FileNotFoundException e) {
                return;
            }
            // Asks for the whole file, from byte 0 to the last index, e.g. 0 to 999 for a
            // 1000-byte package; streamTo then drives onData and onError on this thread.
            downloader.setRange(0, totalSize - 1);
            downloader.streamTo(this);
        }
    }

    private void onDownloadFailed() {
        // Runs on the worker thread, so it only posts code 11 rather than touching views.
        downloader.close();
        handler.sendEmptyMessage(11);
    }

    /**
     * install Apk page
     */
    private void showInstallPage() {
        state = INSTALL_APK;
        flipper.setDisplayedChild(state);
        UpdateVersionView dialog = (UpdateVersionView) flipper.getCurrentView();
        dialog.setContents(getString(R.string.UMUpdateInstallTitle), null, getString(R.string.UMUpdateInstallContent));
        // Type 2 gets a single install button with no cancel choice; every other type gets cancel
        // and install.
        if (AppState.getInstance().type == 2) {
            dialog.setSingleBtn(R.string.UMUpdateInstall);
        } else {
            dialog.showDoubleButtons(R.string.UMInstallCancel, R.string.UMUpdateInstall);
        }
        dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setOnListener(this);
    }

    /**
     * install the apk
     */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Points the viewer at the downloaded file in apkPath with the package archive MIME type.
        intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public void onInit() {
        flipper = (ViewFlipper) contentView
                .findViewById(R.id.viewFlipper_update);
        flipper.setDisplayedChild(PARPARE_UPDATE);
        UpdateVersionView dialog = (UpdateVersionView) flipper.getCurrentView();
        // The prompt page shows AppState's title and content; type 2 again gets a single button
        // and no way to decline.
        dialog.setContents(getString(R.string.UMUpdateTitle), AppState.getInstance().title, AppState.getInstance().content);
        if (AppState.getInstance().type == 2) {
            dialog.setSingleBtn(R.string.UMUpdateNow);
        } else {
            dialog.showDoubleButtons(R.string.UMNotNow, R.string.UMUpdateNow);
        }
        dialog.setOnListener(this);
    }

    @Override
    public void onError(short errorCode) {
        switch (errorCode) {
            case -3: {
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
                // Code -3 marks the end of the stream: only a full, non-empty transfer shows the
                // install page, e.g. 1000 of 1000 bytes posts 14 while 900 of 1000 posts 11.
                if (downloadedBytes != totalSize || totalSize == 0) {
                    handler.sendEmptyMessage(11);
                } else {
                    handler.sendEmptyMessage(14);
                }
                break;
            }
            case -1:
            case -2:
            default: {
                // Codes -1, -2 and any others all show the error page, from which a retry is
                // possible.
                handler.sendEmptyMessage(11);
                break;
            }
        }
    }

    @Override
    public void onEvent(short type, Object... objs) {
        switch (type) {
            // Types -3 and -1 both count as the confirm button; a confirm while DOWNLOADING falls
            // to the default branch and is ignored.
            case -3:
            case -1:// 更新
                switch (state) {
                    case PARPARE_UPDATE:
                    case ERROR:
                        // 开始下载
                        showDownloading();
                        // 开启子线程
                        downloadThread = new Thread(this);
                        // The download runs in run() on this new thread so the network and file
                        // work stay off the handler's thread.
                        downloadThread.start();
                        break;

                    case INSTALL_APK:
                        // start intent
                        installApk();
                        break;
                    default:
                        break;
                }
                break;
            default:// 退出
                // Any other event is a dismiss: during a download it only closes the source and
                // leaves the dialog open, otherwise it closes the activity.
                if (state == DOWNLOADING) { // 下载中的情况下退出要取消下载
                    if (downloader != null) {
                        downloader.close();
                    }
                } else {
                    finishActivity();

                }
                break;
        }

    }

    @Override
    public void onData(byte[] b, int len, long offset) {

        // Progress is posted for every chunk, so the bar can redraw once per chunk.
        handler.sendEmptyMessage(13);

        try {
            if (outputStream == null) {
                handler.sendEmptyMessage(11);// 本地文件异常
                return;
            }
            outputStream.write(b, 0, len);
        } catch (FileNotFoundException e) {
            handler.sendEmptyMessage(11);// 本地文件异常
        } catch (IOException e) {
            handler.sendEmptyMessage(11);// 本地文件异常

        }
        // offset is where this chunk starts, so offset plus len is the total so far, e.g. 4096
        // plus 1024 gives 5120.
        downloadedBytes = offset + len;

    }

    @Override
    public boolean interceptBack() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.update_fm_update_version;
    }

    @Override
    public void onRelease() {
        // downloader is null if no download was ever started.
        if (downloader != null) {
            downloader.close();
        }
    }

    protected void showDownloading() {
        state = DOWNLOADING;
        flipper.setDisplayedChild(state);
        View view = flipper.getCurrentView();

        // Progress views are looked up again on each entry to this page, so the handler writes to
        // the views currently shown.
        progressBar = (ProgressBar) view
                .findViewById(R.id.progressBar_download);// 刷新
        progressText = (TextView) view.findViewById(R.id.tv_progress);
        View btnCancel = view.findViewById(R.id.btn_progress_cancle);
        // Only type 1 shows and wires the cancel button; for other types it keeps its layout
        // visibility.
        if (AppState.getInstance().type == 1) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(this);
        }
    }

    /**
     * 下载失败   重新下载
     */
    protected void showError() {
        // On this page a confirm goes through onEvent with state ERROR, which starts a fresh
        // download.
        state = ERROR;
        flipper.setDisplayedChild(state);
        UpdateVersionView dialog = (UpdateVersionView) flipper.getCurrentView();
        dialog.setContents(getString(R.string.UMUpdateError), null, getString(R.string.UMErrorContent));
        dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
        if (AppState.getInstance().type == 2) {
            dialog.setSingleBtn(R.string.UMUpdateAgain);
        } else {
            dialog.showDoubleButtons(R.string.UMToastCancel, R.string.UMUpdateAgain);
        }
        dialog.setOnListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_progress_cancle:// 取消
                if (downloader != null) {
                    // Unlike a dismiss event during download, this button both stops the transfer
                    // and closes the activity.
                    downloader.close();
                }
                finishActivity();
                break;
        }
    }

    @Override
    public void run() {
        // Entry point of the worker thread started in onEvent.
        startDownload();
    }

}
