/*
 * Fills a RecyclerView grid with the photos of the current directory. A camera tile comes first at
 * position 0 when directory 0 is shown. Binding loads each thumbnail with Glide, dims uploaded
 * paths and shows the selection state from the base class list. A photo tap goes to the photo
 * click listener. A selector tap asks the check listener whether to toggle. The camera tile
 * forwards to the camera listener.
 */
package com.belrevex.photopicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bigkoo.pickerview.Photo;
import com.belrevex.photopicker.entity.PhotoDirectory;
import com.belrevex.photopicker.event.OnItemCheckListener;
import com.belrevex.photopicker.event.OnPhotoClickListener;
import com.belrevex.us.R;
import com.belrevex.us.util.HLLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图片列表适配器
 * 需要显示Camera,复写getItemCount与getItemViewType,对TYPE_CAMERA的情况进行额外的处理即可
 */
public class PhotoGridAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {

	public static final int TYPE_CAMERA = 100;
	public static final int TYPE_PHOTO = 101;

	private Context context;
	private LayoutInflater inflater;
	private OnItemCheckListener checkListener = null;
	private OnPhotoClickListener clickListener = null;
	private View.OnClickListener cameraClickListener = null;

	private Photo currentPhoto = null;

	private boolean showCamera = true;// 显示拍照按钮
	private boolean showSelectors = true;// 显示选择框
	/**
	 * Each entry is compared by exact string equality with a photo's path at bind time.
	 */
	private List<String> uploadedPaths = new ArrayList<>();// 已上传到本故事的图片

