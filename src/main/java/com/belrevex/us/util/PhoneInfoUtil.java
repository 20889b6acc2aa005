/*
 * Static helpers that read device, SIM, network, screen, app-package and memory facts from Android
 * system services, /proc/meminfo and java.net, mostly returning display strings. Each method
 * fetches its own system service from the passed Context and keeps no state beyond the two shared
 * number formats. getDeviceId falls back to getFallbackDeviceId, which combines hashes of the
 * Android ID, device ID and SIM serial into a UUID and returns its MD5. getTotalMemoryText hands
 * its byte count to formatSize for display.
 */
package com.belrevex.us.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.belrevex.us.util.Logs.DebugLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.UUID;

/**
 * 获取手机硬件信息的工具类
 */

public class PhoneInfoUtil {
    private static final String TAG = "TelePhoneInfoUtil";
    /**
     * Shared by formatSize: intFormat prints whole numbers only, decimalFormat prints at most one
     * decimal place and drops a trailing zero.
     */
    private static DecimalFormat intFormat = new DecimalFormat("#0");
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.#");

    /**
     * 获取手机的Mac地址
     *
     * @param context 上下文
     * @return 返回手机的Mac地址
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();

    }

    /**
     * 获取ISMI（SubscriberID）
     *
     * @param context 上下文
     * @return 返回ISMI
     */
    public static String getSubscriberId(Context context) {

        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();

    }

    /**
     * 功能：获取DeviceId/IMEI码，无效时使用生成的伪唯一ID
     */
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String deviceid = "";
        // A null device ID leaves deviceid as the empty string, so the check below switches to the
        // fallback ID.
        if (telephonyMgr.getDeviceId() != null) {
            deviceid = telephonyMgr.getDeviceId();
        }

        // Empty, blank or "null" text, "Unknown" in any case, and the zero string listed here are
        // all replaced by the hashed fallback ID.
        if (StringUtil.isEmpty(deviceid) || "Unknown".equalsIgnoreCase(deviceid) || "000000000000000".equalsIgnoreCase(deviceid)) {
            deviceid = getFallbackDeviceId(context);
        }

