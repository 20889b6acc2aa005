/*
 * Shows calendar event scenes in a two-column grid, seeded from a JSON cache when the view is
 * created, reloaded from the server in onStart, and written back to the cache on stop, on destroy
 * and after each single-scene merge. sceneList is the same list object the adapter renders, so
 * every change edits it in place and then notifies the adapter. updateScene expects one
 * placeholder entry at each end of that list: it strips both, merges and re-sorts, then has the
 * adapter re-add them, which is why returned positions are offset by one. The adapter's delete
 * mode is mirrored by the host MainActivity's editing and scrolling flags and by the fading
 * "complete" button.
 */
package com.belrevex.us.ui.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.media.CacheManager;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.model.CalendarSceneList;
import com.belrevex.us.model.event.InviteResult;
import com.belrevex.us.ui.LoginMainActivity;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.guide.EventGuideActivity;
import com.belrevex.us.ui.main.activity.adapter.ActivityEventAdapter;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.ui.main.scenelist.SceneSorter;
import com.belrevex.us.util.AnimUtil;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.SystemUtil;
import com.belrevex.us.util.TopHintWindow;
import com.belrevex.us.util.UtilGsonTransform;
import com.belrevex.us.util.DebugLog;
import com.belrevex.us.util.Logger;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 日历主页面活动主题列表
 */
public class ActivityFirstPagerFragment extends FAFragment {

    public static long lastSyncTime;
    /**
     * Time in milliseconds when the scroll-to-top hint last fired; another upward fling within
     * 2000 ms of it shows nothing.
     */
    long lastScrollToTopTime;

    /**
     * Cache key under which sceneList is stored as JSON and read back in onCreateView.
     */
    private static final String STORE_EVENT_LIST = "US_EVENT_LIST";

    @Bind(R.id.activity_list_rv)
    RecyclerView activityListRv;
    @Bind(R.id.complete_delete_activity_tv)
    TextView completeDeleteActivityTv;

    ActivityEventAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * One-shot flag set from outside: the next onStart clears it and returns before any reload.
     */
    public static boolean skipNextStart = false;

    /**
     * Set by a downward step of more than 50 px; only an upward step of more than 50 px while it
     * is set can trigger the scroll-to-top hint, and that step clears it.
     */
    boolean scrolledDown;

    /**
     * Shared with the adapter, so loadEventList clears and refills it rather than assigning a new
     * list.
     */
    List<CalendarScene> sceneList;
    /**
     * True when the cache gave no scenes; the grid is then filled with two blank scenes.
     */
    boolean listEmpty;

    int pendingCount;

    /**
     * Keeps the hint window to one showing until onStop, clearEditState or dismissEditState resets
     * it.
     */
    boolean scrollToTopRequested;
    /**
     * Guards exitDeleteMode so the exit animations start only once; a delayed callback clears it
     * 500 ms after each call.
     */
    boolean isDeleting;

    int lastPosition;

    /**
     * Set in onAttach from the "ViewType" argument; in this mode cached end entries without an
     * event id and ids listed in addEvents are dropped.
     */
    boolean checkMode = false;

