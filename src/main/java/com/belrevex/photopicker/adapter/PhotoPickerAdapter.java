package com.belrevex.photopicker.adapter;

import android.support.v7.widget.RecyclerView;

import com.bigkoo.pickerview.Photo;
import com.belrevex.us.ui.compound.adapter.BasePhotoAdapter;

/**
 * 图片网格适配器的基类：拍照格子开关、预览开关，以及选中数量变化的通知。
 */
public abstract class PhotoPickerAdapter extends BasePhotoAdapter<RecyclerView.ViewHolder> {

    public interface OnSelectedCountListener {
        void onSelectedCountChanged(int count);
    }

    private boolean showCamera = false;
    private boolean previewEnabled = true;
    private OnSelectedCountListener selectedCountListener = null;

    /**
     * With the camera shown it takes position 0, and every photo sits one position later.
     */
    public boolean hasCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public void setOnSelectedCountListener(OnSelectedCountListener listener) {
        this.selectedCountListener = listener;
    }

    @Override
    public void selectPhoto(Photo photo) {
        super.selectPhoto(photo);
        if (selectedCountListener != null) {
            selectedCountListener.onSelectedCountChanged(getSelectedCount());
        }
    }

    /**
     * Subclasses bind their own views and call this first; the base has nothing of its own to bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
