package com.belrevex.us.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string's UTF-8 bytes as 32 lowercase hex digits.
 */
public class Md5Util {

	public static String md5(String text) {
		return HexDigest.digest("MD5", text);
	}

	public static String encode(String text) {
		return md5(text);
	}

	/**
	 * A MessageDigest of a string's UTF-8 bytes in lowercase hex.
	 */
	static class HexDigest {
		static String digest(String algorithm, String text) {
			try {
				MessageDigest md = MessageDigest.getInstance(algorithm);
				byte[] bytes = md.digest(text.getBytes(Charset.forName("UTF-8")));
				StringBuilder sb = new StringBuilder(bytes.length * 2);
				for (byte b : bytes) {
					sb.append(Character.forDigit((b >> 4) & 0xf, 16));
					sb.append(Character.forDigit(b & 0xf, 16));
				}
				return sb.toString();
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
