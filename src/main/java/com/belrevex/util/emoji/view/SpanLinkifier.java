/*
 * Marks up a SpannableString in place. Emoji codes become image spans, 11-digit mobile numbers
 * become orange clickable spans that offer a call, and web addresses become underlined clickable
 * spans that open a browser. linkify runs the three passes in that order and returns the same
 * object. Each pass swallows its own exceptions, so a failure keeps earlier spans and later passes
 * still run. Emoji ids come from EmojiTable through a name-to-id map that is built once and shared
 * by all calls.
 */
package com.belrevex.util.emoji.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 为文本中的表情、电话号码和网址添加对应的 span
 */
public class SpanLinkifier {

	private static Map<String, Integer> emojiIdMap = null;

	/**
	 * Sets an ImageSpan on each pattern match that starts at or after startPos and has no image
	 * yet. A name with no resource (id 0) stays plain text. For example, ":smile:" at index 3 gets
	 * a span over 3..10.
	 */
	public static void applyEmojiSpans(Context context, final SpannableString text, final Pattern pattern, int startPos)
			throws SecurityException, NoSuchFieldException, NumberFormatException, IllegalArgumentException,
			IllegalAccessException {
		final Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			String findStr = matcher.group();
			// A match that starts before startPos is skipped rather than searched from startPos,
			// so a code straddling startPos gets no image either.
			if (matcher.start() < startPos) {
				continue;
			}
			int resId = getEmojiResId(findStr);
			// A code that already has an image, such as a sized one from EmojiSpanner, keeps it.
			if (resId==0 || text.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length > 0) {
				continue;
			}
			ImageSpan span = new ImageSpan(context, resId);
			int end = matcher.start() + findStr.length();
			text.setSpan(span, matcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (end > text.length()) {
				break;
			}
		}
	}

	private static void applyPhoneLinks(final Context context, final SpannableString text, final Matcher matcher)
			throws SecurityException, NoSuchFieldException, NumberFormatException, IllegalArgumentException,
			IllegalAccessException {
		if (matcher != null) {
			int index = 0;
			// find(index) resets the matcher and searches from index, which is the end of the
			// previous match, so matches never overlap; the caller's earlier find(0) does not
			// change where this loop starts.
			while (matcher.find(index)) {
				final String number = matcher.group();
				// Copied into finals because the click handler below runs later, after the matcher
				// has moved on.
				final int start = matcher.start();
				final int end = matcher.end();
				ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
				text.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ClickableSpan clickableSpan = new ClickableSpan() {

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(Color.parseColor("#ff9000"));
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View widget) {
						// Leaves a yellow highlight on the tapped number; nothing removes it when
						// the dialog closes.
						text.setSpan(new BackgroundColorSpan(0xffffff00), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						String[] items = { "呼叫", "复制" };
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						AlertDialog dialog = builder.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								// Item 0 dials the number at once with ACTION_CALL, which the
								// platform allows only with the call-phone permission.
								case 0:
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
									context.startActivity(intent);
									break;
								default:
									break;
								}
								dialog.dismiss();
							}
						}).create();
						dialog.setTitle(number + "可能是个电话号码");
						dialog.show();
					}
				};
				text.setSpan(clickableSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				index = matcher.end();
			}
		}
	}

	private static void applyWebLinks(final Context context, final SpannableString text, final Matcher matcher)
			throws SecurityException, NoSuchFieldException, NumberFormatException, IllegalArgumentException,
			IllegalAccessException {
		if (matcher != null) {
			int index = 0;
			while (matcher.find(index)) {
				final String url = matcher.group();
				ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
				text.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(true);
						ds.setColor(Color.parseColor("#0141c7"));
					}

					@Override
					public void onClick(View widget) {
						StringBuilder buffer = new StringBuilder();
						if (!url.regionMatches(true, 0, "http://", 0, 7) && !url.regionMatches(true, 0, "https://", 0, 8) && !url.regionMatches(true, 0, "ftp://", 0, 6)) {
							buffer.append("http://");
							buffer.append(url);
						} else {
							buffer.append(url);
						}
						Uri uri = Uri.parse(buffer.toString());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(it);
					}
				};
				text.setSpan(clickableSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				index = matcher.end();
			}
		}
	}

	public static int getEmojiResId(String key) {
		if (emojiIdMap == null) {
			emojiIdMap = new HashMap<String, Integer>();
			for (int i = 0; i < EmojiTable.getEmojiIds().length; i++) {
				emojiIdMap.put(EmojiTable.emojiNames[i], EmojiTable.getEmojiIds()[i]);
			}
		}
		Integer resId = emojiIdMap.get(key);
		// A key missing from the table, including an empty :: match, yields 0, which
		// applyEmojiSpans treats as plain text.
		return resId == null ? 0 : resId;
	}

	public static SpannableString linkify(Context context, SpannableString text) {
		try {
			// Matches a colon, any run of letters, digits, underscores, plus signs or asterisks,
			// and a closing colon. CASE_INSENSITIVE widens the match, but the map lookup stays
			// case-sensitive, so :SMILE: gets no image.
			Pattern emojiPattern = Pattern.compile(":[+*\\w\\_]*:", Pattern.CASE_INSENSITIVE);
			applyEmojiSpans(context, text, emojiPattern, 0);
		} catch (Exception e) {
		}

		// An optional literal (86), then 13, 15 or 18 followed by any digit, then eight digits:
		// eleven digits in all, as in 13812345678.
		final String PHONE_PATTERN = "(\\(86\\))?(13[0-9]|15[0-9]|18[0-9])\\d{8}";
		{
			Pattern pattern = Pattern.compile(PHONE_PATTERN, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(text);
			// This find(0) only decides whether any number exists; applyPhoneLinks restarts the
			// search from 0 itself.
			if (matcher.find(0)) {
				try {
					applyPhoneLinks(context, text, matcher);
				} catch (Exception e) {
				}
			}
		}

		Pattern webPattern = Pattern
				.compile(
						"((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)",
						Pattern.CASE_INSENSITIVE);
		Matcher webMatcher = webPattern.matcher(text);
		if (webMatcher.find(0)) {
			try {
				applyWebLinks(context, text, webMatcher);
			} catch (Exception e) {
			}
		}
		return text;
	}
}
