/*
 * Shows the photos passed in the host activity's intent under the "key_server_pics" extra as a
 * three-column staggered grid, all grouped under one "AllImage" directory. The host must be a
 * CompoundPhotoPickerActivity; onAttach stores it, and the other methods use it. Tapping a cell
 * does one of two things, based on the host's pickerFlag: it opens ClipPhotoActivity for that
 * path, or it shows a CompoundImagePagerFragment that starts from the cell's on-screen frame, with
 * the cover shown and an "n/total" title. Glide requests pause during fast scrolls.
 * getItemLocation and previewPhoto let the host reposition the grid and reopen the pager from a
 * position.
 */
package com.belrevex.us.ui.compound.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belrevex.photopicker.PhotoPickerActivity;
import com.belrevex.photopicker.event.OnPhotoClickListener;
import com.bigkoo.pickerview.Photo;
import com.belrevex.photopicker.entity.PhotoDirectory;
import com.belrevex.photopicker.widget.drag.MyDragSelectRecyclerView;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.core.UserPrefsManager;
import com.belrevex.us.ui.clip.ClipPhotoActivity;
import com.belrevex.us.ui.compound.CompoundPhotoPickerActivity;
import com.belrevex.us.ui.compound.adapter.PhotoGridAdapter;
import com.belrevex.util.DoubleClickGuard;

import java.util.ArrayList;
import java.util.List;

