/*
 * Builds a paged request for attractions in one district. RequestData sets up baseJson and prm in
 * super(), so both exist before the district is nested under the attraction key.
 */
package com.talvano.audioguide.activity.hot.request;

import com.talvano.audioguide.api.request.RequestData;

import org.json.JSONException;

public class HotRequest extends RequestData {
    public HotRequest(int page, int perPage, String district) {
        super(page, perPage);
        try {
            baseJson.put("district", district);
            prm.put("attraction", baseJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
