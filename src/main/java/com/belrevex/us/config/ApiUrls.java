/*
 * Builds every server URL the app calls and collects the device details sent with requests. init
 * picks the API base, the file base and two socket hosts, using debug or release defaults that
 * stored settings can override, and then calls HttpInterface.initDomains. The getters join the
 * current baseUrl through getApiPrefix, so they reflect whatever init or the setters last wrote.
 * The device helpers read Android system services through MyApp.context, and buildDeviceInfoJson
 * gathers their results into one JSON string.
 */
package com.belrevex.us.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.core.SystemConfigPrefs;
import com.belrevex.us.http.HttpInterface;
import com.belrevex.us.ui.ExclusiveAct;
import com.belrevex.us.util.Md5Util;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.belrevex.util.RandomUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUrls {

	public static final String TAG = "HttpInterface";
	public final static int CODE_CONTINUE = 100;

	public final static int CODE_SWITCHING_PROTOCOLS = 101;

	public static final String API_BASE_HTTPS = "https://secure.service.example/";
	public static final String API_BASE_IP = "http://203.0.113.10:9990";
	public static final String API_BASE_HOST = "http://host.service.example:9990";
	public static final String API_BASE_IP_ALT = "http://203.0.113.10:9981";
	public static String DEFAULT_VERSION_CODE = "2";
	public static String DEFAULT_API_VERSION = "100";

	public static String FILE_BASE_URL = "http://files.storage.example/";
	public static String PIC_BASE_URL = "http://pictures.storage.example/";
	public static String DEBUG_MOMENT_URL = "http://203.0.113.10:9990/Us/Moment/mymoment";
	public static String DEBUG_MOMENT_LIST_URL = "http://203.0.113.10:9990/Us/Moment/list";
	public static String DEBUG_HOST_A = "203.0.113.20:7237";
	public static String DEBUG_HOST_B = "203.0.113.20:7236";
	public static String RELEASE_HOST_A = "203.0.113.20:1237";
	public static String RELEASE_HOST_B = "203.0.113.20:1236";

	/**
	 * These four fields are volatile so that values written by init or the setters are seen by
	 * other threads building URLs. They start at the debug values until init runs.
	 */
	public static volatile String baseUrl = API_BASE_HOST;
	public static volatile String socketHost = DEBUG_HOST_A;
	public static volatile String socketHostAlt = DEBUG_HOST_B;
	public static volatile String fileUrl = FILE_BASE_URL;

	public static void init() {
		final Gson gson = new Gson();
		// A non-empty stored open IP replaces baseUrl in both branches. In release it is applied
		// again inside setBaseUrl, so a server-supplied domain never takes priority over it.
		final String debugOpenIp = PreferenceHelper.getString(
				ExclusiveAct.EXCLUSIVE_OPEN_IP_KEY, "");

		if (MyApp.isDebug()) {
			// Debug：根据调试开关，设置测试环境
			baseUrl = API_BASE_HOST;

			// 调试结构域
			fileUrl = PIC_BASE_URL;
			socketHost = DEBUG_HOST_A;
			socketHostAlt = DEBUG_HOST_B;
			// Checked after the debug defaults are assigned so the override wins; the socket hosts
			// and file URL are not affected by it.
			if (StringUtil.isNotEmpty(debugOpenIp)) {
				baseUrl = debugOpenIp;
			}
		} else {

			// RELEASE：正式环境
			baseUrl = API_BASE_HTTPS;

			fileUrl = FILE_BASE_URL;
			socketHost = RELEASE_HOST_A;
			socketHostAlt = RELEASE_HOST_B;
			if (StringUtil.isNotEmpty(debugOpenIp)) {
				baseUrl = debugOpenIp;
			}

			SystemConfigPrefs.getInstance(MyApp.context);

			String domainInfo = SystemConfigPrefs
					.getInstance(MyApp.context).getString("init_domain");
			String download = SystemConfigPrefs
					.getInstance(MyApp.context).getString("download_domain");
			String tubeService = SystemConfigPrefs
					.getInstance(MyApp.context).getString("tube_service");
			String spreadService = SystemConfigPrefs
					.getInstance(MyApp.context).getString("spread_service");

			// Server-supplied domains stored in SystemConfigPrefs replace the release defaults,
			// and setBaseUrl or setFileUrl adds the missing scheme and slash; empty values keep
			// the defaults.
			if (StringUtil.isNotEmpty(domainInfo)) {
				setBaseUrl(domainInfo);
			}

			if (StringUtil.isNotEmpty(download)) {
				setFileUrl(download);
			}

			// Each service setting is read as a JSON array of host strings. One entry is chosen
			// using the index that RandomUtil gives for the list size, so load is spread across
			// hosts. A parse error in the first list skips the second, and any host not yet
			// replaced keeps its default.
			try {
				if (StringUtil.isNotEmpty(tubeService)) {

					List<String> tubeList = gson.fromJson(tubeService,
							new TypeToken<List<String>>() {
							}.getType());
					if (tubeList != null && tubeList.size() > 0) {
						socketHost = tubeList.get(RandomUtil.nextRandomInt(tubeList
								.size()));
					}
				}
				if (StringUtil.isNotEmpty(spreadService)) {
					List<String> spreadList = gson.fromJson(spreadService,
							new TypeToken<List<String>>() {
							}.getType());
					if (spreadList != null && spreadList.size() > 0) {
						socketHostAlt = spreadList.get(RandomUtil.nextRandomInt(spreadList
								.size()));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs last in both branches so HttpInterface reads the final values of every field set
		// above.
		HttpInterface.initDomains();
	}

	/**
	 * Builds the same URL as getMomentListEndpoint.
	 */
	public static String getMomentListUrl() {
		return getApiPrefix() + "/Moment/list";
	}

	public static void setFileUrl(String fileUrl) {

		if (StringUtil.isNotEmpty(fileUrl)) {
			String httpFileUrl = fileUrl;
			if (httpFileUrl.startsWith("http")) {
				httpFileUrl += "/";
			} else {
				httpFileUrl = "http://" + httpFileUrl + "/";
			}
			ApiUrls.fileUrl = httpFileUrl;
		}
	}

	public static void setBaseUrl(String baseUrl) {
		// Does nothing in debug builds, so debug hosts are never replaced by server domains.
		if (!MyApp.isDebug()) {
			if (StringUtil.isNotEmpty(baseUrl)) {
				String httpBaseUrl = baseUrl;
				if (!httpBaseUrl.startsWith("http")) {
					httpBaseUrl = "http://" + httpBaseUrl;
				}

				ApiUrls.baseUrl = httpBaseUrl;
				final String debugOpenIp = PreferenceHelper.getString(
						ExclusiveAct.EXCLUSIVE_OPEN_IP_KEY, "");
				if (StringUtil.isNotEmpty(debugOpenIp)) {
					ApiUrls.baseUrl = debugOpenIp;
				}
			}
		}
	}

	private static String getApiPrefix() {
		String base = baseUrl;
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + "/Us";
	}

	public static String getTemporaryTokenUrl() {
		return getApiPrefix() + "/System/getTemporaryToken";
	}

	public static String getPushJsonUrl() {
		return getApiPrefix() + "/User/getPushJson";
	}

	public static String getUploadPushJsonUrl() {
		return getApiPrefix() + "/User/uploadPushJson";
	}

	public static String getMymomentUrl() {
		return getApiPrefix() + "/Moment/mymoment";
	}

	public static String getEventMomentListUrl() {
		return getApiPrefix() + "/Moment/eventMomentList";
	}

	public static String getFileUrl() {
		return fileUrl;
	}

	public static String getMomentDeleteUrl() {
		return getApiPrefix() + "/Moment/delete";
	}

	public static String getEventListUrl() {
		return getApiPrefix() + "/event/list";
	}

	public static String getUploadLogUrl() {
		return getApiPrefix() + "/Stat/uploadLog";
	}

	public static String getEventMomentsUrl() {
		return getApiPrefix() + "/event/momentlist";
	}

	public static String getExitEventUrl() {
		return getApiPrefix() + "/Event/exit";
	}

	public static String getLockEventUrl() {
		return getApiPrefix() + "/Event/lockEvent";
	}

	public static String getUnlockEventUrl() {
		return getApiPrefix() + "/Event/unlockEvent";
	}

	public static String getMomentListEndpoint() {
		return getApiPrefix() + "/Moment/list";
	}

	public static String getCreateMomentUrl() {
		return getApiPrefix() + "/Event/createMoment";

	}

	public static String getCommitPictureUrl() {
		return getApiPrefix() + "/Event/commitPicture";
	}

	public static String getUploadPictureUrl() {
		return getApiPrefix() + "/Event/uploadPicture";
	}

	public static String getCommitMomentUrl() {
		return getApiPrefix() + "/Event/commitMoment";
	}

	public static String getEventUploadUrl() {
		return getApiPrefix() + "/Event/upload";
	}

	public static String getSendCaptchaUrl() {

		return getApiPrefix() + "/User/sendCaptcha";
	}

	public static String getVerifyCaptchaUrl() {

		return getApiPrefix() + "/User/verifyCaptcha";
	}

	public static String getRegisterUrl() {
		return getApiPrefix() + "/User/register";
	}

	public static String getCreateEventUrl() {
		return getApiPrefix() + "/Event/Create";
	}

	public static String getModifyEventUrl() {
		return getApiPrefix() + "/Event/modify";
	}

	public static String getInviteEventUrl() {
		return getApiPrefix() + "/Event/invite";
	}

	public static String getGroupInviteUrl() {
		return getApiPrefix() + "/Group/invite";
	}

	public static String getPictureTimeUpdateUrl() {
		return getApiPrefix() + "/Event/pictureTimeUpdate";
	}

	public static String getPictureDeleteUrl() {
		return getApiPrefix() + "/Event/pictureDelete";
	}

	// Report

	public static String getPictureReportUrl() {
		return getApiPrefix() + "/Report/pictureReport";
	}

	public static String getLogoutUrl() {
		return getApiPrefix() + "/User/logout";
	}

	public static String getLoginUrl() {
		return getApiPrefix() + "/User/login";
	}

	public static String getProfileUrl() {
		return getApiPrefix() + "/User/getProfile";
	}

	public static String getLinkUrl() {
		return getApiPrefix() + "/User/link";
	}

	public static String getGroupProfileUrl() {
		return getApiPrefix() + "/Group/profile";
	}

	public static String getUpdateGroupProfileUrl() {
		return getApiPrefix() + "/Group/updateProfile";
	}

	public static String getGroupAddEventUrl() {
		return getApiPrefix() + "/Group/addEvent";
	}

	public static String getGroupDeleteEventUrl() {
		return getApiPrefix() + "/Group/deleteEvent";
	}

	public static String getGroupExpelUrl() {
		return getApiPrefix() + "/Group/expel";
	}

	public static String getUnlinkUrl() {
		return getApiPrefix() + "/User/unlink";
	}

	public static String getDetailCommentUrl() {
		return getApiPrefix() + "/Moment/detailComment";
	}

	// 创建评论
	public static String getTaoCreateCommentUrl() {
		return getApiPrefix() + "/moment/taoCreateComment";
	}

	// 删除评论
	public static String getTaoDeleteCommentUrl() {
		return getApiPrefix() + "/moment/taoDeleteComment";
	}

	// 动态点赞
	public static String getTaoLikeUrl() {
		return getApiPrefix() + "/moment/taoLike";
	}

	/** Setting that points WeChat's sign-in API elsewhere (as EXCLUSIVE_OPEN_IP_KEY does the server); unset, WeChat's. */
	public static final String WEIXIN_API_KEY = "sp_key_weixin_api";

	/**
	 * A non-empty value stored under WEIXIN_API_KEY replaces the default Weixin host. It is read
	 * again on every call, so changing the setting takes effect without a restart.
	 */
	private static String getWeixinApi() {
		String api = PreferenceHelper.getString(WEIXIN_API_KEY, "");
		return StringUtil.isNotEmpty(api) ? api : "https://api.weixin.qq.com";
	}

	public static String getWeixinAccessTokenUrl() {
		return getWeixinApi() + "/sns/oauth2/access_token";
	}

	public static String getWeixinUserInfoUrl() {
		return getWeixinApi() + "/sns/userinfo";
	}

	public static String getForgetPasswordUrl() {
		return getApiPrefix() + "/User/forgetPassword";
	}

	// tube
	public static String getTubePullUrl() {
		return getApiPrefix() + "/Tube/pull";
	}

	public static String getTubeDelMessageUrl() {
		return getApiPrefix() + "/Tube/delMessage";
	}

	public static String getResetPasswordUrl() {
		return getApiPrefix() + "/User/resetPassword";
	}

	public static String getUpdateConfigUrl() {
		return getApiPrefix() + "/User/updateConfig";
	}

	public static String getUpdateProfileUrl() {
		return getApiPrefix() + "/User/updateProfile";
	}

	public static String getDomainInfoUrl() {
		return getApiPrefix() + "/System/GetDomainInfo";
	}

	// ****************CommonParams

	public static String getLocalIp() {
		// Returns the first non-loopback address, in the order the interfaces are listed. This may
		// be an IPv6 address. It returns an empty string if there is no such address or if listing
		// the interfaces throws a SocketException.
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();// 得到每一个网络接口
				// 得到每个网络接口的IP地址
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的IP地址
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()) {
						ipaddress = ip.getHostAddress().toString();
						return ipaddress;
					}
				}
			}
		} catch (SocketException ex) {
			ipaddress = "";

		}
		return ipaddress;
	}

	public static String getDefaultFileUrl() {
		return ApiUrls.getFileUrl();
	}

	/**
	 * If the package is not found, the value stays at DEFAULT_VERSION_CODE, "2". The int
	 * versionCode is turned into a string by joining it with "".
	 */
	public static String getVersionCode() {
		String version = DEFAULT_VERSION_CODE;
		try {
			version = MyApp.context.getPackageManager().getPackageInfo(
					"com.belrevex.us",
					PackageManager.GET_CONFIGURATIONS).versionCode
					+ "";
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	public static String getVersionName() {
		// If the package lookup fails, "0_name" is returned.
		String versionName = "0_name";
		try {
			versionName = MyApp.context.getPackageManager().getPackageInfo(
					"com.belrevex.us",
					PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	// channel 渠道
	public static String getChannel() {
		// Reads the UMENG_CHANNEL entry from the manifest meta-data. "0_channel" remains only if
		// the package lookup fails.
		String channel = "0_channel";
		try {
			ApplicationInfo appInfo = MyApp.context.getPackageManager()
					.getApplicationInfo("com.belrevex.us",
							PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return channel;
	}

	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE + "";
	}

	public static String getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT + "";
	}

	public static String getImsi() {
		String imsi;
		TelephonyManager tm = (TelephonyManager) MyApp.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The "s" suffix means the result is never null; a null subscriber ID turns into the text
		// "nulls".
		imsi = tm.getSubscriberId() + "s";
		return imsi;
	}

	public static String getNetworkType() {
		String netType = "unknown";
		ConnectivityManager connectMgr = (ConnectivityManager) MyApp.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		// Without an active network the result is "unknown".
		if (info == null) {
			netType = "unknown";
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			netType = "wifi";
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// The mobile subtype gives a first guess. Subtypes not listed here leave "unknown" in
			// place.
			int subtype = info.getSubtype();
			if (subtype == TelephonyManager.NETWORK_TYPE_CDMA
					|| subtype == TelephonyManager.NETWORK_TYPE_GPRS
					|| subtype == TelephonyManager.NETWORK_TYPE_EDGE) {
				netType = "2g";

			} else if (subtype == TelephonyManager.NETWORK_TYPE_UMTS
					|| subtype == TelephonyManager.NETWORK_TYPE_HSDPA
					|| subtype == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| subtype == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| subtype == TelephonyManager.NETWORK_TYPE_EVDO_B) {
				netType = "3g";
			} else if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {// LTE是3g到4g的过渡，是3.9G的全球标准
				netType = "4g";
			}

			// A network extra-info string starting with "2g", "3g" or "4g" overrides the subtype
			// guess. For example, an LTE subtype with extra info "3gnet" reports "3g".
			String _strSubTypeName = info.getExtraInfo();
			if (_strSubTypeName != null) {
				if (_strSubTypeName.startsWith("2g")) {
					netType = "2g";
				} else if (_strSubTypeName.startsWith("3g")) {
					netType = "3g";
				} else if (_strSubTypeName.startsWith("4g")) {
					netType = "4g";
				}

			}
		} else {
			// Network types other than Wi-Fi and mobile set an empty string, which the check below
			// turns into "unknown".
			netType = "";
		}
		if (TextUtils.isEmpty(netType)) {
			netType = "unknown";
		}
		return netType;
	}

	public static String getOperator() {
		String ProvidersName = "";
		TelephonyManager telephonyManager = (TelephonyManager) MyApp.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = telephonyManager.getSubscriberId();
		// Matches the first five IMSI digits against 46000/46002, 46001 and 46003 to get three
		// carrier names. A null IMSI or any other prefix gives an empty string.
		if (IMSI != null) {
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				ProvidersName = "中国电信";
			}
		}
		return ProvidersName;
	}

	public static String getScreenRatio() {
		WindowManager wm = (WindowManager) MyApp.context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Returns width and height in pixels, for example "1080*1920".
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String buildDeviceInfoJson() {
		// Calls each device helper in turn. If a put throws JSONException, the fields already
		// added stay in the object, and the partial JSON is still returned.
		JSONObject data = new JSONObject();
		try {
			data.put("os", "android");
			data.put("os_version", ApiUrls.getOsVersion());
			data.put("os_version_code", ApiUrls.getSdkVersion());
			data.put("mac", ApiUrls.getMacAddress());
			data.put("ip", ApiUrls.getLocalIp());
			data.put("imsi", ApiUrls.getImsi());
			data.put("imei", ApiUrls.getImei());
			// getImei is called a second time here, so both keys hold the same value.
			data.put("imei_orginal", ApiUrls.getImei());
			data.put("product", Build.PRODUCT);
			data.put("model", Build.MODEL);
			data.put("device", Build.DEVICE);
			data.put("network", ApiUrls.getNetworkType());
			data.put("operator", ApiUrls.getOperator());
			data.put("ratio", ApiUrls.getScreenRatio());
			data.put("client_version", ApiUrls.getVersionName());
			data.put("client_version_code", ApiUrls.getVersionCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data.toString();
	}

	public static String getMacAddress() {
		WifiManager wifiMan = (WifiManager) MyApp.context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();

		return wifiInfo.getMacAddress();
	}

	public static String getImei() {
		TelephonyManager TelephonyMgr = (TelephonyManager) MyApp.context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String imei = "";
		// getDeviceId is called twice, once for the null check and once to read the value.
		if (TelephonyMgr.getDeviceId() != null) {
			imei = TelephonyMgr.getDeviceId();
		} else {
			imei = "";
		}

		// Empty IDs, "Unknown" in any letter case and the all-zero fifteen-digit ID all go to the
		// derived fallback.
		if (TextUtils.isEmpty(imei) || "Unknown".equalsIgnoreCase(imei)
				|| "000000000000000".equalsIgnoreCase(imei)) {
			imei = getFallbackDeviceId();
		}

		return imei;
	}

	protected static String getFallbackDeviceId() {
		final TelephonyManager tm = (TelephonyManager) MyApp.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Joining with "" turns a null result into the text "null", so each part always has a
		// string to hash.
		final String tmDevice = "" + tm.getDeviceId();
		final String tmSerial = "" + tm.getSimSerialNumber();
		final String androidId = ""
				+ android.provider.Settings.Secure.getString(
						MyApp.context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		// 高位取 android_id，低位由设备号和 SIM 序列号组合
		long _i = androidId.hashCode();
		// The device hash is shifted into the upper 32 bits, and the serial hash is ORed into the
		// lower bits. For example, device hash 1 and serial hash 2 give 0x0000000100000002.
		long _d = (long) tmDevice.hashCode() << 32;
		long _s = tmSerial.hashCode() | _d;
		UUID deviceUuid = new UUID(_i, _s);
		String resultId = deviceUuid.toString();

		// The UUID text is MD5-hashed with Md5Util before it is returned, so the raw parts do not
		// appear in the value.
		return Md5Util.md5(resultId);
	}

	// 创建群组
	private static String GROUP_CREATE_PATH = "/Group/create";

	public static String getGroupCreateUrl() {
		return getApiPrefix() + GROUP_CREATE_PATH;
	}

	// 群组退出
	private static String GROUP_QUIT_PATH = "/Group/quit";

	public static String getGroupQuitUrl() {
		return getApiPrefix() + GROUP_QUIT_PATH;
	}

	// 群组列表
	private static String GROUP_LIST_PATH = "/Group/lists";

	public static String getGroupListUrl() {
		return getApiPrefix() + GROUP_LIST_PATH;
	}

}
