/*
 * Application subclass that publishes itself through AppUtils.appContext at startup and lazily
 * creates one analytics Tracker per AppTracker key, caching each in a map.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Application;

import com.telvivan.clip.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.telvivan.wizlearnapp.util.AppUtils;

import java.util.HashMap;

public class WizlearnMainApp extends Application {

	public enum AppTracker {

		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Filled on demand by getTracker and guarded by that method's synchronized lock.
	 */
	HashMap<AppTracker, Tracker> trackers = new HashMap<AppTracker, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		// For the helpers that are called without a Context, such as the tracking calls.
		AppUtils.appContext = this;
	}

	public synchronized Tracker getTracker(AppTracker trackerId) {
		// Only the first request for a key builds a tracker, and later calls return the cached
		// one; APP_TRACKER uses a tracking ID string, while GLOBAL_TRACKER and ECOMMERCE_TRACKER
		// both load the global_tracker XML configuration.
		if (!trackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t;

			if (trackerId == AppTracker.APP_TRACKER) {
				t = analytics.newTracker("UA-XXXXXXXX-X");
			} else if (trackerId == AppTracker.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.global_tracker);
			}

			trackers.put(trackerId, t);

		}
		return trackers.get(trackerId);
	}
}
