/*
 * Turns a list of CommentListData moments into three row layouts: one picture, several pictures in
 * a horizontal strip, and a story created or added in a group. getView asks getItemViewType for
 * the kind and passes the recycled view to the matching builder. That builder reuses the holder
 * kept in the view's tag and rebinds every field, since a row may come back holding another item's
 * state. Both picture rows share caption, comment, like, praise, delete and title steps, with
 * isDripView choosing an avatar-and-nickname header or a date column. Taps mostly go to
 * clickListener, which reads Bundles or ids left on view tags.
 */
package com.belrevex.us.news.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.comment_model.Properties;
import com.belrevex.us.news.NewsdActivity;
import com.belrevex.us.ui.comment_details.LayoutParamsHelper;
import com.belrevex.us.ui.comment_details.comment_widget.CommentTextView;
import com.belrevex.us.ui.comment_details.praise_widget.FullHeightListview;
import com.belrevex.us.ui.comment_details.praise_widget.PraiseLayout;
import com.belrevex.us.ui.comment_details.praise_widget.PraiseWidget;
import com.belrevex.us.ui.group.GroupDetailActivity;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.upload.adapters.CommentListAdapter;
import com.belrevex.us.upload.adapters.UploadAdapter;
import com.belrevex.us.upload.utils.ScreenUtils;
import com.belrevex.us.upload.widget.MHorizontalListView;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.DisplayUtils;
import com.belrevex.us.util.EmojiSpanUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.ServerTimeUtil;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.SystemUtil;
import com.belrevex.us.util.Logger;
import com.belrevex.us.widget.scenelist.CutImagePath;
import com.belrevex.us.widget.scenelist.EmojiTextMeasure;
import com.belrevex.us.widget.scenelist.SceneListTextView;
import com.belrevex.util.emoji.EmojiSpanner;
import com.belrevex.util.emoji.EmojiTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The context is cast to Activity for screen metrics and to CommentTextView.ExitInterceptor in the
 * picture rows, so it must be both or those rows throw ClassCastException. addData and clearData
 * only change the list; the caller has to call notifyDataSetChanged for the rows to follow.
 */
public class NewsUploadAdapter extends BaseAdapter {

    /**
     * Matched exactly against the screen width in px by adjustImageTitleWidth and
     * adjustNewsTitleWidth; any other width leaves the title's max width as it was.
     */
    public static final int SCREEN_WIDTH_480 = 480;
    public static final int SCREEN_WIDTH_1080 = 1080;
    /**
     * Starting value of eventCoverPage. openSceneList replaces it with the tapped item's cover
     * path before any launch reads it.
     */
    public static final String DEFAULT_COVER_PAGE = "event/coverpage/default.jpg";
    /**
     * Android's baseline density: densityDpi / 160 is the px-per-dp factor. setImageThumbnail
     * divides with integers before multiplying, so a 480 dpi screen gives a factor of 3 and a 240
     * dpi screen gives 1.
     */
    public static final int DENSITY_BASE = 160;
    /**
     * With PERCENT_BASE these give the title caps: 100 * dpi / 160 px, and that times 140 / 100 on
     * screens 1080 px wide. At 480 dpi that is 300 px and 420 px.
     */
    public static final int MAX_WIDTH_PERCENT_100 = 100;
    public static final int MAX_WIDTH_PERCENT_140 = 140;
    public static final int PERCENT_BASE = 100;
    /**
     * Subtracted from the screen width as dp to get the caption width. A 1080 px screen at 480 dpi
     * gives 1080 - 75 * 480 / 160 = 855 px.
     */
    public static final int RATIO_75 = 75;
    public static final int DENSITY_DIVISOR = 160;
    /**
     * Never null after construction, because a null list is swapped for an empty LinkedList. The
     * caller's list object is kept as given, so items the caller adds or removes change the rows
     * too.
     */
    private List<CommentListData> dataList;
    private Context context;
    /**
     * Set on avatars, nicknames, pictures, titles, delete, more and check-more views alike. Each
     * of those views also gets a tag for the listener to read: a uid string, the item, a Bundle or
     * the caption view.
     */
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    /**
     * Passed to every CommentListAdapter and PraiseWidget the picture rows create. Rows drawn
     * before setUserProperties was called were given the old value.
     */
    private Map<String, Properties> userProperties;
    private PraiseLayout.PraiseListener praiseLayoutListener;
    private boolean isEditMode = false;
    /**
     * Prepended to the thumbnail path of every item whose data is not local.
     */
    private String baseUrl = ApiUrls.getFileUrl();
    private int viewMode = 0;
    private boolean isFirstLoad = false;
    /**
     * When true, picture rows show the poster's avatar and nickname, a relative time and a picture
     * count. When false, they show a date column, an hour-minute time, and the event title or
     * group name.
     */
    private boolean isDripView = false;
    /**
     * eventId, eventName and eventCoverPage hold the last story opened through openSceneList. They
     * are written inside the intent configurer just before being put into extras.
     */
    String eventId = "0";
    String eventName = "";
    boolean isEnabled = true;
    /**
     * Read once when the adapter is built, so every scene-list launch sends this same value as
     * datetemp, not the tapped story's time.
     */
    private Long createTime = ServerTimeUtil.getServerTimeMillis();
    String eventCoverPage = DEFAULT_COVER_PAGE;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    /**
     * Apple Chancery font from the assets, used only for the event start date in event rows. It is
     * loaded once here rather than on every bind.
     */
    private Typeface typeface;

    /**
     * The widest the user name or the group name in an event row may be, in px. capTextWidth
     * applies it.
     */
    float textWidthLimit;


    public NewsUploadAdapter(List<CommentListData> dataList, Context context,
                             View.OnClickListener clickListener, AdapterView.OnItemClickListener itemClickListener) {
        this.dataList = dataList;
        this.context = context;
        this.clickListener = clickListener;
        this.itemClickListener = itemClickListener;
        baseUrl = ApiUrls.getFileUrl();
        if (dataList == null) {
            this.dataList = new LinkedList<>();
        }
        // Typeface.createFromAsset throws when the font file is not in the assets, so the adapter
        // cannot be built without it.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/apple_chancery.ttf");
        // Row width left for text in the event row: screen width minus 23dp on each side and minus
        // 56dp. On a 1080 px screen at 3x density that is about 1080 - 138 - 168 = 774 px.
        int widthPx = DisplayUtils.getScreenWidth(context) - DisplayUtils.dip2px(context, 23.0F) * 2 - DisplayUtils.dip2px(context, 56.0F);
        String contentPlaceholder = "在";
        String eventPlaceholder = "「」小组创建了故事";
        // A throwaway TextView at 10sp measures the two fixed pieces of the event sentence that
        // sit around the user and group names.
        TextView forMeasure = new TextView(context);
        forMeasure.setTextSize(10);
        // The space left after those two pieces is split evenly between the two names. If they
        // measure 30 and 240 px out of 774, each name may take (774 - 30 - 240) / 2 = 252 px.
        textWidthLimit = (widthPx - SystemUtil.measureTextWidth(forMeasure, contentPlaceholder) - SystemUtil.measureTextWidth(forMeasure, eventPlaceholder)) / 2f;

    }

    /**
     * Read during getView, so toggling it changes rows only once the list is redrawn.
     */
    public void setDripView(boolean dripView) {
        isDripView = dripView;
    }

    public void setUserProperties(Map<String, Properties> userProperties) {
        this.userProperties = userProperties;
    }

    /**
     * Returns the live map reference, not a copy.
     */
    public Map<String, Properties> getUserProperties() {
        return userProperties;
    }

