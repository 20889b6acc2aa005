/*
 * Binds a list of Photo objects into horizontal RecyclerView cells that show a thumbnail, a
 * formatted take time, and selection and delete overlays. The list and the TimePopupWindow are
 * passed in through setListDate and setTpw. The list must be set before the RecyclerView calls
 * getItemCount, and the popup before a cell is tapped, because both are read without null checks.
 * Taps on editable cells and confirmed deletions go back to the popup by position.
 * dateAndTimeSwitch chooses whether take times appear as a clock time or as a date.
 */
package com.bigkoo.pickerview;

import com.belrevex.us.R;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.util.DateUtil;
import com.belrevex.util.LogUtil;

import java.io.File;
import java.util.Date;
import java.util.List;

public class HoriListViewAdapter extends RecyclerView.Adapter<HoriListViewAdapter.HoriListViewHolder> {
    private Context context;
    private LayoutInflater mInflater;
    private TimePopupWindow tpw = null;
    List<Photo> list = null;
    public static final int TYPE_TIME = 0;
    public static final int TYPE_DATE = 1;
    /**
     * Starts at 0, which is TYPE_TIME, until dateAndTimeSwitch is called. It is read only while
     * binding, so a change shows up only in cells bound afterwards.
     */
    private
    @DateAndTimeSwitchType
    int dateType;
    public HoriListViewAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @IntDef({TYPE_TIME, TYPE_DATE})
    public @interface DateAndTimeSwitchType {
    }

    public void setTpw(TimePopupWindow tpw) {
        this.tpw = tpw;
    }

    public void setListDate(List<Photo> list) {
        this.list = list;
    }
    public void dateAndTimeSwitch(@DateAndTimeSwitchType int dateType){
        this.dateType=dateType;
    }

    @Override
    public HoriListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(
                R.layout.horilistview_image_item, parent, false);

        return new HoriListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HoriListViewHolder holder, final int position) {
        holder.view.setTag(position);
        // takeTimei is parsed as epoch milliseconds, so a non-numeric value throws
        // NumberFormatException here. A null take time clears the text, which also removes text
        // left over from a recycled cell.
        if (list.get(position).getTakeTimei() != null) {
            if (dateType == TYPE_TIME) {
                holder.textView_time.setText(DateUtil.formatTime(new Date(Long.parseLong(
                        list.get(position).getTakeTimei()))));
            } else {
                holder.textView_time.setText(DateUtil.formatChineseDate(new Date(Long.parseLong(
                        list.get(position).getTakeTimei()))));
            }
        } else {
            holder.textView_time.setText("");
        }

        // position is captured when the cell is bound, so the popup receives the index the cell
        // had at that time.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(position).getCanEditeImage() == Photo.EDIT_TYPE) {
                    tpw.onItemSelectEvent(position);
                } else {
                    Toast.makeText(context, "您只能修改本次的图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //是否显示该图片
        if (list.get(position).getImageVisibiled() == Photo.VISIBILITE_IMAGE_TYPE) {
            // A path starting with http is loaded from urlPath rather than from path. A local path
            // is loaded as a File, and a null path also falls back to urlPath. Any exception
            // thrown while starting the load is printed, and binding continues.
            try {
                if (list.get(position).getPath() != null) {
                    if (list.get(position).getPath().startsWith("http")) {
                        Glide.with(context)
                                .load(list.get(position).getUrlPath())
                                .centerCrop()
                                .placeholder(R.drawable.placeholder)
                                .thumbnail(1.0F)
                                .into(holder.imageView_Image);
                    } else {
                        Glide.with(context)
                                .load(new File(list.get(position).getPath()))
                                .centerCrop()
                                .placeholder(R.drawable.placeholder)
                                .thumbnail(1.0F)
                                .into(holder.imageView_Image);
                    }
                } else {
                    Glide.with(context)
                            .load(list.get(position).getUrlPath())
                            .centerCrop()
                            .placeholder(R.drawable.placeholder)
                            .thumbnail(1.0F)
                            .into(holder.imageView_Image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //判断是否能被修改
            if (list.get(position).getCanEditeImage() == Photo.EDIT_TYPE) {
                // Editable photos show the delete icon. Whether that icon reacts to taps is set
                // separately below, from the selection state.
                holder.imageView_select.setVisibility(View.VISIBLE);
            } else {
                holder.imageView_select.setVisibility(View.GONE);
            }

            holder.imageView_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion happens only in the confirm callback, which hands the bound
                    // position to the popup; cancel does nothing.
                    CusDialogView.show(context, "", "确定要删除此照片吗？", "取消", "确定", new CusDialogView.DialogListener() {
                        @Override
                        public void initDialog(CusDialogView dialogView) {

                        }

                        @Override
                        public void addDialogListener(View v) {
                            LogUtil.logError("HorilistView", " 点击了确定按钮！");
                            tpw.deleteImage(position);
                        }

                        @Override
                        public void cancel(View v) {

                        }
                    });
                }
            });

            // A selected photo shows the rim, hides the shelter and makes the delete icon
            // clickable; an unselected photo gets the reverse. Each branch sets every overlay
            // explicitly because holders are recycled and would otherwise keep the previous
            // photo's state.
            if (list.get(position).getSelect() == Photo.TYPE_SELECT) {
                holder.imageView_rim.setVisibility(View.VISIBLE);
                holder.imageView_shelter.setVisibility(View.GONE);
                holder.imageView_select.setClickable(true);
            } else {
                holder.imageView_rim.setVisibility(View.GONE);
                holder.imageView_shelter.setVisibility(View.VISIBLE);
                holder.imageView_select.setClickable(false);
            }
        } else {
            // Hidden photos show only the background color, with all three overlays gone.
            holder.imageView_Image.setImageResource(R.color.pager_bg);
            holder.imageView_rim.setVisibility(View.GONE);
            holder.imageView_shelter.setVisibility(View.GONE);
            holder.imageView_select.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Throws if setListDate was never called, because list starts as null.
        return list.size();
    }

    public static class HoriListViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public LinearLayout rootView;
        public ImageView imageView_Image;
        public ImageView imageView_rim;
        public ImageView imageView_select;
        public TextView textView_time;
        public ImageView imageView_shelter;

        /**
         * The item layout must contain views of these types under these ids, or the casts fail.
         */
        HoriListViewHolder(View view) {
            super(view);
            this.view = view;
            rootView = (LinearLayout) view.findViewById(R.id.rootView);
            imageView_Image = (ImageView) view.findViewById(R.id.imageView_Image);
            imageView_rim = (ImageView) view.findViewById(R.id.imageView_rim);
            imageView_select = (ImageView) view.findViewById(R.id.imageView_select);
            textView_time = (TextView) view.findViewById(R.id.textView_time);
            imageView_shelter = (ImageView) view.findViewById(R.id.imageView_shelter);
        }
    }


}
