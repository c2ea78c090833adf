package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import standin.PlainAd;

/**
 * Stand-in for Inneractive's banner view (an ad service, not rebuilt): it logs what it is asked
 * under the tag "Inneractive" and answers loads later on the main thread with a plain banner (see
 * standin.PlainAd).
 */
public class InneractiveAdView extends FrameLayout {

	public enum AdType {
		Banner
	}

	public enum Gender {
		MALE, FEMALE
	}

	public enum InneractiveErrorCode {
		NO_FILL
	}

	public interface InneractiveBannerAdListener {

		void inneractiveBannerLoaded(InneractiveAdView view);

		void inneractiveDefaultBannerLoaded(InneractiveAdView view);

		void inneractiveBannerFailed(InneractiveAdView view, InneractiveErrorCode errorCode);

		void inneractiveBannerClicked(InneractiveAdView view);

		void inneractiveBannerExpanded(InneractiveAdView view);

		void inneractiveBannerCollapsed(InneractiveAdView view);

		void inneractiveBannerResized(InneractiveAdView view);

		void inneractiveAdWillOpenExternalApp(InneractiveAdView view);

		void inneractiveInternalBrowserDismissed(InneractiveAdView view);
	}

	/** Setting, not SDK: whether Inneractive has an ad to serve (banners and interstitials). */
	public static boolean fill = true;

	private final String appId;
	private InneractiveBannerAdListener listener;

	public InneractiveAdView(Context ctx, String appId, AdType adType) {
		super(ctx);
		this.appId = appId;
	}

	public void setGender(Gender gender) {
		Log.i("Inneractive", "setGender " + gender);
	}

	public void setAge(int age) {
		Log.i("Inneractive", "setAge " + age);
	}

	public void setBannerAdListener(InneractiveBannerAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		Log.i("Inneractive", "banner loadAd " + appId);
		PlainAd.later(() -> {
			if (fill) {
				PlainAd.banner(this, "Inneractive", () -> listener.inneractiveBannerClicked(this));
				listener.inneractiveBannerLoaded(this);
			} else {
				listener.inneractiveBannerFailed(this, InneractiveErrorCode.NO_FILL);
			}
		});
	}

	public void destroy() {
		Log.i("Inneractive", "banner destroy");
		removeAllViews();
	}
}
