/*
 * Turns a server reply into a list of HotInfo objects. ResponseData handles the common part of the
 * reply first. Then each element of attraction_array is turned back into a JSON string and mapped
 * by Gson.
 */
package com.talvano.audioguide.activity.hot.response;

import com.google.gson.Gson;
import com.talvano.audioguide.activity.hot.mode.HotInfo;
import com.talvano.audioguide.api.response.ResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotResponse extends ResponseData {
    private List<HotInfo> hotList = new ArrayList<>();

    public HotResponse(JSONObject json) {
        super(json);
        Gson gson = new Gson();
        // When attraction_array is missing, hotList stays the empty list it was created with, so
        // callers can loop over getHotList without a null check.
        if (json.has("attraction_array")) {
            JSONArray array = json.optJSONArray("attraction_array");
            for (int i = 0; i < array.length(); i++) {
                // Gson parses from a string, so each JSONObject element is serialised back to text
                // first.
                String jsonString = array.opt(i).toString();
                HotInfo hotInfo = gson.fromJson(jsonString, HotInfo.class);
                hotList.add(hotInfo);
            }
        }
    }

    public List<HotInfo> getHotList() {
        return hotList;
    }

    public void setHotList(List<HotInfo> hotList) {
        this.hotList = hotList;
    }
}