    /**
     * Event ids from the "add_events" argument, each wrapped in '#', as removeAddedEvents matches
     * them.
     */
    private String addEvents;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup group, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.afp_main_view, group, false);
        ButterKnife.bind(this, view);
        activityListRv.setHasFixedSize(true);
        // GridLayoutManager extends LinearLayoutManager, so the field type still gives the
        // findFirst/findLast position lookups used by the scroll and refresh code.
        layoutManager = new GridLayoutManager(hostActivity, 2);
        activityListRv.setLayoutManager(layoutManager);
        // A null result is possible, and every check below tests for it before use.
        sceneList = (List<CalendarScene>) UtilGsonTransform.fromJson(
                CacheManager.getInstance(hostActivity).readCache(STORE_EVENT_LIST),
                new TypeToken<List<CalendarScene>>() {
                }.getType());
        // Drops cached entries without an event id from the end and then from the start, so a
        // restored list does not carry placeholders into check mode.
        if (checkMode) {
            if (sceneList != null && sceneList.size() > 0 && sceneList.get(sceneList.size() - 1).getEvent_id() == null) {
                sceneList.remove(sceneList.size() - 1);
            }
            if (sceneList != null && sceneList.size() > 0 && sceneList.get(0).getEvent_id() == null) {
                sceneList.remove(0);
            }

            if (sceneList != null && StringUtil.isNotEmpty(addEvents) && addEvents.length() > 0) {
                removeAddedEvents(sceneList);
            }

        }

        if (sceneList != null && sceneList.size() > 0) {
            listEmpty = false;
        } else {
            listEmpty = true;
            sceneList = new ArrayList<>();
        }
        // The adapter renders sceneList directly and gets the event API and layout manager. Any
        // edit-mode change puts the host MainActivity into editing with scrolling off and fades
        // the complete button in over 300 ms; a guide item click opens EventGuideActivity.
        adapter = new ActivityEventAdapter(hostActivity, checkMode, this, activityListRv, sceneList, eventApi,
                layoutManager, new ActivityEventAdapter.EditModeListener() {
            @Override
            public void onEditModeChanged(boolean isEditMode) {
                FragmentActivity mainactivity = getActivity();
                if (mainactivity != null && mainactivity instanceof MainActivity) {
                    ((MainActivity) (mainactivity)).setEditing(true);
                    ((MainActivity) (mainactivity)).setCanScroll(false);
                }
                AnimUtil.animateVisibility(true, completeDeleteActivityTv, 300);
            }
        }, new ActivityEventAdapter.GuideClickListener() {
            @Override
            public void onGuideClick(View itemView, int position) {
                SystemUtil.startActivityWithConfigurer(hostActivity, EventGuideActivity.class, null);
            }
        });
        activityListRv.setAdapter(adapter);
        // Two blank scenes give an empty grid one row to show; they are added after the adapter
        // exists, so notifyDataSetChanged is needed.
        if (listEmpty) {
            sceneList.add(new CalendarScene());
            sceneList.add(new CalendarScene());
            adapter.notifyDataSetChanged();
        }
        setupListeners();
        return view;
    }

    private void setupListeners() {
        // Pauses Glide image loading while the list is dragged or settling and resumes it when
        // idle; each call checks that the host activity still exists and is not finishing.
        activityListRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (layoutManager.findLastCompletelyVisibleItemPosition() > sceneList.size() - 1) {
                }
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (hostActivity != null && !hostActivity.isFinishing())
                            Glide.with(hostActivity).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (hostActivity != null && !hostActivity.isFinishing())
                            Glide.with(hostActivity).pauseRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (hostActivity != null && !hostActivity.isFinishing())
                            Glide.with(hostActivity).pauseRequests();
                        break;
                }
            }
        });

        // Shows the scroll-to-top hint on a down-then-up gesture. Example: a 60 px downward step
        // sets scrolledDown; a later 60 px upward step, with delete mode off, more than 2000 ms
        // since the last hint and the first fully visible item at index 14, shows the hint, whose
        // double click smooth-scrolls to position 0.
        activityListRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    if (Math.abs(dy) > 50 && !scrolledDown) {
                        scrolledDown = true;
                    }
                } else {

                    if (Math.abs(dy) > 50 && scrolledDown) {
                        scrolledDown = false;

                        if (adapter == null || adapter.isDeleteMode()) {
                            return;
                        }

                        if (System.currentTimeMillis() - lastScrollToTopTime <= 2000) {
                            return;
                        }

                        int topPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                        // Index 11 is six rows down in the two-column grid; nearer the top no hint
                        // is offered.
                        if (topPosition > 11) {
                            lastScrollToTopTime = System.currentTimeMillis();

                            if (!scrollToTopRequested) {
                                scrollToTopRequested = true;
                                TopHintWindow.getInstance().show().setListener(new TopHintWindow.OnHintDismissListener() {
                                    @Override
                                    public void onDoubleClick() {
                                        recyclerView.smoothScrollToPosition(0);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

        completeDeleteActivityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeDeleting();
            }
        });

    }

    /**
     * Runs only when the adapter reports it can animate; the button text turns opaque white before
     * delete mode is left.
     */
    public void completeDeleting() {
        if (adapter.canAnimate) {
            completeDeleteActivityTv.setTextColor(0xffffffff);
            exitDeleteMode();
        }
    }

    /**
     * Returns true if the adapter was in delete mode, false otherwise. The host regains scrolling
     * and leaves editing on every such call. A call within 500 ms of an earlier one still returns
     * true but skips the item and button animations, because isDeleting is still set.
     */
    public boolean exitDeleteMode() {
        if (adapter.isDeleteMode()) {
            FragmentActivity mainactivity = getActivity();
            if (mainactivity != null && mainactivity instanceof MainActivity) {
                ((MainActivity) (mainactivity)).setEditing(false);
                ((MainActivity) (mainactivity)).setCanScroll(true);
            }
            DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
                @Override
                public void execute() {
                    isDeleting = false;
                }
            }, 500);
            if (!isDeleting) {
                // Animates the visible items out of delete mode; the complete button fades out 500
                // ms later.
                adapter.animateVisibleItems(false);
                DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
                    @Override
                    public void execute() {
                        AnimUtil.animateVisibility(false, completeDeleteActivityTv, 300);
                    }
                }, 500);
                isDeleting = true;

            }
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so checkMode and addEvents are already set when the
        // cached list is filtered there.
        if (arguments != null) {
            String viewtype = arguments.getString("ViewType");
            if ("VT_CHECK".equals(viewtype)) {
                checkMode = true;
            } else {
                checkMode = false;
            }
            addEvents = arguments.getString("add_events");
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    /**
     * Merges the given scene into the list and returns its adapter position, or -1.
     */
    public int updateScene(CalendarScene obj) {
        // Stays -1 when the list is null or empty, when a known scene is deleted, or when nothing
        // changed, which refreshEventData reads as "don't scroll".
        int markPosition = -1;
        if (sceneList != null && sceneList.size() > 0) {
            // Strips the leading and trailing placeholders so the search and sort see only real
            // scenes; addPlaceholders restores them below.
            sceneList.remove(0);
            sceneList.remove(sceneList.size() - 1);

            int i = 0;
            CalendarScene existingScene = null;
            boolean isContains = false;
            boolean needSortModify = false;
            // Linear search by event id; obj must carry a non-null event id. After the loop, i
            // equals the list size when no match was found.
            for (; i < sceneList.size(); i++) {
                existingScene = sceneList.get(i);
                if (obj.getEvent_id().equals(existingScene.getEvent_id())) {
                    isContains = true;
                    break;
                }
            }
            int iNum = isContains ? i : 0;
            // Keeps existingScene non-null for the log line when the list has no entries left.
            existingScene = null == existingScene ? new CalendarScene() : existingScene;
            Logger.log("=====  isContains===" + isContains + "= \nneedSortModify==" + needSortModify +

                    "=\n=CalendarScene=====obj" + obj.toString()
                    + "=  CalendarScene mCalendarScene_l\n" + existingScene.toString() + "==\n=markPosition + 1==1");

            boolean needinvalidateViews = false;
            if (isContains) {
                if (!"1".equals(obj.getStatus())) {// 1=删除
                    // An incoming scene that isModify reports as unchanged causes no re-sort;
                    // otherwise only its non-empty fields (non-null start time) overwrite the
                    // stored scene, so partial updates keep old values.
                    if (existingScene.isModify(obj)) {
                        // 只修改比较的字段
                        if (StringUtil.isNotEmpty(obj.getUid())) {
                            existingScene.setUid(obj.getUid());
                        }
                        if (StringUtil.isNotEmpty(obj.getEvent_id())) {
                            existingScene.setEvent_id(obj.getEvent_id());
                        }
                        if (StringUtil.isNotEmpty(obj.getUpload_count())) {
                            existingScene.setUpload_count(obj.getUpload_count());
                        }
                        if (null != obj.getStart_time()) {
                            existingScene.setStart_time(obj.getStart_time());
                        }
                        if (StringUtil.isNotEmpty(obj.getCover_page())) {
                            existingScene.setCover_page(obj.getCover_page());
                        }
                        if (StringUtil.isNotEmpty(obj.getName())) {
                            existingScene.setName(obj.getName());
                        }
                        if (StringUtil.isNotEmpty(obj.getStatus())) {
                            existingScene.setStatus(obj.getStatus());
                        }

                        if (StringUtil.isNotEmpty(obj.getNewpicsize())) {
                            existingScene.setNewpicsize(obj.getNewpicsize());
                        }
                        needinvalidateViews = true;
                    }
                } else {
                    // 删除
                    sceneList.remove(existingScene);
                }
            } else {
                // A new scene is appended only when its status is not the delete marker "1";
                // deleting an unknown id changes nothing.
                if (!"1".equals(obj.getStatus())) {
                    sceneList.add(obj);
                    needinvalidateViews = true;
                }
            }

            if (needinvalidateViews) {
                // After re-sorting, the merged scene is found again by id; if it is missing, index
                // 0 is used.
                SceneSorter.sortByStartTimeDesc(sceneList);

                int newIndex = 0;
                for (; newIndex < sceneList.size(); newIndex++) {
                    CalendarScene scene = sceneList.get(newIndex);
                    if (scene.getEvent_id().equals(obj.getEvent_id())) {
                        break;
                    }
                }
                if (newIndex >= sceneList.size()) {
                    newIndex = 0;
                }
                adapter.addPlaceholders(sceneList);
                // Both branches add one for the leading placeholder. Example: the scene lands at
                // index 3 after sorting, so adapter position 4 is returned.
                if (newIndex == iNum) {
                    markPosition = newIndex + 1;
                } else {
                    markPosition = newIndex + 1;
                }
            } else {
                adapter.addPlaceholders(sceneList);
            }
        }
        return markPosition;
    }


    /**
     * 活动列表刷新
     */
    public void refreshEventData(final CalendarScene obj) {
        if (obj != null) {
            // The visible range is read before updateScene changes the list, so it describes what
            // the user currently sees.
            final int firstVisible = layoutManager.findFirstVisibleItemPosition();
            final int lastVisible = layoutManager.findLastVisibleItemPosition();
            final int position = updateScene(obj);

            Logger.log("=====executeRefreshEventData======" + position);
            // Scrolls only when the merged scene is outside the old visible range. Example: items
            // 0 to 5 visible and position 9 returned, so position 9 is brought to the top. The -1
            // guard is needed because -1 is always below firstVisible.
            if (firstVisible > position || lastVisible < position) {
                if (position != -1) {
                    // The scroll goes through runDelayed with 0 ms, so it is scheduled rather than
                    // run inline, while notifyDataSetChanged below runs at once.
                    DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
                        @Override
                        public void execute() {
                            layoutManager.scrollToPositionWithOffset(position, 0);
                        }
                    }, 0);
                }
            }
            adapter.notifyDataSetChanged();
            saveEventList();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (skipNextStart) {
            skipNextStart = false;
            return;
        }

        // The first start in the process shows a loading dialog and fetches the list once, guarded
        // by the app-wide flag.
        if (!MyApp.EVENT_DATA_HAS) {//第一次启动
            LoadingDialogManager.show("", activity);
            loadEventList();
            MyApp.EVENT_DATA_HAS = true;
        }


        // Back from the background with the screen on, the list reloads under a loading dialog and
        // the main activity's group list refreshes; after a screen-off period it reloads silently.
        // isScreenOff is cleared either way.
        if (!MainActivity.isScreenOff) {//不是锁屏状态
            if (MyApp.isApplicationExitForeground) {
                Logger.log("isApplicationExitForeground------" + MyApp.isApplicationExitForeground);


                LoadingDialogManager.show("", activity);
                loadEventList();
                MyApp.isApplicationExitForeground = false;
                if (MyApp.Instance().acMain != null) {
                    MyApp.Instance().acMain.refreshGroupList();

                }
            }
        } else {//锁屏状态
            loadEventList();
        }
        MainActivity.isScreenOff = false;


    }


    private void loadEventList() {
        // Errors and messages are ignored, so a failed load leaves the current list as it is.
        eventApi.loadCalendarScenes(inviteManager, new SceneCallback() {
            @Override
            public void onMessage(Object message) {

            }

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onSuccess(Object response) {

                if (response instanceof BaseResult) {
                    BaseResult basere = (BaseResult) response;
                    if (null != basere && basere.getResult() instanceof CalendarSceneList) {
                        List<CalendarScene> list = ((CalendarSceneList) basere.getResult()).getList();
                        // An empty server list also leaves the current list untouched. A non-empty
                        // one is filtered, sorted newest first, given placeholders and copied into
                        // sceneList in place.
                        if (list != null && list.size() > 0) {
                            removeAddedEvents(list);
                            SceneSorter.sortByStartTimeDesc(list);
                            adapter.addPlaceholders(list);
                            sceneList.clear();
                            sceneList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                        if (((CalendarSceneList) basere.getResult()).getInvite() != null) {
                            Logger.log("response.getResult().getInvite()" + ((CalendarSceneList) basere.getResult()).getInvite().getNickname());
                        }
                        // 显示邀约
                        if (((CalendarSceneList) basere.getResult()).getInvite() != null && StringUtil.isNotEmpty(((CalendarSceneList) basere.getResult()).getInvite().getEvent_id())) {

                            showInvite(((CalendarSceneList) basere.getResult()).getInvite());

                        }
                    }
                }


            }


        });
    }

    private void removeAddedEvents(List<CalendarScene> list) {
        if (StringUtil.isNotEmpty(addEvents)) {
            // Iterator.remove edits the list in place while walking it. Example: with addEvents
            // "#12#34#", scenes 12 and 34 are removed but scene 3 is kept.
            Iterator<CalendarScene> iterator = list.iterator();
            while (iterator.hasNext()) {
                CalendarScene next = iterator.next();
                // Matching looks for "#id#" in addEvents, so only a whole id counts. Null entries
                // and entries without an id are kept.
                if (next != null && next.getEvent_id() != null && addEvents != null && addEvents.contains("#" + next.getEvent_id() + "#")) {
                    Logger.log("======it.next().getName();======" + next.getName());
                    iterator.remove();
                }
            }
        }
    }


    /**
     * Builds a scene from the invite and merges it through refreshEventData, which inserts or
     * updates it, may scroll to it and saves the cache. The current user must be non-null and a
     * non-empty start time must be numeric.
     */
    private void setInviteScene(InviteResult inviteResult) {
        inviteScene = new CalendarScene();
        inviteScene.setUid(MyApp.getResultUser().getUid());
        inviteScene.setEvent_id(inviteResult.getEvent_id());
        inviteScene.setName(inviteResult.getName());
        inviteScene.setCover_page(inviteResult.getCover_page());

        if (StringUtil.isNotEmpty(inviteResult.getStart_time())) {
            inviteScene.setStart_time(Long.parseLong(inviteResult.getStart_time()));
        }

        inviteScene.setUpload_count("0");

        refreshEventData(inviteScene);
    }

    private void showInvite(final InviteResult inviteBean) {

        // This runs before the null check below, so the invite must already be non-null;
        // loadEventList only calls with an invite that has an event id.
        setInviteScene(inviteBean);
        // 显示邀约

        if (inviteBean != null && StringUtil.isNotEmpty(inviteBean.getEvent_id())) {


            String start_time_here = inviteBean.getStart_time();
            if (StringUtil.isNotEmpty(start_time_here)) {
                DebugLog.log(inviteBean.getStart_time() + "-------" +
                        DateTimeUtils.formatDotDateYear(Long.valueOf(Long.parseLong(start_time_here))));
            }
            // The invite view is anchored to the grid. A click opens SceneListActivity for the
            // invited event if a user is logged in, otherwise the login screen; the dialog is
            // dismissed in both cases.
            inviteManager.showInvite(inviteBean, activityListRv, 0,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (MyApp.getResultUser() != null) {
                                if (inviteBean != null) {
                                    Intent intent = new Intent();
                                    intent.setClass(hostActivity, SceneListActivity.class);
                                    // An empty start time is left out. Long.parseLong throws on a
                                    // non-numeric one, so it must be numeric here.
                                    if (StringUtil.isNotEmpty(inviteBean.getStart_time())) {
                                        intent.putExtra("datetemp", Long.parseLong(inviteBean.getStart_time()));
                                    }
                                    intent.putExtra("eventid", inviteBean.getEvent_id());
                                    DebugLog.log("--- mInviteBean.getEvent_id()--->" + inviteBean.getEvent_id());
                                    intent.putExtra("imagepath", inviteBean.getCover_page());
                                    intent.putExtra("imagecount", "0");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("info", inviteBean.getNickname());
                                    intent.putExtra("title", inviteBean.getName());
                                    startActivityForResult(intent, 0);
                                    hostActivity.overridePendingTransition(R.anim.anima_scenelist_in,
                                            R.anim.anima_calender_out);
                                }
                            } else {
                                hostActivity.startActivity(new Intent(hostActivity,
                                        LoginMainActivity.class));
                            }
                            CusDialogView.dismissDialog();
                        }
                    });

            if (StringUtil.isNotEmpty(start_time_here)) {
                DebugLog.log(inviteManager.getInvite().getStart_time() + "-------"
                        + DateTimeUtils.formatDotDateYear(Long.valueOf(Long.parseLong(start_time_here))));
            }
        }

    }

    /**
     * Static, so the last invite scene built stays reachable from any instance and outlives this
     * fragment.
     */
    public static CalendarScene inviteScene;


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Resets the hint flag so the next visit can show it again, and saves the list, placeholders
     * included, as restored in onCreateView.
     */
    @Override
    public void onStop() {
        super.onStop();
        scrollToTopRequested = false;
        CacheManager.getInstance(hostActivity).writeCacheAsync(STORE_EVENT_LIST, UtilGsonTransform.toJson(sceneList));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views through the generated binder; view code must not run after this.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        // Written before super.onDestroy so hostActivity is still usable for the cache instance.
        CacheManager.getInstance(hostActivity).writeCacheAsync(STORE_EVENT_LIST, UtilGsonTransform.toJson(sceneList));
        super.onDestroy();
    }

    @Override
    public void onMessage(Message msg) {
    }

    /**
     * Saves the current list, placeholders included, asynchronously under the same key that
     * onCreateView restores.
     */
    public void saveEventList() {
        CacheManager.getInstance(hostActivity).writeCacheAsync(
                STORE_EVENT_LIST, UtilGsonTransform.toJson(sceneList));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void scrollToTop() {
        // Deferred by 1 ms through runDelayed instead of scrolling inline.
        DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
            @Override
            public void execute() {
                activityListRv.scrollToPosition(0);
            }
        }, 1);
    }


    /**
     * Resets the hint flag and leaves delete mode, with its animations, if the adapter is in it.
     */
    public void clearEditState() {
        scrollToTopRequested = false;
        if (adapter.isDeleteMode()) {
            exitDeleteMode();
        }
    }


    /**
     * Same steps as clearEditState: hint flag reset, then delete mode left if active.
     */
    public void dismissEditState() {
        scrollToTopRequested = false;
        if (adapter.isDeleteMode()) {
            exitDeleteMode();
        }
    }

    /**
     * The selection lives in the adapter; this fragment only passes it through.
     */
    public List<String> getSelectedIds() {
        return adapter.getSelectedEventIds();
    }

    public ArrayList<CalendarScene> getSelectedScenes() {
        return adapter.getSelectedScenes();
    }

}
