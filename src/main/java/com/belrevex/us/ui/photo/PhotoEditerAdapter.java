/*
 * Shows a list of photos being edited, each row with an editable story, a taken-time label, a
 * delete button and a zoomable thumbnail. Story edits are written straight into the shared Photo
 * list through a per-holder text watcher that finds its row from a position tag set at bind time.
 * Taps on the time label or the thumbnail hand the whole list to PhotoSlidePagerActivity for a
 * result, and deletion shrinks the list in place. A tip popup is shown beside the missing-time
 * hint, once automatically per app install (tracked in SharedPreferences) and again whenever the
 * hint is tapped.
 */
package com.belrevex.us.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.mydailog.AlertView;
import com.belrevex.mydailog.OnItemClickListener;
import com.bigkoo.pickerview.Photo;
import com.belrevex.us.R;
import com.belrevex.us.ui.slidepager.PhotoSlidePagerActivity;
import com.belrevex.us.util.SystemUtil;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.widget.photozoomview.PhotoZoomView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The hosting Context must be a PhotoEditerActivity, since several click handlers cast it to that
 * type to reach its dismiss view and startActivityForResult.
 */
public class PhotoEditerAdapter extends RecyclerView.Adapter<PhotoEditerAdapter.ViewHolder> {

    private Context context;
    /**
     * Package-visible and mutated in place by story edits, selection flags and deletions, so
     * callers holding this list see every change.
     */
    List<Photo> photos;
    private PopupWindow popupWindow;
    /**
     * Stays null until setScenePhotos is called, and is then passed as-is into the launch intents.
     */
    private List<Photo> scenePhotos=null;
    private SharedPreferences sharedPreferences;

