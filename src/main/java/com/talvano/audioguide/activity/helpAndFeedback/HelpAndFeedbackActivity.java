/*
 * Screen for help and feedback: a tap on the common-questions row shows a toast, the phone row
 * copies the phone-number string resource to the clipboard, and the submit button sends the text
 * typed into the feedback field. Submitting needs a stored login token and non-empty text; without
 * a token an action toast offers a jump to the user center instead. sendFeedback builds the JSON
 * body, posts it through OkHttpUtil and keeps the call in the inherited initCall, and its listener
 * hides the progress view and reports the server status or a network failure.
 */
package com.talvano.audioguide.activity.helpAndFeedback;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.userCenter.UserCenterActivity;
import com.talvano.audioguide.api.response.ResponseData;
import com.talvano.audioguide.utils.SaveDataToXML;
import com.talvano.audioguide.utils.network.OkHttpUtil;
import com.talvano.audioguide.utils.ui.MyEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpAndFeedbackActivity extends BaseActivity {
    private MyEditText etFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that it is already in place when
        // BaseActivity.onCreate runs.
        setContentView(R.layout.activity_help_and_feedback);
        super.onCreate(savedInstanceState);

        setHeaderTitle("帮助与反馈");

        etFeedback = (MyEditText) findViewById(R.id.et_feedback);

    }

    public void clickInFeedback(View v) {
        clickView(v);
        switch (v.getId()) {
        case R.id.rl_usual:

            showSimilarToast("点击常见问题");
            break;
        case R.id.rl_number:
            // Copies the same string resource that the toast then quotes back to the user.
            ClipboardManager cManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cManager.setText(getString(R.string.phone));
            showSimilarToast("电话号码“" + getString(R.string.phone) + "”已经复制到剪切板！");
            break;
        case R.id.btn_feedback_submit:
            // An empty stored token counts as not logged in.
            if (SaveDataToXML.getLoginToken(HelpAndFeedbackActivity.this).length() > 0) {
                if (etFeedback.getText().toString().length() < 1) {
                    showSimilarToast("写点什么呗！");
                } else {
                    sendFeedback();
                }
            } else {
                showActionToast("请先登录,再签到", 2000, "去登录", new OnToastBtnClickListener() {
                    @Override
                    public void onClick(View view) {
                        super.onClick(view);
                        Intent it = new Intent(HelpAndFeedbackActivity.this, UserCenterActivity.class);
                        startActivityWithoutAnimation(it);
                    }
                });
            }
            break;
        }
    }

    /**
     * 提交反馈意见
     */
    private void sendFeedback() {
        if (progressView != null)
            progressView.setVisibility(View.VISIBLE);

        String description = etFeedback.getText().toString();

        // 入参封装
        JSONObject params = new JSONObject();
        try {
            // Body shape is {"auth_token": token, "feedback": {"description": text}}; a
            // JSONException is only printed, and whatever was put so far is still sent.
            params.put("auth_token", SaveDataToXML.getLoginToken(HelpAndFeedbackActivity.this));

            JSONObject feedback = new JSONObject();
            feedback.put("description", description);

            params.put("feedback", feedback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil httpUtil = new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {

            @Override
            public void onSuccess(JSONObject json) {
                progressView.setVisibility(View.GONE);
                ResponseData responseData = new ResponseData(json);
                // Status 0 means the server accepted the feedback; any other status shows the
                // server's errorMsg.
                if (responseData.status == 0) {
                    showSimilarToast("非常感谢您的宝贵意见！");
                } else {
                    showSimilarToast(responseData.errorMsg);
                }
            }

            @Override
            public void onFailure() {
                progressView.setVisibility(View.GONE);
                showSimilarToast("网络有点不给力啊亲");
            }
        });
        initCall = httpUtil.connectByPost("http://www.guide-service.example:2000/api/feedbacks/create.json",
                params.toString());
    }
}
