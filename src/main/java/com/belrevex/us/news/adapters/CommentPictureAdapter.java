/*
 * Feeds an AdapterView with one placeholder cell followed by one cell per picture of a
 * CommentListData. Position 0 shows the placeholder, and position p of 1 or more shows picture p −
 * 1. Each picture is sized from its size string and the screen density, then loaded with Glide,
 * either as a grayscale local file or as a remote thumbnail. setShowNumbers toggles an animated
 * index label on every picture.
 */
package com.belrevex.us.news.adapters;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.upload.utils.ScreenUtils;
import com.belrevex.us.util.LogUtil2;

import java.util.List;

public class CommentPictureAdapter extends BaseAdapter {
    /**
     * This constant and urlPrefix both take ApiUrls.getFileUrl(): the constant once at class load,
     * the field once per adapter. getPictureView reads only urlPrefix.
     */
    public static final String BASE_URL = ApiUrls.getFileUrl();
    private Context context;
    private List<CommentListData.PictureEntity> pictures;
    private String urlPrefix = ApiUrls.getFileUrl();
    private boolean showNumbers = false;
    private Animation numberAnimation;
    private CommentListData commentData;

    /**
     * The picture list is taken once here. context must be an Activity, because getPictureView
     * casts it to read the screen density.
     */
    public CommentPictureAdapter(Context context, CommentListData commentData) {
        this.context = context;
        this.commentData = commentData;
        this.pictures = commentData.getPicture();
        numberAnimation = AnimationUtils.loadAnimation(context, R.anim.number_anim);
    }

    @Override
    public int getCount() {
        // One extra cell for the placeholder: three pictures give four cells, while a null list
        // gives no cells at all.
        return pictures != null ? pictures.size()+1 : 0;

    }

    @Override
    public int getViewTypeCount() {
        // View types must lie between 0 and this count minus one; three covers the values 1 and 2
        // used below, and type 0 is never returned.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }else {
            return 2;
        }

    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : pictures.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int typ = getItemViewType(position);
        View view = null;
        switch (typ) {
            // The placeholder is inflated fresh on every call, ignoring convertView, and its image
            // is tagged "0".
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.item_slide_first, parent, false);
                ImageView firstPaper = (ImageView) view.findViewById(R.id.image);//占位
                firstPaper.setTag("0");
                break;
            case 2:
                view = getPictureView(position, convertView, parent);
                break;
        }

        return view;
    }

    @NonNull
    private View getPictureView(int position, View convertView, ViewGroup parent) {

        String relativeUrl;
        String url;
        // Local data uses the picture path unchanged; remote data turns it into a thumbnail path
        // and prefixes the file server URL.
        if (commentData.isLocalData()) {
            relativeUrl = pictures.get(position-1).getUrl();
            url = relativeUrl;
        } else {
            relativeUrl = ScreenUtils.thumbnailUrl(pictures.get(position-1).getUrl());
            url = urlPrefix + relativeUrl;

        }
        LogUtil2.debug("pictureidnews==",url);
        CommentPictureAdapter.ViewHolder holder;
        if (convertView != null) {
            holder = (CommentPictureAdapter.ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.viewitem, parent, false);
            ImageView photo = (ImageView) convertView.findViewById(R.id.photoimage);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) photo.getLayoutParams();

            String size = pictures.get(position-1).getSize();
            int density = ScreenUtils.getDensityDpi((Activity) context);
            int width = ScreenUtils.calcScaledSize(size, density);
            // Converts 117 dp to pixels as dp × dpi / 160; at 320 dpi this is 234 px.
            int height = 117 * density / 160;
            param.width = width;
            param.height = height;
            holder = new CommentPictureAdapter.ViewHolder();
            holder.photo = photo;
            holder.number = (TextView) convertView.findViewById(R.id.photonumber);

            convertView.setTag(holder);
        }

        // The else branch clears any number or running animation left on a recycled view. The
        // label shows the adapter position, so the first picture is numbered 1.
        if (showNumbers) {
            holder.number.setText("" + position);

            // Start the animation:
            holder.number.startAnimation(numberAnimation);
        } else {
            holder.number.clearAnimation();
            holder.number.setText("");
        }

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.photo.getLayoutParams();

        String size = pictures.get(position-1).getSize();
        int density = ScreenUtils.getDensityDpi((Activity) context);
        int w = ScreenUtils.getWidthFromSize(size, density);
        int h = ScreenUtils.getHeightFromSize(size, density);
        // Width as a whole-number percentage of height. A 300×200 size gives 150, which is in
        // range, so at 320 dpi the box becomes 351×234 px. A square picture gives 100 and gets the
        // fixed 159×117 dp box, which CENTER_CROP fills.
        int rw = w * 100 / h;
        if (rw > 136 && rw < 180) {
            // Width/height ratio between 1.36 and 1.8: keep the picture's aspect ratio at the reference height
            int height = 117 * density / 160;
            int width = w * height / h;
            param.width = width;
            param.height = height;
        } else {
            int width = 159 * density / 160;
            int height = 117 * density / 160;
            param.width = width;
            param.height = height;
        }

        holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        int width = param.width;
        int height = param.height;
        // Local files load in grayscale with no size override or error image. Remote thumbnails
        // load at the box size and fall back to upload_background on failure.
        if (commentData.isLocalData()) {
            Glide.with(context).load(url).bitmapTransform(new Transformation[]{new jp.wasabeef.glide.transformations.GrayscaleTransformation(context)}).into(holder.photo);
        } else {
            Glide.with(context).load(url).override(width,height).error(R.mipmap.upload_background).into(holder.photo);
        }

        // A picture view is tagged with the whole CommentListData, unlike the "0" tag on the
        // placeholder.
        holder.photo.setTag(commentData);

        return convertView;
    }


    public boolean getShowNumbers() {
        return showNumbers;
    }

    /**
     * Refreshes every cell so all visible pictures start or clear their numbers together.
     */
    public void setShowNumbers(boolean showNumbers) {
        this.showNumbers = showNumbers;
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView photo;
        TextView number;
    }
}
