package com.belrevex.photopicker.event;

import com.bigkoo.pickerview.Photo;

/**
 * Listen for the check state of a photo item
 **/
public interface OnItemCheckListener {
    /**
     * on check state
     * @param position the position of the item
     * @param photo the photo
     * @param isChecked the check state
     * @param maxSelectCount the select picture ,max count
     */
    boolean onItemCheck(int position, Photo photo, boolean isChecked, int maxSelectCount);
}
