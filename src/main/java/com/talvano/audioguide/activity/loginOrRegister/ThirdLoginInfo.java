/*
 * Holds the nickname, avatar image address and sex returned by a third-party login. All three are
 * kept as strings exactly as set, with no parsing or checks.
 */
package com.talvano.audioguide.activity.loginOrRegister;

/**
 * 第三方平台返回的用户资料
 */
public class ThirdLoginInfo {
	private String nickname;
	private String headimgurl;
	private String sex;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
