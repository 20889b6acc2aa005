package com.belrevex.util.emoji.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;

import com.belrevex.util.emoji.EmojiSpanner;

/**
 * emojitext转换带emoji图片的SpannableString
 */
public class EmojiTextFormatter {
	/**
	 * 默认emoji大小，首次转换时按15dp换算为像素
	 */
	private static int DEFAULT_EMOJI_SIZE = 10;
	/**
	 * emojitext转化为spannablestring，按照默认emoji图片展示大小转化 
	 * @param context    上下文
	 * @param emojitext  emoji编码文本
	 * @param linkify    是否超链接
	 * @return 转化的spannablestring
	 */
	public static SpannableString toSpannableText(Context context, String emojitext, boolean linkify){
		// This is overwritten with 15dp in pixels on every call, so the initial 10 is never used
		// by this method.
		DEFAULT_EMOJI_SIZE = DisplayUtils.dpToPx(context, 15.0F);
		// Null or empty input gives an empty SpannableString, never null.
		return TextUtils.isEmpty(emojitext) ? 
				new SpannableString("") : 
				toSpannableSized(context, new SpannableString(emojitext), linkify, DEFAULT_EMOJI_SIZE, DEFAULT_EMOJI_SIZE);
	}
	/**
	 * 将emojitext 编码替换为带有emoji图片的spannablestring
	 * @param context    上下文
	 * @param emojitext  emoji编码文本
	 * @param linkify    是否超链接
	 * @return 转化的spannablestring
	 */
	public static SpannableString toSpannable(Context context, SpannableString emojitext, boolean linkify) {
		// Spans go onto emojitext itself, at the drawable's own size; the same object is returned
		// unless linkified.
		SpannableString result = EmojiSpanner.addEmojiSpans(context, emojitext);
		if(linkify) {
			// Linkifying runs after the emoji spans are set.
			return SpanLinkifier.linkify(context, result);
		}
		return result;
	}
	/**
	 * 按照指定emoji图片大小， 解析emojitext中的emoji编码，替换为SpannableString
	 * @param context    上下文
	 * @param emojitext  emoji编码文本
	 * @param linkify    是否超链接
	 * @param emojiSizeWidth  emoji图片的宽
	 * @param emojiSizeHeight emoji图片的高
	 * @return 转化后的spannablestring
	 */
	public static SpannableString toSpannableTextSized(Context context, String emojitext, boolean linkify, int emojiSizeWidth, int emojiSizeHeight) {
		return TextUtils.isEmpty(emojitext) ? 
				new SpannableString("") : 
				toSpannableSized(context, new SpannableString(emojitext), linkify, emojiSizeWidth, emojiSizeHeight);
	}
	
	/**
	 * Width and height of 0 each keep the drawable's size; any other pair becomes the image
	 * bounds. Spans are set on text itself.
	 */
	public static SpannableString toSpannableSized(Context context, SpannableString text, boolean linkify, int emojiSizeWidth, int emojiSizeHeight) {
		SpannableString result = EmojiSpanner.addEmojiSpansWithSize(context, text, emojiSizeWidth, emojiSizeHeight);
		if(linkify) {
			return SpanLinkifier.linkify(context, result);
		}
		return result;
	}
}
