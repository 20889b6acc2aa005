/*
 * Wraps text in a SpannableString and hands it to EmojiSpanner to add emoji spans, either at a
 * size the caller gives or at a default of 12 dp converted to pixels. Empty text short-circuits to
 * an empty spannable.
 */
package com.belrevex.us.util;

import android.content.Context;
import android.text.SpannableString;

import com.belrevex.util.emoji.EmojiSpanner;

public class EmojiSpanUtil {

	private static int emojiSize = 10;

	public static SpannableString buildEmojiSpannable(final Context ctx, final String text, final boolean isXch) {
		// Recomputed on every call and stored in the shared static, so the density of the most
		// recent context wins.
		emojiSize = DisplayUtils.dpToPxFloat(ctx, 12.0F);
		if (StringUtil.isEmpty(text)) {
			return new SpannableString("");
		}
		return applyEmojiSized(ctx, new SpannableString(text), isXch, emojiSize, emojiSize);
	}

	public static SpannableString applyEmoji(final Context ctx, final SpannableString spannable, final boolean isXch) {
		return EmojiSpanner.addEmojiSpans(ctx, spannable);
	}

	public static SpannableString buildEmojiSpannableSized(final Context ctx, final String text, final boolean isXch,
			int width, int height) {
		if (StringUtil.isEmpty(text)) {
			return new SpannableString("");
		}
		return applyEmojiSized(ctx, new SpannableString(text), isXch, width, height);
	}

	public static SpannableString applyEmojiSized(final Context ctx, final SpannableString spannable,
			final boolean isXch, final int w, final int h) {
		return EmojiSpanner.addEmojiSpansWithSize(ctx, spannable, w, h);
	}
}
