package com.talvano.audioguide.activity.userCenter;

import android.util.Log;

import com.talvano.audioguide.api.response.ResponseData;

import org.json.JSONObject;

public class RegisterResponse extends ResponseData {
	private MyUserInfo info;

	public RegisterResponse(MyUserInfo infonew, JSONObject res) {
		super(res);
		if (res != null) {
			infonew.setToken(res.optString("auth_token"));

			infonew.setAvatarUrl(res.optString("avatar_url"));
			infonew.setBirthday(res.optString("birthday"));
			infonew.setContact(res.optString("contact"));
			infonew.setDisplayName(res.optString("display_name"));
			infonew.setEmail(res.optString("email"));
			infonew.setLocation(res.optString("location"));
			infonew.setPhone(res.optString("phone"));
			infonew.setSex(res.optString("sex"));
			infonew.setZone(res.optString("zone"));
			infonew.setScoreNum(res.optString("score_num"));
			infonew.setCheckedInCount(res.optString("checked_in_count"));
			infonew.setCheckedInAt(res.optString("checked_in_at"));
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
