/*
 * Treats a click as a double click when it arrives less than 500 ms after the last accepted one.
 * Rejected clicks do not move lastClickTime, and the static field is shared by all callers.
 */
package com.belrevex.util;

public class DoubleClickGuard {
	
	private static long lastClickTime;
	
	public synchronized static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();   
        long timeD = time - lastClickTime;   
        if ( 0 < timeD && timeD < 500) {   
            return true;   
        }   
        lastClickTime = time;   
        return false;   
    }  
}
