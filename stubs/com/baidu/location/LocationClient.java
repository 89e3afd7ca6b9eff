/* Stand-in for the location SDK (not served by any registry): a device stand-in that reports the city given by the system property "baidu.location.city", or a failure when none is set. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private BDLocationListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	/** Reports one location on the main thread. */
	public void start() {
		main.post(new Runnable() {
			public void run() {
				String city = System.getProperty("baidu.location.city", "");
				if (listener != null) {
					listener.onReceiveLocation(city.isEmpty()
							? new BDLocation(BDLocation.TypeServerError, null)
							: new BDLocation(BDLocation.TypeNetWorkLocation, city));
				}
			}
		});
	}

	public void stop() {
	}
}
