/*
 * Static helpers that read and write typed values in app-private SharedPreferences, reached
 * through MyApp.Instance() on every call; the class itself holds no state. The overloads without a
 * filename use the file "properties", and the filename overloads append the name to it, so
 * filename "user" opens "propertiesuser". Each write opens a new editor, makes one change and
 * calls commit(), which writes on the calling thread and reports whether it succeeded. Each read
 * returns the caller's default when the key is absent. The String constants are key names for
 * callers to pass in; no method here uses them.
 */
package com.belrevex.us.util.datapersistence;

import android.content.Context;

import com.belrevex.us.app.MyApp;

public class UsSharePreference {

	public static final String APK_DOWNLOAD = "apk_download";
	public static final String START_IMAGE_DOWNLOAD = "startImage_download";

	public static final String CLIENT_VERSION = "client_version";
	public static final String FLOWER_TASK_NOTICE = "flower_task_notice";// 花朵任务显示提示

    public final static String GROUP_MESSAGE_NOTIFY = "group_message_notify"; //群消息设置

    public static final String NEW_VISITOR_NOTICE = "new_visitor_notice";//是否显示新访客提示

	public final static String LOG_USER_MSG = "LOG_USER_MSG";
	public final static String CIRCLE_MESSAGE_NOREAD= "CIRCLE_MESSAGE_NOREAD";

	public final static String CIRCLE_HEAD_BG= "CIRCLE_HEAD_BG";
	public final static String US_LOGIN_UID = "US_LOGIN_UID";
	public final static String US_LOGIN_PWD = "US_LOGIN_PWD";
	public final static String US_LOGIN_TYPE = "US_LOGIN_TYPE";
    public final static String US_FILTER = "us_filter";
	
	public final static String USER_ID = "userId";
	public final static String USER_TOKEN = "userToken";
	public final static String HX_PSD = "hxPsd";
	public final static String SESSION_ID = "sessionId";
	public final static String CHECK_CODE = "checkCode";
	public final static String JPUSH_REG_ID = "jpushRegId";
	public final static String WXID = "wxid";
	public final static String LTGG = "LTGG";
	public final static String UNIQUE_ID = "uniqueId";
	
	//umeng
	public final static String UMENG_FB_ID = "umengFbId";
	public final static String UMENG_FB_NUM = "umengFbNum";
	
	
	public final static String NEW_FANS = "newFans";
	public final static String NEW_DYNAMIC = "newDynamic";
	public final static String NEW_DYNAMIC_COMMENTS = "newDynamic_comments";

	public final static String UPDATE_VERSION = "update_version";
	public final static String WIFI_AUTO_DOWNLOAD = "wifi_auto_download";
	public final static String UPDATE_VERSION_CANCEL_TIME = "update_version_cancel_time";
	
	public final static String SPEAKER_ON = "speakerOn";
	public final static String PROFILE = "profile";
	public final static String ACTIVE = "active";

	//经纬度
	public final static String LATITUDE = "latitude";
	public final static String LONGITUDE = "longitude";
	
	public final static String LOCATION_CITY = "location_city";
	public final static String LOCATION_CITYCODE = "location_citycode";
	
	public final static String IS_FIRST = "is_first";
	
    /**
     * The result of commit() is false only when the write to storage fails, and it is boxed into
     * Boolean. A value written here can only be read back with getLong; getInt on the same key
     * throws ClassCastException.
     */
    public static Boolean putLong(String name, long value) {
        return MyApp.Instance().getSharedPreferences(
                "properties", Context.MODE_PRIVATE).edit().putLong(name, value).commit();

    }

    /**
     * filename is joined to "properties" as it is, so a null filename opens a file named
     * "propertiesnull" rather than failing.
     */
    public static Boolean putLong(String filename,String name, long value) {
        return MyApp.Instance().getSharedPreferences(
                "properties"+filename, Context.MODE_PRIVATE).edit().putLong(name, value).commit();
    }



    /**
     * Passing null as value removes the key, as SharedPreferences.Editor.putString specifies, so a
     * later getString returns the caller's default.
     */
    public static Boolean putString(String name, String value) {
        return MyApp.Instance().getSharedPreferences(
                "properties", Context.MODE_PRIVATE).edit().putString(name, value).commit();
    }

