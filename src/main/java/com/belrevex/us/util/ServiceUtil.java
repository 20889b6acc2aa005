package com.belrevex.us.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Whether services of this app are running.
 */
public class ServiceUtil {

	/**
	 * True while any service of this app's package runs.
	 */
	public static boolean isServiceRunning(Context context) {
		return isServiceRunning(context, null);
	}

	/**
	 * True while the service with this class name runs (any service of this app for a null name).
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (className == null ? context.getPackageName().equals(info.service.getPackageName())
					: className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
