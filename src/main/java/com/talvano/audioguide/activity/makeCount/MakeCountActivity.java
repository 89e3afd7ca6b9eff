/*
 * Shows the screen for earning points. A ListView shows sample app entries four to a row, between
 * a header and a footer, and the footer rows trigger check-in or share. A check-in posts the
 * stored login token. On success, it saves the returned score and check-in data and adds the score
 * gained since the screen opened to a per-user daily total. Pending calls are kept in fields so
 * onDestroy can cancel them.
 */
package com.talvano.audioguide.activity.makeCount;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Call;
import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.userCenter.MyUserInfo;
import com.talvano.audioguide.activity.userCenter.UserCenterActivity;
import com.talvano.audioguide.api.response.ResponseData;
import com.talvano.audioguide.utils.SaveDataToXML;
import com.talvano.audioguide.utils.network.OkHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeCountActivity extends BaseActivity {

    private ListView lv;
    private MakeCountAdapter adapter;

    private List<AppInfo> apps = new ArrayList<>();

    private View header;
    private View footer;
    private Call checkInCall;
    private Call shareCall;

    private MyUserInfo user;

    /**
     * The user's score when the screen opened. It is the baseline for the daily-total increase
     * worked out after a successful check-in.
     */
    private float oldCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_make_count);
        super.onCreate(savedInstanceState);
        TextView tv = (TextView) findViewById(R.id.tv_tab_count);
        tv.setTextColor(getResources().getColor(R.color.white));
        setHeaderTitle("赚积分");
        user = SaveDataToXML.getLoginUser(this);

        // Any failure here falls back to a baseline of 0, for example a null user, a missing score
        // or a non-numeric score.
        try {
            oldCount = Float.valueOf(user.getScoreNum());
        } catch (Exception e) {
            oldCount = 0f;
            e.printStackTrace();
        }
        getView();
    }

    @Override
    protected void onDestroy() {
        // Each call is cancelled only if it exists and is not already cancelled, so that requests
        // still pending stop once the screen is gone.
        if (checkInCall != null && !checkInCall.isCanceled())
            checkInCall.cancel();
        if (shareCall != null && !shareCall.isCanceled())
            shareCall.cancel();
        super.onDestroy();
    }

    private void getView() {
        header = LayoutInflater.from(this).inflate(R.layout.make_count_header, null);
        footer = LayoutInflater.from(this).inflate(R.layout.make_count_footer, null);

        lv = (ListView) findViewById(R.id.lv_app);
        //假数据
        for (int i = 0; i < 7; i++) {
            AppInfo item = new AppInfo();
            item.setName("app" + i);
            item.setImageUrl("https://ss1.baidu.com/6ONXsjip0QIZ8tyhnq/it/u=3007545496,4105093406&fm=96");
            apps.add(item);
        }
        adapter = new MakeCountAdapter(this, apps, new MakeCountAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(AppInfo info) {
                showSimilarToast("你点击了app   ：  " + info.getName());
            }
        });
        // The adapter is given the app list directly, and each tap on an entry just shows a toast
        // with its name.
        lv.setAdapter(adapter);
        lv.addHeaderView(header);
        lv.addFooterView(footer);
    }

    /**
     * The handler dispatches on the id of the clicked footer row. The sign row checks in, and the
     * share row only shows a toast.
     */
    public void clickMakeCountFooter(View v) {
        switch (v.getId()) {
            case R.id.rl_sign:
                String token = SaveDataToXML.getLoginToken(this);
                // A stored token longer than one character counts as logged in. Otherwise an
                // action toast shows for 2000 ms with a button that opens UserCenterActivity.
                if (token.length() > 1) {


                    checkIn();

                } else {
                    showActionToast("请先登录,再签到", 2000L, "去登录", new OnToastBtnClickListener() {
                        @Override
                        public void onClick(View v) {
                            super.onClick(v);
                            Intent it = new Intent(MakeCountActivity.this, UserCenterActivity.class);
                            startActivityWithoutAnimation(it);
                        }
                    });



                }

                break;
            case R.id.rl_share:

                showSimilarToast("点击分享");
                break;
        }
    }

    private void checkIn() {
        // The progress view is shown here and hidden again in both onSuccess and onFailure.
        progressView.setVisibility(View.VISIBLE);
        JSONObject prm = new JSONObject();

        try {
            prm.put("auth_token", SaveDataToXML.getLoginToken(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil okHttpUtil = new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {
            @Override
            public void onSuccess(JSONObject json) {
                progressView.setVisibility(View.GONE);
                ResponseData responseData = new ResponseData(json);
                // A status of 0 means the check-in was accepted. Any other status shows the
                // already-checked-in toast with the server's error message added to it.
                if (responseData.status == 0) {
                    String scoreNum = json.optString("score_num");
                    String checkInCount = json.optString("checked_in_count");
                    String date = json.optString("checked_in_at");
                    SaveDataToXML.saveCheckInData(MakeCountActivity.this, scoreNum, checkInCount, date);
                    // The daily total grows by the score gained since the screen opened. For
                    // example, with oldCount 100, a returned score_num of 110 and a stored total
                    // of 5, the saved total is 5 + 110 - 100 = 15.
                    float newCount = Float.valueOf(scoreNum);
                    float haveCount = SaveDataToXML.getTodayCount(MakeCountActivity.this, user.getUsername());
                    SaveDataToXML.saveTodayCount(MakeCountActivity.this, haveCount + newCount - oldCount, user.getUsername());
                    showSimilarToast("签到成功");
                } else {
                    showSimilarToast("今天已经签过到了，明天再来吧" + responseData.errorMsg);
                }

            }

            @Override
            public void onFailure() {
                progressView.setVisibility(View.GONE);
                showSimilarToast("网络不给力哦亲");
            }
        });
        // The Call is stored in checkInCall so that onDestroy can cancel it while it is still
        // pending.
        checkInCall = okHttpUtil.connectByPost("http://www.guide.example:2000/api/attendances/check_in.json", prm.toString());
    }
}
