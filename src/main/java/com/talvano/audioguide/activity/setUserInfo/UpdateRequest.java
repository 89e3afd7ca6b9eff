/*
 * Builds the body of a user-update request from a MyUserInfo: a "user" object plus the auth token,
 * both written into the inherited prm object. The work happens in setInfo, which the constructor
 * calls, so the body is ready as soon as the object exists. It is rebuilt with a fresh user object
 * if setInfo runs again. Some fields are sent only when set, while the rest are always sent and
 * take a fixed default when empty.
 */
package com.talvano.audioguide.activity.setUserInfo;

import com.talvano.audioguide.activity.userCenter.MyUserInfo;
import com.talvano.audioguide.api.request.RequestData;
import com.talvano.audioguide.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRequest extends RequestData
{
    /**
     * info must not be null, since setInfo reads its getters right away.
     */
    public UpdateRequest(MyUserInfo info)
    {
        setInfo(info);
    }

    private MyUserInfo info;

    public MyUserInfo getInfo()
    {
        return info;
    }

    public void setInfo(MyUserInfo info)
    {
        // The JSON below holds the values at the time of this call; later changes to the object
        // are not sent unless setInfo runs again.
        this.info = info;

        JSONObject user = new JSONObject();
        try
        {
            // type, zone, phone, username and password are included only when non-empty; an empty
            // one is left out rather than sent blank.
            if (!CommonUtil.isEmptyOrNull(info.getType()))
            {
                user.put("type", info.getType());
            }
            if (!CommonUtil.isEmptyOrNull(info.getZone()))
            {
                user.put("zone", info.getZone());
            }
            if (!CommonUtil.isEmptyOrNull(info.getPhone()))
            {
                user.put("phone", info.getPhone());
            }
            if (!CommonUtil.isEmptyOrNull(info.getUsername()))
            {
                user.put("username", info.getUsername());
            }
            if (!CommonUtil.isEmptyOrNull(info.getDisplayName()))
            {
                user.put("display_name", info.getDisplayName());
            }
            if (!CommonUtil.isEmptyOrNull(info.getPwd()))
            {
                user.put("password", info.getPwd());
            }


            // display_name is written again here, and put replaces the earlier value. A set name
            // stays the same, while an empty one gets the default, so the key is always present.
            if (!CommonUtil.isEmptyOrNull(info.getDisplayName()))
            {
                user.put("display_name", info.getDisplayName());
            }
            else
            {
                user.put("display_name", "new user");
            }

            // From here on every field is always sent: the user's value when non-empty, otherwise
            // a fixed default.
            if (!CommonUtil.isEmptyOrNull(info.getAvatarUrl()))
            {
                user.put("avatar_url", info.getAvatarUrl());
            }
            else
            {
                user.put("avatar_url", "http://e.hiphotos.baidu.com/image/w%3D310/sign=522135d5cc1b9d168ac79c60c3dfb4eb/960a304e251f95caf52f35bccb177f3e660952e5.jpg");
            }

            if (!CommonUtil.isEmptyOrNull(info.getBirthday()))
            {
                user.put("birthday", info.getBirthday());
            }
            else
            {
                user.put("birthday", "2015-1-1");
            }

            if (!CommonUtil.isEmptyOrNull(info.getContact()))
            {
                user.put("contact", info.getContact());
            }
            else
            {
                user.put("contact", "xxxxxx");
            }

            if (!CommonUtil.isEmptyOrNull(info.getEmail()))
            {
                user.put("email", info.getEmail());
            }
            else
            {
                user.put("email", "xxx@xx.xxx");
            }

            if (!CommonUtil.isEmptyOrNull(info.getLocation()))
            {
                user.put("location", info.getLocation());
            }
            else
            {
                user.put("location", "北京");
            }

            if (!CommonUtil.isEmptyOrNull(info.getSex()))
            {
                user.put("sex", info.getSex());
            }
            else
            {
                user.put("sex", "male");
            }

            // Score and check-in count are sent as strings, with "0" when empty.
            if (!CommonUtil.isEmptyOrNull(info.getScoreNum()))
            {
                user.put("score_num", info.getScoreNum());
            }
            else
            {
                user.put("score_num", "0");
            }

            if (!CommonUtil.isEmptyOrNull(info.getCheckedInCount()))
            {
                user.put("checked_in_count", info.getCheckedInCount());
            }
            else
            {
                user.put("checked_in_count", "0");
            }

            if (!CommonUtil.isEmptyOrNull(info.getCheckedInAt()))
            {
                user.put("checked_in_at", info.getCheckedInAt());
            }
            else
            {
                user.put("checked_in_at", "2015-1-1 01:01");
            }


            // Putting into prm replaces any earlier "user" value.
            prm.put("user", user);
            // The token is put without a check; with this JSONObject put, a null token removes
            // auth_token instead of storing a null.
            prm.put("auth_token", info.getToken());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
