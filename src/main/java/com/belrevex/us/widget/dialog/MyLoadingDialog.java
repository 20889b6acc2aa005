/*
 * Builds a loading dialog from the loading_dialog layout and style, starts its frame animation,
 * shows an optional message, and shows the dialog at once unless the owning activity is finishing;
 * UsProgress keeps the returned dialog so it can dismiss it later.
 */
package com.belrevex.us.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.util.StringUtil;

public class MyLoadingDialog {

  public static boolean enabled = true;

  /**
   * The context must be an Activity because it is cast to one before showing; the dialog is
   * returned even when it was not shown.
   */
  public static Dialog createLoadingDialog(Context context, String msg,
      boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
    loadingDialog.setCancelable(cancelable);
    loadingDialog.setCanceledOnTouchOutside(false);
    if (cancelListener != null) loadingDialog.setOnCancelListener(cancelListener);
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = inflater.inflate(R.layout.loading_dialog, null);
    ImageView loadingImage = (ImageView) v.findViewById(R.id.progressImageview);
    AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
    animationDrawable.start();
    // With a null or empty message the tip text keeps whatever visibility the layout gives it.
    if (StringUtil.isNotEmpty(msg)) {
      TextView txt = (TextView) v.findViewById(R.id.tipTextView);
      txt.setVisibility(View.VISIBLE);
      txt.setText(msg);
    }

    loadingDialog.setContentView(v);
    if (!((Activity) context).isFinishing() && !loadingDialog.isShowing()) {
      loadingDialog.show();
    }
    return loadingDialog;
  }
}
