/*
 * Input checks run on form fields: emptiness after trimming, the mainland mobile-number pattern,
 * and a length limit in which wide characters weigh double.
 */
package com.bradevio.util;

import android.content.Context;

/**
 * 输入校验
 */
public class VerifyUtil {

	/**
	 * null或去掉空格后为空
	 */
	public static boolean isEmptyStr(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 中国大陆手机号：1开头，第二位3-9，共11位数字
	 */
	public static boolean checkPhone(Context context, String phone) {
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 长度不超过maxLength，汉字(全角字符)算2，其他字符算1
	 */
	public static boolean checkLength(String str, int maxLength) {
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			// For example, "ab中" counts 1 + 1 + 2 = 4, so it passes with maxLength 4 and fails
			// with 3.
			length += str.charAt(i) > 0xff ? 2 : 1;
		}
		return length <= maxLength;
	}
}
