/*
 * Holds one recommended app's display name and image address, both stored as given with no checks.
 */
package com.talvano.audioguide.activity.makeCount;

/**
 * 赚积分页推荐的应用
 */
public class AppInfo {
	private String name;
	private String imageUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
