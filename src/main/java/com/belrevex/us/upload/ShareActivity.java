/*
 * Hosts a share fragment in a full-screen container. The launching intent's extras must hold a
 * string array "strings" with at least two entries; these are logged and the whole bundle is
 * passed on as the fragment's arguments. Any touch that reaches the activity, or a back press,
 * closes it, and activity results are forwarded to the fragment.
 */
package com.belrevex.us.upload;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;

import com.belrevex.us.R;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.us.upload.utils.UpUSShareFragment;

public class ShareActivity extends BaseFragmentActivity {
    private UpUSShareFragment shareFragment;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);
        setContentView(R.layout.activity_share);
        Bundle bundle = getIntent().getExtras();
        String[] strings = bundle.getStringArray("strings");
        String shareUrl = strings[0];
        String shareHtml = strings[1];
        Log.d("url========", "shareurl" + shareUrl);
        Log.d("url========", "sharehtml" + shareHtml);
        shareFragment = new UpUSShareFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment gets the whole extras bundle, so it reads the same "strings" array rather
        // than the two values pulled out above.
        shareFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.share_container, shareFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onStartSafe() {

    }

    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that the fragment's views don't consume end the activity, so tapping outside the
        // share content dismisses it.
        this.finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities started by the fragment are forwarded explicitly, and only once
        // the fragment has been created.
        if (shareFragment != null)
            shareFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

}
