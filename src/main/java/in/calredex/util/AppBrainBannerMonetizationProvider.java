/*
 * Shows an AppBrain banner as a backup ad source. initialize builds the banner on the UI thread,
 * adds it to the supplied layout, registers itself as listener and requests an ad. It then blocks
 * the calling thread, polling once a second until onAdRequestDone sets adProcessedWithSuccess.
 * show only makes the layout holding the banner visible, and a click reports monetization.
 */
package in.calredex.util;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.appbrain.AppBrainBanner;
import com.appbrain.BannerListener;

public class AppBrainBannerMonetizationProvider extends MonetizationProvider implements BannerListener {

	/**
	 * Boxed and volatile: null means no answer yet, and the listener's write on the UI thread must
	 * be seen by the polling thread.
	 */
	private volatile Boolean adProcessedWithSuccess;
	
	private FrameLayout adLayout;
	
	private AppBrainBanner banner;
	
	public AppBrainBannerMonetizationProvider(Activity ctx, FrameLayout adLayout, float eCPM, float outOfSightFactor, float outOfMindFactor) {
		super(ctx, "", eCPM, outOfSightFactor, outOfMindFactor);
		this.adLayout = adLayout;
	}

	@Override
	public String getProviderName() {
		return "AppBrainBanner";
	}
	
	@Override
	public boolean isBackupProvider() {
		return true;
	}
	
	@Override
	public boolean initialize() {

		// Creating and adding the banner view happens on the UI thread through runOnUiThread.
		ctx.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				banner = new AppBrainBanner(ctx);
				adLayout.addView(banner);

				banner.setBannerListener(AppBrainBannerMonetizationProvider.this);
				banner.requestAd();
			}
		});
		
		// Wait up to ten seconds for the ad request to complete
		for (int i=0; i < SECONDS_WAIT; ++i) {
			if (adProcessedWithSuccess != null) {
				break;
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {

				}
			}
		}

		// A timeout leaves the field null, which is reported as failure.
		return adProcessedWithSuccess == null ? false : adProcessedWithSuccess.booleanValue();
	}

	@Override
	public void show() {
		ctx.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adLayout.setVisibility(View.VISIBLE);
			}
		});
		
		// Runs on the calling thread right away, not after the posted visibility change.
		getOnShown().run();

	}

	@Override
	public void onAdRequestDone(boolean success) {
		this.adProcessedWithSuccess = success;
	}

	@Override
	public void onClick() {
		getOnMonetized().run();
	}
}
