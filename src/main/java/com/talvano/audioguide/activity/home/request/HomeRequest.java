/*
 * Builds the home-list request body on the inherited prm object. The constructor stores a
 * begin/end range under a key chosen by the caller, plus an optional token. getMyJSON then adds a
 * user object and serializes the body.
 */
package com.talvano.audioguide.activity.home.request;

import com.talvano.audioguide.api.request.RequestData;
import com.talvano.audioguide.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeRequest extends RequestData {

	public HomeRequest(int begin, int end, String auth_token, String type) {
		super(begin, end);
		JSONObject range = new JSONObject();
		try {
			range.put("begin", begin);
			range.put("end", end);
			// For type "list", begin 0 and end 9, prm gains {"list":{"begin":0,"end":9}}.
			prm.put(type, range);
			// A null or empty token is left out entirely rather than sent blank.
			if (!CommonUtil.isEmptyOrNull(auth_token)) {
				prm.put("auth_token", auth_token);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getMyJSON() {
		JSONObject user = new JSONObject();
		try {
			user.put("avatar_url", "http://images.example/tour_server/image/cw_img/5796/_1.jpg");
			user.put("birthday", "1990-9-9");
			user.put("contact","固定电话：12345678，手机号码：1234567890，地址：ABCD。");
			user.put("display_name","张三");
			user.put("email", "user@mail.example");
			user.put("location", "天津");
			user.put("password", "UUID");
			user.put("phone", "13100000000");
			user.put("sex", "male");
			user.put("username", "a_UUID");
			user.put("type", "qq");
			user.put("zone", "86");
			// Each call puts "user" again and replaces the previous value, so repeated calls do
			// not nest or duplicate it.
			prm.put("user", user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return prm.toString();
	}
}
