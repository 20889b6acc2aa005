/*
 * Feeds a list of thumbnail views for the pictures of a LastPicture, with one fixed leading item
 * at position 0, so list positions are one ahead of picture indexes. Each picture view is recycled
 * through a ViewHolder and sized from the picture's size string and the screen density. Glide
 * fills it from the file base URL plus the thumbnail path.
 */
package com.belrevex.us.upload.adapters;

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
import com.belrevex.us.upload.UploadActivity;
import com.belrevex.us.upload.utils.StrUtil;

import java.util.List;

public class ListAdapter extends BaseAdapter {

    private Context context;
    private List<PictureEntity> pictures;
    private LastPicture lastPicture;
    private UploadActivity uploadActivity;
    public static final String baseUrl = HttpInterface.getFileBaseUrl();

    /**
     * The context must be an UploadActivity because it is cast here; it is also used as the Glide
     * owner and as an Activity for density lookups.
     */
    public ListAdapter(Context context, LastPicture lastPicture) {
        this.context = context;
        this.lastPicture = lastPicture;
        this.pictures = lastPicture.getPicture();
        this.uploadActivity = (UploadActivity) context;
    }

    @Override
    public int getCount() {
        // The extra slot is the leading item; with no picture list the adapter is empty and shows
        // no leading item either.
        if (pictures != null)
            return pictures.size() + 1;
        else return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Type ids 1 and 2 must stay below getViewTypeCount for view recycling to accept them.
        return position == 0 ? 1 : 2;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 has no backing picture, so it returns null; position n maps to picture n-1.
        return position == 0 ? null : pictures.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        switch (getItemViewType(position)) {
            case 1:
                // The leading view is always inflated afresh and ignores convertView; its image
                // tag "0" tells it apart from picture items, whose tag is the LastPicture.
                view = LayoutInflater.from(context).inflate(R.layout.item_slide_first, parent, false);
                ((ImageView) view.findViewById(R.id.image)).setTag("0");
                break;
            case 2:
                view = createItemView(position, convertView, parent);
                break;
        }
        return view;
    }

    @NonNull
    private View createItemView(int position, View convertView, ViewGroup parent) {
        View view;
        String url = StrUtil.toThumbnailUrl(pictures.get(position - 1).getUrl());
        String pictureUrl = HttpInterface.getFileBaseUrl() + url;
        Log.d("pictureid==", pictureUrl);
        ViewHolder holder;
        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.viewitem, parent, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            String size = pictures.get(position - 1).getSize();
            int density = StrUtil.getDensityDpi((Activity) context);
            int pictureWidth = StrUtil.getRatioWidth(size, density);
            int pictureHeight = 95 * density / 160;
            lp.width = pictureWidth;
            lp.height = pictureHeight;
            holder = new ViewHolder();
            holder.image = imageView;
            view.setTag(holder);
        }
        // Sizes are recomputed on every bind because a recycled view may have been sized for a
        // different picture.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
        String size = pictures.get(position - 1).getSize();
        int density = StrUtil.getDensityDpi((Activity) context);
        int width = StrUtil.getWidthForScale(size, density);
        int height = StrUtil.getHeightForScale(size, density);
        // Integer width-to-height ratio times 100; for example, 300 by 200 gives 150.
        int ratio = width * 100 / height;
        // Keep the aspect ratio for moderately wide pictures, otherwise use a fixed frame
        if (ratio > 121 && ratio < 180) {
            // At density 320, h is 190, so a 300 by 200 picture gets width 300*190/200 = 285;
            // outside the range the frame is 230 by 190.
            int h = 95 * density / 160;
            lp.width = width * h / height;
            lp.height = h;
        } else {
            lp.width = density * 115 / 160;
            lp.height = density * 95 / 160;
        }
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int imageWidth = lp.width;
        int imageHeight = lp.height;
        // override makes Glide load at the frame size, and the upload background is shown if
        // loading fails.
        Glide.with(uploadActivity).load(pictureUrl).override(imageWidth, imageHeight).error(R.mipmap.upload_background).into(holder.image);
        Log.d("listadapter==", pictureUrl);
        holder.image.setTag(lastPicture);
        return view;
    }

    class ViewHolder {
        ImageView image;
    }
}
