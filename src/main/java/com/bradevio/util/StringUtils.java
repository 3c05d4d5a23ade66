/*
 * Holds one check: isBlank treats whitespace-only text, such as "  ", as blank.
 */
package com.bradevio.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null、空串或只有空白字符
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
