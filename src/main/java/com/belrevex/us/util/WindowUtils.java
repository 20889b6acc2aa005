package com.belrevex.us.util;

import android.content.Context;

/**
 * The floating window of the memory screen: the device's available and total memory.
 */
public class WindowUtils {

	public static void showWindow(Context context) {
		WindowToast.showWindowToast(PhoneInfoUtil.getAvailMemoryText(context) + " / "
				+ PhoneInfoUtil.getTotalMemoryText(context), context);
	}
}
