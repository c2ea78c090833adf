package com.flurry.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for Flurry's analytics session (an ad and analytics service, not rebuilt): it logs. */
public class FlurryAgent {

	/**
	 * Only logs; Flurry's agent starts an analytics session here.
	 */
	public static void onStartSession(Context ctx, String apiKey) {
		Log.i("Flurry", "onStartSession " + apiKey);
	}

	public static void onEndSession(Context ctx) {
		Log.i("Flurry", "onEndSession");
	}
}
