/*
 * Holds the logged-in user's profile as plain strings, including the score and check-in fields,
 * with no parsing or checks. SetUserInfoActivity loads it from local storage and edits the
 * nickname, sex and avatar address. It then sends the record to the server and stores it again
 * only after a successful reply.
 */
package com.talvano.audioguide.activity.userCenter;

/**
 * 登录用户的信息
 */
public class MyUserInfo {
	private String token;
	/**
	 * This is edited as the nickname, and the save step trims it first.
	 */
	private String displayName;
	/**
	 * SetUserInfoActivity uses this in the object key of each avatar upload.
	 */
	private String username;
	private String pwd;
	private String type;
	/**
	 * This is replaced by the uploaded image's resource URL when the avatar changes, then loaded
	 * into the header image view.
	 */
	private String avatarUrl;
	/**
	 * SetUserInfoActivity writes "male" or "female" here; any other stored value leaves both sex
	 * tabs unselected.
	 */
	private String sex;
	/**
	 * The edit screen shows this partly hidden through CommonUtil.getHalfHiddenPhoneNum.
	 */
	private String phone;
	private String birthday;
	private String contact;
	private String email;
	private String location;
	private String zone;
	/**
	 * This is a string even though it holds a score, so any arithmetic needs parsing and a null
	 * check first.
	 */
	private String scoreNum;
	private String checkedInCount;
	private String checkedInAt;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getScoreNum() {
		return scoreNum;
	}

	public void setScoreNum(String scoreNum) {
		this.scoreNum = scoreNum;
	}

	public String getCheckedInCount() {
		return checkedInCount;
	}

	public void setCheckedInCount(String checkedInCount) {
		this.checkedInCount = checkedInCount;
	}

	public String getCheckedInAt() {
		return checkedInAt;
	}

	public void setCheckedInAt(String checkedInAt) {
		this.checkedInAt = checkedInAt;
	}
}
