package com.talvano.audioguide.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.helpAndFeedback.HelpAndFeedbackActivity;
import com.talvano.audioguide.activity.userCenterNew.AppUpdateInfo;
import com.talvano.audioguide.api.response.ResponseData;
import com.talvano.audioguide.utils.network.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_more);
        super.onCreate(savedInstanceState);
        setHeaderTitle("更多");
    }

    public void clickMore(View view) {
        Intent it = new Intent();
        switch (view.getId()) {
            case R.id.rl_guide:
                showSimilarToast("点我干什么，干什么，啊...");
                break;
            case R.id.rl_help:
                it.setClass(this, HelpAndFeedbackActivity.class);
                startActivity(it);
                break;
            case R.id.rl_update:
                checkUpdate();
                break;
            case R.id.rl_about:
                showSimilarToast("点我干什么，干什么，啊...");
                break;
        }

    }

    /**
     * @Description 检测APP是否需要更新
     */
    private void checkUpdate() {
        progressView.setVisibility(View.VISIBLE);
        JSONObject object = new JSONObject();
        try {
            object.put("app_type", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil httpUtil = new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {

            @Override
            public void onSuccess(JSONObject json) {
                progressView.setVisibility(View.GONE);
                new ResponseData(json);
                final AppUpdateInfo info = new AppUpdateInfo();
                info.setForced(json.optInt("is_forced") == 1 ? true : false);
                info.setMsg(json.optString("description"));
                info.setTitle(json.optString("title"));
                info.setVersion(json.optString("version"));
                info.setDownloadUrl(json.optString("url"));
                // Fixed values override the server response
                info.setForced(false);
                info.setTitle("更新");
                info.setMsg("我们要更新了！");
                info.setDownloadUrl("http://download.example/android/app_1.0.7.apk");
                if (!info.getDownloadUrl().endsWith(".apk")) {
                    showSimilarToast("下载链接有误 : " + info.getDownloadUrl());
                } else {
                    if (info.isForced()) {
                        showBaseDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startUpdate(info);
                            }
                        }, "版本更新", info.getMsg(), "", "开始下载");
                    } else {
                        showBaseDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startUpdate(info);
                            }
                        }, "版本更新", info.getMsg(), "取消", "开始下载");
                    }
                }
            }

            @Override
            public void onFailure() {
                progressView.setVisibility(View.GONE);
                showSimilarToast("网络不给力哦亲");
            }
        });
        initCall = httpUtil.connectByPost("http://api.example:2000/api/updates/get_latest.json",
                object.toString());

    }
}
