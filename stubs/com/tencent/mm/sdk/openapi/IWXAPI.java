/* Stand-in for the WeChat pay SDK (not served by any registry): a billing stand-in that always answers unpaid. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
