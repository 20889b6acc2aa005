package com.belrevex.photopicker;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.Photo;
import com.bumptech.glide.Glide;
import com.belrevex.photopicker.adapter.PhotoGridAdapter;
import com.belrevex.photopicker.event.OnItemCheckListener;
import com.belrevex.photopicker.fragment.ImagePagerFragment;
import com.belrevex.photopicker.fragment.PhotoPickerFragment;
import com.belrevex.us.R;
import com.belrevex.us.ui.base.CommonTitleBaseFragmentActivity;
import com.belrevex.us.ui.clip.ClipPhotoActivity;
import com.belrevex.us.ui.photo.PhotoEditerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择Activity：本地相册选图，选完交给编辑页（PhotoEditerActivity），
 * 带裁切类型时单击图片进入裁切页（ClipPhotoActivity）。
 */
public class PhotoPickerActivity extends CommonTitleBaseFragmentActivity {

    /**
     * 返回码：已选择图片成功
     */
    public static final int RESULT_PHOTOS_SELECTED = 1000;
    /**
     * 返回码：编辑页已发布，结果交给调用者
     */
    public static final int RESULT_FINISH = RESULT_PHOTOS_SELECTED + 1;
    /**
     * 启动参数：图片选择的数量
     */
    public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    /**
     * 启动参数：是否显示摄像头
     */
    public static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    /**
     * 启动参数：是否显示gif
     */
    public static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    /**
     * 返回参数：已选择的图片
     */
    public static final String EXTRA_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    /**
     * 启动参数：裁切类型（0 矩形，其他 圆形），-1 或不传为不裁切。
     * Callers write it under several names; they are all this one key.
     */
    public static final String EXTRA_CLIP_TYPE = "key_picker_flag";
    public static final String EXTRA_PICKER_FLAG = EXTRA_CLIP_TYPE;
    public static final String EXTRA_PICKER_TYPE = EXTRA_CLIP_TYPE;
    public static final String EXTRA_PICK_MODE = EXTRA_CLIP_TYPE;
    public static final String EXTRA_MODE = EXTRA_CLIP_TYPE;
    public static final String EXTRA_EXTEND = EXTRA_CLIP_TYPE;
    /**
     * 默认最多可选择的图片数量
     */
    public static final int DEFAULT_MAX_COUNT = 12;
    private static final int REQUEST_EDIT = 1;

    private PhotoPickerFragment pickerFragment;
    private ImagePagerFragment pagerFragment;
    private TextView rightText;
    private TextView middleText;
    private LinearLayout coverSelectLayout;
    private ImageView selectedImage;
    public int maxCount = DEFAULT_MAX_COUNT;
    public int clipType = -1;
    private boolean showGif = false;
    private int focusedPosition = -1;

