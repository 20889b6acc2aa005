/*
 * Binds the guide screen's title bar and pager views into the fields of EventGuideActivity, and
 * clears those fields again on unbind.
 */
package com.belrevex.us.ui.guide;

import android.view.View;

import butterknife.ButterKnife;

import com.belrevex.us.R;

public class EventGuideActivity$$ViewBinder<T extends com.belrevex.us.ui.guide.EventGuideActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.guide_view_ll, "field 'guide_view_ll'");
        target.guide_view_ll = finder.castView(view, R.id.guide_view_ll, "field 'guide_view_ll'");
        view = finder.findRequiredView(source, R.id.activity_guide_view, "field 'activityGuideView'");
        target.activityGuideView = finder.castView(view, R.id.activity_guide_view, "field 'activityGuideView'");
        view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
        target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
        view = finder.findRequiredView(source, R.id.tv_left, "field 'tvLeft'");
        target.tvLeft = finder.castView(view, R.id.tv_left, "field 'tvLeft'");
        view = finder.findRequiredView(source, R.id.tv_middle, "field 'tvMiddle'");
        target.tvMiddle = finder.castView(view, R.id.tv_middle, "field 'tvMiddle'");
        view = finder.findRequiredView(source, R.id.img_middle, "field 'img_middle'");
        target.img_middle = finder.castView(view, R.id.img_middle, "field 'img_middle'");
        view = finder.findRequiredView(source, R.id.img_right, "field 'imgRight'");
        target.imgRight = finder.castView(view, R.id.img_right, "field 'imgRight'");
        view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
        target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
        view = finder.findRequiredView(source, R.id.ll_title_style1, "field 'llTitleStyle1'");
        target.llTitleStyle1 = finder.castView(view, R.id.ll_title_style1, "field 'llTitleStyle1'");
    }

    @Override
    public void unbind(T target) {
        target.guide_view_ll = null;
        target.activityGuideView = null;
        target.imgLeft = null;
        target.tvLeft = null;
        target.tvMiddle = null;
        target.img_middle = null;
        target.imgRight = null;
        target.tvRight = null;
        target.llTitleStyle1 = null;
    }
}
