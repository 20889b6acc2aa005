/*
 * Glide URL loader for SceneListItem models: getUrl casts the model and returns whatever
 * getCacheKey gives for that item and the requested width and height.
 */
package com.belrevex.us.ui.main.scenelist.adapter;

import android.content.Context;

import com.bumptech.glide.load.model.ModelCache;
import com.belrevex.us.model.SceneListItem;

public class SceneItemUrlLoader extends com.bumptech.glide.load.model.stream.BaseGlideUrlLoader {
    @Override
    protected String getUrl(Object model, int width, int height) {
        // The cast throws ClassCastException for any model that is not a SceneListItem.
        return getCacheKey((SceneListItem) model, width, height);
    }

    public SceneItemUrlLoader(Context context, ModelCache modelCache) {
        super(context, modelCache);
    }

    protected String getCacheKey(SceneListItem item, int width, int height) {
        return null;
    }
}
