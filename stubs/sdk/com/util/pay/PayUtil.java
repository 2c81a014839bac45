/*
 * Stand-in for the payment library's PayUtil (WeChat Pay / Alipay billing). No payment service is
 * reached and nothing is ever paid: pay() and start() answer failed ("支付未完成"), unless test
 * code has set paidForTests.
 */
package com.util.pay;

import android.content.Context;
import android.util.Log;

public class PayUtil {

    /** Tests only: when true, every payment answers success. App code never sets it. */
    public static boolean paidForTests = false;

    private final PayMsg msg;
    private final PayCallback callback;

    public PayUtil(Context context, PayMsg msg, PayCallback callback) {
        this.msg = msg;
        this.callback = callback;
    }

    public void pay() {
        Log.d("PayUtil", "pay " + msg);
        if (paidForTests) {
            callback.success("支付成功");
        } else {
            callback.failed("支付未完成");
        }
    }

    public void start() {
        pay();
    }
}
