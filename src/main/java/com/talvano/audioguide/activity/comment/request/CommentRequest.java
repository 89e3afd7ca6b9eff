/*
 * Builds the request body for posting a comment: rel_id, star and description go into a nested
 * comment object inside the inherited prm, and auth_token is added beside it only when present.
 */
package com.talvano.audioguide.activity.comment.request;

import com.talvano.audioguide.api.request.RequestData;
import com.talvano.audioguide.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论的入参封装类
 * 
 */
public class CommentRequest extends RequestData {
    public CommentRequest(String rel_id,int star,String description, String authToken) {
        JSONObject comment = new JSONObject();
        try {
            comment.put("rel_id", rel_id);
            comment.put("star", star);
            comment.put("description", description);

            prm.put("comment", comment);

            // Empty or null tokens are left out of the body.
            if (!CommonUtil.isEmptyOrNull(authToken))
                prm.put("auth_token", authToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
