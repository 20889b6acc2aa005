package com.belrevex.photopicker.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belrevex.photopicker.PhotoPickerActivity;
import com.belrevex.us.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片大图预览：从网格中被点击的格子放大进入，返回时缩回到格子的位置。
 */
public class ImagePagerFragment extends Fragment {

    public static final String ARG_PATHS = "PATHS";
    public static final String ARG_CURRENT_ITEM = "ARG_CURRENT_ITEM";
    public static final String ARG_THUMBNAIL_LEFT = "THUMBNAIL_LEFT";
    public static final String ARG_THUMBNAIL_TOP = "THUMBNAIL_TOP";
    public static final String ARG_THUMBNAIL_WIDTH = "THUMBNAIL_WIDTH";
    public static final String ARG_THUMBNAIL_HEIGHT = "THUMBNAIL_HEIGHT";
    private static final long ANIM_DURATION = 200L;

    protected ArrayList<String> paths = new ArrayList<>();
    protected ViewPager viewPager;
    private int startPosition = 0;
    /**
     * The thumbnail's frame, relative to this pager once the enter animation has placed it.
     */
    private int thumbnailLeft;
    private int thumbnailTop;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private boolean screenCoordinates = true;

    public static ImagePagerFragment newInstance(List<String> paths, int currentItem, int[] screenLocation,
                                                 int thumbnailWidth, int thumbnailHeight) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        fragment.setArguments(buildArguments(paths, currentItem, screenLocation, thumbnailWidth, thumbnailHeight));
        return fragment;
    }

    protected static Bundle buildArguments(List<String> paths, int currentItem, int[] screenLocation,
                                           int thumbnailWidth, int thumbnailHeight) {
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PATHS, new ArrayList<>(paths));
        args.putInt(ARG_CURRENT_ITEM, currentItem);
        args.putInt(ARG_THUMBNAIL_LEFT, screenLocation[0]);
        args.putInt(ARG_THUMBNAIL_TOP, screenLocation[1]);
        args.putInt(ARG_THUMBNAIL_WIDTH, thumbnailWidth);
        args.putInt(ARG_THUMBNAIL_HEIGHT, thumbnailHeight);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            ArrayList<String> list = args.getStringArrayList(ARG_PATHS);
            if (list != null) {
                paths = list;
            }
            startPosition = args.getInt(ARG_CURRENT_ITEM);
            thumbnailLeft = args.getInt(ARG_THUMBNAIL_LEFT);
            thumbnailTop = args.getInt(ARG_THUMBNAIL_TOP);
            thumbnailWidth = args.getInt(ARG_THUMBNAIL_WIDTH);
            thumbnailHeight = args.getInt(ARG_THUMBNAIL_HEIGHT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = new ViewPager(getActivity());
        viewPager.setBackgroundColor(Color.BLACK);
        viewPager.setAdapter(createAdapter(getActivity(), paths));
        viewPager.setCurrentItem(startPosition);
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });
        if (savedInstanceState == null) {
            viewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                    runEnterAnimation();
                    return true;
                }
            });
        }
        return viewPager;
    }

    protected PagerAdapter createAdapter(Context context, List<String> paths) {
        return new PathPagerAdapter(context, paths);
    }

    /**
     * Keeps the host's title ("3/20") and select mark on the page being shown.
     */
    protected void onPageShown(int position) {
        if (getActivity() instanceof PhotoPickerActivity) {
            ((PhotoPickerActivity) getActivity()).updateTitle((position + 1) + "/" + paths.size(), position);
        }
    }

    private void toLocalCoordinates() {
        if (screenCoordinates) {
            int[] location = new int[2];
            viewPager.getLocationOnScreen(location);
            thumbnailLeft -= location[0];
            thumbnailTop -= location[1];
            screenCoordinates = false;
        }
    }

    private void runEnterAnimation() {
        toLocalCoordinates();
        if (viewPager.getWidth() == 0 || viewPager.getHeight() == 0 || thumbnailWidth == 0 || thumbnailHeight == 0) {
            return;
        }
        viewPager.setPivotX(0);
        viewPager.setPivotY(0);
        viewPager.setScaleX((float) thumbnailWidth / viewPager.getWidth());
        viewPager.setScaleY((float) thumbnailHeight / viewPager.getHeight());
        viewPager.setTranslationX(thumbnailLeft);
        viewPager.setTranslationY(thumbnailTop);
        viewPager.animate().setDuration(ANIM_DURATION).scaleX(1).scaleY(1).translationX(0).translationY(0);
    }

    /**
     * Shrinks the pager back onto the thumbnail, then runs endAction (the host pops this fragment).
     */
    public void runExitAnimation(final Runnable endAction) {
        if (viewPager == null || viewPager.getWidth() == 0 || viewPager.getHeight() == 0
                || thumbnailWidth == 0 || thumbnailHeight == 0) {
            endAction.run();
            return;
        }
        toLocalCoordinates();
        viewPager.setPivotX(0);
        viewPager.setPivotY(0);
        viewPager.animate().setDuration(ANIM_DURATION)
                .scaleX((float) thumbnailWidth / viewPager.getWidth())
                .scaleY((float) thumbnailHeight / viewPager.getHeight())
                .translationX(thumbnailLeft)
                .translationY(thumbnailTop)
                .withEndAction(endAction);
    }

    public boolean isAtStartPosition() {
        return viewPager == null || viewPager.getCurrentItem() == startPosition;
    }

    public int getCurrentItem() {
        return viewPager == null ? startPosition : viewPager.getCurrentItem();
    }

    /**
     * @param location {y, x, height, width} of the grid cell, as the picker fragment's getItemLocation gives it
     */
    public void setThumbnailLocation(int[] location) {
        thumbnailTop = location[0];
        thumbnailLeft = location[1];
        thumbnailHeight = location[2];
        thumbnailWidth = location[3];
        screenCoordinates = false;
    }

    /**
     * One full-screen page per path (a local file, or an http url); a tap closes the preview.
     */
    private static class PathPagerAdapter extends PagerAdapter {
        private final Context context;
        private final List<String> paths;

        PathPagerAdapter(Context context, List<String> paths) {
            this.context = context;
            this.paths = paths;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(context).inflate(R.layout.item_pager, container, false);
            ImageView imageView = (ImageView) page.findViewById(R.id.iv_pager);
            String path = paths.get(position);
            Uri uri = path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));
            Glide.with(context).load(uri).thumbnail(0.1f).error(R.mipmap.ic_broken_image_black_48dp).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        ((Activity) context).onBackPressed();
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
