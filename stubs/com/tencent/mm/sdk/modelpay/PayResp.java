/* Stand-in for the WeChat pay SDK (not served by any registry): a billing stand-in that always answers unpaid. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** The reply to a pay request (type 5). */
public class PayResp extends BaseResp {
	public PayResp(int errCode) {
		this.errCode = errCode;
	}

	@Override
	public int getType() {
		return 5;
	}
}
