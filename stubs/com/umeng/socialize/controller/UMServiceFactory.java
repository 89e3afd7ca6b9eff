/* Stand-in for the sign-in and share service SDK (not served by any registry): a plain stand-in that lets the app run. */
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
