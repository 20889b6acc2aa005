/*
 * A LinearLayout whose measureChild only delegates to the superclass, so children measure as in
 * LinearLayout; SceneListGroup uses it for its text block.
 */
package com.belrevex.us.widget.scenelist;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SceneListTextLinear extends LinearLayout {

  public SceneListTextLinear(Context context) {
    super(context);
  }

  @Override
  public void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
    super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
  }
}
