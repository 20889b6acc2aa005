/*
 * Shows the device's photos in a three-column staggered grid, one directory at a time, and lets
 * the user switch directory from a popup list anchored to a button. onCreate starts an
 * asynchronous directory load into a list that both adapters share by reference. The load callback
 * refills that list on the UI thread and notifies the adapters created in onCreateView, so it
 * relies on the view existing by then. A tap either opens the clip screen or adds a pager preview,
 * depending on the activity's clip type. The camera cell starts a capture, and onActivityResult
 * puts the new photo at the top of the first directory; getItemLocation scrolls the grid to centre
 * an item and returns its on-screen box.
 */
package com.belrevex.photopicker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.pickerview.Photo;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belrevex.photopicker.PhotoPickerActivity;
import com.belrevex.photopicker.adapter.PhotoGridAdapter;
import com.belrevex.photopicker.adapter.PopupDirectoryListAdapter;
import com.belrevex.photopicker.entity.PhotoDirectory;
import com.belrevex.photopicker.event.OnPhotoClickListener;
import com.belrevex.photopicker.utils.ImageCaptureManager;
import com.belrevex.photopicker.utils.PhotoLoader;
import com.belrevex.photopicker.widget.drag.MyDragSelectRecyclerView;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.core.UserPrefsManager;
import com.belrevex.us.dao.UploadFilesManager;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.ui.clip.ClipPhotoActivity;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.belrevex.us.widget.loading.GuideDialog;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.belrevex.us.widget.photozoomview.InternalViewInfo;
import com.belrevex.util.DoubleClickGuard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器fragment
 */
public class PhotoPickerFragment extends Fragment {

    private static String photoDirectoryKey = "com.belrevex.us.photodirectory";
    /**
     * Preference flag that is read to decide whether the guide dialog is shown; it is not set
     * here.
     */
    public static String guideKey = "com.belrevex.us.KEY_photo_picker_guide";
    private List<PhotoDirectory> directories;
    private PopupDirectoryListAdapter directoryAdapter;
    private PhotoGridAdapter photoAdapter;
    /**
     * Builds the capture intent and holds the current photo path, which is saved and restored with
     * the instance state.
     */
    private ImageCaptureManager cameraHelper;
    /**
     * Pixels of vertical scroll in one event above which Glide image requests are paused.
     */
    private int scrollThreshold = 30;
    // 防止连续点击
    private long lastClickTime;

    private InternalViewInfo viewInfo;
    private Gson gson = new Gson();

    private PhotoPickerActivity activity;
    private int mode = 0;
    private Bundle savedBundle;
    /**
     * Bound to the looper of the thread that constructs the fragment; message 0 comes from the
     * delayed guide thread in onCreate and is dropped in onDetach.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GuideDialog.createGuideDialog(activity, null);
        }
    };
    private StaggeredGridLayoutManager layoutManager;
    private MyDragSelectRecyclerView recyclerView;
    /**
     * Stops the same camera result from being inserted twice; reset to false before each capture.
     */
    private boolean photoTaken = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both adapters hold this same list instance, so it is always refilled in place and never
        // replaced.
        if (directories == null) {
            directories = new ArrayList<>();
        }
        // Uses the activity stored in onAttach, which runs before onCreate.
        Glide.get(activity).clearMemory();
        cameraHelper = new ImageCaptureManager(getActivity());


        // The loading dialog stays up until the directory callback dismisses it.
        LoadingDialogManager.show("", activity);

