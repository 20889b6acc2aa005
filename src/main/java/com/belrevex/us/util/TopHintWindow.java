/*
 * Singleton overlay that shows a "double-tap here to return to top" bar near the top of the
 * screen, at most twice in total because the show count is persisted under "SHOW_NUM". show adds a
 * toast-type window and starts a 4-second timer that dismisses it on the main thread. A double tap
 * within 300 ms dismisses it and calls the listener's onDoubleClick. dismiss cancels the timer,
 * clears the tap state and removes the view, and does nothing when no hint is showing.
 */
package com.belrevex.us.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.util.cache.PreferenceHelper;

import java.util.Timer;
import java.util.TimerTask;

public class TopHintWindow {
    private static TopHintWindow instance;
    private static int showCount = 0;
    private boolean isShowing = false;

    private Timer timer;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private TextView hintView;
    private OnHintDismissListener listener;
    public static boolean isDoubleClickPending = false;
    public static long lastClickTime = 0;

    public interface OnHintDismissListener {
        public void onDoubleClick();
    }

    public static TopHintWindow getInstance() {
        if (instance == null) {
            instance = new TopHintWindow();
            // The stored count is read only when the instance is created; after that, show keeps
            // the field and the stored value in step.
            showCount = PreferenceHelper.getInt("SHOW_NUM", 0);
        }
        return instance;
    }

    public TopHintWindow show() {
        // After two shows this returns at once. The count rises before the isShowing check, so
        // calling show while the bar is already visible still uses up one of the two.
        if (showCount == 2) {
            return instance;
        }
        showCount++;
        PreferenceHelper.putInt("SHOW_NUM", showCount);
        if (isShowing) {
            return instance;
        }
        timer = new Timer();
        // Each show gets its own Timer; the identity check below stops an earlier show's timer
        // from closing a later one.
        final Timer current = timer;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, so the dismissal is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (timer == current) {
                            dismiss();
                        }
                    }
                });
            }
        }, 4000);
        isShowing = true;
        windowManager = (WindowManager) MyApp.context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST; // Toast 类型窗口
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is MyApp.s_w minus 120dp, and x shifts the bar 60dp from the left edge.
        layoutParams.width = MyApp.s_w - DimensionUtil.dpToPx(120);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = DimensionUtil.dpToPx(60);
        hintView = new TextView(MyApp.context);
        hintView.setBackgroundColor(Color.BLACK);
        hintView.setGravity(Gravity.CENTER);
        hintView.setText("双击此处返回顶部");
        hintView.setTextColor(Color.WHITE);
        hintView.setTextSize(10);
        hintView.setHeight(DimensionUtil.dpToPx(45));
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap marks a pending double tap and schedules a dismiss 300 ms later; a
                // second tap inside that window dismisses at once and notifies the listener. A
                // later tap while still pending does nothing, since the scheduled dismiss will
                // close the bar.
                if (isDoubleClickPending) {
                    if ((System.currentTimeMillis() - lastClickTime) < 300) {
                        dismiss();
                        if (listener != null) {
                            listener.onDoubleClick();
                        }
                    }
                } else {
                    isDoubleClickPending = true;
                    lastClickTime = System.currentTimeMillis();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isShowing) {
                                dismiss();
                            }
                        }
                    }, 300);
                }

            }
        });
        layoutParams.windowAnimations = R.style.mytoast;
        windowManager.addView(hintView, layoutParams);
        return instance;
    }

    public void dismiss() {
        if (isShowing) {
            timer.cancel();
            isShowing = false;
            // Clearing the static tap flag makes the next hint start again from a first tap.
            isDoubleClickPending = false;
            windowManager.removeView(hintView);
        }
    }

    public void setListener(OnHintDismissListener listener) {
        this.listener = listener;
    }


}
