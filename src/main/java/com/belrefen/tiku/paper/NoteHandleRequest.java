/*
 * Creates or edits a note on a question through the note module and, on success, keeps a
 * ProgressState describing the note. When no existing note is passed in, type is sent as 0. The
 * reply's note id is then used to build a new ProgressState from the content and the current
 * account; otherwise only the existing note's title is updated.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.UserAccount;
import com.belrefen.tiku.model.ProgressState;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteHandleRequest extends AsyncRequest {
    public int status;
    public String message;

    /**
     * 是否是自己的笔记
     */
    private boolean isSelf;
    private String content;
    private int itemId;

    public ProgressState note;

    private int noteType;

    public NoteHandleRequest(ResultCallback callback, short msgId, boolean isSelf, String content, int itemId, ProgressState note) {
        super(callback, msgId);
        this.isSelf = isSelf;
        this.content = content;
        this.itemId = itemId;
        this.note = note;
        // A null note sends 0; an existing note sends its own id.
        noteType = (note == null ? 0 : note.getId());
        url = ApiModules.NOTE_MODULE;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
        params.put("subject_id", UserAccount.getInstance().getSecondaryCategoryId());
        params.put("item_id", "" + itemId);
        params.put("type", "" + noteType);

        // isself is 0 for the user's own note and 1 otherwise.
        params.put("isself", isSelf ? "0" : "1");
        params.put("content", content);
        ApiModules.putSignedParams(params, "noteHandle");
        return params;
    }

    @Override
    protected void onStringReceived(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        status = json.optInt("status");
        message = json.optString("ret");
        // Only status 100 changes note; on any other status the caller sees just status and
        // message.
        if (status == 100) {
            JSONObject one = json.optJSONObject("data");
            int noteId = one.optInt("note_id");
            if (note == null) {
                note = new ProgressState();
                UserAccount acc = UserAccount.getInstance();
                note.setId(noteId);
                note.setLocked(isSelf);
                note.setCount(itemId);
                note.setEnabled(false);
                note.setTitle(content);
                note.setTotal(0);
                note.setFinished(true);
                note.setNote(acc.getNickname());
                note.setLevel(acc.getStudentId());
                note.setUrl(acc.getAvatarUrl());
                // Stored in seconds, from the device clock at the moment the reply is parsed.
                note.setTimestamp(System.currentTimeMillis() / 1000);
            } else {
                note.setTitle(content);
            }
        }
    }
}