    public PhotoEditerAdapter(Context context, List<Photo> photos) {
        this.context = context;
        this.photos = photos;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setScenePhotos(List<Photo> scenePhotos) {
        this.scenePhotos = scenePhotos;
    }

    /**
     * Replaces the list without notifying observers, so a caller must refresh the adapter
     * afterwards.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    @Override
    public PhotoEditerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.v("test-recyclerview", "onCreateViewHolder");
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_edit_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // The watcher is attached once per holder, not per bind, so it cannot capture a position
        // and instead reads the tag that onBindViewHolder refreshes.
        viewHolder.storyEdit.addTextChangedListener(new MyTextWatcher(viewHolder){
            @Override
            public void onStoryChanged(Editable s, ViewHolder holder) {
                int positionInner= (int) holder.storyEdit.getTag();
                photos.get(positionInner).setStory(s.toString());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final PhotoEditerAdapter.ViewHolder holder, final int position) {
        // Returning false leaves touch handling to the EditText itself.
        holder.storyEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });


        // The tag must be set before the setText below, because setText fires the watcher, which
        // would otherwise write this row's story into the previously bound photo.
        holder.storyEdit.setTag(position);
        holder.storyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hides the keyboard on Done or Enter, but the listener returns true for every
                // action, so all editor actions are consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    SystemUtil.clearFocusAndHide(context, holder.storyEdit);
                }
                return true;
            }
        });

     // A null or empty story becomes "", so a recycled holder never keeps the previous row's text.
     String story=   StringUtil.isNotEmpty(photos.get(position).getStory())?photos.get(position).getStory():"";

        holder.storyEdit.setText(story);
        holder.storyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText textView = (EditText) v;
                if (hasFocus) {
                    textView.setHint("");
                } else {
                    // On losing focus the placeholder hint is restored, and it is cleared while
                    // typing.
                    textView.setHint("故事是这样的");
                }
            }
        });

        holder.timeTipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTips(view);
                ((PhotoEditerActivity) context).getDismissView().setVisibility(View.VISIBLE);
            }
        });

        holder.selectedImage.setSelected(true);
        holder.selectedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AlertView("", "确定要删除这张照片吗？", "取消", new String[]{"删除"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object object, int position1) {
                        if (position1 == 0) {

                            // Removes by the position captured at bind, then rebinds every row so
                            // the remaining rows get fresh positions and tags.
                            photos.remove(position);
                            notifyDataSetChanged();
                            if (photos.size() == 0) {
                                ((PhotoEditerActivity) context).prepareContentView();
                            }
                        }
                    }
                }).show();

            }
        });

        // takeTimei holds epoch milliseconds as a string; a non-numeric value makes Long.parseLong
        // throw.
        if (photos.get(position).getTakeTimei()!=null) {

            holder.timeText.setText(DateTimeUtils.formatDateOmitYear(new Date(Long.parseLong(photos.get(position).getTakeTimei()))));
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_add_img);
            // Zero-size bounds make the icon draw nothing while a time is present; the other
            // branch gives it its minimum size so it shows.
            drawable.setBounds(0, 0, 0, 0);
            holder.timeText.setCompoundDrawables(drawable, null, null, null);
            holder.timeTipText.setVisibility(View.GONE);
        } else {

            holder.timeText.setText("添加时间");

            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_add_img);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.timeText.setCompoundDrawables(drawable, null, null, null);
            holder.timeTipText.setVisibility(View.VISIBLE);
            // This listener removes itself after its first layout pass. The "isShowPop" flag
            // limits the automatic tip to the first time it is ever reached.
            holder.timeTipText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    holder.timeTipText.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // The "isShowPop" flag defaults to true, so the first layout pass on a fresh
                    // install shows the tip, and the flag is committed synchronously before the
                    // popup opens.
                    sharedPreferences=  context.getSharedPreferences("config", Context.MODE_PRIVATE);


                    boolean isFirst = sharedPreferences.getBoolean("isShowPop", true);

                    if (isFirst) {
                        sharedPreferences=  context.getSharedPreferences("config", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("isShowPop", false);
                        editor.commit();
                        showTips(holder.timeTipText);
                        ((PhotoEditerActivity) context).getDismissView().setVisibility(View.VISIBLE);
                    }
                }
            });


        }
        holder.timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears the select flag on every photo, then marks only the tapped one with 1, so
                // the pager receives exactly one selected item.
                for (int i = 0; i < photos.size(); i++) {
                    photos.get(i).setSelect(-1);
                }

                photos.get(position).setSelect(1);

                Intent intent = new Intent(context, PhotoSlidePagerActivity.class);
                // The casts assume both lists are ArrayLists; any other List type throws
                // ClassCastException here.
                intent.putParcelableArrayListExtra("slidepageractivity.extra.pictures", (ArrayList<? extends Parcelable>) photos);
                intent.putParcelableArrayListExtra("SCENE_PHOTO_TYPE", (ArrayList<? extends Parcelable>) scenePhotos);//场景图片
                intent.putExtra("position", position);
                // status_type 1 marks a launch from the time label, while the thumbnail tap sends
                // 0.
                intent.putExtra("status_type", 1);
                ((PhotoEditerActivity) context).startActivityForResult(intent, 0);
            }
        });


        Glide.with(context).load(new File(photos.get(position).getPath())).centerCrop().thumbnail(0.1f).placeholder(R.mipmap.ic_photo_black_48dp).error(R.mipmap.ic_broken_image_black_48dp).into(holder.photoView);
        holder.photoView.enable();

        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PhotoZoomView photoView = (PhotoZoomView) view;
                // The tapped view's info is stored on the activity's static instance before the
                // pager starts.
                PhotoEditerActivity.instance.viewInfo = photoView.getInfo();



                Intent intent = new Intent(context, PhotoSlidePagerActivity.class);
                intent.putParcelableArrayListExtra("slidepageractivity.extra.pictures", (ArrayList<? extends Parcelable>) photos);
                intent.putParcelableArrayListExtra("SCENE_PHOTO_TYPE", (ArrayList<? extends Parcelable>) scenePhotos);//场景图片
                intent.putExtra("position", position);
                intent.putExtra("status_type", 0);
                ((PhotoEditerActivity) context).startActivityForResult(intent, 0);
            }
        });

    }

    @Override
    public int getItemCount() {

        return photos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public EditText storyEdit;
        public ImageView coverImage;
        public ImageView selectedImage;
        public PhotoZoomView photoView;
        public TextView timeTipText;
        public TextView timeText;

        public ViewHolder(View itemView) {
            super(itemView);
            storyEdit = (EditText) itemView.findViewById(R.id.et_story);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
            photoView= (PhotoZoomView) itemView.findViewById(R.id.iv_photo);
            selectedImage = (ImageView) itemView.findViewById(R.id.iv_selected);
            timeTipText = (TextView) itemView.findViewById(R.id.tv_time_tip);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Calls PopupWindow's non-public setTouchModal by reflection; a null popup is ignored, and any
     * reflection failure is printed and swallowed.
     */
    public static void setTouchModal(PopupWindow popupWindow, boolean touchModal) {
        if (null != popupWindow) {
            Method method;
            try {
                method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
                method.setAccessible(true);
                method.invoke(popupWindow, touchModal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any earlier tip is dismissed first, so the field tracks only one open popup. The interceptor
     * closes the tip on the first touch and consumes it. The drop-down is offset 40dp left and
     * 10dp up from the anchor's bottom-left.
     */
    private void showTips(View view) {
        dismissTips();
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_tips_layout, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("tipsdev", "onTouch : ");
                popupWindow.dismiss();
                return true;
            }
        });
        setTouchModal(popupWindow, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(view, -DimensionUtil.dpToPx(40), -DimensionUtil.dpToPx(10));

    }


    /**
     * Forwards only afterTextChanged, with the holder it was created for, to onStoryChanged.
     */
    abstract class MyTextWatcher implements TextWatcher {

        private ViewHolder holder;

        public MyTextWatcher(ViewHolder holder) {
            this.holder = holder;
        }

        public abstract void onStoryChanged(Editable s, ViewHolder holder);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            onStoryChanged(s, holder);

        }
    }

    /**
     * Safe to call when no tip exists or it is already closed.
     */
    public void dismissTips() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

    }
}
