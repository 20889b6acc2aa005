/*
 * Shows a swipeable four-image intro and then opens either the login screen or the main screen.
 * Each image becomes one ImageView page in a GuidePagerAdapter, and a CircleIndicator is attached
 * to the same ViewPager. The page listener records the selected page and the last scroll state,
 * and leaves the guide when a drag ends on the last page. The start_to_type extra picks the target
 * screen, and the back key also leaves to that screen.
 */
package com.belrevex.us.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrevex.us.R;
import com.belrevex.us.ui.LoginMainActivity;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.wiget.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseFragmentActivity {
    /**
     * The array length sets both the page count and the last page index, which is 3 for four
     * images.
     */
    private final int[] guideImages = new int[]{R.mipmap.splash_a, R.mipmap.splash_b,
            R.mipmap.splash_c, R.mipmap.splash_d};
    private List<View> pageViews = new ArrayList<View>();
    private ViewPager viewPager;
    private CircleIndicator indicator;
    /**
     * Read from the intent in initViews; 0 leads to the login screen and any other value to the
     * main screen.
     */
    int startType;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);
        setContentView(R.layout.guide);
        initViews();

    }

    private int lastScrollState = -1;
    /**
     * This stays at -1 until the first onPageSelected call, which only comes after a page change.
     */
    private int currentPage = -1;

    @Override
    protected void onStartSafe() {
    }

    private void initViews() {
        startType = getIntent().getIntExtra("start_to_type", 0);
        viewPager = (ViewPager) findViewById(R.id.guidePager);
        // The pages are built once, in image order, so page i shows image i.
        for (int i = 0; i < guideImages.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(guideImages[i]);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            iv.setLayoutParams(params);
            pageViews.add(iv);
        }

        GuidePagerAdapter adapter = new GuidePagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // leave the guide once a drag on the last page comes to rest
                if (lastScrollState == ViewPager.SCROLL_STATE_DRAGGING
                        && state == ViewPager.SCROLL_STATE_IDLE) {
                    // A drag that passes through settling first does not match.
                    if (currentPage == guideImages.length - 1)
                        goToMainScreen();
                }
                // The state is stored after the check so that the next call compares against this
                // one.
                lastScrollState = state;
            }
        });
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

    }

    /**
     * The transition is set right after the new screen starts, and finish removes the guide from
     * the back stack.
     */
    private void goToMainScreen() {
        if (startType == 0) {
            startActivity(new Intent(this, LoginMainActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        overridePendingTransition(R.anim.anima_scenelist_in, R.anim.anima_calender_out);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goToMainScreen();
                return true;
        }
        return false;
    }

    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
    }
}
