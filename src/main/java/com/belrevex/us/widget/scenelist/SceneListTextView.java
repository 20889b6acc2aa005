/*
 * TextView that draws its text itself, one character at a time. It wraps at the width set by
 * setTextShowWidth and draws emoji codes of the form colon-word-colon as inline drawables. Callers
 * supply the display width, line count and last-row width so the final line can be shifted to
 * centre it. Until then the width is 1px and no centring happens. A long press on non-empty text
 * highlights the view and shows a copy popup; copy puts the text on the clipboard with two
 * resource strings removed. dismissCopyPopup closes the popup only once 500ms have passed since
 * the press.
 */
package com.belrevex.us.widget.scenelist;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 显示顶部、底部文字的页面，出现表情时，表情在文字中居中显示
 */
public class SceneListTextView extends TextView {

    private static final String logTag = "SceneListTextView";

    /**
     * A colon, zero or more word characters, then a colon, so "::" also matches.
     */
    private static String emojiRegex = "\\:[\\w\\_]*\\:";
    private String text, contentText, emojiCode, currentChar;

    private int lineIndex, emojiResId, emojiSizeDefault, padding, offsetY;
    /**
     * Pen x position within the current line, reset at the start of each draw.
     */
    float currentX, lineHeight, charWidth;
    private float spacingRatio = 0.5f;
    private Drawable emojiDrawable;
    private TextPaint paint;
    private List<String> emojiCodes;
    private long pressTime;
    private PopupWindow copyPopup;
    private int popupWidth, popupHeight, viewWidth, viewHeight, popupOffsetX, popupOffsetY;

    /**
     * Starts at 1px, so until a real width is set almost every character wraps onto its own line.
     */
    private float textShowWidth;// 计算得出控件的实际显示宽度
    /**
     * Shift added to every glyph on the last line; 0 disables centring.
     */
    private int lastRowOffset;
    /**
     * Expected number of lines; 0 disables last-line centring.
     */
    private int lineCount;
    private Context context;

    public SceneListTextView(Context context) {
        this(context, null);
    }

