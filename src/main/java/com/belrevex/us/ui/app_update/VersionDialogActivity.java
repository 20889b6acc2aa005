/*
 * A dialog-styled update prompt driven by an AppInfo passed in the intent. Type 0, or a missing
 * AppInfo, shows only the confirm button. Type 1 shows the description with download and cancel
 * buttons, and type 2 shows it without cancel. When a finished download is already cached, the
 * download button turns into an install button. Cancel records the time and may start a silent
 * background download through UpdateService. Download either installs the cached file, starts
 * UpdateService with install enabled or, for type 2, opens VersionUpdateactivity. The back key is
 * ignored.
 */
package com.belrevex.us.ui.app_update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.rpc.AppInfo;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.us.util.CacheUtil;
import com.belrevex.us.util.LogUtil;
import com.belrevex.us.util.ServiceUtil;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.belrevex.util.NetworkUtil;

import java.io.File;

public class VersionDialogActivity extends BaseFragmentActivity {
	
	private LinearLayout updateLayout;
	private Button confirmButton;
	private Button cancelButton;
	private Button downloadButton;
	private TextView contentView;
	
	private	Context	context		=	this;
	private static final String TAG = "VersionDialogActivity";
	public static final String APP_INFO_KEY = "MY_APP_INFO";
	
	private AppInfo appInfo;
	/**
	 * True only when the preference flag is set and the cached path holds a regular file. Both
	 * click handlers use it to choose between installing and downloading.
	 */
	private boolean apkDownloaded = false;
	
	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSafe(savedInstanceState);
		setContentView(R.layout.dialog_activity);
		appInfo = (AppInfo) getIntent().getSerializableExtra(APP_INFO_KEY);
		initViews();
	}
	
	@Override
	protected void onStartSafe() {
		
	}
	
	@Override
	protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
		
	}
	
	/**
	 * Left empty, so the back key does nothing and the dialog closes only through its buttons.
	 */
	@Override
	public void onBackPressed() {
	}
	
	private void initViews() {
		updateLayout = (LinearLayout) findViewById(R.id.layout_update);
		confirmButton = (Button) findViewById(R.id.button_confirm);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		downloadButton = (Button) findViewById(R.id.button_download);
		contentView = (TextView) findViewById(R.id.text_content);
		// Stays 0 without an AppInfo, so only the confirm button is shown. Values other than 0, 1
		// and 2 leave the layout as inflated.
		int type = 0;
		if (appInfo != null) {
			LogUtil.info(TAG, "Version : " + appInfo.getVersion());
			LogUtil.info(TAG, "VersionCode : " + appInfo.getCode());
			type = appInfo.getType();
		}
		switch(type) {
		case 0:
			updateLayout.setVisibility(View.GONE);
			confirmButton.setVisibility(View.VISIBLE);
			break;
		case 1:
			updateLayout.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.GONE);
			contentView.setText(appInfo.getDesc());
			
			boolean flag = PreferenceHelper.getBoolean("apk_download", false);
			String path = CacheUtil.getCachedFilePath(appInfo.getApp_url());
			File file = new File(path);
			// UpdateService sets the preference true only on completion, so a file at the path
			// that is still partial does not count.
			if (flag && file.isFile() && file.exists()) {
				apkDownloaded = true;
				downloadButton.setText("立即安装");
			}
			break;
		case 2:
			updateLayout.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.GONE);
			
			cancelButton.setVisibility(View.GONE);
			contentView.setText(appInfo.getDesc());
			
			boolean flag1 = PreferenceHelper.getBoolean("apk_download", false);
			String path1 = CacheUtil.getCachedFilePath(appInfo.getApp_url());
			File file1 = new File(path1);
			if (flag1 && file1.isFile() && file1.exists()) {
				apkDownloaded = true;
				downloadButton.setText("立即安装");
			}
			break;
		}
	}
	
	/**
	 * Returns RESULT_OK and stores the cancel time under "update_version_cancel_time". If nothing
	 * is cached and auto-download is allowed for the current uid, which is empty when no user is
	 * logged in, it starts a silent download.
	 */
	public void onClickCancel(View view) {
		setResult(RESULT_OK, new Intent());
		PreferenceHelper.putLong("update_version_cancel_time", System.currentTimeMillis());
		String	current_uid	=	"";
		if(MyApp.getResultUser()!=null){
			current_uid	=	MyApp.getResultUser().getUid();
		}


		if(!apkDownloaded && NetworkUtil.isAutoDownloadAllowed(context,current_uid)){
			// installAfterDownload is false, so the download shows no notification and opens no
			// installer.
			startDownload(appInfo.getApp_url(), false);
		}
		finish();
	}
	
	public void onClickDownload(View view) {
		String url = appInfo.getApp_url();
		// Type 2 has no cancel button. Without a cached file it hands the URL to
		// VersionUpdateactivity and sets no result, whereas other types return RESULT_OK.
		if (appInfo.getType() == 2) {
			if (apkDownloaded) {
				installApk(CacheUtil.getCachedFilePath(appInfo.getApp_url()));
			} else {
				Intent intent = new Intent(this, VersionUpdateactivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			finish();
		} else {
			if (apkDownloaded) {
				installApk(CacheUtil.getCachedFilePath(appInfo.getApp_url()));
			} else {
				startDownload(url, true);
			}
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}
	
	/**
	 * 启动下载
	 * @param url 下载地址
	 * @param installAfterDownload 下载完成后是否安装
	 */
	private void startDownload(String url, boolean installAfterDownload) {
		// If UpdateService is already running, no new request is queued, and the running download
		// keeps its own install flag.
		if (!ServiceUtil.isServiceRunning(context, UpdateService.class.getName())) {
		  Intent intent = new Intent(this, UpdateService.class);
		  intent.putExtra("url", url);
		  intent.putExtra("isInstallAfterDownload", installAfterDownload);
		  startService(intent);
		}
	}

	/**
	 * 安装apk
	 */
	private void installApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The installer opens in a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
