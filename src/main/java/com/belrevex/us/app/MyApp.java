package com.belrevex.us.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;

import com.belrevex.us.BuildConfig;
import com.belrevex.us.R;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.core.CrashHandler;
import com.belrevex.us.core.SystemConfigPrefs;
import com.belrevex.us.core.logcache.EventLogUploader;
import com.belrevex.us.log_sp_count.SPManager;
import com.belrevex.us.media.CacheManager;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.DaminInfo;
import com.belrevex.us.model.SceneListTemplate;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.rpc.RPCConfigServer;
import com.belrevex.us.rpc.RPCServer;
import com.belrevex.us.rpc.TokenResult;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.main.fragment.TemplateManager;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.upload.UploadActivity;
import com.belrevex.us.util.CacheCleaner;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.UtilGsonTransform;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.google.gson.Gson;
import com.melvirex.MiPushManager;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: process-wide state (signed-in user, screen metrics, templates, the running
 * screens) and the start-up work (API hosts, crash handler, log uploader, saved metrics, templates).
 */
public class MyApp extends Application {

	private static MyApp instance;

	public static Context context;
	public static Context me;
	public static LayoutInflater inflater;

	private static UserLoginResult resultUser;

	private static ExecutorService executorService;

	/** Debug build switched to the online servers (ui.ExclusiveAct). */
	public static boolean DEBUG_ONLINE = false;
	public static boolean OPEN_DEBUG_LOG = BuildConfig.DEBUG;
	/** Set when the server ended this session because the account signed in elsewhere. */
	public static boolean UserLogOutByOther = false;
	public static boolean isApplicationExitForeground = false;
	public static boolean EVENT_DATA_HAS = false;

	// screen metrics, measured by LoginSplashActivity/MainActivity and saved to preferences (0 = not yet)
	public static int s_w;
	public static int s_h;
	public static int s_s;
	public static int dpi;
	public static float density;
	public static float scene_scale;
	public static int calendarrownum = 6;
	public static int nowmomthitem;
	public static int scene_list_top_height;
	public static int scene_list_top_left;
	/** Comment cap per picture; -1 means no cap. */
	public static int COMENT_MAX_COUNT = -1;

	public static SceneListTemplate template;
	public static String templatedata = "";
	/** Filter sent by the config push (pref "us_filter"); "-1" means none. */
	public static String us_filter = "-1";
	public static String APP_NAME = "";
	/** Directory for compressed/clipped images before upload. */
	public static String TEMP_IMAGE_CACHE;

	public MainActivity acMain;
	public SceneListActivity acScenelist;
	public UploadActivity acUpload;
	public Activity topActivity;
	public BaseResult<TokenResult> tokenResult;
	public int msgnum;
	public String login_id = "";
	public ArrayList<String> newscenes = new ArrayList<String>();

	public static MyApp Instance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = getApplicationContext();
		me = this;
		inflater = LayoutInflater.from(context);
		APP_NAME = getString(R.string.app_name);

		File tempDir = new File(getCacheDir(), "temp_image");
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		TEMP_IMAGE_CACHE = tempDir.getAbsolutePath();

		CrashHandler.getInstance().init(this);
		new EventLogUploader(this);
		new SPManager(this);

		restoreScreenMetrics();
		us_filter = PreferenceHelper.getString(PreferenceHelper.US_FILTER, "-1");
		String userData = CacheManager.getInstance(context).readCache("USER_DATA");
		if (StringUtil.isNotEmpty(userData)) {
			resultUser = UtilGsonTransform.fromJson(userData, UserLoginResult.class);
		}

		ApiUrls.init();

		TemplateManager.getInstance().loadTemplate();
		TemplateManager.getInstance().loadTemplateData();
	}

	private void restoreScreenMetrics() {
		if (PreferenceHelper.getBoolean("issavescreen", false)) {
			s_h = PreferenceHelper.getInt("s_h", s_h);
			s_w = PreferenceHelper.getInt("s_w", s_w);
			s_s = PreferenceHelper.getInt("s_s", s_s);
			scene_scale = PreferenceHelper.getFloat("scene_scale", scene_scale);
			density = PreferenceHelper.getFloat("density", density);
			dpi = PreferenceHelper.getInt("dpi", dpi);
		}
	}

	public static boolean isDebug() {
		return BuildConfig.DEBUG;
	}

	public static UserLoginResult getResultUser() {
		return resultUser;
	}

	/**
	 * Keeps the user as the signed-in one: its id is the "userId" preference that the caches read
	 * under, and the user itself is cached as "USER_DATA", which onCreate reads back.
	 */
	public static void setResultUser(UserLoginResult user) {
		resultUser = user;
		boolean known = user != null && StringUtil.isNotEmpty(user.getUid());
		PreferenceHelper.putString(PreferenceHelper.USER_ID, known ? user.getUid() : "");
		if (known) {
			CacheManager.getInstance(context).writeCacheAsync("USER_DATA", UtilGsonTransform.toJson(user));
		}
	}

	public static synchronized ExecutorService getExecutorService() {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}
		return executorService;
	}

	/** Deletes the image cache (the size shown in settings). */
	public static void clearAppCache() {
		CacheCleaner.clearCacheAsync();
	}

	public static void startRpcServer() {
		context.startService(new Intent(context, RPCServer.class));
	}

	public static void stopRpcServer() {
		context.stopService(new Intent(context, RPCServer.class));
	}

	public static void startRpcConfigServer() {
		context.startService(new Intent(context, RPCConfigServer.class));
	}

	public static void stopRPCConfigServer() {
		context.stopService(new Intent(context, RPCConfigServer.class));
	}

	/** Registers with Xiaomi push and binds the signed-in user as the alias. */
	public static void initMIPush(UserLoginResult user) {
		MiPushManager pushManager = new MiPushManager(context);
		pushManager.init();
		if (user != null && user.getUid() != null) {
			pushManager.login(user.getUid());
		}
	}

	/**
	 * Asks the server for its domains and socket hosts, keeps them in SystemConfigPrefs (the keys
	 * ApiUrls.init and the RPC services read) and applies them.
	 */
	public void getDomainInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("platform", "1");
		params.put("device_id", ApiUrls.getImei());
		params.put("version", ApiUrls.getVersionCode());
		OkHttpClientManager.postAsyn(this, ApiUrls.getDomainInfoUrl(), params,
				new OkHttpClientManager.ResultCallback<BaseResult<DaminInfo>>() {
					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
					}

					@Override
					public void onResponse(BaseResult<DaminInfo> response) {
						DaminInfo info = response.getResult();
						if (response.getC() != 200 || info == null) {
							return;
						}
						SystemConfigPrefs prefs = SystemConfigPrefs.getInstance(context);
						Gson gson = new Gson();
						if (info.getInit_domain() != null) {
							prefs.putString("init_domain", info.getInit_domain());
						}
						if (info.getUpload_domain() != null) {
							prefs.putString("upload_domain", info.getUpload_domain());
						}
						if (info.getDownload_domain() != null) {
							prefs.putString("download_domain", info.getDownload_domain());
						}
						if (info.getTube_service() != null) {
							prefs.putString("tube_service", gson.toJson(info.getTube_service()));
						}
						if (info.getSpread_service() != null) {
							prefs.putString("spread_service", gson.toJson(info.getSpread_service()));
						}
						ApiUrls.init();
					}
				});
	}
}
