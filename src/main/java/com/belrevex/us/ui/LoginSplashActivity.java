/*
 * Splash screen that decides where the app goes next. It reads the cached system-info JSON under
 * SYSINFO_ANDROID_SHOW, shows its launch image and takes the splash duration from it. It then
 * checks the update info, which either opens VersionDialogActivity or posts jumpMessageWhat;
 * onMessage turns that code into enterNextScreen. enterNextScreen picks the guide after a version
 * bump, an automatic login with stored type-"0" credentials, the main screen, or the login screen,
 * each opened after splashDelay. In the background, cacheLaunchImage copies the latest
 * SYSINFO_ANDROID into the show cache and downloads a changed launch image for the next start.
 */
package com.belrevex.us.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.media.CacheManager;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.model.rpc.AppInfo;
import com.belrevex.us.model.rpc.LaunchInfo;
import com.belrevex.us.model.rpc.RpcPullAppInfo;
import com.belrevex.us.ui.app_update.UpdateService;
import com.belrevex.us.ui.app_update.VersionDialogActivity;
import com.belrevex.us.ui.base.BaseAc;
import com.belrevex.us.ui.guide.GuideActivity;
import com.belrevex.us.util.CacheUtil;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.FileUtil;
import com.belrevex.us.util.PathUtil;
import com.belrevex.us.util.ServiceUtil;
import com.belrevex.us.util.SharedPrefsUtil;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.UtilGsonTransform;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.belrevex.us.util.DebugLog;
import com.belrevex.us.util.Logger;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.util.NetworkUtil;
import com.squareup.okhttp.Request;

import java.io.File;

public class LoginSplashActivity extends BaseAc {
	/**
	 * Assigned in loadSplashInfo and read later by the delayed fallback and the background task in
	 * cacheLaunchImage, so loadSplashInfo must run before either.
	 */
	CacheManager sysInfoStore;
    RpcPullAppInfo rpcPullAppInfo;
    LaunchInfo launchInfo;
    private ImageView logoView;
    private ImageView channelView;
	/**
	 * Defaults to 0 when nothing is stored, so on a fresh install any positive current version
	 * code makes enterNextScreen open the guide.
	 */
	private int savedAppVersion;
	/**
	 * Message code that onMessage maps to enterNextScreen; most paths that skip the update dialog
	 * post it with a 1 ms delay.
	 */
	final int jumpMessageWhat = 291;
	public static final String START_TO_TYPE_KEY = "start_to_type";
	/**
	 * Delay in milliseconds before the next activity opens; loadSplashInfo replaces it with the
	 * launch duration times 1000, and a RESULT_OK from the update dialog sets it to 0.
	 */
	int splashDelay = 1000;
	int canSkip;

