/*
 * Feeds a list of moments, choosing among three row layouts: a single photo, a horizontal strip of
 * several photos, and an event created or added notice. getItemViewType picks the layout from the
 * moment type and the picture count, and getView hands off to one bind method. Each bind method
 * reuses a recycled row through its holder tag, then fills text, images, comments, likes and a
 * delete control. Most clicks go to the host's shared click listener, which gets its context from
 * view tags, while group and event links start activities directly. Scroll state for the photo
 * strips lives in adapter fields and in a Handler that hides the strip numbers once scrolling
 * ends.
 */
package com.belrevex.us.upload.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.comment_model.Properties;
import com.belrevex.us.ui.comment_details.comment_widget.CommentTextView;
import com.belrevex.us.ui.comment_details.LayoutParamsHelper;
import com.belrevex.us.ui.comment_details.praise_widget.FullHeightListview;
import com.belrevex.us.ui.comment_details.praise_widget.PraiseLayout;
import com.belrevex.us.ui.comment_details.praise_widget.PraiseWidget;
import com.belrevex.us.ui.group.GroupDetailActivity;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.upload.utils.ScreenUtils;
import com.belrevex.us.upload.widget.MHorizontalListView;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.DisplayUtils;
import com.belrevex.us.util.EmojiSpanUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.ServerTimeUtil;
import com.belrevex.us.util.SystemUtil;
import com.belrevex.us.util.Logger;
import com.belrevex.us.widget.scenelist.EmojiTextMeasure;
import com.belrevex.us.widget.scenelist.SceneListTextView;
import com.belrevex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 动态列表适配器，支持单图、多图和事件动态三种视图样式
 **/
public class UploadAdapter extends BaseAdapter {
    /**
     * Views, listeners and state for the moment list. Context is cast to Activity while rows are
     * bound, and the click listener (the host) must also be the ExitInterceptor of the input.
     */
    private static final String TAG = "UploadAdapter";
    private boolean loadingMore = false;
    /**
     * This is the backing list for every row. The constructor swaps a null list for an empty
     * LinkedList, so later calls may assume it is non-null.
     */
    private List<CommentListData> items;
    /**
     * File server base that is prefixed to relative picture and avatar paths. It is assigned here
     * and again in the constructor.
     */
    private String imageBaseUrl = ApiUrls.getFileUrl();
    private View.OnClickListener clickListener;
    private Context context;
    private int displayMode = 1;
    private boolean noMoreMessages = false;
    private View.OnLongClickListener contentLongClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    private Typeface typeface;

    /**
     * eventId, eventName and coverPagePath are overwritten each time openEventPage builds its
     * intent, so they hold the last event opened from this adapter.
     */
    String eventId = "0";
    String eventName = "";
    boolean showEventCover = true;
    /**
     * Server time captured once, when the adapter is created. openEventPage sends this value as
     * datetemp, not the moment's own time.
     */
    private Long createTimeStamp = ServerTimeUtil.getServerTimeMillis();
    String coverPagePath = "event/coverpage/default.jpg";
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Passed to every comment adapter and praise widget built during binding. It stays null until
     * setPropertiesMap is called.
     */
    private Map<String,Properties> pareAndPropertiesMap;
    /**
     * Handed to every PraiseLayout on bind, so it only reaches rows bound after it is set.
     */
    PraiseLayout.PraiseListener praiseLayoutListener;

    /**
     * All width limits for event rows are computed here and nowhere else, so a change in screen
     * width needs a new adapter before textMaxWidth is recomputed.
     */
    public UploadAdapter(List<CommentListData> items, Context context,
                         View.OnClickListener clickListener,
                         AdapterView.OnItemClickListener onItemClickListener) {
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
        this.itemClickListener = onItemClickListener;
        imageBaseUrl = ApiUrls.getFileUrl();
        // A null input becomes an empty LinkedList, so addItems, clearItems and getCommentData
        // never see null.
        if (items == null) {
            this.items = new LinkedList();
        }
        // The font is loaded once from assets and reused for every event start time label. A
        // missing font file makes this constructor throw.
        typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/apple_chancery.ttf");

        // 计算日程新事件的文字最大允许宽度=（屏幕宽度-外左边距-内左边距--内右边距）/2
        int textMaxWidthHalf = ((DisplayUtils
                .getScreenWidth(context) - DisplayUtils.dpToPx(context, 23.0F) * 2) - DisplayUtils.dpToPx(context, 56.0F));
        // A detached TextView at text size 10 serves only as a measuring tool for the fixed
        // phrases that surround the two names on an event row.
        TextView textView = new TextView(context);
        textView.setTextSize(10);
        float textWidth = textMaxWidthHalf - SystemUtil.measureTextWidth(textView, "在") - SystemUtil.measureTextWidth(textView, "「」小组创建了故事");
        // The width left over is split evenly between the user name and the group name. Example: a
        // 1080 px screen at 3x density gives 1080 - 138 - 168 = 774. If the two phrases measure 30
        // and 270 px, 774 - 300 = 474, and each name may take 237 px.
        textMaxWidth = textWidth / 2;
    }

    /**
     * The map is read at bind time, so only rows bound after this call receive the new map.
     */
    public void setPropertiesMap(Map<String, Properties> map) {
        this.pareAndPropertiesMap = map;
    }

    public Map<String, Properties> getPropertiesMap() {
        return pareAndPropertiesMap;
    }

    public List<CommentListData> getItems() {
        return items;
    }

    public void setPraiseLayoutListener(PraiseLayout.PraiseListener praiseListener) {
        this.praiseLayoutListener = praiseListener;
    }

    public void setContentLongClickListener(View.OnLongClickListener listener) {
        this.contentLongClickListener = listener;
    }

