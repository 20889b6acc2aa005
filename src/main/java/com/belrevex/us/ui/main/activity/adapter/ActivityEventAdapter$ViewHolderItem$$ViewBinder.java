/*
 * Binds the ten view fields of an event-row holder to views in its layout, and clears them again.
 * bind looks up each id in the source through the finder, which fails with the quoted field
 * description when a required view is absent. It then casts the view to the field's type. unbind
 * nulls the same fields, so the holder no longer references its row views.
 */
package com.belrevex.us.ui.main.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belrevex.us.R;
import com.belrevex.us.view.MaterialRippleLayout;

/**
 * The type parameter accepts the holder class or any subclass, so the same binder fills fields
 * inherited by a subclass.
 */
public class ActivityEventAdapter$ViewHolderItem$$ViewBinder<T extends ActivityEventAdapter.ViewHolderItem> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two steps. findRequiredView stops binding with an error naming the field if
    // the id is missing from source, and castView converts the found View to the field's declared
    // type.
    view = finder.findRequiredView(source, R.id.a_event_image, "field 'aEventImage'");
    target.aEventImage = finder.castView(view, R.id.a_event_image, "field 'aEventImage'");
    view = finder.findRequiredView(source, R.id.a_event_fbg, "field 'a_event_fbg'");
    target.a_event_fbg = finder.castView(view, R.id.a_event_fbg, "field 'a_event_fbg'");
    view = finder.findRequiredView(source, R.id.a_event_title, "field 'aEventTitle'");
    target.aEventTitle = finder.castView(view, R.id.a_event_title, "field 'aEventTitle'");
    view = finder.findRequiredView(source, R.id.a_event_time, "field 'aEventTime'");
    target.aEventTime = finder.castView(view, R.id.a_event_time, "field 'aEventTime'");
    view = finder.findRequiredView(source, R.id.a_event_delete, "field 'aEventDelete'");
    target.aEventDelete = finder.castView(view, R.id.a_event_delete, "field 'aEventDelete'");
    view = finder.findRequiredView(source, R.id.event_item_view, "field 'eventItemView'");
    target.eventItemView = finder.castView(view, R.id.event_item_view, "field 'eventItemView'");
    view = finder.findRequiredView(source, R.id.create_event_tv, "field 'createEventTv'");
    target.createEventTv = finder.castView(view, R.id.create_event_tv, "field 'createEventTv'");
    view = finder.findRequiredView(source, R.id.guide_event_tv, "field 'guide_event_tv'");
    target.guide_event_tv = finder.castView(view, R.id.guide_event_tv, "field 'guide_event_tv'");
    view = finder.findRequiredView(source, R.id.a_event_image_touch, "field 'a_event_image_touch'");
    target.a_event_image_touch = finder.castView(view, R.id.a_event_image_touch, "field 'a_event_image_touch'");
    view = finder.findRequiredView(source, R.id.event_check, "field 'event_check'");
    target.event_check = finder.castView(view, R.id.event_check, "field 'event_check'");
  }

  /**
   * Nulls exactly the ten fields that bind set, dropping the holder's references to the row's
   * views.
   */
  @Override
  public void unbind(T target) {
    target.aEventImage = null;
    target.a_event_fbg = null;
    target.aEventTitle = null;
    target.aEventTime = null;
    target.aEventDelete = null;
    target.eventItemView = null;
    target.createEventTv = null;
    target.guide_event_tv = null;
    target.a_event_image_touch = null;
    target.event_check = null;
  }
}
