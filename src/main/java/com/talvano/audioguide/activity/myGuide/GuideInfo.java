/*
 * Serializable record of one guide spot. PlayerActivity builds it and passes it as the guide_info
 * Intent extra to the pay and comment screens. It holds display text, price, file name and status
 * flags, with no logic beyond its accessors.
 */
package com.talvano.audioguide.activity.myGuide;

import java.io.Serializable;

/**
 * 我的导游中的一个景点（下载、购买、喜欢），随 Intent 传递
 */
public class GuideInfo implements Serializable {
	/**
	 * This is fixed so that a serialized copy keeps matching the class when it is read back.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String sub;
	private String imgUrl;
	private String price;
	private String fileName;
	/**
	 * PlayerActivity copies the detail's is_purchased value here, so 1 means purchased in that
	 * flow.
	 */
	private int payState;
	/**
	 * PlayerActivity stores -1 here once a download succeeds, before adding the record to the
	 * download list.
	 */
	private long downloadPb;
	private int star;
	private boolean downloaded;
	private boolean liked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSub() {
		return sub;
	}

	public void setSub(String sub) {
		this.sub = sub;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/** The price in points, read under this name by the list and the pay screen. */
	public String getCount() {
		return price;
	}

	/**
	 * This writes the same price field as setPrice, so whichever of the two runs last wins.
	 */
	public void setCount(String count) {
		this.price = count;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getPayState() {
		return payState;
	}

	public void setPayState(int payState) {
		this.payState = payState;
	}

	public long getDownloadPb() {
		return downloadPb;
	}

	public void setDownloadPb(long downloadPb) {
		this.downloadPb = downloadPb;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}
}
