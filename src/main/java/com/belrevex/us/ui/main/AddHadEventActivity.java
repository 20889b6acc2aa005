/*
 * Shows a picker screen where the user selects existing stories and adds them to a group on the
 * server. onCreateSafe binds the title-bar views, reads the group id and the add_events extra, and
 * loads a fragment through FragmentNavigator; that fragment owns the list of selected ids the
 * title bar reads. Pressing the right title text posts the group id plus a JSON array of those
 * ids. A 200 reply returns the selected scenes and the updated group to the caller with
 * RESULT_ADDED. A broadcast receiver registered in onStartSafe closes the screen when story
 * creation fails.
 */
package com.belrevex.us.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.belrevex.us.R;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.config.HttpCode;
import com.belrevex.us.fragment.FragmentNavigator;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.group.detail.GroupEntity;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.us.ui.group.GroupDetailActivity;
import com.belrevex.us.ui.main.fragment.ActivityFirstPagerFragment;
import com.belrevex.us.util.Logs;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AddHadEventActivity extends BaseFragmentActivity {
    public static final String TAG = "AddHadEventActivity";

    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.tv_left)
    TextView tvLeft;
    @Bind(R.id.tv_middle)
    TextView tvMiddle;
    @Bind(R.id.img_middle)
    ImageView img_middle;
    @Bind(R.id.img_right)
    ImageView imgRight;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.msg_num)
    TextView msg_num;
    @Bind(R.id.ll_title_style1)
    RelativeLayout llTitleStyle1;

    @Bind(R.id.add_had_event_container)
    LinearLayout addHadEventContainer;

    /**
     * EXTRA_CHECK_LIST carries the fragment's selected scenes in the success result, and
     * RESULT_ADDED is the result code of that same result.
     */
    public static final String EXTRA_CHECK_LIST = "KEY_CHECK_ELIST";
    public static final String VIEW_TYPE_CHECK = "VT_CHECK";
    public static final int RESULT_ADDED = 1001;

    /**
     * Read by other code through getSceneMode; only onCreateSafe changes it.
     */
    private int sceneMode = Integer.MAX_VALUE;

    FragmentNavigator fragmentNavigator;
    ActivityFirstPagerFragment pagerFragment;
    public final static String EXTRA_ADD_EVENTS = "add_events";
    private String addEvents;

    /**
     * Static, so every instance shares it and it keeps the last value read from the "gid" extra;
     * the add request sends it as the gid parameter.
     */
    public static String groupId;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);
        setContentView(R.layout.add_had_event);
        // Views must be bound before initTitleBar touches them.
        ButterKnife.bind(this);
        initTitleBar();

        // Extras are read before setupFragment because it copies addEvents into the fragment's
        // arguments.
        groupId = getIntent().getStringExtra("gid");
        addEvents = getIntent().getStringExtra(EXTRA_ADD_EVENTS);

        // A stored 0 leaves sceneMode at its default (no limit); any other stored value replaces it.
        int temp = PreferenceHelper.getInt("gsme", 0);
        if (temp != 0) {
            sceneMode = temp;
        }
        setupFragment();
    }

    @Override
    protected void onResumeSafe() {
        super.onResumeSafe();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPauseSafe() {
        super.onPauseSafe();
        MobclickAgent.onPageEnd(TAG);
    }

    private void setupFragment() {
        // The fragment receives the check view type and the add_events extra through its
        // arguments.
        Bundle bundle = new Bundle();
        bundle.putString("ViewType", VIEW_TYPE_CHECK);
        bundle.putString(EXTRA_ADD_EVENTS, addEvents);

        // The navigator comes from getInstance, so its container and fragment manager are pointed
        // at this activity before the fragment is shown.
        fragmentNavigator = FragmentNavigator.getInstance();
        fragmentNavigator.setContainerId(R.id.add_had_event_container);
        fragmentNavigator.setFragmentManager(getSupportFragmentManager());
        fragmentNavigator.showFragment("ADD_HAD_EVENT_FRAGMENT", false, bundle);

        // The fragment just shown is taken as the top fragment and cast; the title bar and the
        // badge read its selected ids.
        pagerFragment = (ActivityFirstPagerFragment) fragmentNavigator.getTopFragment();
    }

    private void initTitleBar() {
        imgLeft.setVisibility(View.VISIBLE);
        tvLeft.setVisibility(View.GONE);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow empties the selected id list before finishing.
                if (pagerFragment != null) {
                    pagerFragment.getSelectedIds().clear();
                }
                finish();
            }
        });
        tvMiddle.setVisibility(View.VISIBLE);
        tvMiddle.setText("添加已有故事");
        img_middle.setVisibility(View.GONE);
        imgRight.setVisibility(View.GONE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("添加");
        msg_num.setVisibility(View.GONE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty selection only shows a toast asking the user to choose stories
                // ("请选择要添加的故事"), and no request is sent.
                if (pagerFragment.getSelectedIds() == null || pagerFragment.getSelectedIds().size() <= 0) {
                    Toast.makeText(AddHadEventActivity.this, "请选择要添加的故事", Toast.LENGTH_SHORT).show();
                } else {
                    Logs.Logger.debug("=====tvRight====" + pagerFragment.getSelectedIds().size());
                    // The loading dialog shown here is dismissed in onAfter.
                    LoadingDialogManager.show("", AddHadEventActivity.this);
                    Map<String, String> params = new HashMap<>();
                    params.put("gid", groupId);
                    // The selected ids go as one JSON-encoded array string under "eid"; for
                    // example, two selected ids are sent as a two-element JSON array.
                    params.put("eid", new Gson().toJson(pagerFragment.getSelectedIds()));
                    OkHttpClientManager.postAsyn(ApiUrls.getGroupAddEventUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<GroupEntity>>() {
                        @Override
                        public void onResponse(BaseResult<GroupEntity> object) {
                            handleResult(object);
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            // A failed request shows a retry toast ("添加失败，请重试") and leaves the
                            // screen open with the selection kept.
                            Toast.makeText(AddHadEventActivity.this, "添加失败，请重试", Toast.LENGTH_SHORT).show();
                        }

                        public void handleResult(BaseResult<GroupEntity> result) {
                            // Code 200 returns the selected scenes and, when present, the updated
                            // group entity under EXTRA_GROUP_ENTITY, then finishes. Any code other
                            // than 200 or not-found leaves the screen open.
                            if (result.getC() == 200) {
                                if (pagerFragment.getSelectedIds().size() > 0) {
                                    Intent intent = new Intent();
                                    if (pagerFragment != null) {
                                        intent.putExtra(EXTRA_CHECK_LIST, pagerFragment.getSelectedScenes());
                                    }
                                    GroupEntity entity = result.getResult();
                                    if (entity != null) {
                                        intent.putExtra(GroupDetailActivity.EXTRA_GROUP_ENTITY, entity);
                                    }
                                    setResult(RESULT_ADDED, intent);
                                    finish();
                                }
                            } else if (result.getC() == HttpCode.NOT_FOUND) {
                                // Callers receive RESULT_GROUP_DELETED as the result code when the
                                // server answers not found.
                                setResult(GroupDetailActivity.RESULT_GROUP_DELETED, new Intent());
                                finish();
                            }
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            // Hides the loading dialog that was shown before the request.
                            LoadingDialogManager.dismiss();
                        }
                    }, AddHadEventActivity.this);
                }
            }
        });
    }


    @Override
    protected void onStartSafe() {
        registerEventReceiver();
    }

    public int getSceneMode() {
        return sceneMode;
    }

    /**
     * Writes the selection count into the badge text and the right title text. For example, 3
     * selections read 添加(3) and none reads 添加. Counts above 99 pick the msgs_num_iv background,
     * and counts from 1 to 99 pick msg_num_iv.
     */
    public void updateCountBadge() {
        if (msg_num != null && pagerFragment.getSelectedIds() != null) {
            int num = pagerFragment.getSelectedIds().size();
            if (num > 99) {
                msg_num.setVisibility(View.GONE);
                msg_num.setBackgroundResource(R.mipmap.msgs_num_iv);
            } else if (num > 0) {
                msg_num.setVisibility(View.GONE);
                msg_num.setBackgroundResource(R.mipmap.msg_num_iv);
            } else {
                msg_num.setVisibility(View.GONE);
            }
            msg_num.setText(num + "");
            if (num > 0) {
                tvRight.setText("添加(" + num + ")");
            } else {
                tvRight.setText("添加");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes directly without clearing the selection, unlike the back arrow.
        // Other keys return false as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
        // Result codes 100 and 101 from a launched activity close this screen too; the request
        // code is not checked.
        switch (resultCode) {
            case 100:
            case 101:
                finish();
                break;
            default:
                break;
        }
    }

    private CreateEventBroadcastReceiver eventReceiver;

    /**
     * Finishes the activity when the "key_create_event_fail" action arrives, the only action its
     * filter registers.
     */
    public class CreateEventBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("key_create_event_fail")) {
                finish();
            }
        }
    }

    private void registerEventReceiver() {
        // The null check stops a second receiver from being registered when onStartSafe runs again
        // on restart.
        if (eventReceiver == null) {
            eventReceiver = new CreateEventBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("key_create_event_fail");
            registerReceiver(eventReceiver, intentFilter);
        }
    }

    private void unregisterEventReceiver() {
        // Unregisters only when a receiver was created, since unregisterReceiver throws for a
        // receiver that was never registered.
        if (eventReceiver != null) {
            unregisterReceiver(eventReceiver);
        }
    }

    @Override
    protected void onDestroySafe() {
        super.onDestroySafe();
        // After the base teardown, the receiver is removed and the views are unbound.
        unregisterEventReceiver();
        ButterKnife.unbind(this);
    }
}
