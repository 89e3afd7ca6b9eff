/*
 * Runs the sign-in and sign-up screen. One layout holds both a username/password login form and a
 * phone registration form, and isRegister decides which one is visible. Password login posts once
 * to the login endpoint. Phone registration first requests an SMS code and runs a resend countdown
 * of about 60 seconds, driven by a Timer whose ticks are passed to codeSMSHandler; it then
 * verifies the code and only on success posts the create request. QQ and WeChat sign-in go through
 * the Umeng social service to get a uid and profile, then post to the same create endpoint. Every
 * successful path saves userInfo as the login user and closes the activity.
 */
package com.talvano.audioguide.activity.loginOrRegister;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.userCenter.MyUserInfo;
import com.talvano.audioguide.activity.userCenter.RegisterRequest;
import com.talvano.audioguide.activity.userCenter.RegisterResponse;
import com.talvano.audioguide.api.response.ResponseData;
import com.talvano.audioguide.constant.GlobalConstant;
import com.talvano.audioguide.utils.CommonUtil;
import com.talvano.audioguide.utils.SaveDataToXML;
import com.talvano.audioguide.utils.network.OkHttpUtil;
import com.talvano.audioguide.utils.ui.MyEditText;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆or注册页
 */
public class LoginOrRegisterActivity extends BaseActivity {

    /**
     * Selects which form getView shows and what the main button does; it is set from the
     * "is_register" intent extra in onCreate and flipped by clickHeader.
     */
    private boolean isRegister = false;
    /**
     * Umeng social service used for QQ/WeChat authorization and profile lookup; it is created in
     * initThirdLogin, which onCreate calls before any third-party button can be tapped.
     */
    private UMSocialService mLoginControler;
    private RelativeLayout rlLogin;
    private Button btn;
    private LinearLayout llRegister;
    private MyEditText etUser, etPwd, //登陆用
            etZone, etPhone, etCode, etPwd1, etPwd2;//注册用
    //验证码相关
    private Button btnGetCodePop;
    /**
     * One more than the seconds shown. startCodeTimer resets codeTime to 61, each tick first
     * decrements it to 60, 59 and so on, and the countdown ends once it reaches 1, so the button
     * displays 60s down to 1s.
     */
    private final int CODE_WAIT_TIME = 60 + 1;
    /**
     * Remaining seconds. It is written on the handler's thread by codeSMSHandler and read on the
     * Timer's thread inside the TimerTask.
     */
    private int codeTime = CODE_WAIT_TIME;
    private Timer codeTimer;
    private TimerTask codeTimerTask;
    /**
     * True from startCodeTimer until message 22 ends the countdown. While it is set, taps on the
     * code button neither send a new SMS request nor start a second timer.
     */
    private boolean isTiming = false;
    private MyUserInfo userInfo;//把上次登陆的用户信息显示在页面上，用来进行默认登陆 || 把正在注册（登录）的用户信息暂时保存，以供成功后，保存登陆状态