        Bundle argBundle = new Bundle();
        if (getActivity() instanceof PhotoPickerActivity) argBundle.putBoolean("SHOW_GIF", ((PhotoPickerActivity) getActivity()).isShowGif());
        PhotoLoader.loadDirectories(getActivity(), argBundle, new PhotoLoader.LoadCallback() {
            @Override
            public void onDirectoriesLoaded(final List<PhotoDirectory> photoDirectories) {

                // Adapter notifications and dialogs must run on the UI thread, so the callback's
                // work is posted there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clear then addAll keeps the list reference that the adapters hold.
                        directories.clear();
                        directories.addAll(photoDirectories);
                        photoAdapter.notifyDataSetChanged();
                        directoryAdapter.notifyDataSetChanged();

                        LoadingDialogManager.dismiss();

                        // The guide appears only in multi-select mode while the flag is unset; a
                        // worker thread waits 700 ms and then posts message 0.
                        if (activity.maxCount > 1 && !PreferenceHelper.getBoolean(guideKey, false)) {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(700);
                                        handler.sendEmptyMessage(0);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }
                });
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops a pending guide message so the dialog is not created after the fragment detaches.
        handler.removeMessages(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any other activity type throws ClassCastException.
        this.activity = (PhotoPickerActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retained instance keeps directories and cameraHelper across configuration changes.
        setRetainInstance(true);
        final View rootView = inflater.inflate(R.layout.fragment_photo_picker, container, false);
        photoAdapter = new PhotoGridAdapter(getActivity(), directories);

        UserEventResult result = (UserEventResult) activity.getIntent().getSerializableExtra("key_event_bean");
        // When the launching intent carries an event with a non-empty id, that event's uploaded
        // paths are passed to the grid adapter.
        if (result != null && StringUtil.isNotEmpty(result.getEvent_id())) {
            photoAdapter.setUploadedPaths(UploadFilesManager.getUploadPaths(result.getEvent_id()));
        }
        directoryAdapter = new PopupDirectoryListAdapter(getActivity(), directories);
        int type = getActivity().getIntent().getIntExtra(PhotoPickerActivity.EXTRA_CLIP_TYPE, -1);
        UserPrefsManager manager = UserPrefsManager.getInstance(getActivity());
        // -1 means no clip type was passed. The hint shows on the first three openings per user:
        // counts 0, 1 and 2 show it and store 1, 2 and 3; from 3 on it is hidden.
        if (type == -1) {
            int count = manager.getInt(MyApp.getResultUser().getUid(), "photo_picker_show_count");
            TextView tvFirstGuide = (TextView) rootView.findViewById(R.id.tv_first_guide);

            if (count < 3) {
                manager.putInt(MyApp.getResultUser().getUid(), "photo_picker_show_count", ++count);
                tvFirstGuide.setVisibility(View.VISIBLE);
            } else {
                tvFirstGuide.setVisibility(View.GONE);
            }

        }
        recyclerView = (MyDragSelectRecyclerView) rootView.findViewById(R.id.rv_photos);
        // Three columns vertically; getItemLocation's arithmetic assumes this column count.
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(photoAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        final Button button = (Button) rootView.findViewById(R.id.button);
        final ListPopupWindow popupWindow = new ListPopupWindow(getActivity());
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnchorView(button);
        popupWindow.setAdapter(directoryAdapter);
        popupWindow.setModal(true);
        popupWindow.setDropDownGravity(Gravity.BOTTOM);
        popupWindow.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                popupWindow.dismiss();
                PhotoDirectory directory = directories.get(i);
                button.setText(directory.getName());
                photoAdapter.setCurrentDirectoryIndex(i);
                photoAdapter.notifyDataSetChanged();
            }
        });
        photoAdapter.setOnPhotoClickListener(new OnPhotoClickListener() {
            @Override
            public void onPhotoClick(View view, int position, boolean showItemCamera) {

                // Rapid repeat taps are ignored.
                if (DoubleClickGuard.isFastDoubleClick()) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // With the camera cell at grid position 0, photo indexes are shifted: grid
                // position 1 becomes photo 0.
                if (showItemCamera) {
                    position = position - 1;
                }

                List<String> paths = photoAdapter.getCurrentPhotoPaths();

                // Clip mode opens the clip screen for the one tapped path; because the activity
                // starts it, the result goes to the activity, not to this fragment.
                if (activity.clipType != -1) {
                    Intent intent = new Intent(activity, ClipPhotoActivity.class);
                    intent.putExtra(PhotoPickerActivity.EXTRA_CLIP_TYPE, activity.clipType);
                    intent.putExtra("path", paths.get(position));
                    activity.startActivityForResult(intent, 1);
                } else {

                    int[] location = new int[2];
                    view.getLocationOnScreen(location);

                    // The tapped cell's screen location and size go to the pager along with all
                    // paths of the current directory and the index.
                    ImagePagerFragment pagerFragment = ImagePagerFragment.newInstance(paths, position, location, view.getWidth(), view
                            .getHeight());
                    activity.addImagePagerFragment(pagerFragment);

                    activity.setPreviewShowing(true);

                    // Title uses a 1-based index, e.g. position 4 of 20 paths gives "5/20".
                    activity.updateTitle(position + 1 + "/" + paths.size(), position);
                }

            }
        });
        photoAdapter.setOnCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The fragment's own startActivityForResult routes the result to
                    // onActivityResult below. An IOException while creating the intent is only
                    // logged, and the camera is not opened.
                    photoTaken = false;
                    Intent intent = cameraHelper.createCaptureIntent();
                    PhotoPickerFragment.this.startActivityForResult(intent, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else if (!getActivity().isFinishing()) {
                    // Height is recomputed on each show as 80% of the root view, e.g. 1000 px
                    // gives 800.
                    popupWindow.setHeight(Math.round(rootView.getHeight() * 0.8f));
                    popupWindow.show();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling faster than 30 px per event pauses requests. Slower scrolling or coming to
                // rest resumes them.
                if (Math.abs(dy) > scrollThreshold) {
                    if (activity != null) Glide.with(activity).pauseRequests();
                } else {
                    if (activity != null) Glide.with(activity).resumeRequests();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Resumes requests at rest even if the last onScrolled event was above the
                // threshold.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (activity != null) Glide.with(activity).resumeRequests();
                }

            }
        });
        return rootView;
    }

    /**
     * Joins the take-time values of server pictures whose user id matches the current user,
     * case-insensitively, each followed by a comma, e.g. "a,b,". Returns an empty string when
     * there is no user, no activity, no extra or no match.
     */
    private String getTakeTimeList() {
        String times = "";

        if (MyApp.getResultUser() == null || activity == null) return times;
        String uid = MyApp.getResultUser().getUid();
        ArrayList<Photo> serverPics = (ArrayList<Photo>) activity.getIntent().getSerializableExtra("key_server_pics");
        StringBuffer sb = new StringBuffer();
        if (serverPics != null && serverPics.size() > 0) {
            for (Photo p : serverPics) {
                if (uid.equalsIgnoreCase(p.getUser_id())) {
                    sb.append(p.getTakeTimei() + ",");
                }
            }
        }

        return StringUtil.isNotEmpty(sb.toString()) ? sb.toString() : times;
    }

    public void setDragSelectActive(int position) {
        // Drag selection starts only after the view exists and only in multi-select mode.
        if (recyclerView != null && activity.maxCount > 1) {
            recyclerView.setDragSelectActive(true, position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Request 1 here is the camera capture started by this fragment; addToGallery runs for
        // every OK result, before the duplicate check.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            cameraHelper.addToGallery();
            //这里有可能会在页面销毁的时候多次回调;
            if (directories.size() > 0 && !photoTaken) {
                LogUtil2.verbose("dev_tag","拍摄照片回调次数-------------------------");
                String path = cameraHelper.getCurrentPhotoPath();
                if (StringUtil.isNotEmpty(path) && new File(path).exists()) {
                    photoTaken = true;
                    PhotoDirectory directory = directories.get(0);
                    com.bigkoo.pickerview.Photo photo = new com.bigkoo.pickerview.Photo(path.hashCode(), path); //拍好的照片放在目录集合最上面
                    // Inserted at index 0 and made the directory cover, so it appears first in the
                    // grid.
                    directory.getPhotos().add(0, photo);
                    directory.setCoverPath(path);
                    photoAdapter.notifyDataSetChanged();

                    // In multi-select mode the new photo is also added to the selection, and the
                    // activity's selected count is refreshed.
                    if (activity.maxCount > 1) {
                        List<com.bigkoo.pickerview.Photo> photoList = photoAdapter.getSelectedPhotos();
                        photoList.add(photo);
                        photoAdapter.setSelectedPhotos(photoList);
                        photoAdapter.notifyDataSetChanged();
                        activity.updateSelectedCount();
                    }
                }
            }
        }
    }

    public PhotoGridAdapter getPhotoAdapter() {
        return photoAdapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets the camera helper write its capture state into outState; onViewStateRestored reads
        // it back.
        cameraHelper.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        cameraHelper.restoreInstanceState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    public ArrayList<String> getSelectedPaths() {
        return photoAdapter.getSelectedPhotoPaths();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the grid means the pager preview is no longer showing.
        activity.setPreviewShowing(false);
    }

    /**
     * Requires at least one laid-out child and a grid at least one item tall; otherwise getChildAt
     * returns null or the modulo divides by zero. Returns {y, x, height, width} of the centred
     * item.
     */
    public int[] getItemLocation(int position) {
        position = position + 2;
        int layoutHeight = layoutManager.getHeight();
        int screenWidth = layoutManager.getWidth();

        View item = layoutManager.getChildAt(0);
        int itemHeight = item.getHeight();
        int itemWidth = item.getWidth();
        int itemVisibleCount = layoutHeight / itemHeight;
        int itemIncompleteH = layoutHeight % (itemVisibleCount * itemHeight);

        int[] location = new int[4];

        int row;
        // Gives a 1-based row for the shifted position: 6 gives row 2, 7 gives row 3.
        if ((position % 3) == 0) {
            row = position / 3;
        } else {
            row = (position / 3) + 1;
        }
        // 可见行数为奇数时调整为偶数
        if (itemVisibleCount % 2 != 0) {
            if (itemIncompleteH == 0) {
                itemVisibleCount--;
            } else {
                itemVisibleCount++;
            }
        }
        // Scrolls so the item's row sits in the middle, half the leftover pixels above it; with 4
        // rows the top row is row minus 2, times 3 columns.
        int topRowPosition = (row - itemVisibleCount / 2) * 3;
        layoutManager.scrollToPositionWithOffset(topRowPosition, itemIncompleteH / 2);//将item滚动到中间位置
        int column = position % 3;

        int itemY = layoutHeight / 2 - itemHeight / 2;
        int itemX = 0;

        // With width 1080 and item 360: column 0 gives x 720, column 1 gives x 0, column 2 gives x
        // 360.
        switch (column) {
            case 0://右*
                itemX = screenWidth / 2 + itemWidth / 2;
                break;

            case 1: //左*
                itemX = screenWidth / 2 - itemWidth * 3 / 2;
                break;

            case 2://中*
                itemX = screenWidth / 2 - itemWidth / 2;
                break;
        }
        location[1] = itemX;
        location[0] = itemY;
        location[2] = itemHeight;
        location[3] = itemWidth;
        return location;
    }
}
