/*
 * Reads district_array entries into DistrictInfo objects, taking category, key and name. optString
 * gives an empty string for a missing field. The one-argument constructor fills areaList. The
 * two-argument constructor builds a city list for the given country instead. That list starts with
 * an "all cities" entry and is attached to the country, which is then returned by getCountryInfo.
 */
package com.talvano.audioguide.activity.areaFilter.response;

import com.talvano.audioguide.activity.areaFilter.mode.DistrictInfo;
import com.talvano.audioguide.api.response.ResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *筛选术语
 */
public class AreaListResponse extends ResponseData {
	private List<DistrictInfo> areaList = new ArrayList<DistrictInfo>();
	/**
	 * Without district_array, the two-argument constructor leaves this empty default in place and
	 * does not touch the caller's object.
	 */
	private DistrictInfo countryInfo = new DistrictInfo();

	public AreaListResponse(JSONObject recv) {
		super(recv);
		if (recv.has("district_array")) {
			JSONArray prodArray = recv.optJSONArray("district_array");
			for (int i = 0; i < prodArray.length(); i++) {
				JSONObject obj = prodArray.optJSONObject(i);
				DistrictInfo info = new DistrictInfo();
				info.setCategory(obj.optString("category"));
				info.setKey(obj.optString("key"));
				info.setName(obj.optString("name"));
				areaList.add(info);
			}
		}
	}

	public AreaListResponse(JSONObject recv, DistrictInfo countryInfo) {
		super(recv);
		List<DistrictInfo> cityList = new ArrayList<DistrictInfo>();
		// This first entry reuses the country's key, has no category, and always sits at index 0
		// before the parsed cities.
		DistrictInfo AllCityinfo = new DistrictInfo();
		AllCityinfo.setKey(countryInfo.getKey());
		AllCityinfo.setName("全部城市");
		cityList.add(AllCityinfo);
		if (recv.has("district_array")) {
			JSONArray prodArray = recv.optJSONArray("district_array");
			for (int i = 0; i < prodArray.length(); i++) {
				JSONObject obj = prodArray.optJSONObject(i);
				DistrictInfo info = new DistrictInfo();
				info.setCategory(obj.optString("category"));
				info.setKey(obj.optString("key"));
				info.setName(obj.optString("name"));
				cityList.add(info);
			}
			// This changes the DistrictInfo the caller passed in, not a copy, so the caller's
			// object holds the new list as well.
			countryInfo.setList(cityList);
			this.countryInfo = countryInfo;
		}
	}

	public List<DistrictInfo> getAreaList() {
		return areaList;
	}

	public void setAreaList(List<DistrictInfo> areaList) {
		this.areaList = areaList;
	}

	public DistrictInfo getCountryInfo() {
		return countryInfo;
	}

	public void setCountryInfo(DistrictInfo countryInfo) {
		this.countryInfo = countryInfo;
	}



}
