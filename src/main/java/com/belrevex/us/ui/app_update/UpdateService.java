/*
 * Downloads an APK from a URL given in the intent to a cache path derived from that URL. The
 * download runs on the IntentService worker thread, which posts progress, completion and failure
 * messages to a Handler. The Handler keeps the "apk_download" preference true only after a
 * completed download. When installAfterDownload is set, it also updates a progress notification
 * and launches the package installer, and on failure it deletes the partial file. onHandleIntent
 * sets installAfterDownload and the notification before downloading starts, and the Handler reads
 * both.
 */
package com.belrevex.us.ui.app_update;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.belrevex.us.R;
import com.belrevex.us.ui.LoginSplashActivity;
import com.belrevex.us.util.CacheUtil;
import com.belrevex.us.util.cache.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends IntentService {
	private static final String TAG = "UpdateService";
	
	/**
	 * Message codes for downloadHandler. obj carries the save path, and arg1 carries the reported
	 * percent for progress messages.
	 */
	private final int MSG_DOWNLOAD_COMPLETE = 1;
	private final int MSG_PROGRESS = 2;
	private final int MSG_DOWNLOAD_FAILED = 3;
	
	/**
	 * Read from each request's intent. When false, the download runs without a notification or
	 * installer, leaving the file for a later install.
	 */
	private boolean installAfterDownload;
	
	private Notification notification;
	private NotificationManager notificationManager;
	
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the service, which is the main thread. Messages sent from the worker thread are therefore
	 * handled there.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			//UI线程
			switch(msg.what) {
			case MSG_DOWNLOAD_COMPLETE:
				// Set true before the install check, so a background download also marks the file
				// as ready, which VersionDialogActivity reads to offer an install.
				PreferenceHelper.putBoolean("apk_download", true);
				final String path = msg.obj.toString();
				if (installAfterDownload) {
					notification.contentView.setProgressBar(R.id.pb_notifi, 100, 100, false);
					notification.contentView.setTextViewText(R.id.tv_downInfo, "下载完成");
					// The final state is posted and then notification 0 is cancelled right before
					// the installer starts.
					notificationManager.notify(0, notification);
					
					notificationManager.cancel(0);
					
					installApk(path);
				}
				break;
			case MSG_PROGRESS:
				// Every progress message resets the flag to false, so a file still being written
				// is never treated as finished.
				PreferenceHelper.putBoolean("apk_download", false);
				if (installAfterDownload) {
					notification.contentView.setProgressBar(R.id.pb_notifi, 100, msg.arg1, false);
					notification.contentView.setTextViewText(R.id.tv_downInfo, "已下载："+msg.arg1+"%");
					notificationManager.notify(0, notification);
				}
				break;
			case MSG_DOWNLOAD_FAILED:
				PreferenceHelper.putBoolean("apk_download", false);
				if (installAfterDownload) {
					notification.contentView.setTextViewText(R.id.tv_downInfo, "下载失败");
					notificationManager.notify(0, notification);
				}
				// On failure the file at the save path is removed, so no partial APK remains.
				String filePath = msg.obj.toString();
				if (!TextUtils.isEmpty(filePath)) {
					File file = new File(filePath);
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
		// Starting an activity from a service context, rather than from an activity, requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	private void showNotification() {
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		//创建一个Notification
		notification = new Notification();
		notification.tickerText = "即将开始下载，请稍后...";
		// The user cannot swipe the notification away. The completion path cancels it, while on
		// failure it remains with the failure text.
		notification.flags |= Notification.FLAG_NO_CLEAR;//设定为常驻
		notification.icon = R.mipmap.ic_us_black;
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notifi_layout);
		Intent intent = new Intent(this, LoginSplashActivity.class);
		// Tapping the notification opens LoginSplashActivity.
		notification.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.contentView.setProgressBar(R.id.pb_notifi, 100, 0, false);
		notificationManager.notify(0, notification);
	}
	
	/**
	 * Returns the number of bytes written, which is 0 when the connection fails before any data
	 * arrives. The outcome is reported only through handler messages.
	 */
	public long downloadFile(String url, String savePath) {
        HttpURLConnection con = null;
		FileOutputStream fos = null;
        InputStream is = null;
        long total = 0L;
        try {
    		File file = new File(savePath);
    		// Any earlier file at the path is removed before writing begins.
    		if (file.exists()) {
    			file.delete();
    		}
    		Log.d(TAG, "downloadFile:"+url);
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestProperty("User-Agent", "PacificHttpClient");
            con.setConnectTimeout(10*1000);
            con.setReadTimeout(20*1000);
            // This is -1 when the server sends no length. Then the percent stays 0 and any
            // received total counts as complete.
            int filesize = con.getContentLength();
            // A 404 is thrown into the catch block and reported as a failure. Other error statuses
            // make getInputStream throw, which reaches the same catch.
            if (con.getResponseCode() == 404){
                throw new Exception("conection net 404！");
            }
            is = con.getInputStream();// 获得输入流
         
            fos = new FileOutputStream(savePath);//直接打开一个写文件的输出流，会自动新建不存在的文件
            byte[] buffer = new byte[1024];
            int len = -1;
            int percent = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                final int _percent = filesize > 0 ? (int) (total * 100 / filesize) : 0;
                // The reported percent rises by one per message, and only when the real percent
                // exceeds it by more than one. The first chunk always sends 1. With 10 reported
                // and a real value of 12, the check 11>10 sends 11. With a real value of 11, the
                // check 10>10 sends nothing.
                if (percent == 0 || _percent-1>percent) { //避免刷新多次
                    percent ++;
                    downloadHandler.sendMessage(downloadHandler.obtainMessage(MSG_PROGRESS, percent, 0, savePath));    
                }
            }
            // A total equal to the declared length counts as complete, and an unknown length (-1)
            // accepts any total. A short read counts as a failure, which deletes the file.
            if (total == filesize || filesize < 0) {
                downloadHandler.sendMessage(downloadHandler.obtainMessage(MSG_DOWNLOAD_COMPLETE, savePath));
            } else {
            	downloadHandler.sendMessage(downloadHandler.obtainMessage(MSG_DOWNLOAD_FAILED, savePath));
            }
        } catch (Exception e) {
        	// Any exception, including the 404 above, reports a failure with the save path so the
        	// handler deletes the file.
        	downloadHandler.sendMessage(downloadHandler.obtainMessage(MSG_DOWNLOAD_FAILED, savePath));
            e.printStackTrace();
        } finally {
            if (con != null) {
            	con.disconnect();
            }
            if (is != null) {  
                try {  
                	is.close();
                } catch (IOException e) {  
                	e.printStackTrace();
                }  
            }  
            if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
        return total;
    }
	
	/**
	 * IntentService needs a name for its worker thread.
	 */
	public UpdateService() {
		super("UpdateService");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("AAA", "onCreate===========================");
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
    public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i("AAA", "onStart===========================");
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("AAA", "onStartCommand===========================");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void setIntentRedelivery(boolean enabled) {
		super.setIntentRedelivery(enabled);
		Log.i("AAA", "setIntentRedelivery===========================");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("AAA", "onHandleIntent===========================");
		String url = intent.getStringExtra("url");
		// Defaults to true when the extra is absent.
		installAfterDownload = intent.getBooleanExtra("isInstallAfterDownload", true);
		// When this returns null, nothing is downloaded and no handler message is sent.
		String localPath = CacheUtil.getCachedFilePath(url);
		if (installAfterDownload) {
			// The notification must exist before downloading, because the handler updates it only
			// when this same flag is set.
			showNotification();
		}
		if (localPath != null) {
			File file = new File(localPath);
			if (file.isFile() && file.exists()) {
				file.delete();
			}
			downloadFile(url, localPath);
		}
	}

}
