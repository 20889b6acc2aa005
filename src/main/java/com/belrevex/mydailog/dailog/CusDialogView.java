package com.belrevex.mydailog.dailog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog shown either from a layout of the caller's (the callback binds its views) or as a
 * message with up to two buttons. The last dialog shown is the "current" one, which the static
 * dismiss and dismiss-listener calls act on.
 *
 * In the message form the confirm button calls addDialogListener(button), then the
 * OnConfirmListener if one was given, and the cancel button calls cancel(button); both then close
 * the dialog.
 */
public class CusDialogView {

    /**
     * initDialog sizes and places the dialog; addDialogListener binds the layout's views (layout
     * form) or handles the confirm button (message form). cancel handles the cancel button.
     */
    public static abstract class DialogCallback {
        public abstract void initDialog(CusDialogView dialog);

        public abstract void addDialogListener(View view);

        public void cancel(View view) {
        }
    }

    public static abstract class DialogListener extends DialogCallback {
    }

    public static abstract class OnDialogListener extends DialogCallback {
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    private static CusDialogView current;

    private final Dialog dialog;
    private final View rootView;
    private TextView messageView;
    private DialogInterface.OnDismissListener dismissListener;

    private CusDialogView(Context context, View rootView) {
        this.rootView = rootView;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (current == CusDialogView.this) {
                    current = null;
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss(d);
                }
            }
        });
    }

    private void showDialog() {
        current = this;
        dialog.show();
    }

    // ---------------- layout form ----------------

    public static CusDialogView show(Context context, int layoutRes, DialogCallback callback) {
        View root = LayoutInflater.from(context).inflate(layoutRes, null);
        CusDialogView view = new CusDialogView(context, root);
        if (callback != null) {
            callback.initDialog(view);
            callback.addDialogListener(root);
        }
        view.showDialog();
        return view;
    }

    public static CusDialogView showDialog(Context context, int layoutRes, DialogCallback callback) {
        return show(context, layoutRes, callback);
    }

    // ---------------- message form ----------------

    public static CusDialogView show(Context context, String title, String msg, String cancel, String ok,
                                     DialogCallback callback) {
        return show(context, title, msg, cancel, ok, callback, null);
    }

    public static CusDialogView show(Context context, String title, String msg, String cancel, String ok,
                                     final DialogCallback callback, final OnConfirmListener confirmListener) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        final CusDialogView view = new CusDialogView(context, root);

        if (!isEmpty(title)) {
            TextView titleView = view.addText(root, title, 17);
            titleView.getPaint().setFakeBoldText(true);
        }
        view.messageView = view.addText(root, msg, 15);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!isEmpty(cancel)) {
            TextView cancelView = view.addButton(buttons, cancel, Color.GRAY);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.cancel(v);
                    }
                    view.dialog.dismiss();
                }
            });
        }
        if (!isEmpty(ok)) {
            TextView okView = view.addButton(buttons, ok, Color.BLACK);
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.addDialogListener(v);
                    }
                    if (confirmListener != null) {
                        confirmListener.onConfirm();
                    }
                    view.dialog.dismiss();
                }
            });
        }
        view.setSize(dp(context, 280), 0);
        if (callback != null) {
            callback.initDialog(view);
        }
        view.showDialog();
        return view;
    }

    public static CusDialogView showDialog(Context context, String title, String msg, String cancel, String ok,
                                           DialogCallback callback) {
        return show(context, title, msg, cancel, ok, callback, null);
    }

    public static CusDialogView showDialog(Context context, String title, String msg, String cancel, String ok,
                                           DialogCallback callback, OnConfirmListener confirmListener) {
        return show(context, title, msg, cancel, ok, callback, confirmListener);
    }

    /**
     * A message with one "确定" button that only closes it.
     */
    public static CusDialogView showMessage(Context context, String msg) {
        return show(context, "", msg, "", "确定", null, null);
    }

    private TextView addText(LinearLayout parent, String text, int sizeSp) {
        Context context = parent.getContext();
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setGravity(Gravity.CENTER);
        int pad = dp(context, 16);
        textView.setPadding(pad, pad, pad, pad);
        parent.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    private TextView addButton(LinearLayout parent, String text, int color) {
        Context context = parent.getContext();
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        int pad = dp(context, 12);
        button.setPadding(pad, pad, pad, pad);
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private static int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    // ---------------- current dialog ----------------

    public static void dismiss() {
        dismissDialog();
    }

    public static void dismissDialog() {
        if (current != null) {
            CusDialogView view = current;
            current = null;
            view.dialog.dismiss();
        }
    }

    public static void setDismissListener(DialogInterface.OnDismissListener listener) {
        if (current != null) {
            current.dismissListener = listener;
        }
    }

    public static void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        setDismissListener(listener);
    }

    /**
     * Shows one row of a list dialog: its text, its click listener and the divider under it.
     */
    public static void setItem(TextView item, String text, View divider, View.OnClickListener listener) {
        item.setText(text);
        item.setVisibility(View.VISIBLE);
        item.setOnClickListener(listener);
        if (divider != null) {
            divider.setVisibility(View.VISIBLE);
        }
    }

    // ---------------- size and placement ----------------

    public void setGravity(int gravity) {
        dialog.getWindow().setGravity(gravity);
    }

    public void setContentGravity(int gravity) {
        if (messageView != null) {
            messageView.setGravity(gravity);
        } else if (rootView instanceof LinearLayout) {
            ((LinearLayout) rootView).setGravity(gravity);
        }
    }

    /**
     * -1 fills the screen; 0 wraps the content.
     */
    public void setLayout(int width, int height) {
        dialog.getWindow().setLayout(width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : width,
                height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
    }

    public void setSize(int width, int height) {
        setLayout(width, height);
    }

    public void setDialogSize(int width, int height) {
        setLayout(width, height);
    }

    public void setContentPadding(int padding) {
        rootView.setPadding(padding, padding, padding, padding);
    }

    public void setMargin(int margin) {
        setContentPadding(margin);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }
}