	@Override
	public void initData() {
		// A user with a uid while MainActivity is running means the app is already in use, so the
		// splash closes at once without a layout or any of the flow below.
		if (MainActivity.isRunning && MyApp.getResultUser() != null
				&& StringUtil.isNotEmpty(MyApp.getResultUser().getUid())) {
			finish();
			overridePendingTransition(R.anim.anima_scenelist_in,
					R.anim.anima_calender_out);
		} else {
			setContentView(R.layout.activity_login_splash);
			logoView = (ImageView) findViewById(R.id.logo_imageview);
            channelView = (ImageView) findViewById(R.id.img_chanel);
            String channel = ApiUrls.getChannel();
            // The badge is shown only when the channel equals "m360" ignoring case; a null or
            // empty channel leaves the view as the layout defines it.
            if(!TextUtils.isEmpty(channel) && channel.equalsIgnoreCase("m360")){
                channelView.setBackgroundResource(R.mipmap.ic_chanel_m360);
                channelView.setVisibility(View.VISIBLE);
            }
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loadSplashInfo();
				}
			});
			setupScreenMetrics();
		}
	}
	
	private void setupScreenMetrics(){
		// Metrics are gathered once per process, because s_h stays zero only until this block sets
		// it. scene_scale is the width over 320, e.g. a 1080 px wide display gives 3.375.
		if(MyApp.s_h==0){
			DisplayMetrics localDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(
					localDisplayMetrics);
			MyApp.s_w = getWindowManager().getDefaultDisplay()
					.getWidth();
			MyApp.s_h = getWindowManager().getDefaultDisplay()
					.getHeight();
			MyApp.density = localDisplayMetrics.density;
			MyApp.dpi = localDisplayMetrics.densityDpi;
			MyApp.scene_scale = MyApp.s_w/ 320f;
			
			// frame.top is only known after layout, so it is read in a global layout listener; the
			// listener stays registered, so each layout pass writes all the metrics and
			// issavescreen again.
			logoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					Rect frame = new Rect();
					getWindow().getDecorView()
				    .getWindowVisibleDisplayFrame(frame);
					MyApp.s_s = frame.top;
					PreferenceHelper.putBoolean("issavescreen", true);
				    PreferenceHelper.putInt("s_h", MyApp.s_h);
				    PreferenceHelper.putInt("s_w", MyApp.s_w);
				    PreferenceHelper.putInt("s_s", MyApp.s_s);
				    PreferenceHelper.putFloat("scene_scale", MyApp.scene_scale);
				    PreferenceHelper.putFloat("density", MyApp.density);
				    PreferenceHelper.putInt("dpi", MyApp.dpi);  
				}
			});
		}
	}

	public void loadSplashInfo() {
		savedAppVersion = SharedPrefsUtil.getInstance(null).getInt(
				"us_app_version_key", 0);
		sysInfoStore = CacheManager.getInstance(MyApp.context);
        // If this key is missing or fails to parse, the else branch below falls back to the raw
        // SYSINFO_ANDROID entry after a wait.
        String string = sysInfoStore.readCache("SYSINFO_ANDROID_SHOW");
        rpcPullAppInfo = UtilGsonTransform.fromJson(string,
                new TypeToken<RpcPullAppInfo>() {
                }.getType());
        DebugLog.log("----mRpcPullAppInfo.getLaunch_info().getImg_url()-------->" + rpcPullAppInfo+","+string);
		if (rpcPullAppInfo != null) {
            launchInfo = rpcPullAppInfo.getLaunch_info();
            AppInfo app_info = rpcPullAppInfo.getApp_info();
            if (app_info != null) {
                handleAppUpdate(app_info);
            } else {
                messageHandler.sendEmptyMessageDelayed(jumpMessageWhat, 1);
            }
            if (launchInfo != null){
            	// The image is shown only when a local file path was recorded, which
            	// cacheLaunchImage sets after a download; logo_guide stands in while loading and
            	// on error.
            	if (StringUtil.isNotEmpty(launchInfo.getLocal_banner_img_path())) {
                    Glide.with(this)
                    		.load(launchInfo.getLocal_banner_img_path())
                            .thumbnail(1.0f)
                            .centerCrop()
                            .placeholder(R.mipmap.logo_guide)
                            .error(R.mipmap.logo_guide)
                    		.into(logoView);
                }
            	
				// duration and can_skip must be numeric strings, otherwise parseInt throws
				// NumberFormatException; e.g. duration "3" gives a splashDelay of 3000 ms.
				splashDelay = Integer.parseInt(rpcPullAppInfo.getLaunch_info().getDuration())*1000;
				canSkip = Integer.parseInt(rpcPullAppInfo.getLaunch_info().getCan_skip());
				DebugLog.log("----mRpcPullAppInfo.getLaunch_info().getImg_url()-------->" + rpcPullAppInfo.getLaunch_info().getImg_url());
            	
			}
		}else{
			// After 2000 ms the raw SYSINFO_ANDROID entry is parsed directly; when it or its app
			// info is missing, enterNextScreen is called directly instead of posting the jump
			// message.
			DateTimeUtils.runDelayedIfAlive(this, new DateTimeUtils.Callback() {
				@Override
				public void execute() {
					// Without the store or with the activity finishing, enterNextScreen is still
					// tried and any exception from it is swallowed.
					if(sysInfoStore != null && activityContext != null && !isFinishing()){
						String temp = sysInfoStore.readCache("SYSINFO_ANDROID");
						DebugLog.log("----SYSINFO_ANDROID----first pull  sysinfo---->" + temp);
						RpcPullAppInfo sysInfos = UtilGsonTransform.fromJson(
								temp, new TypeToken<RpcPullAppInfo>() {
								}.getType());
						if (sysInfos != null) {
							AppInfo app_info = sysInfos.getApp_info();
							if (app_info != null) {
								handleAppUpdate(app_info);
							}else{
								enterNextScreen();
							}
						}else{
							enterNextScreen();
						}
					}else{
						try {
							enterNextScreen();
						} catch (Exception e) {
						}
					}
				}

			}, 2000);
		}
		// Runs whichever branch was taken, so the show cache is refreshed for the next start even
		// while this one waits on a dialog.
		cacheLaunchImage();
    }
	
	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case jumpMessageWhat:
			enterNextScreen();
			break;
		default:
			break;
		}
	}
	
	private void enterNextScreen(){
        // 如果版本号比之前的新，则运行新版本的引导页
        int currentVersion = Integer.parseInt(ApiUrls.getVersionCode());
        if (currentVersion > savedAppVersion) {
            SharedPrefsUtil.getInstance(null).setInt(
                    "us_app_version_key", currentVersion);
            startActivityAfterDelayFirstTime(GuideActivity.class);
        } else {
        	
        	// A non-empty login type other than "0" opens MainActivity only when MyApp already
        	// holds a user; an empty type goes to login.
        	String loginUid = PreferenceHelper.getString("US_LOGIN_UID", "");
        	final String loginUidPwd = PreferenceHelper.getString("US_LOGIN_PWD", "");
        	String loginUidType = PreferenceHelper.getString("US_LOGIN_TYPE", "");
        	DebugLog.log("------------>"+loginUidType);
        	final String reallyGuestUid = loginUid;
			if("0".equals(loginUidType)){
				if(StringUtil.isNotEmpty(loginUid)){
					if(NetworkUtil.isNetworkAvailable(activityContext)){
						// Each failure route here (no uid, no network, error, message, or a result
						// other than "true") ends at LoginMainActivity with start type 0.
						presenter.loginWithSecret(
								loginUid, loginUidPwd, "0", true,
								new SceneCallback() {
									@Override
									public void onError(Request request,
											Exception error) {
										startActivityAfterDelayFirstTime(LoginMainActivity.class);
									}
									@Override
									public void onSuccess(Object obj) {
										// The unchecked cast assumes the login callback delivers a
										// BaseResult<UserLoginResult>; on "true" the same uid and
										// password are stored again before MainActivity opens with
										// start type 1.
										BaseResult<UserLoginResult> baseResult = (BaseResult<UserLoginResult>) obj;
										UserLoginResult loginResult1 = baseResult.getResult();
										if ("true".equals(loginResult1.getResult())) {
											PreferenceHelper.putString(
													"US_LOGIN_UID", reallyGuestUid);
											PreferenceHelper.putString(
													"US_LOGIN_PWD", loginUidPwd);
											startActivityAfterDelay(MainActivity.class);
										} else {
											startActivityAfterDelayFirstTime(LoginMainActivity.class);
										}
									}
									@Override
									public void onMessage(Object errMsg) {
										if(errMsg != null){
											ToastUtils.showShortToast(errMsg.toString(), activityContext);
										}
										startActivityAfterDelayFirstTime(LoginMainActivity.class);
									}
							});
					}else{
						startActivityAfterDelayFirstTime(LoginMainActivity.class);
					}
						
				}else{
					startActivityAfterDelayFirstTime(LoginMainActivity.class);
				}
			}else{
				if(StringUtil.isNotEmpty(loginUidType)){
					if(MyApp.getResultUser()!=null){
						startActivityAfterDelay(MainActivity.class);
					}else{
						startActivityAfterDelayFirstTime(LoginMainActivity.class);
					}
				}else{
					startActivityAfterDelayFirstTime(LoginMainActivity.class);
				}
			}
       }
	}

	@Override
	public void initViews() {

	}

	@Override
	public void initListeners() {

	}

	@Override
	public void onMessageReceived() {

	}

	private void handleAppUpdate(AppInfo appInfo) {
		// Update info applies only when its code contains the current version code as a substring,
		// e.g. code "10,11" with version "11"; otherwise only the jump is posted.
		String appVersion = ApiUrls.getVersionCode();
		String code = appInfo.getCode();
		if (StringUtil.isNotEmpty(code) && code.contains(appVersion)) {
			if (appInfo != null) {
				// Type 1 shows the dialog unless update_version_cancel_time falls on today, type 2
				// always shows it, and any other type jumps on; the dialog uses request code 0,
				// which onActivityResultSafe handles.
				switch (appInfo.getType()) {// 0-不升级,1-建议升级,2-强制升级
				case 1:
					String currentUid = null;
					if(MyApp.getResultUser()!=null){
						currentUid = MyApp.getResultUser().getUid();
					}
					boolean isDownload = PreferenceHelper.getBoolean("apk_download", false);
					if(StringUtil.isNotEmpty(appInfo.getApp_url())){
						String apkFilePath =  CacheUtil.getCachedFilePath(appInfo.getApp_url());
						File file = new File(apkFilePath);
						if(!DateTimeUtils.isTodayMillis(PreferenceHelper.getLong(
								"update_version_cancel_time", 0L))){
							Intent intent = new Intent(this,
									VersionDialogActivity.class);
							intent.putExtra("MY_APP_INFO", appInfo);
							startActivityForResult(intent, 0);
							Logger.log("UPDATEVERSION_CANCEL_TIME-------------------");
						}else{
							// When the cancel time is today, only a Wi-Fi connection with
							// WIFI_DOWNLOAD_OPENCLOSE on (default true) can start a background
							// download; otherwise the splash just moves on.
							boolean isOpenWifiDownLoad = PreferenceHelper.getBoolean("WIFI_DOWNLOAD_OPENCLOSE", true);
							Logger.log("isOpenWifiDownLoad=="+isOpenWifiDownLoad);
							if(NetworkUtil.isWifiConnected(this, "")
									&& isOpenWifiDownLoad){//wifi网络环境
								if(isDownload&& file.isFile()&&file.exists()
										&& !DateTimeUtils.isTodayMillis(PreferenceHelper.getLong(
												"update_version_cancel_time", 0L))){//已下载并且sdcard有安装包
									Intent intent = new Intent(this,
											VersionDialogActivity.class);
									intent.putExtra("MY_APP_INFO", appInfo);
									startActivityForResult(intent, 0);
									Logger.log("VersionDialogActivity----------------isDownload---"+isDownload+"------------"+file.exists());
								}else{//未下载，wifi环境下自动下载
									// The service is started only when no file exists or the file
									// is under 5000000 bytes; false asks it not to install
									// automatically.
									if(!file.exists() || file.length()<5000000){
										startUpdateService(appInfo.getApp_url(),false);//后台下载apk，下载后不自动安装
									}
									messageHandler.sendEmptyMessageDelayed(jumpMessageWhat, 1);
								}
							}else{//非wifi环境或未开启wifi自动下载
								messageHandler.sendEmptyMessageDelayed(jumpMessageWhat, 1);
							}
							Logger.log("startDownloadApk-------------isDownload------"+isDownload+"---exists------"+file.exists()+"!TimeUtil.isToday(UsSharePreference"+
									".getLong(UsSharePreference\n" +
									"                                    .UPDATEVERSION_CANCEL_TIME, 0))"+(!DateTimeUtils.isTodayMillis(PreferenceHelper.getLong(
											"update_version_cancel_time", 0L)))+"--------file.length()-"+file.length());
						}
					}else{
						messageHandler.sendEmptyMessageDelayed(jumpMessageWhat, 1);
					
				}
			
					break;
				case 2:
					// No jump is posted for a forced update; the splash continues only when the
					// dialog returns RESULT_OK.
					Intent intent = new Intent(this,VersionDialogActivity.class);
					intent.putExtra("MY_APP_INFO", appInfo);
					startActivityForResult(intent, 0);
					break;

				default:
					messageHandler.sendEmptyMessageDelayed(jumpMessageWhat, 1);
					break;
				}
			}else{
				messageHandler.sendEmptyMessageDelayed(jumpMessageWhat, 1);
			}
		}else{
			messageHandler.sendEmptyMessageDelayed(jumpMessageWhat, 1);
		}}
	
	/**
	 * Background task on the MyApp executor that prepares the next start. It parses
	 * SYSINFO_ANDROID, carries over the stored local image path when the launch URL is unchanged
	 * and writes the result under SYSINFO_ANDROID_SHOW.
	 */
	private void cacheLaunchImage() {
		MyApp.getExecutorService().submit(new Runnable() {
			@Override
			public void run() {
				
				String temp = sysInfoStore.readCache("SYSINFO_ANDROID");
				DebugLog.log("----SYSINFO_ANDROID-------->" +temp);
				RpcPullAppInfo sysInfosNew = UtilGsonTransform.fromJson(
						temp, new TypeToken<RpcPullAppInfo>() {
						}.getType());
				if (sysInfosNew != null){
					LaunchInfo shownLaunch = sysInfosNew.getLaunch_info();
					// With nothing stored, the URL reads as the literal "LAUNCHER_IMAGE_URL", so
					// no path is carried over and the download below runs.
					if (shownLaunch != null && PreferenceHelper.getString("LAUNCHER_IMAGE_URL",
							"LAUNCHER_IMAGE_URL").equals(shownLaunch.getImg_url())) {
						shownLaunch.setLocal_banner_img_path(PreferenceHelper.getString(
								"LAUNCHER_IMAGE_LOCAL_PATH", ""));
					}
					sysInfoStore.writeCacheAsync("SYSINFO_ANDROID_SHOW", UtilGsonTransform.toJson(sysInfosNew));
					final RpcPullAppInfo mRpcPullAppInfoNEW = sysInfosNew;
					final LaunchInfo Launch_info = sysInfosNew.getLaunch_info();
					if (Launch_info != null){
						String launchImageUrl = PreferenceHelper.getString(
								"LAUNCHER_IMAGE_URL", "LAUNCHER_IMAGE_URL");
						Logger.log("-----Launch_info.getImg_url()----->" + Launch_info.getImg_url()+"===\n=="+"UsSharePreference.getString(UsSharePreference.LAUNCHER_IMAGE_URL, LAUNCHER_IMAGE_URL)====="+launchImageUrl);
						Logger.log("!LAUNCHER_IMAGE_URL.equals(Launch_info.getImg_url()"+(!launchImageUrl.equals(Launch_info.getImg_url())));
						if (!launchImageUrl.equals(Launch_info.getImg_url())){
							final String localPath = PathUtil.getDownloadDir();
							OkHttpClientManager.getDownloadDelegate().downloadAsyn(
									Launch_info.getImg_url(),
									localPath,
									new OkHttpClientManager.ResultCallback<String>() {
										@Override
										public void onResponse(String o) {
											onDownloaded(o);
										}
										@Override
										public void onError(
												Request request,
												Exception error) {
											Logger.log("onError-----"+error.toString());
											// Resetting the stored URL to its default makes the
											// next start try the download again.
											PreferenceHelper.putString(
													"LAUNCHER_IMAGE_URL","LAUNCHER_IMAGE_URL");
										}
										// The previous local image is deleted, the new URL and
										// path are stored together, and the show cache is
										// rewritten with the path so the next splash loads this
										// file.
										public void onDownloaded(String filePath) {
											String localPath0 = PreferenceHelper.getString(
													"LAUNCHER_IMAGE_LOCAL_PATH", "");
											if (StringUtil.isNotEmpty(localPath0)) {
												FileUtil.deleteFileOrDir(localPath0);
											}
											PreferenceHelper.putString(
													"LAUNCHER_IMAGE_URL",Launch_info.getImg_url());
											PreferenceHelper.putString(
													"LAUNCHER_IMAGE_LOCAL_PATH",filePath);
											mRpcPullAppInfoNEW.getLaunch_info().setLocal_banner_img_path(filePath);
											sysInfoStore.writeCacheAsync("SYSINFO_ANDROID_SHOW",UtilGsonTransform.toJson(mRpcPullAppInfoNEW));
											DebugLog.log("----mRpcPullAppInfoNEW.-------->" + mRpcPullAppInfoNEW.getLaunch_info().getLocal_banner_img_path()+"\n"+filePath);
										}
									});
						}

					}
				}
			}
		});
	}

	/**
	 * urlString must not be null; a string without backslashes comes back as is.
	 */
	private String stripBackslashes(String urlString) {
		if (urlString.contains("\\")) {
			return urlString.replace("\\", "");
		}
		return urlString;
	}

    /**
     * Used only for MainActivity; it differs from startActivityAfterDelayFirstTime only in passing
     * start type 1 instead of 0.
     */
    private void startActivityAfterDelay(final Class<?> cls) {

		DateTimeUtils.runDelayedIfAlive(this, new DateTimeUtils.Callback() {
			@Override
			public void execute() {
				Intent intent = new Intent(LoginSplashActivity.this, cls);
				intent.putExtra(START_TO_TYPE_KEY, 1);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.anima_scenelist_in,
						R.anim.anima_calender_out);
			}
		}, splashDelay);
	}

	private void startActivityAfterDelayFirstTime(final Class<?> cls) {

		DateTimeUtils.runDelayedIfAlive(this, new DateTimeUtils.Callback() {
			@Override
			public void execute() {
				Intent intent = new Intent(LoginSplashActivity.this, cls);
				intent.putExtra(START_TO_TYPE_KEY, 0);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.anima_scenelist_in,
						R.anim.anima_calender_out);

			}
		}, splashDelay);
	}


    private void startUpdateService(String updateUrl, boolean isInstallAfterDownload) {
        // Checking the service by class name means a running update service is not sent the URL
        // again.
        if (!ServiceUtil
                .isServiceRunning(this, UpdateService.class.getName())) {
            Intent service = new Intent(this, UpdateService.class);
            service.putExtra("url", updateUrl);
            service.putExtra("isInstallAfterDownload", isInstallAfterDownload);
            startService(service);
        }
    }

    @Override
    protected void onStartSafe() {
    }
    
    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
        // Other result codes post nothing here, so after a forced-update dialog the splash stays
        // put.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            splashDelay = 0;
            messageHandler.sendEmptyMessageDelayed(jumpMessageWhat, 1);
        }
    }
}
