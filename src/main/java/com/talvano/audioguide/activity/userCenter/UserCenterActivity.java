/*
 * Runs the user centre screen, which switches between a logged-out panel (account and password
 * login, or registration by phone code) and a logged-in panel showing name, score count and
 * avatar. On resume, the stored login token decides which panel appears. A successful login or
 * registration saves the user data and slides the panels across. Registration is a chain: check
 * the phone number, open the code popup and start a countdown, request an SMS, verify the code,
 * open the password popup, then post the new account. Results of the code steps come back as
 * message numbers to codeSMSHandler, which drives the countdown button and the popup changes.
 * clickCenter is the single click entry point, and most of its branches do nothing while
 * isAnimationRun is set.
 */
package com.talvano.audioguide.activity.userCenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Call;
import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.more.MoreActivity;
import com.talvano.audioguide.activity.myAccount.MyAccountActivity;
import com.talvano.audioguide.activity.myGuide.MyGuideActivity;
import com.talvano.audioguide.activity.setUserInfo.SetUserInfoActivity;
import com.talvano.audioguide.api.response.ResponseData;
import com.talvano.audioguide.utils.CommonUtil;
import com.talvano.audioguide.utils.SaveDataToXML;
import com.talvano.audioguide.utils.TakePicUtil;
import com.talvano.audioguide.utils.network.OkHttpUtil;
import com.talvano.audioguide.utils.ui.MyEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity {
    /**
     * Width of the logged-out panel, read after the first layout. It is the slide distance for
     * both panel animations and stays 0 until the layout listener in onResume has run.
     */
    private float moveWidth;
    private RelativeLayout rlHeaderImage, rlLogin, rlLogout;
    private ImageView ivHeader;
    private MyEditText etAreaCode, etUser, etPwd;
    private Button btnLogout;
    private TextView tvName, tvCount;
    /**
     * Kept so that onDestroy can cancel a login or registration request that is still pending.
     */
    private Call loginCall, registerCall;
    /**
     * Account shown in the logged-in panel. Each login or registration attempt replaces it with a
     * fresh object, and loadLoginData reads it, so it must be set before that runs.
     */
    private MyUserInfo userInfo;

/*    弹出界面布局：获取验证码*/
    private View vPlur;
    private RelativeLayout rlGetCode;
    private MyEditText etGetCode;
    private TextView tvCodeNote;
    private Button btnGetCodePop;
/*    第二个弹出界面布局：重置密码*/
    private RelativeLayout rlSetPwd;
    private MyEditText etPwdPop1,etPwdPop2;
    private TextView cbShowPwd;
    private Button btnLoginPop;

/*    获取验证码相关*/
    private final int CODE_WAIT_TIME = 61;
    private int codeTime = CODE_WAIT_TIME;
    private Timer codeTimer;
    private TimerTask codeTimerTask;
    /**
     * True from startCodeTimer until message 22 arrives; it stops btn_code from requesting a
     * second SMS while a countdown is running.
     */
    private boolean isTiming = false;

    /**
     * Receives result numbers from postCode and ticks from the timer thread: 33 code sent, 66 send
     * failed, 44 code correct, 55 code wrong, 11 countdown tick, 22 countdown finished. It is
     * built with no looper argument in a field initializer, so it is bound to the thread that
     * creates the activity, and its cases can touch views.
     */
    private Handler codeSMSHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 33:
                    showSimilarToast("验证码已发送");
                    break;
                case 11:
                    // The decrement happens here rather than in the timer task, so the value the
                    // task tests only changes as messages are handled.
                    codeTime--;
                    btnGetCodePop.setEnabled(false);
                    btnGetCodePop.setBackgroundResource(R.drawable.shap_gray_solid_rectangle);
                    btnGetCodePop.setText(codeTime + "s重新获取");
                    break;
                case 22:
                    // Both are cancelled so that no further ticks arrive, and the button is
                    // re-enabled so the user can ask for a new code.
                    codeTimer.cancel();
                    codeTimerTask.cancel();
                    btnGetCodePop.setEnabled(true);
                    btnGetCodePop.setBackgroundResource(R.drawable.btn_shap_orange_rectangle);
                    btnGetCodePop.setText("重新获取");
                    isTiming = false;
                    break;
                case 55:
                    // :验证码错误
                    progressView.setVisibility(View.GONE);
                    showSimilarToast("验证码错误，请稍后再试");
                    break;
                case 44:
//                    验证码正确
                    progressView.setVisibility(View.GONE);
                    // A correct code moves the flow on to the password popup.
                    showSetPwdView();
                    break;
                case 66:
//                    发送验证码失败
                    showSimilarToast("验证码发送失败，请稍后再试");
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with the
        // views already inflated.
        setContentView(R.layout.activity_user_center);
        super.onCreate(savedInstanceState);

        TextView tvTabMine = (TextView) findViewById(R.id.tv_tab_mine);
        // Marks the mine tab as the current tab in the bottom bar.
        tvTabMine.setTextColor(getResources().getColor(R.color.white));

        // Binds every view field. onResume, the handler and the click branches all use them, so
        // this has to run here.
        getView();
    }

    private void getView() {
        rlHeaderImage = (RelativeLayout) findViewById(R.id.rl_header);
        rlLogin = (RelativeLayout) findViewById(R.id.rl_user_login);
        rlLogout = (RelativeLayout) findViewById(R.id.rl_user_nologin);
        ivHeader = (ImageView) findViewById(R.id.ib_header_in_center);
        etAreaCode = (MyEditText) findViewById(R.id.et_area_code);
        etUser = (MyEditText) findViewById(R.id.et_user);
        etPwd = (MyEditText) findViewById(R.id.et_pwd);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvCount = (TextView) findViewById(R.id.tv_count);
        tvCodeNote = (TextView) findViewById(R.id.tv_note);
        btnGetCodePop = (Button) findViewById(R.id.btn_get_code);
        btnLogout = (Button) findViewById(R.id.btn_logout);
        vPlur = findViewById(R.id.v_bg);
        rlGetCode = (RelativeLayout) findViewById(R.id.rl_get_code);
        etGetCode = (MyEditText) findViewById(R.id.et_code);
        rlSetPwd = (RelativeLayout) findViewById(R.id.rl_set_pwd);
        etPwdPop1 = (MyEditText) findViewById(R.id.et_pwd1);
        etPwdPop2 = (MyEditText) findViewById(R.id.et_pwd2);
        cbShowPwd = (TextView) findViewById(R.id.tv_show_pwd);
        btnLoginPop = (Button) findViewById(R.id.btn_login_pop);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        // A view's width is only known after layout, so panel setup waits for the next global
        // layout. The listener removes itself and runs once per registration, and each onResume
        // adds a new one.
        rlLogout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The removal method was renamed at JELLY_BEAN, so the older name is used below
                // that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rlLogout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rlLogout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                moveWidth = rlLogout.getWidth();
                if (SaveDataToXML.getLoginToken(UserCenterActivity.this).length() > 0) {
                    userInfo = SaveDataToXML.getLoginUser(UserCenterActivity.this);
                    loadLoginData();
                    // Without animation both panels jump straight into place, since every duration
                    // and delay becomes 0.
                    showLoginView(false);

                } else {
//                    没有缓存的登录信息，预填测试账号
                    etUser.setText("13800000000");
                    etPwd.setText("YOUR_PASSWORD");
                    TakePicUtil.loadHeaderImage(ivHeader, "default");
                }
            }
        });
