/*
 * Shows the user's dynamic-event messages in a RecyclerView, first from a JSON cache and then from
 * pages fetched through DynamicMsgApi, and writes the list back to that cache on destroy. Each
 * server page is flattened by collectPendingMessages into pendingNewsMsgs, and appendMessages then
 * merges it into msgsList, which ends with one empty placeholder item after every load. An
 * optional new-message count from the launching intent caps how many entries are shown until that
 * count is reached, and newsLoadCompleting then stops the scroll listener from asking for more.
 * After a confirmation, the title's right button sends a request with the first message's id and,
 * on success, empties the local list.
 */
package com.belrevex.us.ui.usdynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.us.R;
import com.belrevex.us.media.CacheManager;
import com.belrevex.us.api.account.DynamicMsgApi;
import com.belrevex.us.api.account.MessageDispatcher;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.dynamic.BEvent;
import com.belrevex.us.model.dynamic.DynamicMsgsShow;
import com.belrevex.us.model.dynamic.EventEntity;
import com.belrevex.us.ui.base.CommonTitleBaseFragmentActivity;
import com.belrevex.us.ui.usdynamic.adapter.DynamicMessagesAdapter;
import com.belrevex.us.util.UtilGsonTransform;
import com.belrevex.us.util.Logs.Logger;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息列表
 */
public class DynamicMessagesListAct extends CommonTitleBaseFragmentActivity implements MessageDispatcher.MessageListener {

    @Bind(R.id.close_bottom)
    TextView closeBottom;
    @Bind(R.id.dynamic_msgs_rv)
    RecyclerView dynamicMsgsRv;

    DynamicMessagesAdapter msgsAdapter;
    DynamicMsgApi msgsManager;
    /**
     * Shared with the adapter; after a successful load its last element is an empty
     * DynamicMsgsShow placeholder, so real messages occupy indexes 0 to size-2.
     */
    List<DynamicMsgsShow> msgsList;
    LinearLayoutManager layoutManager;
    boolean scrolledFar; // 是否滚动过大

    public static final String newsCountExtra = "DYNAMIC_NEWS_COUNT";
    /**
     * Decimal text of the intent's int extra, or null when absent; null or "0" means no cap on how
     * many messages appendMessages shows.
     */
    public String dynamicNewsCount;
    public Handler handler;

    /**
     * Static, so it is shared by all instances, but onCreateSafe sets it to true again; the first
     * onStartSafe after creation loads, while a later restart after onStop does not.
     */
    static boolean needsInitialLoad = true;// 只有第一次进入时刷新

    @Override
    protected void onCreateSafe(@Nullable Bundle bundle) {
        // The handler and API object are set up before super.onCreateSafe, and pendingNewsMsgs
        // must exist before initParams calls clear() on it.
        handler = MessageDispatcher.getInstance(this).attachListener(this);
        msgsManager = DynamicMsgApi.getInstance(handler);
        needsInitialLoad = true;
        pendingNewsMsgs = new ArrayList<>();
        dynamicNewsCount = null;
        // For example, an extra of 5 gives "5"; without the extra the field stays null and no
        // limit is applied.
        dynamicNewsCount = getIntent().hasExtra(newsCountExtra) ? String.valueOf(getIntent().getIntExtra(newsCountExtra, 0)) : null;
        Logger.log("========DYNAMIC_NEWS_COUNT=========" + dynamicNewsCount);
        super.onCreateSafe(bundle);
    }

