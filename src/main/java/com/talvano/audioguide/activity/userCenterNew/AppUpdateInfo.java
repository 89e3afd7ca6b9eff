/*
 * Holds one update record as given: a title, version string, message, download address and forced
 * flag. Nothing here compares the version with the installed one or checks the address, so callers
 * decide what forced and version mean.
 */
package com.talvano.audioguide.activity.userCenterNew;

/**
 * 服务器返回的最新版本信息
 */
public class AppUpdateInfo {
	private String title;
	private String version;
	private String msg;
	private String downloadUrl;
	private boolean forced;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public boolean isForced() {
		return forced;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}
}
