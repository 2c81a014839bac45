/*
 * Holds a platform user's icon, name, gender and note for account editing, with plain getters and
 * setters that store values unchanged; each field stays null until set.
 */
package com.obvotor.meetup.user.login;

/**
 * 用户信息 <p/>
 * 此类封装了登录后，登录平台返回的用户资料，通过此用户信息，<p/>
 * 可以对账户信息进行编辑
 */
public class UserInfo {

	/** 用户头像 */
	private String userIcon;
	/** 用户姓名 */
	private String userName;
	/** 用户性别 */
	private Gender userGender;
	/** 用户宣言 */
	private String userNote;
	
	/** 用户头像 */
	public String getUserIcon() {
		return userIcon;
	}
	/** 用户头像 */
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	/** 用户姓名 */
	public String getUserName() {
		return userName;
	}
	/** 用户姓名 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/** 用户性别 */
	public Gender getUserGender() {
		return userGender;
	}
	/** 用户性别 */
	public void setUserGender(Gender userGender) {
		this.userGender = userGender;
	}
	/** 用户宣言 */
	public String getUserNote() {
		return userNote;
	}
	/** 用户宣言 */
	public void setUserNote(String userNote) {
		this.userNote = userNote;
	}
	
	/** 用户性别 */
	public static enum Gender {
		/**
		 * Only two genders exist here; a user whose gender was never set keeps a null userGender.
		 */
		BOY,GIRL
	}
	
}
