package com.talvano.audioguide.utils.ui;

//用于接口提供隐藏和显示Action 
public interface ViewBaseAction {
	/**
	 * 显示Action
	 * 
	 */
	 void show();

	/**
	 * 隐藏Action
	 * 
	 */
	 void hide();
}
