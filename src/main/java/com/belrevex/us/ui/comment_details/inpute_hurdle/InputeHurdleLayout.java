/*
 * Hosts a comment screen's content together with the input bar from the neighbouring class. Every
 * child added through addView goes into a white FrameLayout that takes the remaining height, with
 * a CoverImageView kept on top of it. The input bar itself is added straight to this vertical
 * layout below the frame, created lazily by the hint setters or by createInput. A size listener,
 * registered on the first addView, treats a shrink of more than 100px as the soft keyboard
 * opening; any other size change removes the cover and clears input focus. Send-button clicks are
 * forwarded with the current text and tag id to a SendListener, and handleBackPressed closes the
 * keyboard or the emoji panel before a back press goes elsewhere.
 */
package com.belrevex.us.ui.comment_details.inpute_hurdle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrevex.us.R;
import com.belrevex.us.ui.comment_details.comment_widget.CoverImageView;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class InputeHurdleLayout extends LinearLayout implements View.OnClickListener, CoverImageView.HideListener {

    private InputeHuradle inputHurdle = null;
    private LinearLayout.LayoutParams inputParams;
    private boolean fromDynamic = false;
    private InputeHurdleLayout.SendListener sendListener;
    private boolean showFrame = false;

    /**
     * Used by KeyboardDelayThread to bring up the keyboard after a short delay.
     */
    ShowKeyboardHandler showKeyboardHandler = new ShowKeyboardHandler();

    public void setSendListener(InputeHurdleLayout.SendListener sendListener) {
        this.sendListener = sendListener;
    }

    public InputeHurdleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputeHurdleLayout(Context context) {
        super(context);
    }

    public InputeHurdleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsFromDt(boolean isFromDt) {
        this.fromDynamic = isFromDt;
    }

    private String tagId;

    /**
     * Runs once, from the first addView, building the frame and cover and registering the
     * keyboard-detecting size listener; frame and coverImage are null until then.
     */
    private void initCover() {
        frame = new FrameLayout(getContext());
        // Weight 1 with MATCH_PARENT height lets the frame fill whatever height the input bar
        // below it leaves.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);//権重1
        layoutParams.gravity = Gravity.BOTTOM;
        frame.setLayoutParams(layoutParams);
        frame.setBackgroundResource(R.color.white);

        this.setBackgroundResource(R.color.white);

        // Registered only here, so size changes are not tracked until a first child has been
        // added.
        registerSizeListener(this);

        coverImage = new CoverImageView(getContext());
        // Shares the frame's params object.
        coverImage.setLayoutParams(layoutParams);
        coverImage.setIsFromDt(fromDynamic);
        coverImage.setHideListener(this);
    }

    public CoverImageView getCover() {
        return this.coverImage;
    }

    int originalHeight;
    FrameLayout frame;
    private CoverImageView coverImage = null;

    public FrameLayout getFrameLayout() {
        return frame;
    }

    @Override
    public void addView(View child) {
        if (frame == null) {
            initCover();
            super.addView(frame);
        }
        // Removing and re-adding the cover after each child keeps it the last, and so the topmost,
        // child of the frame.
        frame.addView(child);
        frame.removeView(coverImage);
        frame.addView(coverImage);
    }

    @Override
    public void onHide() {
        // Invoked by the cover through the hide listener registered in initCover.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public interface SizeChangeListener {
        void onSizeChanged2(int w, int h, int oldw, int oldh);
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    SystemUtil.showKeyboard(getContext(), inputHurdle.getEditText());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * If no bar exists yet, createInput builds it first, so calling this is enough to show the
     * bar; tagId is stored for the next send.
     */
    public void setHintAndTag(@NonNull String name, @Nullable String tagId) {
        if (this.inputHurdle != null) {
            this.inputHurdle.setHint(name);
            this.tagId = tagId;
        } else {
            //显示输入框
            createInput();
            this.inputHurdle.setHint(name);
            this.tagId = tagId;
        }
    }

    public void setTagid(String tagId) {
        this.tagId = tagId;
    }


    public void setCommentHint(@NonNull String name) {
        if (this.inputHurdle != null) {
            this.inputHurdle.setCommentHint(name);
        } else {
            //显示输入框
            createInput();
            this.inputHurdle.setCommentHint(name);
        }
    }


    public void setHint(@NonNull String name) {
        if (this.inputHurdle != null) {
            this.inputHurdle.setHint(name);
        } else {
            //显示输入框
            createInput();
            this.inputHurdle.setHint(name);
        }
    }

    public void setIsShowFrame(boolean flag) {
        this.showFrame = flag;
    }

    public boolean isShowFrame() {
        return showFrame;
    }

    /**
     * Replaces any existing bar with a new one, added with super.addView so it sits below the
     * frame instead of inside it. The focusable value must be set through setFoucs before this
     * call, since it is only applied to a newly built bar. The new bar's own params are reused
     * with gravity BOTTOM, and its text field requests focus.
     */
    public void createInput() {
        setIsShowFrame(true);
        removeView(inputHurdle);
        inputHurdle = new InputeHuradle(getContext());
        inputHurdle.setVisibility(VISIBLE);
        inputHurdle.setFoucs(this.focusable);
        inputParams = (LayoutParams) inputHurdle.getLayoutParams();
        inputParams.gravity = Gravity.BOTTOM;

        inputHurdle.setLayoutParams(inputParams);
        inputHurdle.setOnClicklistener(this);
        super.addView(inputHurdle);
        inputHurdle.getEditText().requestFocus();
    }

    public void clearInputFocus() {
        // Like setisFromDynamic, hideKeyboard and clearText, this calls straight through to
        // inputHurdle and needs a bar to have been created first.
        this.inputHurdle.clearFocus();
    }

    public void setisFromDynamic(boolean isFromDynamic) {
        this.inputHurdle.setisFromDynamic(isFromDynamic);
    }


    /**
     * Starts a worker thread that waits 150ms and then asks ShowKeyboardHandler to focus the field
     * and show the keyboard.
     */
    public void showKeyboardDelayed() {
        KeyboardDelayThread thread = new KeyboardDelayThread();
        thread.start();
    }

    public void hideKeyboard() {
        SystemUtil.clearFocusAndHide(getContext(), inputHurdle.getEditText());
    }


    public InputeHuradle getInputeHuradle() {
        return inputHurdle;
    }

    public void removeInput() {
        try {
            // Detaches the bar but keeps the reference; createInput builds and adds a fresh one.
            if (inputHurdle != null) {
                removeView(inputHurdle);
                setIsShowFrame(false);
            }
        } catch (Exception e) {
            LogUtil2.error(InputeHurdleLayout.class, "Exception :" + e.toString());
        }
    }

    public void clearText() {
        inputHurdle.getEditText().setText("");
    }


    public void setFoucs(boolean focusable) {

        // Stored only; it reaches a bar when createInput next builds one.
        this.focusable = focusable;
    }

    public void setInputerHintString(String hintString) {
        try {
            this.inputHurdle.setHint(hintString);
        } catch (Exception e) {
            LogUtil2.error(InputeHurdleLayout.class, "hintString not null" + e.toString());
        }
    }

    private boolean focusable = false;

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void release() {
    }


    @Override
    public void onClick(View v) {
        if (sendListener != null) {
            // Example: with "hi" typed, the emoji panel closes before sending; with an empty
            // field, the panel stays as it is, yet onSend is still called with "" and the current
            // tag id.
            if (inputHurdle.getEditText().getText().toString().length() > 0) {
                inputHurdle.hideFace();
            }
            sendListener.onSend(inputHurdle.getEditText().getText().toString(), this.tagId);
        } else {
            LogUtil2.error(InputeHurdleLayout.class, "SendListener not null");
        }
    }

    public interface SendListener {
        public void onSend(String content, String tagid);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Listeners run in registration order, after the view's own size handling.
        if (sizeListeners.size() != 0) {

            for (SizeChangeListener listener : sizeListeners) {
                listener.onSizeChanged2(w, h, oldw, oldh);
            }
        }
    }

    private List<SizeChangeListener> sizeListeners = new ArrayList<>();

    public void addSizeListener(SizeChangeListener listener) {
        sizeListeners.add(listener);
    }

    boolean keyboardOpen;

    private void registerSizeListener(InputeHurdleLayout inputeHurdleLayout) {
        inputeHurdleLayout.addSizeListener(new SizeChangeListener() {
            @Override
            public void onSizeChanged2(int w, int h, int oldw, int oldh) {
                // Recomputed on every size change. Example: going from 1800 to 1000 is a shrink of
                // 800, over the 100px threshold, so the keyboard counts as open and the bar
                // requests focus. Going from 1000 back to 1800, or the first layout where oldh is
                // 0, counts as closed: the cover is removed, the frame made clickable, focus
                // cleared and the showFrame flag reset.
                keyboardOpen = false;
                LogUtil2.error("菜单高度", "h = " + h + ",oldh = " + oldh);
                if (h < oldh && oldh > 0) {
                    // Records the height after the first shrink seen from a non-zero height, and
                    // keeps that value from then on.
                    if (originalHeight == 0) {
                        originalHeight = h;
                    }
                }

                // a shrink of more than 100px is taken as the soft keyboard opening
                if (h < oldh && oldh - h > 100) {
                    keyboardOpen = true;

                }

                if (!keyboardOpen) {
                    frame.removeView(coverImage);
                    frame.setClickable(true);
                }

                try {
                    if (keyboardOpen) {
                        inputHurdle.requestFocus();
                    } else {
                        if (inputHurdle != null) {
                            inputHurdle.clearFocus();
                            inputHurdle.clearFocus();
                        }
                        setIsShowFrame(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LogUtil2.error("是否打开", "软键盘  = " + keyboardOpen);
            }
        });
    }

    /**
     * Returns true when it consumed the back press. A focused text field first loses focus and the
     * keyboard is hidden; otherwise a visible emoji panel is closed. False means the caller should
     * handle back as usual.
     */
    public boolean handleBackPressed() {
        if (inputHurdle != null) {
            if (inputHurdle.getEditText().isFocused()) {
                inputHurdle.getEditText().clearFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                return true;
            } else if (inputHurdle.faceViewer != null && inputHurdle.faceViewer.getVisibility() == VISIBLE) {
                inputHurdle.faceViewer.setVisibility(GONE);
                return true;
            }

        }
        return false;
    }

    /**
     * handleMessage is called directly from KeyboardDelayThread rather than through the message
     * queue, so it switches to the UI thread with runOnUiThread; getContext() must be an Activity
     * for the cast to succeed.
     */
    class ShowKeyboardHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    inputHurdle.requestFocus();
                    // Lets the field keep focus from touch before showSoftInput asks for the
                    // keyboard with SHOW_IMPLICIT.
                    inputHurdle.getEditText().setFocusableInTouchMode(true);

                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputHurdle.getEditText(), InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    class KeyboardDelayThread extends Thread {
        @Override
        public void run() {
            try {
                // An interrupt only ends the 150ms wait early; the keyboard request still follows.
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Message msg = showKeyboardHandler.obtainMessage();
            showKeyboardHandler.handleMessage(msg);
        }
    }

}
