/*
 * Stand-in for the Alipay SDK's PayTask (alipaySdk jar), which can't be had here: it never
 * pays and answers that the user cancelled (resultStatus 6001), i.e. unpaid. Only a test may
 * set another answer, through its own assignment of `answer`.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The answer every pay() gives: cancelled unless a test sets it. */
    public static String answer = "resultStatus={6001};memo={操作已经取消。};result={}";

    public PayTask(Activity activity) {
    }

    /**
     * Always returns answer and ignores orderInfo, while Alipay's pay runs the real payment.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return answer;
    }
}
