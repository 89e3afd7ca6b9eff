/*
 * Tells whether the device runs Jelly Bean (API 16) or later.
 */
package com.talvano.audioguide.utils.network;

import android.os.Build;

public class Utils {
	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
