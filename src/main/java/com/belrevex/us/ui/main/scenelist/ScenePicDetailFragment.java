/*
 * Shows one picture full screen in a zoomable PhotoView. newInstance puts the URL into the
 * arguments, and setPosition adds the page position. onCreateView tags the root view with that
 * position and sizes the PhotoView to the screen. It passes long-presses and taps to the host
 * activity when the activity implements those listeners. Remote images are downloaded to a file
 * and then shown from its path. Local paths are loaded directly, and without a network only a
 * placeholder and a toast appear.
 */
package com.belrevex.us.ui.main.scenelist;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.upload.utils.ImageUtils;
import com.belrevex.us.util.DisplayUtils;
import com.belrevex.util.image_util.PhotoViewAttacher;
import com.belrevex.util.image_util.PhotoView;

import java.io.File;

import my_widget.ExceptionSafetyFragmentActivity;

public class ScenePicDetailFragment<T extends ExceptionSafetyFragmentActivity> extends Fragment {
    /**
     * Set in onAttach by an unchecked cast. It is used for screen size, Glide and toasts, so it
     * must be set before onCreateView runs.
     */
    private T activity;


    private static final String ARG_PIC_URL = "slidepagefragment.picurl";
    private static final String ARG_POSITION = "slidepagefragment.position";
    private ProgressBar progressBar;

    /**
     * picUrl must not be null, because onCreateView calls startsWith on it.
     */
    public static ScenePicDetailFragment newInstance(@NonNull String picUrl) {
        Bundle args = new Bundle();
        args.putString(ARG_PIC_URL, picUrl);
        ScenePicDetailFragment fragment  = new ScenePicDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // Reads getActivity() rather than the act parameter. Both refer to the host at this point.
        activity = (T) getActivity();
    }

    /**
     * position is also kept in the arguments bundle, so an instance the framework recreates
     * gets it back.
     */
    int position;
    /**
     * The bundle write only happens when arguments already exist. Otherwise the position lives
     * only in the field and is lost if the framework recreates the fragment.
     */
    public void setPosition(int index) {
        position = index;
        if (getArguments() != null) {
            getArguments().putInt(ARG_POSITION, index);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View mView = inflater.inflate(R.layout.fragment_slide_page, container, false);
        if (getArguments() != null) {
            // The bundle value wins. The field is the fallback when no position was stored.
            position = getArguments().getInt(ARG_POSITION, position);
        }
        // saveImage in the activity finds this page by comparing the tag's text with the pager's
        // current item.
        mView.setTag(position);
        final PhotoView photoView = (PhotoView) mView.findViewById(R.id.pic);
        progressBar= (ProgressBar) mView.findViewById(R.id.scene_detail_pro);
        ViewGroup.LayoutParams pl=photoView.getLayoutParams();
        // The view is set to the full screen size, whatever the container measures.
        pl.height= DisplayUtils.getScreenHeight(activity);
        pl.width=DisplayUtils.getScreenWidth(activity);
        photoView.setLayoutParams(pl);
        // Only a host that implements the listener gets long-presses. ScenePicDetailActivity uses
        // them to open its action sheet.
        if (activity instanceof View.OnLongClickListener) {
            photoView.setOnLongClickListener((View.OnLongClickListener) activity);
        }

        if (activity instanceof PhotoViewAttacher.OnPhotoTapListener) {
            photoView.setOnPhotoTapListener((PhotoViewAttacher.OnPhotoTapListener) activity);
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            String url = bundle.getString(ARG_PIC_URL);
            // The network check comes before either branch, so offline even a local file path
            // shows only the placeholder.
            if (ImageUtils.isNetworkAvailable(activity)) {
                // Only URLs starting with "http" are first fetched to a File and then shown from
                // its path. The progress bar is hidden when that fetch completes or fails. Any other
                // URL is loaded as a local File.
                if(url.startsWith("http")){
                    progressBar.setVisibility(View.VISIBLE);
                    // A placeholder is shown while the download runs.
                    photoView.setImageResource(R.mipmap.upload_background);
                    // downloadOnly fetches the image as a File. The success callback then loads
                    // that file's path into the PhotoView and hides the progress bar.
                    Glide.with(activity).load(url).downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onResourceReady(final File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                            final String resoucesPath=resource.getAbsolutePath();
                            Log.d("resource===",resoucesPath);
                            Glide.with(activity).load(resoucesPath).into(photoView);
                            progressBar.setVisibility(View.INVISIBLE);


                        }
                    });

                }else {
                    // thumbnail(0.1f) shows a tenth-size version first. skipMemoryCache keeps this
                    // load out of Glide's memory cache.
                    Glide.with(activity).load(new File(url)).thumbnail(0.1f).skipMemoryCache(true).into(photoView);
                }
            }else {
                Toast.makeText(activity,"网络连接不给力，请重试...",Toast.LENGTH_LONG).show();
                Glide.with(activity).load(R.mipmap.upload_background).thumbnail(0.1f).skipMemoryCache(true).into(photoView);
            }

        }
        return mView;
    }



}
