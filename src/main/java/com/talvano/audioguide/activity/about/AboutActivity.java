/*
 * Shows the installed package's versionName under the header. If the package lookup fails, the
 * trace is printed and the detail text keeps its layout value.
 */
package com.talvano.audioguide.activity.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, the same order the other screens here use.
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
		setHeaderTitle("关于");
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.tv_detail)).setText("版本 " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
