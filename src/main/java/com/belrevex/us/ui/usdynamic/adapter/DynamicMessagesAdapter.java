/*
 * Shows a list of dynamic-news messages in a RecyclerView, where the last entry of the list is
 * drawn as a load-more footer instead of a message row. Message rows show an avatar, a nickname, a
 * friendly time and a detail image, plus one of three views chosen by the event type. Tapping the
 * image opens a full-screen zoomable dialog, and tapping the content opens the comment screen for
 * that message. The footer asks the load-more listener for more data. The loading flag is set from
 * outside through setLoading and decides how a footer click and the footer text behave.
 */
package com.belrevex.us.ui.usdynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.us.R;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.dynamic.DynamicMsgsShow;
import com.belrevex.us.ui.comment_details.CommentActivity;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.EmojiSpanUtil;
import com.belrevex.us.util.Logs;
import com.belrevex.us.util.SystemUtil;
import com.belrevex.util.DoubleClickGuard;
import com.belrevex.util.image_util.PhotoView;
import com.belrevex.util.image_util.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class DynamicMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "DyanmicMessagesAdapter";

    //data源
    List<DynamicMsgsShow> dataList;
    /**
     * Used for image loading, emoji spans, the image dialog and starting the comment activity.
     */
    Context context;
    /**
     * Read when the footer is clicked or bound. Only setLoading changes it, so the caller must
     * raise and clear it around each load.
     */
    boolean loading =false;
    /**
     * View types returned by getItemViewType: the last position gets TYPE_FOOTER and every other
     * position gets TYPE_ITEM.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 0;

    private RecyclerView recyclerView;

    //加载更多回调
    OnLoadMoreListener loadMoreListener;

    /**
     * The list is kept by reference rather than copied, so the caller's later changes appear after
     * a notify call. A null list becomes an empty one, so getItemCount returns 0 instead of
     * failing.
     */
    public DynamicMessagesAdapter(Context context, RecyclerView recyclerView,
                                  List<DynamicMsgsShow> dataList) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.dataList = dataList;
        if (this.dataList == null) {
            this.dataList = new ArrayList<DynamicMsgsShow>();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public OnLoadMoreListener getLoadMoreListener() {
        return loadMoreListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        // Any view type other than these two leaves the holder null.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_dynamic_news_items, null);
            viewHolder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer_view, null);
            viewHolder = new FooterViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Logs.Logger.debug("onBindViewHolder:"+position);
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Positions index dataList directly, so the footer position consumes the last list
            // entry and its message is never bound as a row.
            final DynamicMsgsShow item = dataList.get(position);
            if(null != item){
                try{
                    String time = "";
                    try {
                        // If event_time is missing or not a number, the time text stays empty
                        // rather than stopping the bind.
                        time = DateTimeUtils.getFriendlyTime(Long.parseLong(item.getEvent_time()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Image URLs are the default file base URL followed by the item's relative
                    // path. The default header image shows while loading and on error.
                    Glide.with(context).load(ApiUrls.getDefaultFileUrl() + item.getF_avatar()).thumbnail(1.0f)
                            .error(R.mipmap.defalt_header).placeholder(R.mipmap.defalt_header).into(itemHolder.avatar);//头像

                    Glide.with(context).load(ApiUrls.getDefaultFileUrl() + item.getImage_url()).thumbnail(1.0f).centerCrop()
                            .into(itemHolder.detailImage);//详情图片

                    itemHolder.timeText.setText(time);
                    itemHolder.nameText.setText(EmojiSpanUtil.buildEmojiSpannable(context, item.getF_nickname(), false));  //昵称
                    // Type "0" shows the text content, "1" shows the deleted-content text and "2"
                    // shows the praise icon. Any other value leaves these three views as the
                    // recycled holder last had them.
                    String event_type = item.getEvent_type();
                    if("0".equals(event_type)){
                        itemHolder.contentText.setText(EmojiSpanUtil.buildEmojiSpannable(context,item.getContent(), false));   //content
                        itemHolder.contentText.setVisibility(View.VISIBLE);
                        itemHolder.deleteText.setVisibility(View.GONE);
                        itemHolder.praiseIcon.setVisibility(View.GONE);
                    }else if("1".equals(event_type)){
                        itemHolder.contentText.setVisibility(View.GONE);
                        itemHolder.deleteText.setVisibility(View.VISIBLE);
                        itemHolder.praiseIcon.setVisibility(View.GONE);
                    }else if("2".equals(event_type)){
                        itemHolder.contentText.setVisibility(View.GONE);
                        itemHolder.deleteText.setVisibility(View.GONE);
                        itemHolder.praiseIcon.setVisibility(View.VISIBLE);
                    }
                    // Opens a custom dialog that loads the same image into a zoomable PhotoView.
                    itemHolder.detailImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CusDialogView.show(context, R.layout.app_cusdialog_imageview,
                                    new CusDialogView.DialogCallback() {
                                        @Override
                                        public void initDialog(CusDialogView dialog) {
                                            dialog.setGravity(Gravity.CENTER);
                                            // The dialog width fills the parent.
                                            dialog.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                                        }

                                        @Override
                                        public void addDialogListener(View view) {
                                            PhotoView imageView = (PhotoView) view.findViewById(R.id.app_image_detail_show);
                                            Glide.with(context).load(ApiUrls.getDefaultFileUrl() + item.getImage_url())
                                                    .thumbnail(1.0f).into(imageView);
                                            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                                                @Override
                                                public void onViewTap(View view, float x, float y) {
                                                    // A tap anywhere on the zoomed image closes the
                                                    // dialog.
                                                    CusDialogView.dismiss();
                                                }
                                            });
                                        }
                                    });

                        }
                    });

                    itemHolder.contentText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Forwards to the layout's listener so both views share one
                            // double-click check and one way into the comment screen.
                            itemHolder.contentLayout.performClick();
                        }
                    });

                    itemHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A second tap within the guard's fast-click window is ignored, so the
                            // comment screen is not opened twice.
                            if(!DoubleClickGuard.isFastDoubleClick()){  // 防止双击多次进入动态详情
                                Logs.Logger.debug("dynamicNewsContentView"+item.getEvent_id()+item.getMoment_id());
                                openComment(item);
                            }
                        }
                    });
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        } else if (holder instanceof FooterViewHolder) {
            final FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // Each bind resets the footer to show its text and hide the progress icon.
            updateFooter(false, footerHolder);
            //点击加载更多事件
            footerHolder.footerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click does nothing while loading is true. Otherwise the listener is called
                    // and the progress icon appears, but loading is not set here, so a second
                    // click before setLoading(true) calls the listener again.
                    if (!loading ) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        updateFooter(true, footerHolder);
                    }
                }
            });
            // If the footer is bound while loading is true, its text reads that there are no more
            // messages.
            if(loading){
                footerHolder.noMoreText.setVisibility(View.VISIBLE);        //设置无消息提示
                footerHolder.noMoreText.setText("没有更多消息");
            }
        }
    }

    /**
     * Starts the comment screen with the message's moment id and event id as extras under the keys
     * it reads.
     */
    private void openComment(final DynamicMsgsShow msg){
        SystemUtil.startActivityWithConfigurer(context,CommentActivity.class, new SystemUtil.IntentConfigurer() {
            @Override
            public void configure(Intent intent) {
                intent.putExtra("CommentActivity_MOMENT_ID",msg.getMoment_id());
                intent.putExtra("CommentActivity_EVENT_ID",msg.getEvent_id());
            }
        });
    }

    /**
     * Shows either the footer text (false) or the progress icon (true), never both at once.
     */
    private void updateFooter(boolean showProgress, FooterViewHolder footer) {
        if (!showProgress) {
            footer.noMoreText.setVisibility(View.VISIBLE);
            footer.moreIcon.setVisibility(View.GONE);
        } else {
            footer.noMoreText.setVisibility(View.GONE);
            footer.moreIcon.setVisibility(View.VISIBLE);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout footerLayout;
        ImageView moreIcon;
        TextView noMoreText;
        public FooterViewHolder(View view) {
            super(view);
            footerLayout = (FrameLayout) view.findViewById(R.id.recycler_footer_view);
            moreIcon = (ImageView) view.findViewById(R.id.item_more_new);
            noMoreText = (TextView) view.findViewById(R.id.item_nomore);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout contentLayout;
        ImageView avatar;
        TextView nameText;
        TextView contentText;
        TextView deleteText;
        TextView timeText;
        ImageView praiseIcon;
        ImageView detailImage; //详情图片
        public ItemViewHolder(View view) {
            super(view);
            contentLayout = (RelativeLayout) view.findViewById(R.id.dynamic_news_content_view);
            avatar = (ImageView) view.findViewById(R.id.comment_user_avatar);
            nameText = (TextView) view.findViewById(R.id.comment_user_name);
            contentText = (TextView) view.findViewById(R.id.comment_content);
            deleteText = (TextView) view.findViewById(R.id.comment_content_delete);
            praiseIcon = (ImageView) view.findViewById(R.id.dynamic_praise_icon);
            timeText = (TextView) view.findViewById(R.id.comment_time);
            detailImage = (ImageView) view.findViewById(R.id.dynamic_detail_image);

        }
    }

    /**
     * item显示类型，最后一项为footer
     */
    @Override
    public int getItemViewType(int position) {
        // For example, with three entries, positions 0 and 1 are items and position 2 is the
        // footer. With one entry, only the footer is shown.
        return isLastPosition(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    private boolean isLastPosition(int position) {
        return position == dataList.size() - 1;
    }

    @Override
    public int getItemCount() {
        // The footer is counted within dataList.size() and is not added on top of it. An empty
        // list shows nothing, not even a footer.
        return dataList.size();
    }


    /**
     * 加载更多回调
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
