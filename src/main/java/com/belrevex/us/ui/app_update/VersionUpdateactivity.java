/*
 * Downloads an APK from the URL in the launching intent on a worker thread, showing an animated
 * loading view with a percentage status, and hands the finished file to the system installer.
 * downloadFile only posts messages. The main-thread handler updates the text and records the
 * outcome under the apk_download preference. It then either starts installation and finishes, or
 * marks the download failed and deletes the file. isSignedLikeInstalledApp allows installation
 * only when the archive has this app's package name and signatures, and the back key is swallowed
 * until a failure has been shown.
 */
package com.belrevex.us.ui.app_update;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.us.util.CacheUtil;
import com.belrevex.us.util.LogUtil;
import com.belrevex.us.util.cache.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class VersionUpdateactivity extends BaseFragmentActivity {
    private static final String TAG = "VersionUpdateactivity";
    /**
     * Message codes shared by the worker and the handler: done carries the file path in obj,
     * progress carries the percentage in arg1, and failed carries the file path in obj.
     */
    private final int downloadDoneWhat = 1;
    private final int progressWhat = 2;
    private final int downloadFailedWhat = 3;
    private TextView statusText;
    private boolean downloadFailed;
    /**
     * Created on the main thread, so the status text is updated there while the worker thread only
     * posts messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case downloadDoneWhat:
                    // The flag becomes true only after a successful download and is reset to false
                    // on every progress update and failure.
                    PreferenceHelper.putBoolean("apk_download", true);
                    String path = msg.obj.toString();
                    installApk(path);
                    finish();
                    break;
                case progressWhat:
                    PreferenceHelper.putBoolean("apk_download", false);
                    statusText.setText("已下载：" + msg.arg1 + "%");
                    break;
                case downloadFailedWhat:
                    PreferenceHelper.putBoolean("apk_download", false);
                    statusText.setText("下载失败");
                    downloadFailed = true;
                    String dir = msg.obj.toString();
                    // obj is the path the worker was writing, removed here so an incomplete or
                    // rejected file is not left behind.
                    if (!TextUtils.isEmpty(dir)) {
                        File file = new File(dir);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    break;
            }
        }
    };

    private void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file Uri with the APK MIME type is what routes this view intent to the package
        // installer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private boolean isSignedLikeInstalledApp(String path) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        // A missing or unparsable archive, or one built for another package, is rejected before
        // any signatures are compared.
        if (archive == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays in order, so both the count and each
            // entry must match; an archive with no signatures is refused.
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);
        setContentView(R.layout.activity_loading_dialog);
        final String url = getIntent().getStringExtra("url");
        final String filePath = CacheUtil.getCachedFilePath(url);
        ImageView progressImageview = (ImageView) findViewById(R.id.progressImageview);
        final AnimationDrawable animationdrawable = (AnimationDrawable) progressImageview.getDrawable();
        statusText = (TextView) findViewById(R.id.tipTextView);
        animationdrawable.start();

        // Network and file I/O block, so they run off the main thread; exceptions escaping
        // downloadFile, such as from closing the streams, are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadFile(url, filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    @Override
    protected void onStartSafe() {
    }

    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
    }

    private long downloadFile(String downloadUrl, String fileName) throws Exception {
        File file = new File(fileName);
        if (file.exists())
            file.delete();

        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream os = null;
        long totalSize = 0;
        try {
            LogUtil.debug(TAG, "downloadFile:" + downloadUrl);
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();

            connection.setRequestProperty("User-Agent", "PacificHttpClient");
            // The connection waits up to 10 seconds and each read up to 20 seconds; a timeout
            // throws and is reported as a failure by the catch below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Read before the body is streamed; when known (> 0) it is the size the finished file
            // must match.
            int total = connection.getContentLength();
            // A 404 becomes an exception so it reaches the failure path, which shows the failure
            // text and deletes the file.
            if (connection.getResponseCode() == 404)
                throw new Exception("conection net 404！");

            is = connection.getInputStream();
            os = new FileOutputStream(fileName);
            int tempSize = 0;
            int reportedProgress = 0;
            // 把数据存入路径+文件名
            byte buffer[] = new byte[1024];
            do {
                tempSize = is.read(buffer);
                if (tempSize == -1)
                    break;

                os.write(buffer, 0, tempSize);
                totalSize += tempSize;
                int progress = total > 0 ? (int) (totalSize * 100 / total) : 0;
                // Progress climbs one percent per report: the first chunk always reports 1, and
                // later chunks report the next value only when the computed percentage minus one
                // exceeds the last report. Example: total 10000 with 1024-byte chunks computes 10
                // and then 20, giving reports 1 and then 2; with no advertised length the computed
                // value stays 0, so only 1 is ever reported.
                if (reportedProgress != 0 && --progress <= reportedProgress)
                    ;
                else {
                    handler.sendMessage(
                            handler.obtainMessage(progressWhat, ++reportedProgress, 0, fileName));
                }
            } while (true);

            // Installs only when every advertised byte arrived (if a length was advertised) and
            // the APK is signed like this app. Anything else is reported as a failure and the file
            // is deleted.
            if ((total <= 0 || totalSize == total) && isSignedLikeInstalledApp(fileName)) {
                handler.sendMessage(handler.obtainMessage(downloadDoneWhat, fileName));
            } else { // 文件大小与下载的不对等
                handler.sendMessage(handler.obtainMessage(downloadFailedWhat, fileName));
            }
        } catch (Exception e) {
            // Any exception in connecting or copying, including the 404 above, ends here, and the
            // handler then deletes the file.
            handler.sendMessage(handler.obtainMessage(downloadFailedWhat, fileName));
            e.printStackTrace();
        } finally {

            if (connection != null) {
                connection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }

        return totalSize;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while the download runs or after success; once a failure has been shown
        // it behaves normally and can close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && !downloadFailed) {
            // 防止后退键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
