/*
 * One row of the home list, pairing a left item with a right item; HomeResponse fills both from
 * consecutive entries of the attraction array.
 */
package com.talvano.audioguide.activity.home.mode;

public class HomeChildInfo {
	private HomeChildLeftInfo leftInfo;
	private HomeChildRightInfo rightInfo;
	public HomeChildLeftInfo getLeftInfo() {
		return leftInfo;
	}
	public void setLeftInfo(HomeChildLeftInfo leftInfo) {
		this.leftInfo = leftInfo;
	}
	public HomeChildRightInfo getRightInfo() {
		return rightInfo;
	}
	public void setRightInfo(HomeChildRightInfo rightInfo) {
		this.rightInfo = rightInfo;
	}
	
}
