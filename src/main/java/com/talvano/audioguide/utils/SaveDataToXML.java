/*
 * Stores login state, user profile fields, app settings, a per-user daily counter and third-party
 * login ids in SharedPreferences. Everything except third-party data goes to the private "login"
 * file; third-party data lives in "third_login". Each writer opens an editor and commits
 * synchronously. Each reader supplies a default for absent keys, so a fresh install reads as
 * first-opened, with an empty token and the fixed profile defaults shown in getLoginUser.
 */
package com.talvano.audioguide.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talvano.audioguide.activity.userCenter.MyUserInfo;

import java.util.Date;

public class SaveDataToXML {

    private static final String TAG = "SaveDataToXML";

    /**
     * Name of the preferences file shared by all methods except the third-party ones, not a key.
     */
    private static final String SHARE_LOGIN = "login";
    private static final String KEY_TOKEN = "auth_token";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_NAME = "user_name";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_TYPE = "login_type";
    private static final String KEY_PIC_ID = "pic_id";
    private static final String KEY_AVATAR_URL = "avatar_url";
    private static final String KEY_SEX = "sex";
    private static final String KEY_PHONE = "phone";

    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_CONTACT = "contact";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_ZONE = "zone";
    private static final String KEY_SCORE_NUM = "score_num";
    private static final String KEY_CHECKED_IN_COUNT = "checked_in_count";
    private static final String KEY_CHECKED_IN_AT = "checked_in_at";

    /**
     * Existing saved data is found by this exact key text, so changing it makes isFirstOpened fall
     * back to its default true.
     */
    private static final String KEY_IS_FIRST_OPEN = "is_fitst_open";

    private static final String KEY_AUTO_LOCATION = "key_auto_location";
    private static final String KEY_ONLY_WIFI = "key_only_wifi";
    private static final String KEY_NOTIFICATION = "key_notification";

    //第三方登录
    private static final String SAVE_THIRD_LOGIN = "third_login";
    private static final String THIRD_LOGIN_NAME = "third_login_name";

    public static void setFirstOpened(Context con, boolean isFirstOpened) {
        // MODE_PRIVATE keeps the file readable only by this app.
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SHARE_LOGIN, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean(KEY_IS_FIRST_OPEN, isFirstOpened);
        editor.commit();
    }

