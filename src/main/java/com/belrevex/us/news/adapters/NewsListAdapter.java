/*
 * Feeds a horizontal picture list for NewsdActivity: position 0 is a fixed first slide, and each
 * later position shows the thumbnail of LastPicture.getPicture() at position minus one. Picture
 * items are sized from the picture's size string and the screen density, then loaded with Glide.
 */
package com.belrevex.us.news.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.http.HttpInterface;
import com.belrevex.us.model.upload.LastPicture;
import com.belrevex.us.model.comment_model.CommentListData.PictureEntity;
import com.belrevex.us.news.NewsdActivity;
import com.belrevex.us.upload.utils.StrUtil;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
    private Context context;
    private LastPicture lastPicture;
    private NewsdActivity activity;
    private List<PictureEntity> pictures;
    /**
     * Both this constant and baseUrl come from the same getFileBaseUrl() call; getItemView only
     * reads baseUrl.
     */
    public static final String imageHost = HttpInterface.getFileBaseUrl();
    private String baseUrl=HttpInterface.getFileBaseUrl();
    private final static int ITEM_FIRST = 1;
    private final static int ITEM_OTHERS = 2;

    public NewsListAdapter(Context context, LastPicture lastPicture) {
        this.context = context;
        this.lastPicture = lastPicture;
        this.pictures = lastPicture.getPicture();
        // The context must be a NewsdActivity, or this cast throws; getItemView also casts it to
        // Activity for density lookups.
        activity = (NewsdActivity) context;
    }

    @Override
    public int getCount() {
        // One extra row for the leading slide; a null picture list gives an empty list rather than
        // a lone first slide.
        return pictures != null ? pictures.size() + 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires each type to be below this count, so 3 keeps ITEM_OTHERS (2) in range
        // even though type 0 is never used.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_FIRST;
        } else {
            return ITEM_OTHERS;
        }
    }

    @Override
    public Object getItem(int position) {
        // Position 0 has no backing picture, hence null; others shift down by one.
        return position > 0 ? pictures.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View group = null;
        switch (getItemViewType(position)) {
            case ITEM_FIRST:
                // The first slide is inflated fresh each time instead of reusing convertView.
                group = LayoutInflater.from(context).inflate(R.layout.item_slide_first, parent, false);
                ImageView imageView = (ImageView) group.findViewById(R.id.image);
                // This slide's image carries the string "0" as its tag, while picture items carry
                // the LastPicture object.
                imageView.setTag("0");
                break;
            case ITEM_OTHERS:
                // convertView passed here can only come from an ITEM_OTHERS row, so its tag is a
                // ViewHolder.
                group = getItemView(position, convertView, parent);
                break;
            default:
                break;
        }
        return group;
    }

    @NonNull
    private View getItemView(final int position, View convertView, ViewGroup parent) {
        String url = StrUtil.toThumbnailUrl(pictures.get(position - 1).getUrl());
        String imgUrl = baseUrl + url;
        final ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.viewitem, parent, false);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            String str = pictures.get(position - 1).getSize();
            int densityDpi = StrUtil.getDensityDpi((Activity) context);
            int newWidth = StrUtil.getRatioWidth(str, densityDpi);
            // At creation the width comes from getRatioWidth, but the block below resets both
            // sizes on every bind, so these first values do not last.
            int newHeight = densityDpi * 95 / 160;
            params1.width = newWidth;
            params1.height = newHeight;
            holder = new ViewHolder();
            holder.imageView = imageView;
            convertView.setTag(holder);
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
        String size = pictures.get(position - 1).getSize();
        int densityDpi = StrUtil.getDensityDpi((Activity) context);
        int width = StrUtil.getWidthForScale(size, densityDpi);
        int height = StrUtil.getHeightForScale(size, densityDpi);
        // aspect ratio in percent
        int scale = ((width * 100) / height);
        // Only fairly wide pictures keep their ratio at a fixed height: at densityDpi 480 the
        // height is 285 px, so 1600 by 1000 becomes 456 by 285. Narrower or wider pictures get a
        // fixed 345 by 285 box.
        if (scale > 121 && scale < 180) {
            int scaledHeight = densityDpi * 95 / 160;
            params.width = width * scaledHeight / height;
            params.height = scaledHeight;
        } else {
            params.width = densityDpi * 115 / 160;
            params.height = densityDpi * 95 / 160;
        }
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide is asked for exactly the box size, and CENTER_CROP fills it; a load failure shows
        // the upload background image.
        Glide.with(activity).load(imgUrl).override(params.width, params.height).error(R.mipmap.upload_background).into(holder.imageView);
        Log.d("listadapternews===",imgUrl);
        holder.imageView.setTag(lastPicture);
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
    }

}
