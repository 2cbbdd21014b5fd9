/*
 * Pays an order through the Alipay SDK. setKeys must be called first to supply the partner, the
 * seller and a Base64 PKCS8 RSA key. pay then builds a quoted key=value order string, signs it
 * with SHA1withRSA, URL-encodes the signature and appends it together with sign_type. The blocking
 * PayTask call runs on a new thread, and its result string is reduced to 0, 1 or 2. That code and
 * the loading state reach the caller on the main thread through a Handler bound to the main
 * Looper. A failure while building or signing reports 2 at once, without any loading callbacks.
 */
package com.belrefen.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.belrefen.common.config.ApiUrls;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝客户端：在本地拼接订单信息并用服务端下发的RSA私钥签名，交给支付宝SDK支付。
 * SDK的结果码9000为成功，8000为处理中，其余为失败。
 */
public class AlipayClient implements PayClient {

    private final Activity activity;
    private String partner;
    private String seller;
    private String rsaPrivate;

    public AlipayClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setKeys(String partner, String seller, String rsaPrivate) {
        this.partner = partner;
        this.seller = seller;
        this.rsaPrivate = rsaPrivate;
    }

    @Override
    public void pay(String subject, String body, String price, String orderId, final PayCallback callback) {
        // The handler is bound to the main looper, so the callbacks run on the UI thread whichever
        // thread called pay.
        final Handler handler = new Handler(Looper.getMainLooper());
        final String payInfo;
        try {
            String orderInfo = buildOrderInfo(subject, body, price, orderId);
            // URLEncoder turns the Base64 characters +, / and = into %2B, %2F and %3D before the
            // signature is placed inside the quoted sign parameter.
            String sign = URLEncoder.encode(sign(orderInfo), "UTF-8");
            payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
        } catch (Exception e) {
            // Any exception, such as a key that fails to decode or parse, is reported as failure
            // (2), and loading is never shown.
            callback.onPayResult(2);
            return;
        }
        callback.onLoadingStateChanged(true);
        // 支付宝SDK的支付调用会阻塞，不能在主线程执行
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(payInfo, true);
                final int code = parseResult(result);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Loading is switched off first and the result delivered second, both
                        // inside the same main-thread runnable.
                        callback.onLoadingStateChanged(false);
                        callback.onPayResult(code);
                    }
                });
            }
        }).start();
    }

    /**
     * Values go in exactly as given, each inside double quotes. The signature is computed over
     * this exact string, so any change to field order or quoting changes what is signed.
     */
    private String buildOrderInfo(String subject, String body, String price, String orderId) {
        return "partner=\"" + partner + "\""
                + "&seller_id=\"" + seller + "\""
                + "&out_trade_no=\"" + orderId + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&notify_url=\"" + ApiUrls.alipayNotifyUrl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
    }

    /**
     * SHA1withRSA签名，私钥为Base64编码的PKCS8格式
     */
    private String sign(String content) throws Exception {
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(rsaPrivate, Base64.DEFAULT));
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(key);
        signature.update(content.getBytes("UTF-8"));
        // NO_WRAP keeps the signature on one line, whereas DEFAULT would insert line breaks into
        // it.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /**
     * 结果形如 resultStatus={9000};memo={...};result={...}
     */
    private static int parseResult(String result) {
        // Stays empty unless a resultStatus part is found, so a null result, or one without that
        // field, yields 2.
        String status = "";
        if (result != null) {
            for (String part : result.split(";")) {
                if (part.startsWith("resultStatus=")) {
                    // For example, resultStatus={9000} becomes 9000. If the part appears twice,
                    // the last one wins.
                    status = part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
                }
            }
        }
        if ("9000".equals(status)) {
            return 0;
        }
        if ("8000".equals(status)) {
            return 1;
        }
        return 2;
    }
}
