package com.belrevex.photopicker.utils;

import android.content.Context;
import android.content.Intent;

import com.belrevex.photopicker.PhotoPickerActivity;

/**
 * 启动图片选择器的Intent
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    /**
     * 最多可选择的图片数量
     */
    public void setPhotoCount(int photoCount) {
        this.putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, photoCount);
    }

    /**
     * 是否显示拍照按钮
     */
    public void setShowCamera(boolean showCamera) {
        this.putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera);
    }
}