    /**
     * Appends without notifying the list view, so the caller must call notifyDataSetChanged. A
     * null list is ignored.
     */
    public void addItems(List<CommentListData> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
        }
    }

    public void setLoadingMore(boolean yes) {
        loadingMore = yes;
    }

    /**
     * Empties the shared list in place, so the reference returned by getItems sees the change too.
     */
    public void clearItems() {
        items.clear();
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * items is never null after construction, so this returns the list size. An empty list yields
     * no rows.
     */
    @Override
    public int getCount() {
        return items != null ? items.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        return getCommentData(position);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
     */
    public CommentListData getCommentData(int position) {
        return items.get(position);
    }

    /**
     * Types 0 and 3 split by picture count: one picture gives 0 (single photo row) and more than
     * one gives 1 (photo strip row). Types 1 and 2 give 2 (event notice row). Anything else,
     * including type 0 or 3 with no pictures, gives -1, and getView turns that into an empty View.
     */
    @Override
    public int getItemViewType(int position) {
        if (getCommentData(position).getMoment_type() == 0 || getCommentData(position).getMoment_type() == 3) {
            if (getCommentData(position).getPicture().size() == 1) {
                // 有图片
                return 0;
            } else if (getCommentData(position).getPicture().size() > 1) {
                // 有多个图片
                return 1;
            }
        } else if (getCommentData(position).getMoment_type() == 1 || getCommentData(position).getMoment_type() == 2) {
            // 新的类型
            return 2;
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // Declares four row types to the list recycler. getItemViewType hands out 0, 1 and 2 for
        // the real layouts.
        return 4;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The list only passes back a convertView that came from the same view type. That is what lets
     * each bind method cast the recycled tag to its own holder class.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        switch (getItemViewType(position)) {
            case 0:
                view = bindImageItemView(position, convertView, parent);
                break;
            case 1:
                view = bindTextItemView(position, convertView, parent);
                break;
            case 2:
                // 新的类型，创建事件
                view = bindEventNewsView(position, convertView, parent);
                break;
            case -1:
            default:
                view = new View(context);
        }
        return view;
    }

    /**
     * Inflates item_create_event_news once per recycled view and keeps the ButterKnife-bound
     * holder in its tag. Each call then rewrites the texts, images and listeners from the current
     * moment.
     */
    private View bindEventNewsView(int position, View convertView, ViewGroup parent) {
        ViewHolderEventNews holder = null;
        if (convertView != null) {
            holder = (ViewHolderEventNews) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_create_event_news, parent, false);
            holder = new ViewHolderEventNews(convertView);
            convertView.setTag(holder);
        }
        final CommentListData data = getCommentData(position);
        int moment_type = data.getMoment_type();
        // Only types 1 and 2 reach this method, so one of these two phrases is always applied:
        // created for type 1, added for type 2.
        if (moment_type == 1) {
            holder.event_create_add.setText("」小组创建了故事");
        } else if (moment_type == 2) {
            holder.event_create_add.setText("」小组添加了故事");
        }

        // 获取头像
        SystemUtil.loadImage(context, holder.icreateUserAvatar,
                data.getAvatar(), R.mipmap.defalt_header);
        holder.icreateUserName.setText("");
        holder.icreateUserName.setText(SystemUtil.buildEmojiText(context, data.getNickname()));
        holder.groupName.setText("");
        holder.groupName.setText(SystemUtil.buildEmojiText(context, data.getGroup_name()));
        // fitTextWidth must run after the new text is set. It measures the current text to choose
        // between the capped width and WRAP_CONTENT.
        fitTextWidth(holder.groupName);

        fitTextWidth(holder.icreateUserName);

        // 设置时间
        String createTime = DateTimeUtils.getFriendlyTime(Long.valueOf(data.getCreate_time()));
        holder.icreateTime.setText(createTime);

        // 设置事件的封面图片
        SystemUtil.loadImage(context, holder.icreate_event_pagecover,
                data.getEvent_cover_page(), R.mipmap.default_event);

        // 设置事件的名称
        holder.icreateEventTitle.setText(SystemUtil.buildEmojiText(context, data.getName()));
        // 时间格式
        String eventTime = DateTimeUtils.formatIsoDate(Long.valueOf(data.getEvent_start_time()));
        holder.icreateEventTimes.setText(eventTime);
        // The event start time is drawn in the asset font loaded by the constructor.
        holder.icreateEventTimes.setTypeface(typeface);
        // 点击小组名称
        holder.groupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("===groupName====");
                // The group id travels as the extra group_id_name. data is the final local
                // captured for this bind, and the next bind of this recycled row replaces the
                // listener with one for the new moment.
                SystemUtil.startActivityWithConfigurer(context,
                        GroupDetailActivity.class,
                        new SystemUtil.IntentConfigurer() {
                            @Override
                            public void configure(Intent intent) {
                                intent.putExtra("group_id_name", data.getGroup_id());
                            }
                        });
            }
        });
        // 点击头像
        holder.icreateUserAvatar.setOnClickListener(clickListener);
        // The shared click listener gets the poster's uid from the tag. The avatar and the name
        // carry the same tag, so the host handles both alike.
        holder.icreateUserAvatar.setTag(data.getUid());
        // 点击名称
        holder.icreateUserName.setOnClickListener(clickListener);
        holder.icreateUserName.setTag(data.getUid());
        // 点击页面封面
        holder.icreate_event_pagecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("===icreate_event_pagecover====");
                // The cover and the title both lead to the same event screen through
                // openEventPage.
                openEventPage(data);
            }
        });
        // 点击事件标题
        holder.icreateEventTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("===icreateEventTitle====");
                openEventPage(data);
            }
        });
        return convertView;
    }

    /**
     * Per-name width cap, set once in the constructor and read by fitTextWidth.
     */
    float textMaxWidth;

    /**
     * Caps the view at textMaxWidth only when its text is wider, and otherwise goes back to
     * WRAP_CONTENT. That second case undoes a cap left by an earlier moment in a recycled row.
     * Example: a 300 px name against a 237 px cap gets width 237, while a 120 px name wraps its
     * content. The view must already have layout params.
     */
    private void fitTextWidth(TextView textView) {
        float textWidth = SystemUtil.measureTextWidth(textView, textView.getText().toString());
        if (textWidth > textMaxWidth) {
            textView.getLayoutParams().width = (int) textMaxWidth;
        } else {
            textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Launches the event scene list through SystemUtil's configurer. The extras describe the event
     * by id, title and cover, and also carry the group id and the fixed source marker
     * TYPE_DYNAMIC.
     */
    private void openEventPage(final CommentListData data) {
        SystemUtil.startActivityWithConfigurer(context, SceneListActivity.class, new SystemUtil.IntentConfigurer() {
            @Override
            public void configure(Intent intent) {
                eventId = data.getEvent_id();
                eventName = data.getName();
                coverPagePath = data.getEvent_cover_page();
                intent.putExtra("datetemp", createTimeStamp);
                intent.putExtra("eventid", eventId);
                intent.putExtra("title", eventName);
                // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing
                // SceneListActivity in the task instead of stacking a second copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("imagepath", coverPagePath);
                intent.putExtra("key_group_id", data.getGroup_id());
                intent.putExtra("key_type_from", "TYPE_DYNAMIC");
            }
        });
    }


    public void setItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Text size in sp for the measured caption views in both photo row types.
     */
    public static final int TEXT_SIZE = 12;
    /**
     * IMAGE_MAX_WIDTH and IMAGE_MIN_HEIGHT are bounds that bindPhoto scales by densityDpi / 160 to
     * get the longest and shortest photo side allowed, in pixels.
     */
    public static final int IMAGE_MAX_WIDTH = 200;
    public static final int IMAGE_MIN_HEIGHT = 147;
    public static final String DEFAULT_COVER_PATH = "event/coverpage/default.jpg";
    /**
     * LEFT_MARGIN_DP together with BASE_DENSITY converts a 75 dp inset to pixels as 75 *
     * densityDpi / 160. That inset is subtracted from the screen width to get the caption width.
     */
    public static final int LEFT_MARGIN_DP = 75;
    public static final int BASE_DENSITY = 160;
    /**
     * Extra height in pixels added under each measured caption. It is evaluated once, when the
     * class loads.
     */
    public static final int PADDING_PX = DimensionUtil.dpToPx(5);

    @NonNull
    private View bindImageItemView(final int position, View convertView,
                                   final ViewGroup parent) {
        // View type 0 guarantees exactly one picture, so index 0 is the only one. Its url, size
        // string and caption feed the photo and the caption.
        String picturePathYuantu = items.get(position).getPicture().get(0)
                .getUrl();
        String name = items.get(position).getNickname();
        String specific = items.get(position).getName();
        String time = String
                .valueOf(items.get(position).getEvent_start_time());
        final String eventid = items.get(position).getEvent_id();

        String createTime = String.valueOf(items.get(position).getCreate_time());
        String imagepath = items.get(position).getAvatar();
        String coverPagePath = items.get(position).getEvent_cover_page();
        String mSize = items.get(position).getPicture().get(0).getSize();
        final String momentId = items.get(position).getMoment_id();
        final String to_uid = items.get(position).getEvent_uid();
        String content = items.get(position).getPicture().get(0).getContent();
        final int momentType = items.get(position).getMoment_type();
        final int comment_count = items.get(position).getComment_count();
        final int like_count = items.get(position).getLike_count();
        boolean is_like = items.get(position).isIs_like();

        // 获取缩略图链接
        String picturePath = ScreenUtils.thumbnailUrl(picturePathYuantu);

        // The thumbnail path is appended to the file server base to form the url that Glide loads.
        final String path = imageBaseUrl + picturePath;
        LogUtil2.debug("picture_id===", path);
        //获取用户id
        final String uid = items.get(position).getUid();
        LinearLayout layout = null;
            // A non-null convertView was built by this method, so it is a LinearLayout whose tag
            // already holds an ImageItemViewHolder. The findViewById calls only run after a fresh
            // inflate.
            if (convertView != null) {
                layout = (LinearLayout) convertView;

            } else {
                layout = (LinearLayout) LayoutInflater.from(context).inflate(
                        R.layout.item_upload_img, parent, false);
            }

            ImageItemViewHolder holder = null;
            if (convertView != null) {
                holder = (ImageItemViewHolder) layout.getTag();
            } else {
                holder = new ImageItemViewHolder();
                holder.timeText = (TextView) layout
                        .findViewById(R.id.upload_item_time1_img_img);
                holder.specificText = (TextView) layout
                        .findViewById(R.id.upload_item_specific_img);
                holder.nameText = (TextView) layout
                        .findViewById(R.id.upload_item_name_img);
                holder.photoImage = (ImageView) layout
                        .findViewById(R.id.upload_item_photo_img);

                // 主图片资源
                holder.subImage = (ImageView) layout
                        .findViewById(R.id.sub_img_img);
                holder.downLine = (ImageView) layout
                        .findViewById(R.id.upload_item_img_downline);
                holder.praiseLayout = (PraiseLayout) layout.findViewById(R.id.upload_img_praiseandcomment);
                //点赞容器
                holder.zanContainer = (LinearLayout) layout.findViewById(R.id.upload_img_zan_container);

                holder.commentAndZanLayout = (LinearLayout) layout.findViewById(R.id.upload_img_commentandzan);

                //内容新布局的容器
                holder.contentContainerOut = (LinearLayout) layout.findViewById(R.id.upload_img_content_container_out);
                holder.showMoreText = (TextView) layout.findViewById(R.id.upload_item_img_showmore_news);
                holder.preText = (TextView) layout.findViewById(R.id.upload_item_img_pre);
                holder.contentTitle = (TextView) layout.findViewById(R.id.upload_item_contentend_img);
                //内容的容器
                holder.contentContainer = (LinearLayout) layout.findViewById(R.id.upload_item_img_content_container);
                holder.commentListView = (FullHeightListview) layout.findViewById(R.id.upload_img_content_container);

                holder.checkMoreText = (TextView) layout.findViewById(R.id.upload_img_check_morecontent);
                holder.deleteText = (TextView) layout.findViewById(R.id.upload_img_delel);
                layout.setTag(holder);
            }
        //如果点赞数不为零，或者评论数不为零，则显示背景包裹线
        if (like_count > 0 || comment_count > 0) {
            // The framed comment and like area shows when either count is positive. It may still
            // be hidden further down, when there are no comment entries and no likes.
            holder.commentAndZanLayout.setVisibility(View.VISIBLE);
        } else {
            holder.commentAndZanLayout.setVisibility(View.GONE);
        }

        // Caption width is the screen width minus 75 dp in pixels. Example: 1080 px at 480 dpi
        // gives 1080 - 75 * 480 / 160 = 1080 - 225 = 855 px.
        int widthPixels = ScreenUtils.getScreenWidth((Activity) context) - (LEFT_MARGIN_DP * ScreenUtils.getDensityDpi((Activity) context)) / BASE_DENSITY;
        final int textWidth = widthPixels;

        //处理内容部分
        holder.contentContainer.removeAllViews();
        // A fresh SceneListTextView is built on every bind, so the container is emptied first. A
        // null or empty caption hides the whole caption block and the more link.
        if (null != content) {
            // A byte length of zero means an empty string, so only non-empty captions are drawn.
            if (content.getBytes().length > 0) {
                holder.contentContainerOut.setVisibility(View.VISIBLE);
                SceneListTextView sceneListTextView = new SceneListTextView(context);
                int textSize = TEXT_SIZE;
                sceneListTextView.setTextSize(textSize);
                sceneListTextView.setTextShowWidth(textWidth);

                //计算大小
                int[] sizeArray = EmojiTextMeasure.measureTextLayout(content, textSize, textWidth);
                LogUtil2.debug("testcontents", sizeArray[0] + "   " + sizeArray[1]);
                // The code treats the first measured value as a line count and the second as a
                // line height, so the full height is count * height + PADDING_PX.
                ViewGroup.LayoutParams resultLayoutParams = new ViewGroup.LayoutParams(textWidth, sizeArray[0] * sizeArray[1] + PADDING_PX);
                // Beyond three lines the view is clipped to three and the more link appears.
                // Example: 5 lines of 40 px with 15 px padding would need 215 px, but the view is
                // cut to 3 * 40 + 15 = 135 px.
                if (sizeArray[0] > 3) {
                    resultLayoutParams.height = sizeArray[1] * 3 + PADDING_PX;
                    holder.showMoreText.setVisibility(View.VISIBLE);
                    // The tag is the caption view itself, so the shared click listener can reach
                    // the clipped view.
                    holder.showMoreText.setTag(sceneListTextView);
                    holder.showMoreText.setText("更多");
                    holder.showMoreText.setOnClickListener(clickListener);
                } else {
                    holder.showMoreText.setVisibility(View.GONE);
                }
                sceneListTextView.setLayoutParams(resultLayoutParams);
                sceneListTextView.setText(content);
                holder.contentContainer.addView(sceneListTextView);
            } else {
                holder.contentContainerOut.setVisibility(View.GONE);
                holder.showMoreText.setVisibility(View.GONE);
            }
        } else {
            holder.contentContainerOut.setVisibility(View.GONE);
            holder.showMoreText.setVisibility(View.GONE);
        }

        //设置内容列表
        //先解析评论
        final ArrayList<CommentListData.CommentEntity> comments = (ArrayList<CommentListData.CommentEntity>) items.get(position).getComment();
        // MyApp.COMENT_MAX_COUNT is app-wide static state. The first bound moment whose comment
        // list is shorter than its comment_count fixes the cap at that list's size, and every
        // later row in every adapter reads the same value.
        if (comments != null && comments.size() > 0 && comment_count > comments.size() && MyApp.COMENT_MAX_COUNT == -1) {
            MyApp.COMENT_MAX_COUNT = comments.size();
        }
        // How check-more visibility comes out, with the cap at 3. Example: 3 comments loaded out
        // of 10 shows the link unless the moment is set to show all. 2 loaded out of 2 ends in the
        // last branch and hides it. 0 loaded out of 5 shows it, because none were delivered.
        if (comments != null && comments.size() > 0 && MyApp.COMENT_MAX_COUNT != -1 && comment_count > MyApp.COMENT_MAX_COUNT) {
            if (items.get(position).isShowAllComment()) {
                holder.checkMoreText.setVisibility(View.GONE);
            } else {
                holder.checkMoreText.setVisibility(View.VISIBLE);
            }
        } else {
            if (comments != null && comments.size() > 0 && comment_count > comments.size()) {
                holder.checkMoreText.setVisibility(View.VISIBLE);
            } else {
                if (comment_count > 0 && (comments == null || comments.size() == 0)) {
                    holder.checkMoreText.setVisibility(View.VISIBLE);
                } else {
                    holder.checkMoreText.setVisibility(View.GONE);
                }
            }
        }
        // The listener is always set, and the tag bundle tells the host which moment is meant:
        // moment id, event id and row position.
        holder.checkMoreText.setOnClickListener(clickListener);
        //传递位置信息
        Bundle dataMoment_img = new Bundle();
        dataMoment_img.putString("CommentActivity_MOMENT_ID", momentId);
        dataMoment_img.putString("CommentActivity_EVENT_ID", eventid);
        dataMoment_img.putInt("id", position);
        holder.checkMoreText.setTag(dataMoment_img);
        //初始化
        if (comments != null && comments.size() > 0) {
            //评论部分的相关操作
            LinearLayout.LayoutParams commentLp = (LinearLayout.LayoutParams) holder.commentListView.getLayoutParams();
            // An 18 dp top gap separates the comment list from the like strip only when likes sit
            // above it. Otherwise the margin is reset, since the recycled params keep the last
            // row's value.
            if (like_count > 0) {
                commentLp.setMargins(0, LayoutParamsHelper.dpToPxExact(18.0F), 0, 0);
            } else {
                commentLp.setMargins(0, 0, 0, 0);
            }
            holder.commentListView.setVisibility(View.VISIBLE);
            // A new comment adapter is built on every bind. The host (click listener) becomes the
            // input listener.
            CommentListAdapter adapter = new CommentListAdapter(eventid, momentId, position, uid);
            adapter.setContext(context);
            adapter.setInputListener((CommentTextView.ExitInterceptor) clickListener);
            if (items.get(position).isShowAllComment()) {
                adapter.setShowAll(true);
            } else {
                if (MyApp.COMENT_MAX_COUNT != -1) {
                    // setMaxVisibleCount is called on the class, so the limit is not tied to this
                    // row's adapter.
                    CommentListAdapter.setMaxVisibleCount(MyApp.COMENT_MAX_COUNT);
                }
                adapter.setShowAll(false);
            }
            // Comments and the properties map are supplied before setAdapter, so the list has its
            // data on first layout.
            adapter.updateComments(comments, pareAndPropertiesMap);
            holder.commentListView.setAdapter(adapter);
        } else {
            holder.commentListView.setVisibility(View.GONE);
            if (like_count == 0) {
                holder.commentAndZanLayout.setVisibility(View.GONE);
            }
        }

        // Likes are rebuilt from scratch on every bind, so any widget left from the recycled row
        // is removed first.
        holder.zanContainer.removeAllViews();
        ArrayList<CommentListData.LikeEntity> like = (ArrayList<CommentListData.LikeEntity>) items.get(position).getLike();
        if (like != null && like.size() > 0) {
            holder.zanContainer.setVisibility(View.VISIBLE);
        } else {
            holder.zanContainer.setVisibility(View.GONE);
        }
        //为了可以在点赞中显示更多，所以必须所有赞加起来后再次显示出来
        PraiseWidget praiseWidget = new PraiseWidget(context, eventid);
        // setMaxCount receives the server total, while setLikesAndProperties receives only the
        // loaded entries. The widget sees both.
        praiseWidget.setMaxCount(like_count);
        praiseWidget.setMomentId(momentId);
        praiseWidget.setEventId(eventid);
        praiseWidget.setHasMore(true);
        praiseWidget.setLikesAndProperties(like, pareAndPropertiesMap);
        LinearLayout praiseContainer = praiseWidget.getLayout();
        // Padding is zeroed on the widget root and on its second child. That child is cast to
        // GridView, so the widget's layout must keep a GridView at index 1 or the cast throws.
        praiseContainer.setPadding(0, 0, 0, 0);
        ((GridView) praiseContainer.getChildAt(1)).setPadding(0, 0, 0, 0);
        holder.zanContainer.addView(praiseContainer);
        // Runs after the like widget is built, because it hands that widget to the PraiseLayout
        // together with the row and the comment list.
        bindPraiseLayout(like, position, holder, eventid, momentId, to_uid, praiseWidget, layout, holder.commentListView, is_like);

        // 设置垃圾箱图片
        bindDeleteButton(position, holder, eventid, momentId, uid, to_uid);
        final int size = items.get(position).getPicture().size();

        // Only moment types 0 and 3 reach this row type, and bindSpecificText has a branch for
        // each.
        bindSpecificText(position, holder, specific, time, eventid, coverPagePath, momentType, size);

        bindNameText(holder, name, uid);

        bindTime(holder, createTime);

        bindAvatar(holder, imagepath, uid);

        // The photo is bound last. bindPhoto sizes the image view from the size string before
        // Glide loads into it.
        bindPhoto(position, holder, path, mSize);


        return layout;
    }

    /**
     * 绑定删除按钮
     *
     * @param position
     * @param holder
     * @param event_id
     * @param momentId_img
     * @param uid
     * @param to_uid
     */
    private void bindDeleteButton(int position, ImageItemViewHolder holder, String event_id, String momentId_img, String uid, String to_uid) {
        // 设置垃圾箱图片
        if (uid.equals(MyApp.getResultUser().getUid())) {
            // Only the poster gets the delete control. For the shared click listener, the tag
            // bundle carries the whole moment under pst and, under data, a string array of event
            // id, moment id and position.
            holder.deleteText.setOnClickListener(clickListener);

            String[] ss = new String[3];
            ss[0] = event_id;
            ss[1] = momentId_img;
            ss[2] = String.valueOf(position);
            Bundle data = new Bundle();
            data.putParcelable("pst", items.get(position));
            data.putStringArray("data", ss);
            holder.deleteText.setTag(data);

            holder.deleteText.setVisibility(View.VISIBLE);
        } else {
            holder.deleteText.setVisibility(View.GONE);
        }
    }

    /**
     * @param likeList_img 点赞List
     * @param position     位置信息
     * @param holder       ViewHolder
     * @param event_id     事件Uid
     * @param momentId_img 动态Uid
     * @param to_uid       事件的event_uid
     * @param praiseWidget 展示已赞头像列表
     * @param layout       整个Item的layout
     * @param listview     评论列表
     * @param has_like     对应数据中的isLike
     */
    private void bindPraiseLayout(ArrayList<CommentListData.LikeEntity> likeList_img, int position, ImageItemViewHolder holder, String event_id, String momentId_img, String to_uid, PraiseWidget praiseWidget, View layout, FullHeightListview listview, boolean has_like) {
        // 配置点赞的参数
        Bundle imgbundle = new Bundle();
        // The tag bundle keys eid, mid, to_uid and position identify the moment and the event
        // owner for whoever handles the like action.
        imgbundle.putString("eid", event_id);
        imgbundle.putString("mid", momentId_img);
        imgbundle.putString("to_uid", to_uid);
        imgbundle.putInt("position", position);
        holder.praiseLayout.setTag(imgbundle);

        // The adapter's listener is copied in on every bind, including null if none was set.
        holder.praiseLayout.setPraiseLayoutListener(praiseLayoutListener);
        // The host (click listener) receives the exit-input callback.
        holder.praiseLayout.setOnExitinputListener((CommentTextView.ExitInterceptor) clickListener);
        holder.praiseLayout.setPraiseContainerView(praiseWidget);
        holder.praiseLayout.setParent(layout);
        holder.praiseLayout.setContentListview(listview);
        // Praised state is taken from is_like each time, replacing the state left on a recycled
        // row.
        if (has_like) {
            holder.praiseLayout.setPraised(true);
        } else {
            holder.praiseLayout.setPraised(false);
        }
    }

    /**
     * @param position
     * @param holder
     * @param url    图片完整路径
     * @param size   图片尺寸字符串
     */
    private void bindPhoto(int position, ImageItemViewHolder holder, String url, String size) {
        // Sizes the photo view from the server size string, keeping both sides between a
        // density-scaled minimum and maximum. densityDpi / 160 is integer division: 480 dpi scales
        // by 3 (441 min, 600 max), but 420 dpi scales by 2 (294 min, 400 max).
        ViewGroup.LayoutParams layoutParams = holder.subImage.getLayoutParams();
        int densityDpi = ScreenUtils.getDensityDpi((Activity) context);
        LogUtil2.debug("density===", densityDpi + "");
        int initWidth = ScreenUtils.getWidthFromSize(size, densityDpi);
        int initHeight = ScreenUtils.getHeightFromSize(size, densityDpi);
        //最小边长和最大边长
        int minWidth = (densityDpi / 160) * IMAGE_MIN_HEIGHT;
        int maxWidth = (densityDpi / 160) * IMAGE_MAX_WIDTH;
        int width = 0;
        int height = 0;
        ScreenUtils.getScreenRatio((Activity) context);

        // Landscape or square photos: the width is clamped. Example at 3x: 1200 by 600 gives width
        // 600 and height 600 * 600 / 1200 = 300, which is raised to the 441 minimum.
        if (initWidth >= initHeight) {
            if (initWidth >= maxWidth) {
                //宽度取最大值，高度按比例，不小于最小值
                width = maxWidth;
                height = maxWidth * initHeight / initWidth;
                if (height < minWidth) {
                    height = minWidth;
                }
            } else {
                // A photo narrower than the minimum becomes a square of the minimum side. Example:
                // 300 by 200 gives 441 by 441.
                if (initWidth < minWidth) {
                    width = minWidth;
                    height = minWidth;
                } else {
                    width = initWidth;
                    if (initHeight < minWidth) {
                        height = minWidth;
                    } else {
                        height = initHeight;
                    }
                }
            }

            layoutParams.width = width;
            layoutParams.height = height;

        } else {
            // Portrait photos: the height is clamped instead. Example at 3x: 500 by 900 gives
            // height 600 and width 600 * 500 / 900 = 333, which is raised to 441.
            if (initHeight >= maxWidth) {
                //高度取最大值，宽度按比例，不小于最小值
                width = maxWidth * initWidth / initHeight;
                height = maxWidth;
                if (width < minWidth) {
                    width = minWidth;
                }
            } else {
                if (initWidth < minWidth) {
                    width = minWidth;
                    height = minWidth;
                } else {
                    width = initWidth;
                    if (initHeight < minWidth) {
                        height = minWidth;
                    } else {
                        height = initHeight;
                    }
                }
            }
            layoutParams.width = width;
            layoutParams.height = height;
            // Center crop fills the forced box when the computed size no longer matches the
            // photo's own shape.
            holder.subImage.setScaleType(ImageView.ScaleType.CENTER_CROP);// 裁剪
        }

        int imageWidth = layoutParams.width;
        int imageHeight = layoutParams.height;
        // override makes Glide decode at the computed box size. A failed load shows
        // upload_background.
        Glide.with(context).load(url)
                .override(imageWidth, imageHeight).error(R.mipmap.upload_background).into(
                holder.subImage);

        holder.subImage.setOnClickListener(clickListener);
        // The tag is the whole moment, unlike the uid tags on the avatar and the name, so the host
        // can tell which moment's photo was clicked.
        holder.subImage.setTag(items.get(position));
    }

    /**
     * @param holder
     * @param url    头像相对路径
     * @param uid
     */
    private void bindAvatar(ImageItemViewHolder holder, String url, String uid) {
        // 获取头像
        if (url != null && !url.equals("")) {
            // 完整链接长度不超过90时使用默认头像
            String path_img_temp = imageBaseUrl + url;
            // Example: if the base url plus the relative path comes to 80 bytes, the default
            // header is shown. At 91 bytes the image is loaded.
            if (path_img_temp.getBytes().length > 90) {
                Glide.with(context).load(path_img_temp).into(holder.photoImage);
                // Every branch sets the same click listener and uid tag, so the avatar stays
                // clickable even when only the default header is shown.
                holder.photoImage.setOnClickListener(clickListener);
                holder.photoImage.setTag(uid);

            } else {
                holder.photoImage.setImageResource(R.mipmap.defalt_header);
                holder.photoImage.setOnClickListener(clickListener);
                holder.photoImage.setTag(uid);
            }
        } else {
            // 设置默认头像
            holder.photoImage
                    .setImageResource(R.mipmap.defalt_header);
            holder.photoImage.setOnClickListener(clickListener);
            holder.photoImage.setTag(uid);
        }
    }

    /**
     * @param holder
     * @param timeStr
     */
    private void bindTime(ImageItemViewHolder holder, String timeStr) {
        // 设置创建时间
        if (!TextUtils.isEmpty(timeStr)) {
            // Only a non-empty string reaches Long.valueOf, and a non-numeric value makes it throw
            // NumberFormatException.
            holder.timeText.setText(DateTimeUtils.getFriendlyTime(Long.valueOf(timeStr)));
        }
    }

    /**
     * @param holder
     * @param name
     * @param uid
     */
    private void bindNameText(ImageItemViewHolder holder, String name, String uid) {
        if (name != null) {
            String n = "";
            if (!TextUtils.isEmpty(name)) {
                n = name;
            }
            // Byte length follows the platform default charset, UTF-8 on Android, where a CJK
            // character takes 3 bytes. Example: 20 such characters make 60 bytes, which is over
            // 56, so StringUtil cuts the name to 56 bytes and an ellipsis is appended.
            if (n.getBytes().length > 56) {
                n = StringUtil.trimToByteLength(name, 56) + "...";
            }
            // 对于文本是表情字符串，使用表情引擎转义
            holder.nameText.setText(EmojiSpanUtil.buildEmojiSpannable(
                    context, n, false));
            holder.nameText.setOnClickListener(clickListener);
            // A long press on the name goes to the content long-click listener, which stays null
            // until setContentLongClickListener is called.
            holder.nameText.setOnLongClickListener(contentLongClickListener);
            holder.nameText.setTag(uid);
        }
    }

    /**
     * @param position
     * @param holder
     * @param specific  事件名称
     * @param timeStr   事件开始时间戳
     * @param eventid   UUID
     * @param eventPath 事件封面路径
     * @param momentType 动态类型
     * @param size      图片数量
     */
    private void bindSpecificText(final int position, ImageItemViewHolder holder, String specific,
                                  String timeStr, String eventid, String eventPath, int momentType,int size) {
        // Type 3 is a group moment. The heading becomes the group name in corner brackets and
        // opens GroupDetailActivity. The position is read again at click time, so the list must
        // still hold the same moment then.
        if (momentType == 3) {
            holder.contentTitle.setText("小组的点滴");
            holder.preText.setVisibility(View.GONE);
            final String group_name = items.get(position).getGroup_name();
            holder.specificText.setText("「" + group_name + "」");
            holder.specificText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log("===groupName====");
                    SystemUtil.startActivityWithConfigurer(context,
                            GroupDetailActivity.class,
                            new SystemUtil.IntentConfigurer() {
                                @Override
                                public void configure(Intent intent) {
                                    intent.putExtra("group_id_name", items.get(position).getGroup_id());
                                }
                            });
                }
            });
        } else if (momentType == 0) {
            // Type 0 is a photo moment. Its heading always goes to the shared listener, which gets
            // the bundle tag set below.
            holder.contentTitle.setText("的照片");
            holder.preText.setVisibility(View.GONE);
            holder.specificText.setOnClickListener(clickListener);
            //没有事件名称的情况下，使用日期标题
            if (!TextUtils.isEmpty(specific)) {
                holder.specificText.setText(SystemUtil.buildEmojiText(context, specific));

                // The tag bundle holds position, datetemp, eventid, imagepath, title and info.
                // datetemp and eventid are left out when their strings are null or empty, while
                // imagepath and title fall back to an empty string.
                Bundle bundlespe = new Bundle();
                bundlespe.putInt("position", position);
                if (timeStr != null && !timeStr.equals("")) {
                    bundlespe.putLong("datetemp", Long.valueOf(timeStr));
                }
                if (eventid != null && !eventid.equals("")) {
                    bundlespe.putString("eventid", eventid);
                }
                if (eventPath != null) {
                    bundlespe.putString("imagepath", eventPath);
                } else {
                    bundlespe.putString("imagepath", "");
                }

                if (specific != null) {
                    bundlespe.putString("title", specific);
                } else {
                    bundlespe.putString("title", "");
                }
                // putParcelable with null stores the key info with a null value, so containsKey
                // reports true even though there is no object.
                bundlespe.putParcelable("info", null);

                // 点事件名字进去
                holder.specificText.setTag(bundlespe);
            } else {
                LogUtil2.debug("creta===", timeStr + "  " + position);
                // Without an event name, the heading shows the start time as a yyyy-MM-dd date in
                // the device's default time zone. A null time leaves the heading text unchanged.
                if (timeStr != null) {
                    Long timeStampLong = Long.valueOf(timeStr).longValue();
                    Date showtime = new Date(timeStampLong);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd");
                    holder.specificText
                            .setText(SystemUtil.buildEmojiText(context, simpleDateFormat
                                    .format(showtime)));
                    holder.specificText.setOnClickListener(clickListener);
                }
                // This bundle is built the same way as in the named branch, so the host gets the
                // same keys for both kinds of heading.
                Bundle bundlespe = new Bundle();
                // 位置信息
                bundlespe.putInt("position", position);
                // 事件时间
                if (timeStr != null && !timeStr.equals("")) {
                    bundlespe.putLong("datetemp", Long.valueOf(timeStr));
                }
                // 事件id => uuid
                if (eventid != null && !eventid.equals("")) {
                    bundlespe.putString("eventid", eventid);
                }
                // 事件图片,封皮
                if (eventPath != null) {
                    bundlespe.putString("imagepath", eventPath);
                } else {
                    bundlespe.putString("imagepath", "");
                }

                if (specific != null) {
                    bundlespe.putString("title", specific);
                } else {
                    bundlespe.putString("title", "");
                }
                bundlespe.putParcelable("info", null);

                // 点事件名字进去
                holder.specificText.setTag(bundlespe);
            }
        }
    }

    /**
     * 显示更多按钮
     *
     * @param parent
     * @return
     */
    @NonNull
    private View createMoreButton(ViewGroup parent) {
        // Inflates the load-more footer and wires its button to the shared listener. Once
        // noMoreMessages is set, the button is disabled and relabeled.
        View view;
        view = LayoutInflater.from(context).inflate(R.layout.item_more,
                parent, false);
        Button moreButton = (Button) view.findViewById(R.id.item_btn_more);
        moreButton.setOnClickListener(clickListener);
        if (noMoreMessages) {
            moreButton.setEnabled(false);
            moreButton.setText("没有更多消息");
        }
        return view;
    }

    @NonNull
    private View bindTextItemView(final int position, View convertView,
                                  ViewGroup parent) {
        // Reads every field of the moment up front. View type 1 means more than one picture, and
        // the horizontal strip shows them all.
        String userid = items.get(position).getUid();
        // eventTitle comes from getName and becomes the heading text. useNick comes from
        // getNickname and is the name shown.
        String eventTitle = items.get(position).getName();
        String startTime = String.valueOf(items.get(position).getEvent_start_time());
        final String event_id = items.get(position).getEvent_id();

        String time = String.valueOf(items.get(position).getCreate_time());//添加事件的时间
        String eventPath = items.get(position).getEvent_cover_page();//事件的封皮图
        String useNick = items.get(position).getNickname();
        String iamgePath = items.get(position).getAvatar();

        final String momentId = items.get(position).getMoment_id();
        final String to_uid = items.get(position).getEvent_uid();
        final int comment_count = items.get(position).getComment_count();
        final int like_count = items.get(position).getLike_count();
        int moment_type = items.get(position).getMoment_type();
        final boolean islike = items.get(position).isIs_like();
        final CommentListData data = items.get(position);
        TextItemViewHolder holder = null;
        View view = null;
        // Recycled views of this type carry a TextItemViewHolder tag, so the lookups only happen
        // on the first inflation.
        if (convertView != null) {
            holder = (TextItemViewHolder) convertView.getTag();
            view = convertView;
        } else {
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_upload, parent, false);
            holder = new TextItemViewHolder();
            holder.timeText = (TextView) view
                    .findViewById(R.id.upload_item_time1);
            holder.specificText = (TextView) view
                    .findViewById(R.id.upload_item_specific);
            holder.nameText = (TextView) view
                    .findViewById(R.id.upload_item_name);
            holder.photoImage = (ImageView) view
                    .findViewById(R.id.upload_item_photo);
            holder.horizontalList = (MHorizontalListView) view
                    .findViewById(R.id.sub_listview);
            holder.downLine = (ImageView) view
                    .findViewById(R.id.upload_item_downline);
            //删除按钮
            holder.deleteText = (TextView) view
                    .findViewById(R.id.upload_delel);
            //点赞部分
            holder.praiseLayout = (PraiseLayout) view.findViewById(R.id.upload_praiseandcomment);
            //点赞容器部分
            holder.commentAndZanLayout = (LinearLayout) view.findViewById(R.id.upload_commentandzan);
            //内容容器部分
            holder.contentContainer = (LinearLayout) view.findViewById(R.id.upload_pho_content_container);
            holder.preText = (TextView) view.findViewById(R.id.upload_item_pre);
            //内容显示部分
            holder.contentOut = (LinearLayout) view.findViewById(R.id.upload_item_content_out);
            holder.showMoreText = (TextView) view.findViewById(R.id.content_more);
            holder.titleText = (TextView) view.findViewById(R.id.upload_item_contentend);
            holder.commentListView = (FullHeightListview) view.findViewById(R.id.upload_content_container);

            //检查更多评论部分
            holder.checkMoreText = (TextView) view.findViewById(R.id.upload_check_morecontent);
            //赞 容器
            holder.zanContainer = (LinearLayout) view.findViewById(R.id.upload_zan_container);

            view.setTag(holder);
        }
        //如果点赞数不为零，或者评论数不为零，则显示背景包裹线
        if (like_count > 0 || comment_count > 0) {
            holder.commentAndZanLayout.setVisibility(View.VISIBLE);
        } else {
            holder.commentAndZanLayout.setVisibility(View.GONE);
        }

        // Same caption width rule as the single photo row: the screen width minus 75 dp in pixels.
        int widthPixels = ScreenUtils.getScreenWidth((Activity) context) - (LEFT_MARGIN_DP * ScreenUtils.getDensityDpi((Activity) context)) / BASE_DENSITY;
        final int textWidth = widthPixels;

        //处理内容部分
        holder.contentContainer.removeAllViews();
        // buildContentText returns an empty builder when no picture has a caption, and that hides
        // the caption block below.
        StringBuilder stringBuilder = buildContentText(position);
        if (null != stringBuilder) {
            if (stringBuilder.toString().getBytes().length > 0) {
                holder.contentOut.setVisibility(View.VISIBLE);
                SceneListTextView sceneListTextView = new SceneListTextView(context);
                int textSize = TEXT_SIZE;
                sceneListTextView.setTextSize(textSize);
                sceneListTextView.setTextShowWidth(textWidth);

                //计算大小
                int[] sizeArray = EmojiTextMeasure.measureTextLayout(stringBuilder.toString(), textSize, textWidth);
                LogUtil2.debug("testcontents", sizeArray[0] + "   " + sizeArray[1]);
                ViewGroup.LayoutParams resultLayoutParams = new ViewGroup.LayoutParams(textWidth, sizeArray[0] * sizeArray[1] + PADDING_PX);
                // Beyond three lines the caption is clipped to three, and the more link carries
                // the text view as its tag, as in the single photo row.
                if (sizeArray[0] > 3) {
                    resultLayoutParams.height = sizeArray[1] * 3 + PADDING_PX;
                    holder.showMoreText.setVisibility(View.VISIBLE);
                    holder.showMoreText.setTag(sceneListTextView);
                    holder.showMoreText.setText("更多");
                    holder.showMoreText.setOnClickListener(clickListener);
                } else {
                    holder.showMoreText.setVisibility(View.GONE);
                }
                sceneListTextView.setLayoutParams(resultLayoutParams);
                sceneListTextView.setText(stringBuilder.toString());
                holder.contentContainer.addView(sceneListTextView);
            } else {
                holder.contentOut.setVisibility(View.GONE);
                holder.showMoreText.setVisibility(View.GONE);
            }
        }

        //设置内容列表
        //先解析评论
        final ArrayList<CommentListData.CommentEntity> comments = (ArrayList<CommentListData.CommentEntity>) items.get(position).getComment();
        // Shares MyApp.COMENT_MAX_COUNT with the single photo row, so whichever row type binds
        // first may fix the cap for both.
        if (comments != null && comments.size() > 0 && comment_count > comments.size() && MyApp.COMENT_MAX_COUNT == -1) {
            MyApp.COMENT_MAX_COUNT = comments.size();
        }
        if (comments != null && comments.size() > 0 && MyApp.COMENT_MAX_COUNT != -1 && comment_count > MyApp.COMENT_MAX_COUNT) {
            if (items.get(position).isShowAllComment()) {
                holder.checkMoreText.setVisibility(View.GONE);
            } else {
                holder.checkMoreText.setVisibility(View.VISIBLE);
            }
        } else {
            if (comments != null && comments.size() > 0 && comment_count > comments.size()) {
                holder.checkMoreText.setVisibility(View.VISIBLE);
            } else {
                if (comment_count > 0 && (comments == null || comments.size() == 0)) {
                    holder.checkMoreText.setVisibility(View.VISIBLE);
                } else {
                    holder.checkMoreText.setVisibility(View.GONE);
                }
            }
        }
        holder.checkMoreText.setOnClickListener(clickListener);
        //传递位置信息
        Bundle dataMoment_img = new Bundle();
        dataMoment_img.putString("CommentActivity_MOMENT_ID", momentId);
        dataMoment_img.putString("CommentActivity_EVENT_ID", event_id);
        dataMoment_img.putInt("id", position);
        holder.checkMoreText.setTag(dataMoment_img);
        if (comments != null && comments.size() > 0) {
            LinearLayout.LayoutParams commentLp = (LinearLayout.LayoutParams) holder.commentListView.getLayoutParams();
            if (like_count > 0) {
                commentLp.setMargins(0, LayoutParamsHelper.dpToPxExact(18.0F), 0, 0);
            } else {
                commentLp.setMargins(0, 0, 0, 0);
            }
            holder.commentListView.setVisibility(View.VISIBLE);
            // userid is the moment poster's uid, passed in the same slot the single photo row uses
            // for its uid.
            CommentListAdapter adapter = new CommentListAdapter(event_id, momentId, position, userid);
            adapter.setContext(context);
            adapter.setInputListener((CommentTextView.ExitInterceptor) clickListener);
            if (items.get(position).isShowAllComment()) {
                adapter.setShowAll(true);
            } else {
                if (MyApp.COMENT_MAX_COUNT != -1) {
                    CommentListAdapter.setMaxVisibleCount(MyApp.COMENT_MAX_COUNT);
                }
                adapter.setShowAll(false);
            }
            adapter.updateComments(comments, pareAndPropertiesMap);
            holder.commentListView.setAdapter(adapter);
        } else {
            holder.commentListView.setVisibility(View.GONE);
            if (like_count == 0) {
                holder.commentAndZanLayout.setVisibility(View.GONE);
            }
        }

        holder.zanContainer.removeAllViews();
        ArrayList<CommentListData.LikeEntity> like = (ArrayList<CommentListData.LikeEntity>) items.get(position).getLike();
        if (like != null && like.size() > 0) {
            holder.zanContainer.setVisibility(View.VISIBLE);
        } else {
            holder.zanContainer.setVisibility(View.GONE);
        }
        //为了可以在点赞中显示更多，所以必须所有赞加起来后再次显示出来
        PraiseWidget praiseWidget = new PraiseWidget(context, event_id);
        praiseWidget.setMaxCount(like_count);
        praiseWidget.setMomentId(momentId);
        praiseWidget.setEventId(event_id);
        praiseWidget.setHasMore(true);
        praiseWidget.setLikesAndProperties(like, pareAndPropertiesMap);
        LinearLayout praiseContainer = praiseWidget.getLayout();
        praiseContainer.setPadding(0, 0, 0, 0);
        ((GridView) praiseContainer.getChildAt(1)).setPadding(0, 0, 0, 0);
        holder.zanContainer.addView(praiseContainer);
        // The whole row view is handed to the PraiseLayout, matching what the single photo row
        // passes.
        bindPraiseLayout(like, position, holder, event_id, momentId, to_uid, praiseWidget, view, holder.commentListView, islike);

        // 设置垃圾箱图片
        bindDeleteButton(position, event_id, momentId, holder, userid, to_uid);

        // The parameter order differs from the single photo overload, and the holder type selects
        // this version.
        bindSpecificText(position, eventTitle,
                startTime, event_id, eventPath, holder,
                moment_type, data.getPicture().size());


        bindNameText(userid, useNick, holder);

        bindTime(time, holder);

        bindAvatar(userid, iamgePath, holder);

        // The strip gets a new PhotoListAdapter on every bind, built from the whole moment.
        bindHorizontalList(data, holder);
        return view;
    }

    /**
     * Joins the non-blank captions as index, dot, caption and a space. The number is the picture's
     * position, so gaps stay visible. Example: captions a, null and ' b ' give '1.a 3.b '.
     */
    @NonNull
    private StringBuilder buildContentText(int position) {
        List<CommentListData.PictureEntity> entities = items.get(position).getPicture();

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < entities.size(); i++) {
            String contentText = entities.get(i).getContent();
            if (contentText != null) {
                contentText = contentText.trim();
            }

            if (contentText != null && !contentText.equals("")) {
                // i + 1 is evaluated before the string concatenation because + groups left to
                // right. So the index prints as a number, not as i followed by 1.
                stringBuilder.append(i + 1 + "." + contentText + " ");
            }
        }
        return stringBuilder;
    }

    /**
     * Same delete rule as the single photo row: only the poster gets the control and the tag
     * bundle.
     */
    private void bindDeleteButton(int position, String event_id, String momentId, TextItemViewHolder holder, String userid, String to_uid) {
        // 设置垃圾箱图片
        if (userid.equals(MyApp.getResultUser().getUid())) {
            holder.deleteText.setOnClickListener(clickListener);

            String[] ss = new String[3];
            ss[0] = event_id;
            ss[1] = momentId;
            ss[2] = String.valueOf(position);
            Bundle data = new Bundle();
            data.putParcelable("pst", items.get(position));
            data.putStringArray("data", ss);
            holder.deleteText.setTag(data);

            holder.deleteText.setVisibility(View.VISIBLE);
        } else {
            holder.deleteText.setVisibility(View.GONE);
        }
    }

    /**
     * @param likeList_img 点赞List
     * @param position     位置信息
     * @param holder       ViewHolder
     * @param event_id     事件Uid
     * @param momentId_img 动态Uid
     * @param to_uid       事件的event_uid
     * @param praiseWidget 展示已赞头像列表
     * @param layout       整个Item的layout
     * @param listview     评论列表
     * @param has_like     对应数据中的isLike
     */
    private void bindPraiseLayout(ArrayList<CommentListData.LikeEntity> likeList_img, int position, TextItemViewHolder holder, String event_id, String momentId_img, String to_uid, PraiseWidget praiseWidget, View layout, FullHeightListview listview, boolean has_like) {
        // 配置点赞的参数
        Bundle imgbundle = new Bundle();
        imgbundle.putString("eid", event_id);
        imgbundle.putString("mid", momentId_img);
        imgbundle.putString("to_uid", to_uid);
        imgbundle.putInt("position", position);
        holder.praiseLayout.setTag(imgbundle);

        // Copies the adapter's praise listener and exit interceptor on every bind, as the single
        // photo overload does.
        holder.praiseLayout.setPraiseLayoutListener(praiseLayoutListener);
        holder.praiseLayout.setOnExitinputListener((CommentTextView.ExitInterceptor) clickListener);
        holder.praiseLayout.setPraiseContainerView(praiseWidget);
        holder.praiseLayout.setParent(layout);
        holder.praiseLayout.setContentListview(listview);
        if (has_like) {
            holder.praiseLayout.setPraised(true);
        } else {
            holder.praiseLayout.setPraised(false);
        }
    }

    /**
     * @param holder
     * @param data
     */
    private void bindHorizontalList(final CommentListData data, TextItemViewHolder holder) {

        // Wires the photo strip with its adapter, the item click listener from the constructor,
        // and a scroll listener. The scroll listener shows picture numbers while the strip scrolls
        // and hides them once scrolling stops.
        if (data != null) {

            final PhotoListAdapter adapter = new PhotoListAdapter(context, data);

            holder.horizontalList.setAdapter(adapter);
            holder.horizontalList.setOnItemClickListener(itemClickListener);
            // 监听横向图片列表的滚动状态
            holder.horizontalList.setOnScrollStateChangedListener(new MHorizontalListView.OnScrollStateChangedListener() {
                @Override
                public void onScrollStateChanged(ScrollState scrollState) {
                    // The strip that last scrolled becomes the one tracked in scrollListView, and
                    // reportScrollEnd later clears it. Only one strip is tracked at a time.
                    scrollListView = holder.horizontalList;
                    // With exactly three pictures whose widths plus a 5 dp border stay below
                    // MyApp.s_w, scroll events are ignored. Example: three 300 px children plus 15
                    // px come to 915, which is under an s_w of 1080, so nothing changes.
                    if (scrollListView.getAdapter().getCount() == 3) {
                        int totalWidth = DimensionUtil.dpToPx(5);//边框5dp
                        for (int i = 0; i < 3; i++) {
                            if (scrollListView.getChildAt(i) != null) {
                                totalWidth += scrollListView.getChildAt(i).getWidth();
                            }
                        }
                        if (totalWidth < MyApp.s_w) {
                            return;
                        }
                    }
                    // Fling sets flingingScroll and falls through to the reporting code below, and
                    // touch scroll goes there directly. Idle clears the fling flag and, unless the
                    // host marked scrolling as busy, posts message 0 with a 10 ms delay so that
                    // reportScrollEnd runs on the Handler.
                    switch (scrollState) {
                        case SCROLL_STATE_FLING:
                            flingingScroll = true;
                            break;
                        case SCROLL_STATE_TOUCH_SCROLL:
                            break;
                        case SCROLL_STATE_IDLE:
                            flingingScroll = false;
                            if (!scrollBusy) {
                                refreshHandler.sendEmptyMessageDelayed(0, 10);
                            }
                            return;
                        default:
                            return;
                    }
                    LogUtil2.error(TAG, "Event___horlist___scroll：" + scrollListView.getScrollX() + "," + scrollListView.getX() + "," + scrollListView.getLeft() + scrollListView.getWidth() + "," + scrollListView.getPaddingLeft() + "," + scrollListView.getTranslationX());
                    // Any fling or touch scroll that gets this far marks the strip as moving.
                    flingingScroll = true;
                    if (!scrollReported) {
                        // 判断滑动停留时间
                        long scrollStopTime = System.currentTimeMillis() - lastScrollEndTime;
                        // Numbers are shown once per scroll, and only if at least 50 ms have
                        // passed since the last reportScrollEnd. A scroll that resumes within 50
                        // ms does not show them.
                        if (scrollStopTime >= 50) {
                            scrollReported = true;
                            adapter.setNumbersVisible(scrollReported);
                        }
                    }
                }
            });
        }
    }

    /**
     * Scroll tracking shared by all strips in the list: the tracked strip, the host's busy flag,
     * whether a fling is active, when the last scroll ended and whether numbers have been shown in
     * the current scroll.
     */
    private MHorizontalListView scrollListView;
    private int scrollPosition = 0;
    private boolean scrollBusy = false;
    private boolean flingingScroll = false;
    private long lastScrollEndTime = 0;
    private boolean scrollReported = false;
    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that builds the adapter. The adapter must therefore be created on a Looper thread such as
     * the main thread. Every message it receives triggers reportScrollEnd.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            reportScrollEnd();
            super.handleMessage(msg);
        }
    };

    /**
     * The host sets this while the list is busy. Clearing it with no fling in progress schedules
     * the same delayed end report that the idle state uses.
     */
    public void setScrollBusy(boolean busy) {
        scrollBusy = busy;
        if (!scrollBusy && !flingingScroll) {
            refreshHandler.sendEmptyMessageDelayed(0, 10);
        }
    }

    /**
     * Does nothing when no strip is tracked, so repeated end reports have no further effect.
     * Otherwise it resets scrollReported, stamps the end time used by the 50 ms check, hides the
     * numbers and stops tracking the strip.
     */
    public void reportScrollEnd() {
        if (scrollListView != null) {
            scrollReported = false;
            lastScrollEndTime = System.currentTimeMillis();
            // The cast holds for strips bound by this adapter, since bindHorizontalList gives each
            // of them a PhotoListAdapter.
            PhotoListAdapter adapter = (PhotoListAdapter) scrollListView.getAdapter();
            adapter.hideNumbers(scrollListView);
            scrollListView = null;
        }
    }

    /**
     * @param userid
     * @param iamgePath 头像相对路径
     * @param holder
     */
    private void bindAvatar(String userid, String iamgePath, TextItemViewHolder holder) {
        // 获取头像
        if (iamgePath != null && !iamgePath.equals("")) {
            // 完整链接长度不超过90时使用默认头像
            String path_temp = imageBaseUrl + iamgePath;
            // Same 90-byte rule as the single photo row: a full url longer than 90 bytes is
            // loaded, and any other gets the default header.
            if (path_temp.getBytes().length > 90) {
                Glide.with(context).load(path_temp).into(holder.photoImage);
                holder.photoImage.setOnClickListener(clickListener);
                holder.photoImage.setTag(userid);

            } else {
                holder.photoImage
                        .setImageResource(R.mipmap.defalt_header);
                holder.photoImage.setOnClickListener(clickListener);
                holder.photoImage.setTag(userid);
            }
        } else {
            // 设置默认头像
            holder.photoImage.setImageResource(R.mipmap.defalt_header);
            holder.photoImage.setOnClickListener(clickListener);
            holder.photoImage.setTag(userid);
        }
    }

    /**
     * @param time
     * @param holder
     */
    private void bindTime(String time, TextItemViewHolder holder) {
        // 设置创建时间
        if (!TextUtils.isEmpty(time)) {
            // Same parsing rule as the single photo row: Long.valueOf is applied only to a
            // non-empty string.
            holder.timeText.setText(DateTimeUtils.getFriendlyTime(Long.valueOf(time)));
        }
    }

    /**
     * @param userid
     * @param userNick
     * @param holder
     */
    private void bindNameText(String userid, String userNick,
                              TextItemViewHolder holder) {
        if (userNick != null) {
            String n = "";
            if (!TextUtils.isEmpty(userNick)) {
                n = userNick;
            }
            // Nicknames over 56 bytes are cut to 56 by StringUtil and given an ellipsis, as in the
            // single photo row.
            if (n.getBytes().length > 56) {

                n = StringUtil.trimToByteLength(userNick, 56) + "...";
            }
            //对于文本是表情字符串，使用表情引擎转义
            holder.nameText.setText(EmojiSpanUtil.buildEmojiSpannable(
                    context, n, false));
            holder.nameText.setOnClickListener(clickListener);
            holder.nameText.setOnLongClickListener(contentLongClickListener);
            holder.nameText.setTag(userid);
        }
    }

    /**
     * @param position
     * @param eventTitle 事件名称
     * @param startTime  事件开始时间戳
     * @param eventid  UUID
     * @param path     事件封面路径
     * @param holder
     * @param momentType 动态类型
     * @param size     图片数量
     */
    private void bindSpecificText(final int position, String eventTitle,
                                  String startTime, String eventid, String path, TextItemViewHolder holder,
                                  int momentType, int size) {
        // Type 3 heading: the group name in corner brackets, linking to GroupDetailActivity, with
        // the group id looked up by position at click time.
        if (momentType == 3) {
            holder.titleText.setText("小组的点滴");
            holder.preText.setVisibility(View.GONE);
            final String group_name = items.get(position).getGroup_name();
            holder.specificText.setText("「" + group_name + "」");
            holder.specificText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log("===groupName====");
                    SystemUtil.startActivityWithConfigurer(context,
                            GroupDetailActivity.class,
                            new SystemUtil.IntentConfigurer() {
                                @Override
                                public void configure(Intent intent) {
                                    intent.putExtra("group_id_name", items.get(position).getGroup_id());
                                }
                            });
                }
            });
        } else if (momentType == 0) {
            holder.titleText.setText("的照片");
            holder.preText.setVisibility(View.GONE);
            //没有事件名称的情况下，使用日期标题
            if (!TextUtils.isEmpty(eventTitle)) {
                // In this row the shared listener is attached inside each type 0 branch rather
                // than before them.
                holder.specificText.setText(SystemUtil.buildEmojiText(context, eventTitle));
                holder.specificText.setOnClickListener(clickListener);

                Bundle bundlespe = new Bundle();
                bundlespe.putInt("position", position);
                if (startTime != null && !startTime.equals("")) {
                    bundlespe.putLong("datetemp", Long.valueOf(startTime));
                }
                if (eventid != null && !eventid.equals("")) {
                    bundlespe.putString("eventid", eventid);
                }
                if (path != null) {
                    bundlespe.putString("imagepath", path);
                } else {
                    bundlespe.putString("imagepath", "");
                }

                if (eventTitle != null) {
                    bundlespe.putString("title", eventTitle);
                } else {
                    bundlespe.putString("title", "");
                }
                bundlespe.putParcelable("info", null);

                // 点事件名字进去
                holder.specificText.setTag(bundlespe);
            } else {
                // Falls back to the start time as a yyyy-MM-dd date when the event has no name.
                if (startTime != null) {
                    Long timeStampLong = Long.valueOf(startTime).longValue();
                    Date showtime = new Date(timeStampLong);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd");
                    holder.specificText
                            .setText(SystemUtil.buildEmojiText(context, simpleDateFormat
                                    .format(showtime)));
                    holder.specificText.setOnClickListener(clickListener);
                }


                Bundle bundlespe = new Bundle();
                // 位置信息
                bundlespe.putInt("position", position);
                // 事件时间
                if (startTime != null && !startTime.equals("")) {
                    bundlespe.putLong("datetemp", Long.valueOf(startTime));
                }
                // 事件id => uuid
                if (eventid != null && !eventid.equals("")) {
                    bundlespe.putString("eventid", eventid);
                }
                // 事件图片,封皮
                if (path != null) {
                    bundlespe.putString("imagepath", path);
                } else {
                    bundlespe.putString("imagepath", "");
                }

                if (eventTitle != null) {
                    bundlespe.putString("title", eventTitle);
                } else {
                    bundlespe.putString("title", "");
                }
                bundlespe.putParcelable("info", null);

                // 点事件名字进去
                holder.specificText.setTag(bundlespe);
            }
        }
    }

    /**
     * @param noMoreMessages 是否最终页
     */
    public void setNoMoreMessages(boolean noMoreMessages) {
        // Read by createMoreButton to disable the footer button once the last page has loaded.
        this.noMoreMessages = noMoreMessages;
    }

    static class ItemHolder {
        LinearLayout rootLayout;
        ImageView iconImage;
        TextView label;
    }

    // 单图显示
    class ImageItemViewHolder {
        // 名字
        TextView nameText;
        // 事件名
        TextView specificText;
        // 头像
        ImageView photoImage;
        // 主图片
        ImageView subImage;
        // 图片下划线
        ImageView downLine;
        // 时间
        TextView timeText;
        // 删除按钮
        TextView deleteText;
        // 点赞
        PraiseLayout praiseLayout;
        /**
         * zanContainer holds the rebuilt like widget, and commentAndZanLayout frames both the
         * likes and the comments.
         */
        LinearLayout zanContainer;

        LinearLayout commentAndZanLayout;
        // 内容容器
        LinearLayout contentContainer;

        // 显示更多
        TextView showMoreText;
        // 内容标题
        TextView contentTitle;

        /**
         * preText is hidden for types 0 and 3. contentContainerOut wraps the caption and is hidden
         * when the caption is empty.
         */
        TextView preText;
        LinearLayout contentContainerOut;
        /**
         * commentListView shows the moment's loaded comments. checkMoreText carries the moment id,
         * event id and position in its tag.
         */
        FullHeightListview commentListView;
        TextView checkMoreText;
    }

    // 多图显示
    static class TextItemViewHolder {
        //上面的图片列表
        MHorizontalListView horizontalList;
        // 名字
        TextView nameText;
        // 事件名
        TextView specificText;
        // 头像
        ImageView photoImage;
        // 图片下划线
        ImageView downLine;

        //点赞容器
        LinearLayout zanContainer;
        // 时间
        TextView timeText;
        // 删除按钮
        TextView deleteText;
        // 点赞
        PraiseLayout praiseLayout;
        //内容部分
        LinearLayout contentOut;
        FullHeightListview commentListView;
        //评论部分
        TextView checkMoreText;

        /**
         * titleText gets the fixed suffix after the heading. preText is hidden for types 0 and 3.
         */
        TextView titleText;
        TextView preText;

        LinearLayout contentContainer;
        LinearLayout commentAndZanLayout;
        TextView showMoreText;
    }

    /**
     * ButterKnife fills these fields through the generated binder for this holder, so every id
     * must exist in item_create_event_news or binding throws.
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

        /**
         * Binding happens once, when the row is first inflated. Recycled rows reuse the same
         * holder from the view tag.
         */
        ViewHolderEventNews(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public void releaseBindings() {
        ButterKnife.unbind(this);
    }

}
