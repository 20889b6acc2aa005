/*
 * Shows one of two share screens in a single frame container, chosen by the share-type extra of
 * the launching intent. The invite type, which is the default, builds an argument bundle for the
 * invite fragment from the invite bean, the group flag and the group id. The app type shows the
 * app-share fragment and sets up the Weibo share helper, so that Weibo results arriving later
 * through onNewIntent can be handed to it. Activity results go to whichever fragment was created.
 * A Weibo response shows a toast and closes the screen, and so does a touch that reaches the
 * activity or the back key.
 */
package com.belrevex.us.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.belrevex.us.R;
import com.belrevex.us.mcontroller.UsSinaShareManCon;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.us.ui.login.login.USShareAppFragment;
import com.belrevex.us.ui.login.login.USShareInviteFragment;
import com.belrevex.us.util.StringUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class ShareInviteActivity extends BaseFragmentActivity implements IWeiboHandler.Response {
    private USShareInviteFragment inviteFragment;
    private USShareAppFragment appFragment;
    private FrameLayout shareContainer;
    public static String SHARE_TYPE_KEY = "SHARE_TYPE";
    public static String GROUP_INVITE_KEY = "key_group_invite";
    public static String INVITE_BEAN_KEY = "key_invite_bean";
    public static String COVER_PAGER_KEY = "key_group_coverpager";
    public static String GROUP_ID_KEY = "key_group_id";

    /**
     * Values compared with the share-type extra. Any other value creates no fragment and leaves
     * the container empty.
     */
    public static int appShareType = 291;
    public static int inviteShareType = 292;

    private boolean groupInvite = false;
    /**
     * Set only on the app-share path. On the invite path it stays null, so onNewIntent skips Weibo
     * handling.
     */
    UsSinaShareManCon shareHandler;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);
        setContentView(R.layout.activity_share);
        shareContainer = (FrameLayout) findViewById(R.id.share_container);
        Intent intent = getIntent();
        groupInvite = intent.getBooleanExtra(GROUP_INVITE_KEY, false);
        // A missing extra falls back to the invite type.
        int shareType = intent.getIntExtra(SHARE_TYPE_KEY, inviteShareType);
        if (shareType == inviteShareType) {
            UserEventResult inviteBean = (UserEventResult) intent.getSerializableExtra(INVITE_BEAN_KEY);
            Bundle shareBundle = new Bundle();
            // Without a passed bean, a new one carries only the cover URL from the COVER_PAGER_KEY
            // extra. A passed bean with an empty cover gets the extra filled in, and a non-empty
            // cover is kept.
            if (inviteBean == null) {
                inviteBean = new UserEventResult();
                inviteBean.setCover_url(intent.getStringExtra(COVER_PAGER_KEY));
            } else {
                if (StringUtil.isEmpty(inviteBean.getCover_url())) {
                    inviteBean.setCover_url(intent.getStringExtra(COVER_PAGER_KEY));
                }
            }
            shareBundle.putSerializable(INVITE_BEAN_KEY, inviteBean);
            shareBundle.putBoolean(GROUP_INVITE_KEY, groupInvite);
            // The group id is passed as-is and is null when the extra is absent.
            shareBundle.putString(GROUP_ID_KEY, intent.getStringExtra(GROUP_ID_KEY));
            inviteFragment = new USShareInviteFragment();
            FragmentManager mFragmentManager = getSupportFragmentManager();
            final FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            inviteFragment.setArguments(shareBundle);
            mFragmentTransaction.replace(R.id.share_container,
                    inviteFragment);
            mFragmentTransaction.commit();
        } else if (shareType == appShareType) {
            appFragment = new USShareAppFragment();
            FragmentManager mFragmentManager = getSupportFragmentManager();
            final FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.share_container, appFragment);
            mFragmentTransaction.commit();

            shareHandler = UsSinaShareManCon.getInstance(this);
            // The helper receives the saved state and the launching intent here, before any later
            // intent can reach onNewIntent.
            shareHandler.initSdk(savedInstanceState, getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (shareHandler != null) {
            // Later intents delivered to this activity go to the Weibo helper. On the invite path
            // the helper is null and they are ignored.
            shareHandler.handleWeiboIntent(intent);
        }
    }

    @Override
    protected void onStartSafe() {

    }

    @Override
    protected void onResumeSafe() {
        super.onResumeSafe();
        //设置透明时 释放透明度
        shareContainer.setBackgroundColor(getResources().getColor(R.color.color_black_000000));
    }

    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
        //将结果转交给分享页面
        if (inviteFragment != null) {
            // onCreateSafe creates at most one of the two fragments, so the result reaches only
            // the one that is shown.
            inviteFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (appFragment != null) {
            appFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResponse(BaseResponse response) {
        // Codes 0, 1 and 2 map to success, cancel and failure toasts, and the failure toast adds
        // the SDK's message. Any other code shows nothing but still closes the screen.
        switch (response.errCode) {
            case 0:
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, "分享失败" + "Error Message: " + response.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes close the screen with the popup animation.
        overridePendingTransition(R.anim.scene_popup_enter, R.anim.scene_popup_exit);
        finish();
        return true;
    }
    @Override
    public void onBackPressed() {
        // finish runs before super.onBackPressed, so the overridden finish applies the exit
        // animation.
        finish();
        super.onBackPressed();
    }
    @Override
    public void finish() {
        super.finish();
        // The transition must be overridden after super.finish for it to apply to this closing.
        overridePendingTransition(R.anim.scene_popup_enter, R.anim.scene_popup_exit);
    }
}