    public SceneListTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        emojiSizeDefault = DimensionUtil.dpToPx(14);
        padding = 0;
        offsetY = 0;
        pressTime = 0;
        lineIndex = 0;
        currentX = 0;
        popupWidth = 0;
        popupHeight = 0;
        viewWidth = 0;
        viewHeight = 0;
        popupOffsetX = 0;
        popupOffsetY = 0;
        textShowWidth = 1;
        lastRowOffset = 0;
        lineCount = 0;

        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning false for empty text lets default long-click handling run and shows no
                // popup.
                if (!TextUtils.isEmpty(text)) {
                    // 长按后弹出popup dialog，返回值设定为true，则在touch事件中传播，不会再回传onclick事件
                    setBackgroundColor(0xFFC7C7C5);

                    // Creating the popup also sets popupWidth and popupHeight, which the offset
                    // maths below relies on.
                    if (copyPopup == null) {
                        createCopyPopup();
                    }
                    pressTime = System.currentTimeMillis();
                    // Offsets are computed on the first long press and cached, Y until the view's
                    // height changes; 0 means not yet
                    // computed. X centres the popup over the view. Y lifts it above the view with
                    // a 5dp overlap. Example: view 60px, popup 90px, 5dp = 15px gives -135, so the
                    // popup's bottom sits 15px below the view's top.
                    if (popupOffsetX == 0) {
                        viewWidth = SceneListTextView.this.getWidth();
                        popupOffsetX = (viewWidth - popupWidth) / 2;
                    }
                    if (popupOffsetY == 0 || viewHeight != SceneListTextView.this.getHeight()) {
                        viewHeight = SceneListTextView.this.getHeight();
                        popupOffsetY = -viewHeight - popupHeight + DimensionUtil.dpToPx(5);
                    }
                    copyPopup.showAsDropDown(v, popupOffsetX, popupOffsetY);

                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    /**
     * 复制文字
     */
    private void copyText() {
        ClipboardManager cb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Every occurrence of the two resource strings is removed before the text is copied.
        cb.setText(text.replace(getResources().getString(R.string.scene_item_text_first), "")
                .replace(getResources().getString(R.string.scene_item_text_last), ""));

        // Clears the grey highlight that the long press set.
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * 复制成功的popup dialog
     */
    private void createCopyPopup() {
        // 加载弹出框的布局
        View view = MyApp.inflater.inflate(R.layout.copytextlayout, null);

        // A fixed 54x34dp popup that does not take focus.
        copyPopup = new PopupWindow(view, DimensionUtil.dpToPx(54), DimensionUtil.dpToPx(34), false);
        // 需要设定一个背景，否则outside touch不生效
        copyPopup.setBackgroundDrawable(new BitmapDrawable());
        copyPopup.setOutsideTouchable(true);
        copyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Any dismissal, whether by copy, outside touch or dismissCopyPopup, removes the
                // highlight.
                setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        });

        copyPopup.setBackgroundDrawable(new BitmapDrawable());

        view.findViewById(R.id.copy).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                copyPopup.dismiss();
                copyText();
            }
        });

        // These return the size passed to the PopupWindow constructor, which the long-press
        // offsets are computed from.
        popupWidth = copyPopup.getWidth();
        popupHeight = copyPopup.getHeight();
    }

    /**
     * 设置控件的实际显示宽度
     * 
     * @param textShowWidth
     */
    public void setTextShowWidth(float textShowWidth) {
        this.textShowWidth = textShowWidth;
    }

    /**
     * 设置最后一行文字的实际宽度（计算是否需要居中显示）
     * 
     * @param width
     */
    public void setLastrowtextwidth(int width) {
        // Centring applies only when the gap is over 20px. Example: width 300, last row 200 gives
        // offset 50; a last row of 290 leaves a gap of 10, so the offset is 0.
        if (textShowWidth - width > 20) {
            lastRowOffset = (int) (((textShowWidth - width)) / 2);
        } else {
            lastRowOffset = 0;
        }
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void dismissCopyPopup() {
        // A dismiss request within 500ms of the long press leaves the popup open.
        if (System.currentTimeMillis() - pressTime > 500 && copyPopup != null
                && copyPopup.isShowing()) {
            copyPopup.dismiss();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 画出文字

        text = this.getText().toString();
        LogUtil2.logLong(logTag, "onMeasure:" + text);

        // Empty text falls back to normal TextView drawing.
        if (TextUtils.isEmpty(text)) {
            super.onDraw(canvas);
        } else {

            paint = this.getPaint();
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // metrics.top is negative, so with top -20 and descent 5 the line height is 25 + 2 =
            // 27.
            lineHeight = (int) (Math.ceil(metrics.descent - metrics.top) + 2);
            currentX = 0;
            lineIndex = 0;
            contentText = text;

            for (int i = 0; i < contentText.length(); i++) {
                currentChar = contentText.substring(i, i + 1);

                if (currentChar.equals(":")) {
                    // Looks ahead to the next colon; for "a:smile:b" at index 1 this gives
                    // ":smile:", with both colons included.
                    emojiCode = contentText.substring(i + 1);
                    if (emojiCode.contains(":")) {
                        emojiCode = ":" + emojiCode.substring(0, emojiCode.indexOf(":") + 1);
                        if (isEmoji(emojiCode)) {
                            emojiResId = com.belrevex.util.emoji.EmojiTable.getResId(emojiCode);
                            emojiDrawable = this.getContext().getResources().getDrawable(emojiResId);
                            // An emoji that would pass the display width wraps to the next line
                            // first.
                            if (currentX + emojiSizeDefault > textShowWidth) {
                                lineIndex++;
                                currentX = 0;
                            }

                            // The vertical offset centres a 10dp box in the line; the drawable
                            // itself is emojiSizeDefault (14dp) tall.
                            float top = (lineHeight - DimensionUtil.dpToPx(10)) / 2;
                            int left = (int) currentX;
                            int emojiTop = (int) (top + lineIndex * lineHeight);

                            // 最后一行需要居中时，加上偏移量
                            left = lineCount == 0 || lastRowOffset == 0
                                    || lineIndex + 1 != lineCount ? left : left + lastRowOffset;
                            int right = left + emojiSizeDefault;
                            int bottom = emojiTop + emojiSizeDefault;
                            emojiDrawable.setBounds(left, emojiTop, right, bottom);
                            emojiDrawable.draw(canvas);

                            currentX += emojiSizeDefault;
                            // Jumps to the closing colon, and the loop's i++ moves past it: at i=1
                            // with ":smile:" (7 chars), i becomes 7, then 8.
                            i = i + emojiCode.length() - 1;
                            continue;
                        }
                    }
                }

                charWidth = paint.measureText(currentChar);

                // A newline starts a new line and is not drawn.
                if (currentChar.equals("\n")) {
                    lineIndex++;
                    currentX = 0;
                    continue;
                }

                // Wraps before a character that would pass textShowWidth.
                if (currentX + charWidth > textShowWidth) {
                    lineIndex++;
                    currentX = 0;
                }
                float left = currentX;
                // Baseline of row n is lineHeight * (n + 1), so the first row's baseline is one
                // line height down.
                float top = lineHeight * (lineIndex + 1);
                LogUtil2.logLong(logTag, "onMeasure:2222__" + lineCount + "," + lastRowOffset + ","
                        + lineIndex);

                // 为字符串居中考虑
                // 根据行数和实际显示宽度，修改左边X轴坐标
                left = lineCount == 0 || lastRowOffset == 0 || lineIndex + 1 != lineCount ? left
                        : left + lastRowOffset;

                canvas.drawText(currentChar, left, top, paint);
                currentX += charWidth;
            }
        }
    }

    /**
     * Uses find rather than a full match, so any matching substring counts. The pattern is
     * compiled again on every call.
     */
    public static boolean isEmoji(String source) {
        Pattern pattern = Pattern.compile(emojiRegex, Pattern.CASE_INSENSITIVE);
        SpannableString spannableString = new SpannableString(source);
        return pattern.matcher(spannableString).find();
    }

}
