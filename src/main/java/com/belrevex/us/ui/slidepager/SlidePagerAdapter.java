/*
 * Supplies one SlidePageFragment per photo to a ViewPager. When a photo has a size, its URL is
 * rewritten to a variant scaled to the screen width. The members and moments lists are shared with
 * every fragment it creates.
 */
package com.belrevex.us.ui.slidepager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.bigkoo.pickerview.Photo;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.Member;
import com.belrevex.us.model.Moment;

import java.util.ArrayList;
import java.util.List;

public class SlidePagerAdapter extends FragmentStatePagerAdapter {

    private List<Photo> photos = new ArrayList<>();
    private List<Member> members;
    private List<Moment> moments;

    public SlidePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        String url = photos.get(position).getPath();
        // 有尺寸时按屏幕宽度拼出缩放图的url，高度最多为宽度的16/9
        if (!TextUtils.isEmpty(photos.get(position).getSize())) {
            // Drops the last four characters of the URL. For example, ".../p.jpg" becomes ".../p".
            String urlPrefix = url.substring(0, url.length() - 4);
            String[] urls = photos.get(position).getSize().toLowerCase().split("x");
            float width = Float.parseFloat(urls[0]);
            float height = Float.parseFloat(urls[1]);
            // Example with s_w = 1080 and size "720x1280": 1080/720 × 1280 = 1920, and the cap is
            // 1080 × 16/9 = 1920. The cap is not exceeded, so the URL becomes prefix +
            // "_1080x1920.jpg".
            int cheight = (int) ((double) (MyApp.s_w / width) * height);
            int mheight = (int) ((double) MyApp.s_w * ((double) 16 / (double) 9));
            if (cheight > mheight) {
                url = urlPrefix + "_" + MyApp.s_w + "x" + mheight + ".jpg";
            } else {
                url = urlPrefix + "_" + MyApp.s_w + "x" + cheight + ".jpg";
            }
        }
        SlidePageFragment slidePageFragment = SlidePageFragment.newInstance(url);
        slidePageFragment.setPosition(position);
        slidePageFragment.setData(members, moments, photos.get(position));
        return slidePageFragment;
    }

    /**
     * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so new photo or
     * moment data reaches each fragment.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    /**
     * The list is stored by reference; the pager only reads the new contents after
     * notifyDataSetChanged.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    /**
     * These lists are handed to each fragment created from now on, by reference.
     */
    public void setMembersAndMoments(List<Member> members, List<Moment> moments) {
        this.members = members;
        this.moments = moments;
    }
}
