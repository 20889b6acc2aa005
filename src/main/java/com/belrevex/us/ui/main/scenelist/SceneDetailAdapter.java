/*
 * Adapter that supplies a fixed number of identical indicator views. Position is ignored, so every
 * item is a 30dp wide, parent-height box with a centred stroked circle image.
 */
package com.belrevex.us.ui.main.scenelist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrevex.us.R;
import com.belrevex.us.util.DimensionUtil;

public class SceneDetailAdapter extends BaseAdapter{
	
	private ImageView imageView;
	
	private Context context;
	
	private int count;
	
	
	
	public SceneDetailAdapter(Context context, int count) {
		super();
		this.context = context;
		this.count=count;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// No data model backs the items, so the item and id values are only placeholders.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=convertView;
		// Recycled views are returned unchanged because all items look the same.
		if(v==null){
			LinearLayout view=new LinearLayout(context);
			v=view;
			view.setGravity(Gravity.CENTER);
			// AbsListView.LayoutParams is used because the parent is a list-type adapter view.
			view.setLayoutParams(new AbsListView.LayoutParams(DimensionUtil.dpToPx(30), LayoutParams.MATCH_PARENT));
			ImageView indicator=new ImageView(context);
			indicator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			indicator.setImageResource(R.drawable.circle_indicator_stroke);
			view.addView(indicator);
		}
		return v;
	}

}