//        有缓存登录信息,直接显示账号
        if (SaveDataToXML.getLoginToken(this).length() > 0) {
            userInfo = SaveDataToXML.getLoginUser(this);
            loadLoginData();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pending requests and the timer are stopped as the screen goes away; otherwise the timer
        // task would keep posting ticks to codeSMSHandler.
        if (loginCall != null && !loginCall.isCanceled()) {
            loginCall.cancel();
        }
        if (registerCall != null && !registerCall.isCanceled()) {
            registerCall.cancel();
        }
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        super.onDestroy();
    }

    //    点击跳转到其它页面
    public void clickCenter(View view) {
        // Shared click handler for the screen. The three login fields are read up front for the
        // branches that need them.
        clickView(view);
        String area = etAreaCode.getText().toString().trim();
        String account = etUser.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        String error;
        Intent intent;
        switch (view.getId()) {
            // The guide, account and settings pages open only when the stored token is non-empty;
            // otherwise a please-log-in toast is shown.
            case R.id.rl_guide:
                if (SaveDataToXML.getLoginToken(this).length() > 0) {
/*            跳转到我的导览界面：*/
                    intent = new Intent(this, MyGuideActivity.class);
                    startActivity(intent);
                } else {
                    showSimilarToast("请先登录");
                }
                break;
            case R.id.ib_header_in_center:
                if (SaveDataToXML.getLoginToken(this).length() > 0) {
                    intent = new Intent(this, SetUserInfoActivity.class);
                    // rl_setting opens this same screen without the extra, so the flag marks that
                    // the avatar was tapped.
                    intent.putExtra("click_header", true);
                    startActivity(intent);
                } else {
                    showSimilarToast("请先登录");
                }
                break;
            case R.id.rl_account:
                if (SaveDataToXML.getLoginToken(this).length() > 0) {
            /*    跳转到我的账户界面：*/
                    intent = new Intent(this, MyAccountActivity.class);
                    startActivity(intent);
                } else {
                    showSimilarToast("请先登录");
                }
                break;
            case R.id.rl_setting:
                if (SaveDataToXML.getLoginToken(this).length() > 0) {
                    //    跳转到设置界面：
                    intent = new Intent(this, SetUserInfoActivity.class);
                    startActivity(intent);
                } else {
                    showSimilarToast("请先登录");
                }
                break;
            case R.id.rl_more:
/*      跳转"更多"界面*/

                intent = new Intent(this, MoreActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_logout:
                // The token is dropped before the panels swap, and showLoginOutView then reads the
                // saved user to refill the account field.
                SaveDataToXML.logoutToken(this);
                showLoginOutView();
                break;


            case R.id.btn_get_code:
                // Resend from inside the popup. Message 11 keeps this button disabled during a
                // countdown, so it only fires once a countdown has ended.
                if (!isAnimationRun) {
                    startCodeTimer();
                    postCode("send_sms_captcha.json", 33, 66);
                }
                break;
            case R.id.btn_code:
                if (!isAnimationRun) {
                    error = "";
                    // Example: an empty area code with phone 1380000 gives the phone message, two
                    // newlines, then the area note (27 chars). An empty area code with a valid
                    // 11-digit phone leaves only the 16-char area note.
                    if (area.length() < 1) {
                        error = "如果未输入区号，默认为中国区86";
                        etAreaCode.setText("86");
                    }
                    // Needs at least 11 characters, all of them digits; longer digit strings pass.
                    if (account.length() < 11 || !TextUtils.isDigitsOnly(account)) {
                        error = "请输入正确的手机号" + (error.length() > 0 ? "\n\n" : "") + error;
                        etUser.requestFocus();
                    }

                    if (error.length() > 0) {
                        // Only the area note is set here. The popup opens and the note is shown,
                        // but no code is sent and tvCodeNote is left unchanged, so the user sends
                        // from btn_get_code inside the popup. Any phone error keeps the popup
                        // closed.
                        if (error.contains("86") && error.length() < 20) {
                            showGetCodeView(vPlur, rlGetCode, true);
                            showSimilarToast(error);
                        } else {
                            showSimilarToast(error);
                        }
                    } else {
                        tvCodeNote.setText("正在发送验证码至" + CommonUtil.getHalfHiddenPhoneNum(account));
                        // If an earlier countdown is still running, the popup reopens without a
                        // second SMS request.
                        if (!isTiming) {
                            startCodeTimer();
                            postCode("send_sms_captcha.json", 33, 66);
                        }
                        showGetCodeView(vPlur, rlGetCode, true);
                    }
                }

                break;
            case R.id.btn_close:
                if (!isAnimationRun) {
                    hideGetCodeView(rlGetCode);
                }
                break;
            case R.id.btn_close1:
                if (!isAnimationRun) {
                    hideGetCodeView(rlSetPwd);
                }
                break;
            case R.id.btn_next:
                if (!isAnimationRun) {
                    // An empty code is rejected on the spot. Otherwise the spinner stays up until
                    // message 44 or 55 hides it.
                    String code = etGetCode.getText().toString().trim();
                    if (code.length() < 1) {
                        showSimilarToast("请输入验证码");
                    } else {
                        progressView.setVisibility(View.VISIBLE);
                        postCode("verify.json", 44, 55);
                    }
                }
                break;
            case R.id.tv_show_pwd:
                if (!isAnimationRun) {
                    // The text view's selected state holds the show/hide choice, and it is applied
                    // to both password fields together.
                    cbShowPwd.setSelected(!cbShowPwd.isSelected());
                    showPwd(cbShowPwd.isSelected(), etPwdPop1, etPwdPop2);
                }
                break;
            case R.id.btn_login_pop:
                if (!isAnimationRun) {
                    String pwd1 = etPwdPop1.getText().toString().trim();
                    String pwd2 = etPwdPop2.getText().toString().trim();
                if (pwd1.length() < 1) {
                    showSimilarToast("请输入密码");
                } else if (pwd1.length() != pwd2.length() || !pwd1.equals(pwd2)) {
                    showSimilarToast("两次输入的密码不一致，请重新输入");
                    etPwdPop2.setText("");
                } else {
                    // register
                    doRegister();
                }
            }
                break;
/*      忘记密码*/
            case R.id.btn_lost_pwd:
                if (!isAnimationRun) {
                    showSimilarToast("忘记密码可以使用手机短信验证登录哦！");
                }
                break;

            case R.id.btn_login:
                if (!isAnimationRun) {
                    // Login only needs a non-empty account and password; unlike the registration
                    // path, there is no phone-format check here.
                    if (account.length() < 1) {
                        showSimilarToast("请输入用户名/手机号 \n\n如果您还没有账户，可以使用手机号获取验证码进行注册。");
                    } else if (pwd.length() < 1) {
                        showSimilarToast("请输入密码");
                    } else {
                        // login
                        doLogin();
                    }
                }
                break;

        }
    }

    /**
     * Posts the username, password and type "normal" as JSON, and keeps the call in loginCall. On
     * status 0, the same userInfo passed to RegisterResponse is saved, shown and slid in with
     * animation. Any other status shows a toast with the status and error message, and a network
     * failure only hides the spinner and shows a toast.
     */
    private void doLogin() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        String username = etUser.getText().toString().trim();
        String password = etPwd.getText().toString().trim();
        userInfo = new MyUserInfo();
        userInfo.setUsername(username);
        userInfo.setPwd(password);
        userInfo.setType("normal");
        JSONObject loginObj = new JSONObject();
        try {
            loginObj.put("username", username);
            loginObj.put("password", password);
            loginObj.put("type", "normal");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil httpUtil = new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {
            @Override
            public void onSuccess(JSONObject json) {
                progressView.setVisibility(View.GONE);
                RegisterResponse response = new RegisterResponse(userInfo, json);
                if (response.getStatus() == 0) {//            成功登录
                    SaveDataToXML.saveLoginData(UserCenterActivity.this, userInfo);
                    loadLoginData();
                    showLoginView(true);
                } else {
                    showSimilarToast("用户名或者密码错误\n\n" + response.status + " : " + response.getErrorMsg());
                }
            }
            @Override
            public void onFailure() {
                progressView.setVisibility(View.GONE);
                showSimilarToast("网络不给力哦亲");
            }
        });
        loginCall = httpUtil.connectByPost("http://api.example:2000/api/users/login.json", loginObj.toString());
    }
