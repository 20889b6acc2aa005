/*
 * Copies nine views from the settings layout into the matching fields of a SettingFragment, and
 * sets those fields back to null later. ButterKnife calls bind when SettingFragment runs
 * ButterKnife.bind(this, view) after inflating its layout, and calls unbind when the fragment runs
 * ButterKnife.unbind in onDestroyView. Each lookup is required, so a layout without one of these
 * ids fails at bind time, and the text passed in names the missing field.
 */
package com.belrevex.us.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belrevex.us.R;

public class SettingFragment$$ViewBinder<T extends SettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two steps: findRequiredView resolves the id inside source, then castView
    // casts it to the field's declared type. A view of the wrong type fails here, not later when
    // it is used.
    view = finder.findRequiredView(source, R.id.close_view, "field 'closeView'");
    target.closeView = finder.castView(view, R.id.close_view, "field 'closeView'");
    view = finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
    target.titleName = finder.castView(view, R.id.title_name, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.top_title_view, "field 'topTitleView'");
    target.topTitleView = finder.castView(view, R.id.top_title_view, "field 'topTitleView'");
    view = finder.findRequiredView(source, R.id.pull_setting, "field 'pullSetting'");
    target.pullSetting = finder.castView(view, R.id.pull_setting, "field 'pullSetting'");
    view = finder.findRequiredView(source, R.id.clear_cache_setting, "field 'clearCacheSetting'");
    target.clearCacheSetting = finder.castView(view, R.id.clear_cache_setting, "field 'clearCacheSetting'");
    view = finder.findRequiredView(source, R.id.login_out_setting, "field 'loginOutSetting'");
    target.loginOutSetting = finder.castView(view, R.id.login_out_setting, "field 'loginOutSetting'");
    view = finder.findRequiredView(source, R.id.wifi_download_open, "field 'wifiDownloadOpen'");
    target.wifiDownloadOpen = finder.castView(view, R.id.wifi_download_open, "field 'wifiDownloadOpen'");
    view = finder.findRequiredView(source, R.id.wifi_download_close, "field 'wifiDownloadClose'");
    target.wifiDownloadClose = finder.castView(view, R.id.wifi_download_close, "field 'wifiDownloadClose'");
    view = finder.findRequiredView(source, R.id.wifi_download_switch, "field 'wifiDownloadSwitch'");
    target.wifiDownloadSwitch = finder.castView(view, R.id.wifi_download_switch, "field 'wifiDownloadSwitch'");
  }

  /**
   * Clearing the fields stops the fragment from holding views of a destroyed layout. After this,
   * any use of these fields throws until bind runs again.
   */
  @Override public void unbind(T target) {
    target.closeView = null;
    target.titleName = null;
    target.topTitleView = null;
    target.pullSetting = null;
    target.clearCacheSetting = null;
    target.loginOutSetting = null;
    target.wifiDownloadOpen = null;
    target.wifiDownloadClose = null;
    target.wifiDownloadSwitch = null;
  }
}
