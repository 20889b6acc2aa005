/*
 * Feeds a horizontal photo strip in which position 0 is a fixed header cell and positions 1 to n
 * show pictures[position - 1]. Each picture cell is sized from the picture's size string and the
 * screen density, then loaded through Glide. Number labels on the cells fade in or out, driven by
 * setNumbersVisible, hideNumbers and showNumbers, which share the numbersVisible flag, the last
 * hide time and a saved reference to the list view.
 */
package com.belrevex.us.upload.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.comment_model.CommentListData.PictureEntity;
import com.belrevex.us.upload.utils.ScreenUtils;
import com.belrevex.us.upload.widget.MHorizontalListView;
import com.belrevex.us.util.LogUtil2;

import java.util.List;

public class PhotoListAdapter extends BaseAdapter {
	
	/**
	 * Static, so the file URL is read once when the class loads.
	 */
	public final static String pictureUrlPrefix = ApiUrls.getFileUrl();
	private Context hostContext;
	
	private CommentListData data;
	private List<PictureEntity> pictures;
	private Context context;
	private boolean numbersVisible = false ; // 数字的显示和隐藏
	private Animation hideAnimation,showAnimation;
	private MHorizontalListView listView;
	private long lastToggleTime = 0 ;
	
	public PhotoListAdapter(Context context, CommentListData data) {
		this.context = context;
		this.data = data;
		this.pictures = data.getPicture();
		hostContext = context;
		
		hideAnimation = AnimationUtils.loadAnimation(context, R.anim.number_anim); // 渐隐的渐变动画
		showAnimation = AnimationUtils.loadAnimation(context, R.anim.number_show); // 渐显的渐变动画
	}

