/*
 * Wraps one shared LocationClient in a singleton built on the application context. Callers set a
 * listener and call startLocation. The next result stops the client and goes to onLocationComplete
 * or onLocationFailed.
 */
package com.talvano.audioguide.utils.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位工具：一次定位，结果交给 LocationCompleteListener
 */
public class LocationUtil implements BDLocationListener {
	private static LocationUtil instance;
	private final LocationClient client;
	private LocationCompleteListener listener;

	private LocationUtil(Context context) {
		client = new LocationClient(context);
		client.registerLocationListener(this);
	}

	public static synchronized LocationUtil getInstance(Context context) {
		if (instance == null) {
			// The application context is used so the singleton does not keep an activity alive.
			instance = new LocationUtil(context.getApplicationContext());
		}
		return instance;
	}

	public LocationUtil setListener(LocationCompleteListener listener) {
		this.listener = listener;
		return this;
	}

	public void startLocation() {
		client.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// 61 GPS、161 网络、66 离线定位为成功，其余为失败
		int type = location == null ? 0 : location.getLocType();
		boolean located = type == 61 || type == 161 || type == 66;
		// The client stops on every callback, so each startLocation delivers one result. A null
		// location counts as a failure, with type 0.
		client.stop();
		if (listener != null) {
			if (located) {
				listener.onLocationComplete(location);
			} else {
				listener.onLocationFailed();
			}
		}
	}

	public interface LocationCompleteListener {
		boolean onLocationFailed();

		boolean onLocationComplete(BDLocation location);
	}
}
