package com.belrefen.pay.alipay;

/**
 * 支付客户端
 */
public interface PayClient {

    /**
     * 设置服务端下发的商户号、收款账号和RSA私钥
     */
    void setKeys(String partner, String seller, String rsaPrivate);

    /**
     * 发起支付，结果通过callback返回
     *
     * @param price 金额（元）
     */
    void pay(String subject, String body, String price, String orderId, PayCallback callback);

    /**
     * 支付结果回调
     */
    interface PayCallback {
        /**
         * @param result 0=支付成功；1=已提交，等待支付结果确认；2=支付失败
         */
        void onPayResult(int result);

        /**
         * 是否显示等待框
         */
        void onLoadingStateChanged(boolean showDialog);
    }
}
