package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics' EasyTracker (an analytics service, not rebuilt): it logs each
 * request under the tag "GoogleAnalytics".
 */
public class EasyTracker {

	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context ctx) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.i("GoogleAnalytics", "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i("GoogleAnalytics", "activityStop " + activity.getClass().getSimpleName());
	}

	/**
	 * Only logs the map here; Google Analytics queues it as a hit for sending.
	 */
	public void send(Map<String, String> params) {
		Log.i("GoogleAnalytics", "send " + params);
	}
}
