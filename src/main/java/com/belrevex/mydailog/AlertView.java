package com.belrevex.mydailog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An action sheet (at the bottom) or an alert (in the middle) laid over the activity's content.
 * The rows are the destructive items followed by the other items; a click reports the row's
 * position, and the cancel button reports -1. Both close the view. A tap outside the box closes
 * it without a click.
 */
public class AlertView {

    public enum Style {
        ActionSheet, Alert
    }

    private static final int CANCEL_POSITION = -1;

    private final Context context;
    private final OnItemClickListener onItemClickListener;
    private OnDismissListener onDismissListener;

    private final List<String> items = new ArrayList<String>();
    private final List<String> destructiveItems = new ArrayList<String>();
    private final int gravity;

    private ViewGroup decorView;
    private final FrameLayout rootView;
    private final LinearLayout contentContainer;
    private boolean dismissing;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.gravity = style == Style.Alert ? Gravity.CENTER : Gravity.BOTTOM;
        if (destructive != null) {
            destructiveItems.addAll(Arrays.asList(destructive));
            items.addAll(destructiveItems);
        }
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }

        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x60000000);
        rootView.setClickable(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        contentContainer.setClickable(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                style == Style.Alert ? dp(270) : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        rootView.addView(contentContainer, params);

        addText(title, 17);
        addText(msg, 14);

        ListView listView = new ListView(context);
        listView.setAdapter(new AlertViewAdapter(items, destructiveItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClick(position);
            }
        });
        contentContainer.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (cancel != null) {
            TextView cancelView = addText(cancel, 17);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertView.this.onClick(CANCEL_POSITION);
                }
            });
        }
    }

    private TextView addText(String text, int sizeSp) {
        if (text == null || text.length() == 0) {
            return new TextView(context);
        }
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dp(15), dp(12), dp(15), dp(12));
        contentContainer.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void onClick(int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, position);
        }
        dismiss();
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        if (rootView.getParent() != null) {
            Animation current = contentContainer.getAnimation();
            if (current != null) {
                current.setAnimationListener(null);
            }
            contentContainer.clearAnimation();
            removeRoot();
        }
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        dismissing = false;
        decorView.addView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int animRes = AlertAnimateUtil.getAnimResId(gravity, true);
        if (animRes != -1) {
            contentContainer.startAnimation(AnimationUtils.loadAnimation(context, animRes));
        }
    }

    public boolean isShowing() {
        return rootView.getParent() != null && !dismissing;
    }

    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        dismissing = true;
        int animRes = AlertAnimateUtil.getAnimResId(gravity, false);
        if (animRes == -1) {
            removeRoot();
            return;
        }
        Animation out = AnimationUtils.loadAnimation(context, animRes);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dismissing) {
                            removeRoot();
                        }
                    }
                });
            }
        });
        contentContainer.startAnimation(out);
    }

    private void removeRoot() {
        decorView.removeView(rootView);
        dismissing = false;
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }

    public AlertView setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }
}
