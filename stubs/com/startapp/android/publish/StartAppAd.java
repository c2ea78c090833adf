package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import standin.PlainAd;

/**
 * Stand-in for the StartApp ad SDK's interstitial (an ad service, not rebuilt): it logs what it is
 * asked under the tag "StartApp" and serves plain ads (see standin.PlainAd).
 */
public class StartAppAd extends Ad {

	public enum AdMode {
		AUTOMATIC, FULLPAGE
	}

	/** Setting, not SDK: whether StartApp has an interstitial or banner to serve. */
	public static boolean fill = true;

	private final Context ctx;
	private boolean loaded;

	public StartAppAd(Context ctx) {
		this.ctx = ctx;
	}

	public static void init(Context ctx, String developerId, String appId) {
		Log.i("StartApp", "init " + appId);
	}

	public static void showSlider(Activity activity) {
		Log.i("StartApp", "showSlider");
	}

	public void loadAd(AdEventListener listener) {
		loadAd(null, listener);
	}

	public void loadAd(AdMode mode, final AdEventListener listener) {
		Log.i("StartApp", "loadAd, mode " + mode);
		PlainAd.later(() -> {
			loaded = fill;
			if (loaded) {
				listener.onReceiveAd(this);
			} else {
				listener.onFailedToReceiveAd(this);
			}
		});
	}

	public void showAd(final AdDisplayListener listener) {
		Log.i("StartApp", "showAd, loaded " + loaded);
		if (loaded) {
			PlainAd.interstitial(ctx, "StartApp", () -> listener.adClicked(this), () -> listener.adHidden(this));
			listener.adDisplayed(this);
		}
	}
}
