package com.obvotor.meetup.model;

import java.io.Serializable;

public class Trade implements Serializable {

    private String uuid;
    private String pay_type;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }
}
