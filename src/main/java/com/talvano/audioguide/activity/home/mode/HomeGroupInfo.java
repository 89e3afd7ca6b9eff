/*
 * Holds a group title and its child list. Nothing here checks or arranges the children, so pairing
 * them into rows happens where the list is shown.
 */
package com.talvano.audioguide.activity.home.mode;

import java.util.List;

/**
 * 首页的一组景点，每行两个
 */
public class HomeGroupInfo {
	private String title;
	private List<HomeChildInfo> childList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<HomeChildInfo> getChildList() {
		return childList;
	}

	public void setChildList(List<HomeChildInfo> childList) {
		this.childList = childList;
	}
}
