/*
 * Supplies a ViewPager with three guide pages that are inflated once in the constructor and kept
 * in a map under keys 0, 1 and 2. instantiateItem folds the pager position into the item list's
 * range with a modulo, looks up the matching prebuilt view, adds it to the pager and returns the
 * view itself as the page key, which isViewFromObject then checks by identity. destroyItem removes
 * that same view from the pager. With infinite set, the count is Integer.MAX_VALUE, so positions
 * keep wrapping through the items.
 */
package com.belrevex.us.ui.main.activity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.belrevex.us.R;
import com.belrevex.us.util.Logs.Logger;

import java.util.HashMap;
import java.util.List;

public class ActivityFirstVPagerAdapter extends PagerAdapter {

    /**
     * Shared by every adapter instance and only feeds the log line in instantiateItem.
     */
    public static int instantiateCount = 0;
    private boolean infinite;
    private Context context;
    private List<Object> items;

    private HashMap<Integer, View> guideViews;
    public ActivityFirstVPagerAdapter(Context context, List<Object> items, boolean infinite) {
        this.items = items;
        this.infinite = infinite;
        this.context = context;

        guideViews = new HashMap<>();

        //第1页
        View oneViewLayout = LayoutInflater.from(context).inflate(R.layout.afp_guide_oneview, null);
        guideViews.put(0, oneViewLayout);
        //第2页
        View twoViewLayout = LayoutInflater.from(context).inflate(R.layout.afp_guide_twoview, null);
        guideViews.put(1, twoViewLayout);
        //第3页
        View threeViewLayout = LayoutInflater.from(context).inflate(R.layout.afp_guide_threeview, null);
        guideViews.put(2, threeViewLayout);
    }

    @Override
    public int getCount() {
        return infinite ? Integer.MAX_VALUE : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    public View getGuideView(int position) {
        return guideViews.get(position);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Example: with three items, position 7 gives 7 % 3 = 1, the second guide page; an empty
        // list makes this modulo throw ArithmeticException.
        final int pos = position % items.size();
        instantiateCount ++;
        Logger.log("instantiateItem---positon---------->" + pos + "(" + instantiateCount + ")");

        final View viewPagerItem = getGuideView(pos);

        ((ViewPager)container).addView(viewPagerItem);

        return viewPagerItem;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        Logger.log("destroyItem---positon---------->" + position);
        final int pos = position % items.size();
        Logger.log("mHashMap---size--ViewPager-------->" + guideViews.size() + "===========ViewPager" + ((ViewPager)container).getChildCount());
        ((ViewPager)container).removeView((View) object);
    }
}
