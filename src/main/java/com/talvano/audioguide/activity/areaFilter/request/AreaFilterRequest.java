/*
 * Fills the JSON body inherited from RequestData for area lookups. setDistrict and setParentKey
 * both write into the shared baseJson and then file it under their own key. Calling both sends one
 * object that holds both keys under two names. setFavorite builds its own object instead. A
 * JSONException is printed and swallowed, which can leave prm half filled.
 */
package com.talvano.audioguide.activity.areaFilter.request;

import com.talvano.audioguide.api.request.RequestData;
import com.talvano.audioguide.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *景区筛选结果
 */
public class AreaFilterRequest extends RequestData {

	public AreaFilterRequest(int begin, int end) {
		super(begin, end);
	}

	public AreaFilterRequest() {
		super();
	}
	
	/**
	 * 设置城市code，登陆时上传token
	 * @param city
	 * @param token
	 */
	public void setDistrict(String city,String token){
		try {
			baseJson.put("district", city);
			prm.put("attraction", baseJson);
			// Anonymous requests leave out auth_token entirely when the token is null or empty.
			if (!CommonUtil.isEmptyOrNull(token)) {
				prm.put("auth_token", token);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 省，设置国家的code
	 * @param key
	 */
	public void setParentKey(String key){
		try {
			baseJson.put("parent_key", key);
			prm.put("district", baseJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 喜爱收藏
	 * @param relId 景区id
	 * @param token
	 */
	public void setFavorite(String relId,String token){
		try {
			// A fresh object keeps rel_id out of baseJson, which the other setters share.
			JSONObject obj = new JSONObject();
			obj.put("rel_id", relId);
			prm.put("favorite", obj);
			prm.put("auth_token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
