/*
 * Stand-in for the Alipay SDK's PayTask (alipaySdk jar), which can't be had here: it never
 * pays and always answers that the user cancelled (resultStatus 6001), i.e. unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={操作已经取消。};result={}";
    }
}
