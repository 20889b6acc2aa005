package my_widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * 长按弹出的一排按钮（如"复制""删除"），显示在锚点视图上方；同一时间只有一个。
 * 点击交给调用者的监听，它按按钮上的文字区分。
 */
public class PopupHelper {

    private static PopupWindow popup;

    public static void show(Context context, View anchor, String[] items, View.OnClickListener listener) {
        dismiss();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (String item : items) {
            Button button = new Button(context);
            button.setText(item);
            button.setOnClickListener(listener);
            layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // Released when its window goes, however it is dismissed; callers set their own dismiss
        // listener on getPopup().
        final PopupWindow shown = popup;
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (popup == shown) {
                    popup = null;
                }
            }
        });
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Above the anchor, centred on it.
        popup.showAsDropDown(anchor, (anchor.getWidth() - layout.getMeasuredWidth()) / 2,
                -anchor.getHeight() - layout.getMeasuredHeight());
    }

    public static void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public static PopupWindow getPopup() {
        return popup;
    }
}
