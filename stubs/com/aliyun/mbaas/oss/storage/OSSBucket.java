/* Stand-in for the OSS file storage SDK (not served by any registry): a small working replacement that keeps the stored files on this device. */
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.model.AccessControlList;

public class OSSBucket {
	private final String bucketName;
	private String bucketHostId;
	private AccessControlList bucketACL = AccessControlList.PRIVATE;

	public OSSBucket(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketHostId(String bucketHostId) {
		this.bucketHostId = bucketHostId;
	}

	public void setBucketACL(AccessControlList bucketACL) {
		this.bucketACL = bucketACL;
	}
}
