package com.appbrain;

import android.content.Context;
import android.util.Log;
import android.view.MenuItem;

import standin.PlainAd;

/** Stand-in for AppBrain's ad service (an ad service, not rebuilt); see AppBrain. */
public class AdService {

	public String getOfferWallButtonLabel(Context ctx) {
		return "More free apps";
	}

	public void setOfferWallMenuItemClickListener(final Context ctx, MenuItem item) {
		item.setOnMenuItemClickListener(menuItem -> {
			Log.i("AppBrain", "offer wall opened");
			PlainAd.interstitial(ctx, "AppBrain offer wall", null, null);
			return true;
		});
	}

	/** Shows an interstitial when AppBrain has fill, and says whether it did. */
	public boolean showInterstitial(Context ctx) {
		Log.i("AppBrain", "showInterstitial, fill " + AppBrain.fill);
		if (AppBrain.fill) {
			PlainAd.interstitial(ctx, "AppBrain", null, null);
		}
		return AppBrain.fill;
	}
}
