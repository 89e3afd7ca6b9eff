/*
 * Reads the common status fields of a server reply. A missing key falls back to status -1, an
 * empty message and exhausted 1, so an incomplete reply reads as unsuccessful and on its last
 * page.
 */
package com.talvano.audioguide.api.response;

import org.json.JSONObject;

/**
 * 返回数据基类：error 为状态（0 成功），error_msg 为消息，exhausted 为 1 时没有下一页
 */
public class ResponseData {
	public int status;
	public String errorMsg;
	public int exhausted;

	public ResponseData(JSONObject json) {
		status = json.optInt("error", -1);
		errorMsg = json.optString("error_msg", "");
		exhausted = json.optInt("exhausted", 1);
	}

	public int getStatus() {
		return status;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
