/*
 * A single point that every request client passes through: getNewFinalHttp returns the FinalHttp
 * it is given, unchanged.
 */
package com.bradevio.util;

import net.tsz.afinal.FinalHttp;

/**
 * 每个请求用的FinalHttp都经过这里
 */
public class SSLSocketFactoryUtil {

	/**
	 * 返回要用的FinalHttp。FinalHttp用HttpURLConnection，https由系统的默认SSL设置处理，这里无需再配置
	 */
	public static FinalHttp getNewFinalHttp(FinalHttp fh) {
		return fh;
	}
}
