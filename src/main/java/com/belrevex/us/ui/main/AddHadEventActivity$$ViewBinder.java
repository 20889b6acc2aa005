/*
 * Copies nine views from the activity's inflated layout into its fields by resource id, and clears
 * them again on unbind. bind must run after the layout is set, because findRequiredView fails when
 * an id is absent under source. castView then converts each found view to the field's declared
 * type.
 */
package com.belrevex.us.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belrevex.us.R;

public class AddHadEventActivity$$ViewBinder<T extends AddHadEventActivity>  implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
    view = finder.findRequiredView(source, R.id.msg_num, "field 'msg_num'");
    target.msg_num = finder.castView(view, R.id.msg_num, "field 'msg_num'");
    view = finder.findRequiredView(source, R.id.ll_title_style1, "field 'llTitleStyle1'");
    target.llTitleStyle1 = finder.castView(view, R.id.ll_title_style1, "field 'llTitleStyle1'");
    view = finder.findRequiredView(source, R.id.add_had_event_container, "field 'addHadEventContainer'");
    target.addHadEventContainer = finder.castView(view, R.id.add_had_event_container, "field 'addHadEventContainer'");
  }

  @Override
  public void unbind(T target) {
    target.imgLeft = null;
    target.tvLeft = null;
    target.tvMiddle = null;
    target.img_middle = null;
    target.imgRight = null;
    target.tvRight = null;
    target.msg_num = null;
    target.llTitleStyle1 = null;
    target.addHadEventContainer = null;
  }
}
