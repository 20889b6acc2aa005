/*
 * Builds one ScenePicDetailFragment per picture, from ApiUrls.fileUrl joined with the picture's
 * getP() path. It also hands each fragment its position, which becomes the page tag that the
 * activity searches for. setPictures only swaps the list reference, so the pager must be given the
 * adapter again after a change.
 */
package com.belrevex.us.ui.main.scenelist;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.ScenePictrue;
import com.belrevex.us.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class ScenePicDetailAdapter extends FragmentStatePagerAdapter {

    private List<ScenePictrue> pictures = new ArrayList<ScenePictrue>();
    public ScenePicDetailAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        LogUtil2.logLong("ScenePicDetailAdapter","现场大图："+ApiUrls.fileUrl+pictures.get(i).getP());
        ScenePicDetailFragment fragment = ScenePicDetailFragment.newInstance(ApiUrls.fileUrl+pictures.get(i).getP());
        // Called after newInstance has set the arguments, so the position is also stored in the
        // bundle.
        fragment.setPosition(i);
        return fragment;

    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    /**
     * No notifyDataSetChanged is called here. The activity calls pager.setAdapter after each
     * setPictures.
     */
    public void setPictures(List<ScenePictrue> pictures) {
        this.pictures=pictures;
    }
}
