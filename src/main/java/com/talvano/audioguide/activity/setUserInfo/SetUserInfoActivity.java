package com.talvano.audioguide.activity.setUserInfo;

import android.os.Bundle;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;

/**
 * 编辑用户信息
 */
public class SetUserInfoActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);
		setHeaderTitle("个人信息");
	}
}
