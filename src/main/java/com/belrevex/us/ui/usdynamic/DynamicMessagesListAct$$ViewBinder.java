/*
 * ButterKnife binder for DynamicMessagesListAct: bind looks up the two required views by id, casts
 * them and stores them in the activity's fields, and unbind sets them back to null.
 */
package com.belrevex.us.ui.usdynamic;

import android.view.View;

import butterknife.ButterKnife;

import com.belrevex.us.R;

public class DynamicMessagesListAct$$ViewBinder<T extends com.belrevex.us.ui.usdynamic.DynamicMessagesListAct> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.close_bottom, "field 'closeBottom'");
    target.closeBottom = finder.castView(view, R.id.close_bottom, "field 'closeBottom'");
    view = finder.findRequiredView(source, R.id.dynamic_msgs_rv, "field 'dynamicMsgsRv'");
    target.dynamicMsgsRv = finder.castView(view, R.id.dynamic_msgs_rv, "field 'dynamicMsgsRv'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the view references when the activity calls ButterKnife.unbind in
    // onDestroySafe.
    target.closeBottom = null;
    target.dynamicMsgsRv = null;
  }
}
