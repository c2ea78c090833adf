/*
 * Loads and shows a full-screen Flurry ad. On the UI thread, initialize starts a Flurry session,
 * creates its own FrameLayout as the ad container, fetches a FULLSCREEN ad unless one is ready,
 * and registers this as the listener. It then polls until a fetch callback sets
 * adProcessedWithSuccess. show opens the gate read by shouldDisplayAd and asks Flurry to display
 * the ad. Opening the ad reports shown and modal, closing it reports leaving modal, and a click
 * reports monetization.
 */
package in.calredex.util;

import android.app.Activity;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;

public class FlurryInterstitialMonetizationProvider extends MonetizationProvider
		implements FlurryAdListener {

	private String apiKey;
	/**
	 * Gate for shouldDisplayAd; false until show, so a fetched ad is not displayed early.
	 */
	private boolean nowIsJustTheRightTimeToShowAnAd;

	private FrameLayout adLayout;
	/**
	 * Tri-state: null while waiting, then the fetch result; volatile because the UI thread writes
	 * it and the polling thread reads it.
	 */
	private volatile Boolean adProcessedWithSuccess;

	public FlurryInterstitialMonetizationProvider(Activity ctx, String apiKey,
			String adSpace, float eCPM, float outOfSightFactor,
			float outOfMindFactor) {
		super(ctx, adSpace, eCPM, outOfSightFactor, outOfMindFactor);
		this.apiKey = apiKey;
	}

	@Override
	public String getProviderName() {
		return "FlurryInterstitial";
	}

	@Override
	public boolean initialize() {

		ctx.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FlurryAgent.onStartSession(ctx, apiKey);

				// Unlike the banner, no layout comes from the caller; this container is created
				// here and reused by show and onDestroy.
				adLayout = new FrameLayout(ctx);

				if (!FlurryAds.isAdReady(id)) {
					FlurryAds.fetchAd(ctx, id, adLayout,
							FlurryAdSize.FULLSCREEN);
				} else {
					// An already ready ad counts as success without a fetch.
					adProcessedWithSuccess = true;
				}

				FlurryAds.setAdListener(FlurryInterstitialMonetizationProvider.this);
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

		// Null after the wait means a timeout, which is reported as failure.
		return adProcessedWithSuccess == null ? false : adProcessedWithSuccess
				.booleanValue();
	}

	@Override
	public void show() {
		ctx.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Set before displayAd so shouldDisplayAd approves the display.
				nowIsJustTheRightTimeToShowAnAd = true;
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
		// getOnLeaveModal returns the wrapper, which is never null; onBecomeModal is optional.
		getOnLeaveModal().run();
	}

	@Override
	public void onAdOpened(String adSpace) {
		// Opening the full-screen ad counts as shown; the modal hook is optional and may be null.
		getOnShown().run();
		if (getOnBecomeModal() != null) {
			getOnBecomeModal().run();
		}
	}

	@Override
	public void onApplicationExit(String adSpace) {

	}

	@Override
	public void onRenderFailed(String adSpace) {

	}

	@Override
	public void onRendered(String adSpace) {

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