    @Override
    protected void initParams() {
        contentView = (ViewGroup) View.inflate(context, R.layout.activity_dynamic_news, null);
        ButterKnife.bind(this, contentView);
        dynamicMsgsRv.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        dynamicMsgsRv.setLayoutManager(layoutManager);

        //从缓存拿数据
        String listString = CacheManager.getInstance(context).readCache("US_MESSAGE_LIST");
        java.lang.reflect.Type type = new TypeToken<List<DynamicMsgsShow>>() {
        }.getType();
        // A missing or unparsable cache entry can yield null, which is replaced by an empty list
        // so the adapter never receives null.
        msgsList = (List) UtilGsonTransform.fromJson(listString, type);
        if (msgsList == null) {
            msgsList = new ArrayList<>();
        }
        pendingNewsMsgs.clear();

        msgsAdapter = new DynamicMessagesAdapter(this, dynamicMsgsRv, msgsList);
        dynamicMsgsRv.setAdapter(msgsAdapter);
        msgsAdapter.setLoadMoreListener(new DynamicMessagesAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Logger.log("DyanmicMessagesAdapter.RecyclerViewRefresh");
                // The list ends with a placeholder, so size-2 is the last real message and its id
                // is the paging cursor; for example, size 21 uses index 19, and size 1 (only the
                // placeholder) loads nothing.
                if (msgsList != null && msgsList.size() >= 2) {
                    //空列表也会有一个最后一条消息，
                    loadMessages(msgsList.get(msgsList.size() - 2).getId());
                }
            }
        });

        prepareContentView();

        //title set
        if (null == msgsList || msgsList.size() == 0) {
            TextView tv_right = titleManager.getTv_right();
            if (tv_right != null) {
                tv_right.setEnabled(false);
                tv_right.setTextColor(getResources().getColor(R.color.grey));
            }
        }
    }


    private void prepareContentView() {
        dynamicMsgsRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide.with is not called for a finishing activity.
                if (context == null || ((context instanceof Activity) && ((Activity) context).isFinishing())) {
                    return;
                }
                // SETTLING falls through into DRAGGING, so both states pause image requests and
                // return; only IDLE reaches the code after the switch.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(context).pauseRequests();
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Glide.with(context).pauseRequests();
                        return;
                    default:
                        return;
                }
                Glide.with(context).resumeRequests();
                int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
                Logger.log("layoutManager.findLastCompletelyVisibleItemPosition()====" + lastItem + "====msgsList.size()-1===" + (msgsList.size() - 1));
                // When scrolling stops with the last position (the placeholder footer) fully
                // visible, the footer's click handler is run, unless the capped new-message load
                // has finished.
                if (!newsLoadCompleting && lastItem == msgsList.size() - 1) {
                    //最后一个view
                    View view = layoutManager.findViewByPosition(lastItem);
                    if (view != null) {
                        FrameLayout footerFl = (FrameLayout) view.findViewById(R.id.recycler_footer_view);
                        if (footerFl != null) {
                            footerFl.performClick();
                        }
                    }
                }
            }
        });

        dynamicMsgsRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // 向下滚动

                    if (Math.abs(dy) > 10) {
                        if (!scrolledFar) {
                            scrolledFar = true;
                        }
                    }
                } else {
                    // 向上滚动
                    if (Math.abs(dy) > 10) {
                        if (scrolledFar) {

                        }
                    }
                }
            }
        });

    }

    @Override
    protected void onStartSafe() {
        // The context is set again on every start and cleared in onStopSafe, so callbacks only see
        // a context while the activity is started.
        if (msgsManager != null) {
            msgsManager.setContext(this);
        }
        if (needsInitialLoad) {
            needsInitialLoad = false;
            //首次加载，刷新全部
            loadMessages("");
        }
    }

    @Override
    protected void onResumeSafe() {
        super.onResumeSafe();
    }

    @Override
    protected void onPauseSafe() {
        super.onPauseSafe();
    }

    @Override
    protected void onStopSafe() {
        if (msgsManager != null) {
            msgsManager.clearContext();
        }
    }

    @Override
    protected void onDestroySafe() {
        // The list is stored as JSON, including the trailing placeholder, and read back in
        // initParams on the next visit.
        CacheManager.getInstance(context).writeCacheAsync("US_MESSAGE_LIST", UtilGsonTransform.toJson(msgsList));
        ButterKnife.unbind(this);
    }

    /**
     * Set true once the capped count has been filled in appendMessages; it blocks the footer
     * auto-click in the scroll listener.
     */
    public boolean newsLoadCompleting = false;//暂停最新的消息的加载
    /**
     * Only one request runs at a time; extra calls are dropped, and the flag is cleared in
     * onSuccess and onError but not in onMessage.
     */
    boolean requestInFlight = false;

    private void loadMessages(final String msgId) {
        if (requestInFlight) return;
        requestInFlight = true;
        msgsManager.postUserEvent(msgId, "0", new SceneCallback() {
            @Override
            public void onMessage(Object obj) {
                LoadingDialogManager.dismiss();
            }

            @Override
            public void onSuccess(Object res) {
                LoadingDialogManager.dismiss();
                requestInFlight = false;
                if (res == null) {
                    return;
                }
                if (res instanceof BaseResult) {
                    Object body = ((BaseResult) res).getResult();
                    if (body instanceof BEvent) {
                        BEvent event = (BEvent) body;
                        if (event != null) {
                            // A page with events is converted and merged; an empty page only calls
                            // setLoading(true), the same call appendMessages makes when there is
                            // no next page.
                            if (event.getEvent() != null && event.getEvent().size() > 0) {
                                collectPendingMessages(event.getEvent());

                                if (StringUtil.isEmpty(msgId)) {
                                    appendMessages(true, event.is_last());
                                } else {
                                    appendMessages(false, event.is_last());
                                }
                            } else {
                                msgsAdapter.setLoading(true);
                            }
                        }
                        if (msgsAdapter != null) {
                            msgsAdapter.notifyDataSetChanged();
                        }
                        // A successful response clears the main screen's message badge, even if
                        // the page was empty.
                        if (MyApp.Instance().acMain != null) {
                            MyApp.Instance().acMain.clearMessageBadge();
                        }
                    }
                }

                //title set
                if (null == msgsList || msgsList.size() == 0) {
                    TextView tv_right = titleManager.getTv_right();
                    if (tv_right != null) {
                        tv_right.setEnabled(false);
                        tv_right.setTextColor(getResources().getColor(R.color.grey));
                    }
                } else {
                    TextView tv_right = titleManager.getTv_right();
                    if (tv_right != null) {
                        tv_right.setEnabled(true);
                        tv_right.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }

            @Override
            public void onError(Request response, Exception error) {
                LoadingDialogManager.dismiss();
                requestInFlight = false;
            }
        });
    }


    /**
     * Holds only the most recent page, converted to DynamicMsgsShow; collectPendingMessages
     * replaces its contents on each response.
     */
    List<DynamicMsgsShow> pendingNewsMsgs;

    /**
     * Merges pendingNewsMsgs into msgsList. firstLoad starts from an empty list; otherwise it
     * drops the old trailing placeholder, appends the page and adds a new placeholder at the end.
     */
    private void appendMessages(boolean firstLoad, boolean listHasExhausted) {
        if (firstLoad) {
            msgsList.clear();
        } else {
            if (msgsList.size() > 0)
                msgsList.remove(msgsList.size() - 1);
        }

        //需要根据dynamicNewsCount的值，判断加载情况，当全部加载完毕，设置为null，不再限制
        if (StringUtil.isNotEmpty(dynamicNewsCount) && Integer.parseInt(dynamicNewsCount) > 0) {
            int totalNewsCount = Integer.parseInt(dynamicNewsCount);
            // If the list already has at least totalNewsCount entries, nothing from this page is
            // added and the cap stays in place.
            if (totalNewsCount > 0 && msgsList.size() < totalNewsCount) {
                //还需要加载的新消息数量
                int loadNewsCount = totalNewsCount - msgsList.size();
                // Example with a cap of 5 and 3 messages shown: loadNewsCount is 2. A page of 1 is
                // added whole and the cap is kept. A page of 4 adds only its first 2, sets the cap
                // to null and sets newsLoadCompleting.
                if (loadNewsCount > pendingNewsMsgs.size()) {
                    msgsList.addAll(pendingNewsMsgs);
                    newsLoadCompleting = false;
                    msgsAdapter.setLoading(false);
                } else {
                    if (loadNewsCount == pendingNewsMsgs.size()) {
                        msgsList.addAll(pendingNewsMsgs);
                    } else {
                        for (int i = 0; i < loadNewsCount; i++) {
                            msgsList.add(pendingNewsMsgs.get(i));
                        }
                    }
                    dynamicNewsCount = null;
                    if (!newsLoadCompleting) {
                        newsLoadCompleting = true;
                    }
                    //刚好满足最后一页，就不需要加载了
                    if (listHasExhausted && loadNewsCount == pendingNewsMsgs.size()) {
                        msgsAdapter.setLoading(true);
                    } else {
                        msgsAdapter.setLoading(false);
                    }
                }

                Logger.log("=======dynamic  newsmsg==>>>>=loadNewsCount=====" + loadNewsCount + "====isStatus_Load_News_Completeing==" + newsLoadCompleting);

            }
        } else {
            // Without a cap, the whole page is appended, and paging stops only when the server
            // reports the last page.
            newsLoadCompleting = false;
            //消息数量限制不存在，直接加载
            msgsList.addAll(pendingNewsMsgs);
            if (listHasExhausted) {
                msgsAdapter.setLoading(true);//没有下一页，停止滚动加载
            }
        }
        Logger.log("=======dynamic  newsmsg====dynamicNewsCount====" + dynamicNewsCount + "===dynamicNewsCount===" + dynamicNewsCount + "====msgsList.size()==" + msgsList.size());
        // This placeholder is the footer that the load-more cursor (size-2) and the scroll
        // listener's last-position check rely on.
        msgsList.add(new DynamicMsgsShow());
        //去除相同的cid的赞
        removeDuplicateEvents();

    }

    /**
     * Drops each like (type "0") whose c_id matches a comment (type "1") anywhere in the list. For
     * example, a comment and a like both with c_id "7" leave only the comment. The placeholder has
     * no type, so it is kept.
     */
    private void removeDuplicateEvents() {
        ArrayList<String> cids = new ArrayList<>();//如果当前的消息被点赞，同时也是评论，删除赞
        for (int i = 0; i < msgsList.size(); i++) {

            DynamicMsgsShow msg = msgsList.get(i);
            if ("1".equals(msg.getEvent_type())) {//评论
                cids.add(msg.getC_id());//加入到评论列表，判断是否有相同cid，如果存在相同cid的点赞消息，删除该点赞消息即可
            }
        }
        // Removing through the iterator keeps the scan over msgsList valid while items are
        // deleted.
        Iterator<DynamicMsgsShow> msg = msgsList.iterator();//用迭代器删除，避免ConcurrentModificationException
        while (msg.hasNext()) {
            DynamicMsgsShow m = msg.next();
            if ("0".equals(m.getEvent_type())) {//点赞消息
                String cid = m.getC_id();
                // ArrayList.contains uses equals and also matches null, so a like with a null c_id
                // is removed when any comment also has a null c_id.
                if (cids.contains(cid)) {
                    msg.remove();
                }
            }
        }
    }

    private void updateMessages(boolean firstLoad, List<Map<String, EventEntity>> mads) {
        if (msgsList != null) {
            if (firstLoad) {
                msgsList.clear();//先清空
                collectPendingMessages(mads);
                msgsList.add(new DynamicMsgsShow());
            } else {
                msgsList.remove(msgsList.size() - 1);
                collectPendingMessages(mads);
                msgsList.add(new DynamicMsgsShow());
            }

        }
    }

    /**
     * Flattens the response into pendingNewsMsgs, one DynamicMsgsShow per EEntity. Order follows
     * the list, then each map's entry iteration order, then each entity's getE() order. A null
     * argument leaves the previous page in place.
     */
    private void collectPendingMessages(List<Map<String, EventEntity>> mads) {
        if (mads != null) {
            pendingNewsMsgs.clear();
            for (Map<String, EventEntity> m : mads) {
                Set<Map.Entry<String, EventEntity>> s = m.entrySet();
                Iterator<Map.Entry<String, EventEntity>> iterator = s.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, EventEntity> entry = iterator.next();
                    EventEntity eventEntity = entry.getValue();
                    for (EventEntity.EEntity eventData : eventEntity.getE()) {
                        DynamicMsgsShow msg = new DynamicMsgsShow();
                        msg.setId(eventData.getI());
                        msg.setEvent_time(eventData.getTs());
                        msg.setT(eventData.getT());
                        EventEntity.EEntity.PEntity eventPayload = eventData.getP();
                        // Without a payload, the message keeps only its id, time and t values; the
                        // sender, receiver, type and content fields stay unset.
                        if (eventPayload != null) {
                            EventEntity.EEntity.PEntity.ToUidEntity toUidEntity = eventPayload.getTo_uid();
                            if (toUidEntity != null) {
                                msg.setT_uid(toUidEntity.getUid());
                                msg.setT_avatar(toUidEntity.getAvatar());
                                msg.setT_nickname(toUidEntity.getNickname());
                            }
                            EventEntity.EEntity.PEntity.FromUidEntity fromUidEntity = eventPayload.getFrom_uid();
                            if (fromUidEntity != null) {
                                msg.setF_uid(fromUidEntity.getUid());
                                msg.setF_avatar(fromUidEntity.getAvatar());
                                msg.setF_nickname(fromUidEntity.getNickname());
                            }
                            msg.setEvent_type(eventPayload.getType());
                            msg.setImage_url(eventPayload.getImage_url());
                            msg.setEvent_id(eventPayload.getEvent_id());
                            msg.setMoment_id(eventPayload.getMoment_id());
                            msg.setContent(eventPayload.getContent());
                            msg.setC_id(eventPayload.getC_id());
                            msg.setStatus(eventPayload.getStatus());
                        }
                        eventEntity.getF();
                        pendingNewsMsgs.add(msg);
                    }
                }
            }
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initContentViews() {
        closeBottom.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(View v) {
        v.getId();
    }

    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public int getTitleStyle() {
        // The right-hand text "清空" is the button that onRightClick handles and that the load
        // callbacks enable or disable.
        titleManager.changeTitleInfo(2, "", "消息列表", 1, "清空");
        return 1;
    }

    @Override
    public void onMessage(Message message) {

    }


    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        Logger.log("清空");
        // A non-empty list asks for confirmation first; an empty list shows "消息数据为空" and makes no
        // request.
        if (msgsList.size() > 0) {
            CusDialogView.showDialog(DynamicMessagesListAct.this,
                    "", "确定要清空消息数据吗", "取消", "确定",
                    new CusDialogView.DialogCallback() {
                        @Override
                        public void initDialog(CusDialogView dialog) {

                        }

                        @Override
                        public void addDialogListener(View v) {
                            LoadingDialogManager.show("", context);
                            // The first list entry's id is sent; the local list is cleared only
                            // after the server reports success, and on error it is left unchanged.
                            msgsManager.getDynamicMessages(msgsList.get(0).getId(), new SceneCallback() {
                                @Override
                                public void onMessage(Object obj) {

                                }

                                @Override
                                public void onSuccess(Object res) {
                                    LoadingDialogManager.dismiss();
                                    // After clearing there is no placeholder left, so the
                                    // load-more listener (size >= 2) does nothing until the next
                                    // load adds one.
                                    msgsList.clear();
                                    msgsAdapter.notifyDataSetChanged();
                                    TextView tv_right = titleManager.getTv_right();
                                    if (tv_right != null) {
                                        tv_right.setEnabled(false);
                                        tv_right.setTextColor(getResources().getColor(R.color.grey));
                                    }
                                }

                                @Override
                                public void onError(Request response, Exception error) {
                                    LoadingDialogManager.dismiss();
                                    CusDialogView.showMessage(context, "清空消息失败");
                                }
                            });

                        }
                    }, null);
        } else {
            CusDialogView.showMessage(context, "消息数据为空");
        }

    }
}
