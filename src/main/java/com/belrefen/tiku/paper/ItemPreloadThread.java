/*
 * Downloads and caches the title HTML, analysis HTML and info of each question in a list on a
 * background thread, including the sub-questions of composite questions. run calls downloadItem
 * for each entry. After each top-level question it updates processed and posts message 1 to a
 * handler on the main looper, which forwards progress to the listener. Message 2, posted at the
 * end, clears the context and list references. cancel stops the loop before the next question and
 * drops the listener.
 */
package com.belrefen.tiku.paper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.stat.Logger;
import com.belrefen.tiku.cache.QuestionCache;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.net.HttpClient;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemPreloadThread extends Thread {

    private Context context;
    private ProgressListener listener;
    private Handler handler;
    private int total;
    private int processed;
    /**
     * Ensures the listener is called at most once per thread.
     */
    private boolean callbackSent;
    private String apiUrl;
    private boolean finished;
    private List<Question> items;

    public ItemPreloadThread(Context context, List<Question> items, ProgressListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        apiUrl = ApiModules.TIKU_MODULE;
        finished = false;

        handler = new PreloadHandler();
    }

    @SuppressLint("HandlerLeak")
    private class PreloadHandler extends Handler {

        public PreloadHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * Calls the listener once, as soon as at least five questions are done or all of them are.
         * With 12 questions it fires when processed reaches 5; with 3 it fires only when processed
         * reaches 3.
         */
        private void notifyProgress() {
            if (null != listener && !callbackSent
                    && (processed >= 5 || processed == total)) {
                callbackSent = true;
                listener.onProgress(processed, total);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    notifyProgress();
                    break;
                case 2:
                    // Releases the context and question list once the run is over; any cache save
                    // after this is skipped because context is null.
                    context = null;
                    items = null;
                    notifyProgress();
                    break;
                default:
                    break;
            }
        }
    }

    public interface ProgressListener {

        /**
         * 回调
         *
         * @param processed 已处理
         * @param total     总共
         */
        void onProgress(int processed, int total);
    }

    /**
     * Each of the three parts is fetched only when the cache reports it is not fresh for this
     * question id. Any exception is caught here, so one failing question does not stop the loop in
     * run, and parts saved before the failure stay saved.
     */
    private void downloadItem(Question item) {
        try {
            if (!QuestionCache.isExamHtmlFresh(context, item.getId())) {
                String result = new HttpClient()
                        .setParams(buildItemParams(item, "title"))
                        .postString(apiUrl);
                saveItemText(item, result, "title");
                Logger.log("title \n" + result);
            }

            if (!QuestionCache.isAnalysisHtmlFresh(context, item.getId())) {
                String result = new HttpClient()
                        .setParams(buildItemParams(item, "analysis"))
                        .postString(apiUrl);
                saveItemText(item, result, "analysis");
                Logger.log("analysis \n" + result);
            }

            // Info is fetched with getText and its own connect and read timeouts, while the two
            // HTML parts are posted.
            if (!QuestionCache.isInfoFresh(context, item.getId())) {
                String result = new HttpClient()
                        .setParams(buildInfoParams(item))
                        .setConnectTimeout(30)
                        .setReadTimeout(30)
                        .getText(apiUrl);
                saveQuestionInfo(item, result);
                Logger.log("isQuestionInfoDownloaded \n" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveItemText(Question item, String html, String type) {
        if (context != null) {
            if ("title".equals(type)) {
                QuestionCache.saveExamHtml(context, html, item.getId());
            } else {
                QuestionCache.saveAnalysisHtml(context, html, item.getId());
            }
        }
    }

    private Map<String, String> buildItemParams(Question item, String type) {
        Map<String, String> params = new ArrayMap<>();
        params.put("item_id", "" + item.getId());
        params.put("type", type);
        ApiModules.putSignedParams(params, "getItemInfoByUrl");
        return params;
    }

    private Map<String, String> buildInfoParams(Question item) {
        Map<String, String> params = new ArrayMap<>();
        params.put("item_id", "" + item.getId());
        params.put("type", "iteminfo");
        ApiUrls.putSignedParams(params, "getItemInfo");
        return params;
    }

    /**
     * Only a reply with status 100 is cached, and only its data field; other replies and
     * unparsable text are dropped.
     */
    private void saveQuestionInfo(Question item, String result) {
        if (context != null) {
            try {
                JSONObject json = new JSONObject(result);
                int status = json.optInt("status");
                if (100 == status) {
                    String data = json.optString("data");
                    QuestionCache.saveInfo(context, data, item.getId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Takes effect at the next loop check in run, so the question being downloaded still
     * completes, and message 2 is still posted afterwards.
     */
    public void cancel() {
        listener = null;
        finished = true;
    }

    @Override
    public void run() {
        try {
            // Waits 512 ms before the first download; an interruption only ends the wait early.
            Thread.sleep(512);
        } catch (InterruptedException e) {
        }

        if (items != null && items.size() > 0) {
            total = items.size();
            Question item;
            for (int i = 0; i < total; i++) {
                if (finished) {
                    break;
                }

                item = items.get(i);
                downloadItem(item);

                // 题型 5 含子题
                if (item.getType() == 5) {
                    List<Question> sub = item.getSubQuestions();
                    if (sub != null && sub.size() > 0) {
                        for (Question subItem : sub) {
                            downloadItem(subItem);
                        }
                    }
                }

                // Counts top-level questions only; sub-questions change neither processed nor
                // total.
                processed = (i + 1);
                handler.sendEmptyMessage(1);
            }
        }
        // Posted even when the list is null or empty; processed and total are then both 0, which
        // triggers the single progress callback if a listener is still set.
        handler.sendEmptyMessage(2);
        finished = true;
    }
}