public class CompoundPhotoPickerFragment extends Fragment {
    /**
     * Filled from the intent in loadServerPhotos; null when the extra is absent.
     */
    private List<Photo> serverPhotos = null;
    private long lastClickTime;
    private PhotoGridAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private List<PhotoDirectory> directories;
    private MyDragSelectRecyclerView recyclerView;
    /**
     * Set in onAttach and null before it, which is why the scroll listeners check it.
     */
    private CompoundPhotoPickerActivity activity;
    private int scrollThreshold = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host of any other type makes this cast throw ClassCastException.
        this.activity = (CompoundPhotoPickerActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes, so its fields survive an
        // activity re-creation.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.compound_fragment_photo_picker, container, false);
        // Must run before the adapter is built because it fills directories. With no photos it
        // finishes the activity, and the adapter gets an empty directory list.
        loadServerPhotos();
        adapter = new PhotoGridAdapter(getActivity(), directories);
        // -1 is the default when the intent carries no picker flag; only then is the first-use
        // guide considered.
        int pickerFlag = getActivity().getIntent().getIntExtra(PhotoPickerActivity.EXTRA_PICKER_FLAG, -1);
        int pickerShowCount;
        final UserPrefsManager userPrefsManager = UserPrefsManager.getInstance(getActivity());
        // The guide's show count is stored per user id. While the stored count is below 3, the
        // guide shows and the count goes up, so a user starting at 0 sees it on three openings and
        // never after.
        if (pickerFlag == -1) {
            pickerShowCount = userPrefsManager.getInt(MyApp.getResultUser().getUid(), "photo_picker_show_count");
            TextView tv_first_guide = (TextView) view.findViewById(R.id.tv_first_guide);
            if (pickerShowCount < 3) {
                userPrefsManager.putInt(MyApp.getResultUser().getUid(), "photo_picker_show_count", pickerShowCount + 1);
                tv_first_guide.setVisibility(View.VISIBLE);
            } else {
                tv_first_guide.setVisibility(View.GONE);
            }
        }
        recyclerView = (MyDragSelectRecyclerView) view.findViewById(R.id.rv_photos);
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.setClickListener(new OnPhotoClickListener() {
                                     @Override
                                     public void onPhotoClick(View v, int pos, boolean showCamera) {
                                         // Taps that DoubleClickGuard reports as a fast double
                                         // click do nothing.
                                         if (!DoubleClickGuard.isFastDoubleClick()) {
                                             lastClickTime = System.currentTimeMillis();
                                             // With a camera cell at grid position 0, grid
                                             // positions are one ahead of the thumbnail list, so
                                             // tapping pos 4 opens thumbnail index 3.
                                             int index = showCamera ? pos - 1 : pos;
                                             List<String> photos = adapter.getThumbnailPaths();
                                             // This reads the host's pickerFlag field, not the
                                             // local value read from the intent above.
                                             if (activity.pickerFlag != -1) {
                                                 Intent i = new Intent(activity, ClipPhotoActivity.class);
                                                 i.putExtra(PhotoPickerActivity.EXTRA_PICKER_FLAG, activity.pickerFlag);
                                                 i.putExtra("path", photos.get(index));
                                                 // Started from the host activity, so the result with
                                                 // request code 1 is delivered to the host, not to
                                                 // this fragment.
                                                 activity.startActivityForResult(i, 1);
                                             } else {
                                                 int[] screenLocation = new int[2];
                                                 // The cell's screen position and size let the pager
                                                 // animate out of the tapped cell.
                                                 v.getLocationOnScreen(screenLocation);
                                                 CompoundImagePagerFragment compoundImagePagerFragment = CompoundImagePagerFragment.newInstance(photos, index, screenLocation, v.getWidth(), v.getHeight());
                                                 activity.showPagerFragment(compoundImagePagerFragment);
                                                 activity.setCoverVisible(true);
                                                 // The title is one-based, so index 0 of 12 photos
                                                 // reads "1/12".
                                                 activity.showAlbumTitle((index + 1) + "/" + photos.size(), index);
                                             }
                                         }
                                     }
                                 }
        );
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll steps above scrollThreshold (30 px) pause requests; slower steps and the idle
                // state resume them.
                if (Math.abs(dy) > scrollThreshold) {
                    if (activity != null) {
                        Glide.with(activity).pauseRequests();
                    }
                } else {
                    if (activity != null) {
                        Glide.with(activity).resumeRequests();
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The last onScrolled step before stopping may have exceeded the threshold and
                // left requests paused; reaching idle undoes that.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && activity != null) {
                    Glide.with(activity).resumeRequests();
                }
            }
        });
        return view;
    }

    private void loadServerPhotos() {
        // Unchecked cast of the serializable extra; the list is used as the photo list of the
        // single directory.
        serverPhotos = (List<Photo>) activity.getIntent().getSerializableExtra("key_server_pics");
        if (serverPhotos != null && serverPhotos.size() > 0) {
            directories = new ArrayList<>();
            // The one pseudo-directory with id "ALL" holds every server photo, so the adapter sees
            // a single album.
            PhotoDirectory allDirectory = new PhotoDirectory();
            allDirectory.setName("AllImage");
            allDirectory.setId("ALL");
            allDirectory.setPhotos(serverPhotos);
            directories.add(allDirectory);
        } else {
            Toast.makeText(activity, "你还未上传任何照片", Toast.LENGTH_SHORT).show();
            directories = new ArrayList<>();
            activity.finish();
        }
    }

    public PhotoGridAdapter getAdapter() {
        return adapter;
    }


    /**
     * Delegates to the adapter, which exists only after onCreateView, so an earlier call throws
     * NullPointerException.
     */
    public ArrayList<String> getSelectedPaths() {
        return adapter.getSelectedPaths();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Clears the cover that a tap or previewPhoto turns on when showing the pager.
        activity.setCoverVisible(false);
    }

    /**
     * Scrolls the grid so the row holding position sits near the vertical middle, then returns
     * where that cell should be: {top y, left x, item height, item width}. The cell size comes
     * from child 0, so at least one child must be laid out. The x value assumes three equal
     * columns centered in the width.
     */
    public int[] getItemLocation(int position) {
        int col = 3;
        int[] firstItemPosition = layoutManager.findFirstVisibleItemPositions(new int[col]);
        int first = firstItemPosition[0];
        int[] lastItemPositions = layoutManager.findLastVisibleItemPositions(new int[col]);
        int last = lastItemPositions[col - 1];
        int height = layoutManager.getHeight();    // RecycleView高度
        int width = layoutManager.getWidth();
        View viewItem = layoutManager.getChildAt(0);   // 因为所有的Item都是等高、等宽的，所以拿第一个就好
        int itemHeight = viewItem.getHeight();
        int itemWidth = viewItem.getWidth();

        int[] realLocation = new int[4];   // Item的y坐标，Item的x坐标，itemHeight, itemWidth

        // Example: height 1000 and itemHeight 300 give count 3 and surplusH 1000 % 900 = 100.
        int count = height / itemHeight;  // 这个值是可见区域可以显示的行数
        int surplusH = height % (count * itemHeight); // surplusH是屏幕高度除掉item的剩余高度
        position++;          // 因为position是从0算起，所以需要加1
        int line;   // Item所在的行（从1算起）
        if (position % col == 0) {
            line = position / col;
        } else {
            line = position / col + 1;
        }
        // 让Item所在的行尽量显示在可见区域的中间
        int lineIndex;
        // lineIndex is the zero-based row put at the top. Continuing the example, count 3 is odd
        // and surplusH is 100, so lineIndex = 3 - 2 = 1: rows 1 to 3 are shown, and the target row
        // (zero-based 2) is in the middle.
        if (count % 2 == 0) {
            lineIndex = line - count / 2;
        } else if (surplusH == 0) {
            lineIndex = line - (count - 1) / 2;
        } else {
            lineIndex = line - (count + 1) / 2;
        }

        int realPosition = lineIndex * col;  // 由于是网格布局，所以要显示一个Item，整行的Item都会显示
        // The offset splits the leftover height, so in the example the top row starts 50 px down
        // and the target row spans y 350 to 650, centered on 500.
        layoutManager.scrollToPositionWithOffset(realPosition, 0 + surplusH / 2);
        int colIndex = position % col;
        // The top of a row centered vertically, in the example 500 - 150 = 350.
        realLocation[0] = height / 2 - itemHeight / 2;

        realLocation[2] = itemHeight;
        realLocation[3] = itemWidth;
        // position is one-based here, so colIndex 1 is the left column, 2 the middle and 0 the
        // right. The x values are the left edges of those columns: width/2 - 1.5, - 0.5 and + 0.5
        // item widths.
        switch (colIndex) {
            case 0:
                realLocation[1] = width / 2 + itemWidth / 2;
                break;
            case 1:
                realLocation[1] = width / 2 - itemWidth * 3 / 2;
                break;
            case 2:
                realLocation[1] = width / 2 - itemWidth / 2;
                break;
        }
        return realLocation;
    }

    /**
     * Opens the pager on the photo at this grid position, as a tap does, from the cell's current frame.
     */
    public void previewPhoto(int position) {
        // Null when the position is not laid out; nothing happens then, and nothing happens when
        // the adapter has preview off.
        View v = layoutManager.findViewByPosition(position);
        if (v == null || !adapter.isPreviewEnabled()) {
            return;
        }
        // Same camera-cell offset as the tap handler, e.g. position 1 maps to thumbnail 0.
        int index = adapter.hasCamera() ? position - 1 : position;
        List<String> photos = adapter.getThumbnailPaths();
        int[] screenLocation = new int[2];
        v.getLocationOnScreen(screenLocation);
        activity.showPagerFragment(CompoundImagePagerFragment.newInstance(photos, index, screenLocation, v.getWidth(), v.getHeight()));
        activity.setCoverVisible(true);
        activity.showAlbumTitle((index + 1) + "/" + photos.size(), index);
    }

    public void setSelectionMode(int selectionMode) {
        // Before onCreateView, recyclerView is null and the call is ignored.
        if (recyclerView != null) {
            recyclerView.setDragSelectActive(true, selectionMode);
        }
    }
}
