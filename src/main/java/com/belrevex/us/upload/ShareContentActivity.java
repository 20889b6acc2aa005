package com.belrevex.us.upload;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belrevex.us.R;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.us.upload.utils.UpUSShareSelTypeFragment;
import com.belrevex.us.upload.utils.UpUsSinaShareManCon;

/**
 * 分享内容页：选择分享照片还是链接，承载 UpUSShareSelTypeFragment。
 * extras（"strings"、"SHARETYPE"、"key_server_pics"）原样作为fragment的参数。
 */
public class ShareContentActivity extends BaseFragmentActivity {
    private UpUSShareSelTypeFragment selTypeFragment;
    private FrameLayout shareContainer;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);
        setContentView(R.layout.activity_share);
        shareContainer = (FrameLayout) findViewById(R.id.share_container);
        selTypeFragment = new UpUSShareSelTypeFragment();
        selTypeFragment.setArguments(getIntent().getExtras());
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.share_container, selTypeFragment);
        mFragmentTransaction.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //微博分享返回
        UpUsSinaShareManCon.getInstance(this).handleShareIntent(intent);
    }

    @Override
    protected void onStartSafe() {

    }

    @Override
    protected void onResumeSafe() {
        super.onResumeSafe();
        shareContainer.setBackgroundColor(getResources().getColor(R.color.color_black_000000));
    }

    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
        //将结果转交给分享页面
        if (selTypeFragment != null) {
            selTypeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.scene_popup_enter, R.anim.scene_popup_exit);
    }
}
