/*
 * Stand-in for the payment library's PayUtil (WeChat Pay / Alipay billing). No payment service is
 * reached and nothing is ever paid: pay() and start() answer failed ("支付未完成"), unless test
 * code has set paidForTests. The answer comes on the main thread, as the payment SDKs hand their
 * results back to the app's screens, whichever thread asked (the web pages ask from the JS bridge).
 */
package com.util.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PayUtil {

    /** Tests only: when true, every payment answers success. App code never sets it. */
    public static boolean paidForTests = false;

    /** The order the app asked to pay last, for tests to read. */
    public static PayMsg lastForTests;

    private final PayMsg msg;
    private final PayCallback callback;

    public PayUtil(Context context, PayMsg msg, PayCallback callback) {
        this.msg = msg;
        this.callback = callback;
    }

    public void pay() {
        Log.d("PayUtil", "pay " + msg);
        lastForTests = msg;
        final boolean paid = paidForTests;
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.success("支付成功");
                } else {
                    callback.failed("支付未完成");
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            answer.run();
        } else {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }

    public void start() {
        pay();
    }
}
