/*
 * Supplies identical page-indicator dots to a list-type AdapterView, one per page, pageCount in
 * all. Each cell is a 30 dp wide, full-height LinearLayout that centers an ImageView showing the
 * stroke circle drawable. The items carry no data, so getItem and getItemId return fixed values.
 */
package com.belrevex.us.ui.main.scenelist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrevex.us.R;
import com.belrevex.us.util.DimensionUtil;

/**
 * 导航指引图标适配器
 */

public class IndicatorAdapter extends BaseAdapter {

    private Context context;
    /**
     * Set only in the constructor and never changed, so the number of dots stays the same for the
     * adapter's lifetime.
     */
    private int pageCount;

    private ImageView indicator;

    public IndicatorAdapter(Context context, int pageCount) {
        this.context = context;
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout indicatorParentItem = null;
        // A recycled view is returned unchanged because every cell looks the same at any position;
        // a new cell is built only when none is offered.
        if (convertView == null) {
            indicatorParentItem = new LinearLayout(context);
            indicatorParentItem.setGravity(Gravity.CENTER);
            // These params suit a child of an AbsListView; DimensionUtil turns 30 dp into pixels
            // for the cell width.
            indicatorParentItem.setLayoutParams(new AbsListView.LayoutParams(
                    DimensionUtil.dpToPx(30),
                    ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView indicatorIcon = new ImageView(context);
            indicatorIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            indicatorIcon.setImageResource(R.drawable.circle_indicator_stroke);
            indicatorParentItem.addView(indicatorIcon);
            convertView = indicatorParentItem;
        }
        return convertView;
    }
}
