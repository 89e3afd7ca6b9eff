/* Stand-in for the location SDK (not served by any registry): a device stand-in that reports the city given by the system property "baidu.location.city", or a failure when none is set. */
package com.baidu.location;

public class BDLocation {
	/** 161: located; 167: no location could be had. */
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final int locType;
	private final String city;

	public BDLocation(int locType, String city) {
		this.locType = locType;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public String getCity() {
		return city;
	}
}
