/*
 * Drives a RecyclerView list of calendar events built from CalendarScene rows, and also defines
 * footer and guide-pager row types. Outside select mode the first row is a create tile and the
 * last is a guide tile. In normal mode, tapping a row opens its scene list, and a long press
 * animates the visible rows into delete mode. In select mode, taps toggle rows into a shared
 * selection capped by the hosting AddHadEventActivity. Deleting calls EventApi, then captures
 * screen positions so the following rows can slide into the gap before the item leaves the list.
 * animatingCount links the animation callbacks: the mode switch and list removals take effect only
 * once it is back at zero.
 */
package com.belrevex.us.ui.main.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.us.R;
import com.belrevex.us.api.account.EventApi;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.constants.ClickEvents;
import com.belrevex.us.core.logcache.EventLogUploader;
import com.belrevex.us.dao.GroupListManager;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.model.event.OutEventResult;
import com.belrevex.us.ui.main.AddHadEventActivity;
import com.belrevex.us.ui.main.fragment.ActivityFirstPagerFragment;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.ui.selectgroup.SelectGroupActivity;
import com.belrevex.us.util.AnimUtil;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.DisplayUtils;
import com.belrevex.us.util.ServerTimeUtil;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.SystemUtil;
import com.belrevex.us.util.Logger;
import com.belrevex.us.view.MaterialRippleLayout;
import com.belrevex.us.widget.guide.GuideViewPagerContainer;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class ActivityEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType; TYPE_GUIDE and TYPE_FOOTER are produced only when
     * hasHeader or hasFooter is set.
     */
    private static final int TYPE_GUIDE = 0;
    private static final int TYPE_ITEM = 1;//日历item
    private static final int TYPE_FOOTER = 2;//更多新 和 没有更多
    /**
     * Initial value of imagePath, which the create tile sends as the imagepath extra in select
     * mode.
     */
    public static final String DEFAULT_COVER_PAGE = "event/coverpage/default.jpg";
    private static final String TAG = ActivityEventAdapter.class.getSimpleName();
    /**
     * Backing rows; getItemCount is its size, so placeholder entries added by addPlaceholders
     * count as rows.
     */
    List<CalendarScene> scenes;
    Context context;
    /**
     * Set directly by the long-press flow and through setDeleteMode. While true, taps on scene
     * rows, the create tile and the guide tile do nothing.
     */
    boolean deleteMode;
    EditModeListener editModeListener;
    /**
     * highlightPosition marks the long-pressed row whose overlay is hidden; every mode change
     * resets it to -1, which matches no row.
     */
    int lastPosition, highlightPosition;
    /**
     * Switch on the guide and footer view types; addPlaceholders clears both, so rows prepared
     * that way are all TYPE_ITEM.
     */
    public boolean hasHeader, hasFooter;
    FooterClickListener footerListener;
    GuideClickListener guideClickListener;
    boolean hasNoMore = false;
    private RecyclerView recyclerView;
    /**
     * Number of row animations started but not yet ended. It is raised in onAnimationStart and
     * lowered in onAnimationEnd, and removeItemAt and the delayed mode switch act only when it is
     * zero.
     */
    int animatingCount = 0;
    /**
     * Extras sent with the SceneListActivity launch that the create tile starts in select mode.
     */
    String eventId = "0", eventTitle = "";
    boolean showGuide = true;
    /**
     * Server time captured when the adapter is built, not when the tile is tapped; it is sent as
     * the datetemp extra.
     */
    private Long dateTemp = ServerTimeUtil.getServerTimeMillis();

    public ActivityFirstPagerFragment pagerFragment;
    String imagePath = DEFAULT_COVER_PAGE;
    LinearLayoutManager layoutManager;
    EventApi eventService;
    /**
     * Row scale applied to every bound scene row: 0.95 in delete mode and 1 otherwise.
     */
    float itemScale = 1;

    private boolean selectMode;

    /**
     * Screen location carried through the removal flow. It holds first the deleted row's location,
     * then each following row's in turn, so each row can be tagged with its predecessor's place.
     */
    int[] itemLocations = null;
    /**
     * False from the start of a removal animation until removeItemAt performs the removal;
     * volatile makes a write on one thread visible to reads on others.
     */
    public volatile boolean canAnimate = true;
    /**
     * Selection state: toggleSelection adds or removes an event id and its scene together, and
     * both getters create empty lists on first use.
     */
    public List<String> selectedEventIds;
    public ArrayList<CalendarScene> selectedScenes;

    /**
     * Loaded from the app's assets in the constructor; Typeface.createFromAsset throws if the font
     * file cannot be read.
     */
    private Typeface fontTypeface;

    /**
     * Stores the caller's list, RecyclerView and layout manager by reference, so removals here
     * change the caller's list. A null list is replaced by an empty one.
     */
    public ActivityEventAdapter(Context context, boolean selectMode,
                                ActivityFirstPagerFragment pagerFragment, RecyclerView recyclerView, List<CalendarScene> scenes,
                                EventApi eventService, LinearLayoutManager layoutManager,
                                EditModeListener editModeListener,
                                GuideClickListener guideClickListener) {
        fontTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/apple_chancery.ttf");
        this.pagerFragment = pagerFragment;
        this.context = context;
        this.editModeListener = editModeListener;
        this.guideClickListener = guideClickListener;
        this.recyclerView = recyclerView;
        this.scenes = scenes;
        this.layoutManager = layoutManager;
        this.eventService = eventService;
        this.selectMode = selectMode;
        if (this.scenes == null) {
            this.scenes = new ArrayList<>();
        }
    }


    public boolean isDeleteMode() {
        return deleteMode;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Completes a mode switch: it sets the scale, clears the highlight and rebinds every row,
     * which shows or hides the delete buttons and the bottom margin. Example: true gives itemScale
     * 0.95 and highlightPosition -1.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        if (deleteMode) {
            itemScale = 0.95f;
        } else {
            itemScale = 1f;
        }
        highlightPosition = -1;
        notifyDataSetChanged();
    }

    public boolean hasNoMore() {
        return hasNoMore;
    }

    /**
     * Does not rebind; the footer picks up the new value on its next bind.
     */
    public void setHasNoMore(boolean hasNoMore) {
        this.hasNoMore = hasNoMore;
    }

    /**
     * Created on first use, and again after setSelectedEventIds(null), so this getter never
     * returns null.
     */
    public List<String> getSelectedEventIds() {
        if (selectedEventIds == null) {
            selectedEventIds = new ArrayList<>();
        }
        return selectedEventIds;
    }

    public void setSelectedEventIds(List<String> selectedEventIds) {
        this.selectedEventIds = selectedEventIds;
    }


    public ArrayList<CalendarScene> getSelectedScenes() {
        if (selectedScenes == null) {
            selectedScenes = new ArrayList<>();
        }
        return selectedScenes;
    }

    public void setSelectedScenes(ArrayList<CalendarScene> selectedScenes) {
        this.selectedScenes = selectedScenes;
    }

    public FooterClickListener getFooterListener() {
        return footerListener;
    }

    public void setFooterListener(FooterClickListener footerListener) {
        this.footerListener = footerListener;
    }

    //创建新View，被LayoutManager所调用
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Rows are inflated with a null parent, so layout parameters on the XML root are not
        // applied. A view type other than the three constants yields null.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.afp_main_item_view, null);
            viewHolder = new ViewHolderItem(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_footer_view, null);
            viewHolder = new FooterViewHolder(view);
        } else if (viewType == TYPE_GUIDE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.afp_main_guide_view, null);
            viewHolder = new GuideViewHolder(view);
        }
        return viewHolder;
    }


    /**
     * In delete mode this shows the date view and hides the title; otherwise it does the reverse.
     * Either way it runs AnimUtil.animateToggle on the view being shown, with arguments 500 and
     * 500.
     */
    public void switchTextViews(boolean deleteMode, TextView title, TextView datetv) {


        if (deleteMode) {
            title.setVisibility(View.GONE);
            datetv.setVisibility(View.VISIBLE);
            AnimUtil.animateToggle(!deleteMode, datetv, 500, 500);
        } else {
            title.setVisibility(View.VISIBLE);
            datetv.setVisibility(View.GONE);
            AnimUtil.animateToggle(deleteMode, title, 500, 500);
        }
    }

    /**
     * Stops any running row animation and resets the ripple layout on scene rows, so a recycled
     * holder does not carry a half-played animation into its next binding.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();

        if (holder instanceof ViewHolderItem) {
            MaterialRippleLayout eventImage = ((ViewHolderItem) holder).a_event_image_touch;
            eventImage.reset();

        }
    }


    //重新绑定view的数据时被调用
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // For scene rows, position 0 and, outside select mode, the last position are the create
        // and guide tiles; every other position shows a scene.
        if (holder instanceof ViewHolderItem) {
            final ViewHolderItem itemHolder = (ViewHolderItem) holder;
            // scenes.get throws for a position outside the list; a null entry leaves the recycled
            // row exactly as it was last bound.
            final CalendarScene scene = scenes.get(position);
            if (scene != null) {
                int firPadding = DisplayUtils.dip2px(context, 9);
                // The cast requires the RecyclerView's parent to be a RelativeLayout. The margins
                // set below apply to the whole list and are rewritten on every bind.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                if (isDeleteMode()) {
                    // The first and last rows are the create and guide tiles, so they never get a
                    // delete button.
                    if (position == 0 || position == getItemCount() - 1) {
                        itemHolder.aEventDelete.setVisibility(View.GONE);
                    } else {
                        itemHolder.aEventDelete.setVisibility(View.VISIBLE);
                    }
                    itemHolder.eventItemView.setScaleY(itemScale);
                    itemHolder.eventItemView.setScaleX(itemScale);
                    // Delete mode reserves a 50 dp bottom margin under the list; normal mode sets
                    // it back to 0.
                    layoutParams.setMargins(firPadding, 0, 0, DisplayUtils.dip2px(context, 50));

                } else {
                    // Select mode shows the checkbox, marked when the scene's event id is already
                    // in the selection.
                    if (isSelectMode() && getSelectedEventIds() != null) {
                        itemHolder.event_check.setVisibility(View.VISIBLE);
                        if (getSelectedEventIds().contains(scene.getEvent_id())) {
                            itemHolder.event_check.setImageResource(R.mipmap.iv_checkbox_marked);
                        } else {
                            itemHolder.event_check.setImageResource(R.mipmap.ic_checkbox_blank_grey600_24dp);
                        }

                    }
                    itemHolder.aEventDelete.setVisibility(View.GONE);
                    itemHolder.eventItemView.setScaleY(itemScale);
                    itemHolder.eventItemView.setScaleX(itemScale);
                    layoutParams.setMargins(firPadding, 0, 0, 0);
                }
                // Outside select mode the overlay is hidden on the long-pressed row and on row 0,
                // and shown elsewhere, with a different image on the last row. In select mode the
                // overlay is always shown and its image is left as it was.
                if ((highlightPosition == position || position == 0) && !isSelectMode()) {
                    itemHolder.a_event_fbg.setVisibility(View.GONE);
                } else {
                    itemHolder.a_event_fbg.setVisibility(View.VISIBLE);
                    if (!isSelectMode()) {
                        if (position == getItemCount() - 1) {
                            itemHolder.a_event_fbg.setImageResource(R.mipmap.event_delete_fbgg);
                        } else {
                            itemHolder.a_event_fbg.setImageResource(R.mipmap.event_delete_fbg);
                        }
                    }
                }
                recyclerView.setLayoutParams(layoutParams);
                // Outside select mode, row 0 is the create tile, and only its text is shown.
                if (position == 0 && !isSelectMode()) {
                    itemHolder.eventItemView.setVisibility(View.VISIBLE);
                    itemHolder.createEventTv.setVisibility(View.VISIBLE);
                    itemHolder.guide_event_tv.setVisibility(View.GONE);
                    itemHolder.aEventTitle.setVisibility(View.GONE);
                    itemHolder.aEventTime.setVisibility(View.GONE);
                    itemHolder.aEventImage.setVisibility(View.GONE);
                    itemHolder.createEventTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.debug("setOnClickListener--------------setOnClickListener");
                            if (!isDeleteMode()) {
                                // In select mode the create tile opens SceneListActivity for a
                                // result with request code 1 and records an EVENT_ADD timestamp
                                // while the intent is built. Otherwise it opens
                                // SelectGroupActivity.
                                if (isSelectMode()) {
                                    SystemUtil.startActivityForResultWithConfigurer(context, SceneListActivity.class, 1, new SystemUtil.IntentConfigurer() {
                                        @Override
                                        public void configure(Intent intent) {
                                            intent.putExtra("datetemp", dateTemp);
                                            intent.putExtra("eventid", eventId);
                                            intent.putExtra("title", eventTitle);
                                            intent.putExtra("imagepath", imagePath);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("key_group_id", AddHadEventActivity.groupId);
                                            intent.putExtra("key_type_from", "key_type_add_group");
                                            EventLogUploader.putTimestamp(ClickEvents.EVENT_ADD, System.currentTimeMillis());
                                        }
                                    });
                                } else {
                                    SystemUtil.startActivityWithConfigurer(context, SelectGroupActivity.class, new SystemUtil.IntentConfigurer() {
                                        @Override
                                        public void configure(Intent intent) {
                                            intent.putExtra("TYPE_FROME", "FROM_MAIN_CREATE_EVENT");
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else {
                    itemHolder.aEventImage.setVisibility(View.VISIBLE);
                    // Outside select mode, the last row is the guide tile. Glide.clear cancels any
                    // cover load still tied to the image view before the fixed background is set,
                    // so a pending load cannot overwrite it.
                    if (position == getItemCount() - 1 && !isSelectMode()) {
                        itemHolder.guide_event_tv.setVisibility(View.VISIBLE);
                        itemHolder.createEventTv.setVisibility(View.GONE);
                        itemHolder.aEventTitle.setVisibility(View.GONE);
                        itemHolder.aEventTime.setVisibility(View.GONE);
                        Glide.clear(itemHolder.aEventImage);
                        itemHolder.aEventImage.setImageResource(R.mipmap.us_guide_bg);
                        itemHolder.guide_event_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Logger.debug("setOnClickListener--------------setOnClickListener");
                                if (!isDeleteMode()) {
                                    guideClickListener.onGuideClick(v, position);
                                }
                            }
                        });
                    } else {
                        itemHolder.guide_event_tv.setVisibility(View.GONE);
                        itemHolder.createEventTv.setVisibility(View.GONE);
                        itemHolder.aEventTitle.setVisibility(View.VISIBLE);
                        itemHolder.aEventTime.setVisibility(View.VISIBLE);
                        itemHolder.eventItemView.setVisibility(View.VISIBLE);
                        if (StringUtil.isNotEmpty(scene.getName())) {
                            itemHolder.aEventTitle.setText(SystemUtil.buildEmojiText(context, scene.getName()));
                        } else {
                            itemHolder.aEventTitle.setText("");
                        }
                        if (scene.getStart_time() != null) {
                            itemHolder.aEventTime.setText(DateTimeUtils.formatDotDateYear(scene.getStart_time()));
                        } else {
                            itemHolder.aEventTime.setText("");
                        }
                        SystemUtil.loadImage(context, itemHolder.aEventImage, scene.getCover_page(), R.mipmap.default_event);
                        // A long press outside both modes highlights the row. After a delay of 1,
                        // it notifies the listener, sets deleteMode directly and animates the
                        // visible rows; setDeleteMode itself runs only when those animations end.
                        // Returning true consumes the press, so no click follows it.
                        itemHolder.aEventImage.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (!isDeleteMode() && !isSelectMode()) {
                                    highlightPosition = position;
                                    notifyDataSetChanged();
                                    DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
                                        @Override
                                        public void execute() {
                                            // Called before deleteMode is assigned, so the
                                            // listener receives the mode held before the switch.
                                            editModeListener.onEditModeChanged(isDeleteMode());
                                            deleteMode = true;
                                            animateVisibleItems(isDeleteMode());
                                        }
                                    }, 1);

                                }
                                Logger.debug("onLongClick--------------onLongClick");
                                return true;
                            }
                        });
                        itemHolder.aEventImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Logger.debug("setOnClickListener--------------setOnClickListener");
                                // Opens the scene's list only outside both modes; in select mode
                                // the tap toggles the selection instead.
                                if (!isDeleteMode() && !isSelectMode()) {
                                    SystemUtil.startActivityWithConfigurer(context, SceneListActivity.class, new SystemUtil.IntentConfigurer() {
                                        @Override
                                        public void configure(Intent intent) {
                                            intent.putExtra("datetemp", scene.getStart_time());
                                            intent.putExtra("eventid", scene.getEvent_id());
                                            intent.putExtra("imagepath", scene.getCover_page());
                                            intent.putExtra("imagecount", "0");
                                            intent.putExtra("title", scene.getName());
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        }
                                    });
                                }
                                if (isSelectMode()) {
                                    toggleSelection(scene, itemHolder);
                                }
                            }
                        });
                        itemHolder.event_check.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleSelection(scene, itemHolder);
                            }
                        });


                        itemHolder.aEventDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Logger.debug("aEventDelete--------------OnClickListener");
                                // Status "1" skips the server call and only shows a message.
                                // Status "2" deletes with isNew true, and any other status deletes
                                // with isNew false.
                                String status = scene.getStatus();
                                boolean isNew = false;
                                if (!"1".equals(status)) {
                                    if ("2".equals(status)) {
                                        isNew = true;
                                    }
                                    eventService.confirmDeleteEvent(scene.getEvent_id(), scene.getUid(),
                                            scene.getUpload_count(), isNew, new SceneCallback() {
                                                @Override
                                                public void onMessage(Object message) {
                                                    if (message != null) {
                                                        CusDialogView.showMessage(context, message.toString());
                                                    }
                                                }

                                                @Override
                                                public void onSuccess(Object response) {
                                                    Logger.debug("aEventDelete------response--------OnClickListener"+response);
                                                    if (response instanceof BaseResult) {
                                                        Object result = ((BaseResult) response).getResult();
                                                        if (result instanceof OutEventResult) {
                                                            OutEventResult outEvent = (OutEventResult) result;
                                                            // Refreshes the cached group fields when the
                                                            // response carries an OutEventResult with a group.
                                                            if (outEvent.getGroup() != null && outEvent.getGroup() != null) {
                                                                GroupListManager.updateGroupMsgFields(outEvent.getGroup());
                                                            }
                                                        }

                                                    }
                                                    // remember where the removed item was, so the following items can move there
                                                    View removedItemView = layoutManager.findViewByPosition(position);
                                                    if (removedItemView == null) {
                                                        // The row is off screen, so it is removed without animation.
                                                        removeItemAt(false, position, null);
                                                        return;
                                                    }
                                                    // The deleted row's screen location becomes the
                                                    // target of the first following row. canAnimate
                                                    // stays false until removeItemAt performs the
                                                    // removal.
                                                    itemLocations = new int[2];
                                                    removedItemView.getLocationOnScreen(itemLocations);
                                                    canAnimate = false;
                                                    animateRemoveItem(position, itemHolder);
                                                }

                                                @Override
                                                public void onError(Request request, Exception e) {
                                                    // A failed request only prints the trace; the row
                                                    // stays in the list.
                                                    e.printStackTrace();
                                                }
                                            });
                                } else {
                                    CusDialogView.showMessage(context, "该故事已经移除");
                                }
                            }
                        });
                    }
                }
            }
        } else if (holder instanceof FooterViewHolder) {
            final FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // The footer starts with the no-more text shown and the icon hidden. A tap while more
            // items are available calls the listener and swaps to the icon.
            setFooterState(false, footerHolder);
            footerHolder.footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasNoMore) {
                        if (footerListener != null) {
                            footerListener.onFooterClick();
                        }
                        setFooterState(true, footerHolder);
                    }
                }
            });
            // When nothing more is available, the text is set and taps do nothing.
            if (hasNoMore) {
                footerHolder.noMoreText.setVisibility(View.VISIBLE);
                footerHolder.noMoreText.setText("没有更多消息");
            }
        } else if (holder instanceof GuideViewHolder) {
            GuideViewHolder guideViewHolder = (GuideViewHolder) holder;

            // The guide pager gets three placeholder objects. The pager adapter is rebuilt on each
            // bind, and the pager is fixed at 450 dp tall.
            List<Object> data = null;
            if (data == null) {
                data = new ArrayList<>();
            }
            for (int j = 0; j < 3; j++) {
                data.add(new Object());
            }

            GuideViewPagerContainer viewPagerContainer = guideViewHolder.guidePager;

            ActivityFirstVPagerAdapter adapter = new ActivityFirstVPagerAdapter(context, data, false);
            viewPagerContainer.setupPager(data, adapter, false, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(context, 450.0F));
            viewPagerContainer.setLayoutParams(layoutParams);
        }

    }

    /**
     * Acts only when the adapter's context is AddHadEventActivity, whose getSceneMode() is the
     * selection limit. Example: with a limit of 3 and three rows selected, a fourth tap shows a
     * toast and changes nothing, while tapping a selected row frees a slot. The badge is refreshed
     * after every attempt.
     */
    private void toggleSelection(CalendarScene scene, ViewHolderItem itemHolder) {
        if (context instanceof AddHadEventActivity) {
            AddHadEventActivity addHadEvent = (AddHadEventActivity) context;
            if (isSelectMode() && getSelectedEventIds() != null) {
                if (getSelectedEventIds().contains(scene.getEvent_id())) {
                    itemHolder.event_check.setImageResource(R.mipmap.ic_checkbox_blank_grey600_24dp);
                    getSelectedEventIds().remove(scene.getEvent_id());
                    getSelectedScenes().remove(scene);
                } else if (addHadEvent.getSceneMode() > getSelectedEventIds().size()) {
                    itemHolder.event_check.setImageResource(R.mipmap.iv_checkbox_marked);
                    getSelectedEventIds().add(scene.getEvent_id());
                    getSelectedScenes().add(scene);
                } else {
                    Toast.makeText(context, "最多添加" + addHadEvent.getSceneMode() + "个故事", Toast.LENGTH_SHORT).show();
                }
                addHadEvent.updateCountBadge();
            }
        }
    }

    /**
     * Starts the mode-change animation on each visible row, first to last inclusive. Each start
     * raises animatingCount and each end lowers it; the end that brings it to zero applies
     * setDeleteMode(delete), so the layout change waits for every row.
     */
    public void animateVisibleItems(boolean delete) {
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        for (int i = firstVisibleItemPosition; i < lastVisibleItemPosition + 1; i++) {
            View childAt = layoutManager.findViewByPosition(i);
            if (childAt != null) {
                AnimUtil.animateModeChange(delete, childAt, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animatingCount++;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animatingCount--;
                        // switch the mode once the last running animation has finished
                        if (animatingCount == 0) {
                            setDeleteMode(delete);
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
     * Plays the remove animation on the deleted row. If that row is the last visible one, nothing
     * needs to move and the item is removed at once. Otherwise the row is hidden while the rows
     * after it slide into place, and the removal follows.
     */
    private void animateRemoveItem(int position, ViewHolderItem viewHolderItem) {
        final int oldLastLocation = position;
        final View removedView = layoutManager.findViewByPosition(position);
        final int lastPosition = layoutManager.findLastVisibleItemPosition();

        AnimUtil.animateRemove(removedView, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (oldLastLocation == lastPosition) {
                    removeItemAt(false, oldLastLocation, removedView);
                } else {
                    removedView.setAlpha(0.0f);
                    // listSize is the visible span, and both loops cover positions position+1 to
                    // position+listSize-1. Example: with rows 0 to 5 visible and row 2 deleted,
                    // listSize is 5 and positions 3 to 6 are visited; any position without a view
                    // is skipped.
                    int listSize = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition();
                    Logger.debug("layoutManager.findLastVisibleItemPosition()- layoutManager.findFirstVisibleItemPosition()==========="+listSize);
                    // each following item is tagged with the screen location of the item before it
                    for (int i = oldLastLocation + 1; i < oldLastLocation + listSize; i++) {
                        View childAt = layoutManager.findViewByPosition(i);
                        if (childAt != null) {
                            int[] location_attr = null;
                            // Row i is tagged with the location saved before it, which is the
                            // deleted row's location for the first row, and then its own location
                            // is saved for the next row. Example: deleted row at y 300 and row 3
                            // at y 500 give row 3 the tag 300 and row 4 the tag 500.
                            if (itemLocations != null) {
                                childAt.setTag(itemLocations);
                                location_attr = itemLocations;
                                Logger.debug("location_attr=====i====" + i + "=====" + location_attr[0] + "=======" + location_attr[1]);
                            }
                            itemLocations = new int[2];
                            childAt.getLocationOnScreen(itemLocations);

                        }
                    }

                    // A second pass starts the shifts once every visible following row has its
                    // target tag.
                    for (int i = oldLastLocation + 1; i < oldLastLocation + listSize; i++) {
                        View childAt = layoutManager.findViewByPosition(i);
                        if (childAt != null) {
                            animateItemShift(false, removedView, childAt, oldLastLocation);
                        }
                    }

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Translates a row from its current place to the location in its tag. Example: current y 800
     * and tagged y 500 give a y of -300, moving the row up. The tag must already be set, as
     * animateRemoveItem does, or attrLocation is null. Each end calls removeItemAt, which acts
     * only when animatingCount is zero.
     */
    private void animateItemShift(boolean delete, final View removedView, final View childAt, final int position) {
        if (childAt != null) {

            int[] attrLocation = (int[]) childAt.getTag();
            int[] location = SystemUtil.getLocationOnScreen(childAt);
            Logger.debug("TranslateXYAnimation_FirstPageItem==loactionSelf[0], location[0], loactionSelf[1], location[1],==position=" + position + "======" + location[0] + "====" + attrLocation[0] + "=====" + location[1] + "=========" + attrLocation[1]);
            float x = -location[0] + attrLocation[0];
            float y = -location[1] + attrLocation[1];
            AnimUtil.animateTranslate(childAt, 0.0f, x, 0.0f, y, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animatingCount++;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animatingCount--;
                    removeItemAt(delete, position, removedView);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Removes the scene only when no animation is running; calls made while animations are still
     * running return without effect. It restores the hidden row's alpha and re-scrolls to the
     * first visible position at its current top offset, keeping the list from jumping on rebind.
     * It needs at least one attached child, because getChildAt(0) is dereferenced. When two or
     * fewer entries remain, pagerFragment.completeDeleting runs after a delay of 500.
     */
    private void removeItemAt(boolean delete, int position, View view) {
        if (animatingCount == 0) {
            canAnimate = true;
            Logger.debug("=======position=====" + position + "====== layoutManager.getChildAt(0).getTop()=====" + layoutManager.getChildAt(0).getTop());
            int first = layoutManager.findFirstVisibleItemPosition();
            scenes.remove(position);
            if (view != null) {
                view.setAlpha(1.0f);
            }
            int listSize = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition();
            layoutManager.scrollToPositionWithOffset(first, layoutManager.getChildAt(0).getTop());
            notifyDataSetChanged();
            if (scenes != null && scenes.size() <= 2 && pagerFragment != null) {
                DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
                    @Override
                    public void execute() {
                        pagerFragment.completeDeleting();
                    }
                }, 500);
            }
        }
    }

    /**
     * Inserts an empty scene at the front and one at the end of the given list, an empty list
     * included. It also clears both flags, so every row is TYPE_ITEM. Example: three scenes become
     * five entries, with rows 0 and 4 as the create and guide tiles.
     */
    public void addPlaceholders(List<CalendarScene> scenes) {
        hasHeader = false;
        hasFooter = false;
        if (scenes != null && scenes.size() >= 0) {
            scenes.add(0, new CalendarScene());
            scenes.add(new CalendarScene());
        }
    }

    /**
     * false shows the no-more text and hides the icon; true does the reverse.
     */
    private void setFooterState(boolean hasNoScrolled, FooterViewHolder footerHolder) {
        if (!hasNoScrolled) {
            footerHolder.noMoreText.setVisibility(View.VISIBLE);
            footerHolder.moreNewIcon.setVisibility(View.GONE);
        } else {
            footerHolder.noMoreText.setVisibility(View.GONE);
            footerHolder.moreNewIcon.setVisibility(View.VISIBLE);
        }
    }

    //定制每一个item所对应的View
    @Override
    public int getItemViewType(int position) {
        // The guide takes the first scenes entry and the footer the last, so each replaces a scene
        // position. Example: with both flags on and 5 entries, position 0 is TYPE_GUIDE, 4 is
        // TYPE_FOOTER and 1 to 3 are TYPE_ITEM.
        if (hasHeader && hasFooter) {
            if (position == 0)
                return TYPE_GUIDE;
            else if (position == scenes.size() - 1)
                return TYPE_FOOTER;
            else
                return TYPE_ITEM;
        } else if (hasHeader) {
            if (position == 0)
                return TYPE_GUIDE;
            else
                return TYPE_ITEM;
        } else if (hasFooter) {
            if (position == scenes.size() - 1)
                return TYPE_FOOTER;
            else
                return TYPE_ITEM;
        } else
            return TYPE_ITEM;
    }

    private boolean isPositionEnabled(int position) {
        return false;
    }

    @Override
    public int getItemCount() {
        return scenes.size();
    }


    /**
     * Notified when a long press starts the switch into delete mode.
     */
    public interface EditModeListener {
        void onEditModeChanged(boolean deleteMode);
    }

    /**
     * Called when the footer is tapped while more items are available.
     */
    public interface FooterClickListener {
        void onFooterClick();
    }

    /**
     * Called with the guide tile's view and position when the tile is tapped outside delete mode.
     */
    public interface GuideClickListener {
        void onGuideClick(View view, int position);
    }

    /**
     * Finds its views directly by id in the constructor.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout footerView;
        TextView noMoreText;
        ImageView moreNewIcon;

        public FooterViewHolder(View v) {
            super(v);
            footerView = (FrameLayout) v.findViewById(R.id.recycler_footer_view);
            moreNewIcon = (ImageView) v.findViewById(R.id.item_more_new);
            noMoreText = (TextView) v.findViewById(R.id.item_nomore);
        }

    }

    /**
     * Its annotated fields are filled by ButterKnife.bind in the constructor through the matching
     * ViewBinder, so they are set before onBindViewHolder uses them.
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
        @Bind(R.id.a_event_image_touch)
        MaterialRippleLayout a_event_image_touch;
        @Bind(R.id.event_check)
        ImageView event_check;

        public ViewHolderItem(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

    }


    /**
     * Holds the guide pager that onBindViewHolder sets up on each bind.
     */
    public static class GuideViewHolder extends RecyclerView.ViewHolder {
        GuideViewPagerContainer guidePager;

        public GuideViewHolder(View v) {
            super(v);
            guidePager = (GuideViewPagerContainer) v.findViewById(R.id.activity_guide_view);
        }
    }

}
