/*
 * Drives the group detail list. It is a RecyclerView adapter whose rows are a members header
 * followed either by the group's story cards or, when storyMode is true, by views taken from a
 * NewsUploadAdapter plus a footer. getContentItemViewType and getContentCount choose rows from
 * storyMode, dripState and the drip adapter's count, and bindContentViewHolder dispatches on the
 * holder type. A long press enters edit mode through animateVisibleItems. A delete calls the
 * server, runs fade and slide animations, and removeEventAt drops the event once pendingAnimations
 * is back to zero. init must run first, and hostContext is cast to GroupDetailActivity throughout.
 */
package com.belrevex.us.ui.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.belrevex.mydailog.OnDismissListener;
import com.belrevex.mydailog.OnItemClickListener;
import com.belrevex.mydailog.AlertView;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.photopicker.PhotoPickerActivity;
import com.belrevex.us.R;
import com.belrevex.us.media.CacheManager;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.api.account.SceneService;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.config.HttpCode;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.model.group.detail.ExpelMemberResult;
import com.belrevex.us.model.group.detail.MemberEntity;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.model.setting.GetUserProfileResult;
import com.belrevex.us.news.adapters.NewsUploadAdapter;
import com.belrevex.us.ui.ShareInviteActivity;
import com.belrevex.us.ui.main.AddHadEventActivity;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.util.AnimUtil;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.DisplayUtils;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.ServerTimeUtil;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.SystemUtil;
import com.belrevex.us.util.UtilGsonTransform;
import com.belrevex.us.util.Logger;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.FHeightGridView;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.belrevex.us.widget.scenelist.CutImagePath;
import com.belrevex.util.DoubleClickGuard;
import com.belrevex.util.emoji.EmojiSpanner;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GroupEventAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder> {
    private static final String TAG = "GroupEventAdapter";
    /**
     * View-type codes returned by getContentItemViewType and matched in createContentViewHolder.
     * Any other code makes createContentViewHolder return null.
     */
    public static final int TYPE_HEADER2 = 9;
    private static final int TYPE_EVENT_ITEM = 11;
    public static final int TYPE_FOOTER2 = 12;
    public static final int TYPE_DRIP = 13;
    private static final int UNUSED_TEN = 10;
    private static final int UNUSED_LIMIT_TEN = 10;
    public static final String DEFAULT_COVER_PAGE = "event/coverpage/default.jpg";
    private GroupMemberAdapter memberAdapter;
    private List<MemberEntity> members;
    private String groupId;
    GridLayoutManager layoutManager;
    List<CalendarScene> events;
    OnEditModeListener editModeListener;
    OnItemActionListener itemClickListener;
    OnRefreshListener actionListener;
    Context hostContext;
    boolean isUploading = false;
    SceneService eventApi;
    boolean editMode = false;
    boolean isAdmin = false;
    /**
     * Saved scroll offset for the list.
     */
    int pendingScrollOffset;
    /**
     * Running count of edit-mode and slide animations. The listeners raise it on start and lower
     * it on end. setEditMode and removeEventAt act only when it is back at zero.
     */
    int pendingAnimations = 0;
    public RadioButton dripRadio;

    public static String currentGroupKey;
    /**
     * Positions ahead of the first story card. Binding subtracts it to index events, so position 2
     * reads events.get(0). removeEventAt removes position - 2 for the same reason.
     */
    private int headerCount = 2;// header
    /**
     * Event ids from the launching intent's "key_group_eids" extra. Cards whose id is listed show
     * the new-story marker, and clicking a card removes its id from this list.
     */
    private List<String> groupEventIds = new ArrayList<>();
    String pageNo = "0";
    String extraText = "";
    boolean isVisible = true;
    private Long createdTime = ServerTimeUtil.getServerTimeMillis();
    String coverPage = DEFAULT_COVER_PAGE;

    /**
     * Scale applied to every story card on each bind: 0.95 while editing and 1.0 otherwise.
     */
    float itemScale = 1.0f;

    /**
     * Read when the footer is bound. True shows the more icon, and false shows the no-more text.
     */
    public boolean hasMore = true;
    /**
     * Toggled by the header's open/close icon. While true, the next tap calls setShowAll(true) on
     * the member grid.
     */
    private boolean membersExpanded = true;
    private Typeface typeface;
    /**
     * When true, rows after the header come from the drip adapter rather than from events. Only
     * the header's radio toggle changes it.
     */
    public boolean storyMode = false;
    /**
     * Stays null until drip is first selected in the header toggle. It is then built once and
     * kept.
     */
    private NewsUploadAdapter dripAdapter = null;
    /**
     * Screen coordinates passed from one card to the next during the delete animation. Each
     * following card is tagged with the location of the card before it.
     */
    int[] itemLocations = null;

    /**
     * hostContext starts as the constructor's context. init replaces it, and init also supplies
     * events and the layout manager the rest of the adapter needs.
     */
    public GroupEventAdapter(Context context) {
        super(context);
        this.hostContext = context;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Entering edit mode scales every item to 95% and redraws; leaving restores 100%. Entering
     * with no story the user may remove shows a notice and has GroupDetailActivity close edit mode
     * 200 ms later, so hostContext must be that activity.
     */
    public void setEditMode(boolean editMode) {
        // The field is set first so that the notifyDataSetChanged below rebinds with the new mode.
        this.editMode = editMode;
        if (editMode) {
            itemScale = 0.95f;
            notifyDataSetChanged();
            // For an admin, any story counts. Otherwise only a story whose op_uid is the logged-in
            // user's counts (see hasOwnEvents).
            if (!hasOwnEvents()) {
                //没有故事可编辑
                CusDialogView.showDialog(MyApp.Instance().topActivity, "", "没有故事可以编辑", "", "确定", new CusDialogView.DialogCallback() {
                    @Override
                    public void initDialog(CusDialogView dialog) {

                    }

                    @Override
                    public void addDialogListener(View view) {

                    }
                }, null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((GroupDetailActivity) hostContext).closeEditMode();
                    }
                }, 200);

            }
        } else {
            itemScale = 1.0f;
            notifyDataSetChanged();
        }
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setUploading(boolean isUploading) {
        this.isUploading = isUploading;
    }

    /**
     * Cleared when a delete animation starts and set again by removeEventAt once every counted
     * animation has finished.
     */
    public volatile boolean animationIdle = true;
    /**
     * Its message switch has no cases, so it only serves the postDelayed calls that close edit
     * mode after 200 ms.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    };

    /**
     * Loads the card font from assets, stores the collaborators and replaces a null event list
     * with an empty one. hostContext must be an Activity, because its intent is read. A
     * "key_group_eids" value such as "a1,b2" appends "a1" and "b2" to groupEventIds. A second init
     * call appends again rather than replacing the list.
     */
    public void init(Context ctx, final MyPullToZoomRecyclerViewEx pullToZoomView, List<CalendarScene> pEvents, String pGroupId, SceneService eventApi, GridLayoutManager pLayoutManager, OnEditModeListener editModeListener, OnItemActionListener itemClickListener) {
        this.typeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/apple_chancery.ttf");
        hostContext = ctx;
        this.editModeListener = editModeListener;
        this.itemClickListener = itemClickListener;
        this.events = pEvents;
        this.groupId = pGroupId;
        this.layoutManager = pLayoutManager;
        this.eventApi = eventApi;
        if (events == null) {
            events = new ArrayList<>();
        }
        String temp = ((Activity) hostContext).getIntent().getStringExtra("key_group_eids");
        if (StringUtil.isNotEmpty(temp)) {
            String[] groupEventIds = temp.split(",");
            for (String eventId : groupEventIds) {
                this.groupEventIds.add(eventId);
            }
        }
    }

    /**
     * The list is kept by reference, so removeEventAt later removes from the caller's own list.
     * Null becomes an empty list, so getContentCount and binding never see null.
     */
    public void setEvents(List<CalendarScene> events) {
        this.events = events;
        if (this.events == null) {
            this.events = new ArrayList<>();
        }
    }

    /**
     * Kept by reference like events. deleteMember removes expelled members from this same list,
     * and bindHeader reads its size. Null becomes empty.
     */
    public void setMembers(List<MemberEntity> members) {
        this.members = members;
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
    }

    /**
     * Appends eight more references to the first member. For example, one member becomes nine
     * entries. An empty list is left unchanged.
     */
    private void padMembers() {
        if (members.size() > 0) {
            MemberEntity memberEntity = members.get(0);
            for (int i = 0; i < 8; i++) {
                members.add(memberEntity);
            }
        }
    }

    /**
     * Row for drip mode. bindDripView empties dripContainer on every bind and inserts either a
     * placeholder or a view from the drip adapter.
     */
    public static class DripViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout dripContainer;
        RelativeLayout coverLayout;

        public DripViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            dripContainer = (RelativeLayout) itemView.findViewById(R.id.rl_drip);
            coverLayout = (RelativeLayout) itemView.findViewById(R.id.ll_cover);
        }
    }

    /**
     * Listener stored through setActionListener and returned by getActionListener.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * The long-press handler calls this before switching the field on, so it receives false, the
     * state before entering edit mode.
     */
    public interface OnEditModeListener {
        void onEditModeChanged(boolean editMode);
    }

    /**
     * Stored by init for item actions.
     */
    public interface OnItemActionListener {
        void onItemAction(View view, int position);
    }

    public OnRefreshListener getActionListener() {
        return actionListener;
    }

    public void setActionListener(OnRefreshListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Item, footer and drip layouts are inflated with no parent, so their root layout params are
     * not taken from the RecyclerView. The header is inflated against parent without attaching it.
     * An unknown type returns null.
     */
    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == TYPE_EVENT_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_event_detail_item_view, null);
            vh = new ViewHolderItem(view);
        } else if (viewType == TYPE_FOOTER2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drip_item_footer_view, null);
            vh = new FooterViewHolder(view);
        } else if (viewType == TYPE_DRIP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_drip, null);
            vh = new DripViewHolder(view);
        } else if (viewType == TYPE_HEADER2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_other_header, parent, false);
            vh = new GroupHeaderViewHolder(view);
        }
        return vh;
    }


    /**
     * When show is true, the title is hidden and the text shown; when false, the reverse. In both
     * branches the flag passed to AnimUtil.animateAlpha works out to false: !true in the first
     * branch, and false itself in the second.
     */
    public void switchTextViews(boolean show, final TextView title, final TextView text) {
        if (show) {
            title.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            AnimUtil.animateAlpha(!show, text, 500, 500);
        } else {
            title.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            AnimUtil.animateAlpha(show, title, 500, 500);
        }
    }

    /**
     * Clears any animation still running on the view, so a recycled view does not carry an
     * unfinished edit or removal animation into its next binding.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    // replace the contents of a view
    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Story items, the footer, the header and drip rows are told apart by holder class, not by
        // position.
        Logger.debug("onBindViewHolder:" + position);
        if (holder instanceof ViewHolderItem) {
            // For example, position 1 gives -1, the create-story cell, and position 2 gives 0, the
            // first event.
            final int index = position - headerCount;
            final ViewHolderItem itemHolder = (ViewHolderItem) holder;

            // This first pass decides delete-icon visibility by index alone. For a real event it
            // is decided again below with the ownership check.
            if (isEditMode()) {
                if (index != -1) {
                    itemHolder.aEventDelete.setVisibility(View.VISIBLE);
                    itemHolder.a_event_fbg.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.aEventDelete.setVisibility(View.GONE);
                    itemHolder.a_event_fbg.setVisibility(View.GONE);
                }
                /**修改editItem大小*/
                itemHolder.eventItemView.setScaleY(itemScale);
                itemHolder.eventItemView.setScaleX(itemScale);
            } else {
                itemHolder.aEventDelete.setVisibility(View.GONE);
                itemHolder.a_event_fbg.setVisibility(View.GONE);
                /**修改editItem大小*/
                itemHolder.eventItemView.setScaleY(itemScale);
                itemHolder.eventItemView.setScaleX(itemScale);
            }

            // The create-story cell hides title, time and the new marker. Its click opens
            // showAddEventDialog, which itself does nothing in edit mode.
            if (index == -1) {
                itemHolder.tv_new_event.setVisibility(View.GONE);
                itemHolder.createEventTv.setVisibility(View.VISIBLE);
                itemHolder.guide_event_tv.setVisibility(View.GONE);

                itemHolder.aEventTitle.setVisibility(View.GONE);
                itemHolder.aEventTime.setVisibility(View.GONE);
                itemHolder.createEventTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAddEventDialog();
                    }
                });

            } else {
                // Assumes index is below events.size(). Outside drip mode, getContentCount returns
                // events.size() + headerCount, which keeps positions in that range.
                final CalendarScene scene = events.get(index);
                // Hidden first so that a recycled holder does not keep a marker from the event it
                // showed before.
                itemHolder.tv_new_event.setVisibility(View.GONE);
                if (scene != null) {
                    if (groupEventIds.contains(scene.getEvent_id())) {
                        itemHolder.tv_new_event.setVisibility(View.VISIBLE);
                    }
                    DisplayUtils.dip2px(hostContext, 7.0F);
                    if (isEditMode()) {
                        // In edit mode the delete icon and overlay appear only for an admin, or
                        // when the story's op_uid equals the logged-in user's uid.
                        if (index != -1 && (isAdmin || scene.getOp_uid().equals(MyApp.getResultUser().getUid()))) {
                            itemHolder.aEventDelete.setVisibility(View.VISIBLE);
                            itemHolder.a_event_fbg.setVisibility(View.VISIBLE);
                        } else {
                            itemHolder.aEventDelete.setVisibility(View.GONE);
                            itemHolder.a_event_fbg.setVisibility(View.GONE);
                        }
                        /**修改editItem大小*/
                        itemHolder.eventItemView.setScaleY(itemScale);
                        itemHolder.eventItemView.setScaleX(itemScale);
                    } else {
                        itemHolder.aEventDelete.setVisibility(View.GONE);
                        itemHolder.a_event_fbg.setVisibility(View.GONE);
                        /**修改editItem大小*/
                        itemHolder.eventItemView.setScaleY(itemScale);
                        itemHolder.eventItemView.setScaleX(itemScale);
                    }
                    itemHolder.guide_event_tv.setVisibility(View.GONE);
                    itemHolder.createEventTv.setVisibility(View.GONE); // View.GONE
                    itemHolder.aEventTitle.setVisibility(View.VISIBLE);
                    itemHolder.aEventTime.setVisibility(View.VISIBLE);
                    // An empty name clears the text, so a recycled card does not keep an earlier
                    // title.
                    if (StringUtil.isNotEmpty(scene.getName())) {
                        itemHolder.aEventTitle.setText(SystemUtil.formatText(hostContext, scene.getName()));
                    } else {
                        itemHolder.aEventTitle.setText("");
                    }
                    // When start_time is null the time text is cleared.
                    if (scene.getStart_time() != null) {
                        itemHolder.aEventTime.setText(DateTimeUtils.formatDotDateYear(scene.getStart_time()));
                    } else {
                        itemHolder.aEventTime.setText("");
                    }

                    // The image URL is the default file base URL followed by the scene's
                    // cover_page path, with default_image as placeholder.
                    SystemUtil.loadImage(hostContext, itemHolder.aEventImage, ApiUrls.getDefaultFileUrl() + scene.getCover_page(), R.mipmap.default_image);
                    // Acts only when not already editing. The listener is told the old state, the
                    // field is set directly, and animateVisibleItems(true) ends in
                    // setEditMode(true) when the last visible animation finishes, which rescales
                    // and redraws the items. Returning true consumes the press.
                    itemHolder.aEventImage.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (!editMode) {
                                editModeListener.onEditModeChanged(isEditMode());
                                editMode = true;
                                animateVisibleItems(isEditMode());
                            }
                            Logger.debug("onLongClick--------------onLongClick");
                            return true;
                        }
                    });
                    itemHolder.aEventImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Logger.debug("setOnClickListener--------------setOnClickListener");

                            // Clicks in edit mode do nothing. Otherwise the first id in
                            // groupEventIds that matches case-insensitively is removed, so the
                            // marker stays off on later binds.
                            if (!isEditMode()) {
                                /**点击时去掉上个界面添加中新故事标记*/
                                if (groupEventIds != null && groupEventIds.size() > 0 && groupEventIds.contains(scene.getEvent_id())) {
                                    for (int i = 0; i < groupEventIds.size(); i++) {
                                        if (groupEventIds.get(i).equalsIgnoreCase(scene.getEvent_id())) {
                                            groupEventIds.remove(i);
                                            break;
                                        }
                                    }
                                }
                                itemHolder.tv_new_event.setVisibility(View.GONE);
                                SystemUtil.startActivityWithConfigurer(hostContext, SceneListActivity.class, new SystemUtil.IntentConfigurer() {
                                    @Override
                                    public void configure(Intent intent) {
                                        // When the event id is empty, no extras are added and a
                                        // toast is shown from inside the configurer.
                                        if (StringUtil.isNotEmpty(scene.getEvent_id())) {
                                            intent.putExtra("datetemp", scene.getStart_time());
                                            intent.putExtra("eventid", scene.getEvent_id());
                                            intent.putExtra("key_group_id", groupId);
                                            intent.putExtra("imagepath", scene.getCover_page());
                                            intent.putExtra("imagecount", "0");
                                            intent.putExtra("title", scene.getName());
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        } else {
                                            Toast.makeText(hostContext, "数据异常", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    });
                    itemHolder.aEventDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.debug("aEventDelete--------------OnClickListener");
                            // Status "1" only shows a message. Any other status asks the server to
                            // remove the story from this group.
                            if (!"1".equals(scene.getStatus())) {
                                eventApi.removeStoryFromGroup(hostContext, scene.getEvent_id(), groupId, GroupDetailActivity.groupName, new SceneCallback() {
                                    @Override
                                    public void onError(Request request, Exception e) {
                                        e.printStackTrace();
                                    }

                                    @Override
                                    public void onMessage(Object object) {
                                        if (object != null) {
                                            CusDialogView.showMessage(hostContext, object.toString());
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Object obj) {
                                        if (obj != null) {
                                            BaseResult baseResult = (BaseResult) obj;
                                            // On code 200 the activity's counts are updated from
                                            // the result map, then the card is removed either at
                                            // once or after the fade and slide animations.
                                            if (baseResult.getC() == 200) {
                                                Object obj_result = baseResult.getResult();
                                                if (obj_result != null) {
                                                    Map<String, String> dataMap = (Map<String, String>) obj_result;
                                                    ((GroupDetailActivity) hostContext).updateGroupCounts(dataMap);
                                                }
                                                // Uses the position captured when this card was
                                                // bound. If the view at that position or at position
                                                // + 1 is not laid out, animation is skipped and the
                                                // event is removed at once.
                                                View previousView = layoutManager.findViewByPosition(position);
                                                if (previousView == null || layoutManager.findViewByPosition(position + 1) == null) {
                                                    removeEventAt(false, position, itemHolder.itemView);
                                                    return;
                                                }
                                                // The screen location of the view at position
                                                // becomes the first slide target handed on by
                                                // animateRemoveItem.
                                                itemLocations = new int[2];
                                                previousView.getLocationOnScreen(itemLocations);
                                                // Cleared here and set again by removeEventAt when
                                                // the last counted animation ends.
                                                animationIdle = false;
                                                animateRemoveItem(position, itemHolder);
                                            } else if (baseResult.getC() == HttpCode.NOT_FOUND) {
                                                ((GroupDetailActivity) hostContext).exitGroup();
                                            }
                                        }

                                    }
                                });
                            } else {
                                CusDialogView.showMessage(hostContext, "该故事已经移除");
                            }
                        }
                    });
                }

            }
        } else if (holder instanceof FooterViewHolder) {
            final FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // The footer spans MyApp.s_w in width and is centred. setFooterState then picks the
            // icon or the no-more text from hasMore.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(MyApp.s_w, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            footerHolder.footerContainer.setLayoutParams(params);
            if (hasMore) {
                setFooterState(hasMore, footerHolder);
            } else {
                setFooterState(hasMore, footerHolder);
            }
        } else if (holder instanceof GroupHeaderViewHolder) {
            // bindHeader rebuilds the member grid and the toggle listener on each header bind.
            bindHeader(holder);
        } else if (holder instanceof DripViewHolder) {
            // Drip rows read the drip adapter at position - 1. For example, position 3 reads drip
            // item 2.
            bindDripView(position - 1, (DripViewHolder) holder);
        }
    }

    /**
     * In drip mode, any value other than 0 makes getContentCount report only the header rows.
     * bindDripView uses 1 and 2 to choose the placeholder text or the spinner.
     */
    public int dripState = 0;//0 正常 1 请求完成但无数据 2 正在请求
    /**
     * 点滴无数据（显示占位）时为 true，滑到底部可重新请求
     */
    public boolean canRefresh = false;

    /**
     * With no drip adapter or no drip items, the container gets a 250 dp placeholder and
     * canRefresh becomes true. dripState 0 leaves the text and spinner as the layout defines them.
     * Otherwise canRefresh becomes false and the drip adapter is asked for a view with no
     * convertView or parent, so every bind inflates anew. position must be below
     * dripAdapter.getCount().
     */
    public void bindDripView(int position, DripViewHolder dripViewHolder) {
        if (dripAdapter == null || dripAdapter.getCount() <= 0) {
            canRefresh = true;
            dripViewHolder.dripContainer.removeAllViews();
            View errorView = LayoutInflater.from(hostContext).inflate(R.layout.drip_null_error_layout, null);
            TextView tvError = (TextView) errorView.findViewById(R.id.tv_drip_null);
            errorView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(hostContext, 250.0F)));
            ProgressBar progressBar = (ProgressBar) errorView.findViewById(R.id.pb_error_bar);
            if (dripState == 1) {
                tvError.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else if (dripState == 2) {
                progressBar.setVisibility(View.VISIBLE);
                tvError.setVisibility(View.GONE);
            }
            dripViewHolder.dripContainer.addView(errorView);
        } else {
            canRefresh = false;
            dripViewHolder.dripContainer.removeAllViews();
            View dripView = dripAdapter.getView(position, null, null);
            if (dripView != null) {
                dripViewHolder.dripContainer.addView(dripAdapter.getView(position, null, null));
                if (dripAdapter.getDataItem(position).isLocalData()) {
                }
            }

        }
    }

    /**
     * Fields are filled by ButterKnife through the generated ViewBinder when the constructor calls
     * ButterKnife.bind.
     */
    public static class ViewHolderItem extends RecyclerView.ViewHolder {

        @Bind(R.id.a_event_image)
        ImageView aEventImage;
        @Bind(R.id.a_event_fbg)
        ImageView a_event_fbg;
        @Bind(R.id.a_event_title)
        TextView aEventTitle;
        @Bind(R.id.a_event_time)
        TextView aEventTime;
        @Bind(R.id.a_event_delete)
        TextView aEventDelete;
        @Bind(R.id.event_item_view)
        RelativeLayout eventItemView;
        @Bind(R.id.create_event_tv)
        TextView createEventTv;
        @Bind(R.id.guide_event_tv)
        TextView guide_event_tv;
        @Bind(R.id.tv_new_event)
        TextView tv_new_event;

        public ViewHolderItem(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Views are looked up by id, without ButterKnife. setFooterState toggles noMoreView and
     * moreNewIcon.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        LinearLayout footerContainer;
        ImageView moreNewIcon;
        TextView noMoreView;

        public FooterViewHolder(View view) {
            super(view);
            footerContainer = (LinearLayout) view.findViewById(R.id.recycler_footer_view);
            moreNewIcon = (ImageView) view.findViewById(R.id.item_more_new);
            noMoreView = (TextView) view.findViewById(R.id.item_nomore);
        }

    }

    /**
     * Set false only by addPaddingItems.
     */
    public boolean hasHeaderItem = true;
    public boolean hasFooterItem = true;

    /**
     * Clears both flags. For a non-empty list it inserts an empty CalendarScene at the front and
     * another at the end; for example, 3 events become 5. A null or empty list only has its flags
     * changed.
     */
    public void addPaddingItems(List<CalendarScene> events) {
        hasHeaderItem = false;
        hasFooterItem = false;
        if (events != null && events.size() > 0) {
            events.add(0, new CalendarScene());
            events.add(new CalendarScene());
        }
    }


    /**
     * Holds the member count, the open/close icon, the member grid and the story/drip radio group.
     * bindHeader fills all of them.
     */
    public static class GroupHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView membersCountView;
        ImageView openCloseIcon;
        FHeightGridView membersGrid;
        RadioGroup toggleGroup;
        RadioButton dripRadio, storyRadio;

        public GroupHeaderViewHolder(View view) {
            super(view);
            membersCountView = (TextView) view.findViewById(R.id.tv_group_mumbers_count);
            openCloseIcon = (ImageView) view.findViewById(R.id.img_open_close);
            membersGrid = (FHeightGridView) view.findViewById(R.id.grid);
            toggleGroup = (RadioGroup) view.findViewById(R.id.rg_stroy_drip);
            storyRadio = (RadioButton) view.findViewById(R.id.rb_stroy);
            dripRadio = (RadioButton) view.findViewById(R.id.rb_drip);
        }
    }

    /**
     * Exactly one of the no-more text and the more icon is visible after each call.
     */
    private void setFooterState(boolean hasMore, FooterViewHolder footerHolder) {
        if (!hasMore) {
            footerHolder.noMoreView.setVisibility(View.VISIBLE);
            footerHolder.moreNewIcon.setVisibility(View.GONE);
        } else {
            footerHolder.noMoreView.setVisibility(View.GONE);
            footerHolder.moreNewIcon.setVisibility(View.VISIBLE);
        }
    }

    // determine which layout to use for the row
    @Override
    public int getContentItemViewType(int position) {
        // A position equal to getHeaderCount() is the header. In drip mode with at least one drip
        // item, position dripCount + 2 is the footer; for example, 5 items put the footer at 7.
        // Every other drip-mode position is a drip row, including the placeholder row when there
        // is no data. Outside drip mode every other position is a story item, including the create
        // cell.
        if (getHeaderCount() == position) {
            return TYPE_HEADER2;
        }
        if (storyMode) {
            if (dripAdapter != null && dripAdapter.getCount() > 0) {
                if (position == getDripAdapter().getCount() + 2) {
                    return TYPE_FOOTER2;
                }
            }
            return TYPE_DRIP;
        } else {
            return TYPE_EVENT_ITEM;
        }
    }

    /**
     * Member popup views, built on the first showMemberInfo call and reused afterwards. The expel
     * and profile callbacks write into them.
     */
    private PopupWindow memberInfoPopup;
    private ImageView memberAvatar;
    private LinearLayout memberInfoLayout;
    private LinearLayout deleteLayout;
    private TextView memberNameView;
    private TextView memberGenderView;
    private TextView memberIdView;
    private TextView memberDescView;
    private TextView deleteButton;

    /**
     * Null until drip is first selected in the header toggle.
     */
    public NewsUploadAdapter getDripAdapter() {
        return dripAdapter;
    }

    /**
     * 点滴列表的 footer 位置
     */
    public int getFooterPosition() {
        // Call only after the toggle has created the drip adapter, because getDripAdapter() is
        // null before that.
        return getDripAdapter().getCount() + 2;
    }

    /**
     * Switch changes are ignored in edit mode. Drip mode builds the drip adapter once and asks the
     * activity to load moments only on that first build; later switches only redraw. hostContext
     * must be GroupDetailActivity.
     */
    private void bindStoryDripToggle(final GroupHeaderViewHolder holder) {
        holder.toggleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (isEditMode()) return;
                final GroupDetailActivity activity = (GroupDetailActivity) hostContext;
                if (checkedId == holder.storyRadio.getId()) {
                    // Selecting stories stops the activity's refresh indicator and clears
                    // canRefresh before redrawing.
                    activity.setRefreshing(false);
                    storyMode = false;
                    canRefresh = false;
                    notifyDataSetChanged();
                } else {
                    activity.setRefreshing(true);
                    storyMode = true;
                    if (dripAdapter == null) {
                        // The adapter starts with an empty list, and the activity serves as its
                        // listeners. Only this first build calls loadGroupMoments.
                        dripAdapter = new NewsUploadAdapter(new LinkedList<>(), hostContext, activity, activity);
                        dripAdapter.setPraiseLayoutListener(activity);
                        dripAdapter.setDripView(true);
                        if (false) {
                            dripAdapter.setUserProperties(null);
                        }
                        activity.loadGroupMoments();
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void showToast(String text) {
        Toast toast = Toast.makeText(hostContext, text, Toast.LENGTH_LONG);
        // Long toast pinned to the top of the screen, 220 px down.
        toast.setGravity(Gravity.TOP, 0, 220);
        toast.show();
    }

    @SuppressLint("InflateParams")
    public void showMemberInfo(final String uid, View parent) {
        if (memberInfoPopup == null) {
            View root = LayoutInflater.from(hostContext).inflate(R.layout.activity_scene_list_member_info, null);
            root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    memberInfoPopup.dismiss();
                }
            });
            memberInfoPopup = new PopupWindow(root, MyApp.s_w, MyApp.s_h);
            memberInfoLayout = (LinearLayout) root.findViewById(R.id.showinfo);
            deleteLayout = (LinearLayout) root.findViewById(R.id.ll_del);
            memberAvatar = (ImageView) root.findViewById(R.id.membearheader);
            memberNameView = (TextView) root.findViewById(R.id.membearname);
            memberGenderView = (TextView) root.findViewById(R.id.membear_gender);
            memberIdView = (TextView) root.findViewById(R.id.membearid);
            deleteButton = (TextView) root.findViewById(R.id.tv_del);
            memberDescView = (TextView) root.findViewById(R.id.membeartext);
            root.findViewById(R.id.noclick).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
        memberInfoLayout.setBackgroundColor(0x99000000);
        memberNameView.setBackgroundColor(hostContext.getResources().getColor(R.color.black));
        memberGenderView.setBackgroundColor(hostContext.getResources().getColor(R.color.black));
        memberDescView.setBackgroundColor(hostContext.getResources().getColor(R.color.black));
        // Focusable, so the popup takes touch and key input while shown.
        memberInfoPopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x99000000);
        memberInfoPopup.setBackgroundDrawable(dw);
        memberInfoPopup.showAtLocation(parent.getRootView(), Gravity.TOP, 0, 0);
        if (uid.equals(MyApp.getResultUser().getUid())) {
            deleteLayout.setVisibility(View.GONE);
            Glide.with(hostContext).load(CutImagePath.get400ImagePath(MyApp.getResultUser().getAvatar())).placeholder(R.mipmap.defalt_header).into(memberAvatar);
            memberNameView.setText(EmojiSpanner.addEmojiSpansWithSize(getContext(), new SpannableString(MyApp.getResultUser().getNickname()),
                    DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
            // Gender "1" shows one label and any other value the other. The id is shown with a
            // "us." prefix.
            memberGenderView.setText("，" + (MyApp.getResultUser().getGender().equals("1") ? "男" : "女"));
            memberIdView.setText("us." + MyApp.getResultUser().getUid());
            memberDescView.setText("");
        } else {
            if (isAdmin) {
                deleteLayout.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        memberInfoPopup.dismiss();
                        // The prompt uses the name currently shown in the popup. For another
                        // member, that name comes from loadMemberInfo. Only choice index 0 ("确定")
                        // expels the member.
                        String msg = "确定要将" + memberNameView.getText() + "从小组中移除吗？";
                        new AlertView("", msg, "取消", new String[]{"确定"}, null, hostContext, AlertView.Style.Alert,
                                new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object event, int position) {
                                        switch (position) {
                                            case 0: {
                                                deleteMember(uid);
                                                break;
                                            }
                                        }
                                    }
                                }).show();
                    }
                });
            } else {
                deleteLayout.setVisibility(View.GONE);
            }
            loadMemberInfo(uid);
        }
    }

    /**
     * Shows a loading dialog that onAfter dismisses whatever the outcome. On code 200 it removes
     * the first member whose uid matches from the shared members list, passes that list and the
     * result to the activity, and closes the popup. Errors, null results and other codes change
     * nothing.
     */
    public void deleteMember(final String memberId) {
        LoadingDialogManager.show("", hostContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("target", memberId);
        params.put("gid", groupId);
        OkHttpClientManager.postAsyn(hostContext, ApiUrls.getGroupExpelUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<ExpelMemberResult>>() {
            @Override
            public void onError(Request request, Exception e) {
                return;
            }

            public void handleExpelResult(BaseResult<ExpelMemberResult> result) {
                if (result == null) {
                    return;
                }
                if (result.getC() == 200) {
                    Toast.makeText(hostContext, "删除成功", Toast.LENGTH_SHORT).show();
                    //若删除的是源数据则将其移除列表
                    for (int i = 0; i < members.size(); i++) {
                        if (memberId.equals(members.get(i).getUid())) {
                            members.remove(i);
                            break;
                        }
                    }
                    ((GroupDetailActivity) hostContext).onMembersExpelled(members, result.getResult());
                    memberInfoPopup.dismiss();
                }
            }

            @Override
            public void onResponse(BaseResult<ExpelMemberResult> object) {
                handleExpelResult(object);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                LoadingDialogManager.dismiss();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }
        });
    }

    /**
     * Fetches the member's profile with the viewer's uid, the device id and platform "1". On code
     * 200 with a result it fills avatar, name, gender and id. The description is cleared first and
     * then set from the profile's event content when present. A network error or any other code
     * dismisses the popup.
     */
    public void loadMemberInfo(final String uid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("uid", uid);
        params.put("device_id", ApiUrls.getImei());
        params.put("platform", "1");
        OkHttpClientManager.postAsyn(hostContext, ApiUrls.getProfileUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<GetUserProfileResult>>() {
            @Override
            public void onError(Request request, Exception e) {
                memberInfoPopup.dismiss();
                return;
            }

            public void handleProfileResult(BaseResult<GetUserProfileResult> profileResult) {
                if (profileResult == null) {
                    return;
                }
                if (profileResult.getC() == 200 && profileResult.getResult() != null) {
                    Glide.with(hostContext).load(CutImagePath.get400ImagePath(profileResult.getResult().getUser().getAvatar())).placeholder(R.mipmap.defalt_header).into(memberAvatar);
                    memberNameView.setText(EmojiSpanner.addEmojiSpansWithSize(getContext(), new SpannableString(profileResult.getResult().getUser().getNickname()),
                            DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
                    memberGenderView.setText("，" + (profileResult.getResult().getUser().getGender().equals("1") ? "男" : "女"));
                    memberIdView.setText("us." + profileResult.getResult().getUser().getUid());
                    memberDescView.setText("");
                    if (profileResult.getResult().getEvent() != null && !TextUtils.isEmpty(profileResult.getResult().getEvent().getContent())) {
                        memberDescView.setText(EmojiSpanner.addEmojiSpansWithSize(getContext(), new SpannableString(profileResult.getResult().getEvent().getContent()),
                                DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
                    }

                } else {
                    memberInfoPopup.dismiss();
                }
            }

            @Override
            public void onResponse(BaseResult<GetUserProfileResult> object) {
                handleProfileResult(object);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }
        });
    }

    private void bindHeader(RecyclerView.ViewHolder holder) {
        final GroupHeaderViewHolder header = (GroupHeaderViewHolder) holder;
        // Exposes this header's drip radio through the public field. In edit mode the radio cannot
        // be clicked and no new toggle listener is attached.
        dripRadio = header.dripRadio;
        if (!isEditMode()) {
            header.dripRadio.setClickable(true);
            bindStoryDripToggle(header);
        } else {
            header.dripRadio.setClickable(false);
        }
        if (members != null && members.size() > 0) {
            // The open/close icon appears only when there are more than seven members.
            if (members.size() > 7) {
                header.openCloseIcon.setVisibility(View.VISIBLE);
            } else {
                header.openCloseIcon.setVisibility(View.GONE);
            }
            header.membersCountView.setText("小组成员 (" + members.size() + ")");
            int screenWidth = DisplayUtils.getScreenWidth(hostContext);
            int margins = DisplayUtils.dip2px(hostContext, 10.0F);
            // The width is split into eight cells with nine gaps. For example, a 1080 px screen
            // with 30 px gaps gives (1080 - 270) / 8 = 101 px per cell.
            int memberSize = (screenWidth - (margins * 9)) / 8;
            // A new member adapter is built on every header bind, replacing the one the grid click
            // handler reads.
            memberAdapter = new GroupMemberAdapter(hostContext, members);
            memberAdapter.setItemSize(memberSize);
            LogUtil2.e("", "locations:" + ",setGroupMumbersItem");
            header.membersGrid.setVerticalSpacing(margins);
            header.membersGrid.setHorizontalSpacing(margins);
            header.membersGrid.setAdapter(memberAdapter);
            header.openCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEditMode()) {
                        if (!DoubleClickGuard.isFastDoubleClick()) {
                            if (v == header.openCloseIcon) {
                                // Taps are ignored in edit mode and for fast double clicks. The
                                // first tap, with membersExpanded true, shows the close icon and
                                // calls setShowAll(true); the next tap reverses both.
                                if (membersExpanded) {
                                    membersExpanded = false;
                                    header.openCloseIcon.setImageDrawable(hostContext.getResources().getDrawable(R.mipmap.icon_members_close));
                                    memberAdapter.setShowAll(true);
                                } else {
                                    membersExpanded = true;
                                    memberAdapter.setShowAll(false);
                                    header.openCloseIcon.setImageDrawable(hostContext.getResources().getDrawable(R.mipmap.icon_members_open));
                                }
                            }
                        }
                    }
                }
            });
            ((GroupDetailActivity) hostContext).showInviteGuide(header.membersGrid);
        } else {
            header.membersCountView.setText("小组成员 (0)");
        }
        header.membersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignored in edit mode. Only member cells pass through DoubleClickGuard; the
                // invite cell opens at once.
                if (!isEditMode()) {
                    int type = memberAdapter.getItemViewType(position);
                    // TYPE_ADD is the invite cell. A position equal to members.size() maps to
                    // the last member, so the lookup stays in range.
                    if (type == GroupMemberAdapter.TYPE_ADD) {
                        openShareInvite();
                    } else {
                        if (!DoubleClickGuard.isFastDoubleClick()) {
                            if (position == members.size()) {
                                showMemberInfo(members.get(position - 1).getUid(), view);
                            } else {
                                showMemberInfo(members.get(position).getUid(), view);
                            }
                        }
                    }
                }
            }
        });
    }

    public void openShareInvite() {
        // Opens the invite share screen in group-invite mode with this group's id, the activity's
        // cover page and an empty UserEventResult.
        Intent intent = new Intent(hostContext, ShareInviteActivity.class);
        intent.putExtra(ShareInviteActivity.SHARE_TYPE_KEY, ShareInviteActivity.inviteShareType);
        UserEventResult result = new UserEventResult();
        intent.putExtra(ShareInviteActivity.COVER_PAGER_KEY, ((GroupDetailActivity) hostContext).getCoverpage());
        intent.putExtra(ShareInviteActivity.GROUP_ID_KEY, groupId);
        intent.putExtra(ShareInviteActivity.INVITE_BEAN_KEY, result);
        intent.putExtra(ShareInviteActivity.GROUP_INVITE_KEY, true);
        hostContext.startActivity(intent);
    }

    @Override
    public int getContentCount() {
        // In drip mode, a dripState other than 0, or a missing drip adapter, gives just
        // headerCount rows; otherwise it is dripCount + headerCount. Outside drip mode it is
        // events.size() + headerCount; for example, 4 events give 6 rows, with cards at positions
        // 2 to 5.
        if (storyMode) {
            return dripState == 0 ?
                    (dripAdapter == null ? headerCount : dripAdapter.getCount() + headerCount) : headerCount;
        } else {
            return events.size() + headerCount;
        }
    }

    public void unbindViews() {
        ButterKnife.unbind(this);
    }

    public void animateVisibleItems(final boolean editMode) {
        int firstVisableItemIndex = layoutManager.findFirstVisibleItemPosition();
        int lastVisableItemIndex = layoutManager.findLastVisibleItemPosition();
        // Positions below 2 are header rows and are never animated.
        if (firstVisableItemIndex < 2) {
            firstVisableItemIndex = 2;
        }
        // Each visible item view gets the edit-mode animation. The listener whose end brings
        // pendingAnimations back to zero calls setEditMode(editMode), so the mode changes once for
        // all views. If no view is found, nothing animates and setEditMode is not called.
        for (int i = firstVisableItemIndex; i < lastVisableItemIndex + 1; i++) {
            final View view = layoutManager.findViewByPosition(i);
            if (view != null) {
                AnimUtil.animateEditMode(editMode, view, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        pendingAnimations++;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        pendingAnimations--;
                        if (pendingAnimations == 0) {
                            setEditMode(editMode);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    /**
     * item移除平移动画
     */
    private void animateRemoveItem(final int position, final ViewHolderItem viewHolderItem) {
        // Fades the view one below the deleted position. When the fade ends, that view is left at
        // alpha 0 until removeEventAt restores it.
        final View view = layoutManager.findViewByPosition(position + 1);
        AnimUtil.animateRemove(view, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setAlpha(0);
                // For example, with positions 2 to 9 visible this gives 7. Deleting at position 3
                // then walks positions 4 to 9.
                int availableItemCount = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition();
                Logger.debug("layoutManager.findLastVisibleItemPosition()- layoutManager.findFirstVisibleItemPosition()===========" + availableItemCount);
                // Tags each following view with the screen location of the view before it, then
                // records its own location for the next one. The result is a chain in which every
                // card knows the spot it must slide into.
                for (int i = position + 1; i < position + availableItemCount; i++) {
                    /**需要位移的item*/
                    View view = layoutManager.findViewByPosition(i);
                    if (view != null) {
                        if (itemLocations != null) {
                            view.setTag(itemLocations);
                            Logger.debug("location_attr=====i====" + i + "=====" + itemLocations[0] + "=======" + itemLocations[1]);
                        }
                        itemLocations = new int[2];
                        view.getLocationOnScreen(itemLocations);
                    }
                }
                boolean slideStarted = false;
                // This view is the faded one, not the one declared inside the first loop, and it
                // is passed as the view whose alpha removeEventAt restores.
                for (int i = position + 1; i < position + availableItemCount; i++) {
                    View targetTainslateView = layoutManager.findViewByPosition(i);
                    if (targetTainslateView != null) {
                        translateItem(false, view, targetTainslateView, position);
                        slideStarted = true;
                    }
                }
                // When no following view is laid out, nothing slides and the event is removed at
                // once.
                if (!slideStarted) {
                    removeEventAt(false, position, view);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 平移动画
     */
    private void translateItem(final boolean editMode, final View lastAnimTargetView, final View view, final int position) {
        // The view's tag must be the int[] set by animateRemoveItem, holding the location of the
        // card before it. Offsets are target minus current position. For example, a card at (540,
        // 800) tagged (0, 800) gets an X offset of -540 and a Y offset of 0. Each slide's end
        // lowers pendingAnimations and calls removeEventAt, which acts only for the last one to
        // finish.
        if (view != null) {
            int[] location_attr = (int[]) view.getTag();
            /**平移View*/
            int[] loactionSelf = SystemUtil.getLocationOnScreen(view);
            Logger.debug("TranslateXYAnimation_FirstPageItem==" + "loactionSelf[0], location[0], loactionSelf[1], location[1]," + "==position=" + position + "======" + loactionSelf[0] + "====" + location_attr[0] + "=====" + loactionSelf[1] + "=========" + location_attr[1]);
            float fromXDelta = -loactionSelf[0] + location_attr[0];
            int fromYDelta = -loactionSelf[1];
            AnimUtil.translate(view, 0.0F, fromXDelta,
                    0.0F, location_attr[1] + fromYDelta, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            pendingAnimations++;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            pendingAnimations--;
                            removeEventAt(editMode, position, lastAnimTargetView);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
        }
    }

    /**
     * 数据移除
     */
    private void removeEventAt(boolean editMode, int position, View view) {
        // Does nothing while any counted animation is running, so only the final caller removes
        // the data.
        if (pendingAnimations == 0) {
            animationIdle = true;
            Logger.debug("=======position=====" + position + "====== layoutManager.getChildAt(0).getTop()=====" + layoutManager.getChildAt(0).getTop());
            // The first visible position and the top of child 0 are saved and restored around the
            // redraw, so the list stays where it was instead of jumping. A laid-out child is
            // required at that point.
            int scrollToPosition = layoutManager.findFirstVisibleItemPosition();
            // Adapter position minus the two header rows; for example, position 3 removes
            // events.get(1).
            events.remove(position - 2);

            /**还原默认参数*/
            view.setAlpha(1);

            int visibleItemCount = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition();
            layoutManager.scrollToPositionWithOffset(scrollToPosition, layoutManager.getChildAt(0).getTop());
            notifyDataSetChanged();
            // When no story the user may remove is left, edit mode is closed 200 ms later through
            // the activity.
            if (!hasOwnEvents()) {
                //此时删除已尽，跳出编辑模式
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((GroupDetailActivity) hostContext).closeEditMode();
                    }
                }, 200);

            }
        }
    }

    /**
     * 判断是否有自己上传的故事*
     */
    private boolean hasOwnEvents() {
        // A null or empty list gives false, and an admin with any events gives true. Otherwise the
        // result is true only if some event's op_uid equals the logged-in uid; a non-admin whose
        // three events were all added by others gets false.
        boolean reuslt = false;
        if (events != null && events.size() > 0) {
            reuslt = true;
            if (!isAdmin) {
                reuslt = false;
                for (CalendarScene event : events) {
                    if (event.getOp_uid().equals(MyApp.getResultUser().getUid())) {
                        reuslt = true;
                        return reuslt;
                    }
                }
            }
        }
        return reuslt;
    }

    public void showAddEventDialog() {
        // Ignored in edit mode. Cached "US_EVENT_LIST" events are compared with this group's
        // events, and the two-option sheet is offered only if some cached event with a non-empty
        // id is not in the group; otherwise story creation opens directly.
        if (!isEditMode()) {
            Type eventType = new TypeToken<List<CalendarScene>>() {
            }.getType();
            List<CalendarScene> eventList = (List<CalendarScene>) UtilGsonTransform.fromJson(CacheManager.getInstance(hostContext).readCache("US_EVENT_LIST"), eventType);
            boolean existHadEvent = false;
            boolean isExist = false;
            StringBuffer sifterStr = new StringBuffer();
            if (events != null && events.size() > 0) {
                // Builds ids wrapped in "#", such as "#a#b#", so that the check below matches
                // whole ids: "#a#" is not found inside "#ab#". With no group events the string is
                // empty, and any cached id with a non-empty value counts as addable.
                sifterStr.append("#");
                for (CalendarScene addScene : events) {
                    sifterStr.append(addScene.getEvent_id() + "#");
                }
            }
            final String s = sifterStr.toString();
            if (eventList != null && eventList.size() > 0) {
                for (CalendarScene hadScene : eventList) {
                    if (StringUtil.isNotEmpty(hadScene.getEvent_id()) && !s.contains("#" + hadScene.getEvent_id() + "#")) {
                        existHadEvent = true;
                        break;
                    }
                }
            }
            isExist = existHadEvent;
            if (isExist) {
                //两种选择
                actionSheet = new AlertView(null, null, "取消",
                        null, new String[]{"创建新的故事", "添加已有的故事到本小组"}, hostContext, AlertView.Style.ActionSheet,
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object event, int position) {
                                switch (position) {
                                    case 0: {
                                        openCreateEvent();
                                        break;
                                    }
                                    case 1: {
                                        // Opens the add-existing screen for result with request
                                        // code 1, passing the group id and the "#"-joined ids
                                        // already in the group.
                                        Intent intent = new Intent(hostContext, AddHadEventActivity.class);
                                        intent.putExtra("gid", groupId);
                                        intent.putExtra("add_events", s);
                                        ((Activity) hostContext).startActivityForResult(intent, 1);
                                        break;
                                    }
                                }
                            }
                        }).setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(Object o) {

                    }
                });
                actionSheet.show();
            } else {
                openCreateEvent();
            }
        }
    }

    /**
     * Action sheet from the last showAddEventDialog call that offered both choices.
     */
    AlertView actionSheet = null;

    private void openCreateEvent() {
        // Starts story creation at the photo picker with an empty list of server pictures and a
        // UserEventResult marked as group detail for this group.
        Intent intent = new Intent(hostContext, PhotoPickerActivity.class);
        intent.putExtra("key_server_pics", new ArrayList<String>());
        UserEventResult bean = new UserEventResult();
        bean.setGroupdetail(true);
        bean.setGid(groupId);
        intent.putExtra("key_event_bean", bean);
        ((Activity) hostContext).startActivity(intent);
    }
}
