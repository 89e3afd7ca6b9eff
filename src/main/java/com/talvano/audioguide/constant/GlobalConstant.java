/*
 * Keeps app-wide sign-in keys and mutable static playback state: which guide is playing, which
 * guide the header marks, and whether the header shows playing, paused or nothing.
 */
package com.talvano.audioguide.constant;

/**
 * 全局常量与播放状态
 */
public class GlobalConstant {
	public static final String QQ_APP_ID = "audioguide-qq";
	public static final String QQ_APP_KEY = "audioguide-qq-key";
	public static final String WEIXIN_APP_ID = "audioguide-wx";
	public static final String APP_SECRECT = "audioguide-wx-secret";

	public static String APP_UPDATE_URL = "";

	/** 当前播放的景点id */
	public static String curPlayId = "";
	/** 头部播放标志对应的景点id */
	public static String playingId = "";
	public static boolean isPlaying = false;
	public static PlayStatus playStatus = PlayStatus.HIDE;

	public enum PlayStatus {
		PLAYING, PAUSE_OR_STOP, HIDE
	}
}
