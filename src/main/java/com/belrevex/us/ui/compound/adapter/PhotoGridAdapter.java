/*
 * Shows the photos of the current directory in a RecyclerView grid. When hasCamera is true, a
 * camera cell sits at position 0 and moves every photo one position on. createPhotoViewHolder
 * builds the cells and bindPhotoViewHolder fills them: it loads a cropped thumbnail and passes
 * taps, long presses and camera taps to listeners set beforehand. Tapping a cell's selection view
 * first asks the PhotoSelectListener through onItemCheck, then toggles the photo in the inherited
 * selected list and refreshes only that cell.
 */
package com.belrevex.us.ui.compound.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belrevex.photopicker.event.OnPhotoClickListener;
import com.belrevex.photopicker.event.PhotoSelectListener;
import com.belrevex.photopicker.adapter.PhotoPickerAdapter;
import com.bigkoo.pickerview.Photo;
import com.belrevex.photopicker.entity.PhotoDirectory;
import com.belrevex.us.R;
import com.belrevex.us.util.FileUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.widget.scenelist.CutImagePath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends PhotoPickerAdapter {
    public static final int CAMERA_TYPE = 100;
    public static final int PHOTO_TYPE = 101;
    private LayoutInflater inflater;
    /**
     * Handles both long presses and the check that decides whether a selection change is allowed.
     */
    private PhotoSelectListener longClickListener = null;
    private OnPhotoClickListener clickListener = null;
    private View.OnClickListener cameraClickListener = null;
	private Context context;
    private Photo lastPhoto = null;
    private boolean showSelector = true;
    public PhotoGridAdapter(Context context, List<PhotoDirectory> directories) {
    	super();
        this.directories = directories;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // With a camera cell, position 0 is CAMERA_TYPE and every other position is PHOTO_TYPE;
        // without one, every position is a photo.
        return (hasCamera() && position == 0) ? CAMERA_TYPE : PHOTO_TYPE;
    }
    @Override
    public void selectPhoto(Photo photo)
    {       
        super.selectPhoto(photo);
    }
   
    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(R.layout.item_photo, parent, false);
        final PhotoViewHolder viewHolder = new PhotoViewHolder(itemView);
        // The camera cell hides the selection and cover overlays and centres its icon; binding
        // later sets its image to the camera drawable.
        if (viewType == CAMERA_TYPE) {
            viewHolder.selectedView.setVisibility(View.GONE);
            viewHolder.coverImage.setVisibility(View.GONE);
            viewHolder.photoImage.setScaleType(ImageView.ScaleType.CENTER);
            viewHolder.photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cameraClickListener != null) {
                        cameraClickListener.onClick(v);
                    }
                }
            });
        }
        if(!showSelector)
        {
        	 viewHolder.selectedView.setVisibility(View.GONE);
             viewHolder.coverImage.setVisibility(View.GONE);
        }
        return viewHolder;
    }

    @Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    	// The cast holds because onCreateViewHolder only builds PhotoViewHolder instances.
    	PhotoViewHolder photoHolder=(PhotoViewHolder)holder;
		bindPhotoViewHolder(photoHolder, position);
	}
	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	return createPhotoViewHolder(parent, viewType);
	}
    public void bindPhotoViewHolder(PhotoViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if (getItemViewType(position) == PHOTO_TYPE) {
            List<Photo> currentPhotos = getCurrentPhotos();
            // Skips the camera cell: with a camera, position 3 shows photo index 2.
            final Photo photo = hasCamera() ? currentPhotos.get(position - 1) : currentPhotos.get(position);
            String path=photo.getPath();
            // Asks for a 150 by 150 variant of the path for the grid thumbnail.
            path=CutImagePath.getCroppedImagePath(path,"150","150",-1);
            Uri uri=path.startsWith("http")?Uri.parse(path):Uri.fromFile(new File(path));
            Glide.with(context).load(uri).centerCrop().thumbnail(0.1f).error(R.mipmap.ic_broken_image_black_48dp).into(holder.photoImage);  
            // Read at bind time. The check listener receives this earlier state, and
            // notifyItemChanged below rebinds the cell so the value is read again after a toggle.
            final boolean selected = isSelected(photo);
            holder.selectedView.setSelected(selected);
            holder.photoImage.setSelected(selected);
            holder.coverImage.setSelected(selected);
            holder.photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                        public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onPhotoClick(view, position, hasCamera());
                    }
                }
            });
            holder.photoImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onItemLongClick(position);
                    }
                    // Returning true consumes the long press, so the normal click does not also
                    // fire.
                    return true;
                }
            });
            final Photo tempPhoto = photo;
            holder.selectedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When FileUtil.isValidImageFile returns true for the photo's path, only a
                    // toast is shown and the selection stays unchanged.
                    boolean isToast=FileUtil.isValidImageFile(tempPhoto.getPath()); 
                    if(isToast)
                    {
                    	Toast.makeText(context, "该图片已损坏", Toast.LENGTH_SHORT).show();
                    }
                    else {
                    	  // Without a listener every change is allowed. With one, the listener
                    	  // gets the position, the photo, its earlier selected state and the
                    	  // current count, and a false answer blocks the toggle. Calling
                    	  // getSelectedPhotos here also sets the edit flag on every selected
                    	  // photo.
                    	  boolean isValid = longClickListener != null ? longClickListener.onItemCheck(position,tempPhoto,selected, getSelectedPhotos().size()) : true;
                          if (isValid) {
                              selectPhoto(tempPhoto);
                              // Rebinds only this cell, so its selected state and its click
                              // handlers pick up the new value.
                              notifyItemChanged(position);
                          }
					}


                }

            });
        }
        else
        {
        	 holder.photoImage.setImageResource(R.drawable.camera);
        	 LogUtil2.verbose("devlog", "-----------------刷新次数--------");
        } 
    }

    public int getItemCount() {
        int photosCount = 0;
        // Handles the empty case: with no directories the count is 0, plus the camera cell if
        // there is one. Otherwise, for example, 5 photos with a camera give 6.
        if (this.directories.size() > 0) {
            photosCount = getCurrentPhotos().size();
        }
        return hasCamera() ? photosCount + 1 : photosCount;
    }

   
    public void setLongClickListener(PhotoSelectListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    
    public void setClickListener(OnPhotoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCameraClickListener(View.OnClickListener cameraClickListener) {
        this.cameraClickListener = cameraClickListener;
    }

    
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> selectedPaths = new ArrayList<>(getSelectedCount());
        // Keeps the selection order, one path for each selected photo.
        for (Photo photo : selectedPhotos) {
            selectedPaths.add(photo.getPath());
        }
        return selectedPaths;
    }
    
    // marks every selected photo as editable before handing the list out
    @Override
    public List<Photo> getSelectedPhotos() {
    	for (int i = 0; i < selectedPhotos.size(); i++) {
			selectedPhotos.get(i).setCanEditeImage(1);
		}
    	return selectedPhotos;
    }

    /**
     * Looks up the three views once per holder, so binding does not search the layout each time.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoImage;
        private ImageView coverImage;
        private View selectedView;
        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoImage = (ImageView) itemView.findViewById(R.id.iv_photo);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
            selectedView = itemView.findViewById(R.id.v_selected);
        }
    }

	public void setPhotos(List<Photo>list) {
		// Stores the caller's list itself. Later toggles change that list, and changes the caller
		// makes to it show up as the selection.
		selectedPhotos=list;
	}

	/**
	 * Only createPhotoViewHolder reads this flag, so it affects holders built afterwards, not ones
	 * already created.
	 */
	public void setShowSelector(boolean b) {
		this.showSelector=b;
	}
}
