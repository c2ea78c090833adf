package com.appbrain;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppBrain ad SDK (an ad service, not rebuilt): it logs what it is asked under
 * the tag "AppBrain" and serves plain ads (see standin.PlainAd).
 */
public class AppBrain {

	/** Setting, not SDK: whether AppBrain has an ad to serve. */
	public static boolean fill = true;

	private static final AdService ads = new AdService();
	private static final RemoteSettings settings = new RemoteSettings();

	public static void init(Context ctx) {
		Log.i("AppBrain", "init");
	}

	public static AdService getAds() {
		return ads;
	}

	public static RemoteSettings getSettings() {
		return settings;
	}
}
