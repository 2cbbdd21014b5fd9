/*
 * Sends a collect or un-collect action for one item to the note module and keeps the server's
 * status code and message for the caller. buildParams assembles the parameters fresh on every
 * call, so the category ids are read from UserAccount when the request is sent, not when it is
 * built.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.UserAccount;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前是对收藏内容做操作
 */
public class CollectRequest extends AsyncRequest {
    private int itemId;

    /**
     * 用户ID
     */
    private int friendId;

    private int noteId;

    /**
     * true: 收藏，false: 取消收藏
     */
    private boolean isCollect;

    /**
     * Filled by onStringReceived. optInt yields 0 when the status key is absent, and optString
     * yields an empty string when ret is absent.
     */
    public int status;
    public String message;

    public CollectRequest(ResultCallback callback, short msgId, int itemId, int friendId, int noteId, boolean isCollect) {
        super(callback, msgId);
        this.itemId = itemId;
        this.friendId = friendId;
        this.noteId = noteId;
        this.isCollect = isCollect;
        url = ApiModules.NOTE_MODULE;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id",
                UserAccount.getInstance().getPrimaryCategoryId());
        params.put("subject_id",
                UserAccount.getInstance().getSecondaryCategoryId());

        params.put("item_id", "" + itemId);
        params.put("friend_id", "" + friendId);
        params.put("note_id", "" + noteId);

        //0收藏  1取消
        params.put("status", isCollect ? "0" : "1");

        ApiModules.putSignedParams(params, "collect");
        return params;
    }

    @Override
    protected void onStringReceived(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        status = json.optInt("status");
        message = json.optString("ret");
    }
}