	public PhotoGridAdapter(Context context, List<PhotoDirectory> directories) {
		this.directories = directories;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public void setCurrentPhoto(Photo photo) {
		this.currentPhoto = photo;
	}

	/**
	 * 相机按钮显示时位于第一项
	 */
	@Override
	public int getItemViewType(int position) {
		// For example, with the camera on in directory 0, position 0 is the camera and positions
		// 1..n are photos.
		return (isCameraVisible() && position == 0) ? TYPE_CAMERA : TYPE_PHOTO;
	}

	@Override
	public void selectPhoto(Photo photo) {
		super.selectPhoto(photo);
	}

	/**
	 * Holders are pooled by view type, so the camera setup made here stays with camera holders
	 * when they are rebound.
	 */
	public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, final int viewType) {

		final View itemView = inflater.inflate(R.layout.item_photo, parent, false);
		itemView.setBackgroundColor(context.getResources().getColor(R.color.black));
		PhotoViewHolder holder = new PhotoViewHolder(itemView);

		if (viewType == TYPE_CAMERA) {
			holder.selectedView.setVisibility(View.GONE);
			holder.cover.setVisibility(View.GONE);
			holder.photo.setScaleType(ImageView.ScaleType.CENTER);
			holder.photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cameraClickListener != null) {
						cameraClickListener.onClick(v);
					}
				}
			});
		}
		// This is applied only at creation, so changing showSelectors affects only holders created
		// afterwards.
		if (!showSelectors) {
			holder.selectedView.setVisibility(View.GONE);
			holder.cover.setVisibility(View.GONE);
		}
		return holder;
	}

	public void bindPhotoViewHolder(PhotoViewHolder holder, final int position) {
		if (getItemViewType(position) == TYPE_PHOTO) {
			List<Photo> photos = getCurrentPhotos();
			final Photo uPhoto;
			if (isCameraVisible()) {
				// The camera tile moves photos up one slot: position 3 maps to photo index 2.
				uPhoto = photos.get(position - 1);
			} else {
				uPhoto = photos.get(position);
			}

			Glide.with(context).load(new File(uPhoto.getPath())).centerCrop().thumbnail(0.1f).placeholder(R.mipmap.ic_photo_black_48dp)
					.error(R.mipmap.ic_broken_image_black_48dp).into(holder.photo);
			// Photos already uploaded to this story are dimmed.
			holder.photo.setAlpha(uploadedPaths.contains(uPhoto.getPath()) ? 0.5f : 1f);
			// Selection is read once per bind, and the selector handler uses this captured value.
			// notifyItemChanged rebinds the cell to refresh it.
			final boolean isSelected = isSelected(uPhoto);
			holder.selectedView.setSelected(isSelected);
			holder.photo.setSelected(isSelected);
			holder.cover.setSelected(isSelected);
			holder.photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						// The listener gets the adapter position and whether the camera is
						// visible, so it can apply the same one-slot offset.
						clickListener.onPhotoClick(v, position, isCameraVisible());
					}
				}
			});
			holder.selectedView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean enable = true;
					if (checkListener != null) {

						// Returning false vetoes the toggle. The listener gets the state before
						// toggling and the current selected count.
						enable = checkListener.onItemCheck(position, uPhoto, isSelected, getSelectedPhotos().size());
					}
					if (enable) {
						selectPhoto(uPhoto);
						notifyItemChanged(position);
					}
				}
			});
		} else {
			holder.photo.setImageResource(R.drawable.camera);
			HLLog.debug("PhotoGridAdapter", "-----------------刷新次数--------");
		}
	}

	@Override
	public int getItemCount() {
		// An empty directory list gives zero photos without indexing, so only the camera tile can
		// show. For example, 5 photos in directory 0 with the camera on gives 6 items.
		int photosCount = (directories.size() == 0) ? 0 : getCurrentPhotos().size();
		return isCameraVisible() ? photosCount + 1 : photosCount;
	}

	public void setOnItemCheckListener(OnItemCheckListener listener) {
		this.checkListener = listener;
	}

	public void setOnPhotoClickListener(OnPhotoClickListener listener) {
		this.clickListener = listener;
	}

	public void setOnCameraClickListener(View.OnClickListener listener) {
		this.cameraClickListener = listener;
	}

	public ArrayList<String> getSelectedPhotoPaths() {
		// Paths follow the selection list order, which is the order photos were toggled on.
		ArrayList<String> selectedPhotoPaths = new ArrayList<>(getSelectedCount());

		Iterator<Photo> i = selectedPhotos.iterator();
		while (i.hasNext()) {
			selectedPhotoPaths.add(i.next().getPath());
		}

		return selectedPhotoPaths;
	}

	@Override
	public List<Photo> getSelectedPhotos() {
		// Reading the selection also calls setCanEditeImage(1) on every selected photo. isSelected
		// triggers this as well, because it goes through this method.
		for (int i = 0; i < selectedPhotos.size(); i++) {
			selectedPhotos.get(i).setCanEditeImage(1);
		}
		return selectedPhotos;
	}

	/**
	 * 设置已选中的图片
	 */
	public void setSelectedPhotos(List<Photo> photos) {
		// Replaces the list by reference, so later toggles change the caller's list directly.
		this.selectedPhotos = photos;
	}

	public void setShowCamera(boolean b) {
		showCamera = b;
	}

	public void setUploadedPaths(List<String> paths) {
		uploadedPaths = paths != null ? paths : new ArrayList<String>();
	}

	public void setShowSelectors(boolean b) {
		showSelectors = b;
	}

	public boolean isCameraVisible() {
		// Switching away from directory 0 removes the camera tile and its position offset.
		return showCamera && currentDirectoryIndex == 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindPhotoViewHolder((PhotoViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createPhotoViewHolder(parent, viewType);
	}

	public static class PhotoViewHolder extends RecyclerView.ViewHolder {
		private ImageView photo;
		private ImageView cover;
		private View selectedView;

		public PhotoViewHolder(View itemView) {
			super(itemView);
			photo = (ImageView) itemView.findViewById(R.id.iv_photo);
			cover = (ImageView) itemView.findViewById(R.id.iv_cover);
			selectedView = itemView.findViewById(R.id.v_selected);
		}
	}

}
