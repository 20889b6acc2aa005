package com.belrevex.us.widget.scenelist;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.util.DimensionUtil;

/**
 * 计算含表情文字的行数、行高与最后一行宽度，与SceneListTextView的绘制方式一致
 */
public class EmojiTextMeasure {

    /**
     * Lays the text out the way SceneListTextView.onDraw draws it: character by character, a
     * ":code:" emoji 14dp wide, a new line on "\n" or when the next piece would pass widthPx.
     *
     * @return [0] line count, [1] line height in px (ceil(descent - top) + 2), [2] width of the
     * last line in px
     */
    public static int[] measureTextLayout(String text, int textSizeSp, float widthPx) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                MyApp.context.getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int lineHeight = (int) (Math.ceil(metrics.descent - metrics.top) + 2);
        if (TextUtils.isEmpty(text)) {
            return new int[]{0, lineHeight, 0};
        }
        int emojiSize = DimensionUtil.dpToPx(14);
        int lineIndex = 0;
        float currentX = 0;
        for (int i = 0; i < text.length(); i++) {
            String currentChar = text.substring(i, i + 1);
            if (currentChar.equals(":")) {
                String emojiCode = text.substring(i + 1);
                if (emojiCode.contains(":")) {
                    emojiCode = ":" + emojiCode.substring(0, emojiCode.indexOf(":") + 1);
                    if (SceneListTextView.isEmoji(emojiCode)) {
                        if (currentX + emojiSize > widthPx) {
                            lineIndex++;
                            currentX = 0;
                        }
                        currentX += emojiSize;
                        i = i + emojiCode.length() - 1;
                        continue;
                    }
                }
            }
            if (currentChar.equals("\n")) {
                lineIndex++;
                currentX = 0;
                continue;
            }
            float charWidth = paint.measureText(currentChar);
            if (currentX + charWidth > widthPx) {
                lineIndex++;
                currentX = 0;
            }
            currentX += charWidth;
        }
        return new int[]{lineIndex + 1, lineHeight, (int) currentX};
    }
}
