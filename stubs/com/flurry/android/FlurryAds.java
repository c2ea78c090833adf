package com.flurry.android;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import standin.PlainAd;

/**
 * Stand-in for Flurry's ads (an ad service, not rebuilt): it logs what it is asked under the tag
 * "Flurry", answers fetches later on the main thread and shows plain ads (see standin.PlainAd).
 */
public class FlurryAds {

	/** Setting, not SDK: whether Flurry has an ad to serve. */
	public static boolean fill = true;

	private static FlurryAdListener listener;
	/** Fetched and not yet displayed ads, by ad space. */
	private static final Map<String, FlurryAdSize> ready = new HashMap<String, FlurryAdSize>();
	private static final Map<String, View> banners = new HashMap<String, View>();

	public static void setAdListener(FlurryAdListener adListener) {
		listener = adListener;
	}

	public static void enableTestAds(boolean on) {
		Log.i("Flurry", "enableTestAds " + on);
	}

	public static boolean isAdReady(String adSpace) {
		return ready.containsKey(adSpace);
	}

	public static void fetchAd(Context ctx, final String adSpace, ViewGroup layout, final FlurryAdSize size) {
		Log.i("Flurry", "fetchAd " + adSpace + " " + size);
		PlainAd.later(() -> {
			if (fill) {
				ready.put(adSpace, size);
			}
			if (listener != null) {
				if (fill) {
					listener.spaceDidReceiveAd(adSpace);
				} else {
					listener.spaceDidFailToReceiveAd(adSpace);
				}
			}
		});
	}

	public static void displayAd(Context ctx, final String adSpace, ViewGroup layout) {
		FlurryAdSize size = ready.get(adSpace);
		boolean fullscreen = size == FlurryAdSize.FULLSCREEN;
		Log.i("Flurry", "displayAd " + adSpace + ", ready " + (size != null));
		final FlurryAdListener adListener = listener;
		if (size == null || adListener == null
				|| !adListener.shouldDisplayAd(adSpace, fullscreen ? FlurryAdType.FULLSCREEN : FlurryAdType.BANNER)) {
			return;
		}
		ready.remove(adSpace);
		if (fullscreen) {
			PlainAd.interstitial(ctx, "Flurry", () -> adListener.onAdClicked(adSpace),
					() -> adListener.onAdClosed(adSpace));
			adListener.onAdOpened(adSpace);
		} else {
			banners.put(adSpace, PlainAd.banner(layout, "Flurry", () -> adListener.onAdClicked(adSpace)));
			adListener.onRendered(adSpace);
		}
	}

	public static void removeAd(Context ctx, String adSpace, ViewGroup layout) {
		Log.i("Flurry", "removeAd " + adSpace);
		View banner = banners.remove(adSpace);
		if (banner != null && layout != null) {
			layout.removeView(banner);
		}
	}
}
