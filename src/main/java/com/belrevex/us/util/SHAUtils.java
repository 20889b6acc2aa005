package com.belrevex.us.util;

/**
 * SHA-1 of a string's UTF-8 bytes as 40 lowercase hex digits.
 */
public class SHAUtils {

	public static String hash(String text) {
		return Md5Util.HexDigest.digest("SHA-1", text);
	}
}
