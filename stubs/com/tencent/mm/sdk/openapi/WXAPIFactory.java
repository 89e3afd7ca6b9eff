/* Stand-in for the WeChat pay SDK (not served by any registry): a billing stand-in that always answers unpaid. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	/** No payment is ever made here: every pay result handed on is a failure (errCode -1). */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				handler.onResp(new PayResp(-1));
				return true;
			}
		};
	}
}
