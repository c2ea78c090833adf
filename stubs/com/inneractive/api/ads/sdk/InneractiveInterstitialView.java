package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.util.Log;

import standin.PlainAd;

/**
 * Stand-in for Inneractive's interstitial (an ad service, not rebuilt): it logs under the tag
 * "Inneractive", answers loads later on the main thread and shows a plain interstitial (see
 * standin.PlainAd); InneractiveAdView.fill says whether there is an ad.
 */
public class InneractiveInterstitialView {

	public interface InneractiveInterstitialAdListener {

		void inneractiveInterstitialLoaded(InneractiveInterstitialView view);

		void inneractiveDefaultInterstitialLoaded(InneractiveInterstitialView view);

		void inneractiveInterstitialFailed(InneractiveInterstitialView view,
				InneractiveAdView.InneractiveErrorCode errorCode);

		void inneractiveInterstitialShown(InneractiveInterstitialView view);

		void inneractiveInterstitialClicked(InneractiveInterstitialView view);

		void inneractiveInterstitialDismissed(InneractiveInterstitialView view);

		void inneractiveAdWillOpenExternalApp(InneractiveAdView view);

		void inneractiveInternalBrowserDismissed(InneractiveAdView view);
	}

	private final Context ctx;
	private final String appId;
	private InneractiveInterstitialAdListener listener;
	private boolean loaded;

	public InneractiveInterstitialView(Context ctx, String appId) {
		this.ctx = ctx;
		this.appId = appId;
	}

	public void setGender(InneractiveAdView.Gender gender) {
		Log.i("Inneractive", "setGender " + gender);
	}

	public void setAge(int age) {
		Log.i("Inneractive", "setAge " + age);
	}

	public void setInterstitialAdListener(InneractiveInterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		Log.i("Inneractive", "interstitial loadAd " + appId);
		PlainAd.later(() -> {
			loaded = InneractiveAdView.fill;
			if (loaded) {
				listener.inneractiveInterstitialLoaded(this);
			} else {
				listener.inneractiveInterstitialFailed(this, InneractiveAdView.InneractiveErrorCode.NO_FILL);
			}
		});
	}

	public void showAd() {
		Log.i("Inneractive", "interstitial showAd, loaded " + loaded);
		if (loaded) {
			PlainAd.interstitial(ctx, "Inneractive", () -> listener.inneractiveInterstitialClicked(this),
					() -> listener.inneractiveInterstitialDismissed(this));
			listener.inneractiveInterstitialShown(this);
		}
	}

	/**
	 * Only logs in this stub, unlike Inneractive, whose destroy releases the interstitial's
	 * resources.
	 */
	public void destroy() {
		Log.i("Inneractive", "interstitial destroy");
	}
}
