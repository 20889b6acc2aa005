package com.belrevex.us.ui.comment_details.span;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.belrevex.us.app.MyApp;
import com.belrevex.util.emoji.EmojiSpanner;

public class SpanBuilder {

    /**
     * 换行连接的话在此填入 21
     */
    public static final int NEWLINE_MODE = 21;
    public static final int GREY_COLOR = 0xffaaaaaa;

    private static final String SEPARATOR_NEWLINE = "\n回复 ";
    private static final String SEPARATOR=" 回复 ";

    /**
     * 可点击的text
     * 换行连接
     * 第一个把后的字符被 连接
     * 每个字段用回复连接
     * 每个字段的定义是 由 别名和text组成
     *
     * @param text
     * @param hyperlinkStrings
     * @return
     */
    public static SpannableString linkedText(String text, int mode, LinkSpan... hyperlinkStrings) {
        return linkedTextWithMode(text, mode, hyperlinkStrings);
    }

    public static SpannableString linkedText(String text, LinkSpan... hyperlinkStrings) {
        // -1222 only has to differ from NEWLINE_MODE, so the parts are joined with " 回复 ".
        return linkedTextWithMode(text, -1222, hyperlinkStrings);
    }

    /**
     * 可点击的text
     * 换行连接
     * 第一个把后的字符被 连接
     * 每个字段用回复连接
     * 每个字段的定义是 由 别名和text组成
     *
     * @param text
     * @param hyperlinkStrings
     * @return
     */
    public static SpannableString linkedTextWithMode(String text, int mode, LinkSpan... hyperlinkStrings) {
        // mode is only compared with NEWLINE_MODE. Example: spans "A" and "B" with text "hi" give
        // "A 回复 B : hi", or "A\n回复 B : hi" in newline mode.
        String wholeString = "";
        try {
            // A null array or a null element surfaces as the NullPointerException below.
            for (int i = 0; i < hyperlinkStrings.length; i++) {
                if (i == hyperlinkStrings.length - 1) {
                    wholeString += hyperlinkStrings[i].getText();
                } else if (mode == NEWLINE_MODE) {
                    wholeString += hyperlinkStrings[i].getText() + SEPARATOR_NEWLINE;
                } else {
                    wholeString += hyperlinkStrings[i].getText() + SEPARATOR;
                }
            }
        } catch (Exception e) {
            throw new NullPointerException("hyperlinkString not  null");
        }
        SpannableString string = null;
        SpannableString spannableString2 = null;
        // With one span there is no 回复 to grey out, so only the emoji spans are added.
        if (hyperlinkStrings.length==1){


        wholeString +=  " : " + text;
        spannableString2 = new SpannableString(wholeString);
        string = spannableString2;

        EmojiSpanner.addEmojiSpans(MyApp.Instance().getApplicationContext(), spannableString2);}
        else {

            wholeString +=  " : " + text;
            SpannableString spannableString = new SpannableString(wholeString);
            // Emoji spans go on before the link spans.
            EmojiSpanner.addEmojiSpans(MyApp.Instance().getApplicationContext(), spannableString);
            string = spannableString;

            // Only the first 回复 in the string is greyed.
            int start = wholeString.indexOf("回复");

            spannableString.setSpan(new ForegroundColorSpan(GREY_COLOR), start, start + "回复".length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        try {
            int start = 0;
            for (int i = 0; i < hyperlinkStrings.length; i++) {
                // Each span goes on its own part of the whole string, in the order the parts were joined.
                string.setSpan(hyperlinkStrings[i], start, start + hyperlinkStrings[i].getText().length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                start += hyperlinkStrings[i].getText().length()
                        + (mode == NEWLINE_MODE ? SEPARATOR_NEWLINE : SEPARATOR).length();
            }
        } catch (Exception e) {
            // Any failure while placing spans comes out as a NullPointerException with this
            // message.
            throw new NullPointerException("hyperlinkString not  null");
        }
        return string;
    }

}
