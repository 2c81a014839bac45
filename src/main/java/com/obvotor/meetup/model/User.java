package com.obvotor.meetup.model;

import java.io.Serializable;

public class User implements Serializable {

    private int id;
    private String username;
    private String password;
    private String name;
    private String image;
    private String token;
    private String phone;
    private int mobile_verified;
    private int point;
    private PointLevel level;
    private String tag;
    private String city;
    private String post_address;
    private String real_name;
    private String school_name;
    private boolean sex;
    private String tagline;
    private String qq_id;
    private String wechat_id;
    private String sina_weibo_id;
    private String sjtu_id;
    private Boolean success;
    private boolean userParem;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getMobile_verified() {
        return mobile_verified;
    }

    public void setMobile_verified(int mobile_verified) {
        this.mobile_verified = mobile_verified;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public PointLevel getLevel() {
        return level;
    }

    public void setLevel(PointLevel level) {
        this.level = level;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPost_address() {
        return post_address;
    }

    public void setPost_address(String post_address) {
        this.post_address = post_address;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public boolean isSex() {
        return sex;
    }

    public void setSex(boolean sex) {
        this.sex = sex;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getQq_id() {
        return qq_id;
    }

    public void setQq_id(String qq_id) {
        this.qq_id = qq_id;
    }

    public String getWechat_id() {
        return wechat_id;
    }

    public void setWechat_id(String wechat_id) {
        this.wechat_id = wechat_id;
    }

    public String getSina_weibo_id() {
        return sina_weibo_id;
    }

    public void setSina_weibo_id(String sina_weibo_id) {
        this.sina_weibo_id = sina_weibo_id;
    }

    public String getSjtu_id() {
        return sjtu_id;
    }

    public void setSjtu_id(String sjtu_id) {
        this.sjtu_id = sjtu_id;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public boolean isUserParem() {
        return userParem;
    }

    public void setUserParem(boolean userParem) {
        this.userParem = userParem;
    }
}
