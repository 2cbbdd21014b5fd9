/*
 * Runs on a worker thread over a fixed set of files and either adds up their sizes or deletes
 * them, depending on the mode given at construction. run() does the work in cleanFiles() and then
 * posts message 1 to a handler bound to the main looper, so the listener's onFinished is called on
 * the UI thread. The volatile cancelled flag is shared by both threads: cleanFiles() stops between
 * entries once it is set, and the handler sets it itself so the listener is told at most once.
 * cleanedSize and succeeded hold the results once that callback has run.
 */
package com.belrefen.setting.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belrefen.common.stat.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 文件夹清缓存任务
 */
public class CacheSizeTask extends Thread {

    private CacheListener listener;
    private Handler handler;
    private File[] files;
    private short type;
    /**
     * Written from the UI thread by cancel() and the handler and read by the worker loop, hence
     * volatile.
     */
    protected volatile boolean cancelled = false;
    /**
     * 统计到的文件总大小
     */
    public long cleanedSize = 0l;
    private int mode;
    /**
     * Starts true and is ANDed with each top-level deletion result, so one failed entry leaves it
     * false for the rest of the run.
     */
    public boolean succeeded= true;

    public CacheSizeTask(File[] files, short type, CacheListener listener) {
        this.listener = listener;
        this.type = type;
        handler = new CallbackHandler(Looper.getMainLooper(), this.listener);
        this.files = files;
        // The short type is widened into mode; cleanFiles() adds up sizes when it equals 4096 and
        // deletes otherwise.
        this.mode = type;
    }

    /**
     * 递归删除目录
     */
    private final boolean deleteRecursively(final File dir) {

        if (dir == null || !dir.exists()) {
            return false;
        }

        if (dir.isFile()) {
            String docNanme=dir.getAbsolutePath();
            // A file whose absolute path contains learnStatistics is kept but still reported as
            // deleted.
            if (docNanme.contains("learnStatistics")){
                return true;
            }
            return dir.delete();
        }

        if (".".equals(dir.getName()) || "..".equals(dir.getName())) {
            return false;
        }

        final File[] files = dir.listFiles();
        // listFiles() returns null when the entry cannot be listed; that case and an empty folder
        // both delete the folder and return true.
        if (files == null || files.length == 0) {
            dir.delete();
            return true;
        }
        String docName=dir.getAbsolutePath();
        if (docName.contains("learnStatistics")){
            return true;
        }

        // Child results are ignored; once a non-empty folder has been walked the method returns
        // true whether or not the deletes worked.
        for (final File file : files) {
            deleteRecursively(file);
        }
        dir.delete();
        return true;
    }

    /**
     * 取消任务并释放监听
     */
    public void cancel() {
        // Setting the flag stops the worker loop between entries and makes a finish message that
        // has not yet been handled do nothing.
        cancelled = true;
        clearListener();
        onCleanFinished();
    }

    public final void clearListener() {
        listener = null;
    }

    public void onCleanFinished() {
    }

    /**
     * Handles messages on the main looper and holds the listener only weakly, so a pending message
     * does not keep the listener alive.
     */
    private class CallbackHandler extends Handler {

        private WeakReference<CacheListener> listenerRef;

        public CallbackHandler(Looper looper, CacheListener listener) {
            super(looper);
            listenerRef = new WeakReference<CacheSizeTask.CacheListener>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            // Setting cancelled here means a second finish message cannot call onFinished again.
            if (msg.what == 1 && !cancelled) {
                cancelled = true;
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onFinished(type);
                    listenerRef.clear();
                    listenerRef = null;
                }
                onCleanFinished();
            }
        }

    };

    /**
     * 统计缓存大小或清除缓存文件
     */
    protected void cleanFiles() {
        // A null or empty array does no work, but run() still posts the finish message.
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (cancelled) {
                    break;
                }
                if (mode == 4096) {
                    // Size mode adds each top-level entry's folder size; two folders of 300 and
                    // 200 bytes give a cleanedSize of 500.
                    cleanedSize += FileUtils.getFolderSize(file);
                } else {
                    succeeded &= deleteRecursively(file);
                }

            }
        }

    }

    @Override
    public final void run() {
        cleanFiles();
        handler.sendEmptyMessage(1);

    }

    /**
     * 清除事件
     */
    public interface CacheListener {
        public void onFinished(short type);
    }

}
