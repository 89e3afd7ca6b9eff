/*
 * Personal center screen that switches between logged-in and logged-out layouts according to
 * whether a stored login token exists, and routes taps on its rows to other screens. onCreate sets
 * the layout and caches views through getView(). onResume rereads the token and user from
 * SaveDataToXML, fills in name, masked phone and avatar, then asks the server for fresh user data
 * through reloadUserScore(). clickCenter handles every tap, and the account and guide rows send
 * logged-out users to login instead. isLogined and userInfo are shared by these methods.
 */
package com.talvano.audioguide.activity.userCenterNew;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.about.AboutActivity;
import com.talvano.audioguide.activity.helpAndFeedback.HelpAndFeedbackActivity;
import com.talvano.audioguide.activity.loginOrRegister.LoginOrRegisterActivity;
import com.talvano.audioguide.activity.myAccount.MyAccountActivity;
import com.talvano.audioguide.activity.myGuide.MyGuideActivity;
import com.talvano.audioguide.activity.setApp.SetAppActivity;
import com.talvano.audioguide.activity.setUserInfo.SetUserInfoActivity;
import com.talvano.audioguide.activity.userCenter.MyUserInfo;
import com.talvano.audioguide.activity.userCenter.RegisterResponse;
import com.talvano.audioguide.utils.CommonUtil;
import com.talvano.audioguide.utils.SaveDataToXML;
import com.talvano.audioguide.utils.TakePicUtil;
import com.talvano.audioguide.utils.network.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：UserCenterNewActivity.java
 * 类说明：新的个人中心UI
 */

public class UserCenterNewActivity extends BaseActivity {
	private RelativeLayout rlLogin;
	private RelativeLayout rlNoLogin;
	private Button btnLogout;
	private TextView tvNick;
	private TextView tvPhone;
	private ImageView ivHeader;
	private MyUserInfo userInfo;
	private boolean isLogined = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the layout's views already exist while
		// BaseActivity.onCreate runs.
		setContentView(R.layout.activity_user_center_new);
		super.onCreate(savedInstanceState);

		setHeaderTitle("我的");
		((TextView) findViewById(R.id.tv_tab_mine)).setTextColor(getResources()
			.getColor(R.color.white));

