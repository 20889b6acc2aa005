package com.belrevex.us.ui.compound.fragment;

import android.content.Context;
import android.support.v4.view.PagerAdapter;

import com.belrevex.photopicker.fragment.ImagePagerFragment;
import com.belrevex.us.ui.compound.CompoundPhotoPickerActivity;
import com.belrevex.us.ui.compound.adapter.CompoundPhotoPagerAdapter;

import java.util.List;

/**
 * 长图分享选图的大图预览：页面用 CompoundPhotoPagerAdapter，翻页时更新标题和选中标记。
 */
public class CompoundImagePagerFragment extends ImagePagerFragment {

    public static CompoundImagePagerFragment newInstance(List<String> paths, int currentItem, int[] screenLocation,
                                                         int thumbnailWidth, int thumbnailHeight) {
        CompoundImagePagerFragment fragment = new CompoundImagePagerFragment();
        fragment.setArguments(buildArguments(paths, currentItem, screenLocation, thumbnailWidth, thumbnailHeight));
        return fragment;
    }

    @Override
    protected PagerAdapter createAdapter(Context context, List<String> paths) {
        return new CompoundPhotoPagerAdapter(context, paths);
    }

    @Override
    protected void onPageShown(int position) {
        if (getActivity() instanceof CompoundPhotoPickerActivity) {
            ((CompoundPhotoPickerActivity) getActivity()).showAlbumTitle((position + 1) + "/" + paths.size(), position);
        }
    }
}
