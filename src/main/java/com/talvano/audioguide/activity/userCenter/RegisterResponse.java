/*
 * Parses a user response by passing it to ResponseData and copying the auth token and profile
 * fields from the JSON into the caller's MyUserInfo, which must be non-null whenever res is.
 * optString returns a blank string for a missing key, so an absent field clears the matching value
 * instead of keeping the old one. The info field is set only through setInfo.
 */
package com.talvano.audioguide.activity.userCenter;

import android.util.Log;

import com.talvano.audioguide.api.response.ResponseData;

import org.json.JSONObject;

public class RegisterResponse extends ResponseData {
	private MyUserInfo info;

	public RegisterResponse(MyUserInfo userInfo, JSONObject res) {
		super(res);
		if (res != null) {
			userInfo.setToken(res.optString("auth_token"));

			userInfo.setAvatarUrl(res.optString("avatar_url"));
			userInfo.setBirthday(res.optString("birthday"));
			userInfo.setContact(res.optString("contact"));
			userInfo.setDisplayName(res.optString("display_name"));
			userInfo.setEmail(res.optString("email"));
			userInfo.setLocation(res.optString("location"));
			userInfo.setPhone(res.optString("phone"));
			userInfo.setSex(res.optString("sex"));
			userInfo.setZone(res.optString("zone"));
			userInfo.setScoreNum(res.optString("score_num"));
			userInfo.setCheckedInCount(res.optString("checked_in_count"));
			userInfo.setCheckedInAt(res.optString("checked_in_at"));
		} else {
			Log.e("RegisterResponse", "RegisterResponse返回json为null！");
		}
	}

	public MyUserInfo getInfo() {
		return info;
	}

	public void setInfo(MyUserInfo info) {
		this.info = info;
	}

}
