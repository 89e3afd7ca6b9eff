package com.talvano.audioguide.activity.about;

import android.os.Bundle;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
		setHeaderTitle("关于");
	}
}
