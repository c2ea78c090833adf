package com.appbrain;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import standin.PlainAd;

/** Stand-in for AppBrain's banner view (an ad service, not rebuilt); see AppBrain. */
public class AppBrainBanner extends FrameLayout {

	private BannerListener listener;

	public AppBrainBanner(Context ctx) {
		super(ctx);
	}

	public void setBannerListener(BannerListener listener) {
		this.listener = listener;
	}

	public void requestAd() {
		Log.i("AppBrain", "banner requestAd");
		PlainAd.later(() -> {
			boolean fill = AppBrain.fill;
			if (fill) {
				PlainAd.banner(this, "AppBrain", () -> listener.onClick());
			}
			listener.onAdRequestDone(fill);
		});
	}
}
