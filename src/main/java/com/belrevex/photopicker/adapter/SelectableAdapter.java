/*
 * Holds the state shared by photo-picking adapters: the directory list, the index of the shown
 * directory and the selected photos. Subclasses read photos through getCurrentPhotos and toggle
 * selection through selectPhoto.
 */
package com.belrevex.photopicker.adapter;

import android.support.v7.widget.RecyclerView;

import com.bigkoo.pickerview.Photo;
import com.belrevex.photopicker.entity.PhotoDirectory;
import com.belrevex.photopicker.event.Selectable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 基类，封装Photo&PhotoDirectory获取操作
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Selectable {
    private static final String TAG = SelectableAdapter.class.getSimpleName();
    /**
     * The index is public and unchecked, so a value outside the directory list makes
     * getCurrentPhotos throw.
     */
    public int currentDirectoryIndex = 0;
    protected List<PhotoDirectory> directories = new ArrayList<>();
    protected List<Photo> selectedPhotos = new ArrayList<>();

    @Override
    public boolean isSelected(Photo photo) {
        // This goes through getSelectedPhotos, so any subclass override of it runs on every check.
        return getSelectedPhotos().contains(photo);
    }

    @Override
    public void selectPhoto(Photo photo) {
        // Toggling relies on Photo.equals: selecting an equal photo again removes it, so this path
        // never adds duplicates.
        if (selectedPhotos.contains(photo)) {// 遍历集合，清除指定元素
            selectedPhotos.remove(photo);
        } else {
            selectedPhotos.add(photo);
        }
    }

    @Override
    public void clearSelection() {
        selectedPhotos.clear();
    }

    @Override
    public int getSelectedCount() {
        return selectedPhotos.size();
    }

    public void setCurrentDirectoryIndex(int currentDirectoryIndex) {
        this.currentDirectoryIndex = currentDirectoryIndex;
    }

    public List<Photo> getCurrentPhotos() {
        return directories.get(currentDirectoryIndex).getPhotos();
    }

    public List<String> getCurrentPhotoPaths() {
        // Returns a new list of paths in the directory's photo order.
        List<String> currentPhotoPaths = new ArrayList<>(getCurrentPhotos().size());
        Iterator<Photo> iterator = getCurrentPhotos().iterator();

        while (iterator.hasNext()) {
            currentPhotoPaths.add(iterator.next().getPath());
        }

        return currentPhotoPaths;
    }

    @Override
    public List<Photo> getSelectedPhotos() {
        return selectedPhotos;
    }
}
