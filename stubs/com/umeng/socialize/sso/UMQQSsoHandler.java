/* Stand-in for the sign-in and share service SDK (not served by any registry): a plain stand-in that lets the app run. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	public void addToSocialSDK() {
	}
}
