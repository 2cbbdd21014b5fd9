/*
 * Fetches the Alipay partner, seller and private key for one order. The constructor builds the
 * request parameters and derives a crypto key for this request from the current student id,
 * session id and action name. parseData then uses that key to decrypt the reply's info field into
 * the three public fields, which the caller reads once the request has finished.
 */
package com.belrefen.order.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.Base64Codec;
import com.belrefen.util.net.ResultCallback;

/**
 * 描述:支付宝key
 */
public class AlipayKeyTask extends JsonApiRequest {

    private final String action = "getAlipayKey";

    public String partner = null;
    public String seller = null;
    public String rsaPrivate = null;

    protected Map<String, String> params;
    private String cryptoKey; /* 加解密KEY */

    public AlipayKeyTask(ResultCallback callback, short requestCode, String orderId) {
        super(callback, requestCode);

        params = new HashMap<String, String>();
        params.put("order_id", orderId);

        int studentId = UserAccount.getInstance().getStudentId();
        String secretStr = UserAccount.getInstance().getSessionId();
        // parseData needs this key to be set here. The same action name is passed to
        // putSessionParams below.
        cryptoKey = ApiUrls.generateToken("" + studentId, secretStr,
                action);
        ApiUrls.putSessionParams(params, action);
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.payUrl;

        return params;
    }

    @Override
    protected void parseData(String content) throws JSONException {
        if (content == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject(content);
        String destStr = jsonObject.optString("info");
        byte[] destBuf = Base64Codec.decode(destStr);

        // The key is split at its midpoint into two strings for decryptAes. A 32-character key
        // gives characters 0-15 and 16-31, and an odd length of 33 gives a first part of 16 and a
        // second of 17.
        final int length = cryptoKey.length();
        String key = Base64Codec.decryptAes(destBuf, cryptoKey.substring(0, length / 2), cryptoKey.substring(length / 2));

        JSONObject keyJson = new JSONObject(key);
        // optString does not throw on a missing field, so only a malformed decrypted text raises
        // JSONException here.
        partner = keyJson.optString("partner");
        seller = keyJson.optString("seller");
        rsaPrivate = keyJson.optString("rsa_private");
    }
}