    /**
     * Defaults to true, so an install that never called setFirstOpened counts as first opened.
     */
    public static boolean isFirstOpened(Context con) {
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SHARE_LOGIN, Activity.MODE_PRIVATE);
        return mySharedPreferences.getBoolean(KEY_IS_FIRST_OPEN, true);
    }

    /**
     * Copies every profile field of info into the login file and removes any stored password;
     * commit writes synchronously and its boolean result is ignored.
     */
    public static void saveLoginData(Context con, MyUserInfo info) {
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SHARE_LOGIN, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(KEY_TOKEN, info.getToken());
        editor.putString(KEY_DISPLAY_NAME, info.getDisplayName());
        // Falls back to the phone number as the username; this also changes the caller's info
        // object.
        if (CommonUtil.isEmptyOrNull(info.getUsername()))
            info.setUsername(info.getPhone());
        editor.putString(KEY_NAME, info.getUsername());
        editor.remove(KEY_PWD);
        editor.putString(KEY_TYPE, info.getType());
        editor.putString(KEY_AVATAR_URL, info.getAvatarUrl());
        editor.putString(KEY_SEX, info.getSex());
        editor.putString(KEY_PHONE, info.getPhone());
        editor.putString(KEY_BIRTHDAY, info.getBirthday());
        editor.putString(KEY_CONTACT, info.getContact());
        editor.putString(KEY_EMAIL, info.getEmail());
        editor.putString(KEY_LOCATION, info.getLocation());
        editor.putString(KEY_ZONE, info.getZone());
        editor.putString(KEY_SCORE_NUM, info.getScoreNum());
        editor.putString(KEY_CHECKED_IN_COUNT, info.getCheckedInCount());
        editor.putString(KEY_CHECKED_IN_AT, info.getCheckedInAt());
        editor.commit();
    }

    /**
     * Overwrites only the three check-in fields, leaving the rest of the saved profile as
     * saveLoginData left it.
     */
    public static void saveCheckInData(Context con, String scoreNum, String checkedInCount, String checkedInAt) {
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SHARE_LOGIN, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(KEY_SCORE_NUM, scoreNum);
        editor.putString(KEY_CHECKED_IN_COUNT, checkedInCount);
        editor.putString(KEY_CHECKED_IN_AT, checkedInAt);
        editor.commit();
    }


    public static void saveAppSettings(Context con, boolean isAutoLocation, boolean isDataOnlyWifi,
                                       boolean isReceiveNotification) {
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SHARE_LOGIN, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean(KEY_AUTO_LOCATION, isAutoLocation);
        editor.putBoolean(KEY_ONLY_WIFI, isDataOnlyWifi);
        editor.putBoolean(KEY_NOTIFICATION, isReceiveNotification);
        editor.commit();
    }

    /**
     * Unset settings read as auto location on, Wi-Fi-only off and notifications on.
     */
    public static boolean isAutoLocation(Context con) {
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SHARE_LOGIN, Activity.MODE_PRIVATE);
        return mySharedPreferences.getBoolean(KEY_AUTO_LOCATION, true);
    }

    public static boolean isLoadOnlyInWifi(Context con) {
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SHARE_LOGIN, Activity.MODE_PRIVATE);
        return mySharedPreferences.getBoolean(KEY_ONLY_WIFI, false);
    }

    public static boolean isReceiveNotification(Context con) {
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SHARE_LOGIN, Activity.MODE_PRIVATE);
        return mySharedPreferences.getBoolean(KEY_NOTIFICATION, true);
    }

    /**
     * The key is the username directly followed by the current day that CommonUtil.dateFormat
     * formats as yyyy-MM-dd, so each user and day get their own float. For username "guide" the
     * key is "guide" plus that date text; on the next day getTodayCount builds a different key and
     * returns 0. Entries for past days stay in the file.
     */
    public static void saveTodayCount(Context con, float todaySize, String username) {
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SHARE_LOGIN, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        String date = username + CommonUtil.dateFormat(new Date(), "yyyy-MM-dd");
        editor.putFloat(date, todaySize);
        editor.commit();
    }

    /**
     * Must build the key exactly as saveTodayCount does; returns 0 when nothing was saved for this
     * user today.
     */
    public static float getTodayCount(Context con, String username) {
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SHARE_LOGIN, Activity.MODE_PRIVATE);
        String date = username + CommonUtil.dateFormat(new Date(), "yyyy-MM-dd");
        return mySharedPreferences.getFloat(date, 0);
    }

    /**
     * Builds a fresh MyUserInfo from the login file, replacing each missing key with the default
     * shown. pwd reads "" after any writer in this class, since they either remove it or store "".
     */
    public static MyUserInfo getLoginUser(Context con) {
        MyUserInfo info = new MyUserInfo();
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SHARE_LOGIN, Activity.MODE_PRIVATE);
        info.setToken(mySharedPreferences.getString(KEY_TOKEN, ""));
        info.setDisplayName(mySharedPreferences.getString(KEY_DISPLAY_NAME, ""));
        info.setUsername(mySharedPreferences.getString(KEY_NAME, ""));
        info.setPwd(mySharedPreferences.getString(KEY_PWD, ""));
        info.setType(mySharedPreferences.getString(KEY_TYPE, "normal"));
        info.setAvatarUrl(mySharedPreferences.getString(KEY_AVATAR_URL, "default"));
        info.setSex(mySharedPreferences.getString(KEY_SEX, "male"));
        info.setPhone(mySharedPreferences.getString(KEY_PHONE, ""));
        info.setBirthday(mySharedPreferences.getString(KEY_BIRTHDAY, "2015-1-1"));
        info.setContact(mySharedPreferences.getString(KEY_CONTACT, "xxxxxx"));
        info.setEmail(mySharedPreferences.getString(KEY_EMAIL, "xxx@xxx.xx"));
        info.setLocation(mySharedPreferences.getString(KEY_LOCATION, "xxxx"));
        info.setZone(mySharedPreferences.getString(KEY_ZONE, "86"));
        info.setScoreNum(mySharedPreferences.getString(KEY_SCORE_NUM, "0"));
        info.setCheckedInCount(mySharedPreferences.getString(KEY_CHECKED_IN_COUNT, "0"));
        info.setCheckedInAt(mySharedPreferences.getString(KEY_CHECKED_IN_AT, "2015-1-1 01:01"));

        return info;
    }

    /**
     * Returns "" both when no token was ever saved and after logoutToken, so callers cannot tell
     * the two apart.
     */
    public static String getLoginToken(Context con) {
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SHARE_LOGIN, Activity.MODE_PRIVATE);
        return mySharedPreferences.getString(KEY_TOKEN, "");
    }

    /**
     * Blanks token and password with "" instead of removing them, leaving the username and all
     * profile fields in place.
     */
    public static void logoutToken(Context con) {
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SHARE_LOGIN, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(KEY_TOKEN, "");
        editor.putString(KEY_PWD, "");
        editor.commit();
    }

    /**
     * 保存用户的账号（密码不保存在本地）
     */
    public static void saveLoginData(Context con, String userName, String userPwd) {
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SHARE_LOGIN, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(KEY_NAME, userName);
        // Removing the key makes getUserPwd return "" afterwards.
        editor.remove(KEY_PWD);
        editor.commit();
        Log.i(TAG, "sharedpreferences写入 :  (" + userName + ", ******)");
    }

    /**
     * 获取用户的账号
     */
    public static String getUserName(Context con) {
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SHARE_LOGIN, Activity.MODE_PRIVATE);
        String userName = mySharedPreferences.getString(KEY_NAME, "");
        Log.i(TAG, "sharedpreferences读取 :  (" + KEY_NAME + ", " + userName + ")");
        return userName;
    }

    /**
     * 获取用户的密码
     */
    public static String getUserPwd(Context con) {
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SHARE_LOGIN, Activity.MODE_PRIVATE);
        String userPwd = mySharedPreferences.getString(KEY_PWD, "");
        Log.i(TAG, "sharedpreferences读取 :  (" + KEY_PWD + ", ******)");
        return userPwd;
    }

    /**
     * KEY_PIC_ID is read here with default "" and is not written by any method of this class.
     */
    public static String getImageId(Context con) {
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SHARE_LOGIN, Activity.MODE_PRIVATE);
        String imageId = mySharedPreferences.getString(KEY_PIC_ID, "");
        return imageId;
    }


    /**
     * 保存第三方登录的平台和uid
     */
    public static void saveThirdLoginData(Context con, String platName, String uid) {
        // Writes to the separate third_login file, storing the platform name as the last one used
        // and the uid under a key equal to that platform name.
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SAVE_THIRD_LOGIN, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(THIRD_LOGIN_NAME, platName);
        // Platform names share one key space with THIRD_LOGIN_NAME, so a platform named
        // "third_login_name" would overwrite the last-platform entry; each platform keeps one uid,
        // replaced on repeat logins.
        editor.putString(platName, uid);
        editor.commit();
        Log.d(TAG, "sharedpreferences写入 :  (" + platName + ", " + uid + ")");
    }

    /**
     * 获取第三方登录最后一个登录的平台名称
     */
    public static String getThirdLoginName(Context con) {
        // Returns "" until saveThirdLoginData has run.
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SAVE_THIRD_LOGIN, Activity.MODE_PRIVATE);
        String platName = mySharedPreferences.getString(THIRD_LOGIN_NAME, "");
        Log.d(TAG, "sharedpreferences读取 :  (" + THIRD_LOGIN_NAME + ", " + platName + ")");
        return platName;
    }

    /**
     * 获取第三方登录用户的uid
     */
    public static String getThirdLoginUid(Context con, String platName) {
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SAVE_THIRD_LOGIN, Activity.MODE_PRIVATE);
        // Returns "" for an unknown platform or after delThirdLoginUid.
        String uid = mySharedPreferences.getString(platName, "");
        Log.d(TAG, "sharedpreferences读取 :  (" + platName + ", " + uid + ")");
        return uid;
    }

    /**
     * 删除对应的第三方登录uid数据
     */
    public static void delThirdLoginUid(Context con, String platName) {
        SharedPreferences mySharedPreferences = con.getSharedPreferences(SAVE_THIRD_LOGIN, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // Removes only this platform's uid; THIRD_LOGIN_NAME may still name it, and
        // getThirdLoginUid for that name then returns "".
        editor.remove(platName);
        editor.commit();
    }

}
