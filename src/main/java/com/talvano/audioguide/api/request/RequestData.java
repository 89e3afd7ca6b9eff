/*
 * Holds the JSON for a request: getMyJSON serializes prm as the string to send, while baseJson
 * collects business fields such as the paging range from the second constructor.
 */
package com.talvano.audioguide.api.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数基类：prm 是发送的整个对象，baseJson 是子类放进 prm 的业务对象
 */
public class RequestData {
	protected JSONObject prm = new JSONObject();
	protected JSONObject baseJson = new JSONObject();

	public RequestData() {
	}

	/**
	 * 分页范围，放进 baseJson
	 */
	public RequestData(int begin, int end) {
		try {
			baseJson.put("begin", begin);
			baseJson.put("end", end);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getMyJSON() {
		return prm.toString();
	}
}
