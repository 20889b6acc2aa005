/*
 * Shows a QR code for a URL passed in through the intent, with a logo drawn over it and a caption
 * picked from the "type" extra and the group-invite flag. The extras and views are read first,
 * then the URL is encoded into mFinishBmp, which the store button later writes to external storage
 * as a PNG. A null or empty URL shows a toast and closes the screen. Touches that no view consumes
 * also close it, and every close plays the popup animation.
 */
package com.belrevex.us.upload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.google.zxing.BarcodeFormat;
import com.belrevex.us.R;
import com.belrevex.us.ui.ShareInviteActivity;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.us.upload.widget.QrCodeWithLogo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ErweimaActivity extends BaseFragmentActivity {

    private ImageView mImageView;
    private Bitmap mBitmap;
    private Bitmap mFinishBmp;
    private String savedPath;
    private String url;
    private String type;
    private TextView tvEvit;
    private boolean isInviteMode = false;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);
        initView();
        generateBitmap();
    }

    @Override
    protected void onStartSafe() {
    }

    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
    }

    private void initView() {
        setContentView(R.layout.activity_erweima);
        Intent istent = getIntent();
        url = istent.getStringExtra("url");
        type = istent.getStringExtra("type");
        isInviteMode = istent.getBooleanExtra(ShareInviteActivity.GROUP_INVITE_KEY, false);
        mImageView = (ImageView) findViewById(R.id.erweima_image);
        tvEvit = (TextView) findViewById(R.id.tv_erweima);
        LinearLayout layout = (LinearLayout) findViewById(R.id.erweima_ll);

        // Only "invite" and "share" set a caption; any other type keeps the layout's own text.
        if (type.equals("invite")) {
            if (isInviteMode) {
                tvEvit.setText("让朋友扫描二维码即可加入小组");
            } else {
                tvEvit.setText("让朋友扫描二维码即可上传本次故事照片");
            }

        } else if (type.equals("share")) {
            tvEvit.setText("让朋友扫描二维码即可浏览本次故事照片");
        }
        // Consume clicks on the content so they don't reach onTouchEvent and close the screen
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void generateBitmap() {
        try {
            if (url != null) {
                if (!url.equals("")) {
                    Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_th);
                    // If encoding throws WriterException, mFinishBmp stays null and the screen
                    // stays open with no image.
                    mFinishBmp = QrCodeWithLogo.encodeWithLogo(url, logo, BarcodeFormat.QR_CODE, 500);
                    mImageView.setImageBitmap(mFinishBmp);
                } else {
                    Toast.makeText(this, "Text can not be empty", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if (url == null) {
                Toast.makeText(this, "地址为空，无法生成二维码！", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish so the popup animations replace the default close
        // transition. The empty-URL path, the save path and outside touches all close through
        // here.
        overridePendingTransition(R.anim.scene_popup_enter, R.anim.scene_popup_exit);
    }

    public void saveBitmap(Bitmap mFinishBmp, String bitName) throws IOException {
        // mkdir creates only the last folder of this path under the external storage root.
        String dirPath = Environment.getExternalStorageDirectory() + "/us/";
        File root = new File(dirPath);
        if (!root.exists()) {
            root.mkdir();
        }
        // The name is the current millisecond count, so each save writes a new file, for example
        // "<storage>/us/<millis>.png".
        File file = new File(dirPath + bitName + ".png");
        if (!file.exists()) {
            file.createNewFile();
        }
        // The path is stored before writing so the toast in erweima_btn_store can show it.
        savedPath = file.getAbsolutePath();

        FileOutputStream out = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(out);

        try {
            // PNG is lossless, so Bitmap.compress ignores the quality value of 80.
            mFinishBmp.compress(Bitmap.CompressFormat.PNG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }

        finish();
    }

    /**
     * The public method with a single View parameter has the shape of a layout onClick handler. If
     * saving throws, the stack trace is printed and no toast is shown.
     */
    public void erweima_btn_store(View view) {
        try {
            saveBitmap(mFinishBmp, "" + System.currentTimeMillis());
            Toast.makeText(ErweimaActivity.this, "已将生成二维码图片保存至" + savedPath, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true marks the touch as handled after the screen closes.
        this.finish();
        return true;
    }
}
