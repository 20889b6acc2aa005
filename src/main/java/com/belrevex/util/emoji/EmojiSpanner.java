/*
 * Finds :name: codes in a SpannableString and covers each one that has an EmojiTable resource with
 * an image span, and also counts or measures such codes in plain strings. addEmojiSpans and
 * addEmojiSpansWithSize compile the pattern case-insensitively and pass it to
 * addEmojiSpansRecursive, which sets one span per call and then recurses from the end of that
 * code. Any exception is printed, and the same string is returned with whatever spans were set
 * before it. countEmojis and measureEmojiLength use the same pattern but never consult the table,
 * so codes with no resource are included.
 */
package com.belrevex.util.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiSpanner {
	
	/**
	 * 匹配 :name: 形式的emoji编码
	 */
	private static String EMOJI_PATTERN = ":[+*\\w\\_]*:";
	/**
	 * 从start位置起查找下一个emoji编码并设置图片span，再递归处理其后的文本
	 * 宽高均为0时按图片默认大小展示
	 * @param context
	 * @param view
	 * @param pattenText
	 */
	public static void addEmojiSpansRecursive(Context context, SpannableString view, Pattern pattenText, int start, int width, int height) throws SecurityException, NoSuchFieldException, NumberFormatException, IllegalArgumentException, IllegalAccessException {
		Matcher matcher = pattenText.matcher(view);
		
		// Each call scans again from index 0 and ignores matches that start before start. Matches
		// whose code maps to resource id 0 are skipped, and the search goes on to the next match.
		while (matcher.find( )) {
			String match = matcher.group();
			if (matcher.start() >= start) {
				final int id = EmojiTable.getResId(match);
				if (id == 0) {
					continue;
				}

				ImageSpan imgSpan = null;
				// When both sizes are 0, the span loads the drawable at its own size. Otherwise
				// the drawable's bounds are set to width by height and it is aligned to the text
				// baseline.
				if(width == 0 && height == 0) {
					imgSpan = new ImageSpan(context, id);
				}else{
					Drawable d = context.getResources().getDrawable(id);
					d.setBounds(0, 0, width, height);
					imgSpan = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
				}
				// End of the matched code. For example, ":smile:" starting at 4 gives 11, so the
				// next call only spans matches that start at 11 or later.
				int index = matcher.start() + match.length();
				
				view.setSpan(imgSpan, matcher.start(), index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				if(index < view.length()){
					addEmojiSpansRecursive(context, view, pattenText, index, width, height);
				}
				
				// The recursive call has already handled all later codes, so this loop stops after
				// its first span. Recursion depth grows by one for each emoji found.
				break;
			}
		}
	}
	/**
	 * EmojiText 文本识别支持，根据emoji编码匹配展示emoji图片
	 * @param context    上下文
	 * @param view		 
	 * @param width       表情宽
	 * @param height      表情高
	 * @return  带有emoji图片的spannable String
	 */
	public static SpannableString addEmojiSpansWithSize(Context context, SpannableString view, int width, int height) {
		final Pattern pattenText = Pattern.compile(EMOJI_PATTERN, Pattern.CASE_INSENSITIVE);
		try {
			addEmojiSpansRecursive(context, view, pattenText, 0, width, height);
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return view;
	}
	
	/**
	 * EmojiText 文本识别支持，根据emoji编码匹配展示emoji图片
	 * 按照图片的默认大小展示emoji表情
	 * @param context
	 * @param view
	 * @return
	 */
	public static SpannableString addEmojiSpans(Context context, SpannableString view) {
		final Pattern pattenText = Pattern.compile(EMOJI_PATTERN, Pattern.CASE_INSENSITIVE);
		try {
			addEmojiSpansRecursive(context, view, pattenText, 0, 0, 0);
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		return view;
	}
	/**
	 * 统计某文本中emoji的总数
	 * @param context
	 * @param text
	 * @return
	 */
	public static int countEmojis(Context context, String text){
		int result = 0;
		SpannableString spannable = new SpannableString(text);
		final Pattern pattenText = Pattern.compile(EMOJI_PATTERN, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattenText.matcher(spannable);
		
		while (matcher.find()) {
			result++;
		}
		
		return result;
	}
	/**
	 * 获取字符串中所有emoji编码的字符总长度
	 * @param context 上下文
	 * @param text    emoji字符串
	 * @return        总长度
	 */
	public static int measureEmojiLength(Context context, String text){
		int result = 0;
		SpannableString spannable = new SpannableString(text);
		final Pattern pattenText = Pattern.compile(EMOJI_PATTERN, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattenText.matcher(spannable);
		
		while (matcher.find()) {
			// Sums the matched lengths; for example, "a:ok:b:hi:" gives 4 + 4 = 8.
			result += (matcher.end() - matcher.start());
		}
		
		return result;
	} 
}
