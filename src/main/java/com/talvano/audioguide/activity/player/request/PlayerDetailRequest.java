/*
 * Builds the JSON parameters for a player detail request in the inherited prm object. The
 * two-argument constructor sends an id, an auth token and a comments range of 1 to 10; setBuyPrm
 * adds an order object and overwrites the token. A JSONException is only printed, so prm keeps
 * whatever keys were added before it.
 */
package com.talvano.audioguide.activity.player.request;

import com.talvano.audioguide.api.request.RequestData;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerDetailRequest extends RequestData{
	public PlayerDetailRequest() {
		super();
	}

	public PlayerDetailRequest(String id, String token) {
		super();
		try {
			// Both values go in as given, so a null id or token is stored as a null value rather
			// than rejected.
			prm.put("id", id);
			prm.put("auth_token", token);
			JSONObject comments = new JSONObject();
			comments.put("begin", 1);
			comments.put("end", 10);
			prm.put("comments", comments);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This can be called after either constructor; it puts an order object with a fixed rel_type.
	 */
	public void setBuyPrm(String relId,String price,String token){
		try {
			JSONObject order = new JSONObject();
			order.put("rel_id", relId);
			order.put("rel_type", "attraction");
			order.put("count", price);
			prm.put("order", order);
			prm.put("auth_token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
