/* Stand-in for the WeChat pay SDK (not served by any registry): a billing stand-in that always answers unpaid. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
