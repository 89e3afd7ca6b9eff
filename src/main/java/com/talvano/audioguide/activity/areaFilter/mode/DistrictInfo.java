/*
 * Holds one region node whose list contains the regions one level down, so nodes nest into a tree.
 * Category, key and name are plain strings with no checks.
 */
package com.talvano.audioguide.activity.areaFilter.mode;

import java.util.List;

/**
 * 地区（洲、国家、城市），list 为下一级地区
 */
public class DistrictInfo {
	private String category;
	private String key;
	private String name;
	/**
	 * This is null until setList is called, so code walking the tree must test it before
	 * descending.
	 */
	private List<DistrictInfo> list;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DistrictInfo> getList() {
		return list;
	}

	public void setList(List<DistrictInfo> list) {
		this.list = list;
	}
}
