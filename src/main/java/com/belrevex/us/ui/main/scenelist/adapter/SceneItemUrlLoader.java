package com.belrevex.us.ui.main.scenelist.adapter;

import android.content.Context;

import com.bumptech.glide.load.b.k;
import com.belrevex.us.model.SceneListItem;

public class SceneItemUrlLoader extends com.bumptech.glide.load.b.b.a {
    /**
     * Casts the model to SceneListItem, so any other model type throws ClassCastException.
     */
    @Override
    protected String b(Object model, int width, int height) {
        return getCacheKey((SceneListItem) model, width, height);
    }

    public SceneItemUrlLoader(Context context, k modelCache) {
        super(context, modelCache);
    }

    protected String getCacheKey(SceneListItem item, int width, int height) {
        return null;
    }
}
