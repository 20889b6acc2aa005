package com.belrevex.us.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells when the app goes to the background (its last started activity stops) and comes back
 * (an activity starts again), counted through the activity lifecycle callbacks.
 */
public class BackgroundManager implements Application.ActivityLifecycleCallbacks {

	public interface Listener {
		void onBecameForeground();

		void onBecameBackground();
	}

	private static BackgroundManager instance;

	private final List<Listener> listeners = new ArrayList<Listener>();
	private int startedActivities;
	private boolean changingConfigurations;

	public static synchronized BackgroundManager get(Application application) {
		if (instance == null) {
			instance = new BackgroundManager();
			application.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	public void registerListener(Listener listener) {
		listeners.add(listener);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		startedActivities++;
		if (startedActivities == 1 && !changingConfigurations) {
			for (Listener listener : new ArrayList<Listener>(listeners)) {
				listener.onBecameForeground();
			}
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (startedActivities > 0) {
			startedActivities--;
		}
		changingConfigurations = activity.isChangingConfigurations();
		if (startedActivities == 0 && !changingConfigurations) {
			for (Listener listener : new ArrayList<Listener>(listeners)) {
				listener.onBecameBackground();
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
