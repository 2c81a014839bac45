/*
 * Carries the account ids a user has bound on QQ, WeChat and Sina Weibo as three strings; any of
 * them stays null until its setter is called.
 */
package com.obvotor.meetup.model;

public class BindingIDS {
	private String qq_id;
	private String wechat_id;
	private String sina_weibo_id;
	public String getQq_id() {
		return qq_id;
	}
	public void setQq_id(String qq_id) {
		this.qq_id = qq_id;
	}
	public String getSina_weibo_id() {
		return sina_weibo_id;
	}
	public void setSina_weibo_id(String sina_weibo_id) {
		this.sina_weibo_id = sina_weibo_id;
	}
	public String getWechat_id() {
		return wechat_id;
	}
	public void setWechat_id(String wechat_id) {
		this.wechat_id = wechat_id;
	}
}
