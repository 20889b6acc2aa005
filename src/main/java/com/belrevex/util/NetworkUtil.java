package com.belrevex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrevex.us.util.cache.PreferenceHelper;

/**
 * Network state read from ConnectivityManager's active network.
 */
public class NetworkUtil {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo ni = getActiveNetwork(context);
		return ni != null && ni.isAvailable();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo ni = getActiveNetwork(context);
		return ni != null && ni.isConnected();
	}

	public static boolean isConnected(Context context) {
		return isNetworkConnected(context);
	}

	/**
	 * True when the active network is a connected Wi-Fi network.
	 */
	public static boolean isWifiConnected(Context context, String uid) {
		NetworkInfo ni = getActiveNetwork(context);
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * An update may be fetched in the background on Wi-Fi while the "Wi-Fi download" setting
	 * (on by default) is on.
	 */
	public static boolean isAutoDownloadAllowed(Context context, String uid) {
		return isWifiConnected(context, uid)
				&& PreferenceHelper.getBoolean(PreferenceHelper.WIFI_DOWNLOAD_OPENCLOSE, true);
	}
}
