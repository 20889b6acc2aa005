package com.belrevex.us.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Tells a single click from a double click on a view: a second click within 300 ms is a double
 * click; otherwise the single click is reported once that time has passed.
 * Use: getInstance().bind(view).setListener(listener).
 */
public class DoubleClickHelper {

    public interface ClickListener {
        void onDoubleClick();

        void onSingleClick();
    }

    public interface Listener extends ClickListener {
    }

    private static final long DOUBLE_CLICK_TIME = 300;
    private static DoubleClickHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private View boundView;

    public static synchronized DoubleClickHelper getInstance() {
        if (instance == null) {
            instance = new DoubleClickHelper();
        }
        return instance;
    }

    /**
     * The view that the next setListener call handles.
     */
    public DoubleClickHelper bind(View view) {
        boundView = view;
        return this;
    }

    public DoubleClickHelper attach(View view) {
        return bind(view);
    }

    public DoubleClickHelper setListener(final ClickListener listener) {
        if (boundView == null) {
            return this;
        }
        boundView.setOnClickListener(new View.OnClickListener() {
            private boolean waiting;
            private final Runnable single = new Runnable() {
                @Override
                public void run() {
                    waiting = false;
                    listener.onSingleClick();
                }
            };

            @Override
            public void onClick(View v) {
                if (waiting) {
                    waiting = false;
                    handler.removeCallbacks(single);
                    listener.onDoubleClick();
                } else {
                    waiting = true;
                    handler.postDelayed(single, DOUBLE_CLICK_TIME);
                }
            }
        });
        boundView = null;
        return this;
    }
}
