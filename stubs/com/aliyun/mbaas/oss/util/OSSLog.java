/* Stand-in for the OSS file storage SDK (not served by any registry): a small working replacement that keeps the stored files on this device. */
package com.aliyun.mbaas.oss.util;

public class OSSLog {
	private static boolean enabled;

	public static void enableLog(boolean enable) {
		enabled = enable;
	}

}
