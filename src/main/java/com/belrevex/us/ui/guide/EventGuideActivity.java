/*
 * Shows a guide screen with a pager of three placeholder pages and a title bar whose left image
 * closes the screen. Creation sets the layout, binds views, builds the pager, sets up the title
 * bar and registers a receiver. That receiver closes the screen when a broadcast with its action
 * arrives. On destroy, views are unbound and the receiver is unregistered.
 */
package com.belrevex.us.ui.guide;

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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belrevex.us.R;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.us.ui.main.activity.adapter.ActivityFirstVPagerAdapter;
import com.belrevex.us.widget.guide.GuideViewPagerContainer;

import java.util.ArrayList;
import java.util.List;

public class EventGuideActivity extends BaseFragmentActivity {
    @Bind(R.id.guide_view_ll)
    LinearLayout guide_view_ll;
    @Bind(R.id.activity_guide_view)
    GuideViewPagerContainer activityGuideView;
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
    @Bind(R.id.ll_title_style1)
    RelativeLayout llTitleStyle1;
    private List<Object> pageData;
    ActivityFirstVPagerAdapter pagerAdapter;
    /**
     * Any broadcast that matches the filter set in registerFinishReceiver closes this screen.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EventGuideActivity.this.finish();
        }
    };

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);
        // The layout must be set before binding, and binding must come before initViewPager and
        // initTitleBar because both use the bound fields.
        setContentView(R.layout.event_guide);
        ButterKnife.bind(this);
        initViewPager();
        initTitleBar();
        registerFinishReceiver();
    }

    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("key_create_event_su");
        // Maximum priority puts this receiver first among receivers of an ordered broadcast with
        // this action.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(finishReceiver, filter);
    }

    private void initTitleBar() {
        imgLeft.setVisibility(View.VISIBLE);
        tvLeft.setVisibility(View.GONE);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventGuideActivity.this.finish();
            }
        });
        tvMiddle.setVisibility(View.GONE);
        img_middle.setVisibility(View.VISIBLE);
        imgRight.setVisibility(View.GONE);
        tvRight.setVisibility(View.GONE);
    }

    @Override
    protected void onStartSafe() {
    }

    private void initViewPager() {
        // Three new placeholder pages are appended on each call, so calling it twice would give
        // six.
        if (pageData == null) {
            pageData = new ArrayList();
        }
        for (int i = 0; i < 3; i++) {
            Object map = new Object();
            pageData.add(map);
        }
        pagerAdapter = new ActivityFirstVPagerAdapter(this, pageData, false);
        activityGuideView.setPages(pageData, pagerAdapter, false, false);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return false;
    }

    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroySafe() {
        super.onDestroySafe();
        ButterKnife.unbind(this);
        // Unregistering pairs with the registration made in onCreateSafe.
        unregisterReceiver(finishReceiver);
    }

}
