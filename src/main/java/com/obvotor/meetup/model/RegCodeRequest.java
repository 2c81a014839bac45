package com.obvotor.meetup.model;

public class RegCodeRequest {

    private String mobile;
    private String code;
    private String errorMsg;

    public RegCodeRequest(String mobile, String code) {
        this.mobile = mobile;
        this.code = code;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
