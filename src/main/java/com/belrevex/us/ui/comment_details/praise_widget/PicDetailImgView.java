/*
 * Shows the first picture of a comment as a thumbnail. Its size is bounded by density-scaled
 * minimum and maximum edges, and the view's layout parameters are resized to match before Glide
 * loads the image. init gives every instance a 32dp square default, which setData later replaces.
 */
package com.belrevex.us.ui.comment_details.praise_widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.ui.comment_details.LayoutParamsHelper;
import com.belrevex.us.upload.utils.ScreenUtils;

/**
 * 评论详情页面的图片
 * 
 */

public class PicDetailImgView extends ImageView implements View.OnClickListener {

	private Context context;
	private ViewGroup.LayoutParams layoutParams;

	private CommentListData data;

	public PicDetailImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PicDetailImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public PicDetailImgView(Context context) {
		super(context);
		init(context);
	}

	public PicDetailImgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.layoutParams = new ViewGroup.LayoutParams(LayoutParamsHelper.dpToPxExact(32),
				LayoutParamsHelper.dpToPxExact(32));
		this.setLayoutParams(layoutParams);
	}

	public void setData(CommentListData commentData) {
		this.data = commentData;
		// Reuses the current layout params, whether set by init or by a parent, and mutates them
		// in place.
		this.layoutParams = getLayoutParams();
		// Requires getPicture() to be non-empty. Only the first picture is used.
		String url = ScreenUtils
				.thumbnailUrl(data.getPicture()
						.get(0).getUrl());
		url = ApiUrls.getFileUrl() + url;
		String size = data.getPicture().get(0)
				.getSize();
		int densityDpi = ScreenUtils
				.getDensityDpi((Activity) context);
		Log.d("density===", "" + densityDpi);
		int picWidth = ScreenUtils.getWidthFromSize(size, densityDpi);
		int picHeight = ScreenUtils.getHeightFromSize(size, densityDpi);

		// The factor is integer division. At 480 dpi it is 3, giving a minimum of 441 px and a
		// maximum of 600 px.
		int minWidth = (densityDpi / 160) * 147;
		int minHeight = minWidth;
		int maxWidth = (densityDpi / 160) * 200;

		// For a taller-than-wide picture, the long edge is capped at maxWidth. At 480 dpi, 300x900
		// becomes 200 wide, which is raised to 441, and 600 high.
		if (picWidth < picHeight) {
			if (picHeight >= maxWidth) {
				picWidth = picWidth * maxWidth / picHeight;
				if (picWidth < minWidth) {
					picWidth = minWidth;
				}
				picHeight = maxWidth;
				layoutParams.width = picWidth;
				layoutParams.height = picHeight;
			} else {
				// 宽度过小时按最小尺寸显示
				if (picWidth < minWidth) {
					picWidth = minWidth;
					picHeight = minHeight;
				} else if (picHeight < minHeight) {
					picHeight = minHeight;
				}
				layoutParams.width = picWidth;
				layoutParams.height = picHeight;
			}
			this.setScaleType(ScaleType.CENTER_CROP);
		} else {
			// For a wide or square picture, the width is capped instead. At 480 dpi, 1200x300
			// scales to a height of 150, which is raised to 441, with a width of 600.
			if (picWidth >= maxWidth) {
				picHeight = picHeight * maxWidth / picWidth;
				if (picHeight < minHeight) {
					picHeight = minHeight;
				}
				picWidth = maxWidth;
				layoutParams.width = picWidth;
				layoutParams.height = picHeight;
			} else {
				// 宽度过小时按最小尺寸显示
				if (picWidth < minWidth) {
					picWidth = minWidth;
					picHeight = minHeight;
				} else if (picHeight < minHeight) {
					picHeight = minHeight;
				}
				layoutParams.width = picWidth;
				layoutParams.height = picHeight;
			}
		}
		this.setLayoutParams(layoutParams);
		// override() makes Glide decode at the computed box size rather than the source size.
		Glide.with(context).load(url)
				.override(layoutParams.width, layoutParams.height)
				.error(R.mipmap.upload_background)
				.into(this);
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
	}
}
