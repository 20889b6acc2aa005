/*
 * Reacts to the system camera's new-picture broadcast by finding the picture's file path through
 * the content resolver and recording it in CameraPhotoPrefs, but only while the remote
 * "pbf_enable" switch is on. Once more than four paths are collected and no tip has been shown
 * yet, it posts a delayed message to its own Handler. It then marks the tip as shown, saves the
 * time and empties the list. Five seconds later the handler posts a custom-layout notification
 * carrying the configured tip text, which opens MainActivity when tapped.
 */
package com.belrevex.us.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.core.CameraPhotoPrefs;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.cache.PreferenceHelper;

/**
 * 系统相机拍照广播
 */
public class CameraBroadCastReceiver extends BroadcastReceiver {
    private CameraPhotoPrefs photoMonitor ;
    /**
     * Static and fixed, so every notify call replaces the previous tip notification instead of
     * stacking a new one.
     */
    private  static int notificationId = 23423424;

    public CameraBroadCastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Taken here, not in the constructor: a manifest receiver may be built before MyApp.onCreate
        // has set MyApp.context.
        photoMonitor = CameraPhotoPrefs.getInstance(context);
        // RPCConfigServer writes this flag when config arrives; the false default means nothing is
        // recorded before any config has been received.
        if (!PreferenceHelper.getBoolean("pbf_enable", false)) {// 推荐语开关关闭
            return;// 不处理
        }
        System.out.println("系统拍照广播 us-----监听：" + intent.getAction());
        ContentResolver mResolver = context.getContentResolver();
        // 查询拍摄图片的信息
        Cursor cursor = mResolver.query(intent.getData(), null, null, null, null);
        // 注意一定要先移动到query查询结果的首部，才能读取所需的数据
        if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
            // Closed on this early-return path as well as at the end, so the cursor is released
            // whether or not a path is read.
            cursor.close();
            return;
        }

        // 获得图片的路径
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        // Once the shown flag is set, later photos are not counted at all; nothing in this class
        // clears the flag again.
        if(!photoMonitor.isTakePhotoShown()) {// 已显示过推荐语，则不加入监听列表
            photoMonitor.addPhoto(path);
            // Example: photos one to four are only stored; the fifth addPhoto makes the count 5, 5
            // > 4, so the tip is scheduled.
            if (photoMonitor.getPhotoCount() > 4) {// 当监听列表达到一个阈值后才显示推荐语
                messageHandler.sendEmptyMessageDelayed(0, 5000);
                // Set right away rather than when the notification appears, so broadcasts arriving
                // during the five-second delay are not counted toward another tip.
                photoMonitor.setTakePhotoShown(true);
                photoMonitor.saveTakePhotoShowTime();// 每次显示推荐语，保存当前显示的时间
                photoMonitor.clearPhotos();// 清空监听列表
            }
        }
        cursor.close();
        LogUtil2.verbose("zhangsan", "系统拍照监听--------图片路径------" + path);
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler=new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    final String mainMessage = PreferenceHelper.getString("pbf_message", "");// 推荐语
                    // An empty stored message falls back to a default sentence built around the
                    // app name.
                    String tip = StringUtil.isEmpty(mainMessage) ? "使用" + MyApp.APP_NAME + "将照片分享给朋友吧!" : mainMessage;
                    // Uses the application context because the receiver does not keep the context
                    // passed to onReceive.
                    showNotification(MyApp.context, tip);
                    break;
            }
        }
    };

    public  void showNotification(Context context, String title) {

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        RemoteViews mRemoteViews = new RemoteViews(MyApp.context
                .getPackageName(), R.layout.notification_view_custom);
        mRemoteViews.setImageViewResource(R.id.custom_icon,
                R.mipmap.ic_us_black);
        // The notification title falls back to "Us" when no app name is set.
        if(StringUtil.isNotEmpty(MyApp.APP_NAME)) {
            mRemoteViews.setTextViewText(R.id.tv_custom_title, MyApp.APP_NAME);
        } else {
            mRemoteViews.setTextViewText(R.id.tv_custom_title, "Us");
        }
        mRemoteViews.setTextViewText(R.id.tv_custom_content, title);
        // 获取当前日期时间
        String date = DateTimeUtils.formatTimeOfDay(Long.valueOf(System.currentTimeMillis()));
        mRemoteViews.setTextViewText(R.id.tv_custom_time, date);
        // 点击的事件处理
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with an identical intent gives the same PendingIntent on every call.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        builder.setContent(mRemoteViews)
                .setContentIntent(pi)
                .setWhen(System.currentTimeMillis())
                .setTicker(title).setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.mipmap.ic_us_black);
        Notification notification = builder.build();
        notification.contentView = mRemoteViews;
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify(notificationId, notification);
    }
}
