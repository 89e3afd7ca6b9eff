/* Stand-in for the location SDK (not served by any registry): a device stand-in that reports the city given by the system property "baidu.location.city", or a failure when none is set. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