    /**
     * Returns the adapter's own list, so changes made through it show up in the rows after a
     * redraw.
     */
    public List<CommentListData> getDataList() {
        return dataList;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * A null argument is ignored. The new items go after the current ones.
     */
    public void addData(List<CommentListData> twoLevelData) {
        if (twoLevelData != null) {
            dataList.addAll(twoLevelData);
        }
    }

    public void setEditMode(boolean isEdit) {
        this.isEditMode = isEdit;
    }

    /**
     * Empties the caller's own list as well, because the adapter holds that list object.
     */
    public void clearData() {
        dataList.clear();
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        return getDataItem(position);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list. getView and
     * getItemViewType rely on the framework passing valid positions.
     */
    public CommentListData getDataItem(int position) {
        if (dataList == null) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The framework keeps a separate recycle pool per type. Each builder therefore only gets
        // back convertViews of its own layout, which is what lets it cast the tag to its own
        // holder class.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Moment types 0 and 3 are picture posts: exactly one picture gives type 0
        // (getImageNewsView), and more than one gives type 1 (getUploadNewsView). Types 1 and 2
        // are story rows and give type 2 (getEventNewsView).
        int type = -1;
        if (getDataItem(position).getMoment_type() == 0 || getDataItem(position).getMoment_type() == (3) ) {
            if (getDataItem(position).getPicture().size() == 1) {
                type = 0;
            } else if (getDataItem(position).getPicture().size() > 1) {
                type = 1;
            }
        } else if (getDataItem(position).getMoment_type() == 1 || getDataItem(position).getMoment_type() == 2) {
            type = 2;
        }
        return type;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = null;
        switch (getItemViewType(position)) {
        case 0:
            contentView = getImageNewsView(position, convertView, parent);
            break;
        case 1:
            contentView = getUploadNewsView(position, convertView, parent);
            break;
        case 2:
            contentView = getEventNewsView(position, convertView, parent);
            break;
        }
        return contentView;
    }


    /**
     * Holder for the event row. Its fields are filled by the generated ViewBinder when the
     * constructor calls ButterKnife.bind, and every bound id must exist in item_create_event_news.
     */
    static class ViewHolderEventNews {
        @Bind(R.id.icreate_user_avatar)
        ImageView icreateUserAvatar;
        @Bind(R.id.icreate_user_name)
        TextView icreateUserName;
        @Bind(R.id.zai)
        TextView zai;
        @Bind(R.id.group_name)
        TextView groupName;
        @Bind(R.id.icreate_time)
        TextView icreateTime;
        @Bind(R.id.icreate_event_title)
        TextView icreateEventTitle;
        @Bind(R.id.icreate_event_time)
        TextView icreateEventTimes;
        @Bind(R.id.event_create_add)
        TextView event_create_add;
        @Bind(R.id.icreate_event_pagecover)
        ImageView icreate_event_pagecover;

        ViewHolderEventNews(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private View getEventNewsView(int position, View convertView, ViewGroup parent) {
        ViewHolderEventNews holder;
        // A recycled view here always carries a ViewHolderEventNews tag, since only type 2 rows
        // reach this method and each one is tagged when inflated.
        if (convertView != null) {
            holder = (ViewHolderEventNews) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_create_event_news, parent, false);
            holder = new ViewHolderEventNews(convertView);
            convertView.setTag(holder);
        }
        // Moment type 1 shows the created-story wording and type 2 the added-story wording. Both
        // texts start with the closing bracket that ends the group name.
        final CommentListData item = getDataItem(position);
        //当news为事件
        if (item.getMoment_type() == 1){
            holder.event_create_add.setText("」小组创建了故事");
        }else if(item.getMoment_type() == 2){
            holder.event_create_add.setText("」小组添加了故事");
        }
        // A missing avatar falls back to the default header image.
        SystemUtil.loadImage(context, holder.icreateUserAvatar, item.getAvatar(), R.mipmap.defalt_header);
        holder.icreateUserName.setText("");
        holder.icreateUserName.setText(SystemUtil.buildEmojiText(context, item.getNickname()));
        holder.groupName.setText("");
        holder.groupName.setText(SystemUtil.buildEmojiText(context, item.getGroup_name()));
        // Both names are capped after their new text is set, because capTextWidth measures the
        // view's current text. The width is set again on every bind, since the row may be
        // recycled.
        capTextWidth(holder.groupName);
        capTextWidth(holder.icreateUserName);
        // Long.valueOf parses the creation time as epoch milliseconds. A non-numeric string throws
        // NumberFormatException here.
        String time = DateTimeUtils.getFriendlyTime(Long.valueOf(item.getCreate_time()));
        holder.icreateTime.setText(time);
        SystemUtil.loadImage(context, holder.icreate_event_pagecover, item.getEvent_cover_page(), R.mipmap.default_event);
        holder.icreateEventTitle.setText(SystemUtil.buildEmojiText(context, item.getName()));
        holder.icreateEventTimes.setText(DateTimeUtils.formatIsoDate(Long.valueOf(item.getEvent_start_time())));
        // The start date uses the Apple Chancery typeface loaded in the constructor.
        holder.icreateEventTimes.setTypeface(typeface);

        // Tapping the group name marks the host for refresh only when it is a NewsdActivity. Any
        // other host just launches GroupDetailActivity with the group id.
        holder.groupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof NewsdActivity) {
                    ((NewsdActivity) context).needsRefresh = true;
                }
                Logger.debug("===groupName====");
                SystemUtil.startActivityWithConfigurer(context, GroupDetailActivity.class, new SystemUtil.IntentConfigurer() {

                    @Override
                    public void configure(Intent intent) {
                        intent.putExtra("group_id_name", item.getGroup_id());

                    }
                });
            }
        });
        // The shared clickListener gets the author's uid from the tag on the avatar and on the
        // name.
        holder.icreateUserAvatar.setOnClickListener(clickListener);
        holder.icreateUserAvatar.setTag(item.getUid());
        holder.icreateUserName.setOnClickListener(clickListener);
        holder.icreateUserName.setTag(item.getUid());
        // The cover and the title both open the story's scene list with the same extras.
        holder.icreate_event_pagecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("===icreate_event_pagecover====");
                openSceneList(item);

            }
        });
        holder.icreateEventTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("===icreateEventTitle====");
                openSceneList(item);
            }
        });
        return convertView;
    }

    /**
     * Launches SceneListActivity for a story. The item's id, name and cover are copied into the
     * adapter fields first, so afterwards those fields describe the last story opened from any
     * row.
     */
    private void openSceneList(final CommentListData item) {
        SystemUtil.startActivityWithConfigurer(context, SceneListActivity.class, new SystemUtil.IntentConfigurer() {
            @Override
            public void configure(Intent intent) {
                eventId = item.getEvent_id();
                eventName = item.getName();
                eventCoverPage = item.getEvent_cover_page();

                // CLEAR_TOP returns to an existing SceneListActivity in the task, closing the
                // screens above it, instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // datetemp is the adapter's creation time, and key_type_from is always
                // TYPE_DYNAMIC from this adapter.
                intent.putExtra("datetemp", createTime);
                intent.putExtra("eventid", eventId);
                intent.putExtra("title", eventName);
                intent.putExtra("imagepath", eventCoverPage);
                intent.putExtra("key_group_id", item.getGroup_id());
                intent.putExtra("key_type_from", "TYPE_DYNAMIC");

            }
        });
    }

    /**
     * Fixes the view at textWidthLimit px when its text is wider, and otherwise lets it wrap. With
     * a 252 px limit, a 300 px name is clipped to 252 px while a 120 px name wraps at 120. Both
     * branches change the existing LayoutParams object, so the view must already have params from
     * its layout.
     */
    private void capTextWidth(TextView text) {
        float measureTextWidth = SystemUtil.measureTextWidth(text, text.getText().toString()) ;
        if (measureTextWidth > textWidthLimit)
            text.getLayoutParams().width = (int)textWidthLimit;
        else
            text.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    public void setItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /**
     * Holder for the single-picture row, filled by findViewById once, when item_upload_img_news is
     * inflated.
     */
    static class ImageNewsHolder {
        TextView deleteButton;
        LinearLayout contentContainer;
        ImageView image;
        TextView titleText;
        TextView showMore;
        TextView timeText;
        PraiseLayout praiseLayout;
        ProgressBar progressBar;
        LinearLayout commentAndLikeLayout, likeContainer;
        TextView checkMoreComment;
        LinearLayout contentContainerOut;
        FullHeightListview commentListView;//评论列表
        ImageView avatar;
        TextView actionText;
        TextView nickname;
        TextView momentText;
        LinearLayout dateLayout;
        TextView dateUp, dateDown;
    }

    /**
     * 获取图片类型的动态
     */
    @NonNull
    private View getImageNewsView(final int position, View convertView, ViewGroup parent) {
        ImageNewsHolder holder;
        String url;
        // Local items load their picture path as it stands. Server items load the thumbnail path
        // from ScreenUtils, prefixed with baseUrl. get(0) always finds an entry because type 0
        // rows hold exactly one picture.
        if (dataList.get(position).isLocalData()) {
            url = dataList.get(position).getPicture().get(0).getUrl();
        } else {
            String oldUrl = dataList.get(position).getPicture().get(0).getUrl();
            String thumbnailUrl = ScreenUtils.thumbnailUrl(oldUrl);
            url = baseUrl + thumbnailUrl;
        }
        String eventTitle = dataList.get(position).getName();
        dataList.get(position).getNickname();
        String oadte = String.valueOf(dataList.get(position).getEvent_start_time());
        final String eventId = dataList.get(position).getEvent_id();
        final String momentId = dataList.get(position).getMoment_id();
        String datetemp1 = String.valueOf(dataList.get(position).getCreate_time());
        String eventCoverPage1 = dataList.get(position).getEvent_cover_page();
        final String uid = dataList.get(position).getEvent_uid();
        final String status = dataList.get(position).getStatus();
        final CommentListData data = dataList.get(position);
        final int moment_type = dataList.get(position).getMoment_type();
        String uidtemp = dataList.get(position).getUid();
        int commentCount = dataList.get(position).getComment_count();
        int likeCount = dataList.get(position).getLike_count();
        boolean isLike = dataList.get(position).isIs_like();
        // The single picture's caption becomes the row text. A null caption turns into an empty
        // string, which hides the caption box below.
        String type_string = dataList.get(position).getPicture().get(0).getContent();
        if (type_string == null) {
            type_string = "";
        }
        // Reuses the holder from a recycled view; only type 0 views come back to this method.
        if (convertView != null) {
            holder = (ImageNewsHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_upload_img_news, parent, false);
            holder = new ImageNewsHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.sub_img_img_news);
            holder.timeText = (TextView) convertView.findViewById(R.id.upload_item_time_news_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.upload_item_specific_img_news);


            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.momentText = (TextView) convertView.findViewById(R.id.upload_momement_img_news);
            holder.actionText = (TextView) convertView.findViewById(R.id.tv_drip_name);
            holder.showMore = (TextView) convertView.findViewById(R.id.news_item_showmore_img_news);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.upload_item_time1_del_news);
            holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.news_item_img_content_container);
            holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.upload_item_photo_img_news);//时间
            holder.avatar = (ImageView) convertView.findViewById(R.id.img_drip_header);// 头像
            holder.dateUp = (TextView) convertView.findViewById(R.id.upload_item_photo_img_news_up);//时间
            holder.dateDown = (TextView) convertView.findViewById(R.id.upload_item_photo_img_news_down);//时间
            holder.commentAndLikeLayout = (LinearLayout) convertView.findViewById(R.id.news_img_commentandzan);
            holder.contentContainerOut = (LinearLayout) convertView.findViewById(R.id.news_item_img_content_container_out);
            holder.checkMoreComment = (TextView) convertView.findViewById(R.id.news_img_check_morecontent);
            holder.likeContainer = (LinearLayout) convertView.findViewById(R.id.news_img_zan_container);
            holder.commentListView = (FullHeightListview) convertView.findViewById(R.id.news_img_content_container);
            holder.praiseLayout = (PraiseLayout) convertView.findViewById(R.id.news_img_);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_pb_detail_bar);
            convertView.setTag(holder);
        }
        // Hides the comment and like area when both counts are zero or below. It is hidden again
        // further down when no comments are loaded and there are no likes.
        if (likeCount <= 0 && commentCount <= 0) {
            holder.commentAndLikeLayout.setVisibility(View.GONE);
        } else {
            holder.commentAndLikeLayout.setVisibility(View.VISIBLE);
        }
        // Caption width is the screen width less 75dp, e.g. 1080 - 225 = 855 px on a 1080 px
        // screen at 480 dpi. These casts need the context to be an Activity.
        final int screenWidth = ScreenUtils.getScreenWidth((Activity) context);
        final int deinstysDpi = ScreenUtils.getDensityDpi((Activity) context);
        //调整文字布局
        int showContentTextWidth = screenWidth - RATIO_75 * deinstysDpi / DENSITY_DIVISOR;
        // Old caption views are removed first, because each bind adds a new SceneListTextView.
        holder.contentContainer.removeAllViews();
        if (type_string != null) {
            // The byte length is above zero exactly when the caption is not empty.
            if (type_string.getBytes().length > 0) {
                holder.contentContainerOut.setVisibility(View.VISIBLE);
                //创建文本控件
                SceneListTextView sceneListTextView = new SceneListTextView(context);
                sceneListTextView.setTextSize(12);
                sceneListTextView.setTextShowWidth(showContentTextWidth);
                //调整控件高度，并精确设置高度
                int[] textLayout = EmojiTextMeasure.measureTextLayout(type_string, 12, showContentTextWidth);
                int textHight = textLayout[0];
                int oneContentHeigh = textLayout[1];
                LogUtil2.debug("testcontents", textHight + "   " + oneContentHeigh);
                // EmojiTextMeasure returns the line count in [0] and one line's height in [1]. The
                // view height is lines * lineHeight + UploadAdapter.PADDING_PX.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(showContentTextWidth, textHight * oneContentHeigh + UploadAdapter.PADDING_PX);
                // Over three lines, the view is cut to three: 5 lines of 40 px become 120 +
                // PADDING_PX. The more button carries the caption view in its tag so the click
                // listener can reach it.
                if (textHight > 3) {
                    layoutParams.height = oneContentHeigh * 3 + UploadAdapter.PADDING_PX;
                    holder.showMore.setVisibility(View.VISIBLE);
                    holder.showMore.setTag(sceneListTextView);
                    holder.showMore.setText("更多");
                    holder.showMore.setOnClickListener(clickListener);
                } else {
                    holder.showMore.setVisibility(View.GONE);
                }
                sceneListTextView.setLayoutParams(layoutParams);
                sceneListTextView.setText(type_string);
                holder.contentContainer.addView(sceneListTextView);
            } else {
                holder.contentContainerOut.setVisibility(View.GONE);
                holder.showMore.setVisibility(View.GONE);
            }
        }
        // The cast needs getComment to return an ArrayList or null, or it throws
        // ClassCastException.
        ArrayList<CommentListData.CommentEntity> comments = (ArrayList<CommentListData.CommentEntity>) dataList.get(position).getComment();

        // The first row seen with fewer comments loaded than its total fixes
        // MyApp.COMENT_MAX_COUNT to its loaded count, once, while the value is still -1. The value
        // is static, so every row of both picture layouts uses it.
        if (comments != null && comments.size() > 0 && commentCount > comments.size() && MyApp.COMENT_MAX_COUNT == -1) {
            MyApp.COMENT_MAX_COUNT = comments.size();
        }
        //comments.size() > MyApp.COMENT_MAX_COUNT时停止加载更多(MyApp.COMENT_MAX_COUNT为第一次加载的评论数量)
        if (comments != null && comments.size() > 0 && MyApp.COMENT_MAX_COUNT != -1 && commentCount > MyApp.COMENT_MAX_COUNT) {
            // Worked case: the first partial list held 3 of 10 comments, so the limit is 3. A row
            // with 8 comments and 3 loaded hides check-more once isShowAllComment is true and
            // shows it otherwise. A row with 2 of 2 falls to the last branch and hides it.
            if (dataList.get(position).isShowAllComment()) {
                //当评论加载完全时，隐藏加载更多
                holder.checkMoreComment.setVisibility(View.GONE);
            } else {//评论太多，未完全显示
                holder.checkMoreComment.setVisibility(View.VISIBLE);
            }
        } else if (comments != null && comments.size() > 0 && commentCount > comments.size()) {
            // Reached when no limit is recorded yet, or this row's total is not above the limit,
            // but the row still has fewer comments loaded than its total.
            holder.checkMoreComment.setVisibility(View.VISIBLE);
        } else if (commentCount > 0 && (comments == null || comments.size() == 0)) {//当评论数不为0但是评论列表为空时
            // A nonzero total with nothing loaded also shows check-more.
            holder.checkMoreComment.setVisibility(View.VISIBLE);
        } else {
            holder.checkMoreComment.setVisibility(View.GONE);
        }

        // The Bundle gives the click listener the moment id, the event id and the row position.
        holder.checkMoreComment.setOnClickListener(clickListener);
        Bundle btnBundle = new Bundle();
        btnBundle.putString("CommentActivity_MOMENT_ID", momentId);
        btnBundle.putString("CommentActivity_EVENT_ID", eventId);
        btnBundle.putInt("id", position);
        holder.checkMoreComment.setTag(btnBundle);

        if (comments != null && comments.size() > 0) {
            // Casts to LinearLayout.LayoutParams, so the comment list's parent in the layout must
            // be a LinearLayout. The margin is set in both cases because the row may be recycled.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.commentListView.getLayoutParams();
            if (likeCount > 0) {
                layoutParams.setMargins(0, LayoutParamsHelper.dpToPxExact(18.0F), 0, 0);//有赞时给评论列表留出顶部间距
            } else {
                layoutParams.setMargins(0, 0, 0, 0);//没有赞时去除间距
            }

            holder.commentListView.setVisibility(View.VISIBLE);
            // A new CommentListAdapter is made on every bind, holding this row's ids, position and
            // poster uid. The context is cast to ExitInterceptor for it as well.
            CommentListAdapter commentListAdapter = new CommentListAdapter(eventId, momentId, position, uidtemp);
            commentListAdapter.setContext(context);
            commentListAdapter.setInputListener((CommentTextView.ExitInterceptor) context);
            // setMaxVisibleCount is called on the class rather than on this instance, and only
            // once a limit has been recorded.
            if (dataList.get(position).isShowAllComment() == true) {//已经全部展示
                commentListAdapter.setShowAll(true);
            } else {//还未展开，如果comment没有全部加载,展示MyApp.COMENT_MAX_COUNT个
                if (MyApp.COMENT_MAX_COUNT != -1) {
                    CommentListAdapter.setMaxVisibleCount(MyApp.COMENT_MAX_COUNT);
                }
                commentListAdapter.setShowAll(false);
            }
            commentListAdapter.updateComments(comments, userProperties);
            holder.commentListView.setAdapter(commentListAdapter);
        } else {
            // With no loaded comments and zero likes, the whole area is hidden, overriding the
            // visibility set at the start.
            holder.commentListView.setVisibility(View.GONE);
            if (likeCount == 0) {
                holder.commentAndLikeLayout.setVisibility(View.GONE);
            }
        }
        // The like strip is rebuilt on every bind: the old widget layout is removed and a new
        // PraiseWidget's layout is added.
        holder.likeContainer.removeAllViews();
        ArrayList<CommentListData.LikeEntity> likes = (ArrayList<CommentListData.LikeEntity>) dataList.get(position).getLike();
        if (likes != null && likes.size() > 0) {
            holder.likeContainer.setVisibility(View.VISIBLE);
        } else {
            holder.likeContainer.setVisibility(View.GONE);
        }
        // The widget gets the total like count as its maximum, together with the loaded likes and
        // the user properties.
        PraiseWidget praiseWidget = new PraiseWidget(context, eventId);
        praiseWidget.setMaxCount(likeCount);
        praiseWidget.setMomentId(momentId);
        praiseWidget.setEventId(eventId);
        praiseWidget.setHasMore(true);
        praiseWidget.setLikesAndProperties(likes, userProperties);
        LinearLayout layout = praiseWidget.getLayout();
        layout.setPadding(0, 0, 0, 0);
        // The widget's second child is cast to GridView, so it must be one. Its padding and the
        // outer layout's padding are both zeroed.
        GridView main = (GridView) layout.getChildAt(1);
        //去除padding
        main.setPadding(0, 0, 0, 0);
        holder.likeContainer.addView(layout);
        // Wires the praise layout to this row: ids, listener, widget, comment list and the current
        // liked state.
        setImageThumbnailAndPraise(likes, position, holder, eventId, momentId, uid, praiseWidget, convertView,holder.commentListView,isLike);
        //为控件绑定数据（bundle）
        bindImageBundle(position, holder, eventId, momentId, data, status);
        bindImageAvatar(position, holder);
        // Drip rows: an item with local data shows a progress bar in place of delete and praise. A
        // server item shows delete only when MyApp.getResultUser's uid equals the item's uid.
        if (isDripView) {
            if (dataList.get(position).isLocalData()) {
                holder.deleteButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.praiseLayout.setVisibility(View.GONE);
            } else {
                if (MyApp.getResultUser().getUid().equals(uidtemp)) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }else {
                    holder.deleteButton.setVisibility(View.GONE);
                }
                holder.nickname.setOnClickListener(clickListener);
                holder.progressBar.setVisibility(View.GONE);
                holder.praiseLayout.setVisibility(View.VISIBLE);
            }
            // Nicknames over 56 bytes in the platform charset (UTF-8 on Android) are cut by
            // StringUtil.trimToByteLength and followed by an ellipsis. For example, 20 Chinese
            // characters take 60 UTF-8 bytes and are cut.
            String nickname = dataList.get(position).getNickname();

            if (TextUtils.isEmpty(nickname))
                nickname = "";
            if (nickname.getBytes().length > 56)
                nickname = StringUtil.trimToByteLength(nickname, 56) + "...";

            holder.nickname.setText(EmojiSpanUtil.buildEmojiSpannable(context, nickname, false));


            // The uid tag lets the shared click listener read the poster's uid. The listener
            // itself is set above only for server items.
            holder.nickname.setTag(uidtemp + "");
            holder.nickname.setVisibility(View.VISIBLE);

            holder.actionText.setText("在点滴中上传了");
            holder.momentText.setText("张照片");
            // In drip rows the title shows the picture count, which is 1 here because type 0 rows
            // hold one picture.
            holder.titleText.setText(data.getPicture().size() + "");
        } else {
            // Type 3 moments name the group in corner brackets, hide the nickname and open
            // GroupDetailActivity on tap. Progress and praise still follow the local-data flag.
            if (moment_type == 3) {
                if (dataList.get(position).isLocalData()) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.praiseLayout.setVisibility(View.GONE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.praiseLayout.setVisibility(View.VISIBLE);
                }
                holder.nickname.setVisibility(View.GONE);
                holder.actionText.setText("上传了");
                holder.momentText.setText("小组的点滴");
                holder.titleText.setText("「"+dataList.get(position).getGroup_name()+"」");
                holder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof NewsdActivity) {
                            ((NewsdActivity)context).needsRefresh =true;
                        }
                        SystemUtil.startActivityWithConfigurer(context, GroupDetailActivity.class, new SystemUtil.IntentConfigurer() {

                            @Override
                            public void configure(Intent intent) {
                                // The item is looked up by position when tapped, so the handler
                                // reads whichever item sits at that position then.
                                intent.putExtra("group_id_name", dataList.get(position).getGroup_id());

                            }
                        });
                    }
                });
            } else {
                // Other moment types show the event title, or its start date, via bindImageTitle.
                // The row may come back from a type 3 moment, so its state is set here as well.
                holder.progressBar.setVisibility(View.GONE);
                holder.praiseLayout.setVisibility(View.VISIBLE);
                holder.nickname.setVisibility(View.VISIBLE);
                holder.actionText.setText("");
                holder.momentText.setText("的照片");
                bindImageTitle(position, holder, eventTitle, oadte, eventId, eventCoverPage1);
            }

        }
        // Time and picture are bound last. setImageThumbnail also sets the image's click listener
        // and tag.
        setImageTime(holder, datetemp1);
        setImageThumbnail(position, holder, url);
        return convertView;
    }

    /**
     * The praise layout's Bundle carries the event id as eid, the moment id as mid, the item's
     * event uid as to_uid, and the position.
     */
    private void setImageThumbnailAndPraise(ArrayList<CommentListData.LikeEntity> likes, int position, ImageNewsHolder holder, String eventId, String momentId, String uid, PraiseWidget praiseWidget, View convertView,FullHeightListview listView,boolean isLike) {
        Bundle bundle = new Bundle();
        bundle.putString("eid", eventId);
        bundle.putString("mid", momentId);
        bundle.putString("to_uid", uid);
        bundle.putInt("position", position);
        holder.praiseLayout.setTag(bundle);
        holder.praiseLayout.setPraiseLayoutListener(praiseLayoutListener);
        holder.praiseLayout.setOnExitinputListener((CommentTextView.ExitInterceptor) context);
        holder.praiseLayout.setPraiseContainerView(praiseWidget);
        holder.praiseLayout.setParent(convertView);
        holder.praiseLayout.setContentListview(listView);
        // Set in both directions because a recycled row may still show the previous item's praised
        // state.
        if (isLike) {
            holder.praiseLayout.setPraised(true);
        }else {
            holder.praiseLayout.setPraised(false);
        }
    }

    /**
     * The delete button's tag holds the whole item as a Parcelable under pst, and under data a
     * string array of eventId, momentId, position and status. Position 4, for example, is stored
     * as the string "4".
     */
    private void bindImageBundle(int position, ImageNewsHolder holder, String eventId, String momentId, Parcelable data, String status) {
        holder.deleteButton.setOnClickListener(clickListener);
        String[] arrayData = new String[]{eventId, momentId, String.valueOf(position), status};
        Bundle bundleData = new Bundle();
        bundleData.putParcelable("pst", data);
        bundleData.putStringArray("data", arrayData);
        holder.deleteButton.setTag(bundleData);
    }

    /**
     * Drip rows show a relative time from getFriendlyTime; other rows show
     * DateTimeUtils.formatHourMinute of the same epoch millis.
     */
    private void setImageTime(ImageNewsHolder holder, String datetemp1) {
        String timestr;
        if (isDripView) {
            if (StringUtil.isNotEmpty(datetemp1)) {
                timestr = DateTimeUtils.getFriendlyTime(Long.valueOf(datetemp1));
                holder.timeText.setText(timestr);
            }
        } else {
            if (StringUtil.isNotEmpty(datetemp1)) {
                timestr = DateTimeUtils.formatHourMinute(new Date(Long.valueOf(datetemp1)));
                holder.timeText.setText(timestr);
            }
        }
    }

    /**
     * @param content          原始文本
     * @param maxShowLength    最长显示文本
     * @param textLength       原始文本长度
     */
    private void setImageMoreVisibility(ImageNewsHolder holder, String content, int maxShowLength, String maxTwowShowTextv, String maxThreeTextv, TextPaint paint, int textLength) {
        // Walks growing prefixes, measured with paint, to the first one wider than maxShowLength.
        // The text from one character before that point is taken as what follows the first line. A
        // second pass of the same kind cuts again. If the final remainder is still wider than
        // maxShowLength, the more button is shown; otherwise it is hidden. When no cut is found,
        // the button is left as it was.
        for (int j = 1; j < textLength; j++)
            if (paint.measureText(content.substring(0, j)) > maxShowLength) {
                maxTwowShowTextv = content.substring(j - 1);
                textLength = maxTwowShowTextv.length();
                break;
            }
        if (maxTwowShowTextv != null)
            for (int j = 1; j < textLength; j++)
                if (paint.measureText(content.substring(0, j)) > maxShowLength) {
                    maxThreeTextv = maxTwowShowTextv.substring(j - 1);
                    textLength = maxThreeTextv.length();
                    break;
                }
        if (maxThreeTextv != null) {
            //             超过三行显示...
            if (paint.measureText(maxThreeTextv) > maxShowLength) {
                holder.showMore.setVisibility(View.VISIBLE);
            } else {
                holder.showMore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sizes the image from the server size string, with min = dpi / 160 * 147 and max = dpi / 160
     * * 200, which is 441 and 600 px at 480 dpi. A wide 1200 x 600 image gets width 600 and height
     * 600 * 600 / 1200 = 300, raised to 441. A small 300 x 200 image becomes 441 x 441.
     */
    private void setImageThumbnail(int position, ImageNewsHolder holder, String url) {
        //图片根据服务器给出大小进行相应的适屏校对，使得图片正常显示
        ViewGroup.LayoutParams imgLayout = holder.image.getLayoutParams();
        String str = dataList.get(position).getPicture().get(0).getSize();
        int deinsty = ScreenUtils.getDensityDpi((Activity) context);
        LogUtil2.debug("density===", deinsty + "");
        int imgWidth = ScreenUtils.getWidthFromSize(str, deinsty);
        int imgHeight = ScreenUtils.getHeightFromSize(str, deinsty);
        int minvolueW = deinsty / DENSITY_BASE * 147;
        int maxvolueW = deinsty / DENSITY_BASE * 200;
        // Width at least height: a width at or over max is clamped to max with the height scaled
        // to match. Otherwise each side is raised to min when it is below.
        if (imgWidth >= imgHeight) {
            if (imgWidth >= maxvolueW) {
                int scaleHeight = imgHeight * maxvolueW / imgWidth;
                if (scaleHeight < minvolueW) {
                    scaleHeight = minvolueW;
                }
                imgLayout.width = maxvolueW;
                imgLayout.height = scaleHeight;
            } else {
                if (imgWidth < minvolueW) {
                    imgWidth = minvolueW;
                    if (imgHeight < minvolueW) {
                        imgHeight = minvolueW;
                    }
                } else {
                    if (imgHeight < minvolueW) {
                        imgHeight = minvolueW;
                    }
                }
                imgLayout.width = imgWidth;
                imgLayout.height = imgHeight;
            }
        } else {
            // Taller than wide: a height at or over max is clamped with the width scaled, so 500 x
            // 1000 becomes 300, raised to 441, by 600. When the width is under min, both sides are
            // set to min.
            if (imgHeight >= maxvolueW) {
                int scaleWidth = imgWidth * maxvolueW / imgHeight;
                if (scaleWidth < minvolueW) {
                    scaleWidth = minvolueW;
                }
                imgLayout.width = scaleWidth;
                imgLayout.height = maxvolueW;
            } else {
                if (imgWidth < minvolueW) {
                    imgWidth = minvolueW;
                    imgHeight = minvolueW;
                } else {
                    if (imgHeight < minvolueW) {
                        imgHeight = minvolueW;
                    }
                }
                imgLayout.width = imgWidth;
                imgLayout.height = imgHeight;
            }
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        int width = imgLayout.width;
        int height = imgLayout.height;
        // Local pictures load from their path in grayscale with no size override. Server
        // thumbnails load at the computed size, with upload_background on error. Only server
        // pictures get the click listener, and the tag holds the item for it.
        if (dataList.get(position).isLocalData()) {
            Glide.with(context).load(url).bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.GrayscaleTransformation(context)}).into(holder.image);
        } else {
            Glide.with(context).load(url).override(width, height).error(R.mipmap.upload_background).into(holder.image);
        }

        if (!dataList.get(position).isLocalData()) {
            holder.image.setOnClickListener(clickListener);
        }
        holder.image.setTag(dataList.get(position));
    }

    /**
     * Non-drip picture rows with a non-empty event title show that title. The title is tagged with
     * a Bundle of position, datetemp (the event start time), eventid, imagepath (empty when the
     * cover is null), title and a null info.
     */
    private void bindImageTitle(int position, ImageNewsHolder holder, String eventTitle, String oadte, String eventId, String eventCoverPage1) {
        adjustImageTitleWidth(holder);
        if (eventTitle != null && !eventTitle.equals("")) {
            holder.titleText.setText(SystemUtil.buildEmojiText(context, eventTitle));
            holder.titleText.setOnClickListener(clickListener);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            if (oadte != null && !oadte.equals("")) {
                bundle.putLong("datetemp", Long.valueOf(oadte));
            }
            if (eventId != null && !eventId.equals("")) {
                bundle.putString("eventid", eventId);
            }
            if (eventCoverPage1 != null) {
                bundle.putString("imagepath", eventCoverPage1);
            } else {
                bundle.putString("imagepath", "");
            }
            bundle.putString("title", eventTitle);
            bundle.putParcelable("info", null);
            holder.titleText.setTag(bundle);
        } else {
            // Without a title, the row shows the event start date as yyyy-MM-dd in the device's
            // default time zone, and the Bundle carries an empty title. The click listener is set
            // only when that date string is not empty.
            String timetemp = oadte;
            LogUtil2.debug("creta===", oadte + "  " + position);

            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            if (StringUtil.isNotEmpty(timetemp)) {
                Long datetemp = Long.valueOf(timetemp);
                Date d = new Date(datetemp);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String datetime = sdf.format(d);
                holder.titleText.setText(SystemUtil.buildEmojiText(context, datetime));
                holder.titleText.setOnClickListener(clickListener);
                bundle.putLong("datetemp", Long.valueOf(timetemp));
            }
            if (eventId != null && !eventId.equals("")) {
                bundle.putString("eventid", eventId);
            }
            if (eventCoverPage1 != null) {
                bundle.putString("imagepath", eventCoverPage1);
            } else {
                bundle.putString("imagepath", "");
            }
            bundle.putString("title", "");
            bundle.putParcelable("info", null);
            holder.titleText.setTag(bundle);
        }
    }

    private void adjustImageTitleWidth(ImageNewsHolder holder) {
        int wideth = ScreenUtils.getScreenWidth((Activity) context);
        int deinsty = ScreenUtils.getDensityDpi((Activity) context);
        switch (wideth) {
            case SCREEN_WIDTH_480:
                holder.titleText.setMaxWidth(MAX_WIDTH_PERCENT_100 * deinsty / DENSITY_BASE);
                break;
            case SCREEN_WIDTH_1080:
                holder.titleText.setMaxWidth(MAX_WIDTH_PERCENT_100 * deinsty / DENSITY_BASE * MAX_WIDTH_PERCENT_140 / PERCENT_BASE);
                break;
        }

    }

    /**
     * Handed to each picture row's PraiseLayout on bind. Rows bound before this is set keep the
     * older listener until they are rebound.
     */
    public void setPraiseLayoutListener(PraiseLayout.PraiseListener praiseListener) {
        this.praiseLayoutListener = praiseListener;
    }

    /**
     * Drip rows show the avatar and make the date column INVISIBLE, so it still takes up its
     * space. Other rows hide the avatar and fill the date column. The avatar is clickable only for
     * server items.
     */
    private void bindImageAvatar(int position, ImageNewsHolder holder) {
        if (isDripView) {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.dateLayout.setVisibility(View.INVISIBLE);
            holder.avatar.setTag(dataList.get(position).getUid() + "");
            if (!dataList.get(position).isLocalData()) {
                holder.avatar.setOnClickListener(clickListener);
            }
            // Loads the path CutImagePath.get400ImagePath derives from the avatar, with the
            // default header as placeholder.
            Glide.with(context)
                    .load(CutImagePath.get400ImagePath(dataList.get(position).getAvatar()))
                    .placeholder(R.mipmap.defalt_header)
                    .into(holder.avatar);
        } else {
            holder.avatar.setVisibility(View.GONE);
            holder.dateLayout.setVisibility(View.VISIBLE);
            String timestamp = dataList.get(position).getCreate_time();
            if (!StringUtil.isEmpty(timestamp)) {
                String time = "";
                String[] pedata;
                if (timestamp != null && !timestamp.isEmpty()) {
                    time = timestamp;
                    pedata = DateTimeUtils.splitTimestampForDisplay(time);
                } else {
                    time = String.valueOf(System.currentTimeMillis());
                    pedata = DateTimeUtils.splitTimestampForDisplay(time);//返回发布是的日期和时间
                }
                String nowtime = String.valueOf(System.currentTimeMillis());
                String[] nowtimes = DateTimeUtils.splitTimestampForDisplay(nowtime);
                LogUtil2.debug("avrtime==", nowtimes[0] + "  " + pedata[0]);
                // splitTimestampForDisplay gives display parts for a time. When parts 0 and 1 both
                // match those of the current time, the upper line shows a fixed bold label at 11sp
                // and the lower line is hidden. Otherwise the upper line shows part 0 at 9sp, not
                // bold, and the lower line shows part 1. Bold and size are set in both branches
                // because the paint is reused on recycled rows.
                if (nowtimes[0].equals(pedata[0]) && nowtimes[1].equals(pedata[1])) {
                    holder.dateUp.setText("今天");
                    TextPaint tp = holder.dateUp.getPaint();
                    holder.dateUp.setTextSize(11.0f);
                    tp.setFakeBoldText(true);
                    holder.dateDown.setVisibility(View.GONE);
                } else {
                    holder.dateUp.setText(pedata[0]);
                    TextPaint tp = holder.dateUp.getPaint();
                    holder.dateUp.setTextSize(9.0f);
                    tp.setFakeBoldText(false);
                    holder.dateDown.setVisibility(View.VISIBLE);
                    holder.dateDown.setText(pedata[1]);
                }
            }
        }
    }

    private void unbindViews(ImageNewsHolder holder) {
    }

    /**
     * Holder for the multi-picture row, filled once, when item_upload_news is inflated.
     * pictureList is the horizontal strip of the moment's pictures.
     */
    static class NewsHolder {
        LinearLayout contentContainer, commentAndLikeLayout, dateLayout;
        TextView deleteButton, titleText, timeText, nickname, momentText, actionText, dateDown, dateUp, showMore, checkMoreComment;
        PraiseLayout praiseLayout;
        ProgressBar progressBar;
        ImageView avatar;
        MHorizontalListView pictureList;
        LinearLayout contentContainerOut, likeContainer;
        FullHeightListview commentListView;
    }

    @NonNull
    private View getUploadNewsView(final int position, View convertView, ViewGroup parent) {
        // Follows the same steps as getImageNewsView for moments with several pictures, with three
        // differences. The caption joins every picture's caption, the comment adapter gets no
        // input listener, and the pictures go into a horizontal list instead of one sized image.
        NewsHolder holder;
        String uidd = dataList.get(position).getUid();
        final CommentListData data = dataList.get(position);
        String eventTitle = dataList.get(position).getName();
        String oadte = String.valueOf(dataList.get(position).getEvent_start_time());
        final String eventId = dataList.get(position).getEvent_id();
        final String momentId = dataList.get(position).getMoment_id();
        String datetemp1 = String.valueOf(dataList.get(position).getCreate_time());
        String eventCoverPage1 = dataList.get(position).getEvent_cover_page();
        final String uid = dataList.get(position).getEvent_uid();
        final String status = dataList.get(position).getStatus();
        int commentCount = dataList.get(position).getComment_count();
        int likecount = dataList.get(position).getLike_count();

        final int moment_type = dataList.get(position).getMoment_type();
        boolean isLike = dataList.get(position).isIs_like();
        if (convertView != null) {
            holder = (NewsHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_upload_news, parent, false);
            holder = new NewsHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.upload_item_time1_news);
            holder.titleText = (TextView) convertView.findViewById(R.id.upload_item_specific_news);


            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.momentText = (TextView) convertView.findViewById(R.id.upload_momement_news);
            holder.actionText = (TextView) convertView.findViewById(R.id.tv_drip_name);
            holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.upload_item_photo_news);//时间
            holder.avatar = (ImageView) convertView.findViewById(R.id.img_drip_header);//头像
            holder.dateUp = (TextView) convertView.findViewById(R.id.upload_item_photo_news_up);
            holder.dateDown = (TextView) convertView.findViewById(R.id.upload_item_photo_news_down);
            holder.pictureList = (MHorizontalListView) convertView.findViewById(R.id.sub_listview_news);
            holder.showMore = (TextView) convertView.findViewById(R.id.news_item_showmore_news);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.upload_item_del_news);
            holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.news_pho_content_container);
            holder.commentAndLikeLayout = (LinearLayout) convertView.findViewById(R.id.news_commentandzan);
            holder.praiseLayout = (PraiseLayout) convertView.findViewById(R.id.news_);
            holder.praiseLayout = (PraiseLayout) convertView.findViewById(R.id.news_);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_pb_detail_bar);
            holder.contentContainerOut = (LinearLayout) convertView.findViewById(R.id.news_pho_content_container_out);
            holder.commentListView = (FullHeightListview) convertView.findViewById(R.id.news_content_container);
            holder.checkMoreComment = (TextView) convertView.findViewById(R.id.news_check_morecontent);
            holder.likeContainer = (LinearLayout) convertView.findViewById(R.id.news_zan_container);

            convertView.setTag(holder);
        }
        if (likecount <= 0 && commentCount <= 0) {
            holder.commentAndLikeLayout.setVisibility(View.GONE);
        } else {
            holder.commentAndLikeLayout.setVisibility(View.VISIBLE);
        }

        final int screenWidth = ScreenUtils.getScreenWidth((Activity) context);
        final int deinstysDpi = ScreenUtils.getDensityDpi((Activity) context);
        // Same caption width as the single-picture row: the screen width less 75dp, in px.
        int showContentTextWidth = screenWidth - RATIO_75 * deinstysDpi / DENSITY_DIVISOR;
        holder.contentContainer.removeAllViews();
        // buildContentText always returns a builder, possibly empty, never null.
        StringBuilder type_string = buildContentText(position);
        if (type_string != null) {
            if (type_string.toString().getBytes().length > 0) {
                holder.contentContainerOut.setVisibility(View.VISIBLE);
                //创建文本控件
                SceneListTextView sceneListTextView = new SceneListTextView(context);
                sceneListTextView.setTextSize(12);
                sceneListTextView.setTextShowWidth(showContentTextWidth);
                //调整控件高度，并精确设置高度
                int[] textLayout = EmojiTextMeasure.measureTextLayout(type_string.toString(), 12, showContentTextWidth);
                int textHight = textLayout[0];
                int oneContentHeigh = textLayout[1];
                LogUtil2.debug("testcontents", textHight + "   " + oneContentHeigh);
                // Same height rule as the single-picture row: lines times line height plus
                // UploadAdapter.PADDING_PX.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(showContentTextWidth, textHight * oneContentHeigh + UploadAdapter.PADDING_PX);
                // Same three-line cap as the single-picture row. The more button's tag is the new
                // caption view.
                if (textHight > 3) {
                    layoutParams.height = oneContentHeigh * 3 + UploadAdapter.PADDING_PX;
                    holder.showMore.setVisibility(View.VISIBLE);
                    holder.showMore.setTag(sceneListTextView);
                    holder.showMore.setText("更多");
                    holder.showMore.setOnClickListener(clickListener);
                } else {
                    holder.showMore.setVisibility(View.GONE);
                }

                sceneListTextView.setLayoutParams(layoutParams);
                sceneListTextView.setText(type_string.toString());
                holder.contentContainer.addView(sceneListTextView);
            } else {
                holder.contentContainerOut.setVisibility(View.GONE);
                holder.showMore.setVisibility(View.GONE);
            }
        }

        ArrayList<CommentListData.CommentEntity> comments = (ArrayList<CommentListData.CommentEntity>) dataList.get(position).getComment();

        // Shares MyApp.COMENT_MAX_COUNT with single-picture rows, so whichever row first has a
        // partial comment list sets the limit for both layouts.
        if (comments != null && comments.size() > 0 && commentCount > comments.size() && MyApp.COMENT_MAX_COUNT == -1) {
            MyApp.COMENT_MAX_COUNT = comments.size();
        }
        //comments.size() > MyApp.COMENT_MAX_COUNT时停止加载更多(MyApp.COMENT_MAX_COUNT为第一次加载的评论数量)
        if (comments != null && comments.size() > 0 && MyApp.COMENT_MAX_COUNT != -1 && commentCount > MyApp.COMENT_MAX_COUNT) {
            if (dataList.get(position).isShowAllComment()) {
                //当评论加载完全时，隐藏加载更多
                holder.checkMoreComment.setVisibility(View.GONE);
            } else {//评论太多，未完全显示
                holder.checkMoreComment.setVisibility(View.VISIBLE);
            }
        } else if (comments != null  && comments.size() > 0 && commentCount > comments.size()) {
            holder.checkMoreComment.setVisibility(View.VISIBLE);
        } else if (commentCount > 0 && (comments == null || comments.size() == 0)) {//当评论数不为0但是评论列表为空时
            holder.checkMoreComment.setVisibility(View.VISIBLE);
        } else {
            holder.checkMoreComment.setVisibility(View.GONE);
        }
        holder.checkMoreComment.setOnClickListener(clickListener);
        Bundle btnBundle = new Bundle();
        btnBundle.putString("CommentActivity_MOMENT_ID", momentId);
        btnBundle.putString("CommentActivity_EVENT_ID", eventId);
        btnBundle.putInt("id", position);
        holder.checkMoreComment.setTag(btnBundle);


        if (comments != null && comments.size() > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.commentListView.getLayoutParams();
            if (likecount > 0) {
                layoutParams.setMargins(0, LayoutParamsHelper.dpToPxExact(18.0F), 0, 0);//有赞时给评论列表留出顶部间距
            } else {
                layoutParams.setMargins(0, 0, 0, 0);//没有赞时去除间距
            }
            holder.commentListView.setVisibility(View.VISIBLE);
            // Unlike the single-picture row, this adapter is not given the context as an input
            // listener.
            CommentListAdapter commentListAdapter = new CommentListAdapter(eventId, momentId, position, uidd);
            commentListAdapter.setContext(context);
            if (dataList.get(position).isShowAllComment() == true) {//已经全部展示
                commentListAdapter.setShowAll(true);
            } else {//还未展开，如果comment没有全部加载,展示MyApp.COMENT_MAX_COUNT个
                if (MyApp.COMENT_MAX_COUNT != -1) {
                    CommentListAdapter.setMaxVisibleCount(MyApp.COMENT_MAX_COUNT);
                }
                commentListAdapter.setShowAll(false);
            }
            commentListAdapter.updateComments(comments, userProperties);
            holder.commentListView.setAdapter(commentListAdapter);
        } else {
            holder.commentListView.setVisibility(View.GONE);
            if (likecount == 0) {
                holder.commentAndLikeLayout.setVisibility(View.GONE);
            }
        }
        holder.likeContainer.removeAllViews();
        ArrayList<CommentListData.LikeEntity> likes = (ArrayList<CommentListData.LikeEntity>) dataList.get(position).getLike();
        if (likes != null && likes.size() > 0) {
            holder.likeContainer.setVisibility(View.VISIBLE);
        } else {
            holder.likeContainer.setVisibility(View.GONE);
        }
        // A new PraiseWidget is built on every bind, as in the single-picture row.
        PraiseWidget praiseWidget = new PraiseWidget(context, eventId);
        praiseWidget.setMaxCount(likecount);
        praiseWidget.setMomentId(momentId);
        praiseWidget.setEventId(eventId);
        praiseWidget.setHasMore(true);
        praiseWidget.setLikesAndProperties(likes, userProperties);
        LinearLayout layout = praiseWidget.getLayout();
        layout.setPadding(0, 0, 0, 0);
        // Here too, the widget's second child must be a GridView for this cast.
        GridView main = (GridView) layout.getChildAt(1);
        //去除padding
        main.setPadding(0, 0, 0, 0);
        holder.likeContainer.addView(layout);
        // Praise, delete and header are wired by the same steps as in the single-picture row,
        // using NewsHolder fields.
        bindNewsPraise(likes, position, holder, eventId, momentId, uid, praiseWidget, convertView,holder.commentListView,isLike);
        bindNewsBundle(position, data, eventId, momentId, holder, status);
        bindNewsAvatar(position, holder);

        // In drip mode the title shows the picture count, e.g. 4 for a moment with four pictures,
        // followed by the fixed text in momentText.
        if (isDripView) {

            if (dataList.get(position).isLocalData()) {
                holder.deleteButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.praiseLayout.setVisibility(View.GONE);
            } else {
                holder.nickname.setOnClickListener(clickListener);
                if (MyApp.getResultUser().getUid().equals(uidd)) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }
                holder.progressBar.setVisibility(View.GONE);
                holder.praiseLayout.setVisibility(View.VISIBLE);
            }
            holder.nickname.setTag(uidd+"");
            String nickname = dataList.get(position).getNickname();

            if (TextUtils.isEmpty(nickname))
                nickname = "";
            // Same 56-byte nickname cut as in the single-picture row.
            if (nickname.getBytes().length > 56)
                nickname = StringUtil.trimToByteLength(nickname, 56) + "...";

            holder.nickname.setText(EmojiSpanUtil.buildEmojiSpannable(context, nickname, false));

            holder.nickname.setVisibility(View.VISIBLE);
            holder.actionText.setText("在点滴中上传了");
            holder.momentText.setText("张照片");
            holder.titleText.setText(data.getPicture().size() + "");
        } else {
            if (moment_type == 3) {
                if (dataList.get(position).isLocalData()) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.praiseLayout.setVisibility(View.GONE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.praiseLayout.setVisibility(View.VISIBLE);
                }
                holder.nickname.setVisibility(View.GONE);
                holder.actionText.setText("上传了");
                holder.momentText.setText("小组的点滴");
                // The group name comes from the bound item, while the tap handler looks up the
                // group id by position at the moment of the tap.
                holder.titleText.setText("「"+data.getGroup_name() + "」");
                holder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug("===groupName====");
                        if (context instanceof NewsdActivity) {
                            ((NewsdActivity)context).needsRefresh =true;
                        }
                        SystemUtil.startActivityWithConfigurer(context, GroupDetailActivity.class, new SystemUtil.IntentConfigurer() {

                            @Override
                            public void configure(Intent intent) {
                                intent.putExtra("group_id_name", dataList.get(position).getGroup_id());

                            }
                        });
                    }
                });
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.praiseLayout.setVisibility(View.VISIBLE);
                holder.nickname.setVisibility(View.VISIBLE);
                holder.actionText.setText("");
                holder.momentText.setText("的照片");
                bindNewsTitle(position, holder, eventTitle, oadte, eventId, eventCoverPage1);
            }
        }
        setNewsTime(datetemp1, holder);
        // The picture strip is bound last, with a new CommentPictureAdapter.
        bindPictureList(data, holder);
        return convertView;
    }

    /**
     * Same praise wiring as setImageThumbnailAndPraise, for the multi-picture holder.
     */
    private void bindNewsPraise(ArrayList<CommentListData.LikeEntity> likes, int position,
                                NewsHolder holder, String eventId, String momentId, String uid, PraiseWidget praiseWidget, View convertView, FullHeightListview listView,boolean isLike){
        Bundle bundle = new Bundle();
        bundle.putString("eid", eventId);
        bundle.putString("mid", momentId);
        bundle.putString("to_uid", uid);
        bundle.putInt("position", position);
        holder.praiseLayout.setTag(bundle);
        holder.praiseLayout.setPraiseLayoutListener(praiseLayoutListener);
        holder.praiseLayout.setOnExitinputListener((CommentTextView.ExitInterceptor) context);
        holder.praiseLayout.setPraiseContainerView(praiseWidget);
        holder.praiseLayout.setParent(convertView);
        holder.praiseLayout.setContentListview(listView);
        if (isLike) {
            holder.praiseLayout.setPraised(true);
        }else {
            holder.praiseLayout.setPraised(false);
        }
    }

    /**
     * Same delete tag as bindImageBundle: pst holds the item, and data holds eventId, momentId,
     * position and status.
     */
    private void bindNewsBundle(int position, Parcelable data, String eventId, String momentId,
                                NewsHolder holder, String status) {
        holder.deleteButton.setOnClickListener(clickListener);
        String[] arrayData = new String[]{eventId, momentId, String.valueOf(position), status};
        Bundle bundleData = new Bundle();
        bundleData.putParcelable("pst", data);
        bundleData.putStringArray("data", arrayData);
        holder.deleteButton.setTag(bundleData);
    }

    /**
     * Joins the non-blank captions, trimmed, each prefixed by its 1-based picture index and
     * followed by a space. Captions a, blank and " b " give "1.a 3.b ", keeping the gap at 2.
     * Pictures with no captions give an empty builder.
     */
    @NonNull
    private StringBuilder buildContentText(int position) {
        List<CommentListData.PictureEntity> contents = dataList.get(position).getPicture();
        StringBuilder type_string = new StringBuilder();
        for (int i = 0; i < contents.size(); i++) {
            if (StringUtil.isNotEmpty(contents.get(i).getContent())) {
                String content = contents.get(i).getContent().trim();
                if (content != null && !content.equals("")) {
                    type_string.append(i + 1 + "." + content + " ");
                }
            }
        }
        return type_string;
    }

    /**
     * Wraps the text with emoji spans sized 10dp. It then copies the string, replacing every value
     * of EmojiTable's unicode-to-shortcode map with one fixed character; the first match switches
     * from the spanned text to the copy. showConfists is the screen width less 44dp in px.
     */
    private void replaceEmoji(NewsHolder holder, StringBuilder type_string) {
        int screenWidth = ScreenUtils.getScreenWidth((Activity) context);
        int deinsty = ScreenUtils.getDensityDpi((Activity) context);
        int showConfists = screenWidth - deinsty * 44 / DENSITY_DIVISOR;
        String content = type_string.toString();
        SpannableString value = new SpannableString(content);
        SpannableString s = EmojiSpanner.addEmojiSpansWithSize(context, value, DimensionUtil.dpToPx(10), DimensionUtil.dpToPx(10));

        Map<String, String> unicodeToShortcode = EmojiTable.getUnicodeToShortcode();
        String maxContent = null;
        boolean flag = false;
        for (String emojiValue : unicodeToShortcode.values()) {
            if (!flag) {
                String emojiEx = String.valueOf(s);
                if (emojiEx.contains(emojiValue)) {
                    maxContent = String.valueOf(s);
                    maxContent = maxContent.replace(emojiValue, "我");
                    flag = true;
                }
            } else {
                if (maxContent.contains(emojiValue)) {
                    maxContent = maxContent.replace(emojiValue, "我");
                }
            }
        }
    }

    /**
     * A null item leaves the strip as it was. The drip flag is passed on every bind, and item taps
     * go to itemClickListener only for server items.
     */
    private void bindPictureList(CommentListData dataObj, NewsHolder holder) {
        if (dataObj != null) {
            final CommentPictureAdapter pictureAdapter = new CommentPictureAdapter(context, dataObj);
            if (isDripView) {
                holder.pictureList.setIsDripView(true);
            } else {
                holder.pictureList.setIsDripView(false);
            }

            if (!dataObj.isLocalData()) {
                holder.pictureList.setOnItemClickListener(itemClickListener);
            }

            holder.pictureList.setAdapter(pictureAdapter);

            // While the strip is dragged or flung, the adapter shows picture numbers, and it hides
            // them once scrolling stops. Each branch changes the flag only when it differs from
            // the current value.
            holder.pictureList.setOnScrollStateChangedListener(new MHorizontalListView.OnScrollStateChangedListener() {
                @Override
                public void onScrollStateChanged(MHorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
                    switch (scrollState) {
                    case SCROLL_STATE_FLING:
                    case SCROLL_STATE_TOUCH_SCROLL:
                        if (!pictureAdapter.getShowNumbers()) {
                            pictureAdapter.setShowNumbers(true);
                        }
                        break;
                    case SCROLL_STATE_IDLE:
                        if (pictureAdapter.getShowNumbers()) {
                            pictureAdapter.setShowNumbers(false);
                        }
                        break;
                    }
                }
            });


        }
    }

    /**
     * Same time rule as setImageTime, for the multi-picture holder.
     */
    private void setNewsTime(String datetemp1, NewsHolder holder) {
        String timestr;
        if (isDripView) {
            if (StringUtil.isNotEmpty(datetemp1)) {
                timestr = DateTimeUtils.getFriendlyTime(Long.valueOf(datetemp1));
                holder.timeText.setText(timestr);
            }
        } else {
            if (StringUtil.isNotEmpty(datetemp1)) {
                timestr = DateTimeUtils.formatHourMinute(new Date(Long.valueOf(datetemp1)));
                holder.timeText.setText(timestr);
            }
        }
    }

    /**
     * Same two-cut width check as setImageMoreVisibility, except both passes start at prefix
     * length 27. Text of 27 characters or fewer is therefore never cut.
     */
    private void setNewsMoreVisibility(NewsHolder holder, int maxShowLength, String content, String maxTwowShowTextv, String maxThreeTextv, TextPaint paint, int textLength) {
        for (int j = 27; j < textLength; j++)
            if (paint.measureText(content.substring(0, j)) > maxShowLength) {
                maxTwowShowTextv = content.substring(j - 1);
                textLength = maxTwowShowTextv.length();
                break;
            }
        if (maxTwowShowTextv != null)
            for (int j = 27; j < textLength; j++)
                if (paint.measureText(content.substring(0, j)) > maxShowLength) {
                    maxThreeTextv = maxTwowShowTextv.substring(j - 1);
                    textLength = maxThreeTextv.length();
                    break;
                }
        if (maxThreeTextv != null) {
            //           超过三行显示...
            if (paint.measureText(maxThreeTextv) > maxShowLength) {
                holder.showMore.setVisibility(View.VISIBLE);
            } else {
                holder.showMore.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Same header and date-column rules as bindImageAvatar, for the multi-picture holder.
     */
    private void bindNewsAvatar(int position, NewsHolder holder) {
        if (isDripView) {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.dateLayout.setVisibility(View.INVISIBLE);
            holder.avatar.setTag(dataList.get(position).getUid() + "");
            if (!dataList.get(position).isLocalData()) {
                holder.avatar.setOnClickListener(clickListener);
            }
            Glide.with(context)
                    .load(CutImagePath.get400ImagePath(dataList.get(position).getAvatar()))
                    .placeholder(R.mipmap.defalt_header)
                    .into(holder.avatar);
        } else {
            holder.avatar.setVisibility(View.GONE);
            holder.dateLayout.setVisibility(View.VISIBLE);
            String timestamp = dataList.get(position).getCreate_time();


            if (!StringUtil.isEmpty(timestamp)) {
                String time = "";
                String[] pedata;
                if (timestamp != null && !timestamp.isEmpty()) {
                    time = timestamp;
                    pedata = DateTimeUtils.splitTimestampForDisplay(time);
                } else {
                    time = String.valueOf(System.currentTimeMillis());
                    pedata = DateTimeUtils.splitTimestampForDisplay(time);//返回发布是的日期和时间
                }
                String nowtime = String.valueOf(System.currentTimeMillis());
                String[] nowtimes = DateTimeUtils.splitTimestampForDisplay(nowtime);
                LogUtil2.debug("avrtime==", nowtimes[0] + "  " + pedata[0]);
                if (nowtimes[0].equals(pedata[0]) && nowtimes[1].equals(pedata[1])) {
                    holder.dateUp.setText("今天");
                    TextPaint tp = holder.dateUp.getPaint();
                    holder.dateUp.setTextSize(11.0f);
                    tp.setFakeBoldText(true);
                    holder.dateDown.setVisibility(View.GONE);
                } else {
                    holder.dateUp.setText(pedata[0]);
                    TextPaint tp = holder.dateUp.getPaint();
                    holder.dateUp.setTextSize(9.0f);
                    tp.setFakeBoldText(false);
                    holder.dateDown.setVisibility(View.VISIBLE);
                    holder.dateDown.setText(pedata[1]);
                }
            }
        }
    }

    /**
     * Same title and Bundle rules as bindImageTitle, except that the start time is tested with
     * StringUtil.isNotEmpty before it is put as datetemp.
     */
    private void bindNewsTitle(int position, NewsHolder holder, String eventTitle, String oadte, String eventId, String eventCoverPage1) {
        adjustNewsTitleWidth(holder);
        if (eventTitle != null && !eventTitle.equals("")) {
            holder.titleText.setText( SystemUtil.buildEmojiText(context,eventTitle));
            holder.titleText.setOnClickListener(clickListener);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            if (StringUtil.isNotEmpty(oadte)) {
                bundle.putLong("datetemp", Long.valueOf(oadte));
            }
            if (eventId != null && !eventId.equals("")) {
                bundle.putString("eventid", eventId);
            }
            if (eventCoverPage1 != null) {
                bundle.putString("imagepath", eventCoverPage1);
            } else {
                bundle.putString("imagepath", "");
            }
            bundle.putString("title", eventTitle);
            bundle.putParcelable("info", null);
            holder.titleText.setTag(bundle);
        } else {
            String timetemp = oadte;

            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            if (StringUtil.isNotEmpty(timetemp)) {
                Long datetemp = Long.valueOf(timetemp);
                Date d = new Date(datetemp);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String datetime = sdf.format(d);
                holder.titleText.setText(SystemUtil.buildEmojiText(context, datetime));
                holder.titleText.setOnClickListener(clickListener);
                bundle.putLong("datetemp", Long.valueOf(timetemp));
            }
            if (eventId != null && !eventId.equals("")) {
                bundle.putString("eventid", eventId);
            }
            if (eventCoverPage1 != null) {
                bundle.putString("imagepath", eventCoverPage1);
            } else {
                bundle.putString("imagepath", "");
            }
            bundle.putString("title", "");
            bundle.putParcelable("info", null);
            holder.titleText.setTag(bundle);
        }
    }

    /**
     * Same screen-width caps as adjustImageTitleWidth: 100dp at 480 px wide, 140dp at 1080 px wide.
     */
    private void adjustNewsTitleWidth(NewsHolder holder) {
        int width = ScreenUtils.getScreenWidth((Activity) context);
        int deinsty = ScreenUtils.getDensityDpi((Activity) context);
        switch (width) {
            case SCREEN_WIDTH_480:
                holder.titleText.setMaxWidth(MAX_WIDTH_PERCENT_100 * deinsty / DENSITY_BASE);
                break;
            case SCREEN_WIDTH_1080:
                holder.titleText.setMaxWidth(MAX_WIDTH_PERCENT_100 * deinsty / DENSITY_BASE * MAX_WIDTH_PERCENT_140 / PERCENT_BASE);
                break;
        }
    }

    /**
     * Asks ButterKnife to drop the bindings it keeps for this adapter object. Event row holders
     * are bound on their own object, in their constructor.
     */
    public void unbindViews() {
        ButterKnife.unbind(this);
    }
}
