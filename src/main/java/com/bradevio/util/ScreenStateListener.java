/*
 * Two no-argument callbacks, onScreenOn and onScreenOff, for implementers to provide.
 */
package com.bradevio.util;

public interface ScreenStateListener {

	/**
	 * 屏幕开始
	 */
	void onScreenOn();

	/**
	 * 屏幕结束
	 */
	void onScreenOff();

}
