/*
 * Sets up process-wide services once at start: the default cookie store and the shared ImageLoader
 * instance with its default configuration.
 */
package com.talvano.audioguide;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * 程序入口：初始化图片加载器和 OkHttpUtil 读取的默认 CookieManager
 */
public class AudioGuideApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// An existing CookieManager is kept, along with the cookies it holds; any other handler,
		// or none at all, is replaced by one that accepts every cookie.
		if (!(CookieHandler.getDefault() instanceof CookieManager)) {
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		}
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
