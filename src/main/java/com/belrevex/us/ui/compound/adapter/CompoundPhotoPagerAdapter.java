/*
 * Pages full-screen images for a ViewPager from a list of paths and builds each page when the
 * pager asks for it. Each page's ImageView is sized to the screen and loaded by Glide. Tapping the
 * image sends a back press to the hosting picker activity. The constructor keeps the caller's path
 * list itself, so later changes to it show after notifyDataSetChanged.
 */
package com.belrevex.us.ui.compound.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.ui.compound.CompoundPhotoPickerActivity;
import com.belrevex.us.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompoundPhotoPagerAdapter extends PagerAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<String>paths=new ArrayList<>();
	public CompoundPhotoPagerAdapter(Context context,List<String>paths){
		this.context=context;
		this.paths=paths;
		this.inflater=LayoutInflater.from(context);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View imageLayout = inflater.inflate(R.layout.item_pager, container,false);
		ImageView iv=(ImageView) imageLayout.findViewById(R.id.iv_pager);
		ViewGroup.LayoutParams params = iv.getLayoutParams();
		params.height =DisplayUtils.getScreenHeight(context);
		params.width = DisplayUtils.getScreenWidth(context);
		iv.setLayoutParams(params);
		String path=paths.get(position);
		// Paths that start with http are loaded as web URIs; any other path is treated as a local
		// file.
		Uri uri=path.startsWith("http")?Uri.parse(path):Uri.fromFile(new File(path));
		Glide.with(context).load(uri).thumbnail(0.4f).skipMemoryCache(true).error(R.mipmap.ic_broken_image_black_48dp).into(iv);  
		iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // Only a CompoundPhotoPickerActivity that is not already finishing gets the
				    // back press; taps under any other context do nothing.
				    if(context instanceof CompoundPhotoPickerActivity && !((Activity)context).isFinishing()){
				    	((Activity)context).onBackPressed();
				    }
				}
			});
		container.addView(imageLayout);
		return imageLayout;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return view == o;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	@Override  
	public int getItemPosition(Object object) {    
	    // Reporting every page as gone makes the ViewPager rebuild all pages on
	    // notifyDataSetChanged rather than keep stale ones.
	    return POSITION_NONE;   
	}
}
