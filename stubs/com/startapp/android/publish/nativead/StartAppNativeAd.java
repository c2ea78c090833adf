package com.startapp.android.publish.nativead;

import android.content.Context;
import android.util.Log;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

import java.util.ArrayList;
import java.util.List;

import standin.PlainAd;

/**
 * Stand-in for StartApp's native ads (an ad service, not rebuilt): a load serves, later on the
 * main thread, up to the requested number of ads from the setting below.
 */
public class StartAppNativeAd extends Ad {

	/** Setting, not SDK: the native ads StartApp has to serve. */
	public static final List<NativeAdDetails> ads = new ArrayList<NativeAdDetails>();

	private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<NativeAdDetails>();

	public StartAppNativeAd(Context ctx) {
	}

	public void loadAd(final NativeAdPreferences prefs, final AdEventListener listener) {
		Log.i("StartApp", "native loadAd " + prefs.adsNumber);
		PlainAd.later(() -> {
			nativeAds.clear();
			nativeAds.addAll(ads.subList(0, Math.min(prefs.adsNumber, ads.size())));
			if (nativeAds.isEmpty()) {
				listener.onFailedToReceiveAd(this);
			} else {
				listener.onReceiveAd(this);
			}
		});
	}

	public ArrayList<NativeAdDetails> getNativeAds() {
		return nativeAds;
	}
}
