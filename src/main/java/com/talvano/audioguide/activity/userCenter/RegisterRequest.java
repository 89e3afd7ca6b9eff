/*
 * Builds the body for user registration and related calls by placing a "user" JSON object into the
 * inherited prm. setInfo copies the MyUserInfo fields and leaves out an empty type, zone, phone,
 * username or password. Display name, avatar, birthday, contact, email, location and sex always
 * get a placeholder when empty. setCheckCdInfo sends only zone and phone, and because both methods
 * write the same "user" key, the later call replaces the earlier object.
 */
package com.talvano.audioguide.activity.userCenter;

import com.talvano.audioguide.api.request.RequestData;
import com.talvano.audioguide.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends RequestData {
	private MyUserInfo info;

	public MyUserInfo getInfo() {
		return info;
	}

	/**
	 * Expects a non-null info, since its getters are called without a check.
	 */
	public void setInfo(MyUserInfo info) {
		this.info = info;
		JSONObject jsonObject = new JSONObject();
		try {
			if (!CommonUtil.isEmptyOrNull(info.getType()))
				jsonObject.put("type", info.getType());

			if (!CommonUtil.isEmptyOrNull(info.getZone()))
				jsonObject.put("zone", info.getZone());

			if (!CommonUtil.isEmptyOrNull(info.getPhone()))
				jsonObject.put("phone", info.getPhone());

			if (!CommonUtil.isEmptyOrNull(info.getUsername()))
				jsonObject.put("username", info.getUsername());

			if (!CommonUtil.isEmptyOrNull(info.getDisplayName()))
				jsonObject.put("display_name", info.getDisplayName());

			if (!CommonUtil.isEmptyOrNull(info.getPwd()))
				jsonObject.put("password", info.getPwd());
			// display_name is put a second time; put replaces the value, so an empty name ends as
			// "new user" and a set name is unchanged.
			if (!CommonUtil.isEmptyOrNull(info.getDisplayName())) {
				jsonObject.put("display_name", info.getDisplayName());
			} else {
				jsonObject.put("display_name", "new user");
			}
			if (!CommonUtil.isEmptyOrNull(info.getAvatarUrl())) {
				jsonObject.put("avatar_url", info.getAvatarUrl());
			} else {
				jsonObject
						.put("avatar_url",
								"http://e.hiphotos.baidu.com/image/w%3D310/sign=522135d5cc1b9d168ac79c60c3dfb4eb/960a304e251f95caf52f35bccb177f3e660952e5.jpg");
			}
			if (!CommonUtil.isEmptyOrNull(info.getBirthday())) {
				jsonObject.put("birthday", info.getBirthday());
			} else {
				jsonObject.put("birthday", "2015-01-01");
			}
			if (!CommonUtil.isEmptyOrNull(info.getContact())) {
				jsonObject.put("contact", info.getContact());
			} else {
				jsonObject.put("contact", "xxxxxx");
			}
			if (!CommonUtil.isEmptyOrNull(info.getEmail())) {
				jsonObject.put("email", info.getEmail());
			} else {
				jsonObject.put("email", "xxx@xx.xxx");
			}
			if (!CommonUtil.isEmptyOrNull(info.getLocation())) {
				jsonObject.put("location", info.getLocation());
			} else {
				jsonObject.put("location", "北京");
			}
			if (!CommonUtil.isEmptyOrNull(info.getSex())) {
				jsonObject.put("sex", info.getSex());
			} else {
				jsonObject.put("sex", "male");
			}
			prm.put("user", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty zone or phone is left out, so with both empty the "user" object is sent
	 * empty.
	 */
	public void setCheckCdInfo(String zone, String phone) {
		JSONObject jsonObject = new JSONObject();
		try {

			if (!CommonUtil.isEmptyOrNull(zone))
				jsonObject.put("zone", zone);

			if (!CommonUtil.isEmptyOrNull(phone))
				jsonObject.put("phone", phone);

			prm.put("user", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null info leaves prm without a "user" entry until one of the setters is called.
	 */
	public RegisterRequest(MyUserInfo info) {
		if (info != null) {
			setInfo(info);
		}
	}

	public RegisterRequest() {
	}

}
