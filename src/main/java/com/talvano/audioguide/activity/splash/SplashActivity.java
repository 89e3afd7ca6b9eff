/*
 * Shows the splash screen for three seconds, then opens the home screen or, when SaveDataToXML
 * reports a first launch, the introduction screen, and finishes itself. During the delay it makes
 * sure the cache and audio folders exist. If a stored login has a non-empty token, it also posts
 * that token to the server. A response with status 0 has already copied the returned profile into
 * the shared userInfo, which is then saved back.
 */
package com.talvano.audioguide.activity.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.home.HomeActivity;
import com.talvano.audioguide.activity.introduce.IntroduceActivity;
import com.talvano.audioguide.activity.userCenter.MyUserInfo;
import com.talvano.audioguide.activity.userCenter.RegisterResponse;
import com.talvano.audioguide.utils.FileUtil;
import com.talvano.audioguide.utils.SaveDataToXML;
import com.talvano.audioguide.utils.network.OkHttpUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	/**
	 * Stored login user read in onCreate; the network callback writes the server's fields into
	 * this same object before saving it.
	 */
	private MyUserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_splash);
		super.onCreate(savedInstanceState);
		userInfo = SaveDataToXML.getLoginUser(SplashActivity.this);
		// A missing user or an empty token skips the refresh, so no request is sent when nobody is
		// logged in.
		if (userInfo != null && userInfo.getToken().length() > 0) {
			refreshLoginInfo();
		}

		String path = FileUtil.getCachePath();
		File f = new File(path);
		// mkdirs also creates any missing parent folders, and nothing happens here when the folder
		// is already present.
		if (!f.isDirectory()) {
			f.mkdirs();
		}
		String audioPath = FileUtil.getAudioPath();
		File audio = new File(audioPath);
		if (!audio.isDirectory()) {
			audio.mkdirs();
		}
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// If the user left during the three-second delay the activity is finishing, so no
				// next screen is started.
				if (isFinishing()) return;
				/* Start the home screen, or the introduction on first launch. */
				Intent mainIntent = new Intent(SplashActivity.this,
						HomeActivity.class);
				if (SaveDataToXML.isFirstOpened(SplashActivity.this)) {
					mainIntent.setClass(SplashActivity.this,
							IntroduceActivity.class);
				}
				SplashActivity.this.startActivity(mainIntent);
				SplashActivity.this.finish();
			}

		}, 3000);
	}

	private void refreshLoginInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The token comes from the stored login token rather than from userInfo.getToken(),
			// though the guard in onCreate checked the latter.
			jsonObject.put("auth_token", SaveDataToXML.getLoginToken(this));

		} catch (JSONException e) {
			e.printStackTrace();

		}
		OkHttpUtil okHttpUtil = new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {
			@Override
			public void onSuccess(JSONObject obj) {
				RegisterResponse response = new RegisterResponse(userInfo, obj);
				if (response.status == 0) {
					SaveDataToXML.saveLoginData(SplashActivity.this, userInfo);

				} else {
					Log.e("UserCenterNewActivity",
							"更新用户信息----" + response.getErrorMsg() + "");
				}
			}

			@Override
			public void onFailure() {
				Log.e("UserCenterNewActivity", "更新用户信息");
			}
		});
		okHttpUtil.connectByPost("http://www.audioguide.example:2000/api/users/show.json", jsonObject.toString());
	}
}
