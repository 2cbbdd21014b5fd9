/*
 * Uploads a JPEG as a multipart form part named "avatar", with the putSignedParams set for
 * "uploadAvatar", then reads the reply's status, ret and data.img. The byte array is held by
 * reference until the form callback writes it.
 */
package com.belrefen.account.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.HttpClient.FormCallback;
import com.belrefen.util.net.ResultCallback;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传头像（JPEG，multipart）；avatarUrl为新头像地址
 */
public class AvatarUploadTask extends AsyncRequest {

    private byte[] jpeg;
    private int code;
    private String message;
    public String avatarUrl;

    public AvatarUploadTask(ResultCallback callback, short id, byte[] jpeg) {
        super(callback, id);
        this.jpeg = jpeg;
        // Called in the constructor, as FileUploadTask also does for its multipart upload.
        enableSimpleRequest();
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.putSignedParams(params, "uploadAvatar");
        return params;
    }

    @Override
    public FormCallback createFormCallback() {
        return new FormCallback() {
            @Override
            public void writeFormParts() throws IOException {
                // The whole array is written as a single part.
                client.writeFormFile("avatar", jpeg);
            }
        };
    }

    @Override
    protected void onStringReceived(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        code = json.optInt("status");
        message = json.optString("ret");
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            // avatarUrl stays null when the reply has no data object, and becomes "" when data
            // lacks img.
            avatarUrl = data.optString("img");
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
