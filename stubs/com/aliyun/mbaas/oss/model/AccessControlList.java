/* Stand-in for the OSS file storage SDK (not served by any registry): a small working replacement that keeps the stored files on this device. */
package com.aliyun.mbaas.oss.model;

public enum AccessControlList {
	PRIVATE
}
