/* Stand-in for the sign-in and share service SDK (not served by any registry): a plain stand-in that lets the app run. */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.utils.OauthHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Authorises every platform at once with the uid "stub-uid-<platform>", reports a plain profile for
 * it, and reports every share as done (200). Callbacks come on the main thread, as the SDK's do.
 */
public class UMSocialService {
	private final Handler main = new Handler(Looper.getMainLooper());

	public SocializeConfig getConfig() {
		return new SocializeConfig();
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		main.post(new Runnable() {
			public void run() {
				listener.onStart(platform);
				OauthHelper.setAuthenticated(platform);
				Bundle value = new Bundle();
				value.putString("uid", uid(platform));
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		main.post(new Runnable() {
			public void run() {
				listener.onStart();
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("screen_name", platform.name() + " user");
				info.put("gender", "男");
				listener.onComplete(200, info);
			}
		});
	}

	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		main.post(new Runnable() {
			public void run() {
				listener.onStart();
				listener.onComplete(platform, 200, new SocializeEntity());
			}
		});
	}

	private static String uid(SHARE_MEDIA platform) {
		return "stub-uid-" + platform.name().toLowerCase();
	}

	public static class SocializeConfig {
		public UMSsoHandler getSsoHandler(int requestCode) {
			return new UMSsoHandler();
		}
	}

	public static class UMSsoHandler {
		public boolean isClientInstalled() {
			return true;
		}
	}
}
