/*
 * Builds the order parameters in the inherited prm object. One constructor asks for a begin..end
 * window of unpaid orders, and the other names a single order by out_trade_no. Both add auth_token
 * only when CommonUtil.isEmptyOrNull is false for it.
 */
package com.talvano.audioguide.activity.paySelect.request;

import com.talvano.audioguide.api.request.RequestData;
import com.talvano.audioguide.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequest extends RequestData {
	
	public PayRequest(int begin, int end, String auth_token){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("begin", begin);
			jsonObject.put("end", end);
			// The state filter is fixed, so this constructor can only ask for unpaid orders.
			jsonObject.put("state", "unpaid");
			prm.put("order", jsonObject);
			if(!CommonUtil.isEmptyOrNull(auth_token)){
				prm.put("auth_token", auth_token);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public PayRequest(String order_id, String auth_token){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("out_trade_no", order_id);
			prm.put("order", jsonObject);
			if(!CommonUtil.isEmptyOrNull(auth_token)){
				prm.put("auth_token", auth_token);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
