/*
 * Click debouncing shared by every caller through one static timestamp.
 */
package com.bradevio.util;

/**
 * 通用工具
 */
public class CommonUtils {

	private static long lastClickTime;

	/**
	 * 距上一次点击不到500毫秒时返回true(连点)，否则记下这次点击的时间并返回false
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		// A rejected click does not move the window.
		lastClickTime = time;
		return false;
	}
}
