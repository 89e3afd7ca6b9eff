/* Stand-in for the sign-in and share service SDK (not served by any registry): a plain stand-in that lets the app run. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/** The activity WeChat calls back after a share or sign-in; it closes at once. */
public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
