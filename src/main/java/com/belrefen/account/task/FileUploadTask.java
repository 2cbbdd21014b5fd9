/*
 * Collects the .json files from the given directories and uploads each one as a multipart part,
 * with the putSignedParams set for "uploadStudyTime". On status 100 it deletes them and calls the
 * listener with the request id. It passes no ResultCallback to the base class, so the listener is
 * its only success signal; studentId is captured from UserAccount when the task is constructed.
 */
package com.belrefen.account.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.stat.FileUtils;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.HttpClient.FormCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传学习记录文件（学习记录目录下的*.json，multipart）；上传成功后删除已上传的文件并通知listener
 */
public class FileUploadTask extends AsyncRequest {

    /**
     * 上传成功的回调
     */
    public interface UploadListener {
        /**
         * Called from onFinished with callbackId, and only after a status of 100.
         */
        void handleAsyncStart(short key);
    }

    public Context context;
    public UploadListener listener;
    /** 上传的是该学员的记录 */
    public int studentId;
    private File[] dirs;
    private List<File> files = new ArrayList<>();
    private int status;

    public FileUploadTask(File[] dirs, short id, UploadListener listener) {
        super(null, id);
        this.dirs = dirs;
        this.listener = listener;
        studentId = UserAccount.getInstance().getStudentId();
        enableSimpleRequest();
    }

    @Override
    protected Map<String, String> buildParams() {
        for (File dir : dirs) {
            // A null entry, or a directory that cannot be listed, is skipped; the ".json" match is
            // case-sensitive and covers only the top level of each directory.
            File[] list = dir == null ? null : dir.listFiles();
            if (list == null) {
                continue;
            }
            for (File f : list) {
                if (f.getName().endsWith(".json")) {
                    files.add(f);
                }
            }
        }
        // Nothing to upload: without a url no request is sent.
        if (!files.isEmpty()) {
            url = ApiUrls.doTimeUrl;
        }
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.putSignedParams(params, "uploadStudyTime");
        return params;
    }

    @Override
    public FormCallback createFormCallback() {
        return new FormCallback() {
            @Override
            public void writeFormParts() throws IOException {
                for (File f : files) {
                    // Each part is named after its file and holds the file's text, encoded again
                    // as UTF-8.
                    client.writeFormFile(f.getName(), FileUtils.readFile(f).getBytes("UTF-8"));
                }
            }
        };
    }

    @Override
    protected void onStringReceived(String result) throws JSONException {
        status = new JSONObject(result).optInt("status");
        if (status == 100) {
            // Files are deleted only on status 100, before onFinished runs; any other status
            // leaves them in place.
            for (File f : files) {
                f.delete();
            }
        }
    }

    @Override
    protected void onFinished() {
        if (status == 100 && listener != null) {
            listener.handleAsyncStart(callbackId);
        }
    }
}
