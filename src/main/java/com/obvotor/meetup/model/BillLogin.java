package com.obvotor.meetup.model;

import java.io.Serializable;

public class BillLogin implements Serializable {

    private String token;
    private String type;
    private String timestamp;
    private String sign;

    public BillLogin(String token, String type, String timestamp, String sign) {
        this.token = token;
        this.type = type;
        this.timestamp = timestamp;
        this.sign = sign;
    }
}
