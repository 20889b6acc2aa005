/*
 * Binds the views of a GroupEventAdapter.ViewHolderItem through ButterKnife's Finder. bind looks
 * up each required view by resource id in the source and casts it into the matching holder field,
 * and unbind clears the same nine fields. The text passed with each lookup names the field for the
 * error the finder reports when a view is missing, so ids, texts and holder fields must stay in
 * step with the @Bind declarations.
 */
package com.belrevex.us.ui.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belrevex.us.R;

public class GroupEventAdapter$ViewHolderItem$$ViewBinder<T extends GroupEventAdapter.ViewHolderItem> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds the view and then casts it to the field's type. A layout lacking any
   * listed id therefore fails here, at bind time, instead of leaving a null field for the adapter
   * to dereference later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
    view = finder.findRequiredView(source, R.id.tv_new_event, "field 'tv_new_event'");
    target.tv_new_event = finder.castView(view, R.id.tv_new_event, "field 'tv_new_event'");
  }

  /**
   * Nulls exactly the fields that bind set, so the holder no longer references the item's views.
   */
  @Override public void unbind(T target) {
    target.aEventImage = null;
    target.a_event_fbg = null;
    target.aEventTitle = null;
    target.aEventTime = null;
    target.aEventDelete = null;
    target.eventItemView = null;
    target.createEventTv = null;
    target.guide_event_tv = null;
    target.tv_new_event = null;
  }
}
