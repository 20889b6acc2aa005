/*
 * Shows a list of Photo items as editable RecyclerView rows, each with a story field, a zoomable
 * preview loaded with Glide, a take-time label and a delete mark. Story edits are written straight
 * back into the shared photos list by a per-holder TextWatcher, which reads the row position from
 * the EditText tag. Tapping the time label or the preview opens PhotoSlidePagerActivity with the
 * whole list, the scene photos and the position, through startActivityForResult on the context,
 * which is cast to PhotoEditerActivity. One tip popup is kept in a field, and showing it dismisses
 * the previous one. A row without a take time can also show the tip automatically, guarded by a
 * flag in SharedPreferences.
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
import com.bigkoo.pickerview.Photo;
import com.belrevex.us.R;
import com.belrevex.us.ui.slidepager.PhotoSlidePagerActivity;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.SystemUtil;
import com.belrevex.us.widget.photozoomview.PhotoZoomView;
import com.belrevex.util.emoji.EmojiUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoEditAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Shared by reference with whoever passed it in. The adapter removes items from it, sets story
     * and select values on its items, and casts it to ArrayList for intent extras, so any other
     * List type fails with a ClassCastException.
     */
    List<Photo> photos;
    /**
     * Stays null until setScenePhotos is called, and is put into the intent extras as it is.
     */
    private List<Photo> scenePhotos = null;
    /**
     * Assigned inside the layout listener in bindItem, not in the constructor.
     */
    private SharedPreferences preferences;

    public PhotoEditAdapter(Context context, List<Photo> photos) {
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
     * Only swaps the reference and does not notify the RecyclerView, so the rows keep showing old
     * data until a notify call follows.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public static class PhotoEditViewHolder extends RecyclerView.ViewHolder {
        public EditText storyEdit;
        public ImageView coverImage;
        public PhotoZoomView photoZoom;
        public TextView timeText;
        public ImageView selectedMark;
        public TextView timeTipText;
        /**
         * Kept on the holder so the next bind of this recycled holder can detach it before
         * attaching a new one.
         */
        public TextWatcher storyWatcher;

        public PhotoEditViewHolder(View view) {
            super(view);
            storyEdit = (EditText) view.findViewById(R.id.et_story);
            coverImage = (ImageView) view.findViewById(R.id.iv_cover);
            photoZoom = (PhotoZoomView) view.findViewById(R.id.iv_photo);
            selectedMark = (ImageView) view.findViewById(R.id.iv_selected);
            timeTipText = (TextView) view.findViewById(R.id.tv_time_tip);
            timeText = (TextView) view.findViewById(R.id.tv_time);
        }
    }

    public PhotoEditViewHolder createItemHolder(ViewGroup parent, int viewType) {
        Log.v("test-recyclerview", "onCreateViewHolder");
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_edit_list_item, parent, false);
        PhotoEditViewHolder viewHolder = new PhotoEditViewHolder(view);

        return viewHolder;
    }

    /**
     * Reduces TextWatcher to a single callback that gets the final text together with the holder
     * the watcher was created for.
     */
    abstract class EditTextWatcher implements TextWatcher {

        private PhotoEditViewHolder holder;

        public EditTextWatcher(PhotoEditViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change to the text, including the setText call made while binding.
            onStoryEdited(s, holder);
        }

        public abstract void onStoryEdited(Editable s, PhotoEditViewHolder holder);
    }

    /**
     * Called for every bind and rebind. Holders are recycled across positions, so every listener
     * is set again here, and the click and dialog listeners capture the position passed in at this
     * bind.
     */
    public void bindItem(final PhotoEditViewHolder holder, final int position) {
        holder.storyEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the EditText's own handling, such as focus
                // and cursor placement.
                return false;
            }
        });
        // The watcher reads the position from this tag rather than from the captured parameter, so
        // it follows whichever position the holder was last bound to.
        holder.storyEdit.setTag(position);
        holder.storyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME "done" action and Enter on a hardware keyboard are handled the same way.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    SystemUtil.clearFocusAndHide(context, holder.storyEdit);
                }
                // Returns true for every editor action, so actions other than done or Enter are
                // consumed as well.
                return true;
            }
        });
        // Without this removal, watchers would pile up on a recycled holder and each keystroke
        // would run the story update once for every past bind.
        if (holder.storyWatcher != null) {
            holder.storyEdit.removeTextChangedListener(holder.storyWatcher);
        }
        holder.storyWatcher = new EditTextWatcher(holder) {
            @Override
            public void onStoryEdited(Editable s, PhotoEditViewHolder holder) {
                int position = (Integer) holder.storyEdit.getTag();
                // Non-empty text goes through EmojiUtil.replaceEmojiCodes before it is stored, and
                // empty text is stored as "".
                String story = StringUtil.isNotEmpty(s.toString()) ? EmojiUtil.replaceEmojiCodes(s.toString()) : "";
                photos.get(position).setStory(story);
            }
        };
        // The watcher is attached before setText below, so binding itself fires it. For example, a
        // photo whose story is null gets content "", setText("") triggers afterTextChanged, and
        // the photo's story becomes "".
        holder.storyEdit.addTextChangedListener(holder.storyWatcher);

        String content = StringUtil.isNotEmpty(photos.get(position).getStory()) ? photos.get(position).getStory() : "";
        holder.storyEdit.setText(content);
        // The hint is cleared while the field has focus and put back when focus leaves.
        holder.storyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText et = (EditText)v;
                if (hasFocus) {
                    et.setHint("");
                } else {
                    et.setHint("故事是这样的");
                }
            }
        });

        holder.timeTipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides the popup, the activity's dismiss view is made visible.
                showTipPopup(v);
                ((PhotoEditerActivity)context).getDismissView().setVisibility(View.VISIBLE);
            }
        });
        // Set on every bind, so the mark is always drawn in its selected state.
        holder.selectedMark.setSelected(true);
        holder.selectedMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertView alertView = new AlertView("", "确定要删除这张照片吗？", "取消", new String[]{"删除"}, null, context, AlertView.Style.Alert, new com.belrevex.mydailog.OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int i) {
                        // Index 0 is the only entry in the button array, the delete button.
                        if(i == 0){
                            // Removes by the position captured at bind time. notifyDataSetChanged
                            // then rebinds every row, which refreshes the tags and the captured
                            // positions. When the last photo is gone, the activity's
                            // prepareContentView is called.
                            photos.remove(position);
                            PhotoEditAdapter.this.notifyDataSetChanged();
                            if (photos.size() == 0) {
                                ((PhotoEditerActivity)context).prepareContentView();
                            }
                        }
                    }
                });
                alertView.show();
            }
        });
        if (photos.get(position).getTakeTimei() != null) {
            // takeTimei is parsed as a decimal long and used as epoch milliseconds for Date. A
            // non-numeric string throws NumberFormatException.
            holder.timeText.setText(DateTimeUtils.formatDateOmitYear(new Date(Long.parseLong(photos.get(position).getTakeTimei()))));
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_add_img);
            // Zero bounds keep a drawable on the label but draw nothing, so the add icon is hidden
            // once a time exists. The else branch gives it its real size.
            drawable.setBounds(0, 0, 0, 0);
            holder.timeText.setCompoundDrawables(drawable, null, null, null);
            holder.timeTipText.setVisibility(View.GONE);
        } else {
            holder.timeText.setText("添加时间");
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_add_img);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.timeText.setCompoundDrawables(drawable, null, null, null);
            holder.timeTipText.setVisibility(View.VISIBLE);
            // The listener waits for a layout pass so the popup is anchored to a laid-out view. It
            // removes itself on its first call, so it runs at most once per bind.
            holder.timeTipText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    holder.timeTipText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // The time tip popup is shown automatically only once
                    preferences = context.getSharedPreferences("config", context.MODE_PRIVATE);
                    boolean showPop = preferences.getBoolean("isShowPop",true);
                    if (showPop) {
                        preferences = context.getSharedPreferences("config", context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // The flag is cleared before the popup is shown. This listener runs on
                        // one layout pass only, and later binds read false.
                        editor.putBoolean("isShowPop", false);
                        editor.commit();
                        // The popup is anchored to this row's tip label.
                        showTipPopup(holder.timeTipText);
                        ((PhotoEditerActivity)context).getDismissView().setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        holder.timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every photo is set to -1 and only this one to 1, so the pager receives exactly
                // one marked item.
                for (int i = 0; i < photos.size(); i++) {
                    photos.get(i).setSelect(-1);
                }
                photos.get(position).setSelect(1);
                Intent intent = new Intent(context, PhotoSlidePagerActivity.class);
                intent.putParcelableArrayListExtra("slidepageractivity.extra.pictures", (ArrayList<? extends Parcelable>) photos);
                intent.putParcelableArrayListExtra("SCENE_PHOTO_TYPE", (ArrayList<? extends Parcelable>) scenePhotos);
                intent.putExtra("position", position);
                // status_type is 1 for this label and 0 for the preview click below. Both launches
                // use request code 0.
                intent.putExtra("status_type", 1);
                ((PhotoEditerActivity)context).startActivityForResult(intent, 0);
            }
        });

        // Loads the local file center-cropped, shows a 10% thumbnail first, and falls back to the
        // placeholder and error icons.
        Glide.with(context)
                .load(new File(photos.get(position).getPath()))
                .centerCrop().thumbnail(0.1f)
                .placeholder(R.mipmap.ic_photo_black_48dp)
                .error(R.mipmap.ic_broken_image_black_48dp)
                .into(holder.photoZoom);
        // A recycled view would otherwise keep the zoom it had for an earlier photo.
        holder.photoZoom.resetZoom();
        holder.photoZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoZoomView zoomView = (PhotoZoomView)v;
                // The zoom view's info is stored on the static activity instance before the
                // launch, so PhotoEditerActivity.instance must be set at that point.
                PhotoEditerActivity.instance.viewInfo = zoomView.getInfo();
                Intent intent = new Intent(context, PhotoSlidePagerActivity.class);
                intent.putParcelableArrayListExtra("slidepageractivity.extra.pictures", (ArrayList<? extends Parcelable>) photos);
                intent.putParcelableArrayListExtra("SCENE_PHOTO_TYPE", (ArrayList<? extends Parcelable>) scenePhotos);
                intent.putExtra("position", position);
                intent.putExtra("status_type", 0);
                ((PhotoEditerActivity)context).startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * 设置PopupWindow是否具备模拟模态对话框的行为
     * @param popupWindow
     * @param touchModal true为具备，false为不具备
     */
    public static void setPopupTouchModal(PopupWindow popupWindow, boolean touchModal) {
        if (null == popupWindow) {
            return;
        }
        Method method;
        try {
            // setTouchModal is looked up and called by reflection. Any failure is printed and
            // ignored, and the popup keeps its default touch behaviour.
            method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(popupWindow, touchModal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one tip popup exists at a time, and every new one replaces the previous one in this
     * field.
     */
    private PopupWindow tipPopup;

    private void showTipPopup(View view) {
        dismissTipPopup();
        View popupView = LayoutInflater.from(context).inflate(R.layout.pop_tips_layout,null);

        // The final true makes the popup focusable.
        tipPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        tipPopup.setTouchable(true);
        // Every touch inside the popup dismisses it and is consumed.
        tipPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("tipdev", "onTouch : ");
                tipPopup.dismiss();
                return true;
            }
        });
        setPopupTouchModal(tipPopup, false);
        // The popup gets a background drawable with no bitmap.
        tipPopup.setBackgroundDrawable(new BitmapDrawable());
        // Positioned 40dp left of and 10dp above the anchor's bottom-left corner.
        tipPopup.showAsDropDown(view, -DimensionUtil.dpToPx(40), -DimensionUtil.dpToPx(10));
    }

    public void dismissTipPopup() {
        // Does nothing when no popup has been created or it is already hidden.
        if (tipPopup!= null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates PhotoEditViewHolder instances.
        bindItem((PhotoEditViewHolder) viewHolder, position);
    }
}
