package com.belrevex.photopicker.event;

import com.bigkoo.pickerview.Photo;

import java.util.List;

/**
 * define selectable commands
 **/
public interface Selectable {

    /**
     * get all selected photo list
     */
    List<Photo> getSelectedPhotos();

    /**
     * select a photo
     */
    void selectPhoto(Photo photo);

    /**
     * whether a photo is selected or not
     */
    boolean isSelected(Photo photo);

    /**
     * clear all selection
     */
    void clearSelection();

    /**
     * get the selected count
     */
    int getSelectedCount();
}