//    注册,接口：POST  /api/users/create.json 	创建新用户
    private void doRegister() {
        // Runs only after both passwords matched, so the repeat field is read. The phone number
        // serves as both username and phone, and the area code as zone. The body comes from
        // RegisterRequest.getMyJSON, and on status 0 the password popup closes before the login
        // panel slides in.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        String zone = etAreaCode.getText().toString().trim();
        String phone = etUser.getText().toString().trim();
        String pwd = etPwdPop2.getText().toString().trim();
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
            public void onSuccess(JSONObject json) {
                progressView.setVisibility(View.GONE);
                RegisterResponse response = new RegisterResponse(userInfo, json);
                if (response.getStatus() == 0) {
                    //            成功注册
                    SaveDataToXML.saveLoginData(UserCenterActivity.this, userInfo);
                    loadLoginData();
                    hideSetPwdView();
                    showLoginView(true);
                } else {
                    showSimilarToast(response.status + "   ----  " + response.getErrorMsg());
                }
            }
            @Override
            public void onFailure() {
                progressView.setVisibility(View.GONE);
                showSimilarToast("网络不给力哦亲");
            }
        });
        registerCall = httpUtil.connectByPost("http://api.example:2000/api/users/create.json", request.getMyJSON());
    }

    /**
     * 发送验证码（成功 33，失败 66）或校验验证码（正确 44，错误 55），结果交给 codeSMSHandler
     */
    private void postCode(String api, final int ok, final int fail) {
        // Both the send and the verify endpoints get the body {"user":{"zone","phone","code"}}
        // built from the current fields; api picks the endpoint under the users path. Status 0 in
        // the response maps to ok, and any other status or a network failure maps to fail. Each
        // result goes to codeSMSHandler rather than touching views here.
        JSONObject obj = new JSONObject();
        try {
            obj.put("user", new JSONObject().put("zone", etAreaCode.getText().toString().trim())
                    .put("phone", etUser.getText().toString().trim())
                    .put("code", etGetCode.getText().toString().trim()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {
            @Override
            public void onSuccess(JSONObject json) {
                codeSMSHandler.sendEmptyMessage(new ResponseData(json).getStatus() == 0 ? ok : fail);
            }

            @Override
            public void onFailure() {
                codeSMSHandler.sendEmptyMessage(fail);
            }
        }).connectByPost("http://www.audioguide.example:2000/api/users/" + api, obj.toString());
    }

    private void startCodeTimer() {
        // Trace: codeTime resets to 61 and the task runs at once, then every second. The ticks at
        // 0 to 59 s see 61 down to 2 and post 11, so the handler shows 60s down to 1s. The tick at
        // 60 s sees 1 and posts 22, which stops the timer and re-enables the button. Each call
        // replaces the Timer and task references with new ones.
        codeTime = CODE_WAIT_TIME;
        codeTimer = new Timer();
        codeTimerTask = new TimerTask() {
            @Override
            public void run() {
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

    //    加载登录界面数据
    private void loadLoginData() {
        //尝试从好多个字段找对应的值
        tvName.setText(userInfo.getPhone());
//如果用户名有，reset
        if (userInfo.getUsername().length() > 0) {
            tvName.setText(userInfo.getUsername());
        }

//        如果姓名有优先，reset
        if (userInfo.getDisplayName().length() > 0) {
            // The name getters are tested with length(), so userInfo must return non-null strings
            // for them. Each later non-empty value overwrites the earlier one.
            tvName.setText(userInfo.getDisplayName());
        }

//积分数量
        tvCount.setText(userInfo.getScoreNum());
//        显示网络头像
        TakePicUtil.loadHeaderImage(ivHeader, userInfo.getAvatarUrl());
    }

//密码显示或隐藏         密码    重复密码
    private void showPwd(boolean show, MyEditText... etPwd) {
        // Switches each field between visible-password and password input within the text class.
        // The text is read before the switch and written back after it.
        for (MyEditText et : etPwd) {
            String psdTempStr = et.getText().toString();
//密码的两种显示方式
            if (show) {
//                  密码隐藏变显示
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
//                  密码显示变隐藏
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            et.setText(psdTempStr);
        }
    }

//动画切换到已登录界面rlLogout rlLogin
    private void showLoginView(boolean anim) {
        // The logged-out panel slides left by its own width over 400 ms. Meanwhile the login panel
        // starts 50 px beyond moveWidth and, after a 300 ms delay, overshoots into x = 0 over 500
        // ms. With anim false all of these timings are 0, so the panels simply snap into place.
        ObjectAnimator rlLogoutAnimator = ObjectAnimator.ofFloat(rlLogout, "x", 0, 0 - moveWidth);
        rlLogoutAnimator.setDuration(anim ? 400 : 0);
        rlLogoutAnimator.start();

        rlLogin.setX(moveWidth + 50);
        ObjectAnimator rlAnimator = ObjectAnimator.ofFloat(rlLogin, "x", 0);
        rlAnimator.addListener(new BaseAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                rlLogin.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                btnLogout.setVisibility(View.VISIBLE);
                // The password is cleared once the login panel has arrived, so it does not stay in
                // the hidden login form.
                etPwd.setText("");
                super.onAnimationEnd(animation);

            }
        });
        rlAnimator.setStartDelay(anim ? 300 : 0);
        rlAnimator.setDuration(anim ? 500 : 0);
        rlAnimator.setInterpolator(new OvershootInterpolator());
        rlAnimator.start();
    }

//注销动画
    private void showLoginOutView() {
        // Reads the saved user after the token was dropped, so the account field is refilled with
        // the last username.
        String username = SaveDataToXML.getLoginUser(this).getUsername();
        etUser.setText(username);
        TakePicUtil.loadHeaderImage(ivHeader, "default");

        // Mirror of showLoginView. The login panel slides right to moveWidth, and the logged-out
        // panel starts 50 px beyond its own width on the left and overshoots back to 0 after 300
        // ms. The logout button hides as soon as that slide begins.
        ObjectAnimator rlLoginAnimator = ObjectAnimator.ofFloat(rlLogin, "x", moveWidth);
        rlLoginAnimator.setDuration(400);
        rlLoginAnimator.start();

        rlLogout.setX(-moveWidth - 50);
        ObjectAnimator rlAnimator = ObjectAnimator.ofFloat(rlLogout, "x", 0);
        rlAnimator.addListener(new BaseAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                rlLogout.setVisibility(View.VISIBLE);
                btnLogout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);
            }
        });
        rlAnimator.setStartDelay(300);
        rlAnimator.setDuration(500);
        rlAnimator.setInterpolator(new OvershootInterpolator());
        rlAnimator.start();
    }

    //改变颜色，跳出点击获取验证码时需要显示的界面
    private void showGetCodeView(View bg, View view, final boolean changeBg) {
        if (bg != null && rlGetCode != null) {
            // The popup grows from scale 0 to full size with an overshoot.
            view.setScaleX(0);
            view.setScaleY(0);
            view.setVisibility(View.VISIBLE);

            PropertyValuesHolder x = PropertyValuesHolder.ofFloat("scaleX", 1);
            PropertyValuesHolder y = PropertyValuesHolder.ofFloat("scaleY", 1);
            ObjectAnimator showMidViewAnimator = ObjectAnimator.ofPropertyValuesHolder(view, x, y);
            showMidViewAnimator.setInterpolator(new OvershootInterpolator());
            showMidViewAnimator.addListener(new BaseAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // When changeBg is true this is the code popup, and focus moves to the code
                    // field. When it is false this is the password popup; the code popup beneath
                    // is removed only when this grow ends, so both are visible while it runs.
                    if (changeBg) {
                        etGetCode.requestFocus();
                    } else {
                        rlGetCode.setVisibility(View.GONE);
                        etPwdPop1.requestFocus();
                    }
                    super.onAnimationEnd(animation);
                }
            });
            if (changeBg) {
//                    背景渐变显示
                etGetCode.setText("");
                // The background fades from 0 to 0.6 alpha only for the code popup; the password
                // popup keeps the background already dimmed.
                bg.setAlpha(0f);
                bg.setVisibility(View.VISIBLE);
                ObjectAnimator showPlurAnimator = ObjectAnimator.ofFloat(bg, "alpha", 0.6f);
                showPlurAnimator.start();
                           /*     密码输入界面，执行第二个pop框*/
            } else {
                etPwdPop1.setText("");
                etPwdPop2.setText("");
            }
            showMidViewAnimator.start();
        }
    }
   /*           点击关闭或完成框都会隐藏*/
    private void hideGetCodeView(final View view) {
/*      背景渐隐，弹框缩小*/
        ObjectAnimator hidePlurAnimator = ObjectAnimator.ofFloat(vPlur, "alpha", 0.0f);
        // Both animators use the default duration. Background and popup are set to GONE only in
        // the fade's end listener, so the popup stays VISIBLE at scale 0 until then. The
        // background also fades when the password popup is closed.
        PropertyValuesHolder x = PropertyValuesHolder.ofFloat("scaleX", 0.0f);
        PropertyValuesHolder y = PropertyValuesHolder.ofFloat("scaleY", 0.0f);

        ObjectAnimator hideViewAnimator = ObjectAnimator.ofPropertyValuesHolder(view, x, y);
        hideViewAnimator.setInterpolator(new AccelerateInterpolator());
        hidePlurAnimator.addListener(new BaseAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                vPlur.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                super.onAnimationEnd(animation);
            }
        });


        hideViewAnimator.start();
        hidePlurAnimator.start();

    }

/*    输入验证码成功后，显示设置密码的页面*/
    private void showSetPwdView() {
        // Opens the password popup over the dimmed background, without a new fade.
        showGetCodeView(vPlur, rlSetPwd, false);
    }

    private void hideSetPwdView() {
        hideGetCodeView(rlSetPwd);
    }

    @Override
    public void onBackPressed() {
/*      如果获取验证码的页面显示时，按返回键则隐藏*/
        if (rlGetCode.getVisibility() == View.VISIBLE) {
            // The code popup is checked first. While the password popup is growing both are
            // visible, so a back press at that moment closes the code popup and fades the
            // background.
            hideGetCodeView(rlGetCode);
/*      密码输入页面显示时，按返回则隐藏密码输入框页面*/
        } else if (rlSetPwd.getVisibility() == View.VISIBLE) {
            hideSetPwdView();
        } else {
            // With no popup open, back falls through to the base behaviour.
            super.onBackPressed();
        }
    }
}
