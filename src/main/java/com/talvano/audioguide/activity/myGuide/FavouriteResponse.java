/*
 * Turns a favourites or purchases response into a list of GuideInfo. The isBuy flag picks which
 * JSON array is read. Each element's fields are copied across, and the item is marked downloaded
 * when a file named after the last path segment of its voice URL exists in the cache path.
 */
package com.talvano.audioguide.activity.myGuide;

import android.util.Log;

import com.talvano.audioguide.api.response.ResponseData;
import com.talvano.audioguide.utils.CommonUtil;
import com.talvano.audioguide.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteResponse extends ResponseData {

    private List<GuideInfo> list = new ArrayList<>();

    public FavouriteResponse(JSONObject data, boolean isBuy) {
        super(data);
        if (data != null) {
            try {
                // isBuy picks the "ref_attraction_array" key, otherwise "attraction_array". If the
                // chosen array is missing, the list stays empty.
                String tag = isBuy ? "ref_attraction_array" : "attraction_array";
                JSONArray array = data.optJSONArray(tag);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        GuideInfo temp = new GuideInfo();
                        JSONObject object = array.getJSONObject(i);
                        temp.setName(object.optString("name"));
                        temp.setId(object.optString("id"));
                        temp.setImgUrl(object.optString("primary_image"));
                        temp.setPrice(object.optString("price"));
                        temp.setCount(object.optString("price"));
                        temp.setPayState(object.optInt("is_purchased"));
                        temp.setSub(object.optString("address"));
                        // A missing "is_favorite" reads as 0 through optInt, so the item is not
                        // liked.
                        temp.setLiked(object.optInt("is_favorite") == 1);
                        if (object.optJSONObject("voice") != null) {
                            JSONObject voiceObject = object.optJSONObject("voice");

                            String url = voiceObject.optString("file_url");
                            if (!CommonUtil.isEmptyOrNull(url)) {
                                // The file name is the last segment of the URL, so
                                // ".../audio/a1.mp3" gives "a1.mp3".
                                String[] urls = url.split("/");
                                String fileName = urls[urls.length - 1];

                                // The name is appended to getCachePath() with no separator added
                                // between them.
                                File audioFile = new File(FileUtil.getCachePath() + fileName);
                                Log.d("devlog",audioFile.getPath()+"  <<<>>>  "+fileName);
                                if (audioFile.isFile() && audioFile.exists()) {
                                    temp.setDownloaded(true);
                                }

                            }
                        }

                        list.add(temp);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With null data, the list stays empty.
            Log.e("FavouriteResponse", "FavouriteResponse data is null");
        }
    }

    public List<GuideInfo> getList() {
        return list;
    }

    public void setList(List<GuideInfo> list) {
        this.list = list;
    }


}
