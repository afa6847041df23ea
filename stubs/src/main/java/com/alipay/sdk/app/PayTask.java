// Stand-in for the Alipay SDK PayTask (billing): no payment service here, so every payment answers
// unpaid (6001, cancelled) unless a test has called answerPaidForTest(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
    }

    public static void answerPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Ignores orderInfo and showLoading; Alipay's PayTask opens its payment flow.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return paidForTest
                ? "resultStatus={9000};memo={};result={success=\"true\"}"
                : "resultStatus={6001};memo={支付服务不可用，未付款};result={}";
    }
}
