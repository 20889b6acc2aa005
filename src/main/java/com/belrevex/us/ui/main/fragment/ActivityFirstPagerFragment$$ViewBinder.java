/*
 * Butter Knife binder that looks up the scene grid and the "complete delete" text view by resource
 * id and assigns them to the fragment's fields; a missing required view fails at bind time instead
 * of leaving a field null.
 */
package com.belrevex.us.ui.main.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belrevex.us.R;

public class ActivityFirstPagerFragment$$ViewBinder<T extends ActivityFirstPagerFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.activity_list_rv, "field 'activityListRv'");
        target.activityListRv = finder.castView(view, R.id.activity_list_rv, "field 'activityListRv'");
        view = finder.findRequiredView(source, R.id.complete_delete_activity_tv, "field 'completeDeleteActivityTv'");
        target.completeDeleteActivityTv = finder.castView(view, R.id.complete_delete_activity_tv, "field 'completeDeleteActivityTv'");
    }

    /**
     * Clears both view references so the fragment does not keep the destroyed view hierarchy alive
     * after ButterKnife.unbind.
     */
    @Override public void unbind(T target) {
        target.activityListRv = null;
        target.completeDeleteActivityTv = null;
    }
}