    @Override
    protected void initParams() {
        Glide.get(this).clearMemory();
        boolean showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        showGif = getIntent().getBooleanExtra(EXTRA_SHOW_GIF, false);
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, DEFAULT_MAX_COUNT);
        clipType = getIntent().getIntExtra(EXTRA_CLIP_TYPE, -1);
        contentView = (ViewGroup) View.inflate(context, R.layout.activity_photo_picker, null);
        coverSelectLayout = (LinearLayout) findViewById(R.id.ll_cover_select);
        selectedImage = (ImageView) findViewById(R.id.img_selected);
        selectedImage.setOnClickListener(this);
        rightText = (TextView) findViewById(R.id.tv_right);
        middleText = (TextView) findViewById(R.id.tv_middle);
        pickerFragment = (PhotoPickerFragment) getSupportFragmentManager().findFragmentById(R.id.photoPickerFragment);
        PhotoGridAdapter adapter = pickerFragment.getPhotoAdapter();
        adapter.setShowCamera(showCamera);
        adapter.setOnItemCheckListener(new OnItemCheckListener() {
            @Override
            public boolean onItemCheck(int position, Photo photo, boolean isCheckoff, int selectedItemCount) {
                // The count passed in is from before this tap.
                selectedItemCount += isCheckoff ? -1 : 1;
                // Single-select: a new photo replaces the current selection.
                if (maxCount <= 1) {
                    List<Photo> photos = pickerFragment.getPhotoAdapter().getSelectedPhotos();
                    if (!photos.contains(photo)) {
                        photos.clear();
                        pickerFragment.getPhotoAdapter().notifyDataSetChanged();
                    }
                    showSelectedCount(isCheckoff ? 0 : 1);
                    return true;
                }
                if (selectedItemCount > maxCount) {
                    Toast.makeText(PhotoPickerActivity.this, getString(R.string.over_max_count_tips, maxCount),
                            Toast.LENGTH_LONG).show();
                    return false;
                }
                showSelectedCount(selectedItemCount);
                return true;
            }
        });
    }

    @Override
    protected void initContentViews() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public int getTitleStyle() {
        // With a clip type a tap goes straight to the clip screen, so there is no done button.
        titleManager.changeTitleInfo(2, "", "相册", clipType == -1 ? 1 : 0, getString(R.string.done));
        return 1;
    }

    @Override
    protected void onResumeSafe() {
        super.onResumeSafe();
        showSelectedCount(pickerFragment.getPhotoAdapter().getSelectedCount());
    }

    private void showSelectedCount(int count) {
        if (count > 0) {
            rightText.setText(getString(R.string.done_with_count, count));
        } else {
            rightText.setText(getString(R.string.done));
        }
    }

    public boolean isShowGif() {
        return showGif;
    }

    public void updateSelectedCount() {
        showSelectedCount(pickerFragment.getPhotoAdapter().getSelectedCount());
    }

    public void addImagePagerFragment(ImagePagerFragment fragment) {
        this.pagerFragment = fragment;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, this.pagerFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Shows the select bar under the preview; hiding it puts the album title back and refreshes the
     * grid so its marks match selections made in the preview.
     */
    public void setPreviewShowing(boolean showing) {
        if (showing) {
            coverSelectLayout.setVisibility(View.VISIBLE);
        } else {
            coverSelectLayout.setVisibility(View.GONE);
            updateTitle("相册", -1);
            pickerFragment.getPhotoAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Position -1 means no photo is previewed; any other value syncs the select mark with that photo.
     */
    public void updateTitle(String title, int position) {
        focusedPosition = position;
        if (focusedPosition != -1) {
            PhotoGridAdapter adapter = pickerFragment.getPhotoAdapter();
            selectedImage.setSelected(adapter.isSelected(adapter.getCurrentPhotos().get(focusedPosition)));
        }
        middleText.setText(title);
    }

    @Override
    protected void onClickEvent(View view) {
        // The select mark of the preview toggles the previewed photo, under the same limit as the grid.
        if (view == selectedImage && focusedPosition != -1) {
            PhotoGridAdapter adapter = pickerFragment.getPhotoAdapter();
            Photo photo = adapter.getCurrentPhotos().get(focusedPosition);
            boolean selected = adapter.isSelected(photo);
            if (!selected && maxCount > 1 && adapter.getSelectedCount() >= maxCount) {
                Toast.makeText(this, getString(R.string.over_max_count_tips, maxCount), Toast.LENGTH_LONG).show();
                return;
            }
            if (!selected && maxCount <= 1) {
                adapter.clearSelection();
            }
            adapter.selectPhoto(photo);
            selectedImage.setSelected(adapter.isSelected(photo));
            updateSelectedCount();
        }
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        ArrayList<Photo> selected = new ArrayList<>(pickerFragment.getPhotoAdapter().getSelectedPhotos());
        if (selected.size() <= 0) {
            Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, PhotoEditerActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_SELECTED_PHOTOS, selected);
        intent.putExtra("key_server_pics", getIntent().getSerializableExtra("key_server_pics"));
        intent.putExtra("key_event_bean", getIntent().getSerializableExtra("key_event_bean"));
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_EDIT || data == null) {
            return;
        }
        if (resultCode == RESULT_PHOTOS_SELECTED) {
            // Back from the editor: its list (after deletions) becomes the selection.
            ArrayList<Photo> selected = data.getParcelableArrayListExtra(EXTRA_SELECTED_PHOTOS);
            pickerFragment.getPhotoAdapter().setSelectedPhotos(selected != null ? selected : new ArrayList<Photo>());
            pickerFragment.getPhotoAdapter().notifyDataSetChanged();
            updateSelectedCount();
        } else if (resultCode == RESULT_FINISH || resultCode == ClipPhotoActivity.resultCode) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // With the preview showing, Back runs its exit animation towards the grid cell first.
        if (pagerFragment != null && pagerFragment.isVisible()) {
            setPreviewShowing(false);
            if (!pagerFragment.isAtStartPosition()) {
                pagerFragment.setThumbnailLocation(pickerFragment.getItemLocation(pagerFragment.getCurrentItem()));
            }
            pagerFragment.runExitAnimation(new Runnable() {
                @Override
                public void run() {
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack();
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLeftClick() {
        super.onBackPressed();
    }

    @Override
    protected void onStartSafe() {
    }

    @Override
    protected void onStopSafe() {
    }

    @Override
    protected void onDestroySafe() {
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }
}
