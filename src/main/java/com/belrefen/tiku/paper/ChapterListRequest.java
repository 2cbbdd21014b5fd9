/*
 * Fetches the chapter list for the current account's primary and secondary category. The
 * constructor fills the parameter map once, including the session parameters. buildParams points
 * the request at the chapter URL and returns that same map. The base request then passes the reply
 * text to parseData, which turns the chapter_list array into Chapter2 objects that callers read
 * through getChapters.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.tiku.model.Chapter2;
import com.belrefen.util.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterListRequest extends JsonApiRequest {
    /**
     * Holds the category ids read at construction time, so an account change after the request is
     * built does not reach it.
     */
    private Map<String, String> params14 = new ArrayMap<>();
    private List<Chapter2> chapters;

    public ChapterListRequest(ResultCallback callback, short msgId) {
        super(callback, msgId);
        params14.put("project_id", "" + UserAccount.getInstance().getPrimaryCategoryId());
        params14.put("subject_id", "" + UserAccount.getInstance().getSecondaryCategoryId());

        ApiUrls.putSessionParams(params14, "getAllChapterAndStudentInfo");
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.chapterPointUrl;
        return params14;
    }

    @Override
    protected void parseData(String data) throws JSONException {
        // When data is empty, or chapter_list is missing or empty, chapters stays null instead of
        // becoming an empty list, so callers must check for null.
        if (!CommonUtils.isNullOrEmpty(data)) {
            JSONObject json = new JSONObject(data);
            JSONArray array = json.optJSONArray("chapter_list");
            if (array != null && array.length() > 0) {
                chapters = new ArrayList<>();
                JSONObject one;
                for (int i = 0; i < array.length(); i++) {
                    one = array.getJSONObject(i);
                    if (one != null) {
                        Chapter2 c2 = new Chapter2(one);
                        chapters.add(c2);
                    }
                }
            }
        }
    }

    public List<Chapter2> getChapters() {
        return chapters;
    }
}
