/*
 * Stand-in for the payment library's PayCallback (WeChat Pay / Alipay billing): the outcome of a
 * payment, each with a message to show or null.
 */
package com.util.pay;

public interface PayCallback {

    void success(String msg);

    void failed(String msg);

    void waitPay(String msg);
}
