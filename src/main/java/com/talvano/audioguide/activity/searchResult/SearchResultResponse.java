/*
 * Parses a search reply into GuideInfo items, one for each entry of the "ref_attraction_array"
 * array, keeping each entry's id, primary_image and name. The constructor passes the whole reply
 * to the parent first, then builds the list. A null reply or a missing array yields an empty list,
 * and getList returns that same list object, which the search screen keeps and appends to.
 */
package com.talvano.audioguide.activity.searchResult;

import android.util.Log;

import com.talvano.audioguide.activity.myGuide.GuideInfo;
import com.talvano.audioguide.api.response.ResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultResponse extends ResponseData
{
    private List<GuideInfo> list;

    public SearchResultResponse(JSONObject data)
    {
        super(data);
        list = new ArrayList<>();

        if (data != null)
        {
            try
            {
                GuideInfo temp;
                // optJSONArray returns null for an absent or non-array key, so the list simply
                // stays empty.
                JSONArray array = data.optJSONArray("ref_attraction_array");
                if (array != null)
                {
                    for (int i = 0; i < array.length(); i++)
                    {
                        temp = new GuideInfo();
                        // An element that isn't an object throws here; the catch ends parsing and
                        // keeps the items already added.
                        JSONObject object = array.getJSONObject(i);
                        // optString gives an empty string for a missing key, so no entry is
                        // skipped.
                        temp.setId(object.optString("id"));
                        temp.setImgUrl(object.optString("primary_image"));
                        temp.setName(object.optString("name"));
                        list.add(temp);
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Log.e("SearchResultResponse", "SearchResultResponse data is null");
        }
    }

    public List<GuideInfo> getList()
    {
        return list;
    }

    public void setList(List<GuideInfo> list)
    {
        this.list = list;
    }
}
