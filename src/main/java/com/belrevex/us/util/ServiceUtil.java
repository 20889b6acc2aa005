package com.belrevex.us.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Whether services of this app are running.
 */
public class ServiceUtil {

	/**
	 * True while the app runs in the foreground: MainActivity then (re)starts its rpc services when
	 * the network is there, and shows the upload status as a notification only otherwise.
	 */
	public static boolean isServiceRunning(Context context) {
		return UsOnForeGround.isForeground(context);
	}

	/**
	 * True while the service with this class name runs.
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
