/* Stand-in for the sign-in and share service SDK (not served by any registry): a plain stand-in that lets the app run. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
