/*
 * ButterKnife binder for the list row holder: bind finds each required view by id in the source,
 * casts it and stores it in the holder's field, failing when a view is missing, and unbind sets
 * both fields back to null.
 */
package com.belrevex.us.ui.main.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.belrevex.us.R;

public class RecycleViewModelAdapter$ViewHolderItem$$ViewBinder<T extends RecycleViewModelAdapter.ViewHolderItem>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.aEventImage = finder.castView((View) finder.findRequiredView(source, R.id.a_event_image, "field 'aEventImage'"), R.id.a_event_image, "field 'aEventImage'"); 
        target.eventItemView = finder.castView((View) finder.findRequiredView(source, R.id.event_item_view, "field 'eventItemView'"), R.id.event_item_view, "field 'eventItemView'"); 
    }

    @Override
    public void unbind(T target) {
        target.aEventImage = null;
        target.eventItemView = null;
    }
}