    /**
     * Stored as a float, so reads must go through getFloat; getInt or getLong on this key throws
     * ClassCastException.
     */
    public static Boolean putFloat(String name, float value) {
        return MyApp.Instance().getSharedPreferences(
                "properties", Context.MODE_PRIVATE).edit().putFloat(name, value).commit();
    }

    public static Boolean putString(String filename, String name, String value) {
        return MyApp.Instance().getSharedPreferences(
                "properties"+filename, Context.MODE_PRIVATE).edit().putString(name, value).commit();

    }

    public static Boolean putInt(String name, int value) {
        return MyApp.Instance().getSharedPreferences(
                "properties", Context.MODE_PRIVATE).edit().putInt(name, value).commit();
    }
    public static Boolean putInt(String filename, String name, int value) {
        return MyApp.Instance().getSharedPreferences(
                "properties"+filename, Context.MODE_PRIVATE).edit().putInt(name, value).commit();
    }

    /**
     * value is unboxed into the editor's boolean parameter, so a null value throws
     * NullPointerException before anything is written.
     */
    public static Boolean putBoolean(String name, Boolean value) {
        return MyApp.Instance().getSharedPreferences(
                "properties", Context.MODE_PRIVATE).edit().putBoolean(name, value).commit();
    }
    /**
     * Same null rule as the two-argument putBoolean: a null value throws NullPointerException when
     * unboxed.
     */
    public static Boolean putBoolean(String filename, String name, Boolean value) {
        return MyApp.Instance().getSharedPreferences(
                "properties" + filename, Context.MODE_PRIVATE).edit().putBoolean(name, value).commit();

    }

    /**
     * Returns defVlaue when the key is missing. A key that holds another type, for example one
     * written by putInt, makes SharedPreferences throw ClassCastException rather than return the
     * default.
     */
    public static long getLong(String name,long defVlaue) {
        return MyApp.Instance().getSharedPreferences(
                "properties", Context.MODE_PRIVATE).getLong(name, defVlaue);
    }

    public static long getLong(String filename,String name,long defVlaue) {
        return MyApp.Instance().getSharedPreferences(
                "properties" + filename, Context.MODE_PRIVATE).getLong(name, defVlaue);
    }


    /**
     * The default may be null, which lets callers tell a missing key apart from any stored string.
     */
    public static String getString(String name, String defVlaue) {
        return MyApp.Instance().getSharedPreferences(
                "properties", Context.MODE_PRIVATE).getString(name, defVlaue);
    }

    /**
     * Reads only from the per-name file, so a key written by the two-argument putString is not
     * seen here.
     */
    public static String getString(String filename, String name, String defVlaue) {
        return MyApp.Instance().getSharedPreferences(
                "properties" + filename, Context.MODE_PRIVATE).getString(name, defVlaue);
    }


    public static int getInt(String name,int defVlaue) {
        return MyApp.Instance().getSharedPreferences(
                "properties", Context.MODE_PRIVATE).getInt(name, defVlaue);
    }

    public static float getFloat(String name, float defVlaue) {
        return MyApp.Instance().getSharedPreferences(
                "properties", Context.MODE_PRIVATE).getFloat(name, defVlaue);
    }

    public static int getInt(String filename, String name,int defVlaue) {
        return MyApp.Instance().getSharedPreferences(
                "properties" + filename, Context.MODE_PRIVATE).getInt(name, defVlaue);
    }

    public static boolean getBoolean(String name, boolean blen) {
        return MyApp.Instance().getSharedPreferences(
                "properties", Context.MODE_PRIVATE).getBoolean(name, blen);
    }
    public static boolean getBoolean(String filename, String name, boolean blen) {
        return MyApp.Instance().getSharedPreferences(
                "properties" + filename, Context.MODE_PRIVATE).getBoolean(name, blen);
    }
    /**
     * The key is removed only from the shared "properties" file; files opened with a filename keep
     * their own copies.
     */
    public static boolean remove(String name) {
        return MyApp.Instance().getSharedPreferences(
                "properties", Context.MODE_PRIVATE).edit().remove(name).commit();
    }

    public static boolean remove(String filename,String name) {
        return MyApp.Instance().getSharedPreferences(
                "properties" + filename, Context.MODE_PRIVATE).edit().remove(name)
                .commit();
    }

}