    //网络请求
    private Call loginCall, getCheckCd, registerCall, verifyCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before BaseActivity.onCreate runs, so the base class already has
        // these views in place when it executes.
        setContentView(R.layout.activity_login_or_register);
        super.onCreate(savedInstanceState);
        isRegister = getIntent().getBooleanExtra("is_register", false);
        initThirdLogin();
        getView();
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled and the Timer's background thread is stopped, so no
        // countdown messages keep being posted after the screen goes away.
        if (loginCall != null && !loginCall.isCanceled()) loginCall.cancel();
        if (registerCall != null && !registerCall.isCanceled()) registerCall.cancel();
        if (verifyCall != null && !verifyCall.isCanceled()) verifyCall.cancel();
        if (getCheckCd != null && !getCheckCd.isCanceled()) getCheckCd.cancel();
        if (codeTimer != null) codeTimer.cancel();
        super.onDestroy();
    }

    /**
     * Header tabs switch mode in place without restarting the activity; getView re-binds every
     * view and resets the zone field to 86 each time.
     */
    public void clickHeader(View v) {
        clickView(v);
        switch (v.getId()) {
            case R.id.tv_login_header:
                isRegister = false;
                getView();
                break;
            case R.id.tv_register_header:
                isRegister = true;
                getView();
                break;
        }
    }

    /**
     * Looks up all views afresh on each call and shows one form while hiding the other. The active
     * tab's header gets the translucent white background and the other header becomes transparent.
     */
    private void getView() {
        findViewById(R.id.tv_title).setVisibility(View.INVISIBLE);
        findViewById(R.id.rl_login_or_register).setVisibility(View.VISIBLE);

        rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
        llRegister = (LinearLayout) findViewById(R.id.ll_register);

        etUser = (MyEditText) findViewById(R.id.et_username);
        etPwd = (MyEditText) findViewById(R.id.et_pwd);

        etZone = (MyEditText) findViewById(R.id.et_zone);
        // The country code is reset to 86 whenever the form is rebuilt, so switching tabs discards
        // any zone the user typed.
        etZone.setText("86");
        etPhone = (MyEditText) findViewById(R.id.et_phone);
        etCode = (MyEditText) findViewById(R.id.et_code);
        etPwd1 = (MyEditText) findViewById(R.id.et_pwd1);
        etPwd2 = (MyEditText) findViewById(R.id.et_pwd2);
        btnGetCodePop = (Button) findViewById(R.id.btn_code);

        btn = (Button) findViewById(R.id.btn);
        btn.setText(isRegister ? "注　册" : "登　录");
        if (isRegister) {
            llRegister.setVisibility(View.VISIBLE);
            rlLogin.setVisibility(View.GONE);
            findViewById(R.id.tv_login_header).setBackgroundColor(getResources().getColor(R.color.transparent));
            findViewById(R.id.tv_register_header).setBackgroundColor(getResources().getColor(R.color.trans_white));
        } else {
            //login
            userInfo = SaveDataToXML.getLoginUser(this);
            // Prefills the last saved login name only when it is non-empty and shorter than 20
            // characters, so a long uid that doThirdLogin stores as the username is not put into
            // the field. setSelection places the cursor after the text.
            if (userInfo != null && !CommonUtil.isEmptyOrNull(userInfo.getUsername())
                    && userInfo.getUsername().length() < 20) {
                etUser.setText(userInfo.getUsername());
                etUser.setSelection(userInfo.getUsername().length());
            }
            llRegister.setVisibility(View.GONE);
            rlLogin.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_register_header).setBackgroundColor(getResources().getColor(R.color.transparent));
            findViewById(R.id.tv_login_header).setBackgroundColor(getResources().getColor(R.color.trans_white));
        }
    }

    /**
     * Shared click handler for the code button and the main button; both branches validate the
     * fields locally and only contact the server when every check passes.
     */
    public void clickBtn(View v) {
        clickView(v);
        switch (v.getId()) {
            case R.id.btn_code:
                String zone = etZone.getText().toString().trim();
                String phone = etPhone.getText().toString().trim();
                String tip = "";
                // Both checks run, so two problems produce one toast with the phone message first
                // and the zone message after a blank line. An empty zone is filled with 86, but
                // the tap still ends here and the user must tap again.
                if (zone.length() < 1) {
                    tip = "如果未输入区号，默认为中国区86";
                    etZone.setText("86");
                }
                // Requires at least 11 characters, all digits. For example, "1380000000" (10
                // digits) or "1380000000a" fails, while any digit string of 11 or more passes.
                if (phone.length() < 11 || !TextUtils.isDigitsOnly(phone)) {
                    tip = "请输入正确的手机号" + (tip.length() > 0 ? "\n\n" : "") + tip;
                    etPhone.requestFocus();
                }
                if (tip.length() > 0) {
                    //用户还没输入，让他先填好
                    if (tip.contains("86") && tip.length() < 20) {
                        showSimilarToast(tip);
                        return;
                    }
                    showSimilarToast(tip);
                    return;
                }

                //获取验证码
                if (!isTiming) {
                    // The request and the countdown start together, so the countdown runs even if
                    // the request later fails, and the isTiming guard ignores taps while it lasts.
                    doGetCheckCd();
                    startCodeTimer();
                }
                break;
            case R.id.btn:
                //登陆||注册
                if (isRegister) {
                    zone = etZone.getText().toString().trim();
                    phone = etPhone.getText().toString().trim();
                    String code = etCode.getText().toString().trim();
                    String pwd1 = etPwd1.getText().toString().trim();
                    String pwd2 = etPwd2.getText().toString().trim();
                    tip = "";
                    // Unlike the code button, these checks form an else-if chain, so only the
                    // first failing field is reported and focused. At the phone check tip is still
                    // empty, so no zone text is appended.
                    if (zone.length() < 1) {
                        tip = "如果未输入区号，默认为中国区86";
                        etZone.setText("86");
                    } else if (phone.length() < 11 || !TextUtils.isDigitsOnly(phone)) {
                        tip = "请输入正确的手机号" + (tip.length() > 0 ? "\n\n" : "") + tip;
                        etPhone.requestFocus();
                    } else if (code.length() < 1) {
                        tip = "请填写对应手机号收到的校验码";
                        etCode.requestFocus();
                    } else if (pwd1.length() < 6 || pwd1.length() > 16) {
                        tip = "请输入6-16位数字与字母组合的密码";
                        etPwd1.requestFocus();
                    } else if (!pwd1.equals(pwd2)) {
                        tip = "两次输入的密码不一致，请重新确认";
                        etPwd2.setText("");
                        etPwd2.requestFocus();
                    }
                    if (tip.length() > 0) {
                        //用户还没输入，让他先填好
                        showSimilarToast(tip);
                        return;
                    }

                    //校验验证码，通过后注册
                    doVerify();
                } else {
                    // Login only needs a non-empty username and password; whether they are correct
                    // is decided by the server reply handled in doLogin.
                    String u = etUser.getText().toString().trim();
                    String p = etPwd.getText().toString().trim();
                    if (u.length() < 1) {
                        showSimilarToast("请输入用户名/手机号 \n\n如果您还没有账户，可以使用手机号获取验证码进行注册。");
                    } else if (p.length() < 1) {
                        showSimilarToast("请输入密码");
                    } else {
                        doLogin();
                    }
                }
                break;
        }
    }

    /**
     * Posts the zone and phone as packed by RegisterRequest.setCheckCdInfo and keeps the Call in
     * getCheckCd so onDestroy can cancel it. The progress indicator is hidden on every outcome.
     */
    private void doGetCheckCd() {
        if (progressView != null) progressView.setVisibility(View.VISIBLE);
        String zone = etZone.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        RegisterRequest request = new RegisterRequest();
        request.setCheckCdInfo(zone, phone);

        OkHttpUtil httpUtil = new OkHttpUtil();
        httpUtil.setListener(new OkHttpUtil.OnOkHttpListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ResponseData data = new ResponseData(jsonObject);
                // Status 0 means the SMS was sent and 3 that the phone is already registered. Any
                // other status is shown as its number followed by the server message.
                if (data.getStatus() == 0) {
                    //验证码获取成功
                    progressView.setVisibility(View.GONE);
                    showSimilarToast("验证码已发送");
                } else if (data.getStatus() == 3) {
                    //该手机号已注册
                    progressView.setVisibility(View.GONE);
                    showSimilarToast("该手机号已注册");
                } else {
                    //失败
                    progressView.setVisibility(View.GONE);
                    showSimilarToast(data.getStatus() + "   ----  " + data.getErrorMsg());
                }
            }

            @Override
            public void onFailure() {
                progressView.setVisibility(View.GONE);
                showSimilarToast("网络不给力哦亲");
            }
        });
        getCheckCd = httpUtil.connectByPost("http://www.audioguide.example:2000/api/users/send_sms_captcha.json",
                request.getMyJSON());
    }

    /**
     * userInfo is filled before the request so the success callback can pass it to
     * RegisterResponse and then save it as the logged-in user. The JSON body carries the same
     * three values, with type "normal".
     */
    private void doLogin() {
        if (progressView != null) progressView.setVisibility(View.VISIBLE);
        String u = etUser.getText().toString().trim();
        String p = etPwd.getText().toString().trim();
        userInfo = new MyUserInfo();
        userInfo.setUsername(u);
        userInfo.setPwd(p);
        userInfo.setType("normal");
        JSONObject userJson = new JSONObject();
        try {
            userJson.put("username", u);
            userJson.put("password", p);
            userJson.put("type", "normal");
        } catch (JSONException e) {
            // JSONObject.put only throws for a null key or a non-finite number, so with these
            // string values this branch is not reached.
            e.printStackTrace();
        }

        OkHttpUtil httpUtil = new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                progressView.setVisibility(View.GONE);
                // RegisterResponse receives the userInfo built above together with the reply. On
                // status 0 that object is saved and the activity closes with the zoom-out
                // animation.
                RegisterResponse data = new RegisterResponse(userInfo, jsonObject);
                if (data.getStatus() == 0) {
                    //登陆成功
                    SaveDataToXML.saveLoginData(LoginOrRegisterActivity.this, userInfo);
                    finish();
                    overridePendingTransition(R.anim.zoom_in_none, R.anim.zoom_out);
                } else {
                    //失败
                    String str = data.getErrorMsg();
                    // Server messages are mapped by keyword. One containing both "wrong" and
                    // "password" becomes the wrong-password prompt, one containing "username" and
                    // "existing" becomes the not-registered prompt, and anything else is shown
                    // unchanged.
                    if (data.getErrorMsg().contains("wrong") && data.getErrorMsg().contains("password")) {
                        str = "请输入正确的密码";
                    } else if (data.getErrorMsg().contains("username") && data.getErrorMsg().contains("existing")) {
                        str = "该账号未注册，请注册后在登录";
                    }
                    showSimilarToast(str);
                }
            }

            @Override
            public void onFailure() {
                progressView.setVisibility(View.GONE);
                showSimilarToast("网络不给力哦亲");
            }
        });
        // Kept in loginCall so onDestroy can cancel it.
        loginCall = httpUtil.connectByPost("http://www.audioguide.example:2000/api/users/login.json", userJson.toString());
    }

    /**
     * Runs only after doVerify has accepted the code, through message 44. The phone number doubles
     * as the username, and the password comes from etPwd2, which clickBtn has already checked
     * equals etPwd1.
     */
    private void doRegister() {
        if (progressView != null) progressView.setVisibility(View.VISIBLE);
        //手机号注册
        String zone = etZone.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String pwd = etPwd2.getText().toString().trim();

        // A fresh userInfo replaces whatever getView loaded, so the success callback saves exactly
        // the account just created.
        userInfo = new MyUserInfo();
        userInfo.setZone(zone);
        userInfo.setUsername(phone);
        userInfo.setPhone(phone);
        userInfo.setPwd(pwd);
        userInfo.setType("normal");

        RegisterRequest request = new RegisterRequest(userInfo);
        OkHttpUtil httpUtil = new OkHttpUtil();
        httpUtil.setListener(new OkHttpUtil.OnOkHttpListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                RegisterResponse data = new RegisterResponse(userInfo, jsonObject);
                // Same status meanings as the code request: 0 created, 3 phone already registered,
                // anything else shown as number plus message.
                if (data.getStatus() == 0) {
                    //注册成功,保存用户信息，返回
                    progressView.setVisibility(View.GONE);
                    SaveDataToXML.saveLoginData(LoginOrRegisterActivity.this, userInfo);
                    finish();
                    overridePendingTransition(R.anim.zoom_in_none, R.anim.zoom_out);
                } else if (data.getStatus() == 3) {
                    //该手机号已注册
                    progressView.setVisibility(View.GONE);
                    showSimilarToast("该手机号已注册");
                } else {
                    //失败
                    progressView.setVisibility(View.GONE);
                    showSimilarToast(data.getStatus() + "   ----  " + data.getErrorMsg());
                }
            }

            @Override
            public void onFailure() {
                progressView.setVisibility(View.GONE);
                showSimilarToast("网络不给力哦亲");
            }
        });
        registerCall = httpUtil.connectByPost("http://www.audioguide.example:2000/api/users/create.json",
                request.getMyJSON());
    }

    /**
     * Sends {"user":{phone, code, zone, app_type:"android"}} without showing the progress
     * indicator. The result is not handled inline but posted to codeSMSHandler as 44 (register) or
     * 55 (code rejected).
     */
    private void doVerify() {
        String code = etCode.getText().toString().trim();
        String zone = etZone.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        JSONObject obj = new JSONObject();
        JSONObject user = new JSONObject();
        try {
            user.put("phone", phone);
            user.put("code", code);
            user.put("zone", zone);
            user.put("app_type", "android");
            obj.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil httpUtil = new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ResponseData data = new ResponseData(jsonObject);
                // Passing the outcome as a message makes doRegister and the error toast run on the
                // handler's thread, the one that created the activity.
                if (data.getStatus() == 0) {
                    //成功，注册
                    codeSMSHandler.sendEmptyMessage(44);
                } else {
                    //失败
                    codeSMSHandler.sendEmptyMessage(55);
                }
            }

            @Override
            public void onFailure() {
                progressView.setVisibility(View.GONE);
                showSimilarToast("网络不给力哦亲");
            }
        });
        verifyCall = httpUtil.connectByPost("http://www.audioguide.example:2000/api/users/verify.json", obj.toString());
    }

    /**
     * Message codes: 11 is one countdown tick, 22 ends the countdown, 44 means the code was
     * verified so registration starts, and 55 means the code was rejected; 33 and 66 each only
     * show a toast. Built with no Looper argument, the handler runs messages on the thread that
     * constructs the activity.
     */
    private Handler codeSMSHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    // Decrements before displaying, so the first tick after a reset shows 60
                    // rather than 61.
                    codeTime--;
                    btnGetCodePop.setEnabled(false);
                    btnGetCodePop.setBackgroundResource(R.drawable.shap_gray_solid_rectangle);
                    btnGetCodePop.setText(codeTime + "s重新获取");
                    break;
                case 22:
                    // Stops both the Timer thread and its task, re-enables the button with the
                    // orange background and clears isTiming so a new code can be requested.
                    codeTimer.cancel();
                    codeTimerTask.cancel();
                    btnGetCodePop.setEnabled(true);
                    btnGetCodePop.setBackgroundResource(R.drawable.btn_shap_orange_rectangle);
                    btnGetCodePop.setText("重新获取");
                    isTiming = false;
                    break;
                case 33:
                    showSimilarToast("验证码已发送");
                    break;
                case 44:
                    //注册
                    doRegister();
                    break;
                case 55:
                    progressView.setVisibility(View.GONE);
                    showSimilarToast("验证码错误，请稍后再试");
                    etCode.requestFocus();
                    break;
                case 66:
                    showSimilarToast("验证码发送失败，请稍后再试");
                    break;
            }
        }
    };

    /**
     * Runs at once (delay 0) and then every 1000 ms on the Timer's own thread. The task only posts
     * messages and leaves all view changes to codeSMSHandler. Each call creates a new Timer.
     */
    private void startCodeTimer() {
        codeTime = CODE_WAIT_TIME;
        codeTimer = new Timer();
        codeTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Trace: codeTime 61 sends 11, which shows 60; at 2 it sends 11, which shows 1.
                // The next tick sees 1 and sends 22, about 60 seconds after the tap.
                if (codeTime > 1) {
                    codeSMSHandler.sendEmptyMessage(11);
                } else {
                    codeSMSHandler.sendEmptyMessage(22);
                }
            }
        };
        codeTimer.schedule(codeTimerTask, 0, 1000);
        isTiming = true;
    }

    /**
     * 三方登录
     */
    public void initThirdLogin() {
        //参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP KEY
        //微信 appId appSecret
        mLoginControler = UMServiceFactory.getUMSocialService("com.umeng.login");
        // Registers the QQ and WeChat handlers with the Umeng social SDK using the credentials in
        // GlobalConstant; this has to happen before doOauth or getPlatformInfo is used for either
        // platform.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, GlobalConstant.QQ_APP_ID,
                GlobalConstant.QQ_APP_KEY);
        qqSsoHandler.addToSocialSDK();
        UMWXHandler wxHandler = new UMWXHandler(this, GlobalConstant.WEIXIN_APP_ID, GlobalConstant.APP_SECRECT);
        wxHandler.addToSocialSDK();
    }

    /**
     * The progress indicator is shown first, and each failure path hides it again. WeChat is
     * checked for an installed client before authorizing; QQ is authorized directly.
     */
    public void clickThirdLogin(View view) {
        if (progressView != null) progressView.setVisibility(View.VISIBLE);
        switch (view.getId()) {
            case R.id.rl_wx:
                if (!mLoginControler.getConfig().getSsoHandler(10086).isClientInstalled()) {
                    if (progressView != null) progressView.setVisibility(View.GONE);
                    Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_LONG).show();
                } else {
                    doOauth(SHARE_MEDIA.WEIXIN, "weixin");
                }
                break;
            case R.id.rl_qq:
                doOauth(SHARE_MEDIA.QQ, "qq");
                break;
        }
    }

    /**
     * Skips the authorization dialog when the SDK reports the platform as already authorized, the
     * saved third-party login name equals this platform's enum name, and a saved uid exists;
     * getInfo then uses that saved uid. Otherwise the user authorizes and the uid comes from the
     * returned Bundle.
     */
    private void doOauth(final SHARE_MEDIA mPlatform, final String platName) {
        final String thirdName = SaveDataToXML.getThirdLoginName(this);
        final String thirdUid = SaveDataToXML.getThirdLoginUid(this, mPlatform.name());
        if (OauthHelper.isAuthenticated(this, mPlatform) //true表示已经授权过了
                && thirdName.equals(mPlatform.name())
                && !CommonUtil.isEmptyOrNull(thirdUid)) {
            getInfo(mPlatform, platName, true, thirdUid);
        } else {
            mLoginControler.doOauthVerify(this, mPlatform, new SocializeListeners.UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {
                }

                @Override
                public void onError(SocializeException e, SHARE_MEDIA platform) {
                    if (progressView != null) progressView.setVisibility(View.GONE);
                    Toast.makeText(LoginOrRegisterActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(Bundle value, SHARE_MEDIA platform) {
                    // An authorization without a non-empty "uid" in the Bundle counts as a
                    // failure, because doThirdLogin builds the username and password from that
                    // uid.
                    if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                        Log.d("**********uid**********", value.getString("uid"));
                        //获取详细信息
                        getInfo(mPlatform, platName, false, value.getString("uid"));
                    } else {
                        if (progressView != null) progressView.setVisibility(View.GONE);
                        Toast.makeText(LoginOrRegisterActivity.this, "授权失败", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    if (progressView != null) progressView.setVisibility(View.GONE);
                    Toast.makeText(LoginOrRegisterActivity.this, "取消授权", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void getInfo(SHARE_MEDIA mPlatform, final String platName, boolean finish, final String uid) {
        // Fetches the platform profile. Only status 200 with a non-null map leads on to
        // doThirdLogin; anything else hides the progress indicator and shows the failure toast.
        mLoginControler.getPlatformInfo(this, mPlatform, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
                Toast.makeText(LoginOrRegisterActivity.this, "获取平台数据开始...", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                if (status == 200 && info != null) {
                    if (progressView != null) progressView.setVisibility(View.VISIBLE);
                    Set<String> keys = info.keySet();
                    ThirdLoginInfo thirdLoginInfo = new ThirdLoginInfo();
                    // Keys from either platform are accepted: nickname or screen_name, headimgurl
                    // or profile_image_url, gender or sex. If a map holds both keys of a pair,
                    // whichever the iteration reaches last wins.
                    for (String key : keys) {
                        if ("nickname".equals(key) || "screen_name".equals(key)) {
                            String nick = info.get(key).toString();
                            thirdLoginInfo.setNickname(nick);
                        }
                        if ("headimgurl".equals(key) || "profile_image_url".equals(key)) {
                            thirdLoginInfo.setHeadimgurl(info.get(key).toString());
                        }
                        if ("gender".equals(key)) {
                            String sex = info.get(key).toString();
                            // "gender" is compared with the Chinese word for male, so any other
                            // value, including an empty one, maps to female.
                            boolean isMan = "男".equals(sex);
                            thirdLoginInfo.setSex(isMan ? "male" : "female");
                        }
                        if ("sex".equals(key)) {
                            //性别，1代表男
                            String sex = info.get(key).toString();
                            // "sex" uses 1 for male; any other value, such as "2" or "0", becomes
                            // female.
                            thirdLoginInfo.setSex("1".equals(sex) ? "male" : "female");
                        }
                    }
                    doThirdLogin(platName, uid, thirdLoginInfo);
                } else {
                    if (progressView != null) progressView.setVisibility(View.GONE);
                    Toast.makeText(LoginOrRegisterActivity.this, "获取平台数据失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Third-party sign-in goes through the create endpoint whether the user is new or returning.
     * Any platName other than "qq" is sent as type "weixin".
     */
    private void doThirdLogin(String platName, String uid, ThirdLoginInfo thirdLoginInfo) {
        String type;
        //注册用的数据(一个接口)
        if ("qq".equals(platName)) {
            type = "qq";
        } else {
            type = "weixin";
        }
        userInfo = new MyUserInfo();
        userInfo.setZone("86");
        // The uid serves as the username, while zone and phone are fixed values rather than user
        // input.
        userInfo.setUsername(uid);
        userInfo.setDisplayName(thirdLoginInfo.getNickname());
        userInfo.setAvatarUrl(thirdLoginInfo.getHeadimgurl());
        userInfo.setPhone("00000000000");
        // The password is the first 8 characters of the uid, or the whole uid if it is shorter:
        // "1234567890AB" gives "12345678", and "abc" gives "abc".
        userInfo.setPwd(uid.substring(0, Math.min(8, uid.length())));//取前8位
        userInfo.setType(type);
        userInfo.setSex(thirdLoginInfo.getSex());

        RegisterRequest request = new RegisterRequest(userInfo);
        OkHttpUtil httpUtil = new OkHttpUtil();
        httpUtil.setListener(new OkHttpUtil.OnOkHttpListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                progressView.setVisibility(View.GONE);
                RegisterResponse data = new RegisterResponse(userInfo, jsonObject);
                if (data.getStatus() == 0) {
                    //登陆成功
                    SaveDataToXML.saveLoginData(LoginOrRegisterActivity.this, userInfo);
                    finish();
                    overridePendingTransition(R.anim.zoom_in_none, R.anim.zoom_out);
                } else {
                    //失败
                    showSimilarToast("登入失败，请稍后重试或使用其他方式登入");
                }
            }

            @Override
            public void onFailure() {
                progressView.setVisibility(View.GONE);
                showSimilarToast("网络不给力哦亲");
            }
        });
        // Stored in registerCall, which phone registration also uses, so onDestroy cancels
        // whichever of the two was made last.
        registerCall = httpUtil.connectByPost("http://www.audioguide.example:2000/api/users/create.json",
                request.getMyJSON());
    }
}
