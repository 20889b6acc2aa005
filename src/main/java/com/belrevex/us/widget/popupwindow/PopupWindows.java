/*
 * Wraps a PopupWindow with a content view and an optional background. Subclasses set the content
 * first, then call prepareWindow or prepareWindowSized before showing; both throw
 * IllegalStateException when no content view was set. Touches outside the window dismiss it
 * through the touch interceptor.
 */
package com.belrevex.us.widget.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 浮动窗口基类
 */
public class PopupWindows {

  protected Context context;
  protected PopupWindow popupWindow;
  protected WindowManager windowManager;

  protected View contentView;
  protected Drawable background = null;

  public PopupWindows(Context context) {
    this.context = context;
    popupWindow = new PopupWindow(context);

    // Consumes ACTION_OUTSIDE and dismisses; other events go on to the window as usual.
    popupWindow.setTouchInterceptor(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
          popupWindow.dismiss();
          return true;
        }
        return false;
      }
    });

    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
  }

  protected void onDismiss() {}

  protected void onHidden() {}

  protected void prepareWindow() {
    if (contentView == null) {
      throw new IllegalStateException("SetContentView was not called with a view to display");
    }
    // Without a background only a fixed color drawable is set; size, touch, focus and content are
    // applied only when a background was given.
    if (background == null) {
      ColorDrawable dw = new ColorDrawable(0xb0000000);
      popupWindow.setBackgroundDrawable(dw);
    } else {
      popupWindow.setBackgroundDrawable(background);
      popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
      popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
      popupWindow.setTouchable(true);
      popupWindow.setFocusable(true);
      popupWindow.setOutsideTouchable(true);
      popupWindow.setContentView(contentView);
    }
  }

  protected void prepareWindowSized(int width, int height) {
    if (contentView == null) {
      throw new IllegalStateException("SetContentView was not called with a view to display");
    }
    if (background == null) {
      // With no background an empty BitmapDrawable is still set, so the window always gets a
      // background drawable here.
      popupWindow.setBackgroundDrawable(new BitmapDrawable());
    } else {
      popupWindow.setBackgroundDrawable(background);
    }
    popupWindow.setWidth(width);
    // A height of 0 means wrap-content; any other value, including negative layout constants, is
    // passed straight through.
    if (height == 0) {
      popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    } else {
      popupWindow.setHeight(height);
    }
    popupWindow.setTouchable(true);
    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setContentView(contentView);
  }

  /**
   * Read only by the prepare methods, so it takes effect at the next prepare call.
   */
  public void setBackground(Drawable img) {
    background = img;
  }

  /**
   * Keeps the view for the prepare checks and hands it to the window at once.
   */
  public void setContentView(View view) {
    contentView = view;
    popupWindow.setContentView(view);
  }

  public void setContentLayout(int layoutID) {
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    setContentView(inflater.inflate(layoutID, null));
  }

  public void setDismissListener(PopupWindow.OnDismissListener listener) {
    popupWindow.setOnDismissListener(listener);
  }

  public void dismiss() {
    popupWindow.dismiss();
  }
}
