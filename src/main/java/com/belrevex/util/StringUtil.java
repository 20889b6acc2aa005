/*
 * String helpers that treat null, blank text and the literal "null" in any case as empty, convert
 * between arrays and lists, map a birth date to a zodiac sign name, and cut strings to a byte
 * budget. isEmptyString is the shared emptiness test behind isNotEmpty and toArrayList.
 */
package com.belrevex.util;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StringUtil {

	public static boolean isEmptyString(String value) {
		return !(value != null && value.trim().length() > 0 && !value
				.equalsIgnoreCase("null"));
	}

	/**
	 * Returns the trimmed value, or an empty string under the same emptiness rule as
	 * isEmptyString.
	 */
	public static String trimString(String value) {
		return value != null && value.trim().length() > 0
				&& !value.equalsIgnoreCase("null") ? value.trim() : "";
	}
	
	public static boolean isNotEmpty(String value){
		return !isEmptyString(value);
	}

	/**
	 * Drops entries that isEmptyString treats as empty; entries that are kept are added untrimmed.
	 */
	public static ArrayList<String> toArrayList(String str[]) {
		ArrayList<String> array = new ArrayList<String>();
		for (int i = 0; i < str.length; i++)
			if (!isEmptyString(str[i]))
				array.add(str[i]);

		return array;
	}

	public static String[] toStringArray(List<String> alist) {
		String str[] = new String[alist.size()];
		for (int i = 0; i < alist.size(); i++)
			str[i] = alist.get(i);

		return str;
	}

	/**
	 * Takes the text after the first '-', so yyyy-MM-dd yields MM-dd. On a parse failure,
	 * myBirthDate stays null and the month lookup below throws.
	 */
	public static String getZodiacSign(String birthDate) {
		String date = birthDate.substring(birthDate.indexOf("-") + 1,
				birthDate.length());
		String[] star = new String[] { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
				"处女座", "天秤座", "天蝎座", "射手座", "魔羯座", "水瓶座", "双鱼座", "" };
		SimpleDateFormat df = new SimpleDateFormat("MM-dd");
		Date myBirthDate = null;
		try {
			myBirthDate = df.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// month.day as a number, e.g. 3.21 for March 21st
		Double d = Double.parseDouble((myBirthDate.getMonth() + 1) + "."
				+ String.format("%02d", myBirthDate.getDate()));
		// The day is zero-padded, so 3.05 stays below 3.21, and all ranges are inclusive. For
		// example, April 20 becomes 4.2 and maps to index 1. December 22 onward and January 1 to
		// 19 both map to index 9, and the empty name at index 12 is returned only when no range
		// matches.
		int index = ((3.21d <= d && 4.19d >= d) ? 0 : ((4.20d <= d && 5.20d >= d) ? 1
				: ((5.21d <= d && 6.21d >= d) ? 2 : ((6.22d <= d && 7.22d >= d) ? 3
						: ((7.23d <= d && 8.22d >= d) ? 4
								: ((8.23d <= d && 9.22d >= d) ? 5 : ((9.23d <= d && 10.23d >= d) ? 6
										: ((10.24d <= d && 11.22d >= d) ? 7
												: ((11.23d <= d && 12.21d >= d) ? 8
														: ((12.22d <= d && 12.31d >= d) ? 9
																: ((1.01d <= d && 1.19d >= d) ? 9
																		: ((1.20d <= d && 2.18d >= d) ? 10
																				: ((2.19d <= d && 3.20d >= d) ? 11
																						: 12)))))))))))));
		return star[index];
	}

	public static boolean isMultiByteChar(char c)
			throws UnsupportedEncodingException {
		String s = String.valueOf(c);
		byte[] bs = s.getBytes("UTF-8");
		return bs.length > 1;
	}

	/**
	 * Cuts the string to about byteLength GBK bytes and appends "...". Null, empty, a non-positive
	 * byteLength, or a string that already fits is returned without the suffix, after a GBK round
	 * trip.
	 */
	public static String ellipsizeGbk(String str, int byteLength)
			throws UnsupportedEncodingException {
		String end = "...";
		if (str == null || "".equals(str)) {
			return str;
		}
		String s = new String(str.getBytes("GBK"), "GBK");
		if (byteLength <= 0
				|| byteLength >= s.getBytes("GBK").length) {
			return s;
		}
		StringBuffer buffer = new StringBuffer();
		// Each multi-byte character lowers the loop bound by one. For example, byteLength 5 on
		// all-Chinese text keeps three characters, as the bound drops to 4, 3 and 2.
		for (int i = 0; i < byteLength; i++) {
			char c = s.charAt(i);
			buffer.append(c);
			if (isMultiByteChar(c)) {
				byteLength--;
			}
		}
		// Encodes with the platform default charset and decodes as UTF-8, which reproduces the
		// text when the default is UTF-8, as on Android.
		return new String(buffer.toString().getBytes(), "UTF-8") + end;
	}

	/**
	 * Removes one trailing character per recursive call until the default-charset byte count fits.
	 * A negative byteLength ends in substring on an empty string, which throws.
	 */
	public static String trimToByteLength(String str, int byteLength) {
		if (str.getBytes().length > byteLength) {
			return trimToByteLength(str.substring(0, str.length() - 1),
					byteLength);
		}
		return str;
	}

}