	@Override
	public int getCount() {
		// One extra row for the header cell; with a null picture list there are no rows, header
		// included.
		return pictures != null ? pictures.size() + 1 : 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// View types must fall in the range 0 to getViewTypeCount() - 1, so a count of 3 is needed
		// for the types 1 and 2 that getItemViewType returns.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		switch (position) {
		case 0:
			return 1;
		default:
			return 2;
		}
	}

	@Override
	public Object getItem(int position) {
		// The header has no item; every other position maps to pictures[position - 1].
		return position == 0 ? null : pictures.get(position - 1);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int type = getItemViewType(position);
		switch (type) {
		case 1:
			// The header is inflated fresh on each call, and its convertView is never reused.
			view = LayoutInflater.from(context).inflate(R.layout.item_slide_first, parent,false);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			image.setTag("0");
			break;
		case 2:
			view = bindPictureView(position, convertView, parent);
			break;
		default:
			break;
		}
		return view;
	}
	
	
	@NonNull
	private View bindPictureView(int position, View convertView, ViewGroup parent) {
		
		// Position 1 is the first picture, because position 0 is the header.
		final PictureEntity pe = pictures.get(position - 1);
		
		String url = pe.getUrl();
		
		url = ScreenUtils.thumbnailUrl(url);
		
		String pictureurl = ApiUrls.getFileUrl() + url ;
		LogUtil2.debug("pictureid==", pictureurl);
		View view;
		final PhotoViewHolder holder;
		if (convertView != null) {
			view = convertView;
			holder = (PhotoViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.viewitem, parent,false);
			LogUtil2.error(PhotoListAdapter.class,"-------------------------------fdsafdsafdsafsdafdsafsda");
			ImageView imageview = (ImageView) view.findViewById(R.id.photoimage);
			//按比例定义图片的高度和宽度
			int width = 0;
			int height = 0;
			LayoutParams lp = (LayoutParams) imageview.getLayoutParams();
			String size = pictures.get(position - 1).getSize();
			width = ScreenUtils.calcScaledSize(size, ScreenUtils.getDensityDpi(((Activity) context)));
			// Height is 117/160 of the density in dpi; at 320 dpi this is 234 px.
			height = (ScreenUtils.getDensityDpi(((Activity) context))*117)/160;
			
			lp.width = width;
			lp.height = height;
			
			
			holder = new PhotoViewHolder();
			holder.photoView = imageview;
			holder.numberView = (TextView) view.findViewById(R.id.photonumber);
			view.setTag(holder);
		}
		
		// The label shows the picture's index counted from 1, which equals the adapter position.
		holder.numberView.setText(""+position);
		// The fade runs only when the visibility actually changes, so rebinding a cell that is
		// already in the right state does not replay it.
		if(numbersVisible)
		{
			if(holder.numberView.getVisibility() != View.VISIBLE)
			{
				holder.numberView.startAnimation(showAnimation);
				holder.numberView.setVisibility(View.VISIBLE);
			}
		}
		else 
		{
			if(holder.numberView.getVisibility() != View.INVISIBLE)
			{
				holder.numberView.startAnimation(hideAnimation);
				holder.numberView.setVisibility(View.INVISIBLE);
			}
		}
		
		
		
		
		//按比例定义图片的高度和宽度
		int width=0;
		int height=0;
		LayoutParams lp = (LayoutParams) holder.photoView.getLayoutParams();
		
		String size=pictures.get(position - 1).getSize();
		int densityDpi = ScreenUtils.getDensityDpi(((Activity) context));
		int _width = ScreenUtils.getWidthFromSize(size, densityDpi);
		int _height = ScreenUtils.getHeightFromSize(size, densityDpi);
		// The width-to-height ratio as a truncated percentage, which needs a non-zero height from
		// the size string. For 1600×1000 at 320 dpi, the ratio is 160, inside 136 to 180, so
		// height is 234 and width is 1600·234/1000 = 374. Any other ratio gives a fixed 318×234.
		int DiviD = _width * 100 / _height;
		if(DiviD > 136 && DiviD < 180) {
			width = _width * ((densityDpi*117)/160) / _height;
			height = (densityDpi*117)/160;
		} else {
			width = (densityDpi*159)/160;
			height = (densityDpi*117)/160;
		}
		lp.width = width;
		lp.height = height;
		holder.photoView.setScaleType(ScaleType.CENTER_CROP);
		// override makes Glide decode the image at the cell's size; the background drawable is
		// shown if loading fails.
		Glide.with(hostContext).load(pictureurl).override(width, height).error(R.mipmap.upload_background).into(holder.photoView);
		// Each picture view is tagged with the whole CommentListData, not with its own
		// PictureEntity.
		holder.photoView.setTag(data);
		return view;
	}
	
	/**
	 * lastToggleTime starts at 0, so the first call always rebinds the rows, letting
	 * bindPictureView animate each label. Within 2000 ms of the last hideNumbers, it instead calls
	 * showNumbers, which makes the live labels visible without a fade.
	 */
	public void setNumbersVisible(boolean numbersVisible) {
		this.numbersVisible = numbersVisible;
		if(System.currentTimeMillis() - lastToggleTime > 2000) {
			listView = null;
			notifyDataSetChanged();
		}
		else {
			showNumbers();
		}
	}

	/**
	 * Saves the list view and the time for setNumbersVisible, then fades out the labels of the
	 * cells on screen; the header cell has no label and is skipped.
	 */
	public void hideNumbers(MHorizontalListView horizontallistview) {
		this.numbersVisible = false;
		listView = horizontallistview;
		lastToggleTime = System.currentTimeMillis();
		for(int i = 0; i < listView.getChildCount(); i++) {
			View v = listView.getChildAt(i).findViewById(R.id.photonumber);
			if(v == null)
				continue;
			if(v.getVisibility() != View.INVISIBLE)
			{
				v.startAnimation(hideAnimation);
				v.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Does nothing until hideNumbers has saved a list view, or after setNumbersVisible has cleared
	 * it; clearAnimation stops any fade still running before the label is shown.
	 */
	public void showNumbers() {
		if(listView == null) return;
		for(int i = 0; i < listView.getChildCount(); i++) {
			View v = listView.getChildAt(i).findViewById(R.id.photonumber);
			if(v == null)
				continue;
			
			v.clearAnimation();
			v.setVisibility(View.VISIBLE);
		}
	}
	
	class PhotoViewHolder {
		ImageView photoView;
		TextView numberView;
	}
	
}
