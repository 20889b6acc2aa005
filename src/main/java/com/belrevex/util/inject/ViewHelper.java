/*
 * Fills fields marked with ViewInject by reflection, looking each view up by id in an activity, or
 * by id or tag in a ViewGroup. It then calls the target's public no-argument onInjected method.
 * Only fields declared on the target's own class are scanned, not inherited ones. A field that
 * fails to be set is logged at verbose level and skipped, and a missing onInjected just prints a
 * stack trace.
 */
package com.belrevex.util.inject;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewHelper {
	
	private static final String TAG = "ViewHelper";

	private static final String ON_INJECTED_METHOD = "onInjected";
	
	public static void inject(Activity activity) {
		injectFromActivity(activity, activity);
	}
	
	@SuppressWarnings("rawtypes")
	private static <E> void callOnInjected(E target) {
		Class clz = target.getClass();
		Method method;
		try {
			// getMethod finds only public methods, inherited ones included; when none is found,
			// the exception is caught below.
			method = clz.getMethod(ON_INJECTED_METHOD);
			method.setAccessible(true);
			method.invoke(target);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static <E> void injectFromActivity(Activity activity, E target) {
		Field[] fields = target.getClass().getDeclaredFields();
		if (fields != null && fields.length > 0) {
			for (int i = 0; i < fields.length; i++) {
				Field filed = fields[i];
				ViewInject viewInject = filed.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					int viewId = viewInject.viewId();					
					// The tag is ignored here; activity lookup is by id only.
					if (viewId != 0) {
						try {
							filed.setAccessible(true);
							filed.set(target, activity.findViewById(viewId));
						} catch (Exception e) {
							Log.v(TAG, e.toString());
						}
					}
				}
			}
			
			// onInjected runs only when the class declares at least one field.
			callOnInjected(target);
		}
	}
	
	public static <E> void injectFromGroup(ViewGroup group, E target) {
		Field[] fields = target.getClass().getDeclaredFields();
		if (fields != null && fields.length > 0) {
			for (int i = 0; i < fields.length; i++) {
				Field filed = fields[i];
				ViewInject viewInject = filed.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					int viewId = viewInject.viewId();
					String tag = viewInject.tag();
					if (viewId != 0 || TextUtils.isEmpty(tag) == false) {
						try {
							filed.setAccessible(true);
							// A nonzero id takes precedence, so a tag set alongside an id is not
							// used.
							filed.set(target, viewId != 0 ? group.findViewById(viewId) : group.findViewWithTag(tag));
						} catch (Exception e) {
							Log.v(TAG, e.toString());
						}
					}
				}
			}
			callOnInjected(target);
		}
	}
	
	/**
	 * Needs a public no-argument constructor. If construction fails, null is returned and no
	 * injection takes place.
	 */
	public static <E> E createInjected(ViewGroup group, Class<E> clz) {
		E injected = null;
		try {
			injected = clz.getConstructor().newInstance();
		} catch (Exception e) {
			return injected;
		}
		
		injectFromGroup(group, injected);
		
		return injected;
	}
	
}
