/*
 * Shows the cached groups so the user can pick one for creating an event. openPhotoPicker records
 * the chosen group id and opens PhotoPickerActivity. Two broadcast receivers are registered on the
 * first pick and unregistered in onDestroy: one finishes this screen on success, the other removes
 * the chosen group from this list and from the main activity on failure. When launched from the
 * scene list, groups already attached to the event are filtered out before display. The list
 * height is set from the number of groups.
 */
package com.belrevex.us.ui.selectgroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.photopicker.PhotoPickerActivity;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.dao.GroupListManager;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.group.GroupItemBean;
import com.belrevex.us.model.group.GroupItemBeans;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.belrevex.util.NetworkUtil;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectGroupActivity extends BaseFragmentActivity {

    /**
     * The value matches the literal key that onCreateSafe reads.
     */
    public static final String EXTRA_TYPE_FROM = "TYPE_FROME";
    public static final String EXTRA_FROM_MAIN_CREATE = "FROM_MAIN_CREATE_EVENT";
    public static final String EXTRA_FROM_SCENELIST = "FROM_SCENELIST_ADD_GROUP";

    public static final String ACTION_SELECT_GID = "com.belrevex.us.select_gid";
    /**
     * Action handled by successReceiver.
     */
    public static final String ACTION_CREATE_EVENT_SUCCESS = "key_create_event_su";
    /**
     * Action handled by failReceiver.
     */
    public static final String ACTION_CREATE_EVENT_FAIL = "key_create_event_fail";
    private static final String TAG = "SelectGroupActivity";
    private RecyclerView groupList;
    private TextView selectText;
    private List<GroupItemBean> groups;
    private SelectGroupAdapter groupAdapter;
    private String fromType;
    private String eventId;
    private ArrayList<String> groupIds;
    /**
     * On a success broadcast this screen simply finishes.
     */
    private BroadcastReceiver successReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    private BroadcastReceiver failReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Does nothing when no group has been picked yet. Otherwise it removes the first group
            // whose id matches selectedGid, refreshes the list, and asks the main activity, if it
            // exists, to delete the same group.
            if (!TextUtils.isEmpty(selectedGid)) {
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getId().equals(selectedGid)) {
                        groups.remove(i);
                        groupAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                if (MyApp.Instance().acMain != null) {
                    MyApp.Instance().acMain.deleteGroupItem(selectedGid);
                }
            }

        }
    };
    /**
     * Set by openPhotoPicker and read by failReceiver.
     */
    private String selectedGid;
    /**
     * A non-null successFilter also means both receivers are registered.
     */
    private IntentFilter successFilter;
    private IntentFilter failFilter;

    @Override
    protected void onStartSafe() {
    }

    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onCreateSafe(@Nullable Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        fromType = intent.getStringExtra("TYPE_FROME");
        // The launching intent must carry this extra, because a null fromType would throw at this
        // equals call.
        if (fromType.equals(EXTRA_FROM_SCENELIST)) {
            // Read only in scene-list mode. Otherwise eventId and groupIds stay null, and the null
            // eventId is passed on to the adapter.
            eventId = getIntent().getStringExtra("EVENT_ID");
            groupIds = getIntent().getStringArrayListExtra("GROUP_IDS");
        }
        setContentView(R.layout.activity_selectgroup);
        findViewById(R.id.select_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectText = (TextView)findViewById(R.id.tv_selecttext);
        groupList = (RecyclerView)findViewById(R.id.select_grouplist);
        groupList.setLayoutManager(new LinearLayoutManager(this));
        // Uses the locally cached group list, so no request is made here.
        groups = GroupListManager.getGroupList();
        setupAdapter();
    }

    @Override
    protected void onPauseSafe() {
        super.onPauseSafe();
        // Page timing for analytics, paired with onPageStart in onResumeSafe under the same TAG.
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onResumeSafe() {
        super.onResumeSafe();
        MobclickAgent.onPageStart(TAG);
    }

    private void setupAdapter() {

        // Drops groups whose id appears in groupIds, the groups the event already has, so only new
        // ones can be chosen.
        if (fromType.equals(EXTRA_FROM_SCENELIST) && groupIds != null) {
           for (int i = 0; i < groupIds.size(); i++) {
               for (int j = 0; j < groups.size(); j++) {
                   if (groupIds.get(i).equals(groups.get(j).getId())) {
                       groups.remove(j);
                   }
               }
           }
        }

        if (groups != null) {
            // Three or more groups use a fixed 400dp height. Fewer groups get 100dp per group plus
            // one extra 100dp, so two groups give 300dp and zero groups give 100dp.
            if (groups.size() >= 3) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) groupList.getLayoutParams();
                layoutParams.height = DimensionUtil.dpToPx(400);
                groupList.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) groupList.getLayoutParams();
                layoutParams.height = DimensionUtil.dpToPx(100) * (groups.size() + 1);
                groupList.setLayoutParams(layoutParams);
            }
        }
        // The selection prompt appears only when there is at least one group.
        if (groups != null && groups.size() > 0) {
            selectText.setVisibility(View.VISIBLE);
        } else {
            selectText.setVisibility(View.GONE);
        }
        // A new adapter is built on every call and replaces the previous one, together with the
        // source type and event id.
        groupAdapter = new SelectGroupAdapter(this, groupList, groups);
        groupAdapter.setSource(fromType, eventId);
        groupList.setAdapter(groupAdapter);
    }

    /**
     * Fetches the group list for the logged-in uid, with a loading dialog shown for the length of
     * the request. Without a network connection it only shows a toast.
     */
    private void loadGroups() {
        if (!NetworkUtil.isNetworkAvailable(MyApp.context)) {
            ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        OkHttpClientManager.postAsyn(MyApp.context, ApiUrls.getGroupListUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<GroupItemBeans>>() {
            @Override
            public void onBefore(Request request) {
                LoadingDialogManager.show("", SelectGroupActivity.this);
            }

            @Override
            public void onAfter() {
                LoadingDialogManager.dismiss();
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
            }

            @Override
            public void onResponse(BaseResult<GroupItemBeans> baseResult) {
                handleResult(baseResult);
            }

            // Both a non-200 code and an empty or missing list show the network toast. Only a
            // non-empty list is cached and shown by rebuilding the adapter.
            public void handleResult(BaseResult<GroupItemBeans> result) {
                if (result.getC() != 200) {
                    ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
                } else {
                    groups = result.getResult().getList();
                    if (groups == null || groups.size() == 0) {
                        ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
                    } else {
                        GroupListManager.saveGroupList(groups);
                        setupAdapter();
                    }
                }
            }
        });

    }

    public void openPhotoPicker(String gid) {
        // Remembered so failReceiver knows which group to drop if creation fails.
        selectedGid = gid;
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        // Starts the picker with an empty list of server pictures and an event bean that carries
        // only the group id.
        intent.putExtra("key_server_pics", new ArrayList());
        UserEventResult eventResult = new UserEventResult();
        eventResult.setGid(selectedGid);
        intent.putExtra("key_event_bean", eventResult);
        // Registration happens once, on the first pick, no matter how many groups are picked
        // later.
        if (successFilter == null) {
            registerReceivers();
        }
        startActivity(intent);
    }

    private void registerReceivers() {
        successFilter = new IntentFilter();
        successFilter.addAction(ACTION_CREATE_EVENT_SUCCESS);
        // The highest priority puts these receivers first when the broadcasts are sent as ordered
        // broadcasts.
        successFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(successReceiver, successFilter);
        failFilter = new IntentFilter();
        failFilter.addAction(ACTION_CREATE_EVENT_FAIL);
        failFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(failReceiver, failFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Receivers are unregistered only if a pick registered them, because unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        if (successFilter != null) {
            unregisterReceiver(successReceiver);
            unregisterReceiver(failReceiver);
        }
    }
}
