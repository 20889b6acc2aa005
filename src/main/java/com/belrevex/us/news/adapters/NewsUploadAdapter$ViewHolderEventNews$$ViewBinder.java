/*
 * Binds and releases the nine view fields of NewsUploadAdapter.ViewHolderEventNews for one
 * inflated event row. bind looks each view up by id in the source view and casts it to the field's
 * type, and unbind sets the same fields back to null. ButterKnife.bind in the holder's constructor
 * is what drives bind here.
 */
package com.belrevex.us.news.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belrevex.us.R;

public class NewsUploadAdapter$ViewHolderEventNews$$ViewBinder<T extends NewsUploadAdapter.ViewHolderEventNews> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so a layout without one of these ids fails here
   * with the quoted field name in the error instead of leaving a null field. castView reports a
   * view of the wrong class the same way.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.icreateUserAvatar = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.icreate_user_avatar, "field 'icreateUserAvatar'"), R.id.icreate_user_avatar, "field 'icreateUserAvatar'");
    target.icreateUserName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.icreate_user_name, "field 'icreateUserName'"), R.id.icreate_user_name, "field 'icreateUserName'");
    target.zai = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.zai, "field 'zai'"), R.id.zai, "field 'zai'");
    target.groupName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.group_name, "field 'groupName'"), R.id.group_name, "field 'groupName'");
    target.icreateTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.icreate_time, "field 'icreateTime'"), R.id.icreate_time, "field 'icreateTime'");
    target.icreateEventTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.icreate_event_title, "field 'icreateEventTitle'"), R.id.icreate_event_title, "field 'icreateEventTitle'");
    target.icreateEventTimes = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.icreate_event_time, "field 'icreateEventTimes'"), R.id.icreate_event_time, "field 'icreateEventTimes'");
    target.event_create_add = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.event_create_add, "field 'event_create_add'"), R.id.event_create_add, "field 'event_create_add'");
    target.icreate_event_pagecover = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.icreate_event_pagecover, "field 'icreate_event_pagecover'"), R.id.icreate_event_pagecover, "field 'icreate_event_pagecover'");
  }

  /**
   * Nulling the fields stops the holder from keeping the row's views reachable. The holder cannot
   * display anything after this, since every field is null.
   */
  @Override public void unbind(T target) {
    target.icreateUserAvatar = null;
    target.icreateUserName = null;
    target.zai = null;
    target.groupName = null;
    target.icreateTime = null;
    target.icreateEventTitle = null;
    target.icreateEventTimes = null;
    target.event_create_add = null;
    target.icreate_event_pagecover = null;
  }
}
