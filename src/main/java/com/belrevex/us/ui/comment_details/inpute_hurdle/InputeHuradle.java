/*
 * Builds a comment input bar entirely in code: a 56dp row holding a rounded text field with an
 * emoji toggle and a send button, and below it an emoji panel that starts hidden. The emoji panel
 * and the soft keyboard are kept apart: opening the panel hides the keyboard, while tapping or
 * focusing the field hides the panel. Emoji picked in the panel arrive through onFaceInserted and
 * are appended to the field. The send button has no action of its own; a listener is attached from
 * outside through setOnClicklistener. Hint text can be set plain or with a reply prefix.
 */
package com.belrevex.us.ui.comment_details.inpute_hurdle;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belrevex.us.R;
import com.belrevex.us.ui.comment_details.LayoutParamsHelper;
import com.belrevex.us.upload.widget.InputEdittext;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.util.emoji.EmojiSpanner;
import com.belrevex.util.emoji.view.FaceInputViewer;

public class InputeHuradle extends LinearLayout implements View.OnClickListener, FaceInputViewer.FaceInputCallback {
    private InputEdittext input;
    private Button sendButton;
    /**
     * Public so the enclosing layout can check and close the emoji panel when back is pressed.
     */
    public FaceInputViewer faceViewer;
    private ImageButton faceButton;

    public InputeHuradle(Context context) {
        super(context);
        initViews(context);
    }

    public InputeHuradle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {

        // The bar assigns its own LinearLayout params here, which InputeHurdleLayout.createInput
        // later reads back and casts when it inserts the bar.
        LinearLayout.LayoutParams inputeParewp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputeParewp.gravity = Gravity.BOTTOM;
        this.setOrientation(VERTICAL);
        this.setLayoutParams(inputeParewp);
        this.setGravity(Gravity.CENTER);
        this.setBackgroundResource(R.mipmap.inputelayoutbackground);

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams horiParewp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParamsHelper.dpToPxExact(56));
        horiParewp.gravity = Gravity.CENTER;
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(horiParewp);

        LinearLayout horiLinearLayout = new LinearLayout(context);
        // Weight 1 lets this rounded container take whatever width the fixed-size send button
        // leaves in the row.
        LinearLayout.LayoutParams horiLinearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        horiLinearLayoutParams.setMargins(LayoutParamsHelper.dpToPxExact(6), LayoutParamsHelper.dpToPxExact(6), 0, LayoutParamsHelper.dpToPxExact(6));
        horiLinearLayoutParams.gravity = Gravity.CENTER;
        horiLinearLayout.setBackgroundResource(R.drawable.inputer_brackground);
        horiLinearLayout.setLayoutParams(horiLinearLayoutParams);
        horiLinearLayout.setGravity(Gravity.CENTER);
        horiLinearLayout.setOrientation(HORIZONTAL);


        input = new InputEdittext(context);
        input.setInputhandle(this);
        // Weight 1 inside the horizontal container makes the field fill the width left after the
        // 24dp emoji button.
        LayoutParams inputParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParamsHelper.dpToPxExact(46), 1);

        inputParams.gravity = Gravity.CENTER;

        inputParams.setMargins(0, LayoutParamsHelper.dpToPxExact(3), 0, 0);
        input.setLayoutParams(inputParams);

        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        // Caps the comment at 1000 characters; longer input is cut by the filter.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        // Drops the field's own background so only the rounded container's drawable shows behind
        // the text.
        input.setBackground(null);
        input.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field means the user wants to type, so the emoji panel is closed.
                // faceViewer is only assigned further down in this method, but these listeners
                // fire after construction, so it is set by then.
                faceViewer.setVisibility(GONE);
            }
        });

        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Covers focus arriving without a tap, for example from requestFocus.
                if (hasFocus) {
                    faceViewer.setVisibility(GONE);
                }
            }
        });

        faceButton = new ImageButton(context);
        LinearLayout.LayoutParams imageButtonParams = new LinearLayout.LayoutParams(LayoutParamsHelper.dpToPxExact(24), LayoutParamsHelper.dpToPxExact(24));
        imageButtonParams.gravity = Gravity.CENTER;
        faceButton.setBackgroundResource(R.mipmap.chat_click);
        faceButton.setLayoutParams(imageButtonParams);
        // The bar itself is the click listener, and its onClick only toggles the emoji panel.
        faceButton.setOnClickListener(this);


        LayoutParams butonParams = new LayoutParams(LayoutParamsHelper.dpToPx(70), LayoutParamsHelper.dpToPx(37));
        butonParams.gravity = Gravity.CENTER;
        butonParams.setMargins(LayoutParamsHelper.dpToPx(10), LayoutParamsHelper.dpToPx(10), LayoutParamsHelper.dpToPx(10), LayoutParamsHelper.dpToPx(10));
        sendButton = new Button(context);
        sendButton.setLayoutParams(butonParams);
        sendButton.setBackgroundResource(R.drawable.send_button_background);
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        sendButton.setGravity(Gravity.CENTER);

        horiLinearLayout.addView(input);
        horiLinearLayout.addView(faceButton);
        linearLayout.addView(horiLinearLayout);

        // The send button is added after the weighted container, so it sits at the right end of
        // the row.
        linearLayout.addView(sendButton);

        this.addView(linearLayout);

        LinearLayout.LayoutParams faceViewerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        faceViewer = new FaceInputViewer(getContext());

        faceViewer.setLayoutParams(faceViewerLayoutParams);
        faceViewer.setVisibility(View.GONE);
        faceViewer.setFaceInputCallback(this);

        // The panel is the second child of the vertical bar, so it opens below the input row.
        this.addView(faceViewer);
    }

    public void setisFromDynamic(boolean isFromDynamic) {
        input.setIsFromDynamic(isFromDynamic);
    }


    public void setCommentHint(String name) {
        input.setHint(name);
    }

    public void setHint(String name) {
        // The hint becomes a fixed reply prefix followed by the name, then goes through
        // EmojiSpanner with 14dp width and height; setCommentHint instead sets the name exactly as
        // given.
        SpannableString spannableString = new SpannableString("回复 " + name);
        spannableString = EmojiSpanner.addEmojiSpansWithSize(getContext(), spannableString
                , DimensionUtil.dpToPx(14),
                DimensionUtil.dpToPx(14));
        input.setHint(spannableString);
    }

    public EditText getEditText() {
        return this.input;
    }

    private boolean focusable;

    public void setFoucs(boolean focusable) {
        this.focusable = focusable;
        // Only changes whether the field can take focus.
        input.setFocusable(focusable);
    }

    /**
     * This is the only way the send button gets an action.
     */
    public void setOnClicklistener(View.OnClickListener listener) {
        sendButton.setOnClickListener(listener);
    }

    public Button getButton() {
        return sendButton;
    }

    public void toggleFace() {
        // Opening the panel closes the soft keyboard using this view's window token; closing the
        // panel does not reopen the keyboard.
        if (faceViewer.getVisibility() == View.GONE) {
            faceViewer.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);

        } else {
            faceViewer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackspace() {

    }


    @Override
    public void onSend() {

    }

    @Override
    public void onFaceInserted(SpannableString content) {
        // append adds the emoji at the end of the text, not at the cursor position.
        input.append(content);
    }

    public void hideFace() {
        faceViewer.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        toggleFace();
    }
}
