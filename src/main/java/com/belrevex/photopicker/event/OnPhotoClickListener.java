/*
 * Callback receiving the clicked view, its position and a grid-mode flag.
 */
package com.belrevex.photopicker.event;

import android.view.View;

public interface OnPhotoClickListener {

    void onPhotoClick(View v, int position, boolean gridMode);

}
