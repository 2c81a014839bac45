/*
 * Stand-in for the payment library's PayMsg (WeChat Pay / Alipay billing): the order to pay.
 */
package com.util.pay;

public class PayMsg {

    public enum PayType {
        wxpay, alipay
    }

    private String access_token;
    private String subject;
    private String body;
    private String out_trade_no;
    private String total_fee;
    private boolean hasActivity;
    private PayType pay_type;

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public void setHasActivity(boolean hasActivity) {
        this.hasActivity = hasActivity;
    }

    public void setPay_type(PayType pay_type) {
        this.pay_type = pay_type;
    }

    @Override
    public String toString() {
        return "order " + out_trade_no + " \"" + subject + "\" fee " + total_fee + " by " + pay_type;
    }
}
