/*
 * Keeps a list of photo directories, an index that picks the current one, and a list of selected
 * photos that callers toggle one photo at a time. getCurrentPhotos and getThumbnailPaths both read
 * the directory at currentDirectory, so that index must lie inside directories before either is
 * called.
 */
package com.belrevex.us.ui.compound.adapter;

import android.support.v7.widget.RecyclerView;

import com.belrevex.photopicker.event.Selectable;
import com.bigkoo.pickerview.Photo;
import com.belrevex.photopicker.entity.PhotoDirectory;
import com.belrevex.us.widget.scenelist.CutImagePath;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePhotoAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Selectable {

    private static final String TAG = BasePhotoAdapter.class.getSimpleName();
    /**
     * Index into directories. setCurrentDirectory stores it without a check, so an out-of-range
     * value only fails later, in getCurrentPhotos.
     */
    public int currentDirectory = 0;
    protected List<PhotoDirectory> directories = new ArrayList<>();
    protected List<Photo> selectedPhotos = new ArrayList<>();

    @Override
    public boolean isSelected(Photo photo) {
        return getSelectedPhotos().contains(photo);
    }
    @Override
    public void selectPhoto(Photo photo) {
        // Toggles the photo: one already in the list is removed, otherwise it is appended, so two
        // calls restore the earlier state.
        if (selectedPhotos.contains(photo)) {
            selectedPhotos.remove(photo);
        } else {
            selectedPhotos.add(photo);
        }
    }
    @Override
    public void clearSelection() {
        selectedPhotos.clear();
    }
 
    
    public void setCurrentDirectory(int directory) {
        this.currentDirectory = directory;
    }

    public List<Photo> getCurrentPhotos() {
        return directories.get(currentDirectory).getPhotos();
    }

    public List<String> getThumbnailPaths() {
        List<String> paths = new ArrayList<>(getCurrentPhotos().size());
        for (Photo photo : getCurrentPhotos()) {
        	// The source size must contain an x. For example, "800X600" becomes ["800","600"], and
        	// the parts are passed in swapped order, "600" then "800".
        	String[] size = photo.getSourceSize().toLowerCase().split("x");
        	String path=CutImagePath.getCroppedImagePath(photo.getPath(), size[1], size[0], -1);
            paths.add(path);
        }
        return paths;
    }
    @Override
    public List<Photo> getSelectedPhotos() {
        return selectedPhotos;
    }
    @Override
    public int getSelectedCount() {
        return selectedPhotos.size();
    }
   
}
