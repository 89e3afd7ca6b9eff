/* Stand-in for the OSS file storage SDK (not served by any registry): a small working replacement that keeps the stored files on this device. */
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.SaveCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * One object of a bucket. An upload copies the local file into the app's files folder under
 * oss/<bucket>/<key>, on a worker thread, and reports to the callback from that thread.
 */
public class OSSFile {
	private final OSSBucket bucket;
	private final String objectKey;
	private String uploadFilePath;

	public OSSFile(OSSBucket bucket, String objectKey) {
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setUploadFilePath(String uploadFilePath, String contentType) {
		this.uploadFilePath = uploadFilePath;
	}

	private File stored() {
		return new File(OSSClient.getApplicationContext().getFilesDir(), "oss/" + bucket.getBucketName() + "/" + objectKey);
	}

	public String getResourceURL() {
		return stored().toURI().toString();
	}

	public void uploadInBackground(final SaveCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					File target = stored();
					target.getParentFile().mkdirs();
					Files.copy(new File(uploadFilePath).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
					callback.onSuccess(objectKey);
				} catch (IOException | RuntimeException e) {
					callback.onFailure(objectKey, e);
				}
			}
		}).start();
	}
}
