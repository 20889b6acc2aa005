/*
 * Shows the activity_black layout full-window without a title bar.
 */
package com.belrevex.us.upload;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.belrevex.us.R;

/**
 * 黑色界面
 */

public class BlackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_black);
    }
}
