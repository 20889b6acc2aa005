package com.belrevex.photopicker.event;

/**
 * Check changes of a grid photo (through onItemCheck, which may refuse them) and long presses on it.
 */
public interface PhotoSelectListener extends OnItemCheckListener {

    void onItemLongClick(int position);
}
