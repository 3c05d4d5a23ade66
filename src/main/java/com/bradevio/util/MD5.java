/*
 * Hex MD5 digest of a string.
 */
package com.bradevio.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * 字符串(UTF-8)的MD5，32位小写十六进制，与服务器发来的unqin比较
	 */
	public static String getMD5(String val) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(val.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff turns a negative byte into 0 to 255, so each byte gives exactly two
				// hex digits; for example, -1 gives ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