        return deviceid;
    }


    /**
     * 功能：获取DeviceId/IMEI码
     */
    public static String getRawDeviceId(Context context) {
        TelephonyManager telephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Unlike getDeviceId there is no fallback: a missing device ID yields the empty string.
        String deviceid = "";
        if (telephonyMgr.getDeviceId() != null) {
            deviceid = telephonyMgr.getDeviceId();
        }

        return deviceid;
    }


    /**
     * Return pseudo unique ID
     *
     * @return ID
     */
    protected static String getFallbackDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        //IMEI：ID_DeviceID,序列号：ID_SerialNo
        String deviceId = "";
        // String concatenation turns a null result into the text "null", so none of the three hash
        // inputs below is ever null.
        deviceId += tm.getDeviceId();
        String ID_SerialNo = "";
        ID_SerialNo += tm.getSimSerialNumber();

        String androidId = "";
        androidId += Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        long ID_AndroidID = androidId.hashCode();
        long ID_DeviceID = deviceId.hashCode();
        long ID_SerialNO = ID_SerialNo.hashCode();
        // The Android ID hash forms the UUID's high word; the device ID hash is shifted into the
        // upper half of the low word and the serial hash is ORed in.
        UUID deviceUuid = new UUID(ID_AndroidID, ((ID_DeviceID << 32) | ID_SerialNO));

        // The UUID's text form is hashed, so the same three inputs always produce the same ID.
        return Md5Util.md5(deviceUuid.toString());
    }


    /**
     * 获取运营商名称
     *
     * @param context 上下文
     * @return 运营商名称
     */
    public static String getOperatorName(Context context) {
        String providersName = "";// 中国移动、中国联通、中国电信

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // The first five digits of the subscriber ID select the carrier name; a null ID or any
        // other prefix returns the empty string.
        String IMSI = telephonyManager.getSubscriberId();
        if (IMSI != null) {
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                // 中国移动
                providersName = "中国移动";
            } else if (IMSI.startsWith("46001")) {
                // 中国联通
                providersName = "中国联通";
            } else if (IMSI.startsWith("46003")) {
                // 中国电信
                providersName = "中国电信";
            }
        }
        return providersName;
    }

    /**
     * 获取系统的SDK版本。这个值需要区别于{@link Build.VERSION#RELEASE}的值。
     *
     * @return 手机SDK版本
     */
    public static String getSdkVersion() {
        // Concatenating with "" turns the API level int into its decimal text, such as "28".
        return "" + Build.VERSION.SDK_INT;
    }

    /**
     * 获取手机固件(ROM)版本。这个值需要区别{@link Build.VERSION#SDK_INT}的值。
     *
     * @return 手机固件(ROM)版本
     */
    public static String getReleaseVersion() {
        String releaseVersion = "" + Build.VERSION.RELEASE;
        return releaseVersion;
    }


    /**
     * 获取手机屏幕大小。
     * <p/>
     * 注意：窗口大小不一定等于屏幕大小。如分屏功能，或者屏幕投影功能
     *
     * @param context Activity context
     * @return 格式化大小为宽*高。如780*1280
     */
    public static String getScreenResolution(Context context) {

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm from the default display; a 1080-by-1920 display gives "1080*1920".
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return screenWidth + "*" + screenHeight;
    }


    /**
     * 获取设备名称
     *
     * @return 设备名称
     */
    public static String getDeviceModel() {
        return Build.DEVICE;
    }

    /**
     * 获取手机的IP地址，返回第一个非回环地址
     *
     * @return IP
     */
    public static String getIpAddress() {
        String result = "";
        try {
            // Walks interfaces and their addresses in the order the platform lists them and
            // returns the first non-loopback one, which may be IPv4 or IPv6; no match or a
            // SocketException gives the empty string.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return result;
    }

    /**
     * 获取网络接入类型。2G/3G/4G/wifi
     *
     * @param context 上下文
     * @return 网络接入类型
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();

        String netType = "";
        // With no active network the result is "unknown"; Wi-Fi is tested before mobile, and any
        // other connection type stays empty and becomes "unknown" at the end.
        if (networkInfo == null) {
            netType = "unknown";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int networkType = networkInfo.getSubtype();
            // Maps the mobile subtype to a generation; subtypes not listed here leave the empty
            // string.
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    netType = "2g";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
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
            // Extra info that starts with lowercase "2g", "3g" or "4g" overrides the subtype
            // result; for example an LTE subtype with extra info "3gnet" reports "3g".
            String gei_type = networkInfo.getExtraInfo();
            if (gei_type != null) {
                if (gei_type.startsWith("2g")) {
                    netType = "2g";
                } else if (gei_type.startsWith("3g")) {
                    netType = "3g";
                } else if (gei_type.startsWith("4g")) {
                    netType = "4g";
                }
            }
        }
        // Catches unlisted subtypes that had no matching extra info.
        if (StringUtil.isEmpty(netType)) {
            netType = "unknown";
        }
        return netType;
    }

    /**
     * 获取手机号码
     *
     * @param context 上下文
     * @return 手机号码
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String number = tm.getLine1Number();
        return number;
    }

    /**
     * 获取版本号名称
     *
     * @param packageName 包名
     * @return 版本名称
     */
    public static String getAppVersionName(String packageName, Context context) {

        // 返回包装信息
        PackageInfo pinfo = null;
        String versionName = "";
        try {
            // A package that is not installed is logged and yields the empty string; a found
            // package reports its versionName unchanged.
            pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.debug(e.getMessage());
        }
        DebugLog.debug("获取客户端版本---------->" + versionName);
        return versionName;
    }

    public static int getAppVersionCode(String packageName, Context context) {
        // 返回包装信息
        PackageInfo pinfo = null;
        int versionCode = 0;
        try {
            pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // Same lookup as getAppVersionName; a missing package returns 0.
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.debug(e.getMessage());
        }
        return versionCode;
    }


    /**
     * 判断是否为手机号码
     *
     * @param phoneNumber 手机号码
     * @return true、如果为手机号码
     */
    public static boolean isValidString(String phoneNumber) {

        return InputValidator.isMobileNumberFormat(phoneNumber);
    }

    public static String getAvailMemoryText(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is the free memory reported by ActivityManager in bytes; Formatter turns it
        // into a readable size text.
        Log.d(TAG, "getAvailMemory --------" + Formatter.formatFileSize(context, mi.availMem));// 将获取的内存大小规格化
        return Formatter.formatFileSize(context, mi.availMem);
    }


    public static String getTotalMemoryText(Context context) {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String digits;
        long initial_memory = 0;
        String result;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(fileReader, 2048);
            // Only the first line is read, expecting it to hold "MemTotal:" followed by a count in
            // kB.
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小
            firstLine = firstLine.substring(firstLine.indexOf("MemTotal:"));
            reader.close();

            // Stripping every non-digit leaves just the number: "MemTotal:  3878212 kB" gives
            // 3878212, times 1024 is 3971289088 bytes, which formatSize prints as "3787M".
            digits = firstLine.replaceAll("\\D+", "");
            // The 1024L operand makes the multiplication run in long arithmetic, so the byte count
            // does not overflow int.
            initial_memory = Integer.parseInt(digits) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            result = formatSize(initial_memory, true);// Byte转换为KB或者MB，内存大小规格化
        } catch (IOException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    // 获取android当前可用内存大小

    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Returns the raw byte count, unlike getAvailMemoryText.
        return mi.availMem;
    }


    /**
     * 字节信息格式化为字符串。
     *
     * @param size   字节大小
     * @param isInt: true:#0,false: #0.#
     * @return 格式化字符串，如： 12.5M、543B、1024K
     */
    public static String formatSize(long size, boolean isInt) {
        String formatSize = null;
        // The local variable shadows the static decimalFormat field, hence the class-qualified
        // name for the one-decimal format.
        DecimalFormat decimalFormat = isInt ? intFormat : PhoneInfoUtil.decimalFormat;
        // Thresholds are binary: below 1024 is B, below 1048576 is K, otherwise M; zero and
        // negative sizes skip the B branch and print in K. For example 1536 with isInt false gives
        // "1.5K", and 5000000 with isInt true gives "5M".
        if (size < 1024 && size > 0) {
            formatSize = decimalFormat.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            formatSize = decimalFormat.format(size / 1024.0) + "K";
        } else {
            formatSize = decimalFormat.format(size / 1024.0 / 1024.0) + "M";
        }
        return formatSize;
    }
}
