/*
 * Looks up entries in EmojiTable's unicode-to-shortcode map and replaces them in strings. Keys are
 * applied in the map's iteration order, so overlapping keys can make the result depend on that
 * order.
 */
package com.belrevex.util.emoji;

public class EmojiUtil {
	/**
	 * 在表情表中查找编码对应的值
	 * @param unicode 表情编码
	 * @return 对应的值，不存在时返回null
	 */
	public static String lookupEmoji(String unicode) {
		return EmojiTable.getUnicodeToShortcode().get(unicode);
	}
	
	/**
	 * 将字符串中出现的表情表的每个键替换为对应的值
	 */
	public static String replaceEmojiCodes(String str) {
		for (String emoji : EmojiTable.getUnicodeToShortcode().keySet()) {
			str = str.replace(emoji, EmojiTable.getUnicodeToShortcode().get(emoji));
		}
		return str;
	}
}
