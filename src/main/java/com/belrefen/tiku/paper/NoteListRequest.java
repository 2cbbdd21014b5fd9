/*
 * Loads a page of notes for one item and turns each JSON note into a ProgressState for display.
 * The constructor only accepts type 0 or 1; buildParams signs a "noteList" call with the item,
 * page, category ids and a style flag, and onStringReceived fills status, message and, when status
 * is 100, the notes list. Notes written by the current user take their avatar and nickname from
 * the local UserAccount, while other users' notes take them from the reply.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.account.model.UserAccount;
import com.belrefen.tiku.model.ProgressState;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

public class NoteListRequest extends AsyncRequest {

    private int type;
    private int itemId;
    private boolean style;
    private int pageNum;

    public int status;
    public String message;
    public List<ProgressState> notes;

    /**
     * Any type other than 0 or 1 throws IllegalArgumentException before any field or url is set.
     */
    public NoteListRequest(ResultCallback callback, short id, int type, int itemId, boolean style, int pageNum) {
        super(callback, id);
        if (type == 0 || type == 1) {
            this.type = type;
            this.itemId = itemId;
            this.style = style;
            this.pageNum = pageNum;
            url = ApiModules.NOTE_MODULE;
        } else {
            throw new IllegalArgumentException("type is wrong");
        }
    }

    /**
     * Maps one JSON note onto ProgressState setters; opt getters make missing numeric keys 0 and
     * missing strings empty.
     */
    private ProgressState parseNote(JSONObject jsonNote) {
        ProgressState note = new ProgressState();
        note.setCount(jsonNote.optInt("item_id"));
        note.setId(jsonNote.optInt("note_id"));
        note.setTotal(jsonNote.optInt("num"));
        note.setTitle(jsonNote.optString("content"));
        note.setLevel(jsonNote.optInt("student_id"));
        // A note "type" of 0 marks it as the user's own, and that flag is stored through
        // setFinished.
        boolean selfNote = (jsonNote.optInt("type") == 0);
        note.setFinished(selfNote);
        if (selfNote) {
            UserAccount user = UserAccount.getInstance();
            note.setUrl(user.getAvatarUrlWithTimestamp());
            note.setNote(user.getNickname());
            // For the user's own notes, "isself" of 0 marks the note as public.
            note.setLocked(jsonNote.optInt("isself") == 0);
        } else {
            // Notes by others always get setLocked(true), whatever the reply says about
            // visibility.
            note.setUrl(jsonNote.optString("img"));
            note.setNote(jsonNote.optString("nickname"));
            note.setLocked(true);
        }
        // The flag is set only when "cai" is exactly 1; any other value, including a missing key,
        // clears it.
        note.setEnabled(jsonNote.optInt("cai") == 1);
        note.setTimestamp(jsonNote.optLong("regdate"));
        return note;
    }

    @Override
    protected Map<String, String> buildParams() {
        ArrayMap<String, String> args = new ArrayMap<String, String>();
        args.put("type", "" + type);
        // The boolean is inverted on the wire: style true is sent as "0" and false as "1".
        args.put("style", style ? "0" : "1");
        args.put("item_id", "" + itemId);
        args.put("subject_id", UserAccount.getInstance().getSecondaryCategoryId());
        args.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
        args.put("page_num", "" + pageNum);
        ApiModules.putSignedParams(args, "noteList");
        return args;
    }

    @Override
    protected void onStringReceived(String response) throws JSONException {
        JSONObject root = new JSONObject(response);
        status = root.optInt("status");
        message = root.optString("ret");
        // For any other status, notes keeps its earlier value (null on the first reply) and only
        // status and message change.
        if (status == 100) {
            notes = new ArrayList<>();
            // getJSONArray and getJSONObject throw if "data" or one of its entries is missing or
            // of the wrong kind.
            JSONArray datas = root.getJSONArray("data");
            int len = datas.length();
            JSONObject item;
            for (int i = 0; i < len; i++) {
                item = datas.getJSONObject(i);
                notes.add(parseNote(item));
            }
        }
    }
}
