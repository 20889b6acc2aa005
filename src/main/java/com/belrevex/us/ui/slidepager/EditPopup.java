/*
 * Builds a full-screen editing popup and an hours-and-minutes time picker anchored to a
 * caller-supplied view. The constructor inflates the popup layout once, using the generic context
 * cast to an Android Context. Each show() call reuses the same PopupWindow and layout. It injects
 * annotated views into this object's fields, then builds and shows a fresh time picker at the
 * bottom of the anchor. dismiss() closes whichever of the two windows has been created.
 */
package com.belrevex.us.ui.slidepager;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belrevex.us.upload.widget.MHorizontalListView;
import com.bigkoo.pickerview.TimePopupWindow;
import com.belrevex.us.R;
import com.belrevex.us.util.LogUtil;
import com.belrevex.util.inject.ViewHelper;
import com.belrevex.util.inject.ViewInject;

import java.util.Date;

public class EditPopup<T> {

    /**
     * Typed generically but cast to Context in both the constructor and show(), so at runtime it
     * must be a Context or a ClassCastException follows.
     */
    private T context;
    private View rootView;
    private LinearLayout popupView, buttonLayout;
    @ViewInject(viewId = R.id.horizontalListView_ImageviewListView)
    private MHorizontalListView imageListView;
    private Button button1, button2, button3, button4, button5, button6, button7;
    private PopupWindow popupWindow;
    private TimePopupWindow timePicker;

    public EditPopup(@NonNull T context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        LayoutInflater inflater = (LayoutInflater) ((Context) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout's root layout params are not applied until
        // the PopupWindow hosts it.
        popupView = (LinearLayout) inflater.inflate(R.layout.popupwindow_edit_horizontal_listview, null);
    }

    public void show(View v, Object... params) {

        // A null anchor only logs and returns, before the popup or picker is created, so a later
        // dismiss() still finds them null.
        if (v == null) {
            LogUtil.errorFormat(EditPopup.this.getClass(), " Exception: view not null  ");
            return;
        }
        // Created only on the first call and reused afterwards; it is full screen and focusable
        // from construction.
        if (popupWindow == null)
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // Fills @ViewInject fields such as imageListView from popupView; this repeats on every
        // show() against the same inflated views.
        ViewHelper.injectFromGroup(popupView, EditPopup.this);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

        // A new picker replaces the previous reference on each show(), so dismiss() can only close
        // the most recent one.
        timePicker = new TimePopupWindow((Context) context, TimePopupWindow.Type.HOURS_MINS);
        timePicker.setTime(new Date());
        timePicker.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
            }
        });
        timePicker.setCyclic(true);
        // The picker opens centred on the current time.
        timePicker.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
    }

    /**
     * Closes popupWindow and the time picker.
     */
    public void dismiss() {
        // Null checks let dismiss() run safely before show() or after a null-anchor show().
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (timePicker != null) {
            timePicker.dismiss();
        }
    }

    public interface ItemClickListener {
        public void onItemClick(View subject, int type, Object... params);
    }
}
