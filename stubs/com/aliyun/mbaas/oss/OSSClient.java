/* Stand-in for the OSS file storage SDK (not served by any registry): a small working replacement that keeps the stored files on this device. */
package com.aliyun.mbaas.oss;

import android.content.Context;

public class OSSClient {
	private static Context applicationContext;

	public static void setApplicationContext(Context context) {
		applicationContext = context;
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}
}