		// Must follow setContentView, or the findViewById calls in getView find nothing and
		// onResume fails on the null views.
		getView();
	}

	@Override
	protected void onResume() {
		// An empty stored token counts as logged out.
		isLogined = SaveDataToXML.getLoginToken(this).length() > 0;
		if (isLogined) {
			rlLogin.setVisibility(View.VISIBLE);
			rlNoLogin.setVisibility(View.GONE);
			btnLogout.setVisibility(View.VISIBLE);
			userInfo = SaveDataToXML.getLoginUser(this);
			tvNick.setText(userInfo.getDisplayName());
			// Shown as "+", the zone, two spaces, then the number with part of its digits hidden
			// by CommonUtil.getHalfHiddenPhoneNum.
			tvPhone.setText("+" + userInfo.getZone() + "  "
				+ CommonUtil.getHalfHiddenPhoneNum(userInfo.getPhone()));
			TakePicUtil.loadHeaderImage(ivHeader, userInfo.getAvatarUrl());
		} else {
			rlLogin.setVisibility(View.GONE);
			rlNoLogin.setVisibility(View.VISIBLE);
			btnLogout.setVisibility(View.GONE);
		}

		// Runs on every resume, so each return to this screen sends a request, but only when the
		// stored user carries its own token.
		if (isLogined && userInfo != null && userInfo.getToken().length() > 0) {
			reloadUserScore();// 加载用户信息
		}
		// super.onResume runs after the views have been updated.
		super.onResume();
	}

	private void getView() {

		rlLogin = (RelativeLayout) findViewById(R.id.rl_user_login);
		rlNoLogin = (RelativeLayout) findViewById(R.id.rl_user_nologin);
		ivHeader = (ImageView) findViewById(R.id.iv_header_in_center);
		tvNick = (TextView) findViewById(R.id.tv_nick);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		btnLogout = (Button) findViewById(R.id.btn_logout);
	}

	public void clickCenter(View v) {
		// BaseActivity.clickView sees every tap before the switch below routes it.
		clickView(v);

		switch (v.getId()) {
			case R.id.btn_register:
				Intent registerIntent = new Intent(this,
					LoginOrRegisterActivity.class);
				// Register and login open the same activity and differ only in this flag, true
				// here and false for btn_login.
				registerIntent.putExtra("is_register", true);
				startActivity(registerIntent);
				break;
			case R.id.btn_login:
				Intent logIntent = new Intent(this,
					LoginOrRegisterActivity.class);
				logIntent.putExtra("is_register", false);
				startActivity(logIntent);
				break;
			case R.id.btn_logout:
				// Clears the token and swaps the layouts at once; isLogined is not reset here, so
				// rl_account and rl_guide keep treating the user as logged in until the next
				// onResume.
				SaveDataToXML.logoutToken(this);
				rlNoLogin.setVisibility(View.VISIBLE);
				rlLogin.setVisibility(View.GONE);
				btnLogout.setVisibility(View.GONE);
				break;
			case R.id.rl_user_login:
				Intent userInfoIntent = new Intent(this,
					SetUserInfoActivity.class);
				startActivity(userInfoIntent);
				break;
			case R.id.iv_header_in_center:
				Intent headerIntent = new Intent(this,
					SetUserInfoActivity.class);
				// This flag is what tells SetUserInfoActivity the avatar was tapped; the
				// rl_user_login row opens it without the flag.
				headerIntent.putExtra("click_header", true);
				startActivity(headerIntent);
				break;
			case R.id.rl_account:
				if (isLogined) {
					Intent accountIntent = new Intent(this,
						MyAccountActivity.class);
					startActivity(accountIntent);
				} else {
					// Logged-out users get the login screen without the is_register extra.
					Intent it = new Intent(this,
						LoginOrRegisterActivity.class);
					startActivity(it);
				}
				break;
			case R.id.rl_guide:
				if (isLogined) {
					Intent guideIntent = new Intent(this,
						MyGuideActivity.class);
					startActivity(guideIntent);
				} else {
					Intent it = new Intent(this,
						LoginOrRegisterActivity.class);
					startActivity(it);
				}
				break;
			case R.id.rl_set:
				Intent setAppIntent = new Intent(this, SetAppActivity.class);
				startActivity(setAppIntent);
				break;
			case R.id.rl_feedback:
				Intent feedbackIntent = new Intent(this,
					HelpAndFeedbackActivity.class);
				startActivity(feedbackIntent);
				break;
			case R.id.rl_about:
				Intent aboutIntent = new Intent(this, AboutActivity.class);
				startActivity(aboutIntent);
				break;
			case R.id.rl_update://检查更新
				checkUpdate();
				break;
		}
	}


	/**
	 * Posts {"auth_token": token} to the user-show endpoint; on status 0 it saves userInfo, which
	 * was handed to RegisterResponse together with the reply, and reloads it from storage.
	 */
	private void reloadUserScore() {
		JSONObject object = new JSONObject();
		try {
			object.put("auth_token", SaveDataToXML.getLoginToken(this));
		} catch (JSONException e) {
			// If put fails, the request still goes out with an empty JSON object.
			e.printStackTrace();
		}
		OkHttpUtil httpUtil = new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {
			@Override
			public void onSuccess(JSONObject json) {
				RegisterResponse response = new RegisterResponse(userInfo, json);
				if (response.status == 0) {
					// The views are not refreshed here; saved data appears on the next onResume.
					SaveDataToXML.saveLoginData(UserCenterNewActivity.this, userInfo);
					userInfo = SaveDataToXML
						.getLoginUser(UserCenterNewActivity.this);
				} else {
					Log.e("UserCenterNewActivity", "更新用户信息----"
						+ response
						.getErrorMsg());
				}
			}

			@Override
			public void onFailure() {
				// Failures are only logged; the screen keeps the values read from storage.
				Log.e("UserCenterNewActivity", "更新用户信息");
			}
		});
		// The reply is handled by the listener above.
		httpUtil.connectByPost("http://www.audio-guide.example:2000/api/users/show.json", object.toString());
	}

}
