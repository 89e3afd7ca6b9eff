/*
 * Turns the response's ref_attraction_array into AreaInfo objects with Gson. Each element is
 * converted to JSON text and then parsed. If the key is absent, the list stays empty and is never
 * null.
 */
package com.talvano.audioguide.activity.areaFilter.response;

import com.google.gson.Gson;
import com.talvano.audioguide.activity.areaFilter.mode.AreaInfo;
import com.talvano.audioguide.api.response.ResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 景区筛选内容
 */
public class AreaFilterResponse extends ResponseData {
	private List<AreaInfo> areaList = new ArrayList<AreaInfo>();

	public AreaFilterResponse(JSONObject recv) {
		super(recv);
		Gson gson = new Gson();
		if (recv.has("ref_attraction_array")) {
			JSONArray prodArray = recv.optJSONArray("ref_attraction_array");
			for (int i = 0; i < prodArray.length(); i++) {
				// Each element is turned back into JSON text so Gson can map it onto AreaInfo by
				// field name.
				AreaInfo info = gson.fromJson(prodArray.opt(i).toString(), AreaInfo.class);
				areaList.add(info);
			}
		}
	}

	public List<AreaInfo> getAreaList() {
		return areaList;
	}

	public void setAreaList(List<AreaInfo> areaList) {
		this.areaList = areaList;
	}

}
