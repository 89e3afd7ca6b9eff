/*
 * Builds the request body for an attraction search: an optional auth token at the top level, plus
 * an "attraction" object holding an optional district and keyword and the requested item range.
 * Everything goes into the inherited prm object, which callers read back when posting.
 */
package com.talvano.audioguide.activity.searchResult;

import com.talvano.audioguide.api.request.RequestData;
import com.talvano.audioguide.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultRequest extends RequestData
{
    public SearchResultRequest()
    {

    }

    public SearchResultRequest(int begin, int end)
    {
        super(begin, end);
    }

    /**
     * An empty or null token, district or key is left out, while begin and end are always sent.
     * Calling this again replaces the "attraction" object.
     */
    public void setParams(String token, String district, String key, int begin, int end)
    {
        try
        {
            if (!CommonUtil.isEmptyOrNull(token))
            {
                prm.put("auth_token", token);
            }

            JSONObject obj = new JSONObject();

            if (!CommonUtil.isEmptyOrNull(district))
            {
                obj.put("district", district);
            }
            if (!CommonUtil.isEmptyOrNull(key))
            {
                obj.put("keyword", key);
            }

            obj.put("begin", begin);
            obj.put("end", end);

            prm.put("attraction", obj);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
