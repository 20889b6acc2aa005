/*
 * Wraps a full-screen popup built around an inflated horizontal-list layout, together with an
 * hour-and-minute picker. The show method creates the popup on its first call, injects the
 * annotated list field, configures the popup, and opens a fresh time picker at the bottom of the
 * given view. The dismiss method closes whichever of the two exist.
 */
package com.belrevex.us.ui.slidepager;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belrevex.us.upload.widget.MHorizontalListView;
import com.bigkoo.pickerview.TimePopupWindow;
import com.belrevex.us.R;
import com.belrevex.us.util.LogUtil;
import com.belrevex.util.inject.ViewInject;
import com.belrevex.util.inject.ViewHelper;

import java.util.Date;

/**
 * T must be a Context at runtime, because the constructor and show both cast it to one.
 */
public class PhotoEditPopupWindow<T> {

    public interface GroupChatEventClickListener {
        void onEvent(View v, int viewid, Object... data);
    }

    private PopupWindow popupWindow;
    private LinearLayout rootLayout;

    @ViewInject(viewId = R.id.horizontalListView_ImageviewListView)
    private MHorizontalListView listView;




    /**
     * Only inflates the layout, and the popup itself is built lazily in show.
     */
    public PhotoEditPopupWindow(@NonNull T context, View animationView) {

        this.context = context;
        this.anchorView = animationView;

        final LayoutInflater inflater = (LayoutInflater) ((Context) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (LinearLayout) inflater.inflate(R.layout.popupwindow_edit_horizontal_listview, null);


    }

    private TimePopupWindow timePopup;

    public void show(View responseView, Object... params) {
        // A null view is logged and the call returns before anything is created.
        if (responseView == null) {
            LogUtil.errorFormat(getClass(), " Exception: view not null  ");
            return;
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }


        // 将 @Inject 标注的字段注入
        ViewHelper.injectFromGroup(rootLayout, this);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        popupWindow.setAnimationStyle(R.style.popwin_anim_style);



        // Each call builds a new picker, replacing the reference that dismiss later closes.
        timePopup = new TimePopupWindow((Context) context, TimePopupWindow.Type.HOURS_MINS);

        //时间选择后回调
        timePopup.setTime(new Date());
        timePopup.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {

            }
        });

        //弹出时间选择器
        timePopup.setCyclic(true);

        timePopup.showAtLocation(responseView, Gravity.BOTTOM, 0, 0, new Date());

    }

    /**
     * Either field may still be null if show never ran or returned early, hence the separate
     * checks.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (timePopup != null) {
            timePopup.dismiss();
        }

    }




    private T context;
    private View anchorView;

}
