/*
 * A TextView that shows one comment, holds its comment entity and handles its own taps and long
 * presses. Tapping a comment whose author uid matches the signed-in user opens an action sheet
 * whose delete entry goes to DeleteListener; tapping anyone else's comment goes to
 * TargetListener.replyToComment. A long press opens a PopupHelper menu offering copy, or copy and
 * delete when setOneselfComment(true) was called, and swaps the background until the popup closes.
 * Taps are dropped while CommentActivity shows its input, and an ExitInterceptor, when set, can
 * swallow touches, taps and long presses.
 */
package com.belrevex.us.ui.comment_details.comment_widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrevex.mydailog.OnItemClickListener;
import com.belrevex.mydailog.AlertView;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.ui.comment_details.CommentActivity;
import com.belrevex.us.util.LogUtil2;
import my_widget.PopupHelper;

/**
 * 自定义评论文本
 */
public class CommentTextView<T extends CommentListData.CommentEntity> extends TextView implements View.OnClickListener, View.OnLongClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Only the one-argument constructor stores the context and registers this view as its own
     * click and long-click listener; the attribute constructors leave context null and attach no
     * listeners.
     */
    private Context context;
    private ExitInterceptor interceptor;
    /**
     * These labels are both the popup menu entries and the text that onClick compares Button
     * labels against, so the two uses must stay identical.
     */
    private static final String COPY_LABEL = "复制";
    private static final String DELETE_LABEL = "删除";

    public void setOnExitinputListener(ExitInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Long-press menu entries: copy only for other users' comments, copy and delete for the user's
     * own.
     */
    private String[] singleItems = {COPY_LABEL};
    private String[] multiItems = {COPY_LABEL, DELETE_LABEL};
    private BackgroundPair colorProvider;

    private boolean oneself = false;

    private DeleteListener deleteListener;

    public CommentTextView(Context context) {
        super(context);
        this.context = context;
        this.setOnClickListener(this);
        this.setOnLongClickListener(this);
        this.setBackgroundResource(R.drawable.commenttextview);
        this.setHighlightColor(getResources().getColor(R.color.black));

    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CommentTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setTouchBackground(int resource) {
        this.setBackgroundResource(resource);
    }

    public void setOnCommentDeleteListener(final DeleteListener listener) {
        this.deleteListener = listener;
    }

    private String copyText;

    public void setCopyText(String copyText) {
        this.copyText = copyText;
    }

    /**
     * The comment shown here; onClick reads its author uid and passes it to the delete and reply
     * listeners, so setT must run before the first tap reaches the TextView branch, or a
     * NullPointerException follows.
     */
    T item;


    public T getT() {
        return item;
    }

    public void setT(T t) {
        this.item = t;
    }


    @Override
    public void onClick(View v) {


        LogUtil2.debug("ccccc", v.toString() + "   click");
        // The checks run in this order: an open input in CommentActivity, then the interceptor;
        // either one cancels the whole click.
        if (getContext() instanceof CommentActivity){
            if (((CommentActivity)getContext()).isInputVisible()){
                return;
            }
        }
        if(interceptor!= null){
            if (interceptor.intercept()){
                return ;
            }
        }


        // The Button and ImageView branches apply when this view serves as the click listener of
        // other views, such as the popup entries passed in onLongClick; a Button is matched by its
        // label text.
        if (v instanceof Button) {
            if (((Button) v).getText().equals(COPY_LABEL)) {
                // The clipboard receives copyText, set through setCopyText, which can differ from
                // the text displayed in this view.
                ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("simple text", copyText);
                manager.setPrimaryClip(data);
            } else if (((Button) v).getText().equals(DELETE_LABEL)) {
                if (deleteListener != null) {
                    deleteListener.onDelete(item);
                }
            }
            // The popup is closed after either button, even when no delete listener is set.
            PopupHelper.dismiss();

        } else if (v instanceof TextView) {
            T t = item;
            // Ownership is decided by comparing the comment's author uid with the signed-in user's
            // uid; only the author gets the delete sheet.
            if (t.getProperties().getUid().equals(MyApp.getResultUser().getUid())) {

                new AlertView(null, null, "取消", new String[]{"删除"}, null, getContext(), AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object view, int index) {
                        LogUtil2.error("TAG", "------------------------------");
                        // A delete is triggered only when a listener is set and the chosen index
                        // is not -1.
                        if (deleteListener != null && index != -1)
                            CommentTextView.this.deleteListener.onDelete(CommentTextView.this.item);
                    }
                }).show();
            }else {
                // For another user's comment, the item goes to targetListener.replyToComment. Any
                // exception there is only logged.
                if (targetListener!= null){
                    try {
                        targetListener.replyToComment(item);
                    } catch (Exception e){
                        LogUtil2.error(getClass(),("not setting data"));
                    }
                }
            }


        } else if (v instanceof ImageView) {
            // For an ImageView source, the selected background of the BackgroundPair replaces the
            // current one.
            if (colorProvider != null) {
                this.setBackgroundResource(colorProvider.getSelectedBackground());
            }
        }

    }


    private TargetListener targetListener;
    public void setSelecterCommentTargetListener(TargetListener listener){
        this.targetListener = listener;
    }


    public void setOneselfComment(boolean isOneself) {
        this.oneself = isOneself;
    }

    boolean commentItem = true;


    public void setCommentItem(boolean isCommentItem) {
        this.commentItem = isCommentItem;
    }

    private int selectedIndex = -1, selectedOffset = -1;

    @Override
    public boolean onLongClick(View v) {
        LogUtil2.debug("ccccc", v.toString() + "   longclick");
        // Returning true when intercepted still consumes the long press, so no click follows it.
        if(interceptor!= null){
            if (interceptor.intercept()){
                return true;
            }
        }
        // Both commentItem branches set the same pressed background; the two outer branches differ
        // only in which menu entries are shown.
        if (oneself) {
            PopupHelper.show(context, v, multiItems, this);
            if (commentItem) {
                this.setBackgroundResource(R.drawable.commenttextviewafter);
            } else {
                this.setBackgroundResource(R.drawable.commenttextviewafter);
            }
        } else {
            PopupHelper.show(context, v, singleItems, this);
            if (commentItem) {
                this.setBackgroundResource(R.drawable.commenttextviewafter);
            } else {
                this.setBackgroundResource(R.drawable.commenttextviewafter);
            }

        }
        // The dismiss listener restores the default background once the popup closes.
        PopupHelper.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (commentItem) {
                    CommentTextView.this.setBackgroundResource(R.drawable.commenttextview);
                } else {
                    CommentTextView.this.setBackgroundResource(R.drawable.commenttextview);
                }

            }
        });

        // When a BackgroundPair is set, its normal background overrides the pressed background at
        // once, rather than on dismiss.
        if (colorProvider != null) {
            this.setBackgroundResource(colorProvider.getNormalBackground());
        }


        // Returning true marks the long press as handled, so Android does not also deliver a click
        // when the finger lifts.
        return true;
    }

    public void setSelectAndDefaultColor(BackgroundPair pair) {
        this.colorProvider = pair;
    }

    /**
     * Menu item clicks are not handled here; returning false leaves them to other handlers.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * When true, performClick reports the click as handled without running the click listener;
     * onTouchEvent resets it to false at the start of every touch event.
     */
    public boolean clickConsumed;

    @Override
    public boolean performClick() {
        if (clickConsumed) {
            return true;
        } else {
            return super.performClick();
        }
    }

    public static interface CommentFilter {
        boolean accept(CommentTextView view);


    }

    ;

    /**
     * Holds two background resource ids; -1 marks an id as unset until the constructor assigns
     * both.
     */
    static class BackgroundPair {
        private int normalBackground = -1;
        public int getNormalBackground() {
            return normalBackground;
        }

        public int getSelectedBackground() {
            return selectedBackground;
        }

        private int selectedBackground = -1;

        public BackgroundPair(int normal, int selected) {
            this.normalBackground = normal;
            this.selectedBackground = selected;
        }
    }

    public  interface DeleteListener<T extends CommentListData.CommentEntity> {
        void onDelete(T tag);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // clickConsumed is cleared before the interceptor check, so an intercepted touch still
        // resets it; an intercepted event is consumed and never reaches the TextView's own
        // handling.
        clickConsumed = false;
        if(interceptor!= null){
            if (interceptor.intercept()){
                return true;
            }
        }
        return super.onTouchEvent(event);

    }

    /**
     * The intercept result is checked on every touch event, tap and long press; returning true
     * swallows that input.
     */
    public  interface ExitInterceptor{
        boolean intercept();
    } ;

    public  interface TargetListener<T> {
        void replyToComment(T t);
    }
}
