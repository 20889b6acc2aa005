/*
 * Only shows the activity_name layout; it has no logic of its own.
 */
package com.belrevex.us.upload;

import android.app.Activity;
import android.os.Bundle;

import com.belrevex.us.R;

public class NameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name);
    }
}
