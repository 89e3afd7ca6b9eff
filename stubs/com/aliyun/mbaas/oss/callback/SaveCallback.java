/* Stand-in for the OSS file storage SDK (not served by any registry): a small working replacement that keeps the stored files on this device. */
package com.aliyun.mbaas.oss.callback;

public interface SaveCallback {
	void onSuccess(String objectKey);

	void onFailure(String objectKey, Exception e);
}
