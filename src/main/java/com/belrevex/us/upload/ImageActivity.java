/*
 * Shows one remote image: the "url" extra is appended to a fixed base address, and Glide loads the
 * result into show_image.
 */
package com.belrevex.us.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belrevex.us.R;

/**
 * 传递进来url，显示图片
 */

public class ImageActivity extends Activity {

    private String baseUrl;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        baseUrl = "http://images.example/";
        imageView = (ImageView)findViewById(R.id.show_image);
        Intent intent = getIntent();
        if(intent != null){
            String urlExtra = intent.getStringExtra("url");
            // The extra is a path relative to baseUrl, not a full address; for example, "a.png"
            // loads baseUrl followed by "a.png".
            String url = baseUrl + urlExtra;
            // The load is bound to this activity, so Glide follows its lifecycle.
            Glide.with(ImageActivity.this).load(url).into(imageView);
        }
    }
}
