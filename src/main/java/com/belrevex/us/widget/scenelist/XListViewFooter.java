package com.belrevex.us.widget.scenelist;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 上拉加载的底部：上拉的距离以内容区的底部外边距表示
 */
public class XListViewFooter extends LinearLayout {

    private LinearLayout content;

    public XListViewFooter(Context context) {
        super(context);
        setOrientation(VERTICAL);
        content = new LinearLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setBottomMargin(int height) {
        if (height < 0) {
            return;
        }
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.bottomMargin = height;
        content.setLayoutParams(lp);
    }
}
