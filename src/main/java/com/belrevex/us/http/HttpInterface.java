/*
 * Builds every server endpoint URL from one shared base address and gathers the device, network
 * and app details that go out with requests. The volatile host fields start at their debug
 * defaults; initDomains then picks debug or release hosts and applies domain overrides saved in
 * SystemConfigPrefs, using the setters that normalise those overrides. Each endpoint getter
 * appends a fixed path to getApiRoot, so changing apiBaseUrl moves all of them at once. The device
 * helpers read Android system services through MyApp.context, and getDeviceInfoJson gathers their
 * results into one JSON string.
 */
package com.belrevex.us.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.core.SystemConfigPrefs;
import com.belrevex.us.util.Md5Util;
import com.belrevex.us.util.StringUtil;
import com.belrevex.util.RandomUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpInterface {
    public static final String logTag = "HttpInterface";
    public static final int statusContinue = 100;
    public static final int statusSwitchingProtocols = 101;
    public static final String apiHostHttps = "https://api.service.example/";

    public static final String appServerUrl = "http://app.service.example:9990";
    public static final String testServerUrl = "http://203.0.113.10:9980";
    public static final String testServerIpUrl = "http://203.0.113.10:9981";

    /**
     * Returned by getVersionCode when the package lookup fails.
     */
    public static String defaultVersionCode = "2";
    public static String defaultApiVersion = "100";
    public static String fileCdnUrl = "http://files.service.example/";
    public static String picCdnUrl = "http://pics.service.example/";
    public static String myMomentUrl = "http://203.0.113.10:9990/Us/Moment/mymoment";
    public static String momentListUrl = "http://203.0.113.10:9990/Us/Moment/list";
    public static String debugSocketHost = "203.0.113.20:7237";
    public static String debugSocketBackupHost = "203.0.113.20:7236";
    public static String releaseSocketHost = "203.0.113.20:1237";
    public static String releaseSocketBackupHost = "203.0.113.20:1236";


    /**
     * These four fields are rewritten by initDomains and the setters and read by the URL getters,
     * possibly on other threads; volatile makes each new value visible to later reads without
     * locking.
     */
    public static volatile String apiBaseUrl = appServerUrl; // api地址
    public static volatile String socketHost = debugSocketHost;
    public static volatile String socketBackupHost = debugSocketBackupHost;
    public static volatile String fileBaseUrl = fileCdnUrl;


    /**
     * In debug builds this only resets the four host fields to their debug constants. In release
     * builds it first sets the release constants, then lets saved preferences override them:
     * init_domain and download_domain pass through the normalising setters, while tube_service and
     * spread_service are JSON arrays of hosts from which one is chosen at random. Calling it again
     * can therefore pick a different socket host.
     */
    public static void initDomains() {
        Gson gson = new Gson();
        if (MyApp.isDebug()) {
            apiBaseUrl = appServerUrl;
            fileBaseUrl = picCdnUrl;
            socketHost = debugSocketHost;
            socketBackupHost = debugSocketBackupHost;
        } else {
            // The trailing slash is removed because getApiRoot appends "/Us" directly; keeping it
            // would produce a double slash in every endpoint.
            apiBaseUrl = apiHostHttps.endsWith("/") ? apiHostHttps.substring(0, apiHostHttps.length() - 1) : apiHostHttps;
            fileBaseUrl = fileCdnUrl;
            socketHost = releaseSocketHost;
            socketBackupHost = releaseSocketBackupHost;
            SystemConfigPrefs.getInstance(MyApp.context);
            String initDomain = SystemConfigPrefs.getInstance(MyApp.context).getString("init_domain");
            String downloadDomain = SystemConfigPrefs.getInstance(MyApp.context).getString("download_domain");
            String tubeService = SystemConfigPrefs.getInstance(MyApp.context).getString("tube_service");
            String spreadService = SystemConfigPrefs.getInstance(MyApp.context).getString("spread_service");
            // An empty or missing preference leaves the release default in place, because both
            // setters also ignore empty input.
            if (StringUtil.isNotEmpty(initDomain)) {
                setApiBaseUrl(initDomain);
            }
            if (StringUtil.isNotEmpty(downloadDomain)) {
                setFileBaseUrl(downloadDomain);
            }
            // A malformed JSON value throws inside this block; whatever host fields were already
            // set stay as they are, and the rest keep their release defaults.
            try {
                if (StringUtil.isNotEmpty(tubeService)) {
                    // The TypeToken tells Gson to build a List of String, so the preference must
                    // hold a JSON array such as ["a:1","b:2"]. For a two-element list
                    // nextRandomInt(2) picks index 0 or 1.
                    List<String> domains = gson.fromJson(tubeService, new TypeToken<List<String>>() {
                    }.getType());
                    if (domains != null && domains.size() > 0) {
                        socketHost = domains.get(RandomUtil.nextRandomInt(domains.size()));
                    }
                }
                if (StringUtil.isNotEmpty(spreadService)) {
                    List<String> domains = gson.fromJson(spreadService, new TypeToken<List<String>>() {
                    }.getType());
                    // An empty or null list is skipped, so it never replaces the default backup
                    // host.
                    if (domains != null && domains.size() > 0) {
                        socketBackupHost = domains.get(RandomUtil.nextRandomInt(domains.size()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the same path as getMomentListUrl.
     */
    public static String getMomentListApiUrl() {
        return getApiRoot() + "/Moment/list";
    }

    public static void setFileBaseUrl(String fileBaseUrl) {
        if (StringUtil.isNotEmpty(fileBaseUrl)) {
            HttpInterface.fileBaseUrl = fileBaseUrl.startsWith("http") ? fileBaseUrl + "/" : "http://" + fileBaseUrl + "/";
        }
    }

    public static void setApiBaseUrl(String apiBaseUrl) {
        if (StringUtil.isNotEmpty(apiBaseUrl)) {
            HttpInterface.apiBaseUrl = apiBaseUrl.startsWith("http") ? apiBaseUrl : "https://" + apiBaseUrl;
        }
    }

    /**
     * Every endpoint getter below builds on this, so each result is the current apiBaseUrl plus
     * "/Us" plus a fixed path, read at call time rather than cached.
     */
    private static String getApiRoot() {
        return apiBaseUrl + "/Us";
    }

    public static String getTemporaryTokenUrl() {
        return getApiRoot() + "/System/getTemporaryToken";
    }

    public static String getPushJsonUrl() {
        return getApiRoot() + "/User/getPushJson";
    }

    public static String getUploadPushJsonUrl() {
        return getApiRoot() + "/User/uploadPushJson";
    }

    public static String getMyMomentUrl() {
        return getApiRoot() + "/Moment/mymoment";
    }

    public static String getFileBaseUrl() {
        return fileBaseUrl;
    }

    public static String getMomentDeleteUrl() {
        return getApiRoot() + "/Moment/delete";
    }

    public static String getEventListUrl() {
        return getApiRoot() + "/event/list";
    }

    public static String getUploadLogUrl() {
        return getApiRoot() + "/Stat/uploadLog";
    }

    public static String getEventMomentListUrl() {
        return getApiRoot() + "/event/momentlist";
    }

    public static String getEventExitUrl() {
        return getApiRoot() + "/Event/exit";
    }

    public static String getLockEventUrl() {
        return getApiRoot() + "/Event/lockEvent";
    }

    public static String getUnlockEventUrl() {
        return getApiRoot() + "/Event/unlockEvent";
    }

    public static String getMomentListUrl() {
        return getApiRoot() + "/Moment/list";
    }

    public static String getCreateMomentUrl() {
        return getApiRoot() + "/Event/createMoment";
    }

    public static String getCommitPictureUrl() {
        return getApiRoot() + "/Event/commitPicture";
    }


    public static String getUploadPictureUrl() {
        return getApiRoot() + "/Event/uploadPicture";
    }


    public static String getCommitMomentUrl() {
        return getApiRoot() + "/Event/commitMoment";
    }


    public static String getEventUploadUrl() {
        return getApiRoot() + "/Event/upload";
    }

    public static String getSendCaptchaUrl() {
        return getApiRoot() + "/User/sendCaptcha";
    }

    public static String getVerifyCaptchaUrl() {
        return getApiRoot() + "/User/verifyCaptcha";
    }

    public static String getRegisterUrl() {
        return getApiRoot() + "/User/register";
    }

    public static String getCreateEventUrl() {
        return getApiRoot() + "/Event/Create";
    }

    public static String getModifyEventUrl() {
        return getApiRoot() + "/Event/modify";
    }

    public static String getInviteUrl() {
        return getApiRoot() + "/Event/invite";
    }

    public static String getPictureTimeUpdateUrl() {
        return getApiRoot() + "/Event/pictureTimeUpdate";
    }

    public static String getPictureDeleteUrl() {
        return getApiRoot() + "/Event/pictureDelete";
    }

    public static String getPictureReportUrl() {
        return getApiRoot() + "/Event/pictureReport";
    }


    public static String getLogoutUrl() {
        return getApiRoot() + "/User/logout";
    }

    public static String getLoginUrl() {
        return getApiRoot() + "/User/login";
    }

    public static String getProfileUrl() {
        return getApiRoot() + "/User/getProfile";
    }


    public static String getLinkUrl() {
        return getApiRoot() + "/User/link";
    }

    public static String getUnlinkUrl() {
        return getApiRoot() + "/User/unlink";
    }

    /**
     * This and the user-info getter return fixed third-party addresses that do not depend on
     * apiBaseUrl, so initDomains has no effect on them.
     */
    public static String getWeixinAccessTokenUrl() {
        return "https://api.weixin.qq.com/sns/oauth2/access_token";
    }

    public static String getWeixinUserInfoUrl() {
        return "https://api.weixin.qq.com/sns/userinfo";
    }

    public static String getForgetPasswordUrl() {
        return getApiRoot() + "/User/forgetPassword";
    }

    public static String getResetPasswordUrl() {
        return getApiRoot() + "/User/resetPassword";
    }

    public static String getUpdateConfigUrl() {
        return getApiRoot() + "/User/updateConfig";
    }

    public static String getUpdateProfileUrl() {
        return getApiRoot() + "/User/updateProfile";
    }

    public static String getDomainInfoUrl() {
        return getApiRoot() + "/System/GetDomainInfo";
    }


    /**
     * Walks the network interfaces in the order the system lists them and returns the first
     * address that is not loopback, which may be IPv4 or IPv6. With no such address, or on
     * SocketException, the result is the empty string.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return "";
    }

    public static String getFileRootUrl() {
        return getFileBaseUrl();
    }

    /**
     * Looks up this app's own package by name; if the lookup fails, the default "2" is returned.
     * The int version code is turned into a string by concatenation.
     */
    public static String getVersionCode() {
        String versionCode = defaultVersionCode;
        try {
            PackageManager manager = MyApp.context.getPackageManager();
            PackageInfo info = manager.getPackageInfo("com.belrevex.us", PackageManager.GET_CONFIGURATIONS);
            versionCode = info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Falls back to the text "0_name" when the package lookup fails.
     */
    public static String getVersionName() {
        String versionName = "0_name";
        try {
            PackageManager manager = MyApp.context.getPackageManager();
            PackageInfo info = manager.getPackageInfo("com.belrevex.us", PackageManager.GET_CONFIGURATIONS);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }


    /**
     * Reads the UMENG_CHANNEL entry from the application meta-data; "0_channel" is returned only
     * when the package lookup fails.
     */
    public static String getChannelName() {
        String channel_name = "0_channel";
        try {
            PackageManager manager = MyApp.context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo("com.belrevex.us", PackageManager.GET_META_DATA);
            channel_name = info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel_name;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE + "";
    }

    public static String getSdkVersion() {
        return Build.VERSION.SDK_INT + "";
    }


    /**
     * The literal "s" is appended to the subscriber id, and string concatenation turns a null id
     * into the text "null" followed by "s", so the result is never null.
     */
    public static String getImsi() {
        TelephonyManager systemService = (TelephonyManager) MyApp.context.getSystemService(MyApp.context.TELEPHONY_SERVICE);
        return systemService.getSubscriberId() + "s";
    }

    /**
     * Mobile connections are first classified by subtype into "2g", "3g" or "4g"; Wi-Fi gives
     * "wifi". No active network, any other connection type, or an unlisted mobile subtype all end
     * as "unknown".
     */
    public static String getNetworkType() {
        String netType = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApp.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return "unknown";
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            int intSubType = networkInfo.getSubtype();
            switch (intSubType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    netType = "2g";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    netType = "3g";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = "4g";
                    break;
                default:
                    netType = "";
                    break;
            }
            // The extra-info prefix overrides the subtype result; for example an LTE connection
            // whose extra info starts with "3g" reports "3g".
            String extraInfo = networkInfo.getExtraInfo();
            if (extraInfo != null) {
                if (extraInfo.startsWith("2g")) {
                    netType = "2g";
                } else if (extraInfo.startsWith("3g")) {
                    netType = "3g";
                } else if (extraInfo.startsWith("4g")) {
                    netType = "4g";
                }
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
        }
        // Turns the empty results of the default branch and of non-mobile, non-Wi-Fi types into
        // "unknown".
        if (TextUtils.isEmpty(netType)) {
            netType = "unknown";
        }
        return netType;
    }

    /**
     * Compares the start of the subscriber id against fixed prefixes and returns a four-character
     * name built from char codes for each matching group; a null id or any other prefix gives the
     * empty string.
     */
    public static String getOperatorName() {
        String name = "";
        TelephonyManager systemService = (TelephonyManager) MyApp.context.getSystemService(MyApp.context.TELEPHONY_SERVICE);
        String imsi = systemService.getSubscriberId();
        if (imsi != null) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                name = "" + (char) 0x4e2d + (char) 0x56fd + (char) 0x79fb + (char) 0x52a8;
            } else if (imsi.startsWith("46001")) {
                name = "" + (char) 0x4e2d + (char) 0x56fd + (char) 0x8054 + (char) 0x901a;
            } else if (imsi.startsWith("46003")) {
                name = "" + (char) 0x4e2d + (char) 0x56fd + (char) 0x7535 + (char) 0x4fe1;
            }
        }
        return name;
    }

    /**
     * The result is width and height in pixels joined by "*", for example "1080*1920".
     */
    public static String getScreenRatio() {
        WindowManager wm = (WindowManager) MyApp.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * Collects the device, network and app details into one JSON object and returns its text. If a
     * put throws JSONException, the keys already added are still returned.
     */
    public static String getDeviceInfoJson() {
        JSONObject deviceJsonObj = new JSONObject();
        try {
            deviceJsonObj.put("os", "android");
            deviceJsonObj.put("os_version", getOsVersion());
            deviceJsonObj.put("os_version_code", getSdkVersion());
            deviceJsonObj.put("mac", getMacAddress());
            deviceJsonObj.put("ip", getLocalIpAddress());
            deviceJsonObj.put("imsi", getImsi());
            deviceJsonObj.put("imei", getImei());
            // Filled from a second getImei call, so it normally matches the "imei" value.
            deviceJsonObj.put("imei_orginal", getImei());
            deviceJsonObj.put("product", Build.PRODUCT);
            deviceJsonObj.put("model", Build.MODEL);
            deviceJsonObj.put("device", Build.DEVICE);
            deviceJsonObj.put("network", getNetworkType());
            deviceJsonObj.put("operator", getOperatorName());
            deviceJsonObj.put("ratio", getScreenRatio());
            deviceJsonObj.put("client_version", getVersionName());
            deviceJsonObj.put("client_version_code", getVersionCode());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceJsonObj.toString();
    }

    /**
     * Returns whatever the Wi-Fi connection info reports, which may be null.
     */
    public static String getMacAddress() {
        WifiManager wifi = (WifiManager) MyApp.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * Starts from the telephony device id and falls back to getFallbackDeviceId when that id is
     * null, empty, "Unknown" in any case, or fifteen zeros.
     */
    public static String getImei() {
        TelephonyManager systemService = (TelephonyManager) MyApp.context.getSystemService(MyApp.context.TELEPHONY_SERVICE);
        String imei = "";
        if (systemService.getDeviceId() != null) {
            imei = systemService.getDeviceId();
        }
        if (TextUtils.isEmpty(imei) || "Unknown".equalsIgnoreCase(imei) || "000000000000000".equalsIgnoreCase(imei)) {
            return getFallbackDeviceId();
        }
        return imei;
    }

    /***
     * imei 为空或无效时，由 android_id、设备号和 SIM 序列号生成备用 ID。
     *
     * @return
     */
    protected static String getFallbackDeviceId() {
        TelephonyManager systemService = (TelephonyManager) MyApp.context.getSystemService(MyApp.context.TELEPHONY_SERVICE);
        // Concatenating with "" turns a null device id or SIM serial into the text "null", so the
        // hashCode calls below never see null.
        String FallbackDeviceId = systemService.getDeviceId() + "";
        String FallbackSimserial = systemService.getSimSerialNumber() + "";
        String androidId = Settings.Secure.getString(MyApp.context.getContentResolver(), Settings.Secure.ANDROID_ID) + "";
        // The android_id hash fills the high 64 bits; the low 64 bits combine the device id hash,
        // shifted into the upper half, with the SIM serial hash OR-ed into the lower half. The
        // same three inputs always give the same UUID.
        UUID deviceUUID = new UUID(androidId.hashCode(), ((long) FallbackDeviceId.hashCode() << 32) | FallbackSimserial.hashCode());
        // The UUID's text form is passed through Md5Util.md5, so the fallback id stays stable for
        // as long as its three inputs do not change.
        return Md5Util.md5(deviceUUID.toString());
    }
}
