/*
 * Loads and shows a Flurry banner in a layout supplied by the caller. On the UI thread, initialize
 * starts a Flurry session, fetches an ad for id unless one is ready, and registers this as the
 * Flurry ad listener. It then polls until spaceDidReceiveAd or spaceDidFailToReceiveAd sets
 * adProcessedWithSuccess. show opens the gate that shouldDisplayAd reports, so Flurry displays
 * only after show. onRendered then reports shown, a click reports monetization, and onDestroy
 * removes the ad and ends the session.
 */
package in.calredex.util;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;

public class FlurryBannerMonetizationProvider extends MonetizationProvider
		implements FlurryAdListener {

	private String apiKey;
	private FlurryAdSize adSize;
	/**
	 * Read by shouldDisplayAd; stays false until show so a fetched ad is not displayed early, and
	 * once true it is never reset.
	 */
	private boolean nowIsJustTheRightTimeToShowAnAd;
	/**
	 * Null until a fetch callback or an already ready ad answers; volatile because it is written
	 * on the UI thread and read by the polling thread.
	 */
	private volatile Boolean adProcessedWithSuccess;

	private FrameLayout adLayout;

	public FlurryBannerMonetizationProvider(Activity ctx, String apiKey,
			String adSpace, FlurryAdSize adSize, FrameLayout adLayout,
			float eCPM, float outOfSightFactor, float outOfMindFactor) {
		super(ctx, adSpace, eCPM, outOfSightFactor, outOfMindFactor);
		this.apiKey = apiKey;
		this.adSize = adSize;
		this.adLayout = adLayout;
	}

	@Override
	public String getProviderName() {
		return "FlurryBanner";
	}

	@Override
	public boolean initialize() {
		ctx.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				FlurryAgent.onStartSession(ctx, apiKey);

				if (!FlurryAds.isAdReady(id)) {
					FlurryAds.fetchAd(ctx, id, adLayout, adSize);
				} else {
					// A ready ad needs no fetch, so success is recorded directly and the wait loop
					// ends on its next check.
					adProcessedWithSuccess = true;
				}

				FlurryAds.setAdListener(FlurryBannerMonetizationProvider.this);
			}
		});

		// Wait up to ten seconds for the ad fetch to complete
		for (int i = 0; i < SECONDS_WAIT; ++i) {
			if (adProcessedWithSuccess != null) {
				break;
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {

				}
			}
		}

		// Still null after the wait means no callback arrived in time, which is reported as
		// failure.
		return adProcessedWithSuccess == null ? false : adProcessedWithSuccess
				.booleanValue();
	}

	@Override
	public void show() {
		ctx.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Set before displayAd so shouldDisplayAd answers true when Flurry asks.
				nowIsJustTheRightTimeToShowAnAd = true;
				adLayout.setVisibility(View.VISIBLE);
				FlurryAds.displayAd(ctx, id, adLayout);
			}
		});
	}

	@Override
	public void onDestroy() {
		ctx.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FlurryAds.removeAd(ctx, id, adLayout);
				FlurryAgent.onEndSession(ctx);
			}
		});
	}

	@Override
	public void enableTestAds(boolean on) {
		FlurryAds.enableTestAds(on);
	}

	@Override
	public void onAdClicked(String adSpace) {
		getOnMonetized().run();
	}

	@Override
	public void onAdClosed(String adSpace) {

	}

	@Override
	public void onAdOpened(String adSpace) {

	}

	@Override
	public void onApplicationExit(String adSpace) {

	}

	@Override
	public void onRenderFailed(String adSpace) {

	}

	@Override
	public void onRendered(String adSpace) {
		getOnShown().run();
	}

	@Override
	public void onVideoCompleted(String adSpace) {

	}

	@Override
	public boolean shouldDisplayAd(String adSpace, FlurryAdType adType) {
		return nowIsJustTheRightTimeToShowAnAd;
	}

	@Override
	public void spaceDidFailToReceiveAd(String adSpace) {
		adProcessedWithSuccess = false;
	}

	@Override
	public void spaceDidReceiveAd(String adSpace) {
		adProcessedWithSuccess = true;
	}

}
