package com.obvotor.meetup.model;

import java.io.Serializable;

public class BillLogin implements Serializable {

    private String token;
    private String type;
    private String timestamp;
    private String sign;

    public BillLogin() {
    }

    public BillLogin(String token, String type, String timestamp, String sign) {
        this.token = token;
        this.type = type;
        this.timestamp = timestamp;
        this.sign = sign;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
