/*
 * Reports an error in one question: the constructor captures the question id, course id, error
 * type and free-text description, and buildParams sends them, signed with the "correct" action, to
 * the tiku module. onStringReceived only records the server's "ret" text when the call did not
 * succeed.
 */
package com.belrefen.tiku.paper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

public class CorrectErrorRequest extends AsyncRequest {

    private int questionId;//试题id
    private int courseId;//课程id
    private int errorType;//错误类型
    private String errorString;//错误描述

    public String message;

    public CorrectErrorRequest(int questionId, int courseId, int errorType, String errorString, ResultCallback mCallback, short id) {
        super(mCallback, id);
        this.questionId = questionId;
        this.courseId = courseId;
        this.errorType = errorType;
        this.errorString = errorString;
        url = ApiModules.TIKU_MODULE;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("question_id", questionId + "");
        // A zero courseId falls back to the question id, so questionId 42 with courseId 0 sends
        // course_id "42".
        args.put("course_id", ((courseId != 0) ? courseId : questionId) + "");
        args.put("error_type", errorType + "");
        args.put("error_string", errorString);
        ApiModules.putSignedParams(args, "correct");
        return args;
    }

    @Override
    protected void onStringReceived(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // On status 100 message is left untouched, so it stays null after a successful first call
        // and callers can test it for null.
        if (100 != root.optInt("status")) {
            message = root.optString("ret");
        }
    }

}
