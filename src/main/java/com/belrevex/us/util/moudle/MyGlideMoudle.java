package com.belrevex.us.util.moudle;

import android.app.ActivityManager;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.belrevex.us.R;

public class MyGlideMoudle implements GlideModule {

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass();
		// Memory cache size in MB, capped at 32.
		int cacheSize;
		if (memClass > 32) {
			// The value is in KB here and becomes bytes below.
			cacheSize = 32 * 1024;
		} else {
			cacheSize = new MemorySizeCalculator(context).getMemoryCacheSize() / 1024;
		}
		// For example, a memory class of 32 or less uses Glide's default size, and anything
		// above 32 gives 33,554,432.
		builder.setMemoryCache(new LruResourceCache(cacheSize * 1024));
		// Glide keeps its request under this id, which leaves the view's plain tag free. This must
		// be set before any request.
		ViewTarget.setTagId(R.id.glide_tag_id);
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
	}
}
